/*
 * Checked exception that carries two integer codes and a text description. The constants give the
 * codes and messages used with it: 1401 to 1410 for player errors, 110 and 111 for manifest
 * checks, and 4 for an empty license. The constructor passes nothing to Exception, so getMessage
 * returns null and the text is read through getDescription.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.exception;

public class PIKSPRException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	
	//Media Player error: invalid media file
	public static final int PLAYER_FILE_DOES_NOT_EXIST = 1401;
	
	public static final int PLAYER_PLAY_READY_ERROR = 1402; 

		public static final int PLAYER_EXTERNAL_DEVICE_DETECTED = 1403;
		
		//IO Exception
		public static final int PLAYER_EXTERNAL_DEVICE_IO_EXCEPTION = 1404;
	
		public static final int PLAYER_EXTERNAL_DEVICE_DRM_EXCEPTION = 1405;
		public static final int PLAYER_EXTERNAL_DEVICE_MEDIA_EXCEPTION = 1406;
		public static final int PLAYER_EXTERNAL_DEVICE_ILLEGAL_STATE_EXCEPTION = 1407;
		public static final int PLAYER_EXTERNAL_DEVICE_AGGREGATE_EXCEPTION = 1407;
		public static final int PLAYER_EXTERNAL_DEVICE_ILLEGAL_ARGUMENT_EXCEPTION = 1408;
		
		public static final int PLAYER_EXTERNAL_DEVICE_ILLEGAL_SECURITY_EXCEPTION = 1409;
		
		public static final int PLAYER_EXTERNAL_DEVICE_LICENSE_NOT_VALIDATED = 1410;
	
	public static final int WHAT_SETTING_PLAYER = 2000;
	
	public static final int INVALID_MANIFEST_PLAY_READY_INVALID_KID = 110;
	public static final String INVALID_MANIFEST_PLAY_READY_INVALID_KID_MSG = "Kid cannot be empty";
	public static final String INVALID_MANIFEST_PLAY_READY_INVALID_KID_MSG_2 = "Kid is not a string";

	public static final int INVALID_MANIFEST_PLAY_READY_INVALID_LICENSEURL = 111;
	public static final String INVALID_MANIFEST_PLAY_READY_INVALID_LICENSEURL_MSG = "Wrong url";
	public static final String INVALID_MANIFEST_PLAY_READY_INVALID_LICENSEURL_MSG_2 = "Url is not a string";
	
	public static final int LICENSE_EMPTY = 4;
	public static final String LICENSE_EMPTY_MSG = "The license getted is empty";
	
	public static final int EXTRA_SETTING_SURFACE_VIEW_ERROR = 3000;
	
	
	/**
	 * Main error code, the value the WHAT_ and player constants above are meant to pair with.
	 */
	private int what;
	
	/**
	 * Secondary code, the slot the EXTRA_ constant pairs with.
	 */
	private int extra;
	
	private String description;

	
	
	/**
	 * Values are only stored and stay changeable through the setters, so a handler can rewrite the
	 * codes before passing the exception on.
	 */
	public PIKSPRException(int what, int extra, String description) {
		
		this.what = what;
		this.extra = extra;
		this.description = description;
	}

	public int getWhat() {
		return what;
	}

	public void setWhat(int what) {
		this.what = what;
	}

	public int getExtra() {
		return extra;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
}
