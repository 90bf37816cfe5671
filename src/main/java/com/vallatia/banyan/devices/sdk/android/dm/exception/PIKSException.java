package com.vallatia.banyan.devices.sdk.android.dm.exception;

import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;

/**
 * PIKSException is expected to be used whenever an error occurs on the download or management of the 
 * application.
 * 
 */
public class PIKSException extends Exception {

	/**
	 * Default text used only by the no-argument constructor.
	 */
	private static final String DM_PIKS_EXCEPTION = "DM PIKSException";
	public static final int ERROR = 1;
	/**
	 * Message strings are paired with codes only by name; for example, INVALID_BUNDLE_SIZE_MESSAGE
	 * goes with INVALID_BUNDLE_SIZE.
	 */
	public static final String INVALID_MANIFEST_NULL = "Manifest can not be null";
	public static final String INVALID_MANIFEST_NULL_MESSAGE = "Manifest null";
	/**
	 * Codes are grouped by hundreds: 1xx manifest and bundle checks, 2xx storage and I/O, 3xx item
	 * download.
	 */
	public static final int INVALID_MANIFEST = 101;
	public static final int INVALID_MANIFESTFILE = 102;
	public static final int INVALID_MANIFEST_INVALID_IDENTIFIER = 103;
	public static final int INVALID_MANIFEST_INVALID_ITEMS = 104;
	public static final int INVALID_MANIFEST_INVALID_NAME = 105;
	public static final int INVALID_MANIFEST_INVALID_ITEMURL = 106;
	public static final int INVALID_MANIFEST_INVALID_ITEMMIMETYPE = 107;
	public static final int INVALID_MANIFEST_INVALID_ITEMTYPE = 108;
	public static final int INVALID_BUNDLE_SIZE = 109;
	public static final int BUNDLES_DIRECTORY_NOT_CREATED = 201;
	public static final int BUNDLE_DIRECTORY_NOT_CREATED = 202;
	public static final int BUNDLE_STATE_NOT_SAVED = 203;
	public static final int IO_EXCEPTION_ERROR = 204;
	
	public static final int ITEM_DOWNLOAD_TOO_MANY_RETRIES = 301;
	public static final int ITEM_CANNOT_FIND_HOST = 302;
	public static final int ITEM_CANNOT_CONNECT_TO_HOST = 303;
	public static final int ITEM_URL_DOES_NOT_EXIST = 304;

	public static final int ITEM_HTTP_REQUEST_ERROR = 305;

	public static final int ITEM_SOCKET_TIME_OUT = 306;
	
	/**
	 * Text used with code INVALID_BUNDLE_SIZE (109).
	 */
	public static final String INVALID_BUNDLE_SIZE_MESSAGE = "No enough storage space";
	public static final String INVALID_MANIFEST_URL = "Error getting manifest"; 
	public static final String INVALID_MANIFEST_INVALID_ITEMS_MESSAGE_NULL = "Items field null";
	public static final String INVALID_MANIFEST_INVALID_ITEMS_MESSAGE_EMPTY = "Items field empty";
	public static final String INVALID_MANIFEST_INVALID_ITEMURL_MESSAGE_EMPTY = "Item url null";
	private static final long serialVersionUID = 1L;
	/** Message that describes the current exception */
	private String message;
	/** Error or exception code for this object */
	private int errorCode;
	/** Builder object that contains the information to generate a manifest */
	private ManifestRequest manifestRequest;
	/** Identifier of the manifest */
	private String manifestIdentifier;

	/**
	 * Create a <code>PIKSException</code> with a 1 error code, 
	 * DM PIKSException description.
	 */
	public PIKSException() {
		// Defaults to code ERROR (1) with a generic message. The manifest request and identifier
		// stay null.
		super();
		this.message = DM_PIKS_EXCEPTION;
		this.errorCode = ERROR;
	}
	
	/**
	 * Create the <code>PIKSException</code> with the given details.
	 * 
	 * @param message - String that describes the current exception
	 * @param errorCode - Error or exception code for this object
	 * @param manifestRequest - Builder object that contains the information to generate a manifest
	 * @param manifestIdentifier - Identifier of the manifest
	 */
	public PIKSException(String message, int errorCode, ManifestRequest manifestRequest, String manifestIdentifier) {
		// The implicit super() leaves the Throwable message and cause null, so a wrapped exception
		// is not kept as the cause. Any argument may be null.
		this.message = message;		
		this.errorCode = errorCode;
		this.manifestRequest = manifestRequest;
		this.manifestIdentifier = manifestIdentifier;
	}
	
	/**
	 * Sets current exception message
	 * 
	 * @param message - String that describes the current exception
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Gets current exception message
	 * @see java.lang.Throwable#getMessage()
	 * 
	 * @return String with the current exception message
	 */
	@Override
	public String getMessage() {
		// Overridden because the text is stored in this class, not in Throwable. toString and
		// getLocalizedMessage read it through this method.
		return this.message;
	}

	
	/**
	 * Gets the current exception error code
	 * 
	 * @return int with the current exception error code
	 */

	public int getErrorCode() {
		// One of the constants above, or any value set through setErrorCode.
		return errorCode;
	}

	
	/**
	 * Gets the current exception manifest request object 
	 * {@link ManifestRequest}
	 * 
	 * @return manifestRequest
	 */

	public ManifestRequest getManifestRequest() {
		return manifestRequest;
	}

	
	/**
	 * Sets the exception manifest request object {@link ManifestRequest}
	 * 
	 * @param manifestRequest - {@link ManifestRequest}
	 */

	public void setManifestRequest(ManifestRequest manifestRequest) {
		this.manifestRequest = manifestRequest;
	}

	
	/**
	 * Gets current manifest identifier string
	 * 
	 * @return String with current exception manifestIdentifier
	 */
	public String getManifestIdentifier() {
		return manifestIdentifier;
	}

	
	/**
	 * Sets the manifest identifier
	 * 
	 * @param manifestIdentifier - String with manifest identifier
	 */
	public void setManifestIdentifier(String manifestIdentifier) {
		this.manifestIdentifier = manifestIdentifier;
	}
	
	/**
	 * Sets the exception error code
	 * 
	 * @param errorCode - int with current exception errorCode
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
}
