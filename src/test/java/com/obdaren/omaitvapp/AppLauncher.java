package com.obdaren.omaitvapp;

import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app (README): builds MainActivity under Robolectric from the real manifest,
 * resources and config.xml, and prints the page it loaded and the plugins Cordova registered,
 * each one loaded as a page call would load it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        CordovaHost host = CordovaHost.start();
        System.out.println("MainActivity started: " + host.activity.getLocalClassName());
        System.out.println("Loaded page: " + host.loadedUrl());
        for (PluginEntry entry : host.pluginEntries()) {
            Object plugin = host.appView.getPluginManager().getPlugin(entry.service);
            System.out.println("Plugin: " + entry.service + " -> " + plugin.getClass().getName());
        }
    }
}
