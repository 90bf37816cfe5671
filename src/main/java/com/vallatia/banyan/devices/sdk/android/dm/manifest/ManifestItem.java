package com.vallatia.banyan.devices.sdk.android.dm.manifest;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One file of a manifest. The url is also the item's identifier in the store; type selects the
 * item handler; options carry what the handler of that type needs (for example "kid" and
 * "licenceURL").
 */
public class ManifestItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	private String type;

	private String mimeType;

	/**
	 * Size in bytes.
	 */
	private long size;

	/**
	 * Format yyyy-MM-dd'T'HH:mm:ss'Z'; may be null.
	 */
	private String expiryDate;

	private HashMap<String, Object> options;

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public HashMap<String, Object> getOptions() {
		return options;
	}
}
