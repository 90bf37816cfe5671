/*
 * Builds PlayReady license-acquisition plugins that use one license server URL and, when present,
 * one challenge custom data string. Each plugin takes the HTTP delegate that the store holds at
 * the moment it is built, so replacing the store's delegate affects later plugins. The factory is
 * Serializable, which lets it travel inside the acquirer store that MediaPlayer passes in an
 * Intent.
 */
package com.vallatia.whitebeam.cordova;

import com.vallatia.banyan.devices.sdk.android.dm.delegate.HttpDelegateStore;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.LicenseAcquirerFactory;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.CustomLicenseAcquisitionPluginV1;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.CustomLicenseAcquisitionPluginV2;

import java.io.Serializable;
import java.net.MalformedURLException;

public class MyLicenseAcquirerFactory implements LicenseAcquirerFactory, Serializable {

	private static final long serialVersionUID = 1L;

	private String licenseServerUrl;

	private String challengeCustomData;

	private HttpDelegateStore httpDelegateStore;
	
	public MyLicenseAcquirerFactory(String licenseServerUrl,
									String challengeCustomData, HttpDelegateStore httpDelegateStore) {
		super();

		this.licenseServerUrl = licenseServerUrl;
		this.challengeCustomData = challengeCustomData;
		this.httpDelegateStore = httpDelegateStore;
	}

	@Override
	public CustomLicenseAcquisitionPluginV1 generatePluginV1() {

		CustomLicenseAcquisitionPluginV1 laPluginV1 = new CustomLicenseAcquisitionPluginV1(httpDelegateStore.getDelegate());
		
		//This is where policy overriding happens.
		try {
			// A malformed URL is only printed, and the plugin is returned without the override.
			laPluginV1.setLicenseServerUriOverride(licenseServerUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		//Pass the challenge custom data to the plugin, if any.
		if(challengeCustomData != null)
			laPluginV1.setChallengeCustomData(challengeCustomData);

		return laPluginV1;
	}

	@Override
	public CustomLicenseAcquisitionPluginV2 generatePluginV2() {
		
		CustomLicenseAcquisitionPluginV2 laPluginV2 = new CustomLicenseAcquisitionPluginV2(httpDelegateStore.getDelegate());
		
		//This is where policy overriding happens.
		try {
			// Same handling as the V1 plugin: a malformed URL is printed and not applied.
			laPluginV2.setLicenseServerUriOverride(licenseServerUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		//Pass the challenge custom data to the plugin, if any.
		if(challengeCustomData != null)
			laPluginV2.setChallengeCustomData(challengeCustomData);

		return laPluginV2;
	}

	@Override
	public String getLicenseServer() {
		return licenseServerUrl;
	}

	@Override
	public HttpDelegateStore getHttpDelegateStore() {
		return httpDelegateStore;
	}
	
}
