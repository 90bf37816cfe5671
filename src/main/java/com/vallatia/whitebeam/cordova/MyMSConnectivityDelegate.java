/*
 * Adapts the SDK's connectivity check onto the package's own MyConnectivityDelegate.
 * checkNetworkStatus copies the SDK message texts into a package-level ConnectivityMessage and
 * runs the local check. It then relays each of the five local callback events to the SDK callback
 * with the same arguments. setConnectivitySetting forwards unchanged.
 */
package com.vallatia.whitebeam.cordova;

import android.app.AlertDialog;
import android.content.Context;

import java.io.Serializable;

public class MyMSConnectivityDelegate implements com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityDelegate, Serializable{
    private static final long serialVersionUID = 1L;
    private static final String TAG = MyMSConnectivityDelegate.class.getName();

    //MS implementation:
    private MyConnectivityDelegate myConnectivityDelegate;

    public MyMSConnectivityDelegate(){
       myConnectivityDelegate = new MyConnectivityDelegate();
    }

    /**
     * The SDK message and callback types are written fully qualified because the unqualified names
     * ConnectivityMessage and ConnectivityCallback resolve to the package's own classes.
     */
    @Override
    public void checkNetworkStatus(Context context, boolean connection, final com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityMessage connectivityMessage, final com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityCallback connectivityCallback) {
        //MS implementation:
        ConnectivityMessage commonConnectivityMessage = new ConnectivityMessage();
        // Message, ok and cancel texts are copied at call time, so later changes to the SDK
        // message are not seen; a null connectivityMessage throws NullPointerException here,
        // before any check runs.
        commonConnectivityMessage.setMessage(connectivityMessage.getMessage());
        commonConnectivityMessage.setOk(connectivityMessage.getOk());
        commonConnectivityMessage.setCancel( connectivityMessage.getCancel());
        // The anonymous callback holds the SDK callback and calls it only when the local delegate
        // fires the matching event.
        myConnectivityDelegate.checkNetworkStatus(context,connection,commonConnectivityMessage,new com.vallatia.whitebeam.cordova.ConnectivityCallback() {
            @Override
            public void shouldShowDialog(AlertDialog cellularAlertDialog) {
                connectivityCallback.shouldShowDialog(cellularAlertDialog);
            }

            @Override
            public void onCancelDialog() {
                connectivityCallback.onCancelDialog();
            }

            @Override
            public void onAcceptDialog() {
                connectivityCallback.onAcceptDialog();
            }

            @Override
            public void error(int errorCode) {
                connectivityCallback.error(errorCode);
            }

            @Override
            public void continueExecution() {
                connectivityCallback.continueExecution();
            }
        });
    }

    @Override
    public void setConnectivitySetting(String connectivitySetting) {
        myConnectivityDelegate.setConnectivitySetting(connectivitySetting);
    }

}
