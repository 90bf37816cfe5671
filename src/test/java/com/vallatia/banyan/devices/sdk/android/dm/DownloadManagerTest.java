/*
 * Runs the download manager against DmHost's local server, serving two items of 3000 and 5000
 * bytes in the bundle-1 manifest. Tests cover downloads from a manifest URL or object, delegate
 * headers on item requests, manifest and item errors and their codes, schema failures, deleting
 * items, status reports and storage queries. Each test builds a new host in setUp and closes it in
 * tearDown.
 */
package com.vallatia.banyan.devices.sdk.android.dm;

import com.google.gson.Gson;
import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleData;
import com.vallatia.banyan.devices.sdk.android.dm.dao.Item;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.notification.DownloadProcessEvent;
import com.vallatia.banyan.devices.sdk.android.dm.service.DownloadService;
import com.vallatia.banyan.devices.sdk.android.dm.service.StoreManager;
import com.vallatia.banyan.devices.sdk.android.dm.util.FileUtil;
import com.vallatia.banyan.devices.sdk.android.dm.util.JSONSchemaValidator;
import com.vallatia.whitebeam.cordova.MyPIKSDownloadHttpDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import static com.vallatia.banyan.devices.sdk.android.dm.DmHost.desc;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private DmHost host;
    private byte[] a;
    private byte[] b;

    @Before
    public void setUp() throws Exception {
        host = new DmHost();
        // Different seeds make the two items differ, and their sizes add up to the 8000 total that
        // the progress test expects.
        a = DmHost.bytes(3000, 1);
        b = DmHost.bytes(5000, 2);
        host.content.put("/items/a.bin", a);
        host.content.put("/items/b.bin", b);
        // The items go into content before the manifest is built, because manifest() reads their
        // sizes from it.
        host.put("/bundle.json", host.manifest("bundle-1", "/items/a.bin", "/items/b.bin"));
    }

    @After
    public void tearDown() {
        host.close();
    }

    private DownloadProcessEvent downloadBundle1() {
        // Waits only for the completion event of bundle-1; the tests that use it check files, rows
        // or status afterwards.
        host.manager().downloadBundleForManifestURL(host.manifestUri("/bundle.json"));
        return host.awaitEvent("bundle-1 completed", desc("bundle-1", "Download completed"));
    }

    @Test
    public void manifestUrlDownloadsItemsWithDelegateHeadersAndReportsProgress() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Session", "s-42");
        // The delegate's headers should appear on every request for an item.
        host.manager().setHttpDelegate(new MyPIKSDownloadHttpDelegate(headers));

        DownloadProcessEvent done = downloadBundle1();

        assertTrue("the service passed the native tamper check", DownloadService.isServiceStarted());
        assertEquals(DownloadProcessEvent.Result.OK, done.getResult());
        assertNotNull(host.find(desc("bundle-1", "Bundle Accepted")));
        DownloadProcessEvent progress = host.find(desc("bundle-1", "Bundle in Progress"));
        // The progress total is the sum of the item sizes from the manifest, 3000 + 5000.
        assertEquals(8000f, progress.getTotalBytes(), 0f);
        List<Item> items = done.getStatus().get(0).getItems();
        assertEquals(2, items.size());
        for (Item item : items) {
            assertEquals(Item.ItemState.COMPLETED, item.getState());
        }
        assertArrayEquals(a, Files.readAllBytes(new File(host.bundleFolder("bundle-1"), "a.bin").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(host.bundleFolder("bundle-1"), "b.bin").toPath()));
        assertEquals(2, new StoreManager(host.app).getItems("bundle-1").size());
        // Checked first so the loop below cannot pass without seeing any request.
        assertFalse(host.itemRequests.isEmpty());
        for (com.sun.net.httpserver.Headers h : host.itemRequests) {
            assertEquals("s-42", h.getFirst("X-Session"));
        }
    }

    @Test
    public void manifestObjectDownloadsWithoutFetching() throws Exception {
        // The manifest is parsed into a request object, so the manager has no manifest URL to
        // fetch.
        ManifestRequest request = new Gson().fromJson(host.manifest("bundle-2", "/items/b.bin"), ManifestRequest.class);

        host.manager().downloadBundleForManifest(request);

        host.awaitEvent("bundle-2 completed", desc("bundle-2", "Download completed"));
        assertArrayEquals(b, Files.readAllBytes(new File(host.bundleFolder("bundle-2"), "b.bin").toPath()));
    }

    @Test
    public void manifestWithoutIdentifierGivesError103() {
        // A null identifier leaves that field out of the manifest.
        host.put("/broken.json", host.manifest(null, "/items/a.bin"));

        host.manager().downloadBundleForManifestURL(host.manifestUri("/broken.json"));

        DownloadProcessEvent error = host.awaitEvent("error", e -> e.getResult() == DownloadProcessEvent.Result.ERROR);
        assertEquals(PIKSException.INVALID_MANIFEST_INVALID_IDENTIFIER, error.getErrorCode());
        // The failure comes before any item is requested.
        assertTrue(host.itemRequests.isEmpty());
    }

    @Test
    public void missingItemFailsBundleWithHttpError() {
        // The size still comes from a.bin because manifest() reads it first; only the URL then
        // points to a path with no content, which answers 404.
        host.put("/gone.json", host.manifest("gone", "/items/a.bin").replace("/items/a.bin", "/items/none.bin"));

        host.manager().downloadBundleForManifestURL(host.manifestUri("/gone.json"));

        DownloadProcessEvent error = host.awaitEvent("error", e -> e.getResult() == DownloadProcessEvent.Result.ERROR);
        assertEquals("gone", error.getManifestIdentifier());
        assertEquals(PIKSException.ITEM_HTTP_REQUEST_ERROR, error.getErrorCode());
        // After the error, a status request shows the bundle as FAILED.
        host.manager().requestStatus();
        DownloadProcessEvent status = host.awaitEvent("status", e -> "Bundle Status".equals(e.getDesc()));
        assertEquals("FAILED", status.getStatus().get(0).getStatus());
    }

    @Test
    public void manifestNotFoundGivesHttpError() {
        host.manager().downloadBundleForManifestURL(host.manifestUri("/none.json"));

        DownloadProcessEvent error = host.awaitEvent("error", e -> e.getResult() == DownloadProcessEvent.Result.ERROR);
        assertEquals(PIKSException.ITEM_HTTP_REQUEST_ERROR, error.getErrorCode());
        // The manifest's own 404 is reported as the error's desc.
        assertEquals("404", error.getDesc());
    }

    @Test
    public void itemThatCannotBeFetchedOverHttpFailsBundle() {
        // Only the item URL's scheme changes; the manifest itself is still served over HTTP.
        host.put("/ftp.json", host.manifest("ftp", "/items/a.bin").replace(host.url("/items/a.bin"), "ftp://127.0.0.1/items/a.bin"));

        host.manager().downloadBundleForManifestURL(host.manifestUri("/ftp.json"));

        // Waiting for either outcome means a wrong completion fails the assertion below instead of
        // timing out.
        host.await("ftp failed or completed", () -> host.find(e -> "ftp".equals(e.getManifestIdentifier())
                && (e.getResult() == DownloadProcessEvent.Result.ERROR || "Download completed".equals(e.getDesc()))) != null);
        assertNull(host.find(desc("ftp", "Download completed")));
    }

    @Test
    public void managerStartsWhileSharedStorageIsUnmounted() {
        // With the state unknown, the app's external files folder is null, as the next line
        // checks; creating the manager must still succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);

        assertNull(host.app.getExternalFilesDir(null));

        assertNotNull(host.manager());
    }

    @Test
    public void schemaFailuresMapToTheirCodes() {
        // The schema is the one the app ships as a raw resource.
        String schema = FileUtil.readFileFromRaw(host.app);
        String item = "{\"url\":\"http://127.0.0.1/a\",\"type\":\"video\",\"mimeType\":\"video/mp4\",\"size\":1}";
        // Each case drops or empties one required part: a missing identifier gives 103, a missing
        // or empty name 105, an empty item list 104, and an item without url, mimeType or type
        // gives 106, 107 or 108.
        String[][] cases = {
                {"103", "{\"name\":\"n\",\"items\":[" + item + "]}"},
                {"105", "{\"identifier\":\"i\",\"items\":[" + item + "]}"},
                {"105", "{\"identifier\":\"i\",\"name\":\"\",\"items\":[" + item + "]}"},
                {"104", "{\"identifier\":\"i\",\"name\":\"n\",\"items\":[]}"},
                {"106", "{\"identifier\":\"i\",\"name\":\"n\",\"items\":[" + item.replace("\"url\":\"http://127.0.0.1/a\",", "") + "]}"},
                {"107", "{\"identifier\":\"i\",\"name\":\"n\",\"items\":[" + item.replace("\"mimeType\":\"video/mp4\",", "") + "]}"},
                {"108", "{\"identifier\":\"i\",\"name\":\"n\",\"items\":[" + item.replace("\"type\":\"video\",", "") + "]}"},
        };
        for (String[] c : cases) {
            // fail throws an AssertionError, not a PIKSException, so an accepted case escapes the
            // catch and fails the test.
            try {
                JSONSchemaValidator.validate(c[1], schema);
                fail("accepted " + c[1]);
            } catch (PIKSException e) {
                // The manifest text is the message, so a failure shows which case broke.
                assertEquals(c[1], Integer.parseInt(c[0]), e.getErrorCode());
            }
        }
    }

    @Test
    public void deleteItemRemovesFileAndRow() {
        downloadBundle1();
        StoreManager store = new StoreManager(host.app);
        File folder = host.bundleFolder("bundle-1");

        // One item is deleted by URL alone and the other with its bundle id as well; both rows
        // must go.
        host.manager().deleteItemForItemURL(host.url("/items/a.bin"));
        host.manager().deleteItemForItemURL(host.url("/items/b.bin"), "bundle-1");

        assertFalse(new File(folder, "a.bin").exists());
        assertNull(store.getItem(host.url("/items/a.bin")));
        assertNull(store.getItem(host.url("/items/b.bin")));
        // Deleting the last item also removes the folder.
        assertFalse("the emptied bundle folder goes too", folder.exists());
    }

    @Test
    public void requestStatusReportsCompletedBundle() {
        downloadBundle1();

        host.manager().requestStatus();

        DownloadProcessEvent status = host.awaitEvent("status", e -> "Bundle Status".equals(e.getDesc()));
        BundleData bundle = status.getStatus().get(0);
        assertEquals("bundle-1", bundle.getBundleId());
        assertEquals("COMPLETED", bundle.getStatus());
        assertEquals(2, bundle.getItems().size());
    }

    @Test
    public void storageAnswersFromThisMachine() {
        DownloadManager dm = host.manager();
        File filesDir = host.app.getExternalFilesDir(null);

        // The sizes come from the stats DmHost registered from this machine, so 1 KB fits.
        assertTrue(dm.checkIfStorageSpaceAvailable(1024));
        // 1L << 40 is 1 TiB more than is usable, so it cannot fit.
        assertFalse(dm.checkIfStorageSpaceAvailable(filesDir.getUsableSpace() + (1L << 40)));

        List<ExternalStorageInfo> storages = dm.getExternalStorages();
        assertEquals(filesDir.getAbsolutePath(), storages.get(0).getPath());
        assertTrue(storages.get(0).getFreeSize() > 0);
        // The files folder is listed first and is not selected until setExternalStorage picks it.
        assertFalse(storages.get(0).isSelected());

        // An unknown path is refused; the listed path is accepted and then shows as selected.
        assertFalse(dm.setExternalStorage("/not/a/storage"));
        assertTrue(dm.setExternalStorage(filesDir.getAbsolutePath()));
        assertTrue(dm.getExternalStorages().get(0).isSelected());
    }
}
