package com.vallatia.banyan.devices.sdk.android.dm.delegate;

/**
 * User name and password that a PIKSDownloadHttpDelegate gives for Basic authentication.
 */
public class AuthenticationData {

	private String user;
	private String password;

	public AuthenticationData(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
