/*
 * Runs the player activity under Robolectric the way the video plugin launches it, with a
 * MyMSCastDelegate in the intent, against a PlayerHost that serves a ten-second DASH manifest and
 * a licence reply. Setup waits until the total-time label reads 0:10, so every test starts with
 * the video loaded and playing. The tests then inspect the cast button and drive the shared
 * MediaRouter. Selecting its cast route should start a remote Presentation and show the packshot
 * on the phone, and selecting the default route again should take both down while local playback
 * continues.
 */
package com.vallatia.whitebeam.cordova.chromecast;

import android.app.Presentation;
import android.content.Intent;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.view.View;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.obdaren.omaitvapp.R;
import com.squareup.otto.Subscribe;
import com.vallatia.banyan.devices.sdk.android.drm.delegate.CastDelegate;
import com.vallatia.banyan.devices.sdk.android.drm.player.DeviceFileObserver;
import com.vallatia.banyan.devices.sdk.android.drm.player.PlayerHost;
import com.vallatia.whitebeam.cordova.MyMSCastDelegate;
import com.vallatia.whitebeam.cordova.event.EventHandler;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFileObserver.class)
public class ChromeCastTest {

    /**
     * PT10S gives the ten-second duration that setup waits for as 0:10; the ContentProtection
     * element with its pssh box marks the content as protected, so playback also needs the licence
     * reply registered below.
     */
    private static final String MPD = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\""
            + " xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\" mediaPresentationDuration=\"PT10S\"><Period>"
            + "<AdaptationSet mimeType=\"video/mp4\"><ContentProtection"
            + " schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"><cenc:pssh>AAAAAA==</cenc:pssh>"
            + "</ContentProtection><Representation id=\"v\" bandwidth=\"800000\" width=\"1280\" height=\"720\"/>"
            + "</AdaptationSet></Period></MPD>";

    private PlayerHost host;
    private CastDelegate castDelegate;

    /** The player, started as the video plugin starts it (with its cast delegate), playing. */
    @Before
    public void playVideo() throws Exception {
        host = new PlayerHost();
        host.replies.put("/video.mpd", new PlayerHost.Reply(200, MPD));
        host.replies.put("/licence/com.widevine.alpha/", new PlayerHost.Reply(200, "licence")
                .header("customdata", "deviceIdHash=hash-1&heartbeatIntervalSeconds=30"));
        Intent intent = host.intent(host.url("/video.mpd"), host.url("/licence/"));
        intent.putExtra("CAST_DELEGATE", new MyMSCastDelegate());
        host.start(intent);
        host.await("the video to play", () -> "0:10".equals(host.text(R.id.totalTime)));
        // Read back from the running activity's intent rather than the one built above, so the
        // tests query whatever delegate the player itself received.
        castDelegate = (CastDelegate) host.activity.getIntent().getSerializableExtra("CAST_DELEGATE");
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void playerShowsTheCastButtonForTheDrmReceiver() {
        MediaRouteButton button = host.view(R.id.media_route_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The stub selector keeps control categories in the order they were added, so index 0 is
        // the first category the player put on the button.
        assertEquals(CastMediaControlIntent.categoryForCast("YOUR_DRM_RECEIVER_APP_ID"),
                button.getRouteSelector().getControlCategories().get(0));
    }

    @Test
    public void selectingTheCastRoutePresentsTheVideoRemotelyUntilUnselected() {
        final List<PlayerEvent> events = new CopyOnWriteArrayList<>();
        Object analytics = new Object() {
            @Subscribe
            public void onPlayerEvent(PlayerEvent event) {
                events.add(event);
            }
        };
        // Registered before the route changes so the output event is caught, and unregistered in
        // finally because the EventHandler instance outlives this test.
        EventHandler.getInstance().register(analytics);
        MediaRouter router = MediaRouter.getInstance(host.activity);
        try {
            // Index 1 is the cast route in the stub router's fixed list; index 0 is the phone's
            // default route.
            router.selectRoute(router.getRoutes().get(1));
            // Casting is polled for rather than asserted, since the remote display may start after
            // selectRoute returns.
            host.await("the remote display", () -> castDelegate.isCasting());

            assertTrue(CastRemoteDisplayLocalService.getInstance() instanceof PresentationService);
            assertTrue(ShadowDialog.getLatestDialog() instanceof Presentation);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.VISIBLE, host.view(R.id.packshotImageView).getVisibility());
            assertEquals(PlayerEvent.Type.OUTPUT_CHROMECAST, events.get(events.size() - 1).getEventType());

            // The stub router calls onRouteUnselected before selectRoute returns, so the checks
            // below need no wait.
            router.selectRoute(router.getDefaultRoute());
            assertFalse(castDelegate.isCasting());
            assertNull(CastRemoteDisplayLocalService.getInstance());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.GONE, host.view(R.id.packshotImageView).getVisibility());
            // Playback goes on, on the phone.
            host.play(2000);
            host.await("the position to advance", () -> "0:02".equals(host.text(R.id.currTime)));
        } finally {
            EventHandler.getInstance().unregister(analytics);
        }
    }
}
