/*
 * Decides whether streaming may go on when the device has neither Wi-Fi nor Ethernet.
 * checkConnectivity turns the cellular permission, the shared Connectivity.CellularSetting and the
 * connection state into an error code. checkNetworkStatus then reports a positive code to the
 * callback, retries codes 7 and 9 once after five seconds, and for code 0 hands a confirmation
 * dialog to the callback. The dialog's buttons write "on" or "off" back into the shared setting,
 * so later checks stop prompting. The object is Serializable, and the dialog is transient, so it
 * is rebuilt after deserialization.
 */
package com.vallatia.whitebeam.cordova;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import java.io.Serializable;

public class MyConnectivityDelegate implements ConnectivityDelegate, Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = MyConnectivityDelegate.class.getName();
	
	/**
	 * Set to NO_CONNECTED or CONNECTED by checkNetworkStatus; nothing else reads it.
	 */
	private String connectedWifi;
	private static int NO_ERROR = -1;
	private static int ERROR_NO_OPTION_SELECTED = 0;
	private static int ERROR_CELLULAR_NOT_ENABLED = 7;
	private static int ERROR_CELLULAR_SETTING_OFF = 8;
	private static int ERROR_NO_NETWORK_CONNECTION = 9;
	
	boolean connectionAvailable = true;
	/**
	 * Holds the most recent result; the delayed retry and the cancel button overwrite it too.
	 */
	int errorCode = NO_ERROR;
	private transient AlertDialog dialog;
	
	@Override
	public void checkNetworkStatus(final Context context, final boolean cellularEnabled, final ConnectivityMessage connectivityMessage, 
								   final ConnectivityCallback connectivityCallback) {	
		Log.d(TAG, "NETWORK - CHECKING NETWORK STATUS " + Connectivity.isConnectedWifi(context));
		if (!Connectivity.isConnectedWifi(context) && !Connectivity.isConnectedEthernet(context)) {
			connectedWifi = "NO_CONNECTED";
			errorCode = checkConnectivity(context, cellularEnabled, connectivityMessage, connectivityCallback);
			Log.d(TAG, "NETWORK - errorCode: " + errorCode);
			
			// -1 (no error) does nothing and 0 prompts; only positive codes are reported or
			// retried.
			if (errorCode > 0)
			{
				if (errorCode == ERROR_CELLULAR_NOT_ENABLED || errorCode == ERROR_NO_NETWORK_CONNECTION) // Retry once after a delay
				{
					retryCheckConnectivity(context, cellularEnabled, connectivityMessage, connectivityCallback);
				}
				else
				{
					connectivityCallback.error(errorCode);
				}
			}
			else
			{
				if (errorCode == ERROR_NO_OPTION_SELECTED)
				{
					showDialog(context, connectivityMessage, connectivityCallback);
				}
			}
		}
		else
		{
			if (connectedWifi == null)
				connectedWifi = "CONNECTED";
			else if (connectedWifi.equals("NO_CONNECTED"))
				connectedWifi = "CONNECTED";
		}
	}

	/**
	 * The dialog is built on first use and reused, so its buttons keep reporting to the callback
	 * and message given at that time.
	 */
	private void showDialog(Context context, ConnectivityMessage connectivityMessage, ConnectivityCallback connectivityCallback)
	{
		if (dialog == null)
		{
			defaultConnectivityMessage(connectivityMessage);
			dialog = createDialog(context, connectivityMessage, connectivityCallback);
		}
		connectivityCallback.shouldShowDialog(dialog);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one. The delayed check is not retried again, and Wi-Fi or Ethernet back by then skips it.
	 */
	private void retryCheckConnectivity(final Context context, final boolean cellularEnabled, final ConnectivityMessage connectivityMessage, final ConnectivityCallback connectivityCallback)
	{
		// The delayed task is posted once and never reposted. If Wi-Fi or Ethernet has returned
		// after five seconds, it ends silently.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (Connectivity.isConnectedWifi(context) || Connectivity.isConnectedEthernet(context))
					return;
				errorCode = checkConnectivity(context, cellularEnabled, connectivityMessage, connectivityCallback);
				Log.d(TAG, "NETWORK - retrying errorCode: " + errorCode);
				
				if (errorCode > 0)
				{
					connectivityCallback.error(errorCode);
				}
				else
				{					
					if (errorCode == ERROR_NO_OPTION_SELECTED)
					{
						showDialog(context, connectivityMessage, connectivityCallback);
					}
				}
			}
		}, 5000);
	}

	/**
	 * Checks are ordered: cellular not allowed gives 7; setting "off" gives 8; no connection gives
	 * 9; connected with no setting gives 0; any other setting, such as "on", gives -1.
	 */
	private int checkConnectivity(Context context, boolean cellularEnabled, ConnectivityMessage connectivityMessage, ConnectivityCallback connectivityCallback)
	{
		int errorCode = NO_ERROR;
		Log.d(TAG, "NETWORK - cellularEnabled:"+ cellularEnabled + ", connectivity.CellularSetting:" + Connectivity.CellularSetting + ", connectivity.isConnected(context):"+ Connectivity.isConnected(context));
		if (!cellularEnabled)
		{
			errorCode = ERROR_CELLULAR_NOT_ENABLED;
		}
		else
		{
			if (Connectivity.CellularSetting != null && Connectivity.CellularSetting.equals("off"))
			{
				errorCode = ERROR_CELLULAR_SETTING_OFF;
			}
			else
			{
				if (!Connectivity.isConnected(context))
				{
					errorCode = ERROR_NO_NETWORK_CONNECTION;
				}
				else
				{
					if (Connectivity.CellularSetting == null)
					{
						errorCode = ERROR_NO_OPTION_SELECTED;
					}
				}
			}
		}
		
		return errorCode;
	}
	
	/**
	 * Fills only the missing texts and changes the caller's message object.
	 */
	private void defaultConnectivityMessage(ConnectivityMessage connectivityMessage)
	{
		if (connectivityMessage.getMessage() == null)
			connectivityMessage.setMessage("Warning: streaming video over a cellular network can use large amounts of data. Do you wish to enable cellular streaming?");
		if (connectivityMessage.getOk() == null)
			connectivityMessage.setOk("Ok");
		if (connectivityMessage.getCancel() == null)
			connectivityMessage.setCancel("Cancel");
	}
	
	private AlertDialog createDialog(Context context, ConnectivityMessage connectivityMessage, final ConnectivityCallback connectivityCallback)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// set dialog message
		alertDialogBuilder.setMessage(connectivityMessage.getMessage())
				.setCancelable(false)
				.setPositiveButton(connectivityMessage.getOk(),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						Log.d(TAG, "NETWORK - accepted");
						Connectivity.CellularSetting = "on";
						connectivityCallback.onAcceptDialog();
					}
				  })
				  .setNegativeButton(connectivityMessage.getCancel(),new DialogInterface.OnClickListener() {
					// Cancel stores "off", notifies the callback, and then reports error 8,
					// matching the code a later check would return.
					public void onClick(DialogInterface dialog,int id) {
						Log.d(TAG, "NETWORK - cancelled");
						Connectivity.CellularSetting = "off";
						connectivityCallback.onCancelDialog();
						
						errorCode = ERROR_CELLULAR_SETTING_OFF;
						connectivityCallback.error(errorCode);
					}
				});

		// create alert dialog
		return alertDialogBuilder.create();
	}

    @Override
    public void setConnectivitySetting(String cellularSetting) {
        Connectivity.CellularSetting = cellularSetting;
    }

}
