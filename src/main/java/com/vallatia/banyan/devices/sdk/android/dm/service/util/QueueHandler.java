/*
 * Keeps the persistent download queue, one BundleQueueData row per manifest identifier, and picks
 * which queued bundle the DownloadService starts next. Rows carry an order number; reads sort them
 * with BundleQueueDataComparator, and each insert or move rewrites the order of every row.
 * setDownloadService must be called before the methods that read running tasks, network state or a
 * context through that service, such as add, addFirst, getNextBundle, moveCurrentTaskToQueue,
 * pauseQueue and getBundle. Status rows in BundleStatusDao are updated alongside queue rows when
 * running tasks are pulled back or the queue is paused.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleQueueData;
import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleQueueDataComparator;
import com.vallatia.banyan.devices.sdk.android.dm.dao.DatabaseHelper;
import com.vallatia.banyan.devices.sdk.android.dm.dao.Item;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItemI;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestItem;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.service.DownloadService;
import com.vallatia.banyan.devices.sdk.android.dm.service.Request;
import com.vallatia.banyan.devices.sdk.android.dm.service.StoreManager;
import com.vallatia.banyan.devices.sdk.android.dm.util.DMManifestUtil;
import com.vallatia.banyan.devices.sdk.android.dm.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QueueHandler {

    private static final String TAG = QueueHandler.class.getName();
    private DatabaseHelper databaseHelper;
    private RuntimeExceptionDao<BundleQueueData, String> bundleQueueDao;
    private BundleStatusDao bundleStatusDao;
    private DownloadService downloadService;
    private Context context;

    /**
     * Opens its own DatabaseHelper and creates a BundleStatusDao that opens another. The download
     * service is not set here.
     */
    public QueueHandler(Context context) {
        this.context = context;
        this.databaseHelper = new DatabaseHelper(context);
        this.bundleQueueDao = this.databaseHelper.getBundleQueueDataDao();
        this.bundleStatusDao = new BundleStatusDao(context);
    }

    /**
     * Does nothing unless the bundle is queued and pos does not exceed the row count. pos counts
     * from 1, and 0 sends the bundle to the end.
     */
    public void changeBundlePos(ManifestRequest manifestRequest, int pos) {
        if (this.bundleQueueDao.idExists(manifestRequest.getIdentifier()) && pos <= this.bundleQueueDao.countOf()) {
            List<BundleQueueData> requestQueue = this.bundleQueueDao.queryForAll();
            Collections.sort(requestQueue, new BundleQueueDataComparator());
            BundleQueueData request = this.bundleQueueDao.queryForId(manifestRequest.getIdentifier());
            requestQueue.remove(request);
            // position 0 moves the bundle to the end of the queue
            if (pos == 0) {
                requestQueue.add(request);
            } else {
                // Example: with the queue [A, B, C], moving C to pos 1 gives [C, A, B], and pos 3
                // gives [A, B, C].
                requestQueue.add(pos - 1, request);
            }

            int i = 0;

            BundleQueueData bundle;

            // Renumbers from 0 in list order. The for header runs update after each body, so every
            // row is written back.
            for (Iterator<BundleQueueData> iterator = requestQueue.iterator(); iterator.hasNext(); this.bundleQueueDao.update(bundle)) {
                bundle = iterator.next();
                bundle.setOrder(i++);
            }
        }
    }

    /**
     * Returns null when the service already runs getMaxActiveBundle() bundles, when the queue is
     * empty, or when no row qualifies.
     */
    public Request getNextBundle() {
        Request nextRequest = null;
        Log.d(TAG, "getNextBundle - BEGIN");
        int bundlesDownloading = 0;
        List<BundleQueueData> requestQueue;
        requestQueue = bundleQueueDao.queryForAll();
        Collections.sort(requestQueue, new BundleQueueDataComparator());
        bundlesDownloading = downloadService.bundlesDownloading();
        if (bundlesDownloading < downloadService.getMaxActiveBundle()) {
            Log.d(TAG, "getNextBundle - Bundles downloading=" + bundlesDownloading + ", max active bundles:" + downloadService.getMaxActiveBundle());
            if (!requestQueue.isEmpty()) {
                Iterator<BundleQueueData> nextRequestIter = requestQueue.iterator();

                // The outer loop runs only once: after scanning for a match, the method returns
                // from inside it.
                while (true) {
                    while (nextRequestIter.hasNext()) {
                        BundleQueueData request = nextRequestIter.next();
                        // Only PENDING rows qualify. Rows with any other status, such as
                        // PENDING_NETWORK, stay queued, and a bundle the service is already
                        // downloading is skipped.
                        if (!request.getStatus().equals("PENDING")  || downloadService.processDownloading(request.getBundleId())) {
                            continue;
                        }
                        nextRequest = new Request();
                        nextRequest.setManifestId(request.getBundleId());
                        nextRequest.setManifest(request.getManifest());
                        nextRequest.setAction(request.getAction());
                        nextRequest.setStatus("ACTIVE");
                        break;
                    }
                    if (nextRequest != null) {
                        // The chosen row leaves the queue table at once, so the same bundle is not
                        // handed out twice. The remaining rows keep their order numbers.
                        this.bundleQueueDao.deleteById(nextRequest.getManifestId());
                    }
                    return nextRequest;
                }
            }
        } else {
            Log.d(TAG, "getNextBundle. parallel tasks:" + downloadService.getParallelTaskHandler().size());
        }
        return nextRequest;
    }

    /**
     * Sets one status on every queued row without changing their order.
     */
    public void changeAllStatus(String status) {
        List<BundleQueueData> requestQueue = this.bundleQueueDao.queryForAll();
        Iterator<BundleQueueData> iterator = requestQueue.iterator();

        while (iterator.hasNext()) {
            BundleQueueData request = iterator.next();
            request.setStatus(status);
            this.bundleQueueDao.createOrUpdate(request);
        }

    }

    /**
     * Appends the manifest to the end of the queue, unless it is already running in the parallel
     * task handler or already queued, in which case the call does nothing. The status is PENDING,
     * or PENDING_NETWORK when no connection is available.
     */
    public void add(ManifestRequest manifestRequest, String action) {
        Log.d(TAG, "storeRequestInQueue. Trying to store:" + manifestRequest.getIdentifier());
        BundleQueueData request = new BundleQueueData();
        request.setAction(action);
        request.setBundleId(manifestRequest.getIdentifier());
        Gson gson = new Gson();
        String manifestJson = gson.toJson(manifestRequest);
        request.setManifest(manifestJson);
        request.setStatus(getStatusForQueue());
        if (!downloadService.getParallelTaskHandler().containsKey(manifestRequest.getIdentifier()) && !this.bundleQueueDao.idExists(request.getBundleId())) {
            Log.d(TAG, "storeRequestInQueue. Adding manifestId:" + request.getBundleId() + ", manifestStatus:" + request.getStatus());
            addToQueue(request);
        }
    }

    /**
     * Makes the same checks as add but inserts at index 0, so the bundle becomes the first row
     * getNextBundle looks at.
     */
    public void addFirst(ManifestRequest manifestRequest, String action) {
        Log.d(TAG, "storeRequestInQueue. Trying to store:" + manifestRequest.getIdentifier());
        BundleQueueData request = new BundleQueueData();
        request.setAction(action);
        request.setBundleId(manifestRequest.getIdentifier());
        Gson gson = new Gson();
        String manifestJson = gson.toJson(manifestRequest);
        request.setManifest(manifestJson);
        request.setStatus(getStatusForQueue());
        if (!downloadService.getParallelTaskHandler().containsKey(manifestRequest.getIdentifier()) && !this.bundleQueueDao.idExists(request.getBundleId())) {
            Log.d(TAG, "storeRequestInQueue. Adding manifestId:" + request.getBundleId() + ", manifestStatus:" + request.getStatus());
            addToQueue(request, 0);
        }
    }

    private String getStatusForQueue() {
        return !NetworkUtil.isConnectionAvailable(downloadService) ? "PENDING_NETWORK" : "PENDING";
    }

    /**
     * After inserting, both addToQueue overloads renumber the whole sorted queue from 0 and upsert
     * every row, which keeps order numbers without gaps.
     */
    private void addToQueue(final BundleQueueData request) {
        List<BundleQueueData> bundleQueue = getQueue();
        bundleQueue.add(request);
        int i = 0;

        BundleQueueData bundle;

        for (Iterator<BundleQueueData> iterator = bundleQueue.iterator(); iterator.hasNext(); this.bundleQueueDao.createOrUpdate(bundle)) {
            bundle = iterator.next();
            bundle.setOrder(i++);
        }

    }

    /**
     * pos must lie between 0 and the queue size, otherwise List.add throws
     * IndexOutOfBoundsException.
     */
    private void addToQueue(final BundleQueueData request, int pos) {
        List<BundleQueueData> bundleQueue = getQueue();
        bundleQueue.add(pos, request);
        int i = 0;

        BundleQueueData bundle;

        for (Iterator<BundleQueueData> iterator = bundleQueue.iterator(); iterator.hasNext(); this.bundleQueueDao.createOrUpdate(bundle)) {
            bundle = iterator.next();
            bundle.setOrder(i++);
        }

    }

    /**
     * Deletes the row, then closes the gap by renumbering the rest.
     */
    public void remove(ManifestRequest manifest) {
        this.bundleQueueDao.deleteById(manifest.getIdentifier());
        updateQueuePositions();
    }

    /**
     * Numbers the remaining rows from 1 in sorted order; the other rewrites in this class start at
     * 0.
     */
    private void updateQueuePositions() {
        List<BundleQueueData> requestQueue = this.bundleQueueDao.queryForAll();
        Collections.sort(requestQueue, new BundleQueueDataComparator());
        int i = 1;

        BundleQueueData request;

        for (Iterator<BundleQueueData> iterator = requestQueue.iterator(); iterator.hasNext(); this.bundleQueueDao.createOrUpdate(request)) {
            request = iterator.next();
            request.setOrder(i++);
        }

    }

    /**
     * Cancels up to the given number of running downloads and puts them at the head of the queue.
     */
    public void moveCurrentTaskToQueue(int bundlesToMove, String newStatus) throws PIKSException {
        Log.d(TAG, "moveCurrentTaskToQueue. moveToQueue:" + bundlesToMove);
        int counter = 0;
        ArrayList<BundleQueueData> bundlesToMoveList = new ArrayList<BundleQueueData>();

        // Walks the running tasks in the parallel handler's list order, which puts the newest
        // first because put adds at the front.
        Iterator<PIKSDownloadItemI> parallelTaskHandlerIter = downloadService.getParallelTaskHandler().values().iterator();

        while (parallelTaskHandlerIter.hasNext()) {
            PIKSDownloadItemI process = parallelTaskHandlerIter.next();
            Log.d(TAG, "moveCurrentTaskToQueue. to move:" + process.getManifestRequest().getIdentifier());
            StoreManager storeManager = new StoreManager(this.context);
            BundleQueueData requestFromActive = new BundleQueueData();
            ManifestRequest manifestFromActive = process.getManifestRequest();
            Gson gson = new Gson();
            String manifestJson = gson.toJson(manifestFromActive);
            // This order is provisional: the renumbering at the end of the method overwrites it.
            requestFromActive.setOrder(counter);
            requestFromActive.setManifest(manifestJson);
            requestFromActive.setBundleId(manifestFromActive.getIdentifier());
            requestFromActive.setStatus(newStatus);
            requestFromActive.setAction("com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA");
            // Tasks that are already cancelled are only requeued. A live task first has its
            // current item marked INCOMPLETED in the store, when that item exists there, and is
            // then cancelled.
            if (!process.isCancelled()) {
                ManifestItem manifestItem = process.getManifestItem();

                if (storeManager.itemExists(manifestItem.getUrl())) {
                    storeManager.changeItemState(manifestItem.getUrl(), Item.ItemState.INCOMPLETED);
                }

                process.cancelHandler();
            }

            bundlesToMoveList.add(requestFromActive);
            this.bundleStatusDao.changeStatusByID(manifestFromActive.getIdentifier(), newStatus);
            ++counter;
            // The check follows the increment, so a bundlesToMove of 0 or less never matches and
            // every running task is moved. Example: with 3 running tasks and bundlesToMove 2, the
            // loop stops after the second task.
            if (counter == bundlesToMove) {
                break;
            }
        }

        List<BundleQueueData> bundlesQueue = this.bundleQueueDao.queryForAll();
        Collections.sort(bundlesQueue, new BundleQueueDataComparator());
        Iterator<BundleQueueData> bundlesToMoveIter = bundlesToMoveList.iterator();

        while (bundlesToMoveIter.hasNext()) {
            BundleQueueData bundle = bundlesToMoveIter.next();
            // Each moved entry is inserted at index 0, so the moved entries end up ahead of the
            // queue in reverse of the order they were taken: moving A then B yields [B, A, rest].
            bundlesQueue.add(0, bundle);
        }

        int i = 0;

        BundleQueueData bundle;

        // Renumbers from 0 and upserts each row, which creates rows for the moved bundles and
        // shifts the existing rows back.
        for (Iterator<BundleQueueData> iterator = bundlesQueue.iterator(); iterator.hasNext(); this.bundleQueueDao.createOrUpdate(bundle)) {
            bundle = iterator.next();
            bundle.setOrder(i++);
        }

    }

    /**
     * Records every queued bundle as PAUSED in the status table, with its progress measured from
     * its folder, and then empties the queue. Because removeAll runs last, an exception while
     * parsing a manifest leaves the queue rows in place.
     */
    public void pauseQueue() throws PIKSException {
        List<BundleQueueData> requestQueue = this.bundleQueueDao.queryForAll();

        for (BundleQueueData request : requestQueue) {
            ManifestRequest manifestRequest = DMManifestUtil.getManifestFromJson(this.downloadService, request.getManifest());
            this.bundleStatusDao.add(this.downloadService, manifestRequest, "PAUSED");
        }

        removeAll();
    }

    public List<BundleQueueData> getQueue() {
        List<BundleQueueData> requestQueue = this.bundleQueueDao.queryForAll();
        Collections.sort(requestQueue, new BundleQueueDataComparator());
        return requestQueue;
    }

    public long size() {
        return this.bundleQueueDao.countOf();
    }

    public void removeAll() {
        this.bundleQueueDao.delete(this.bundleQueueDao.queryForAll());
    }

    public void closeHandler() {
        this.databaseHelper.close();
    }

    /**
     * Returns null for a null identifier or one that is not queued. Otherwise the stored JSON is
     * parsed back into a ManifestRequest.
     */
    public ManifestRequest getBundle(String manifestID) throws PIKSException {
        ManifestRequest request = null;
        if (manifestID != null) {
            BundleQueueData bundleQueueData = this.bundleQueueDao.queryForId(manifestID);
            if (bundleQueueData != null) {
                request = DMManifestUtil.getManifestFromJson(this.downloadService, bundleQueueData.getManifest());
            }
        }
        return request;
    }

    public DownloadService getDownloadService() {
        return downloadService;
    }

    public void setDownloadService(DownloadService downloadService) {
        this.downloadService = downloadService;
    }
}
