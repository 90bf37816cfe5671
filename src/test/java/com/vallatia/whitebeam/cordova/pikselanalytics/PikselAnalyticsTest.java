/*
 * Drives the PikselAnalytics Cordova plugin inside the running app and checks what it sends, with
 * one in-process JDK HttpServer acting as both the bootstrap endpoint and every collector. The
 * server records the bootstrap query and answers with the status and body the test set; it stores
 * every other request's body, split into lines and keyed by Host header and path. A
 * WhiteBeamEventHelper plays the player: tests post its events, and it answers each playback tick
 * with a PLAYBACK event built from the tick's data. Tests start monitoring through host.exec and
 * then idle the main looper until the expected lines or ticks arrive.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics;

import android.os.Looper;

import com.obdaren.omaitvapp.CordovaHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallatia.whitebeam.cordova.event.AnalyticsInfo;
import com.vallatia.whitebeam.cordova.event.EventInfo;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;
import com.vallatia.whitebeam.cordova.event.WhiteBeamEventHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PikselAnalytics through the running app, against a local bootstrap and local collectors. */
@RunWith(RobolectricTestRunner.class)
public class PikselAnalyticsTest {

    private HttpServer server;
    private String base;
    /**
     * Volatile because the test thread writes these and the server's handler thread reads or
     * writes them.
     */
    private volatile int bootstrapStatus = 200;
    private volatile String bootstrapBody = "{}";
    private volatile String bootstrapQuery;
    /** Lines POSTed, by host and path. */
    private final Map<String, List<String>> posted = new ConcurrentHashMap<>();

    private CordovaHost host;
    private WhiteBeamEventHelper player;
    private final AnalyticsInfo analyticsInfo = new AnalyticsInfo();
    /** Playback ticks the player has answered. */
    private final AtomicInteger ticks = new AtomicInteger();
    /**
     * Captured when JUnit builds this instance for a test, so stop() can undo the selector that
     * assertEventsGoToDefaultCollector installs.
     */
    private ProxySelector systemProxySelector = ProxySelector.getDefault();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        host = CordovaHost.start();
        // The player's side: it answers a playback tick with a PLAYBACK event, as PIKSPlayer does.
        player = new WhiteBeamEventHelper(host.activity, event -> {
            ticks.incrementAndGet();
            EventInfo info = analyticsInfo.getEventInfo();
            info.setClientId(event.getData().get(PlayerEvent.DataType.CLIENT_ID.getId()));
            // Long.parseLong throws if the tick carries no playback window, and the answer is then
            // not posted.
            info.setPlaybackWindow(Long.parseLong(event.getData().get(PlayerEvent.DataType.PLAYBACK_WINDOW.getId())));
            player.postPlayback(info);
        });
        analyticsInfo.getEventInfo().setMainContentVideoUrl(base + "/movie.mpd");
    }

    @After
    public void stop() {
        // The player listener goes first so no tick is answered while monitoring shuts down;
        // monitoring is stopped again here for tests that fail before their own stop.
        player.unregister();
        host.exec("PikselAnalytics", "stopMonitoring", "stop", "[]");
        ProxySelector.setDefault(systemProxySelector);
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
        // Only the exact path /bootstrap is the bootstrap; any other path counts as a collector,
        // including the default collector reached through the proxy, whose absolute request URI
        // still yields the path /beaconevents.
        if (path.equals("/bootstrap")) {
            bootstrapQuery = exchange.getRequestURI().getRawQuery();
            status = bootstrapStatus;
            answer = bootstrapBody.getBytes(StandardCharsets.UTF_8);
        } else {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                posted.computeIfAbsent(exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "") + path,
                        k -> new CopyOnWriteArrayList<>()).addAll(Arrays.asList(body.split("\n")));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private List<String> lines(String hostAndPath) {
        // An unknown key gives an empty list, so a collector that got nothing reads as size 0
        // rather than failing.
        return posted.getOrDefault(hostAndPath, Collections.emptyList());
    }

    /** Runs the main looper (where Retrofit answers) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; each pass runs the due main-looper tasks and sleeps 20 ms so server
        // and network threads can progress, and the condition is asserted once more so a timeout
        // fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void startMonitoring(String bootstrapUrl) {
        // The bootstrap URL is pasted into the JSON argument unescaped, so it must contain no
        // quote or backslash.
        host.exec("PikselAnalytics", "startMonitoring", "start",
                "[{\"platform\":\"androidtv\",\"tenant\":\"omai\",\"bootstrap\":\"" + bootstrapUrl + "\"}]");
    }

    @Test
    public void playerEventsArePostedToEachCollectorThatAllowsThem() throws Exception {
        // Three collectors: /all takes every event through the * wildcard, /user only sp and s,
        // /ad only acc; playbackwindow 30 and playerid player-7 reappear in the tick event as w=30
        // and l=player-7.
        bootstrapBody = "{\"timestamp\":" + System.currentTimeMillis() + ",\"playerid\":\"player-7\",\"validity\":300,"
                + "\"playbackwindow\":30,\"collectors\":["
                + "{\"url\":\"" + base + "/all\",\"events\":[\"*\"],\"interval\":9},"
                + "{\"url\":\"" + base + "/user\",\"events\":[\"sp\",\"s\"],\"interval\":9},"
                + "{\"url\":\"" + base + "/ad\",\"events\":[\"acc\"],\"interval\":9}]}";
        startMonitoring(base + "/bootstrap");
        String url = base + "/movie.mpd";
        analyticsInfo.getEventInfo().setVideoRequestedTimeStamp(System.currentTimeMillis());
        // A linear advert played before the first playback event.
        analyticsInfo.getEventInfo().setThereWasLinearAdvAfterTheLastPlaybackEvent("1");
        // Nine events are posted in this order before the bootstrap has answered; with the one
        // tick answer that makes the ten lines /all must receive, in the order of ids.
        player.postVideoRequestedEvent(analyticsInfo);
        player.postLoadEvent(analyticsInfo);
        player.postPlayEvent(analyticsInfo);
        player.startAssetPlaybackEvent(analyticsInfo);
        player.postUserPause(url, 4000, false);
        player.postUserSeek(url, 4000, 9000);
        player.postSubtitlesChanged(url, 9000, "es");
        player.postAudioVolumeChangeEvent(url, 9000, 40, false);
        analyticsInfo.getEventInfo().setErrorCode(3);
        player.postError(analyticsInfo);

        // The queued events go when the bootstrap answers; its playback window then starts the
        // playback ticks, which the player answers with a playback event.
        waitFor(() -> lines("127.0.0.1/all").size() == 10);
        assertTrue(bootstrapQuery.contains("p=androidtv") && bootstrapQuery.contains("t=omai"));
        List<String> all = lines("127.0.0.1/all");
        String[] ids = {"vr", "l", "p", "vcs", "sp", "s", "slc", "avc", "e", "i"};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(all.get(i), all.get(i).startsWith(ids[i] + "?"));
            assertTrue(all.get(i), all.get(i).contains("t=omai") && all.get(i).contains("f=androidtv")
                    && all.get(i).contains("st=dash"));
        }
        // The main content's startup time is the time since the video was requested.
        Matcher ttc = Pattern.compile("[?&]ttc=(\\d+)").matcher(all.get(3));
        assertTrue(all.get(3), ttc.find() && Long.parseLong(ttc.group(1)) < 60000);
        // The regex needs adv=1 to end at & or the line's end, so adv=10 would not pass.
        assertTrue(all.get(9), all.get(9).contains("w=30") && all.get(9).contains("l=player-7")
                && all.get(9).matches(".*[?&]adv=1(&.*|$)"));
        List<String> user = lines("127.0.0.1/user");
        // The user collector got only the pause and the seek: the pause position 4000 as o and the
        // seek target 9000 as ot.
        assertEquals(2, user.size());
        assertTrue(user.get(0).startsWith("sp?") && user.get(0).contains("o=4000"));
        assertTrue(user.get(1).startsWith("s?") && user.get(1).contains("ot=9000"));

        host.exec("PikselAnalytics", "stopMonitoring", "stop", "[]");
        // A pause after stopping must go nowhere; the sleep and idle give any stray send a chance
        // to arrive before the counts are checked as unchanged.
        player.postUserPause(url, 9500, false);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, lines("127.0.0.1/all").size());
        assertEquals(2, lines("127.0.0.1/user").size());
        // The volume change is not the ad creative-complete event.
        assertEquals(0, lines("127.0.0.1/ad").size());
    }

    @Test
    public void playbackTicksRunOnceAfterARestartAndEndWithMonitoring() throws Exception {
        bootstrapBody = "{\"timestamp\":" + System.currentTimeMillis() + ",\"playerid\":\"player-7\",\"validity\":300,"
                + "\"playbackwindow\":30,\"collectors\":[{\"url\":\"" + base + "/all\",\"events\":[\"*\"],\"interval\":9}]}";
        startMonitoring(base + "/bootstrap");
        player.postLoadEvent(analyticsInfo);
        waitFor(() -> ticks.get() == 1);
        // Restarting yields one immediate tick (count 2); idling 30 s of looper time, one playback
        // window, must yield exactly one more, 3, where a surviving old schedule beside the new
        // one would give 4.
        startMonitoring(base + "/bootstrap");
        waitFor(() -> ticks.get() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(3, ticks.get());

        host.exec("PikselAnalytics", "stopMonitoring", "stop", "[]");
        // Sixty seconds is two windows; no tick may follow once monitoring stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(3, ticks.get());
    }

    /** The default bootstrap's collector is reached through a proxy on the test server. */
    private void assertEventsGoToDefaultCollector(String bootstrapUrl) throws Exception {
        final int port = server.getAddress().getPort();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getHost().equals("eventcollector.analytics.example")
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)))
                        : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        startMonitoring(bootstrapUrl);
        player.postLoadEvent(analyticsInfo);
        // The load waits for the bootstrap; the default's playback window (9) then starts the
        // playback ticks, whose event carries the default's player id.
        waitFor(() -> lines("eventcollector.analytics.example/beaconevents").size() == 2);
        List<String> sent = lines("eventcollector.analytics.example/beaconevents");
        assertTrue(sent.get(0), sent.get(0).startsWith("l?") && sent.get(0).contains("t=omai"));
        // w=9 and l=AndroidRamdonId are the default bootstrap's playback window and player id as
        // this test expects them.
        assertTrue(sent.get(1), sent.get(1).startsWith("i?") && sent.get(1).contains("w=9")
                && sent.get(1).contains("l=AndroidRamdonId"));
        // The beacons' time is the clock's, offset by the default's timestamp.
        for (String line : sent) {
            Matcher time = Pattern.compile("[?&]m=(\\d+)").matcher(line);
            assertTrue(line, time.find() && Math.abs(Long.parseLong(time.group(1)) - System.currentTimeMillis()) < 60000);
        }
    }

    @Test
    public void bootstrapAnsweringNon200FallsBackToDefault() throws Exception {
        bootstrapStatus = 500;
        assertEventsGoToDefaultCollector(base + "/bootstrap");
    }

    @Test
    public void bootstrapThatFailsFallsBackToDefault() throws Exception {
        int closedPort;
        // The socket binds a free port and is closed at once, so the bootstrap URL names a port
        // where nothing of this test listens and the connection should fail.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = closed.getLocalPort();
        }
        assertEventsGoToDefaultCollector("http://127.0.0.1:" + closedPort + "/bootstrap");
    }
}
