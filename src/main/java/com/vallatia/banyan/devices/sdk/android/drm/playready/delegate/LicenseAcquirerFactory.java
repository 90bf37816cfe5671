/*
 * Supplies what license acquisition needs: plugin objects for each of the two PlayReady library
 * versions, the license server address, and the HTTP delegate store.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.delegate;

import com.vallatia.banyan.devices.sdk.android.dm.delegate.HttpDelegateStore;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.CustomLicenseAcquisitionPluginV1;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.CustomLicenseAcquisitionPluginV2;

public interface LicenseAcquirerFactory {
	
	public CustomLicenseAcquisitionPluginV1 generatePluginV1();
	
	public CustomLicenseAcquisitionPluginV2 generatePluginV2();
	
	public String getLicenseServer();
	
	public HttpDelegateStore getHttpDelegateStore();

}
