/*
 * Reads and writes per-bundle status rows (BundleData, keyed by manifest identifier) through an
 * ORMLite RuntimeExceptionDao. Each instance opens its own DatabaseHelper in the constructor and
 * closes it in closeHandler, so all calls belong between the two. add serializes the whole
 * ManifestRequest to JSON with Gson and records sizes read from the bundle's folder on disk. The
 * status-change methods rewrite rows that already exist.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service.util;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.vallatia.banyan.devices.sdk.android.dm.BundleManager;
import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleData;
import com.vallatia.banyan.devices.sdk.android.dm.dao.DatabaseHelper;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.util.FileUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class BundleStatusDao {
    private DatabaseHelper databaseHelper;
    private RuntimeExceptionDao<BundleData, String> bundleDao;

    public BundleStatusDao(Context context) {
        this.databaseHelper = new DatabaseHelper(context);
        this.bundleDao = this.databaseHelper.getBundleDataDao();
    }

    /**
     * Returns null when no row has this identifier.
     */
    public BundleData getBundle(String manifestId) {
        return this.bundleDao.queryForId(manifestId);
    }

    /**
     * Unknown identifiers are ignored. Unlike changeStatus, this leaves the timestamp unchanged.
     */
    public void changeStatusByID(String identifier, String newStatus) {
        BundleData bundleStatusDB = this.bundleDao.queryForId(identifier);
        if(bundleStatusDB != null) {
            bundleStatusDB.setStatus(newStatus);
            this.bundleDao.update(bundleStatusDB);
        }

    }

    /**
     * createOrUpdate makes this an upsert, so adding the same manifest again overwrites its row,
     * including status and timestamp.
     */
    public void add(Context context, ManifestRequest manifestRequest, String status) {
        Gson gson = new Gson();
        String manifestString = gson.toJson(manifestRequest);
        BundleData bundleData = new BundleData();
        bundleData.setBundleId(manifestRequest.getIdentifier());
        bundleData.setStatus(status);
        bundleData.setTimestamp(Calendar.getInstance().getTime());
        bundleData.setManifest(manifestString);
        File bundleFolder = new File(BundleManager.getPathForBundle(context, manifestRequest));
        // Size of whatever has been written to the bundle folder so far.
        long bundleFolderCurrentSize = FileUtil.folderSize(bundleFolder);
        // For COMPLETED, the folder size becomes the total and progress is reset to 0. Otherwise
        // the folder size is stored as progress and the manifest's declared size as the total.
        // Example: 300 bytes on disk of a 1000-byte bundle stores progress 300 and total 1000,
        // with no storage path.
        if("COMPLETED".equals(status)) {
            bundleData.setStoragePath(BundleManager.getPathForBundle(context, manifestRequest));
            bundleData.setDownloadProgress(0.0F);
            bundleData.setTotalSize(bundleFolderCurrentSize);
        } else {
            bundleData.setStoragePath(null);
            bundleData.setDownloadProgress(bundleFolderCurrentSize);
            bundleData.setTotalSize(manifestRequest.getBundleSize());
        }

        this.bundleDao.createOrUpdate(bundleData);
    }

    public void remove(BundleData bundleData) {
        this.bundleDao.delete(bundleData);
    }

    public void remove(String identifier) {
        this.bundleDao.deleteById(identifier);
    }

    public List<BundleData> getBundles() {
        return this.bundleDao.queryForAll();
    }

    /**
     * Moves every row holding oldStatus to newStatus and stamps each with the current time. A
     * SQLException from building or running the query is rethrown as PIKSException with
     * BUNDLE_STATE_NOT_SAVED, and rows already updated stay updated.
     */
    public void changeStatus(String oldStatus, String newStatus) throws PIKSException {
        try {
            QueryBuilder<BundleData, String> queryBuilder = this.bundleDao.queryBuilder();
            queryBuilder.where().eq("status", oldStatus);
            PreparedQuery<BundleData> preparedQuery = queryBuilder.prepare();
            List<BundleData> bundleDataList = this.bundleDao.query(preparedQuery);            

            for (BundleData bundleData : bundleDataList) {
                bundleData.setStatus(newStatus);
                bundleData.setTimestamp(Calendar.getInstance().getTime());                
                this.bundleDao.createOrUpdate(bundleData);
            }
        } catch (SQLException e) {
            throw new PIKSException(e.getMessage(), PIKSException.BUNDLE_STATE_NOT_SAVED, null, null);
        }
    }

    public void closeHandler() {
        this.databaseHelper.close();
    }
}
