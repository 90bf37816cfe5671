package com.vallatia.whitebeam.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.obdaren.omaitvapp.CordovaHost;
import com.vallatia.banyan.devices.sdk.android.dm.timechecker.SystemTime;
import com.vallatia.banyan.devices.sdk.android.drm.player.PlayReadyPlayerActivity;
import com.vallatia.mediaplayer.android.core.notification.EventHandler;
import com.vallatia.mediaplayer.android.core.notification.PlayerEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WBVideoPlayerTest {

    static final String OPTIONS = "[{\"playlist\":[{\"url\":\"http://127.0.0.1/ad.mp4\",\"advert\":true},"
            + "{\"url\":\"http://127.0.0.1/video.mpd\",\"advert\":false,\"encryption_key\":\"kid-1\"}],"
            + "\"asset_info\":{\"asset_title\":\"Title\"},"
            + "\"license_acquisition_info\":{\"license_acquisition_url\":\"http://127.0.0.1/licence/\",\"headers\":{}}}]";

    private CordovaHost host;

    @Before
    public void startApp() {
        host = CordovaHost.start();
        host.sentToPage();
    }

    @Test
    public void playerThatEndsWithAnErrorGivesTheErrorAndCompletes() {
        host.exec("WBVideoPlayer", "play", "cb1", OPTIONS);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        host.sentToPage();

        Intent result = new Intent().putExtra("ERROR_CODE", 1401).putExtra("startFrom", 12).putExtra("deviceIdHash", "hash-1");
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, result);
        String sent = host.sentToPage();
        assertTrue(sent, sent.contains("'cb1',false,9,[{\"code\":\"1401\",\"start_from\":12,\"device_id_hash\":\"hash-1\"}]"));
        assertTrue(sent, sent.contains("cordova.fireDocumentEvent('vpComplete');"));

        // Cancelled with no intent (e.g. back pressed): success without details.
        host.exec("WBVideoPlayer", "play", "cb2", OPTIONS);
        started = shadowOf(host.activity).getNextStartedActivityForResult();
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(host.sentToPage().contains("'cb2',true,1"));
    }

    @Test
    public void badDeviceClockStopsPlayBeforeThePlayerStarts() {
        // The server time stored by the time check is an hour ahead of the device's clock.
        SystemTime systemTime = new SystemTime();
        systemTime.setServerTime(host.activity, System.currentTimeMillis() + 3600000L);
        systemTime.setElapsedTime(host.activity, SystemClock.elapsedRealtime());

        host.exec("WBVideoPlayer", "play", "cb1", OPTIONS);

        String sent = host.sentToPage();
        assertTrue(sent, sent.contains("cordova.fireDocumentEvent('mpError', {code: '1404'});"));
        assertTrue(sent, sent.contains("'cb1',false,9,[\"TimeChecker BAD\"]"));
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void observersRelayTheHeartbeatUntilRemoved() {
        host.exec("WBVideoPlayer", "addObservers", "cb1", "[]");
        assertTrue(host.sentToPage().contains("'cb1',true,1"));

        EventHandler.getInstance().post(heartbeat("4000"));
        assertTrue(host.sentToPage().contains("cordova.fireDocumentEvent('vpProgress', {time: 4000, device_id_hash: 'hash-1'})"));

        host.exec("WBVideoPlayer", "removeObservers", "cb2", "[]");
        assertTrue(host.sentToPage().contains("'cb2',true,1"));
        EventHandler.getInstance().post(heartbeat("5000"));
        assertEquals("", host.sentToPage());
    }

    @Test
    public void unknownActionIsInvalid() {
        host.exec("WBVideoPlayer", "rewind", "cb1", "[]");
        assertTrue(host.sentToPage().contains("'cb1',false,7"));
    }

    /** The event the player's HeartBeatTask posts. */
    private static PlayerEvent heartbeat(String time) {
        PlayerEvent event = new PlayerEvent();
        event.setResult(PlayerEvent.Result.OK);
        event.setEventType(PlayerEvent.Type.HEARTBEAT);
        HashMap<String, String> data = new HashMap<>();
        data.put("time", time);
        data.put("device_id_hash", "hash-1");
        event.setData(data);
        return event;
    }
}
