package com.vallatia.banyan.devices.sdk.android.dm.manifest;

import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;

/**
 * Carries the manifest JSON and the exception raised while obtaining it. Either may be null, and
 * nothing here makes them exclusive.
 */
public class ManifestManagerRequest {
	
	private String manifestJson;
	
	private PIKSException pikException;


	/**
	 * Gets the manifest json.
	 *
	 * @return the manifest json
	 */
	public String getManifestJson() {
		return manifestJson;
	}

	/**
	 * Sets the manifest json.
	 *
	 * @param manifestJson the new manifest json
	 */
	public void setManifestJson(String manifestJson) {
		this.manifestJson = manifestJson;
	}
	
	/**
	 * Gets the pik exception.
	 *
	 * @return the pik exception
	 */
	public PIKSException getPikException() {
		return pikException;
	}
	
	/**
	 * Sets the pik exception.
	 *
	 * @param pikException the new pik exception
	 */
	public void setPikException(PIKSException pikException) {
		this.pikException = pikException;
	}

}
