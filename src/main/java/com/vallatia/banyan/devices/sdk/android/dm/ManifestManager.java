/*
 * Fetches a manifest with an HTTP GET on an AsyncTask background thread and hands the body or an
 * error to a DownloadItemCallback on the main thread. getManifestRequest stores the callback
 * before executing, so it is in place when onPostExecute reads it. An AsyncTask runs only once, so
 * each fetch needs a new instance. doInBackground does not throw for network failures: it records
 * a PIKSException in the returned ManifestManagerRequest, and onPostExecute chooses onError or
 * onSucess from that.
 */
package com.vallatia.banyan.devices.sdk.android.dm;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestManagerRequest;
import com.vallatia.banyan.devices.sdk.android.dm.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ManifestManager extends AsyncTask<Uri, DownloadItemResult, ManifestManagerRequest> {

    private static final String TAG = ManifestManager.class.getName();
    /**
     * In milliseconds, so a read that stalls for ten seconds ends in the IOException branch.
     */
    private static final int READ_TIME_OUT = 10000;
    private DownloadItemCallback downloadItemCallback;

    public ManifestManager(Context context) {
    }

    public void getManifestRequest(Uri uri, DownloadItemCallback downloadItemCallback) {
        this.downloadItemCallback = downloadItemCallback;
        this.execute(uri);
    }

    @Override
    protected ManifestManagerRequest doInBackground(Uri... params) {
        Log.d(TAG, "Getting manifest");
        ManifestManagerRequest manifestRequest = new ManifestManagerRequest();
        // Only the first Uri is fetched; any further arguments to execute are ignored.
        Uri fileUri = params[0];

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(fileUri.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setRequestMethod("GET");
            // Asks caches not to serve a stale copy, so an updated manifest is read from the
            // server.
            conn.addRequestProperty("Cache-Control", "must-revalidate");
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any status other than 200 is an error whose message is the status, e.g. "404", with
            // code 305 as for an item, so onPostExecute calls onError.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = new BufferedInputStream(conn.getInputStream());
                manifestRequest.setManifestJson(FileUtil.convertStreamToString(inputStream));
                // Closed here once the body is read; the finally block covers the case where
                // reading throws first.
                inputStream.close();
            } else {
                manifestRequest.setPikException(new PIKSException("" + responseCode, PIKSException.ITEM_HTTP_REQUEST_ERROR, null, null));
            }

        } catch (MalformedURLException e) {
            // Caught before IOException because it is a subclass; in the other order it would be
            // reported as IO_EXCEPTION_ERROR instead of INVALID_MANIFEST.
            manifestRequest.setPikException(new PIKSException("MalformedURLException", PIKSException.INVALID_MANIFEST, null, null));
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            manifestRequest.setPikException(new PIKSException("IOException", PIKSException.IO_EXCEPTION_ERROR, null, null));
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            // Both close helpers accept null, so this works whether the failure came before or
            // after the connection or stream was made.
            close(conn);
            close(inputStream);
        }
        return manifestRequest;
    }

    @Override
    protected void onProgressUpdate(DownloadItemResult... values) {
    }

    @Override
    protected void onPostExecute(ManifestManagerRequest result) {
        // A recorded exception wins; otherwise the callback gets the whole response body as one
        // string.
        if (result.getPikException() != null) {
            downloadItemCallback.onError(result.getPikException());
        } else {
            downloadItemCallback.onSucess(result.getManifestJson());
        }
    }

    /**
     * Errors while closing are printed and swallowed, so cleanup cannot replace the result already
     * built.
     */
    private void close(InputStream inputStream) {
        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void close(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

}
