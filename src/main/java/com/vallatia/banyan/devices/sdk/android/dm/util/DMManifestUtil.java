/*
 * Loads manifest text from a Uri through FileUtil and parses JSON manifests into ManifestRequest
 * with Gson. The two loaders differ on read failure: getManifestFromPath turns an IOException into
 * a PIKSException with IO_EXCEPTION_ERROR, while getJsonManifestFromPath logs it and returns null.
 * Both return null for a null Uri.
 */
package com.vallatia.banyan.devices.sdk.android.dm.util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;

import java.io.IOException;

public final class DMManifestUtil {
    
    private DMManifestUtil(){}

    public static String getManifestFromPath(Context context, Uri manifestUri) throws PIKSException {
        String manifest = null;
        if (manifestUri != null) {
            try {
                manifest = FileUtil.fileToString(context, manifestUri);
            }catch (IOException e) {
                throw new PIKSException(e.getMessage(), PIKSException.IO_EXCEPTION_ERROR, null, null);
            }
        }
        return manifest;        
    }
    
    public static String getJsonManifestFromPath(Context context, Uri fileUri) {
        String manifest = null;
        if (fileUri == null) {
            manifest = null;
        } else {
            try {
                manifest = FileUtil.fileToString(context, fileUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return manifest;
    }
    
    public static ManifestRequest getManifestFromJson(Context context, String jsonManifest) throws PIKSException {
                
        ManifestRequest manifest = null;
        
        // Null input gives null rather than an exception, so callers must check the result.
        if (jsonManifest == null) {
            manifest = null;
        } else {            
            try {
                Gson gson = new Gson();
                // Gson maps JSON fields onto ManifestRequest fields by name, and malformed JSON
                // throws the JsonSyntaxException handled below.
                manifest = gson.fromJson(jsonManifest, ManifestRequest.class);
            }
            catch (JsonSyntaxException e) {
                PIKSException piksException = new PIKSException();
                // The thrown exception carries the INVALID_MANIFEST code, with
                // INVALID_MANIFEST_NULL as its message.
                piksException.setMessage(PIKSException.INVALID_MANIFEST_NULL);
                piksException.setErrorCode(PIKSException.INVALID_MANIFEST);
                throw piksException;
            }
        }
        
        return manifest;
    }
}
