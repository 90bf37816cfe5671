package com.vallatia.banyan.devices.sdk.android.dm.delegate;

import java.io.Serializable;

/**
 * Singleton class that stores and maintains a reference to <code>PIKSDownloadHttpDelegate</code>
 * 
 */
public final class HttpDelegateStore implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final HttpDelegateStore INSTANCE = new HttpDelegateStore();
	private PIKSDownloadHttpDelegate delegate;
	
	private HttpDelegateStore(){}

	/**
	 * Gets the singleton instance
	 * 
	 * @return {@link HttpDelegateStore}
	 */
	public static HttpDelegateStore getInstance() {
		return HttpDelegateStore.INSTANCE;
	}

	/**
	 * Gets the delegate
	 * 
	 * @return {@link PIKSDownloadHttpDelegate}
	 */
	public PIKSDownloadHttpDelegate getDelegate() {
		// Null until setDelegate is called. Each call replaces the single delegate shared by all
		// callers.
		return delegate;
	}

	/**
	 * Sets the delegate
	 * 
	 * @param delegate - {@link PIKSDownloadHttpDelegate}
	 */
	public void setDelegate(PIKSDownloadHttpDelegate delegate) {
		this.delegate = delegate;
	}
	
}
