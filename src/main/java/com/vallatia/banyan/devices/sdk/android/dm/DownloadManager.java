/*
 * Gives an app one object for driving downloads. Most commands go through ServiceCaller, which
 * puts an action string and its arguments into an intent for DownloadService. Deletions, item
 * handlers, the HTTP delegate, storage checks and storage roots are handled in process without
 * that service. The constructor first prepares the item store and clears the root folder when the
 * store lists no items. It then registers a DownloadReceiver for nine result actions, which turns
 * them into events. The registration lasts until stop() is called, so each instance needs a
 * matching stop().
 */
package com.vallatia.banyan.devices.sdk.android.dm;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.dao.Item;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.HttpDelegateStore;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.PIKSDownloadHttpDelegate;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.HandlerStore;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSFactoryItemHandlerI;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.StorageSpaceManager;
import com.vallatia.banyan.devices.sdk.android.dm.service.StoreManager;
import com.vallatia.banyan.devices.sdk.android.dm.service.notification.DownloadManagerNotification;
import com.vallatia.banyan.devices.sdk.android.dm.util.FileUtil;

import java.util.List;

public class DownloadManager {

    private static final String TAG = DownloadManager.class.getName();

    /**
     * One receiver instance serves all nine actions. It stays null until startReceiver runs, and
     * stopReceiver unregisters it.
     */
    private DownloadReceiver receiver;

    /**
     * Used both to start DownloadService and to register the receiver, so the registration lives
     * on this context.
     */
    private Context context;

    /**
     * Every service-bound command goes through this caller, and setServiceCaller can replace it
     * for all later calls.
     */
    private ServiceCaller serviceCaller;

    /**
     * Obtained through getInstance rather than built here, so handlers added through this object
     * live in HandlerStore, not in this instance.
     */
    private HandlerStore mHandlerStore;

    private HttpDelegateStore mHttpDelegateStore;

    /**
     * With this constructor ServiceCaller gets no notification config, so every intent carries a
     * null NOTIFICATION_CONFIG extra.
     */
    public DownloadManager(Context ctx) {
        this.context = ctx;
        this.serviceCaller = new ServiceCaller(ctx);
        mHandlerStore = HandlerStore.getInstance();
        mHttpDelegateStore = HttpDelegateStore.getInstance();

        StoreManager storeManager = new StoreManager(context);
        // Expire dates are initialised before the items are read, so the emptiness check below
        // sees the store after that step.
        storeManager.initalizeExpireDates();
        List<Item> items = storeManager.getAllItems();
        // A null or empty item list means nothing is on record, so everything under the root
        // folder is removed before downloads can start.
        if (items == null || items.isEmpty()) {
            String root = BundleManager.getRootFolder(ctx);
            FileUtil.removeContent(root);
        }
        // Registration comes last, after the cleanup, so nothing is received until the folder is
        // in its starting state.
        startReceiver();
    }


    /**
     * Same steps as the other constructor, except the given notification config is attached to
     * every intent sent to DownloadService.
     */
    public DownloadManager(Context ctx, DownloadManagerNotification downloadManagerNotification) {
        this.context = ctx;
        this.serviceCaller = new ServiceCaller(ctx, downloadManagerNotification);
        mHandlerStore = HandlerStore.getInstance();
        mHttpDelegateStore = HttpDelegateStore.getInstance();
        StoreManager storeManager = new StoreManager(context);
        storeManager.initalizeExpireDates();
        List<Item> items = storeManager.getAllItems();
        if (items == null || items.isEmpty()) {
            String root = BundleManager.getRootFolder(ctx);
            FileUtil.removeContent(root);
        }
        startReceiver();
    }

    /**
     * This method is called with manifest url and result will be sent back asynchronously
     * as a DownloadProcessEvent.
     *
     * @param manifestURI : url of your manifest
     */
    public void downloadBundleForManifestURL(Uri manifestURI) {
        serviceCaller.callDownloadService(context, manifestURI, "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_DATA");
    }

    /**
     * Runs synchronously on a new StoreManager in the caller's thread, without going through
     * DownloadService.
     */
    public void deleteItemForItemURL(String itemURL) {
        StoreManager storeManager = new StoreManager(context);
        storeManager.removeItem(itemURL);
    }

    /**
     * Same as the one-argument form, but the manifestID is passed along so StoreManager can limit
     * the removal to that manifest.
     */
    public void deleteItemForItemURL(String itemURL, String manifestID) {
        StoreManager storeManager = new StoreManager(context);
        storeManager.removeItem(itemURL, manifestID);
    }


    public void downloadBundleForManifest(ManifestRequest manifestRequest) {
        // Same action as the URL variant, but the service gets the serialized ManifestRequest
        // under DATA_MANIFEST instead of a URI.
        serviceCaller.callDownloadService(context, manifestRequest, "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_DATA");
    }

    /**
     * This method is used to configure whether download manager downloads only using WiFi
     *
     * @param isWifiOnly
     */
    public void configureWiFiOnly(boolean isWifiOnly) {
        serviceCaller.callDownloadService(context, isWifiOnly, "com.vallatia.banyan.devices.sdk.android.dm.SET_WIFI_PREFERENCE");
    }


    /**
     * This method is used to configure max active bundle
     *
     * @param activeBundleCount : number of active bundle
     */
    public void configureActiveBundleCount(int activeBundleCount) {
        // The count goes to the service unchecked under DATA_USER_MAX_ACTIVE_BUNDLE, so zero or
        // negative values are not rejected here.
        serviceCaller.callMaxActiveBundle(context, activeBundleCount, "com.vallatia.banyan.devices.sdk.android.dm.COMMAND_SET_MAX_ACTIVE_BUNDLE");
    }


    public void addItemHandler(String type, PIKSFactoryItemHandlerI customFactoryHandler) {
        // Handlers are keyed by type string; what a second add for the same type does is decided
        // by HandlerStore.
        mHandlerStore.addHandler(type, customFactoryHandler);
    }

    public boolean checkIfStorageSpaceAvailable(long size) {

        // A new StorageSpaceManager is made on each call, and its answer is logged and returned
        // unchanged.
        StorageSpaceManager storageManager = new StorageSpaceManager();

        boolean ret = storageManager.checkIfStorageSpaceAvailable(context, size);
        Log.d(TAG, "checkIfStorageSpaceAvailable " + ret);
        return ret;
    }

    public void removeItemHandler(String type) {
        mHandlerStore.removeHandler(type);
    }

    /**
     * Call when you want to stop download manager.
     */
    public void stop() {
        // Only unregisters the receiver; DownloadService is not stopped here, which
        // ServiceCaller.stopDownloadService does.
        stopReceiver();
    }

    public void pauseBundles() {
        // Carries no identifier, which is the only difference from the intent pauseBundle sends.
        serviceCaller.callDownloadService(context, "com.vallatia.banyan.devices.sdk.android.dm.PAUSE_DOWNLOAD_DATA");
    }

    public void pauseBundle(String identifier) {
        // Reuses the PAUSE action of pauseBundles and differs only by the DATA_MANIFEST_IDENTIFIER
        // extra, whereas cancel and resume by id use their own _BY_ID actions.
        serviceCaller.callDownloadServiceUsingIdentifier(context, identifier, "com.vallatia.banyan.devices.sdk.android.dm.PAUSE_DOWNLOAD_DATA");
    }

    public void cancelBundle(String identifier) {
        serviceCaller.callDownloadServiceUsingIdentifier(context, identifier, "com.vallatia.banyan.devices.sdk.android.dm.CANCEL_DOWNLOAD_DATA_BY_ID");
    }

    /**
     * @param manifestURI URI which you want to cancel
     */
    public void cancelBundleForManifestURL(Uri manifestURI) {
        serviceCaller.callDownloadService(context, manifestURI, "com.vallatia.banyan.devices.sdk.android.dm.CANCEL_DOWNLOAD_DATA");
    }

    public void resumeBundle(Uri manifestURI) {
        // Sends exactly the same intent as resumeBundleForManifestURL.
        serviceCaller.callDownloadService(context, manifestURI, "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA");
    }


    public void resumeBundle(String manifestID) {
        serviceCaller.callDownloadServiceUsingIdentifier(context, manifestID, "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA_BY_ID");
    }


    public void resumeBundleForManifestURL(Uri manifestURI) {
        serviceCaller.callDownloadService(context, manifestURI, "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA");
    }


    public void reorderBundlePosition(Uri manifestURI, int pos) {
        // The position goes under DATA_QUEUE_POS next to the URI, with no bounds check here.
        serviceCaller.callDownloadServiceQueue(context, manifestURI, pos, "com.vallatia.banyan.devices.sdk.android.dm.CHANGE_POS_BUNDLE");
    }


    public void requestStatus() {
        // The answer is expected on the ACTION_STATUS filter, which DownloadReceiver handles in
        // its default branch.
        serviceCaller.callDownloadService(context, "com.vallatia.banyan.devices.sdk.android.dm.GET_STATUS");
    }

    public void setHttpDelegate(PIKSDownloadHttpDelegate httpDelegate) {
        mHttpDelegateStore.setDelegate(httpDelegate);
    }

    public List<ExternalStorageInfo> getExternalStorages() {
        return BundleManager.getExternalStorages(context);
    }

    public boolean setExternalStorage(String rootFolder) {
        // Returns BundleManager's result as is; this class does not check the folder itself.
        return BundleManager.setRootPreferences(context, rootFolder);
    }

    public void refereshLicense(String identifier) {
        // The identifier travels under DATA_MANIFEST_IDENTIFIER, as for the other by-id commands.
        serviceCaller.callDownloadServiceUsingIdentifier(context, identifier, "com.vallatia.banyan.devices.sdk.android.dm.COMMAND_REFRESH_LICENSE");
    }

    /**
     * The null check keeps registration to once per instance. All nine actions share one receiver
     * object, so a single unregisterReceiver call removes them all.
     */
    private void startReceiver() {
        if (receiver == null) {
            Log.d(TAG, "startReceiver registering receiver");
            receiver = new DownloadReceiver();
            registerLocalReceiver(new IntentFilter("com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_COMPLETE"));
            registerLocalReceiver(new IntentFilter("com.vallatia.banyan.devices.sdk.android.dm.ACTION_BUNDLE_CHECK"));
            registerLocalReceiver(new IntentFilter("com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_PROGRESS"));
            registerLocalReceiver(new IntentFilter("com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_PAUSE"));
            registerLocalReceiver(new IntentFilter("com.vallatia.banyan.devices.sdk.android.dm.ACTION_STATUS"));
            registerLocalReceiver(new IntentFilter("com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_DELETE"));
            registerLocalReceiver(new IntentFilter("com.vallatia.banyan.devices.sdk.android.dm.ACTION_MAX_ACTIVE_BUNDLE"));
            registerLocalReceiver(new IntentFilter("com.vallatia.banyan.devices.sdk.android.dm.LICENSE_COPY"));
            registerLocalReceiver(new IntentFilter("com.vallatia.banyan.devices.sdk.android.dm.ACTION_WIFI_PREFERENCE"));
        }

        Log.d(TAG, "startReceiver finished");
    }

    private void registerLocalReceiver(IntentFilter filter) {
        // Context.RECEIVER_NOT_EXPORTED exists only from API 33, so older devices use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void stopReceiver() {
        // Skipped when startReceiver never ran. A second stop() still reaches unregisterReceiver,
        // which then throws IllegalArgumentException and is only logged.
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.d("Receiver: ", e.getMessage());
            }
        }
    }

    public ServiceCaller getServiceCaller() {
        return serviceCaller;
    }

    /**
     * The replacement is used by every later command, but the receiver registered at construction
     * is not affected.
     */
    public void setServiceCaller(ServiceCaller serviceCaller) {
        this.serviceCaller = serviceCaller;
    }
}
