/*
 * Download handler for PlayReady content items. doInBackground checks the item's manifest entry
 * with PlayReadyItemValidator, then resets progress, starts timed progress reporting and downloads
 * the item URL through urlProcess. Every outcome, validation errors included, reaches listeners
 * through publishProgress rather than through the return value. acquireLicense starts a
 * LicenseAcquireTask for the same item data. deleteLicense picks a license-acquirer class by
 * Android API level.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.vallatia.banyan.devices.sdk.android.dm.DownloadItemResult;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItem;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItemData;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;

/**
 * Playready drm item handler
 *
 */
public class PIKSPlayReadyItem extends PIKSDownloadItem {

    private static final long serialVersionUID = 1L;
    /**
     * Holds the item data from getDownloadItemData; doInBackground and acquireLicense each re-read
     * it before use.
     */
    private PIKSDownloadItemData downloadItemData;

    /* (non-Javadoc)
     * @see com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItem#doInBackground(java.lang.String[])
     */
    @Override
    protected DownloadItemResult doInBackground(String... urls) {

        downloadItemData = getDownloadItemData();
        DownloadItemResult result;


        try {
            // On a validation failure the error message and code go out as a DownloadItemResult
            // and the download never starts.
            PlayReadyItemValidator.validateItem(downloadItemData.getManifestRequest(), downloadItemData.getManifestItem());
        } catch (PIKSException e) {
            DownloadItemResult validationDownloadItemResult = new DownloadItemResult();
            validationDownloadItemResult.setErrorDesc(e.getMessage());
            validationDownloadItemResult.setErrorCode(e.getErrorCode());
            publishProgress(validationDownloadItemResult);
            // doInBackground always returns null, so results must be taken from the published
            // progress values.
            return null;
        }
        reloadProgress(0);
        sendProgressByTime();
        result = urlProcess(1, downloadItemData.getManifestItem().getUrl(), downloadItemData.getCommand());
        // A download result, success or failure, is delivered the same way a validation error is.
        publishProgress(result);

        return null;
    }


    @Override
    public void cancelHandler() {
        super.cancelHandler();

    }

    @Override
    public void acquireLicense() {

        LicenseAcquireTask licenseAcquireTask = new LicenseAcquireTask();
        downloadItemData = getDownloadItemData();

        // From API 11 on, plain AsyncTask.execute runs tasks one after another, so the thread-pool
        // executor is named to let license acquisition run alongside other tasks.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            licenseAcquireTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    downloadItemData);
        } else {
            licenseAcquireTask.execute(downloadItemData);
        }
    }

    @Override
    public void deleteLicense(Context context, ManifestRequest manifestRequest) {
        super.deleteLicense(context, manifestRequest);
        // API levels 14 to 18 use LicenseAcquirer; every other level, below 14 included, uses
        // LicenseAcquirerV2. The superclass deletion runs first.
        switch (android.os.Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
            case Build.VERSION_CODES.JELLY_BEAN:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                new LicenseAcquirer(context, manifestRequest).deleteLicense();
                break;
            default:
                new LicenseAcquirerV2(context, manifestRequest).deleteLicense();
                break;
        }
    }
}
