/*
 * Runs the WBVideoPlayer plugin through a started CordovaHost. play turns page options into an
 * intent for PlayReadyPlayerActivity and fires vpStart. It later maps the player's activity result
 * into the callback plus vpComplete, and a bad device clock stops it before any activity starts.
 * addObservers and removeObservers control whether HEARTBEAT events posted on the shared
 * EventHandler reach the page as vpProgress, and MyMSConnectivityDelegate decides on cellular
 * playback. One test plays a real DASH stream against a local PlayerHost server that answers the
 * manifest and licence requests.
 */
package com.vallatia.whitebeam.cordova;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.Headers;
import com.obdaren.omaitvapp.CordovaHost;
import com.obdaren.omaitvapp.R;
import com.vallatia.banyan.devices.sdk.android.dm.timechecker.SystemTime;
import com.vallatia.banyan.devices.sdk.android.drm.player.DeviceFileObserver;
import com.vallatia.banyan.devices.sdk.android.drm.player.PlayReadyPlayerActivity;
import com.vallatia.banyan.devices.sdk.android.drm.player.PlayerHost;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityCallback;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityMessage;
import com.vallatia.mediaplayer.android.core.notification.EventHandler;
import com.vallatia.mediaplayer.android.core.notification.PlayerEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFileObserver.class)
public class WBVideoPlayerTest {

    /**
     * The advert item is listed before the encrypted main item, and the licence headers are empty.
     */
    private static final String OPTIONS = "[{\"playlist\":[{\"url\":\"http://127.0.0.1/ad.mp4\",\"advert\":true},"
            + "{\"url\":\"http://127.0.0.1/video.mpd\",\"advert\":false,\"encryption_key\":\"kid-1\"}],"
            + "\"asset_info\":{\"asset_title\":\"Title\"},"
            + "\"license_acquisition_info\":{\"license_acquisition_url\":\"http://127.0.0.1/licence/\",\"headers\":{}}}]";

    /**
     * A static ten-second DASH manifest with one 1280x720 video representation. Its
     * ContentProtection element uses the Widevine scheme UUID, matching the com.widevine.alpha
     * licence path used below, and totalTime should show 0:10 once it loads.
     */
    private static final String MPD = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\""
            + " xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\" mediaPresentationDuration=\"PT10S\"><Period>"
            + "<AdaptationSet mimeType=\"video/mp4\"><ContentProtection"
            + " schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"><cenc:pssh>AAAAAA==</cenc:pssh>"
            + "</ContentProtection><Representation id=\"v\" bandwidth=\"800000\" width=\"1280\" height=\"720\"/>"
            + "</AdaptationSet></Period></MPD>";

    private CordovaHost host;

    @Before
    public void startApp() {
        host = CordovaHost.start();
        // Drains startup output so assertions see only this test's page traffic.
        host.sentToPage();
    }

    @Test
    public void playStartsThePlayerWhoseResultReachesThePage() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A non-GMT default zone makes the X-Requested-At check meaningful, because a header
        // written in local time would be off by hours. The default is JVM-wide, hence the restore
        // in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // try-with-resources closes the local server even when an assertion fails.
        try (PlayerHost server = new PlayerHost()) {
            server.replies.put("/video.mpd", new PlayerHost.Reply(200, MPD));
            // The licence reply's customdata header carries deviceIdHash=hash-1, which later
            // reappears as device_id_hash in the play result.
            server.replies.put("/licence/com.widevine.alpha/", new PlayerHost.Reply(200, "licence")
                    .header("customdata", "deviceIdHash=hash-1&heartbeatIntervalSeconds=30"));
            // A cookie on the licence origin, expected back as the Cookie header of the licence
            // request.
            android.webkit.CookieManager.getInstance().setCookie(server.url("/licence/"), "session=abc");

            // Options include a start time, a page header X-Site and cellular settings whose
            // message travels in the intent as a ConnectivityMessage.
            host.exec("WBVideoPlayer", "play", "cb1", "[{\"playlist\":[{\"url\":\"" + server.url("/video.mpd") + "\",\"advert\":false,"
                    + "\"encryption_key\":\"kid-1\"}],\"start_time\":0,\"asset_info\":{\"asset_title\":\"Title\"},"
                    + "\"license_acquisition_info\":{\"license_acquisition_url\":\"" + server.url("/licence/") + "\",\"headers\":{\"X-Site\":\"tv\"}},"
                    + "\"cellular_setting\":\"on\",\"cellular_messaging\":{\"message\":\"Use cellular data?\",\"ok\":\"Yes\",\"cancel\":\"No\"}}]");
            assertTrue(host.sentToPage().contains("cordova.fireDocumentEvent('vpStart');"));
            ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
            assertEquals(PlayReadyPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals("Use cellular data?", ((ConnectivityMessage) started.intent.getSerializableExtra("CONNECTIVITY_MESSAGE")).getMessage());

            // The intent the plugin built is used to run the player activity.
            PlayReadyPlayerActivity player = server.start(started.intent);
            // Waits until the total time label reads 0:10, the manifest's PT10S duration, which
            // shows the manifest was loaded.
            server.await("the video to play", () -> "0:10".equals(server.text(R.id.totalTime)));
            server.play(2000);

            // The licence request carries the page's headers, the licence origin's cookie, the
            // challenge data, the key id and the request time in GMT.
            Headers licence = server.request("/licence/com.widevine.alpha/").headers;
            assertEquals("tv", licence.getFirst("X-Site"));
            assertEquals("session=abc", licence.getFirst("Cookie"));
            assertEquals("deviceType=phone", licence.getFirst("customdata"));
            assertEquals("kid-1", licence.getFirst("kid"));
            SimpleDateFormat gmt = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'");
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            long requestedAt = gmt.parse(licence.getFirst("X-Requested-At")).getTime();
            // The request time must be within a minute of now; with the header parsed as GMT, a
            // local New York time would miss by hours.
            assertTrue(Math.abs(System.currentTimeMillis() - requestedAt) < 60000);

            // Done ends the player, and its result code and intent are then handed to the host
            // activity by hand so the plugin sees them.
            server.view(R.id.doneButton).performClick();
            shadowOf(host.activity).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
            String sent = host.sentToPage();
            // start_from is matched as any digits since the stop position depends on how far
            // playback got.
            assertTrue(sent, sent.matches("(?s).*'cb1',true,1,\\[\\{\"start_from\":\\d+,\"device_id_hash\":\"hash-1\"\\}\\].*"));
            // The two events must be adjacent and in this order: the cellular setting from the
            // options, then completion.
            assertTrue(sent, sent.contains("cordova.fireDocumentEvent('vpSettingsUpdate', {setting: 'cellular', value: 'on'});"
                    + "cordova.fireDocumentEvent('vpComplete');"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void playerThatEndsWithAnErrorGivesTheErrorAndCompletes() {
        host.exec("WBVideoPlayer", "play", "cb1", OPTIONS);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        // Adverts come before the main asset, the last item that is not an advert.
        assertEquals("http://127.0.0.1/video.mpd", started.intent.getStringExtra("VIDEO_URL"));
        assertEquals(java.util.Arrays.asList("http://127.0.0.1/ad.mp4"), started.intent.getStringArrayListExtra("PRE_MEDIA"));
        host.sentToPage();

        // The integer ERROR_CODE 1401 comes back as the string code "1401" beside start_from 12
        // and the device hash.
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
    public void playWithoutLicenceUrlStartsThePlayer() {
        // A clear video: no license_acquisition_url and no license_acquisition_info.
        host.exec("WBVideoPlayer", "play", "cb1", "[{\"playlist\":[{\"url\":\"http://127.0.0.1/video.mp4\",\"advert\":false}],"
                + "\"asset_info\":{\"asset_title\":\"Title\"}}]");
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        // The clear video URL goes in as VIDEO_URL just as the encrypted one does.
        assertEquals("http://127.0.0.1/video.mp4", started.intent.getStringExtra("VIDEO_URL"));
        assertTrue(host.sentToPage().contains("cordova.fireDocumentEvent('vpStart');"));
    }

    @Test
    public void badDeviceClockStopsPlayBeforeThePlayerStarts() {
        // The server time stored by the time check is an hour ahead of the device's clock.
        SystemTime systemTime = new SystemTime();
        systemTime.setServerTime(host.activity, System.currentTimeMillis() + 3600000L);
        // The elapsed time is taken now, so the stored server time stays one hour (3600000 ms)
        // ahead of the wall clock, which play treats as a bad clock.
        systemTime.setElapsedTime(host.activity, SystemClock.elapsedRealtime());

        host.exec("WBVideoPlayer", "play", "cb1", OPTIONS);

        String sent = host.sentToPage();
        assertTrue(sent, sent.contains("cordova.fireDocumentEvent('mpError', {code: '1404'});"));
        assertTrue(sent, sent.contains("'cb1',false,9,[\"TimeChecker BAD\"]"));
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void playAndObserversWorkInAnyOrder() {
        // A play refused by the clock leaves nothing registered, so the next play starts the player.
        SystemTime systemTime = new SystemTime();
        systemTime.setServerTime(host.activity, System.currentTimeMillis() + 3600000L);
        systemTime.setElapsedTime(host.activity, SystemClock.elapsedRealtime());
        host.exec("WBVideoPlayer", "play", "cb1", OPTIONS);
        assertTrue(host.sentToPage().contains("'cb1',false,9,[\"TimeChecker BAD\"]"));
        // With no observers registered, a heartbeat sends nothing to the page.
        EventHandler.getInstance().post(heartbeat("1000"));
        assertEquals("", host.sentToPage());
        // Server time now matches the device clock, so the next play passes the check.
        systemTime.setServerTime(host.activity, System.currentTimeMillis());
        host.exec("WBVideoPlayer", "play", "cb2", OPTIONS);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(host.sentToPage().contains("'cb2',true,1"));

        // addObservers is accepted before play and again while the player runs; both succeed and
        // heartbeats reach the page.
        host.exec("WBVideoPlayer", "addObservers", "cb3", "[]");
        host.exec("WBVideoPlayer", "play", "cb4", OPTIONS);
        started = shadowOf(host.activity).getNextStartedActivityForResult();
        host.exec("WBVideoPlayer", "addObservers", "cb5", "[]");
        String sent = host.sentToPage();
        assertTrue(sent, sent.contains("'cb3',true,1") && sent.contains("'cb5',true,1"));
        EventHandler.getInstance().post(heartbeat("4000"));
        assertTrue(host.sentToPage().contains("vpProgress"));
        // removeObservers after the player has returned still succeeds.
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        host.exec("WBVideoPlayer", "removeObservers", "cb6", "[]");
        assertTrue(host.sentToPage().contains("'cb6',true,1"));
    }

    @Test
    public void observersRelayTheHeartbeatUntilRemoved() {
        // Removing before any add still succeeds.
        host.exec("WBVideoPlayer", "removeObservers", "cb0", "[]");
        assertTrue(host.sentToPage().contains("'cb0',true,1"));
        host.exec("WBVideoPlayer", "addObservers", "cb1", "[]");
        assertTrue(host.sentToPage().contains("'cb1',true,1"));

        EventHandler.getInstance().post(heartbeat("4000"));
        // The heartbeat's time and device_id_hash data become the vpProgress payload fields.
        assertTrue(host.sentToPage().contains("cordova.fireDocumentEvent('vpProgress', {time: 4000, device_id_hash: 'hash-1'})"));

        host.exec("WBVideoPlayer", "removeObservers", "cb2", "[]");
        assertTrue(host.sentToPage().contains("'cb2',true,1"));
        EventHandler.getInstance().post(heartbeat("5000"));
        // After removal the 5000 heartbeat no longer reaches the page.
        assertEquals("", host.sentToPage());
    }

    @Test
    public void cellularCheckOfThePlayersDelegate() throws Exception {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of each callback method the delegate calls and returns
        // null from all of them.
        ConnectivityCallback callback = (ConnectivityCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ConnectivityCallback.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        MyMSConnectivityDelegate delegate = new MyMSConnectivityDelegate();
        // CellularSetting is a static field, so it is cleared to start with no saved choice.
        Connectivity.CellularSetting = null;
        // Wi-Fi drops with cellular disabled, and is back before the retry: playback goes on.
        network(ConnectivityManager.TYPE_MOBILE);
        delegate.checkNetworkStatus(host.activity, false, new ConnectivityMessage(), callback);
        network(ConnectivityManager.TYPE_WIFI);
        // Advances the main looper six seconds so the delayed network retry runs; it finds Wi-Fi
        // and calls nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Collections.emptyList(), calls);
        // Cellular enabled and no choice yet: the prompt shows, and the delegate still goes in an Intent.
        network(ConnectivityManager.TYPE_MOBILE);
        delegate.checkNetworkStatus(host.activity, true, new ConnectivityMessage(), callback);
        assertEquals(Collections.singletonList("shouldShowDialog"), calls);
        // Serialization must succeed for the delegate to travel in an Intent extra; this throws if
        // it cannot be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(delegate);
    }

    /**
     * Sets the active network to a connected one of the given ConnectivityManager type, through
     * Robolectric's shadow.
     */
    private void network(int type) {
        shadowOf(host.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void unknownActionIsInvalid() {
        host.exec("WBVideoPlayer", "rewind", "cb1", "[]");
        // Status 7 is Cordova's INVALID_ACTION result.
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
