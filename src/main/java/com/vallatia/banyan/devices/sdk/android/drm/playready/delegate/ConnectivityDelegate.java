/*
 * Contract for checking network status, with cellular use allowed or not, and reporting the
 * outcome through a ConnectivityCallback; a connectivity option string can also be set.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.delegate;

import android.content.Context;

public interface ConnectivityDelegate {
	
	void checkNetworkStatus(Context context, boolean cellularEnabled, ConnectivityMessage connectivityMessage, ConnectivityCallback connectivityCallback);
	
	void setConnectivitySetting(String option);
}
