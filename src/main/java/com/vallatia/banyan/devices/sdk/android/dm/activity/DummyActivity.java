package com.vallatia.banyan.devices.sdk.android.dm.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the download notification when no intent class is configured: it shows nothing and
 * closes at once.
 */
public class DummyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
