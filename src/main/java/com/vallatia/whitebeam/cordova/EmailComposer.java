/*
 * A Cordova plugin that handles "showEmailComposer". It reads the recipient, subject and body from
 * the JavaScript arguments and opens a mailto send intent. When that activity returns, it calls
 * back into JavaScript with the result code and reports success. The callbackContext from execute
 * is stored so onActivityResult can answer it.
 */
package com.vallatia.whitebeam.cordova;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class EmailComposer extends CordovaPlugin {
	private static final String COMPOSE = "showEmailComposer";
	public static final int REQUEST_CODE = 59921;
	public CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		String to, subject, body;
		if (COMPOSE.equals(action)) {

			try {

				// A missing recipient or subject becomes null and is rejected below, while a
				// missing body falls back to "".
				to = args.getString(0);
			} catch (JSONException e) {
				to = null;
				e.printStackTrace();
			}
			try {
				subject = args.getString(1);

			} catch (JSONException e) {
				subject = null;
				e.printStackTrace();
			}
			try {
				body = args.getString(2);
			} catch (JSONException e) {
				body = "";
				e.printStackTrace();
			}

			// The subject is checked before the recipient, so if both are missing only the subject
			// error is sent. Returning true marks the action as handled even though it failed.
			if (subject == null) {
				callbackContext.error("EmailComposer: Please provide a subject");
				return true;
			}

			if (to == null) {
				callbackContext
						.error("EmailComposer: Please provide a recipient");
				return true;
			}

			showEmailComposer(body, subject, to);

		}
		// Any other action returns false, which Cordova reports as an unknown action.
		return COMPOSE.equals(action);
	}

	public void showEmailComposer(String htmlText, String subject,
			String sendTo) {
		Uri uri = Uri.parse("mailto:" + sendTo);

		Intent msg = new Intent(Intent.ACTION_SENDTO, uri);

		msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		msg.putExtra(Intent.EXTRA_EMAIL, new String[] {sendTo});
		msg.putExtra(Intent.EXTRA_SUBJECT, subject);
		msg.putExtra(Intent.EXTRA_TEXT, htmlText);

		cordova.startActivityForResult(this, msg, REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the request code this plugin used is answered; other results are ignored.
		if (requestCode == REQUEST_CODE) {
			String jsString = "EmailComposer._didFinishWithResult(" + resultCode
					+ ")";
			webView.sendJavascript(jsString);
			callbackContext.success();
		}
	}
}
