package com.vallatia.banyan.devices.sdk.android.dm.delegate;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * This Interface is used to do a basic authentication in the manifest's URL connections and do manipulate the request headers.
 */
public interface PIKSDownloadHttpDelegate {

	/**
	 * Sets the authentication information to do the request for the manifest.
	 * 
	 * @param url - URL of the manifest
	 * @return AuthenticationData with the user name and password.
	 */
	AuthenticationData basicAuthentication(URL url);
	
	/**
	 * Allows the given connection request to be manipulated before it is used.
	 * 
	 * @param url - connection of the request
	 * @return HttpURLConnection
	 */
	HttpURLConnection getRequest(HttpURLConnection url);
	
	/**
	 * Returns a HashMap with the headers that a connecion request should have.
	 *
	 * @return HashMap<String, String>
	 */
	HashMap<String, String> getHeaders();

}
