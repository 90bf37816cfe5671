/*
 * Holds two error codes as static eight-character hexadecimal strings.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.microsoft;

public class MSPlayerErrorConst {
	
	public static String DRM_E_INVALIDARG = "80070057";

	public static String LIC_UNKNOWN_OUTPUT_PLAYENABLER_REQUIRED = "800A3905";

}
