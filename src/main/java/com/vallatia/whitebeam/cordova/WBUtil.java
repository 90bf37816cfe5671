/*
 * Exposes five device and cookie actions to Cordova JavaScript through execute, which matches the
 * action name and answers on the callback. Cookie access goes through getCookies, setCookies and
 * removeAllCookies. Each first looks up a public getCookieManager method on the web view's class
 * by reflection and calls getCookie, setCookie or clearCookies on what it returns. If that fails,
 * each falls back to the Android CookieManager singleton. getIPCCountryCookie builds on getCookies
 * and is shared by the country-code and device-info actions.
 */
package com.vallatia.whitebeam.cordova;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WBUtil extends CordovaPlugin {
    private static final String TAG = "WBUtil";

    private static final String SHOW_SOFT_KEYBOARD = "showSoftKeyboard";
    private static final String HIDE_SOFT_KEYBOARD = "hideSoftKeyboard";
    private static final String REMOVE_LOGIN_COOKIES = "removeLoginCookies";

    private static final String GET_COUNTRY_CODE = "getCountryCode";
    private static final String GET_DEVICE_INFO = "getDeviceInfo";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "Executing action " + action);

        // Starts true so each matched branch can fall through to the return; only the final else
        // clears it, and false tells Cordova the action is unknown.
        boolean handled = true;

        // Reads every cookie for url, wipes the whole store, then re-sets all but three
        // login/session names. The read must come before removeAllCookies, or nothing would be
        // left to restore.
        if (REMOVE_LOGIN_COOKIES.equals(action)) {
            String url;
            try {
                // A missing first argument lands here; the action still returns true, and the
                // failure reaches JavaScript only through the error callback.
                url = args.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error("Please supply a base URL to check against");
                return true;
            }
            Log.d(TAG, "Cookies before delete: " + getCookies(url));
            String cookieString = getCookies(url);
            // getCookie gives one 'a=1; b=2' string or null; null becomes an empty array, so
            // nothing is restored. Example: 'IbsLoginCookie=x; theme=dark' splits to
            // 'IbsLoginCookie=x' and ' theme=dark'.
            String[] cookies = cookieString != null ? cookieString.split(";") : new String[0];
            removeAllCookies();
            Log.d(TAG, "removeAllCookies completed. Now setting cookies");
            // Each piece is trimmed before the prefix test and before re-setting, which drops the
            // space after each ';'. In the example, 'theme=dark' is set back under url and the
            // login cookie is skipped.
            for (int i = 0; i < cookies.length; i++) {
                Log.d(TAG, "Cookie: " + cookies[i]);
                // This is a prefix test, so any cookie whose name merely begins with one of these
                // strings is dropped as well.
                if (cookies[i].trim().startsWith("IbsLoginCookie") || cookies[i].trim().startsWith("IbsGoLoginCookie") || cookies[i].trim().startsWith("ASP.NET_SessionId")) {
                    //Do not set, we do NOT want to keep these
                } else {
                    setCookies(url, cookies[i].trim());
                }
            }
            Log.d(TAG, "Cookies after delete: " + getCookies(url));
            callbackContext.success();
        } else if (SHOW_SOFT_KEYBOARD.equals(action)) {
            // The keyboard is requested for the engine's own view, so typing goes to the web
            // content.
            InputMethodManager mgr = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(this.webView.getEngine().getView(), InputMethodManager.SHOW_IMPLICIT);
            callbackContext.success();
        } else if (HIDE_SOFT_KEYBOARD.equals(action)) {
            InputMethodManager mgr = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(this.webView.getEngine().getView().getWindowToken(), 0);
            callbackContext.success();
        } else if (GET_COUNTRY_CODE.equals(action)) {
            String url;
            try {
                url = args.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error("Please supply a base URL to check against");
                return true;
            }

            // With no url, the action answers with an empty string rather than an error.
            if (url == null) {
                callbackContext.success("");
                return true;
            }

            // A missing cookie and the literal value 'BLOCKED' both reach JavaScript as an empty
            // string.
            String country_code = getIPCCountryCookie(url);
            if (country_code == null || country_code.equals("BLOCKED")) {
                Log.d(TAG, "BLOCKING");
                callbackContext.success("");
            } else {
                Log.d(TAG, "Got country code: " + country_code);
                callbackContext.success(country_code);
            }
        } else if(GET_DEVICE_INFO.equals(action)) {
            // Builds 'manufacturer model, release (sdk), device, product' plus the country cookie.
            // For example, release 13 on SDK 33 gives ', 13 (33)', and a cookie value GB appends
            // ', GB'.
            String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
            deviceInfo += ", " + Build.VERSION.RELEASE;
            deviceInfo += " (" + Build.VERSION.SDK_INT + ")";

            deviceInfo += ", " + Build.DEVICE;
            deviceInfo += ", " + Build.PRODUCT;

            // Unlike getCountryCode, a missing argument is not an error here: it appends ', none'
            // and still succeeds. A 'BLOCKED' value is not filtered out.
            try {
                String url = args.getString(0);

                if(url != null) {
                    String country_code = getIPCCountryCookie(url);
                    if (country_code == null) {
                        deviceInfo += ", none";
                    } else {
                        deviceInfo += ", " + country_code;
                    }
                }

            } catch (JSONException e) {
                deviceInfo += ", none";
            }

            callbackContext.success(deviceInfo);
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Returns the text between the first and second '=' of the first cookie containing
     * 'IPC_Country=', or null. Example: 'a=1; IPC_Country=GB' yields 'GB'. 'IPC_Country=' alone
     * splits to one element and yields null. The substring test also matches names that merely
     * contain it.
     */
    private String getIPCCountryCookie(String url) {
        Log.d(TAG, "getIPCCountryCookie");
        String country_code = null;

        if (url != null) {
            String cookieString = getCookies(url);
            String[] cookies = cookieString != null ? cookieString.split(";") : new String[0];
            Log.d(TAG, "Got cookies");
            for (String cookie : cookies) {
                if (cookie.contains("IPC_Country=")) {
                    String[] ccArray = cookie.split("=");
                    if (ccArray.length > 1)
                        country_code = ccArray[1];
                    break;
                }
            }
            Log.d(TAG, "Country code: " + country_code);
        } else {
            Log.d(TAG, "No URL");
        }

        return country_code;
    }

    /**
     * getMethod sees only public methods. The return type of getCookieManager must itself declare
     * getCookie(String). Only the four caught exceptions lead to the platform CookieManager; any
     * other exception propagates to execute.
     */
    private String getCookies(String target) {
        Log.d(TAG, "Getting cookies");
        boolean gotCookie = false;
        String cookie = null;

        Class webViewClass = webView.getClass();
        try {
            Log.d(TAG, "Getting cookies from reflection");
            Method getCookieManagerMethod = webViewClass.getMethod("getCookieManager");
            Class<?> cookieManagerClass = getCookieManagerMethod.getReturnType();
            Method getCookieMethod = cookieManagerClass.getMethod("getCookie", String.class);
            // Success is recorded even when getCookie returns null, so the fallback is then
            // skipped and null is returned.
            cookie = (String) getCookieMethod.invoke(cookieManagerClass.cast(getCookieManagerMethod.invoke(webView)), target);
            Log.d(TAG, "Got cookies from reflection");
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

        if (!gotCookie) {
            Log.d(TAG, "Getting cookies from standard");
            cookie = CookieManager.getInstance().getCookie(target);
            Log.d(TAG, "Got cookies from standard");
        }

        Log.d(TAG, "Cookies: " + cookie);
        return cookie;
    }

    /**
     * Writes one 'name=value' string for target the same two ways as getCookies. A failure in the
     * fallback is logged and swallowed, so execute still reports success.
     */
    private void setCookies(String target, String cookies) {
        boolean handled = false;

        Class webViewClass = webView.getClass();
        try {
            Method getCookieManagerMethod = webViewClass.getMethod("getCookieManager");
            Class<?> cookieManagerClass = getCookieManagerMethod.getReturnType();
            Method setCookieMethod = cookieManagerClass.getMethod("setCookie", String.class, String.class);
            setCookieMethod.invoke(cookieManagerClass.cast(getCookieManagerMethod.invoke(webView)), target, cookies);
            Log.d(TAG, "setCookie from reflection");
            handled = true;
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "BAILED with NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.d(TAG, "BAILED with IllegalAccessException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.d(TAG, "BAILED with InvocationTargetException");
            e.printStackTrace();
        } catch (ClassCastException e) {
            Log.d(TAG, "BAILED with ClassCastException");
            e.printStackTrace();
        }

        if (!handled) {
            Log.d(TAG, "setCookie not handled");
            try {
                CookieManager.getInstance().setCookie(target, cookies);
            } catch (Exception e) {
                Log.e(TAG, "Native removeAllCookies exception: " + e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void removeAllCookies() {
        Log.d(TAG, "removeAllCookies entered");
        boolean handled = false;

        Class webViewClass = webView.getClass();
        try {
            Method getCookieManagerMethod = webViewClass.getMethod("getCookieManager");
            Class<?> cookieManagerClass = getCookieManagerMethod.getReturnType();
            Method clearCookiesMethod = cookieManagerClass.getMethod("clearCookies");
            clearCookiesMethod.invoke(cookieManagerClass.cast(getCookieManagerMethod.invoke(webView)));
            Log.d(TAG, "clearCookies from reflection");
            handled = true;
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "BAILED with NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.d(TAG, "BAILED with IllegalAccessException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.d(TAG, "BAILED with InvocationTargetException");
            e.printStackTrace();
        } catch (ClassCastException e) {
            Log.d(TAG, "BAILED with ClassCastException");
            e.printStackTrace();
        }

        if (!handled) {
            Log.d(TAG, "removeAllCookie not handled");
            try {
                // removeAllCookie is synchronous (the engine's own clearCookies uses it), so the
                // cookies restored after this call stay. The asynchronous removeAllCookies of
                // API 21 could wipe them later.
                CookieManager.getInstance().removeAllCookie();
            } catch (Exception e) {
                Log.e(TAG, "Native removeAllCookies exception: " + e);
            }
        }
    }
}
