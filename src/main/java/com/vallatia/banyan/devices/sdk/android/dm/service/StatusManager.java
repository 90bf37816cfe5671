/*
 * Builds one status list for bundles by layering sources: stored bundle records first, then queued
 * requests, then requests still being preprocessed. Each later source replaces a matching earlier
 * entry.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service;

import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleData;
import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleQueueData;
import com.vallatia.banyan.devices.sdk.android.dm.dao.Item;
import com.vallatia.banyan.devices.sdk.android.dm.service.util.BundleStatusDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the status of the request from internal storage
 * 
 *
 */
public class StatusManager {

    private static final String TAG = StatusManager.class.getName();

    public StatusManager() {

    }

    /**
     * Get status based on the request received
     * 
     * @param bundleStatusDao
     * @param requestQueue
     * @return
     */
    public List<BundleData> getStatusList(BundleStatusDao bundleStatusDao, List<BundleQueueData> requestQueue, StoreManager storeManager, ArrayList<BundleQueueData> preprocessRequest) {
        // This list is modified in place and returned as the result.
        List<BundleData> status = bundleStatusDao.getBundles();
        Log.d(TAG, "doGetStatus. db size=" + status.size());
        for (BundleData bundleData : status) {
            // Only completed bundles get their stored items attached; queued and preprocessing
            // entries are added without items.
            if ("COMPLETED".equals(bundleData.getStatus())) {
                List<Item> items = storeManager.getItems(bundleData.getBundleId());
                bundleData.setItems(items);
            }
        }
        for (BundleQueueData request : requestQueue) {
            BundleData bdAux = new BundleData();
            bdAux.setBundleId(request.getBundleId());
            bdAux.setStatus(request.getStatus());
            bdAux.setManifest(request.getManifest());
            // A match under BundleData.equals is removed and the new entry appended, so overridden
            // bundles move to the end. For example, stored A and B with B queued as PENDING gives
            // A, then the PENDING B.
            int index = status.indexOf(bdAux);
            if (index != -1) {
                Log.d(TAG, "doGetStatus. Override " + bdAux.getBundleId());
                status.remove(index);
                status.add(bdAux);
            } else {
                status.add(bdAux);
            }

        }
        // The preprocessing list may be null, in which case only the first two sources are used.
        if (preprocessRequest != null) {
            for (BundleQueueData request : preprocessRequest) {
                BundleData bdAux = new BundleData();
                bdAux.setBundleId(request.getBundleId());
                bdAux.setStatus(request.getStatus());
                bdAux.setManifest(request.getManifest());
                int index = status.indexOf(bdAux);
                if (index != -1) {
                    Log.d(TAG, "doGetStatus. Override " + bdAux.getBundleId());
                    status.remove(index);
                    status.add(bdAux);
                } else {
                    status.add(bdAux);
                }

            }
        }
        return status;
    }
    
  

}
