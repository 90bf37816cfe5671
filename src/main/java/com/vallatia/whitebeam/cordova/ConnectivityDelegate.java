/*
 * Checks network status for an isLive flag and reports through a ConnectivityCallback; it also
 * takes a string setting.
 */
package com.vallatia.whitebeam.cordova;

import android.content.Context;

public interface ConnectivityDelegate {
	void checkNetworkStatus(Context context, boolean isLive, ConnectivityMessage connectivityMessage, ConnectivityCallback callback);
	void setConnectivitySetting(String string);
}
