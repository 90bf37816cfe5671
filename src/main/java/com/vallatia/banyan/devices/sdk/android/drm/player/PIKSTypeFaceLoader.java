package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads a font kept as a raw resource. Typeface reads fonts from files or assets only, so the
 * resource is copied once into the cache folder; each font is loaded once and kept.
 */
public class PIKSTypeFaceLoader {

    private static final String TAG = PIKSTypeFaceLoader.class.getName();
    private static final SparseArray<Typeface> typefaces = new SparseArray<Typeface>();

    /**
     * Returns null when the resource can't be read as a font, and the view keeps its default font.
     */
    public static synchronized Typeface getFontFromRes(Context context, int resourceId) {
        Typeface typeface = typefaces.get(resourceId);
        if (typeface == null) {
            File fontFile = new File(context.getCacheDir(), "font_" + resourceId + ".ttf");
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getResources().openRawResource(resourceId);
                os = new FileOutputStream(fontFile);
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
                os.close();
                os = null;
                typeface = Typeface.createFromFile(fontFile);
                typefaces.put(resourceId, typeface);
            } catch (Exception e) {
                Log.e(TAG, "Could not load font " + resourceId + ": " + e.getMessage());
            } finally {
                close(is);
                close(os);
            }
        }
        return typeface;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed");
            }
        }
    }
}
