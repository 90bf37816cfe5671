/*
 * Works out where downloaded bundles live on external storage and lets the user choose among the
 * app's external files directories. The root is the path stored in shared preferences or, by
 * default, the primary external files directory plus /banyan. A bundle's folder is
 * root/identifier, or root/bin when there is no identifier. setRootPreferences stores only paths
 * that match a current external files directory, and getExternalStorages marks that stored path as
 * selected.
 */
package com.vallatia.banyan.devices.sdk.android.dm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.util.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BundleManager {

	private static final String ROOT_SUBFOLDER = "/banyan";
	
	private BundleManager(){}
	
	public static String getPathForBundle(Context context, ManifestRequest manifestRequest){
		final String root = getRootFolder(context);
		return root + "/" + getBundleFolder(manifestRequest);
	}
	
	/**
	 * If createTree is true and the root folder has not yet been created then it will be created
	 */
	public static String getPathForBundle(Context context, ManifestRequest manifestRequest, boolean createTree){
		
		final String path;
		
		if (createTree) {
			
			final String root = getRootFolder(context);
			
			File rootFolder = new File(root);
			// mkdir creates one level only, so the root's parent must already exist; new
			// File(root) throws NullPointerException when root is null.
			if(!rootFolder.exists())rootFolder.mkdir();

			final String subPath = root + "/" + getBundleFolder(manifestRequest);
			File pathFolder = new File(subPath);
			if(!pathFolder.exists())pathFolder.mkdir();

			path = subPath;
		} else {
			
			path = getPathForBundle(context, manifestRequest);
			
		}
		
		return path;
	}
	
	public static String getRootFolder(Context context){
		String assetPath = SharedPreferencesUtil.getAssetPath(context);
		// With no stored choice, the root is the external files dir plus "/banyan", or null
		// while shared storage is unavailable.
		if(assetPath == null) assetPath = getDefaultRoot(context);

		return assetPath;
	}

	@SuppressLint("NewApi")
	public static List<ExternalStorageInfo> getExternalStorages(Context context) {

		List<ExternalStorageInfo> result = new ArrayList<>();

		String pathSelected = getRootFolder(context);

		File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
		if (externalFilesDirs != null) {
			for(File file : externalFilesDirs) {
				if(file != null) {
					ExternalStorageInfo storageInfo = new ExternalStorageInfo();
					storageInfo.setPath(file.getAbsolutePath());
					long available;

					StatFs stat = new StatFs(file.getAbsolutePath());
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
						// The multiplication happens on the long after assignment, so large
						// volumes do not overflow int block arithmetic.
						available = stat.getAvailableBlocks(); available *= stat.getBlockSize();
					} else {
						available = stat.getAvailableBytes();
					}

					storageInfo.setFreeSize(available);

					// Exact string match: the default root ends in /banyan, so no directory is
					// selected until setRootPreferences has stored one of these paths.
					if(file.getAbsolutePath().equals(pathSelected)) {
						storageInfo.setSelected(true);
					} else {
						storageInfo.setSelected(false);
					}

					result.add(storageInfo);
				}
			}
		}

		return result;

	}

	private static String getDefaultRoot(Context context) {
		File appPath = context.getExternalFilesDir(null);
		return appPath == null ? null : appPath.getPath() + ROOT_SUBFOLDER;
	}

	public static boolean setRootPreferences(Context context, String newAssetRootPath) {
		boolean result = false;

		File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
		if (externalFilesDirs != null) {
			for(File file : externalFilesDirs) {
				if(file != null) {
					String path = file.getAbsolutePath();
					// A path that is not among the current directories leaves the preference
					// unchanged and returns false.
					if(path.equals(newAssetRootPath)) {
						SharedPreferencesUtil.storeAssetPath(context, newAssetRootPath);
						return true;
					}
				}
			}
		}

		return result;
	}
	
	private static String getBundleFolder(ManifestRequest manifestRequest){
		String folder = manifestRequest.getIdentifier();

		// Null and empty identifiers share the bin folder; for example, identifier abc under root
		// R gives R/abc.
		if (folder == null || folder.isEmpty()) {
			folder = "bin";
		}

		return folder;
	}

}
