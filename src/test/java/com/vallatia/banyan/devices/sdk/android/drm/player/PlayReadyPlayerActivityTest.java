package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.widget.TextView;

import com.obdaren.omaitvapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFileObserver.class)
public class PlayReadyPlayerActivityTest {

    private static final String MPD = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\""
            + " xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\" mediaPresentationDuration=\"PT10S\"><Period>"
            + "<AdaptationSet mimeType=\"video/mp4\"><ContentProtection"
            + " schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"><cenc:pssh>AAAAAA==</cenc:pssh>"
            + "</ContentProtection><Representation id=\"v\" bandwidth=\"800000\" width=\"1280\" height=\"720\"/>"
            + "</AdaptationSet><AdaptationSet mimeType=\"audio/mp4\" lang=\"en\"><Representation id=\"a\""
            + " bandwidth=\"64000\"/></AdaptationSet></Period></MPD>";
    private static final String WIDEVINE_PATH = "/licence/com.widevine.alpha/";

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
        host.replies.put(WIDEVINE_PATH, new PlayerHost.Reply(200, "licence")
                .header("customdata", "deviceIdHash=hash-1&heartbeatIntervalSeconds=30"));

        host.start(host.intent(host.url("/video.mpd"), host.url("/licence/")));
        host.await("the video to play", () -> "0:10".equals(host.text(R.id.totalTime)));
        host.play(3000);
        host.await("the position to advance", () -> "0:03".equals(host.text(R.id.currTime)));

        assertEquals("Test title", host.text(R.id.contentTitle));
        PlayerHost.Request licence = host.request(WIDEVINE_PATH);
        assertEquals("POST", licence.method);
        assertEquals("session=abc", licence.headers.getFirst("Cookie"));
        assertEquals("kid-1", licence.headers.getFirst("kid"));
        assertEquals("deviceType=phone", licence.headers.getFirst("customdata"));
    }
}
