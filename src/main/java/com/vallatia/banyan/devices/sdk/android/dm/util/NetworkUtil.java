/*
 * Decides whether a usable network is present by reading the Wi-Fi and mobile network states from
 * ConnectivityManager and combining them with a stored Wi-Fi-only preference.
 * isConnectionAvailable is the combined check, and the other methods supply its parts.
 */
package com.vallatia.banyan.devices.sdk.android.dm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    
    private NetworkUtil() {       
    }
    
    /**
     * it checks if wifi connection is available
     * @param context
     * @return boolean
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without Wi-Fi returns null here, which is treated as not connected.
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo == null) {
            return false;
        }
        NetworkInfo.State wifiState = wifiNetworkInfo.getState();
        return wifiState.equals(NetworkInfo.State.CONNECTED);
    }
    
    /**
     * it checks if 4g connection is available
     * @param context
     * @return boolean
     */
    public static boolean is4gConnected(Context context) {
        boolean result = false;
        ConnectivityManager conMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queries the generic mobile network type, so any connected mobile data network counts,
        // not only 4G.
        NetworkInfo connection4g = conMngr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (connection4g != null) {
            NetworkInfo.State connection4gState = connection4g.getState();
            result = connection4gState.equals(NetworkInfo.State.CONNECTED);
        }
        return result;
    }
    
    public static boolean isConnectionAvailable(Context context) {
        
        boolean wifi = isWifiConnected(context);
        boolean con4g = is4gConnected(context);
        boolean wifiOnly = getUserWifiOnlyPreference(context);
        
        // Wi-Fi always suffices, and mobile counts only when Wi-Fi-only is off: with Wi-Fi down,
        // mobile up and the preference true, the result is false.
        return wifi || (!wifiOnly && con4g);

    }
    
    /**
     * 
     * @param context
     * @return true if the user chose to use wifi only
     */
    public static boolean getUserWifiOnlyPreference(Context context) {
        
        boolean result = false;

        // The preferences file and the key share the same name, and the default is false, so
        // mobile data counts until the preference is stored as true.
        SharedPreferences preferences = context.getSharedPreferences("SP_USER_WIFI_PREFERENCE", Context.MODE_PRIVATE);
        result = preferences.getBoolean("SP_USER_WIFI_PREFERENCE", result);
        
        return result;
    }
}
