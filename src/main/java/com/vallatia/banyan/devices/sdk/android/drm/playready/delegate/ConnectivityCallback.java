/*
 * Receives the outcome of a connectivity check: the user accepting or cancelling a dialog, a
 * go-ahead to continue, an error code, or a dialog to display.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.delegate;

import android.app.AlertDialog;

public interface ConnectivityCallback {
	
	void onCancelDialog();
	
	void onAcceptDialog();
	
	void continueExecution();
	
	void error(int messageCode);
	
	void shouldShowDialog(AlertDialog alertDialog);
	
}
