/*
 * Runs a loopback HTTP server that answers from a table of Replies keyed by path and records every
 * request. Builds the launch Intent for PlayReadyPlayerActivity and installs the HTTP and licence
 * delegates that the Intent relies on. Drives the activity under Robolectric. A test fills
 * replies, calls intent (then adds or overrides extras) and start, then uses await or play to move
 * the main looper until a view shows what it checks; request then reads what the player sent. The
 * server answers on its own thread, so the reply table and the request list are concurrent
 * collections. close must run after each test to tear down the activity and free the port.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.HttpDelegateStore;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityMessage;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.LicenseAcquirerDelegateStore;
import com.vallatia.whitebeam.cordova.MyLicenseAcquirerFactory;
import com.vallatia.whitebeam.cordova.MyMSConnectivityDelegate;
import com.vallatia.whitebeam.cordova.MyPIKSDownloadHttpDelegate;
import com.vallatia.whitebeam.cordova.outputblocker.DMOutputListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host of the player: a local HTTP server for the content and the licence, the Intent that
 * the video plugin (whitebeam.cordova.MediaPlayer.play) builds, and the running activity.
 */
public class PlayerHost implements AutoCloseable {

    static {
        // In the app the video plugin (WBVideoPlayer) loads the tamper library before any player.
        System.loadLibrary("tpd");
    }

    /** A reply of the server: status, body and headers. */
    public static class Reply {
        /**
         * Sent as the response code; a path with no entry gets 404.
         */
        final int status;
        final byte[] body;
        /**
         * Extra response headers, added to every response built from this Reply.
         */
        final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }

        public Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        /**
         * Returns this so that headers can be chained onto the constructor call.
         */
        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A request the server received. */
    public static class Request {
        public final String method;
        public final String path;
        /**
         * The exchange's own request headers; getFirst gives the first value for a name.
         */
        public final Headers headers;
        public final byte[] body;

        Request(String method, String path, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    public final HttpServer server;
    /**
     * Read by the server's thread while tests write to it, hence a concurrent map. Keys are URI
     * paths without a query string.
     */
    public final Map<String, Reply> replies = new ConcurrentHashMap<>();
    /**
     * Appended on the server thread and iterated by tests; copy-on-write keeps an iteration from
     * failing when an append happens during it.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Both stay null until start runs, and close tests controller for that.
     */
    public ActivityController<PlayReadyPlayerActivity> controller;
    public PlayReadyPlayerActivity activity;

    public PlayerHost() throws IOException {
        // Each test is a fresh app process: the output listener keeps the first activity it sees.
        ReflectionHelpers.setStaticField(DMOutputListener.class, "instance", null);
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // url reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context for /, so every path reaches serve.
        server.createContext("/", this::serve);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        // The whole request body is read before replying, so licence POST bodies are kept for
        // tests to inspect.
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        // Only the path is the key, so a query string never changes which reply is sent.
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body));
        Reply reply = replies.get(path);
        if (reply == null) {
            reply = new Reply(404, "");
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        // A length of -1 tells the server that no body follows, while 0 would mean a chunked body.
        // An empty Reply therefore sends no body, and the write below writes nothing.
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * Returns the first request recorded for the path, or null; tests clear requests when they
     * need to find a later one.
     */
    public Request request(String path) {
        for (Request request : requests) {
            if (request.path.equals(path)) {
                return request;
            }
        }
        return null;
    }

    /**
     * The extras that MediaPlayer.play puts, with the licence headers it builds (cookie of the
     * licence URL, customdata, X-Requesting-Version, Content-Type, kid, X-Requested-At).
     */
    public Intent intent(String videoUrl, String licenseUrl) {
        // Licence request headers for the download delegate; the fixed X-Requested-At value also
        // goes out as LICENSE_REQUEST_TIME.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Requested-At", "Thu, 17 Dec 2026 21:00:00 GMT");
        headers.put("Cookie", "session=abc");
        headers.put("customdata", "deviceType=phone");
        headers.put("X-Requesting-Version", "v5.3");
        headers.put("Content-Type", "application/octet-stream");
        headers.put("kid", "kid-1");
        // Both stores are process-wide singletons, so each call replaces whatever delegates an
        // earlier test left there.
        HttpDelegateStore delegateStore = HttpDelegateStore.getInstance();
        delegateStore.setDelegate(new MyPIKSDownloadHttpDelegate(headers));
        LicenseAcquirerDelegateStore store = LicenseAcquirerDelegateStore.getInstance();
        // The licence acquirer gets licenseUrl, deviceType=phone as its custom data, and the store
        // that holds the header delegate.
        store.setLicenseAcquiererFactoy(new MyLicenseAcquirerFactory(licenseUrl, "deviceType=phone", delegateStore));

        ConnectivityMessage message = new ConnectivityMessage();
        message.setMessage("Use cellular data?");
        // An explicit Intent for the activity class, within the Robolectric application.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayReadyPlayerActivity.class);
        intent.putExtra("VIDEO_URL", videoUrl);
        intent.putExtra("VIDEO_TITLE", "Test title");
        intent.putExtra("CLOSE_ON_COMPLETE", true);
        intent.putExtra("START_FROM", 0);
        intent.putExtra("LICENSE_ADQUIRER_STORE", store);
        intent.putExtra("PLAYER_CONFIG", "{\"verifySignatures\":false}");
        intent.putExtra("LICENSE_REQUEST_TIME", headers.get("X-Requested-At"));
        intent.putExtra("LIVE", false);
        // The default player; callers that want the PlayReady path put MS_PLAYER over this value.
        intent.putExtra("PLAYER_TYPE", "EXO_PLAYER");
        intent.putExtra("CONNECTIVITY_DELEGATE", new MyMSConnectivityDelegate());
        intent.putExtra("CONNECTIVITY_MESSAGE", message);
        intent.putExtra("CELLULAR_ENABLED", false);
        intent.putExtra("ENCRYPTION_KEY", "kid-1");
        intent.putExtra("SUBTITLE_TYPE", "TTML");
        return intent;
    }

    /** Starts the activity and creates its video surface, which starts playback. */
    public PlayReadyPlayerActivity start(Intent intent) {
        // setup runs create, start, resume and visible, so the views exist before the surface
        // callbacks fire.
        controller = Robolectric.buildActivity(PlayReadyPlayerActivity.class, intent).setup();
        activity = controller.get();
        SurfaceView surface = view(com.obdaren.omaitvapp.R.id.videoSurface);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric's fake holder never creates a surface, so each registered callback is told
        // by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** The text of a TextView, or null while it isn't there. */
    public String text(int id) {
        android.widget.TextView view = view(id);
        return view == null ? null : view.getText().toString();
    }

    /** Runs the main looper (and the threads that post to it) until the condition holds. */
    public void await(String what, BooleanSupplier condition) {
        await(what, 10000, condition);
    }

    public void await(String what, long timeoutMillis, BooleanSupplier condition) {
        // The wait is bounded by real time, not the looper clock, because loaders and the server
        // run on real threads.
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked first, so one that already holds returns without idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            // Runs whatever other threads have posted to the main looper, then sleeps 10 ms to
            // give those threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that await needs no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the player's clock run for the given time. */
    public void play(long millis) {
        // Advances the paused main looper's clock by millis and runs the tasks that fall due, so
        // player timers fire without any real waiting.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        // Skipped when no activity was started or when it is already destroyed.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
    }
}
