/*
 * An AsyncTask that checks whether a URL answers a small byte-range request and reports through a
 * CheckResumeHttpRequestCallBack. doInBackground issues a request for bytes 10 to 20 and delivers
 * the outcome through publishProgress, so onProgressUpdate calls the callback on the main thread.
 * The task's own return value is null. The callback must be set before execute, since
 * onProgressUpdate dereferences it.
 */
package com.vallatia.banyan.devices.sdk.android.dm.util;

import android.os.AsyncTask;

import com.vallatia.banyan.devices.sdk.android.dm.DownloadItemResult;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class CheckResumeHttpRequest extends AsyncTask<String, DownloadItemResult, DownloadItemResult>{
    
    private static final int READ_TIME_OUT = 10000;
    /**
     * Inclusive byte offsets of the probe range, giving an eleven-byte request.
     */
    private static final int START_BYTE = 10;
    private static final int END_BYTE = 20;
    
    private CheckResumeHttpRequestCallBack callback;

    @Override
    protected DownloadItemResult doInBackground(String... params) {
        String url = params[0];
        return doRequestResume(url);
    }


    private DownloadItemResult doRequestResume(String url) {
        DownloadItemResult result = resumeUrl(url, null);
        publishProgress(result); 
        // The result has already gone out through publishProgress, so onPostExecute receives null.
        return null;
    }

    
    /**
     * @param url
     * @param header
     * @return DownloadItemResult
     */
    private DownloadItemResult resumeUrl(String url,HashMap<String,String> header) {
        DownloadItemResult result = new DownloadItemResult();
        BufferedInputStream serverInputStream = null;
        HttpURLConnection httpUrlConnection = null;
        
        try {          
            URL requestUrl = new URL(url);            
            httpUrlConnection = (HttpURLConnection)requestUrl.openConnection();
            httpUrlConnection.setAllowUserInteraction(true);
            httpUrlConnection.setReadTimeout(READ_TIME_OUT);  
            addHeaders(httpUrlConnection,header);
            // A 206 reply shows that the server honoured the range; a 200 reply carrying the full
            // body is also accepted as success.
            httpUrlConnection.setRequestProperty("Range","bytes=" + START_BYTE + "-" + END_BYTE); 
            httpUrlConnection.connect();
            
            int status = httpUrlConnection.getResponseCode();            
            if ( HttpURLConnection.HTTP_OK == status ||
                HttpURLConnection.HTTP_PARTIAL == status) {
                // The success path sets no error description, and onProgressUpdate relies on that
                // to choose onSucess.
                result.setSuccessDesc(""+ status);                
                result.setErrorCode(0);
            }else {
                // For example, a 416 reply gives the error description "416" with
                // ITEM_HTTP_REQUEST_ERROR.
                result.setErrorDesc("" + status);
                result.setErrorCode(PIKSException.ITEM_HTTP_REQUEST_ERROR);
            }
        }catch (MalformedURLException e) {           
            // This branch sets a description but no error code.
            result.setErrorDesc("Malformed url:" + e.getMessage());
        }catch (ConnectException e) {
            // ConnectException and UnknownHostException extend IOException, so they must be caught
            // before the general IOException branch to get their own codes.
            result.setErrorDesc("ConnectException:" + ((e.getMessage() != null) ? (":" + e.getMessage()) : ""));
            result.setErrorCode(PIKSException.ITEM_CANNOT_CONNECT_TO_HOST);
        }catch (UnknownHostException e) {
            result.setErrorDesc("UnknownHostException:" + ((e.getMessage() != null) ? (":" + e.getMessage()) : ""));
            result.setErrorCode(PIKSException.ITEM_CANNOT_FIND_HOST);
        }catch(IOException e) {            
            result.setErrorDesc("IOException" + ((e.getMessage() != null) ? (":" + e.getMessage()) : ""));
            result.setErrorCode(PIKSException.IO_EXCEPTION_ERROR);
        }finally {
            close(httpUrlConnection);
            close(serverInputStream);
        }
        return result;
    }
    
    /**
     * it adds headers to httpUrlConnection
     * @param httpUrlConnection
     * @param header
     * @return HttpURLConnection
     */
    private HttpURLConnection addHeaders(HttpURLConnection httpUrlConnection,HashMap<String,String> header) {
        // Cache-Control must-revalidate is always added; the caller's headers, when header is not
        // null, are added after it.
        httpUrlConnection.addRequestProperty("Cache-Control", "must-revalidate");        
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                httpUrlConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return httpUrlConnection;
    }
    

    private void close(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }  
    
    private void close(HttpURLConnection httpUrlConnection) {
        if (httpUrlConnection != null) {
            httpUrlConnection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(DownloadItemResult... values) {
        DownloadItemResult result = values[0];
        // Any non-null error description routes to onError, with the code and description copied
        // into a PIKSException.
        if (result.getErrorDesc() == null) {
            this.callback.onSucess(result);
        }else {
            PIKSException piksException = new PIKSException();
            piksException.setErrorCode(result.getErrorCode());
            piksException.setMessage(result.getErrorDesc());
            this.callback.onError(piksException);
        }
    }
    
    public CheckResumeHttpRequestCallBack getCallback() {
        return callback;
    }

    public void setCallback(CheckResumeHttpRequestCallBack callback) {
        this.callback = callback;
    }
}
