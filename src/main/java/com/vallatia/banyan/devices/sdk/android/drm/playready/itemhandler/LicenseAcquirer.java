/*
 * Removes the PlayReady licenses of a manifest bundle using the first library version. For each
 * item whose options hold a kid, the license for that kid is deleted only when the item is stored
 * and COMPLETED. Afterwards all stored items of the bundle are removed.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import android.content.Context;

import com.microsoft.playready.ILicenseAcquirer;
import com.microsoft.playready.PlayReadySuperFactory;
import com.vallatia.banyan.devices.sdk.android.dm.dao.Item;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestItem;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.service.StoreManager;

import java.util.HashMap;
import java.util.List;

public class LicenseAcquirer {

	private Context context;
	
	private ILicenseAcquirer la;
	
	private ManifestRequest manifestRequest;
	
	public LicenseAcquirer(Context context, ManifestRequest manifestRequest) {
		this.context = context;
		this.manifestRequest = manifestRequest;
		// Created once from the context and reused for every deletion in deleteLicense.
		la = PlayReadySuperFactory.createFactory(context).createLicenseAcquirer();
	}
	
	public void deleteLicense() {
		
		var storeManager = new StoreManager(context);
		
		List<ManifestItem> items = manifestRequest.getItems();
		for(ManifestItem manifestItem : items) {
			HashMap<String, Object> options = manifestItem.getOptions();
			if(options.containsKey("kid")) {
				// The cast throws ClassCastException if the kid value is not a String.
				String key = (String) options.get("kid");
				// The item's URL serves as its id in the store.
				var itemID = manifestItem.getUrl();
				if (storeManager.itemExists(itemID)) {
					var item = storeManager.getItem(itemID);
					if (item.getState().equals(Item.ItemState.COMPLETED)) {
						la.deleteLicense(key);
					}
				}
			}
		}
		// Runs once, after the loop: it removes every stored item of the bundle, and each item must
		// still be stored when its own license is looked at.
		storeManager.removeAllBundleItem(manifestRequest.getIdentifier());
	}
	
	
	
}
