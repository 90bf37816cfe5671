/*
 * Process-wide holder for the LicenseAcquirerFactory: one instance is created eagerly, reached
 * through getInstance, and keeps whichever factory was set last.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.delegate;

import java.io.Serializable;

public final class LicenseAcquirerDelegateStore  implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private static final LicenseAcquirerDelegateStore INSTANCE = new LicenseAcquirerDelegateStore();
	
	private LicenseAcquirerFactory licenseAcquiererFactoy;
	
	private LicenseAcquirerDelegateStore() {
	}
	
	public static LicenseAcquirerDelegateStore getInstance() {
		return INSTANCE;
	}
	
	public LicenseAcquirerFactory getLicenseAcquiererFactoy() {		
		// Returns null until setLicenseAcquiererFactoy has been called.
		return licenseAcquiererFactoy;
	}

	public void setLicenseAcquiererFactoy(LicenseAcquirerFactory licenseAcquiererFactoy) {
		// A later call replaces the earlier factory for every caller of getInstance.
		this.licenseAcquiererFactoy = licenseAcquiererFactoy;
	}
}
