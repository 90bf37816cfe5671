/*
 * Starts MainActivity under Robolectric with different screens, device builds and launch intents,
 * and checks which page it loads, the orientation it asks for, and that a deep link's argument
 * reaches the page exactly once.
 */
package com.obdaren.omaitvapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void phoneScreenLoadsPhonePageInPortrait() {
        // The default Robolectric screen is taken as a phone, so the phone page and the portrait
        // lock are expected.
        CordovaHost host = CordovaHost.start();
        assertEquals("file:///android_asset/www/phone.html", host.loadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void largeScreenLoadsConfigContentPage() {
        CordovaHost host = CordovaHost.start();
        assertEquals("file:///android_asset/www/index.html", host.loadedUrl());
    }

    @Test
    public void amazonTelevisionWinsOverPhonePage() {
        // The manufacturer and model check runs before any size check, so it wins even on this
        // phone-sized screen.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTMM");
        CordovaHost host = CordovaHost.start();
        assertEquals("file:///android_asset/www/television.html", host.loadedUrl());
    }

    @Test
    public void deepLinkReachesPageOnceOnFirstFinish() {
        // %22 is a percent-encoded double quote, so the argument must reach the page escaped
        // inside the JavaScript string literal.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("omaitv://open?app-argument=movie-42%22x"));
        CordovaHost host = CordovaHost.start(intent);
        // sentToPage drains the queue, so the second load below can only pass if it queues no new
        // handleOpenURL call.
        assertTrue(host.sentToPage().contains("handleOpenURL(\"movie-42\\\"x\");"));
        host.pageLoads(host.loadedUrl());
        assertFalse(host.sentToPage().contains("handleOpenURL"));
    }

    @Test
    public void noDeepLinkSendsNothing() {
        CordovaHost host = CordovaHost.start();
        assertFalse(host.sentToPage().contains("handleOpenURL"));
    }
}
