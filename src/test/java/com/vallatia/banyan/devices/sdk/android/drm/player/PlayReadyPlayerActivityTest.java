/*
 * Starts the PlayReady player activity through PlayerHost, then checks how it plays each kind of
 * URL and what it returns when it finishes. PlayerHost serves replies mapped by path, records each
 * request, and waits on view text. The cases are: a DASH manifest with a licence, a Smooth
 * Streaming manifest with a PlayReady protection header, an HLS playlist with no licence, and an
 * mp4 played through Robolectric's ShadowMediaPlayer. Each source lasts ten seconds, so totalTime
 * reading 0:10 marks playback as ready. Failures end the activity with RESULT_CANCELED and an
 * ERROR_CODE extra.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.obdaren.omaitvapp.R;
import com.squareup.otto.Subscribe;
import com.vallatia.mediaplayer.android.core.notification.EventHandler;
import com.vallatia.mediaplayer.android.core.notification.PlayerEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DeviceFileObserver replaces Robolectric's FileObserver shadow, so watching a path in a missing
 * folder does nothing instead of throwing while the activity runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFileObserver.class)
public class PlayReadyPlayerActivityTest {

    /**
     * A static ten-second DASH manifest with one protected video set and one English audio set.
     * Its licence request is expected at WIDEVINE_PATH, under the licence URL given in the intent.
     */
    private static final String MPD = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\""
            + " xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\" mediaPresentationDuration=\"PT10S\"><Period>"
            + "<AdaptationSet mimeType=\"video/mp4\"><ContentProtection"
            + " schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"><cenc:pssh>AAAAAA==</cenc:pssh>"
            + "</ContentProtection><Representation id=\"v\" bandwidth=\"800000\" width=\"1280\" height=\"720\"/>"
            + "</AdaptationSet><AdaptationSet mimeType=\"audio/mp4\" lang=\"en\"><Representation id=\"a\""
            + " bandwidth=\"64000\"/></AdaptationSet></Period></MPD>";
    private static final String WIDEVINE_PATH = "/licence/com.widevine.alpha/";

    /**
     * The ProtectionHeader body is a small WRMHEADER in UTF-16LE bytes, Base64-encoded, with the
     * KID text a2lkLTE=. The licence test looks for that KID in the UTF-16LE licence body.
     */
    private static final String SS = "<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"100000000\">"
            + "<StreamIndex Type=\"video\" Name=\"video\"><QualityLevel Bitrate=\"800000\" MaxWidth=\"1280\""
            + " MaxHeight=\"720\"/></StreamIndex><StreamIndex Type=\"audio\" Name=\"audio\" Language=\"eng\">"
            + "<QualityLevel Bitrate=\"64000\"/></StreamIndex><Protection><ProtectionHeader"
            + " SystemID=\"9A04F079-9840-4286-AB92-E65BE0885F95\">" + Base64.getEncoder().encodeToString(
            "<WRMHEADER><DATA><KID>a2lkLTE=</KID></DATA></WRMHEADER>".getBytes(StandardCharsets.UTF_16LE))
            + "</ProtectionHeader></Protection></SmoothStreamingMedia>";
    /**
     * A playlist of one 10-second segment; #EXT-X-ENDLIST marks it as complete.
     */
    private static final String HLS = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nseg0.ts\n#EXT-X-ENDLIST\n";

    private PlayerHost host;

    @Before
    public void startServer() throws Exception {
        host = new PlayerHost();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void mpdPlaysOnExoPlayerWithItsWidevineLicence() {
        host.replies.put("/video.mpd", new PlayerHost.Reply(200, MPD));
        // The licence reply's customdata header carries deviceIdHash and a 30-second heartbeat
        // interval.
        host.replies.put(WIDEVINE_PATH, new PlayerHost.Reply(200, "licence")
                .header("customdata", "deviceIdHash=hash-1&heartbeatIntervalSeconds=30"));

        host.start(host.intent(host.url("/video.mpd"), host.url("/licence/")));
        host.await("the video to play", () -> "0:10".equals(host.text(R.id.totalTime)));
        // After play(3000), the current time must read 0:03.
        host.play(3000);
        host.await("the position to advance", () -> "0:03".equals(host.text(R.id.currTime)));

        assertEquals("Test title", host.text(R.id.contentTitle));
        // The licence request must be a POST carrying the cookie, kid and customdata values
        // asserted here. Its customdata is deviceType=phone, not the value from the reply's
        // header.
        PlayerHost.Request licence = host.request(WIDEVINE_PATH);
        assertEquals("POST", licence.method);
        assertEquals("session=abc", licence.headers.getFirst("Cookie"));
        assertEquals("kid-1", licence.headers.getFirst("kid"));
        assertEquals("deviceType=phone", licence.headers.getFirst("customdata"));
    }

    @Test
    public void otherUrlsPlaySmoothStreamingWithItsPlayReadyLicence() {
        host.replies.put("/video.ism/Manifest", new PlayerHost.Reply(200, SS));
        // The Smooth Streaming licence goes to /licence/ itself, with no per-system subpath.
        host.replies.put("/licence/", new PlayerHost.Reply(200, "licence"));

        playsTenSeconds(host.url("/video.ism/Manifest"));

        PlayerHost.Request licence = host.request("/licence/");
        assertEquals("POST", licence.method);
        assertEquals("kid-1", licence.headers.getFirst("kid"));
        // The body is decoded as UTF-16LE, the encoding of the header embedded in SS, and must
        // contain the KID.
        assertTrue(new String(licence.body, StandardCharsets.UTF_16LE).contains("a2lkLTE="));
    }

    @Test
    public void m3u8PlaysOnExoPlayerWithHls() {
        host.replies.put("/video.m3u8", new PlayerHost.Reply(200, HLS));
        playsTenSeconds(host.url("/video.m3u8"));
        // The unprotected HLS source makes no licence request, so request finds nothing for
        // /licence/.
        assertEquals(null, host.request("/licence/"));
    }

    @Test
    public void mp4PlaysOnTheNativePlayer() {
        String url = host.url("/video.mp4");
        // Registers a 10000 ms duration, with no preparation delay, for this URL's data source, so
        // the shadow MediaPlayer can prepare it. No HTTP request may reach the server.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        playsTenSeconds(url);
        assertTrue(host.requests.isEmpty());
    }

    @Test
    public void aRefusedLicenceEndsThePlayerWithTheServersCode() {
        host.replies.put("/video.mpd", new PlayerHost.Reply(200, MPD));
        // A 403 with a SOAP fault whose CustomData is 2003; the activity must finish with that
        // number as ERROR_CODE.
        host.replies.put(WIDEVINE_PATH, new PlayerHost.Reply(403, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><s:Fault><detail><Exception><CustomData>2003</CustomData></Exception></detail></s:Fault>"
                + "</s:Body></s:Envelope>"));

        host.start(host.intent(host.url("/video.mpd"), host.url("/licence/")));
        host.await("the player to end", () -> host.activity.isFinishing());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.activity).getResultCode());
        assertEquals(2003, shadowOf(host.activity).getResultIntent().getIntExtra("ERROR_CODE", 0));
    }

    @Test
    public void aMissingFileEndsThePlayerWith1401() {
        // A local path that doesn't exist. The activity is already finishing when start returns,
        // so no await is needed, and its ERROR_CODE is 1401.
        host.start(host.intent("/sdcard/missing.mp4", host.url("/licence/")));

        assertTrue(host.activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.activity).getResultCode());
        assertEquals(1401, shadowOf(host.activity).getResultIntent().getIntExtra("ERROR_CODE", 0));
    }

    @Test
    public void theEndOfPlaybackReturnsOkWithStartFromAndDeviceIdHash() {
        host.replies.put("/video.mpd", new PlayerHost.Reply(200, MPD));
        host.replies.put(WIDEVINE_PATH, new PlayerHost.Reply(200, "licence")
                .header("customdata", "deviceIdHash=hash-1&heartbeatIntervalSeconds=30"));

        host.start(host.intent(host.url("/video.mpd"), host.url("/licence/")));
        host.await("the video to play", () -> "0:10".equals(host.text(R.id.totalTime)));
        // Playing 11000 ms, past the 10-second end, must finish the activity with RESULT_OK,
        // startFrom 0, and the deviceIdHash from the licence reply's customdata.
        host.play(11000);
        host.await("the player to end", () -> host.activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(host.activity).getResultCode());
        Intent result = shadowOf(host.activity).getResultIntent();
        assertEquals(0, result.getIntExtra("startFrom", -1));
        assertEquals("hash-1", result.getStringExtra("deviceIdHash"));
    }

    @Test
    public void theControlsPauseAndPlaySeekAndEndAndHideUntilTouched() throws Exception {
        host.replies.put("/video.m3u8", new PlayerHost.Reply(200, HLS));
        host.start(host.intent(host.url("/video.m3u8"), host.url("/licence/")));
        host.await("the video to play", () -> "0:10".equals(host.text(R.id.totalTime)));
        // On a touch screen the controls go and come with the system bars (full screen or not).
        View decor = host.activity.getWindow().getDecorView();
        // The controls count as hidden while the decor view has the fullscreen flag; a touch-up on
        // the player must clear it at once.
        host.await("the controls to hide", () -> (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        View player = host.view(R.id.piks_player);
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        // While paused, playing 2000 ms leaves the position at 0:00; after play is pressed, the
        // same 2000 ms reach 0:02.
        host.view(R.id.pauseButton).performClick();
        host.play(2000);
        assertEquals("0:00", host.text(R.id.currTime));
        host.view(R.id.playButton).performClick();
        host.play(2000);
        host.await("the position to advance", () -> "0:02".equals(host.text(R.id.currTime)));

        SeekBar seekBar = host.view(R.id.seekBar);
        // Drives the seek bar's listener the way a drag does: start, set progress to 500, stop.
        // The bar stays disabled until the seek ends. The done button's startFrom, in
        // milliseconds, must then lie between 5000 and 5999.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        listener.onStopTrackingTouch(seekBar);
        assertTrue(!seekBar.isEnabled());
        host.await("the seek", seekBar::isEnabled);

        host.view(R.id.doneButton).performClick();
        assertTrue(host.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host.activity).getResultCode());
        assertEquals(5, shadowOf(host.activity).getResultIntent().getIntExtra("startFrom", -1) / 1000);
    }

    @Test
    public void aHeartbeatIsPostedWhilePlaying() {
        List<PlayerEvent> heartbeats = new ArrayList<>();
        // Keeps only HEARTBEAT events from the player's EventHandler bus. The finally block
        // unregisters it, so a failed wait doesn't leave it on the shared bus.
        Object listener = new Object() {
            @Subscribe
            public void on(PlayerEvent event) {
                if (event.getEventType() == PlayerEvent.Type.HEARTBEAT) {
                    heartbeats.add(event);
                }
            }
        };
        EventHandler.getInstance().register(listener);
        try {
            host.replies.put("/video.m3u8", new PlayerHost.Reply(200, HLS));
            host.start(host.intent(host.url("/video.m3u8"), host.url("/licence/")));
            host.await("the video to play", () -> "0:10".equals(host.text(R.id.totalTime)));
            host.play(4000);

            // Without an interval in the licence's custom data a beat comes every 30 s.
            host.await("a heartbeat", 40000, () -> !heartbeats.isEmpty());
        } finally {
            EventHandler.getInstance().unregister(listener);
        }
        // The first beat must report OK, a time of at least the 4000 ms played, and a
        // device_id_hash entry.
        PlayerEvent beat = heartbeats.get(0);
        assertEquals(PlayerEvent.Result.OK, beat.getResult());
        assertTrue(Long.parseLong(beat.getData().get("time")) >= 4000);
        assertTrue(beat.getData().containsKey("device_id_hash"));
    }

    /**
     * Plays a URL: waits for the 0:10 duration, plays 3000 ms to reach 0:03, and checks the title.
     */
    private void playsTenSeconds(String url) {
        host.start(host.intent(url, host.url("/licence/")));
        host.await("the video to play", () -> "0:10".equals(host.text(R.id.totalTime)));
        host.play(3000);
        host.await("the position to advance", () -> "0:03".equals(host.text(R.id.currTime)));
        assertEquals("Test title", host.text(R.id.contentTitle));
    }
}
