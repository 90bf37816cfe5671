/*
 * Returns the cookie string for a URL in two stages. First it reflectively calls
 * getCookieManager() on the supplied web view object and then getCookie(String) on the result. If
 * that path throws one of the four caught exceptions, it falls back to the platform
 * android.webkit.CookieManager. The shared eager instance holds no state, so calls are
 * independent.
 */
package com.vallatia.whitebeam.cordova.cookies;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Simple Singleton class that serves the Cookies for a given WebView.
 * It first tries the web view's own cookie manager through reflection and falls back to
 * the standard Android cookie manager.
 */
public class CookieManager {

    private static final String TAG = "CookieManager";

    /**
     * This is created when the class loads, so getInstance never returns null.
     */
    private static CookieManager INSTANCE = new CookieManager();

    private CookieManager() {
    }

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    /**
     * webView must not be null, because getClass() is called before the try block and its
     * exception is not caught. The result may be null.
     */
    public String getCookie(String target, Object webView) {
        Log.d(TAG, "Getting cookies. Target:" + target + ", webView:" + webView);

        boolean gotCookie = false;
        String cookie = null;
        Class<?> webViewClass = webView.getClass();

        try {
            Log.d(TAG, "Getting cookies from reflection");

            // getMethod finds only public methods, including inherited ones, so a non-public
            // getCookieManager produces NoSuchMethodException and the fallback.
            Method getCookieManagerMethod = webViewClass.getMethod("getCookieManager");
            // The declared return type, not the runtime class, is where getCookie(String) is
            // looked up.
            Class<?> cookieManagerClass = getCookieManagerMethod.getReturnType();

            Method getCookieMethod = cookieManagerClass.getMethod("getCookie", String.class);
            cookie = (String) getCookieMethod.invoke(cookieManagerClass.cast(getCookieManagerMethod.invoke(webView)), target);

            Log.d(TAG, "Got cookies from reflection");

            // This is set only after both reflective calls return. A null cookie from a successful
            // call still counts as got and skips the fallback.
            gotCookie = true;
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "BAILED with NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.d(TAG, "BAILED with IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.d(TAG, "BAILED with InvocationTargetException");
        } catch (ClassCastException e) {
            Log.d(TAG, "BAILED with ClassCastException");
        }

        // This runs for each caught exception, for example when the web view type has no
        // getCookieManager method.
        if (!gotCookie) {
            Log.d(TAG, "Getting cookies from standard");
            cookie = android.webkit.CookieManager.getInstance().getCookie(target);
            Log.d(TAG, "Got cookies from standard");
        }
        Log.d(TAG, "Cookies: " + cookie);

        return cookie;
    }
}
