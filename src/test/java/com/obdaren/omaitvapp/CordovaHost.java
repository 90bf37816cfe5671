package com.obdaren.omaitvapp;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** Test helper: the running MainActivity with its Cordova web view, driven the way the bridge drives it. */
public final class CordovaHost {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaWebView appView;

    private CordovaHost(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.appView = (CordovaWebView) field(CordovaActivity.class, "appView", activity);
    }

    public static CordovaHost start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Starts MainActivity and lets its first page load. */
    public static CordovaHost start(Intent intent) {
        CordovaHost host = new CordovaHost(Robolectric.buildActivity(MainActivity.class, intent).setup());
        host.pageLoads(host.loadedUrl());
        return host;
    }

    public WebView webView() {
        return (WebView) appView.getView();
    }

    public String loadedUrl() {
        return Shadows.shadowOf(webView()).getLastLoadedUrl();
    }

    /**
     * The page loads as in a real web view: the client sees it start, cordova.js opens the bridge
     * (gap_init, polling mode, so messages wait in the queue), then the client sees it finish.
     */
    public void pageLoads(String url) {
        WebViewClient client = Shadows.shadowOf(webView()).getWebViewClient();
        client.onPageStarted(webView(), url, null);
        CordovaBridge bridge = (CordovaBridge) field(SystemWebViewEngine.class, "bridge", appView.getEngine());
        bridge.promptOnJsPrompt(url, "", "gap_init:0");
        client.onPageFinished(webView(), url);
    }

    @SuppressWarnings("unchecked")
    public List<PluginEntry> pluginEntries() {
        return (List<PluginEntry>) field(CordovaActivity.class, "pluginEntries", activity);
    }

    /** Calls a plugin action as cordova.exec does from the page. */
    public void exec(String service, String action, String callbackId, String jsonArgs) {
        appView.getPluginManager().exec(service, action, callbackId, jsonArgs);
    }

    /** Everything queued for the page (plugin results and JavaScript), as the bridge would evaluate it; "" when nothing is queued. */
    public String sentToPage() {
        Object impl = appView;
        NativeToJsMessageQueue queue = (NativeToJsMessageQueue) field(impl.getClass(), "nativeToJsMessageQueue", impl);
        StringBuilder all = new StringBuilder();
        for (String js; (js = queue.popAndEncodeAsJs()) != null; ) {
            all.append(js);
        }
        return all.toString();
    }

    static Object field(Class<?> owner, String name, Object target) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
