/*
 * Keeps the running download handlers in a list used as a map keyed by each handler's manifest
 * identifier. put replaces an entry with the same identifier in place, so no identifier appears
 * twice, and puts new identifiers at the front. Lookups scan the list linearly and compare
 * identifiers with equals.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service.util;

import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItemI;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for handling tasks.
 */
public class ParallelTaskHandler {

    private static final String TAG = ParallelTaskHandler.class.getName();
    /**
     * Newest first. values() hands out this list itself, so callers that iterate over it or change
     * it act on the handler directly.
     */
    private List<PIKSDownloadItemI> currentProcesses = new ArrayList<PIKSDownloadItemI>();

    /**
     * Replaces the handler with the same identifier in place, otherwise adds it at the front.
     * @param downloadItemHandler the handler to store
     */
    public void put(PIKSDownloadItemI downloadItemHandler) {
        Log.d(TAG, "put. Adding " + downloadItemHandler.getManifestRequest().getIdentifier());
        int itemPosition = getItemPosition(downloadItemHandler.getManifestRequest().getIdentifier());
        // Example: with [B, A], putting a new A gives [B, A'], and then putting C gives [C, B,
        // A'].
        if (itemPosition >= 0) {
            currentProcesses.remove(itemPosition);
            currentProcesses.add(itemPosition, downloadItemHandler);
        } else {
            currentProcesses.add(0, downloadItemHandler);
        }
    }

    /**
     * Returns the index of the first entry whose identifier equals the argument, or -1.
     */
    private int getItemPosition(String identifier) {
        int result = -1;
        int index = 0;

        for (PIKSDownloadItemI process : currentProcesses) {
            if (process.getManifestRequest().getIdentifier().equals(identifier)) {
                result =  index;
                break;
            }
            index++;
        }
        return result;
    }


    public void clear() {
       currentProcesses.clear();
    }

    public List<PIKSDownloadItemI> values() {
        return currentProcesses;
    }

    public int size() {
        return currentProcesses.size();
    }

    /**
     * An absent identifier leaves the list unchanged.
     */
    public void remove (String identifier) {
        Log.d(TAG, "put. Removing " + identifier);
       int itemPosition = getItemPosition(identifier);
        if (itemPosition >= 0) {
            currentProcesses.remove(itemPosition);
        }
    }

    /**
     * Returns null when nothing matches.
     */
    public PIKSDownloadItemI get(String identifier) {
        int itemPosition = getItemPosition(identifier);
        return itemPosition == -1 ? null : currentProcesses.get(itemPosition);
    }

    public boolean containsKey(String identifier) {
        boolean contains = false;
        for (PIKSDownloadItemI process : currentProcesses) {
            if (process.getManifestRequest().getIdentifier().equals(identifier)) {
                contains = true;
                break;
            }
        }
        return contains;
    }
}
