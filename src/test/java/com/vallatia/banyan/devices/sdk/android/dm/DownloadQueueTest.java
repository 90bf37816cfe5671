/*
 * Drives the download manager through its public calls against DmHost's local HTTP server. Each
 * test then checks the events the manager posts, the status rows requestStatus reports, the files
 * on disk and the item requests the server logged. setUp publishes three manifests, a, b and c,
 * each pointing at one 40000-byte item, so half an item is 20000 bytes. startHeld uses a latch
 * from host.hold to keep an item transfer unfinished at that half, which gives the pause, cancel
 * and queue tests a bundle that stays mid-download. serveCut swaps in a raw socket server that
 * drops the connection at chosen byte counts, to exercise retries.
 */
package com.vallatia.banyan.devices.sdk.android.dm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vallatia.banyan.devices.sdk.android.R;
import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleData;
import com.vallatia.banyan.devices.sdk.android.dm.notification.DownloadProcessEvent;
import com.vallatia.banyan.devices.sdk.android.dm.service.StoreManager;
import com.vallatia.banyan.devices.sdk.android.dm.service.notification.DownloadManagerNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import android.app.Notification;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import static com.vallatia.banyan.devices.sdk.android.dm.DmHost.desc;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DownloadManager's queue control, Wi-Fi only, expiry and notification, through DownloadService
 * against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    private DmHost host;

    @Before
    public void setUp() throws Exception {
        host = new DmHost();
        // Each bundle's manifest is served at /<name>.json and names its item at
        // /items/<name>.bin. The tests look up the served bytes in host.content by the same item
        // path.
        for (String name : new String[] {"a", "b", "c"}) {
            host.content.put("/items/" + name + ".bin", DmHost.bytes(40000, name.charAt(0)));
            host.put("/" + name + ".json", host.manifest(name, "/items/" + name + ".bin"));
        }
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Where the manager stores a bundle's item: the item's file name inside the folder that
     * host.bundleFolder gives for that bundle.
     */
    private File file(String name) {
        return new File(host.bundleFolder(name), name + ".bin");
    }

    /** Starts bundle "a" and waits until its item is half on disk, held there by the server. */
    private CountDownLatch startHeld(String name) {
        // The latch goes back to the caller, who counts it down once the state under test is
        // reached; until then the item's response stays unfinished.
        CountDownLatch latch = host.hold("/items/" + name + ".bin");
        host.manager().downloadBundleForManifestURL(host.manifestUri("/" + name + ".json"));
        // Blocks until 20000 bytes, half of the 40000-byte item, are on disk, so the bundle is
        // mid-download when control returns.
        host.awaitLength(file(name), 20000);
        return latch;
    }

    /**
     * Requires the file on disk to equal the served bytes exactly, which catches a resumed
     * download that duplicated or skipped a range.
     */
    private void assertComplete(String name) throws Exception {
        host.awaitEvent(name + " completed", desc(name, "Download completed"));
        assertArrayEquals(host.content.get("/items/" + name + ".bin"), Files.readAllBytes(file(name).toPath()));
    }

    /** "bundle:STATUS" of every bundle, as requestStatus() reports them. */
    private List<String> statuses() {
        // Events are scanned only from this index, so a Bundle Status event left from an earlier
        // call is not taken as the answer to this request.
        int before = host.events.size();
        host.manager().requestStatus();
        List<BundleData> status = new ArrayList<>();
        host.await("status", () -> {
            for (int i = before; i < host.events.size(); i++) {
                // Only the first status event after the request is used, and its bundle order is
                // kept in the result; the queue test relies on that order.
                if ("Bundle Status".equals(host.events.get(i).getDesc())) {
                    status.addAll(host.events.get(i).getStatus());
                    return true;
                }
            }
            return false;
        });
        List<String> result = new ArrayList<>();
        for (BundleData bundle : status) {
            // Each entry reads like "a:PAUSED".
            result.add(bundle.getBundleId() + ":" + bundle.getStatus());
        }
        return result;
    }

    @Test
    public void pausedBundleResumesByIdWithRangeRequest() throws Exception {
        // The latch is released only after the Bundle Paused event, so the half file is what the
        // pause left. It must still be 20000 bytes, and the wake lock must be released.
        CountDownLatch held = startHeld("a");

        host.manager().pauseBundle("a");
        host.awaitEvent("paused", desc("a", "Bundle Paused"));
        held.countDown();
        host.awaitTasksIdle();
        assertEquals(Arrays.asList("a:PAUSED"), statuses());
        assertEquals(20000, file("a").length());
        assertFalse("the paused download keeps no wake lock", ShadowPowerManager.getLatestWakeLock().isHeld());

        host.manager().resumeBundle("a");

        // Resume must continue from the bytes on disk. The item log must show a Range of
        // bytes=20000- rather than a fresh request, and assertComplete checks the joined file.
        assertComplete("a");
        assertTrue(host.itemLog.toString(), host.itemLog.contains("/items/a.bin bytes=20000-"));
    }

    @Test
    public void pauseAllThenResumeByManifestUrl() throws Exception {
        CountDownLatch held = startHeld("a");

        // pauseBundles takes no bundle id, so the pause event is matched by its description alone.
        host.manager().pauseBundles();
        host.awaitEvent("paused", e -> "Bundle Paused".equals(e.getDesc()));
        held.countDown();
        host.awaitTasksIdle();
        assertEquals(Arrays.asList("a:PAUSED"), statuses());

        // Resuming by manifest URL must find the same paused bundle and, as in the id case,
        // continue with a Range request from byte 20000.
        host.manager().resumeBundleForManifestURL(host.manifestUri("/a.json"));

        assertComplete("a");
        assertTrue(host.itemLog.toString(), host.itemLog.contains("/items/a.bin bytes=20000-"));
    }

    @Test
    public void cancelStopsBundleAndRemovesFilesAndRows() throws Exception {
        CountDownLatch held = startHeld("a");

        // Cancelling mid-transfer must delete the partial file and the item rows, and the bundle
        // must drop out of requestStatus entirely.
        host.manager().cancelBundle("a");
        host.awaitEvent("deleted", desc("a", "Bundle Deleted"));
        held.countDown();
        host.awaitTasksIdle();
        StoreManager store = new StoreManager(host.app);
        assertTrue(store.getItems("a").isEmpty());
        assertFalse(file("a").exists());
        assertTrue(statuses().isEmpty());

        // The second half cancels a finished bundle by manifest URL, which must also remove its
        // folder.
        host.manager().downloadBundleForManifestURL(host.manifestUri("/b.json"));
        assertComplete("b");
        host.manager().cancelBundleForManifestURL(host.manifestUri("/b.json"));
        host.awaitEvent("b deleted", desc("b", "Bundle Deleted"));
        assertTrue(store.getItems("b").isEmpty());
        assertFalse(host.bundleFolder("b").exists());
    }

    @Test
    public void queuedBundlesWaitInOrderAndMoreSlotsStartThem() throws Exception {
        CountDownLatch heldA = startHeld("a");
        // c's item is held too, so once c starts it stays ACTIVE long enough to be seen.
        CountDownLatch heldC = host.hold("/items/c.bin");
        host.manager().downloadBundleForManifestURL(host.manifestUri("/b.json"));
        host.manager().downloadBundleForManifestURL(host.manifestUri("/c.json"));
        host.await("b and c queued", () -> statuses().size() == 3);
        // Only one bundle is active here; new bundles queue behind a in the order they were asked
        // for.
        assertEquals(Arrays.asList("a:ACTIVE", "b:PENDING", "c:PENDING"), statuses());

        // Position 1 puts c ahead of b among the waiting bundles; the active a keeps its place, so
        // the list becomes a, c, b.
        host.manager().reorderBundlePosition(host.manifestUri("/c.json"), 1);
        host.await("c moved first", () -> statuses().equals(Arrays.asList("a:ACTIVE", "c:PENDING", "b:PENDING")));

        // A second slot starts the first waiting bundle, c, not b. c reaching 20000 bytes on disk
        // shows that it started.
        host.manager().configureActiveBundleCount(2);
        host.awaitLength(file("c"), 20000);
        assertEquals(Arrays.asList("a:ACTIVE", "c:ACTIVE", "b:PENDING"), statuses());

        heldA.countDown();
        heldC.countDown();
        assertComplete("a");
        assertComplete("b");
        assertComplete("c");
        // Unlike the resume tests' bytes=20000- entries, each entry here has no Range, so each
        // item was fetched once from its start, in the order a, c, b.
        assertEquals(Arrays.asList("/items/a.bin -", "/items/c.bin -", "/items/b.bin -"), host.itemLog);
    }

    /**
     * Serves the item from a socket that resets after each response's cut (the first from byte 0,
     * the next from the Range asked), as a dropped network does.
     */
    private void serveCut(String name, int... cuts) throws IOException {
        byte[] body = host.content.get("/items/" + name + ".bin");
        // Port 0 takes any free port on the loopback address; the manifest is rewritten below to
        // point at it.
        ServerSocket server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Each cut value serves one connection in turn; once the values are used up, the
            // thread ends and no further connection is answered.
            for (int cut : cuts) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    int from = 0;
                    // Reads request header lines up to the blank line. A header such as "Range:
                    // bytes=20000-" sets from to 20000: the substring starts at index 13, the
                    // prefix's length, and stops at the dash.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        from = line.startsWith("Range: bytes=") ? Integer.parseInt(line.substring(13, line.indexOf('-'))) : from;
                    }
                    OutputStream out = socket.getOutputStream();
                    // A request from byte 0 gets 200; a ranged one gets 206 with a Content-Range.
                    // Content-Length always announces the whole rest of the body, so a cut below
                    // body.length leaves the client short. With cuts 20000 and 30000, the second
                    // reply announces 20000 bytes but sends 10000.
                    out.write(((from == 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial\r\nContent-Range: bytes " + from + "-" + (body.length - 1) + "/" + body.length)
                            + "\r\nContent-Length: " + (body.length - from) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body, from, cut - from);
                    out.flush();
                    // The pause gives the client time to read what was written before the socket
                    // closes.
                    Thread.sleep(300);
                    // With linger on and a zero timeout, close resets the connection instead of
                    // ending it normally, which the client sees as a dropped network. Only a cut
                    // that reaches the body's end closes normally.
                    socket.setSoLinger(cut < body.length, 0);
                } catch (Exception e) {
                    // the test ended
                }
            }
        }).start();
        host.put("/" + name + ".json", host.manifest(name, "/items/" + name + ".bin")
                .replace(host.url("/items/"), "http://127.0.0.1:" + server.getLocalPort() + "/items/"));
    }

    /** Handles this process holds open on the file. */
    private long openHandles(File file) throws IOException {
        // The real path resolves symbolic links, so it can match the targets that the
        // /proc/self/fd entries point at; /proc/self/fd exists only on Linux.
        Path target = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // An entry that can't be read, such as a descriptor closed meanwhile, is not
                    // counted.
                    return Files.readSymbolicLink(fd).equals(target);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void droppedDownloadResumesOnRetryAndCountsEachByteOnce() throws Exception {
        // The first connection sends bytes 0 to 19999 and resets; the retry asks for bytes=20000-
        // and gets the other 20000. No progress event may exceed 40000, so the bytes received
        // before the drop must not be counted again.
        serveCut("a", 20000, 40000);

        host.manager().downloadBundleForManifestURL(host.manifestUri("/a.json"));

        assertComplete("a");
        for (DownloadProcessEvent e : host.events) {
            assertTrue("progress " + e.getDownloadedBytes(), e.getDownloadedBytes() <= 40000);
        }
    }

    @Test
    public void droppedDownloadAndRetryLeaveNoFileOpen() throws Exception {
        // The retry stops at 30000 of 40000 bytes, and with no further connection answered, the
        // download ends in an ERROR event.
        serveCut("a", 20000, 30000);

        host.manager().downloadBundleForManifestURL(host.manifestUri("/a.json"));

        host.awaitEvent("failed", e -> e.getResult() == DownloadProcessEvent.Result.ERROR);
        // The partial file keeps the 30000 bytes received, and no descriptor of this process may
        // still point at it after the failure.
        assertEquals(30000, file("a").length());
        assertEquals(0, openHandles(file("a")));
    }

    @Test
    public void wifiOnlyWaitsOnCellularAndResumesOnWifi() throws Exception {
        host.manager().configureWiFiOnly(true);
        // The preference change is confirmed by its event before the download starts, so the
        // bundle is queued under the Wi-Fi-only rule.
        host.awaitEvent("preference", e -> "Wifi preference changed".equals(e.getDesc()));

        host.manager().downloadBundleForManifestURL(host.manifestUri("/a.json"));
        host.await("a waiting for the network", () -> statuses().equals(Arrays.asList("a:PENDING_NETWORK")));
        // No item request may reach the server while the bundle is PENDING_NETWORK.
        assertTrue(host.itemLog.isEmpty());

        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager now reports a connected Wi-Fi network, and the
        // connectivity broadcast makes it known; the waiting bundle must then complete.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertComplete("a");
    }

    @Test
    public void expiredItemIsRemovedAndStatusShowsIt() throws Exception {
        // Inserts an expiryDate into the item's JSON just before its options key. The replacement
        // relies on the manifest text containing "options", and the far-off date lets the first
        // download finish.
        host.put("/a.json", host.manifest("a", "/items/a.bin").replace("\"options\"", "\"expiryDate\":\"2099-01-01T00:00:00Z\",\"options\""));
        assertDownloaded();
        StoreManager store = new StoreManager(host.app);
        // the expiry date passes while the app is not running
        store.setItemExpiryDate(host.url("/items/a.bin"), new Date(System.currentTimeMillis() - 1000));

        // Stopping the manager and building a new one over the same app stands for a restart. The
        // test expects the new instance to find the past date and remove the item's rows and file.
        host.dm.stop();
        host.dm = new DownloadManager(host.app);

        host.await("expiry", () -> store.getItems("a").isEmpty());
        assertFalse(file("a").exists());
        host.manager().requestStatus();
        DownloadProcessEvent status = host.awaitEvent("status", e -> "Bundle Status".equals(e.getDesc()));
        // The bundle itself stays in the status list, with an empty item list.
        assertEquals("a", status.getStatus().get(0).getBundleId());
        assertTrue(status.getStatus().get(0).getItems().isEmpty());
    }

    private void assertDownloaded() throws Exception {
        host.manager().downloadBundleForManifestURL(host.manifestUri("/a.json"));
        assertComplete("a");
    }

    @Test
    public void notificationShowsWhileDownloadingAndGoesAtCompletion() throws Exception {
        // Custom notification settings passed to the DownloadManager constructor; the foreground
        // notification must carry this title and text.
        DownloadManagerNotification config = new DownloadManagerNotification();
        config.setIconId(R.drawable.icon);
        config.setTitle("Downloading");
        config.setContentText("Bundle a");
        config.setTicker("Download started");
        host.dm = new DownloadManager(host.app, config);
        CountDownLatch held = startHeld("a");

        Notification shown = shadowOf(host.service()).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("Downloading", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bundle a", shown.extras.getString(Notification.EXTRA_TEXT));

        held.countDown();
        assertComplete("a");
        // At completion the service must leave the foreground and mark its notification for
        // removal.
        assertTrue(shadowOf(host.service()).isForegroundStopped());
        assertTrue(shadowOf(host.service()).getNotificationShouldRemoved());
    }

    @Test
    public void defaultNotificationShowsAnIcon() throws Exception {
        // Without custom settings, the foreground notification must still have a small icon that
        // loads as a drawable.
        CountDownLatch held = startHeld("a");

        Notification shown = shadowOf(host.service()).getLastForegroundNotification();
        assertNotNull(shown.getSmallIcon().loadDrawable(host.app));
        held.countDown();
    }
}
