/*
 * Item handler factory for PlayReady downloads: each call to createItemHandler returns a new
 * PIKSPlayReadyItem.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItemI;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSFactoryItemHandlerI;

public class PIKSFactoryPRItemHandler implements PIKSFactoryItemHandlerI{

	@Override
	public PIKSDownloadItemI createItemHandler() {
		return new PIKSPlayReadyItem();
		
	}

}
