package com.vallatia.banyan.devices.sdk.android.dm.dao;

import java.util.Comparator;

/**
 * Comparator for the BundleQueueData class based on the order atribute
 *
 */
public class BundleQueueDataComparator implements Comparator<BundleQueueData> {

	@Override
	public int compare(BundleQueueData bQ1, BundleQueueData bQ2) {
		// Sorts ascending by order, comparing instead of subtracting so large values cannot
		// overflow.
		return (bQ1.getOrder()>bQ2.getOrder() ? 1 : (bQ1.getOrder()<bQ2.getOrder() ? -1 : 0));
	}

}
