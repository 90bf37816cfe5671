/*
 * Holds a license_acquisition_url, challenge_data and a map of headers, with plain accessors.
 */
package com.vallatia.whitebeam.cordova;

import java.util.HashMap;

public class LicenseAcquisitionInfo {
	private String license_acquisition_url ;
	private String challenge_data ;
	private HashMap<String, String> headers;
	public String getLicense_acquisition_url() {
		return license_acquisition_url;
	}
	public void setLicense_acquisition_url(String license_acquisition_url) {
		this.license_acquisition_url = license_acquisition_url;
	}
	public String getChallenge_data() {
		return challenge_data;
	}
	public void setChallenge_data(String challenge_data) {
		this.challenge_data = challenge_data;
	}
	/**
	 * The getter returns the stored map itself and the setter keeps the caller's map, so header
	 * changes made through either are shared.
	 */
	public HashMap<String, String> getHeaders() {
		return headers;
	}
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}
}
