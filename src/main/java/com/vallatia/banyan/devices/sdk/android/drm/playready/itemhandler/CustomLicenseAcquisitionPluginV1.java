/*
 * License acquisition plugin for the first PlayReady library version. It sends each license
 * challenge through HttpTransport, to the override URI when one is set, keeps the response, and
 * has LicenseErrorManager check it for an embedded error. After a failed check, later requests
 * send nothing and return the last response again. setContext should be called before a request,
 * since the context is passed to that check.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import android.content.Context;

import com.microsoft.playready.ILicenseAcquirerListener;
import com.microsoft.playready.ILicenseAcquisitionTask;
import com.microsoft.playready.SimpleLicenseAcquisitionPlugin;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.PIKSDownloadHttpDelegate;

public class CustomLicenseAcquisitionPluginV1 extends SimpleLicenseAcquisitionPlugin implements ILicenseAcquirerListener{

	private byte[] mLicenseCopy;
	private HttpTransport mHttpTransport;
	/**
	 * Starts true and turns false after a failed check; nothing here sets it back.
	 */
	private boolean licenseOk = true;
	private Context context;

	private LicenseErrorManager licenseErrorManager;
	
	public CustomLicenseAcquisitionPluginV1( PIKSDownloadHttpDelegate httpDelegate ) {
		super();
		mHttpTransport = new HttpTransport( httpDelegate );
		licenseErrorManager = new LicenseErrorManager();
	}
	

	@Override
	public byte[] doLicenseRequest(byte[] challenge, String licenseServerUri) throws Exception {
		
		if(licenseOk) {
			var urlToTry = licenseServerUri;
			String licenseServerConf = getLicenseServerUriOverride();
			if ( licenseServerConf != null ){
	            urlToTry = licenseServerConf;
	        }
			mLicenseCopy = mHttpTransport.dispatch( urlToTry, challenge );
			licenseOk = licenseErrorManager.checkLicense(context, mLicenseCopy);
		}
		
		return mLicenseCopy;
	}
		
	public byte[] getmLicenseCopy() {
		return mLicenseCopy;
	}

	@Override
	public void onAcquireLicenseCompleted(ILicenseAcquisitionTask task) {}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	
}
