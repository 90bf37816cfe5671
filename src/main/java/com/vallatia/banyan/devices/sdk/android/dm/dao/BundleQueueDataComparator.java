package com.vallatia.banyan.devices.sdk.android.dm.dao;

import java.util.Comparator;

/**
 * Comparator for the BundleQueueData class based on the order atribute
 *
 */
public class BundleQueueDataComparator implements Comparator<BundleQueueData> {

	@Override
	public int compare(BundleQueueData first, BundleQueueData second) {
		// Sorts ascending by order, comparing instead of subtracting so large values cannot
		// overflow.
		return (first.getOrder()>second.getOrder() ? 1 : (first.getOrder()<second.getOrder() ? -1 : 0));
	}

}
