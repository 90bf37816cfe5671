/*
 * Stores and reads two download settings in one private preferences file: the maximum number of
 * parallel bundle downloads and an asset path. Reads fall back to 1 and to a null path when
 * nothing was stored.
 */
package com.vallatia.banyan.devices.sdk.android.dm.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesUtil {

	private static final String PIKS_SHARED_PREFERENCES = "PIKS_SHARED_PREFERENCES";
	private static final String MAX_PARALLEL_BUNDLES = "PIKS_MAX_PARALLEL_BUNDLES";
	private static final String ASSET_PATH = "PIKS_ASSET_PATH";

	private SharedPreferencesUtil() {}

	public static void storeMaxParallelDownload(Context context,
			int maxParallelDownload) {
		SharedPreferences prefsStatus = context.getSharedPreferences(
				PIKS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// commit writes synchronously and its boolean success is ignored; storeAssetPath writes
		// the same way.
		prefsStatus.edit().putInt(MAX_PARALLEL_BUNDLES, maxParallelDownload)
				.commit();
	}

	public static int getMaxParallelDownload(Context context) {
		SharedPreferences prefsStatus = context.getSharedPreferences(
				PIKS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		return prefsStatus.getInt(MAX_PARALLEL_BUNDLES, 1);
	}

	public static void storeAssetPath(Context context, String path) {
		SharedPreferences prefsStatus = context.getSharedPreferences(
				PIKS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		prefsStatus.edit().putString(ASSET_PATH, path)
				.commit();
	}

	public static String getAssetPath(Context context) {
		SharedPreferences prefsStatus = context.getSharedPreferences(
				PIKS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// A null result means no path has been stored.
		return prefsStatus.getString(ASSET_PATH, null);
	}

}
