/*
 * Serves manifests and items from an in-memory map over a local HTTP server, runs a
 * DownloadManager on the Robolectric application, and collects every DownloadProcessEvent it
 * posts. Tests put content, start downloads through manager(), then call await or its variants,
 * which keep running the services' queued intents and the main looper until a condition holds.
 * hold() lets a test freeze one plain item GET halfway through its body. close() must run after
 * each test, because the event registration and the HTTP delegate live in shared singletons.
 */
package com.vallatia.banyan.devices.sdk.android.dm;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.HttpDelegateStore;
import com.vallatia.banyan.devices.sdk.android.dm.notification.DownloadProcessEvent;
import com.vallatia.banyan.devices.sdk.android.dm.notification.EventHandler;
import com.vallatia.banyan.devices.sdk.android.dm.service.DownloadService;
import com.vallatia.banyan.devices.sdk.android.dm.timechecker.TimeCheckerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host of the download manager: a local HTTP server (manifests and items, with Range
 * support, and items that can be held half sent), a DownloadManager on the Robolectric application
 * whose service intents are run by one instance of each service, and the DownloadProcessEvents it
 * posts.
 */
public class DmHost implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final HttpServer server;
    /**
     * Path to body. Paths not in the map get a 404, and manifest() reads item sizes from here, so
     * items must be put before their manifest is built.
     */
    public final Map<String, byte[]> content = new ConcurrentHashMap<>();
    /** Request headers of every item request (paths under /items/). */
    public final List<Headers> itemRequests = new CopyOnWriteArrayList<>();
    /** Path and Range header (or "-") of every item request, in arrival order. */
    public final List<String> itemLog = new CopyOnWriteArrayList<>();
    /**
     * A latch is removed when a plain GET takes it, so only the next such request of the path is
     * held.
     */
    private final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
    /**
     * Every latch ever handed out, so close() can release handler threads that are still held.
     */
    private final List<CountDownLatch> latches = new CopyOnWriteArrayList<>();
    /**
     * A cached pool, so a held request does not stop other requests from being served meanwhile.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Service class name to its controller, so later intents reach the same service instance.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    public final List<DownloadProcessEvent> events = new ArrayList<>();
    public DownloadManager dm;
    /**
     * Raised before each start command, so the service sees a distinct start id on every start,
     * beginning at 1.
     */
    private int startId;

    public DmHost() throws IOException {
        // Storage stats are registered before anything can read StatFs for these folders.
        registerMachineStorage(Environment.getExternalStorageDirectory());
        registerMachineStorage(app.getExternalFilesDir(null));
        // Port 0 lets the system pick a free port; url() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
        // Registration makes onDownloadProcessEvent receive posted events; close() undoes it.
        EventHandler.getInstance().register(this);
    }

    /** Robolectric's StatFs knows no sizes: it is given this machine's sizes for the folder. */
    private static void registerMachineStorage(File dir) {
        // The folder is created first so it exists and can report its sizes.
        dir.mkdirs();
        int block = ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(dir, blocks(dir.getTotalSpace() / block),
                blocks(dir.getFreeSpace() / block), blocks(dir.getUsableSpace() / block));
    }

    /**
     * registerStats takes int counts, so a count above 2,147,483,647 is capped rather than
     * wrapping to a negative number in the cast.
     */
    private static int blocks(long n) {
        return (int) Math.min(n, Integer.MAX_VALUE);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void put(String path, String text) {
        content.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A deterministic pattern: byte i is i*31+seed, truncated to 8 bits, so i=1 with seed 2 gives
     * 33. Different seeds give different bodies for the same length.
     */
    public static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    /** A manifest of the given items (paths on this server), each as an item of type "video". */
    public String manifest(String identifier, String... itemPaths) {
        StringBuilder items = new StringBuilder();
        for (String path : itemPaths) {
            // Commas go only between items, never before the first.
            items.append(items.length() == 0 ? "" : ",")
                    .append("{\"url\":\"").append(url(path)).append("\",\"type\":\"video\",")
                    .append("\"mimeType\":\"application/octet-stream\",\"size\":")
                    .append(content.get(path).length).append(",\"options\":{}}");
        }
        // A null identifier leaves the field out entirely, which is how tests build a manifest
        // without one.
        return "{" + (identifier == null ? "" : "\"identifier\":\"" + identifier + "\",")
                + "\"name\":\"Test bundle\",\"items\":[" + items + "]}";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Item requests are logged before the 404 check, so requests for missing items show up
        // too.
        if (path.startsWith("/items/")) {
            itemRequests.add(exchange.getRequestHeaders());
            itemLog.add(path + " " + (range == null ? "-" : range));
        }
        byte[] body = content.get(path);
        if (body == null) {
            // A length of -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // Only a plain GET takes the hold; a request with a Range header passes through and leaves
        // the hold for a later plain GET.
        CountDownLatch hold = range == null ? holds.remove(path) : null;
        int from = 0;
        int to = body.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            // The -1 limit keeps an empty trailing part. So 'bytes=1500-' on a 3000-byte body
            // gives from 1500 and to 2999, a 206 status, Content-Range 'bytes 1500-2999/3000' and
            // 1500 bytes sent.
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                // An end past the body is clamped to its last byte.
                to = Math.min(to, Integer.parseInt(bounds[1]));
            }
            status = 206;
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        exchange.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            // A held response is always a plain GET, so writing the whole body matches the
            // declared length. Flushing after the first half lets the client receive it before the
            // wait.
            if (hold != null) {
                int half = body.length / 2;
                out.write(body, 0, half);
                out.flush();
                // The wait ends after 10 s even if the latch is never counted down; close() counts
                // every latch down.
                hold.await(10, TimeUnit.SECONDS);
                out.write(body, half, body.length - half);
            } else {
                out.write(body, from, to - from + 1);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (a cancelled download)
        }
    }

    /** The next plain GET of the path sends half of its body, then waits for the latch. */
    public CountDownLatch hold(String path) {
        // The latch is stored under the path and also kept in latches, so close() can release it.
        CountDownLatch latch = new CountDownLatch(1);
        holds.put(path, latch);
        latches.add(latch);
        return latch;
    }

    public DownloadManager manager() {
        // Created lazily and only once, so close() stops it only if a test used it.
        if (dm == null) {
            dm = new DownloadManager(app);
        }
        return dm;
    }

    /** Runs the intents that the app started for its services, in order, one instance each. */
    public void runServiceIntents() {
        Intent intent;
        // Each call takes the next started intent off the application's list, so every intent is
        // run exactly once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> controller = services.get(name);
            if (controller == null) {
                // Any service other than DownloadService is built as TimeCheckerService.
                controller = DownloadService.class.getName().equals(name)
                        ? Robolectric.buildService(DownloadService.class, intent).create()
                        : Robolectric.buildService(TimeCheckerService.class, intent).create();
                services.put(name, controller);
            }
            // Later intents for an existing service go to the same instance with a fresh start id.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Valid only after a DownloadService intent has run; before that the lookup finds no
     * controller.
     */
    public DownloadService service() {
        return (DownloadService) services.get(DownloadService.class.getName()).get();
    }

    /** Runs service intents and the main looper until the condition holds (10 s at most). */
    public void await(String what, BooleanSupplier condition) {
        // The deadline is 10 s of wall time from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running service intents and then idling the main looper lets work started by one
            // step take effect in the other on the next pass.
            runServiceIntents();
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each round, so a condition already met returns after
            // one round.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; events: " + describe());
            }
            try {
                // The short sleep gives background download threads time between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no item handler or other AsyncTask is running in the background. */
    public void awaitTasksIdle() {
        // Done when the shared AsyncTask pool reports no active thread.
        await("background tasks to end", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    /** Waits until the file holds the given number of bytes. */
    public void awaitLength(File file, long length) {
        await(file + " at " + length + " bytes", () -> file.length() == length);
    }

    public DownloadProcessEvent awaitEvent(String what, Predicate<DownloadProcessEvent> match) {
        // Events are only ever appended, so the first match found here is still the first when
        // found again below.
        await(what, () -> find(match) != null);
        return find(match);
    }

    /**
     * Returns the first matching event in posting order, or null if none matches.
     */
    public DownloadProcessEvent find(Predicate<DownloadProcessEvent> match) {
        for (DownloadProcessEvent event : events) {
            if (match.test(event)) {
                return event;
            }
        }
        return null;
    }

    public static Predicate<DownloadProcessEvent> desc(String identifier, String desc) {
        // The expected desc is compared first, so an event with no desc does not match instead of
        // throwing; the identifier argument must not be null.
        return e -> desc.equals(e.getDesc()) && identifier.equals(e.getManifestIdentifier());
    }

    /**
     * Lists every event seen, for timeout messages.
     */
    private String describe() {
        StringBuilder sb = new StringBuilder();
        for (DownloadProcessEvent e : events) {
            sb.append("[").append(e.getManifestIdentifier()).append(' ').append(e.getResult()).append(' ')
                    .append(e.getDesc()).append(' ').append(e.getErrorCode()).append("] ");
        }
        return sb.toString();
    }

    /**
     * Called for each DownloadProcessEvent posted while this host is registered.
     */
    @Subscribe
    public void onDownloadProcessEvent(DownloadProcessEvent event) {
        events.add(event);
    }

    /** The bundle's folder under the default root. */
    public File bundleFolder(String identifier) {
        // Bundle folders sit under banyan/ in the app's external files folder.
        return new File(app.getExternalFilesDir(null), "banyan/" + identifier);
    }

    public Uri manifestUri(String path) {
        return Uri.parse(url(path));
    }

    @Override
    public void close() {
        // Unregistering first stops events arriving during teardown.
        EventHandler.getInstance().unregister(this);
        if (dm != null) {
            dm.stop();
        }
        for (ServiceController<?> controller : services.values()) {
            controller.destroy();
        }
        // Clears the delegate in the shared store, so headers set by one test do not reach the
        // next.
        HttpDelegateStore.getInstance().setDelegate(null);
        // Releasing held latches lets held handler threads finish before the server stops.
        for (CountDownLatch latch : latches) {
            latch.countDown();
        }
        // Stops without waiting for open exchanges.
        server.stop(0);
        executor.shutdownNow();
    }
}
