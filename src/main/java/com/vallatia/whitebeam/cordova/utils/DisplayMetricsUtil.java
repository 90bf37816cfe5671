package com.vallatia.whitebeam.cordova.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Tells the kind of device from its display, the way MainActivity picks its page: an Amazon
 * television (model "AFT...") is a television, a diagonal of 6.4 inches or less is a phone, any
 * other device a tablet.
 */
public class DisplayMetricsUtil {

    private static final float MAX_PHONE_INCHES = 6.4f;

    public static String getDeviceType(Context context) {
        if ("Amazon".equals(Build.MANUFACTURER) && Build.MODEL.startsWith("AFT")) {
            return "television";
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Physical size is pixels divided by dots per inch.
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double sizeInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        return sizeInches <= MAX_PHONE_INCHES ? "phone" : "tablet";
    }
}
