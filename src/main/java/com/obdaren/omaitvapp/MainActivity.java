/*
 * Cordova start activity that chooses its page by device. A screen diagonal of 6.4 inches or less
 * loads the phone page in portrait, and Amazon devices whose model starts with AFT load the
 * television page. An app-argument query parameter from the launch intent is handed once to the
 * page's handleOpenURL.
 */
package com.obdaren.omaitvapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {

	private static final String TAG = "MainActivity";
	private static float MAX_PHONE_INCHES = 6.4f;
	private boolean isLoading = true;
	private String deepLinkUrl = null;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install has to run here, before classes in secondary dex files are needed.
		MultiDex.install(this);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/**     The following code get the device real display size **/
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels, heightPixels;
		float widthDpi, heightDpi;
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		widthDpi = metrics.xdpi;
		heightDpi = metrics.ydpi;
		float widthInches = widthPixels / widthDpi;
		float heightInches = heightPixels / heightDpi;

		// Example: 1080x1920 pixels at 420 dpi each way gives 2.57 by 4.57 inches, a diagonal of
		// about 5.24, so the phone page is used.
		double sizeInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);    // get the "size"

		Log.d("CordovaApp", "size inches: " +sizeInches);
		if (sizeInches <= MAX_PHONE_INCHES) {
			launchUrl = "file:///android_asset/www/phone.html";

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Checked after the phone test so a television match overrides it; if neither matches,
		// launchUrl keeps its inherited value.
		if (isTelevision()) {
			launchUrl   = "file:///android_asset/www/television.html";
		}
		Log.d(TAG,"loadURL being called");
		loadUrl(launchUrl);

    }



	/**
	 * Check if this is television for certain
	 * @return true if it is television
	 */
	private Boolean isTelevision() {
		return "Amazon".equals(Build.MANUFACTURER) && Build.MODEL.startsWith("AFT");
	}



	public Object onMessage(String id, Object data) {
		Log.d(TAG,"ON MESSAGE CALLED: " + id);
		// The link is read when the page starts, so it is ready before onPageFinished; a missing
		// parameter leaves deepLinkUrl null.
		if(id.equals("onPageStarted")) {
			Intent intent = getIntent();
			if(intent.getDataString() != null && intent.getDataString().isEmpty() == false) {
				String url = intent.getDataString();
				Uri uri = Uri.parse(url);
				String value = uri.getQueryParameter("app-argument");
				deepLinkUrl = value;
			}
		}

		if(id.equals("onPageFinished")) {
			// isLoading is never set back to true, so only the first finished page gets the deep
			// link.
			if(isLoading == true) {
				isLoading = false;
				// JSONObject.quote turns the value into a JavaScript string literal, so quotes
				// inside it cannot break the call.
				if(deepLinkUrl != null) {
					// Source reference to the page on webview to handle deeplink url
					appView.sendJavascript("handleOpenURL(" + JSONObject.quote(deepLinkUrl) + ");");
				}
			}
		}

		return super.onMessage(id, data);
	}
}
