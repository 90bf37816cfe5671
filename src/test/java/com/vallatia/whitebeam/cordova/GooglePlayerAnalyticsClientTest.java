/*
 * Checks that player events posted by a WhiteBeamEventHelper turn into Google Analytics event hits
 * only between the GooglePlayerAnalyticsClient plugin's startMonitoring and stopMonitoring calls.
 * The UniversalAnalytics tracker must be started with its id first, since every expected hit
 * carries tid=UA-1234-5. Hits are read back from the log under the GAv4 tag.
 */
package com.vallatia.whitebeam.cordova;

import com.obdaren.omaitvapp.CordovaHost;
import com.vallatia.whitebeam.cordova.event.AnalyticsInfo;
import com.vallatia.whitebeam.cordova.event.WhiteBeamEventHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** GooglePlayerAnalyticsClient through the running app, into the UniversalAnalytics plugin's tracker. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayerAnalyticsClientTest {

    @Test
    public void playerEventsBecomeTrackedEventsUntilStopMonitoring() {
        CordovaHost host = CordovaHost.start();
        host.exec("UniversalAnalytics", "startTrackerWithId", "ga", "[\"UA-1234-5\"]");
        host.exec("GooglePlayerAnalyticsClient", "startMonitoring", "start", "[]");
        WhiteBeamEventHelper player = new WhiteBeamEventHelper(host.activity, event -> { });
        AnalyticsInfo analyticsInfo = new AnalyticsInfo();
        analyticsInfo.getEventInfo().setAnalyticsContentId("movie-42");
        // The playback time becomes the start hit's value, ev=1500.
        analyticsInfo.getEventInfo().setPlaybackTime(1500);
        player.startAssetPlaybackEvent(analyticsInfo);
        // The pause position 4000 becomes the hit's value, while the label stays the content id
        // set at start, not the file name passed here.
        player.postUserPause("movie.mp4", 4000, false);

        host.exec("GooglePlayerAnalyticsClient", "stopMonitoring", "stop", "[]");
        // Posted after stopMonitoring, so this resume must add no hit, which is why exactly two
        // are expected.
        player.postUserResume("movie.mp4", 4000, false);
        player.unregister();

        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        assertEquals(2, hits.size());
        assertTrue(hits.get(0).msg, hits.get(0).msg.endsWith("tid=UA-1234-5&t=event&ec=Playback&ea=main_start&el=movie-42&ev=1500"));
        assertTrue(hits.get(1).msg, hits.get(1).msg.endsWith("tid=UA-1234-5&t=event&ec=Playback&ea=pause&el=movie-42&ev=4000"));
    }
}
