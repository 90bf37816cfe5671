/*
 * Configures outgoing download connections for the SDK. getRequest sets 5-second connect and read
 * timeouts, turns on redirect following and adds each caller-supplied header to the connection,
 * then returns that same connection object. The header map is stored by reference and returned as
 * is by getHeaders.
 */
package com.vallatia.whitebeam.cordova;

import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.delegate.AuthenticationData;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.PIKSDownloadHttpDelegate;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyPIKSDownloadHttpDelegate implements PIKSDownloadHttpDelegate, Serializable {
    private static final String TAG = "MyPIKSDownloadHttpDelegate";
    private static final long serialVersionUID = 1L;

    /**
     * May be null, in which case getRequest adds no headers; edits the caller makes to the map
     * after construction show up in later requests.
     */
    private HashMap<String, String> headers;

    public MyPIKSDownloadHttpDelegate(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public AuthenticationData basicAuthentication(URL url) {
        return null;
    }

    @Override
    public HttpURLConnection getRequest(HttpURLConnection urlConnection) {
        Log.d(TAG, "getRequest");
        urlConnection.getURL();
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);
        urlConnection.setInstanceFollowRedirects(true);
        if (headers != null) {
            Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();
                // setRequestProperty replaces any value already set for the same key, and
                // HttpURLConnection throws IllegalStateException if already connected, so this has
                // to run before the connection is opened.
                urlConnection.setRequestProperty(pairs.getKey(), pairs.getValue());
            }

        }

        return urlConnection;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
