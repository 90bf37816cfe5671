/*
 * Receives the outcome of a connectivity check: continue, fail with a code, or show a dialog and
 * report accept or cancel.
 */
package com.vallatia.whitebeam.cordova;

import android.app.AlertDialog;

public interface ConnectivityCallback {
	void continueExecution();
	void error(int errorCode);
	void shouldShowDialog(AlertDialog dialog);
	void onAcceptDialog();
	void onCancelDialog();
}
