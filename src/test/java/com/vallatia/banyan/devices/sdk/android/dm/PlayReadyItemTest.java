/*
 * Downloads a bundle of PlayReadyContent items, with and without the PIKSFactoryPRItemHandler
 * registered for that type. The server is DmHost plus a /licence endpoint that records each
 * challenge body and answers with a SOAP licence naming the challenge's KID. Licence outcomes
 * reach the test through onLicence, subscribed on the shared EventHandler bus in setUp; download
 * outcomes come from host's event list. licenceStatus lets a test make the endpoint fail. tearDown
 * unregisters the subscriber and the handler, so neither carries into the next test through these
 * singletons.
 */
package com.vallatia.banyan.devices.sdk.android.dm;

import android.content.SharedPreferences;

import com.squareup.otto.Subscribe;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.HandlerStore;
import com.vallatia.banyan.devices.sdk.android.dm.notification.DownloadProcessEvent;
import com.vallatia.banyan.devices.sdk.android.dm.notification.EventHandler;
import com.vallatia.banyan.devices.sdk.android.dm.notification.PIKSLicenceAcquisitionEvent;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.PIKSFactoryPRItemHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.vallatia.banyan.devices.sdk.android.dm.DmHost.desc;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Items of type "PlayReadyContent" with the drm side's item handler: their licence comes from the
 * licence server of their options through the PlayReady client before the bundle downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayReadyItemTest {

    /**
     * Key id of the main item; it goes into the manifest options as given and must appear verbatim
     * between KID tags in the challenge.
     */
    private static final String KID = "AAECAwQFBgcICQoLDA0ODw==";

    private DmHost host;
    /**
     * The served 4000-byte body, compared with the downloaded file.
     */
    private byte[] item;
    /** Bodies of the requests the licence server got. */
    private final List<String> challenges = new CopyOnWriteArrayList<>();
    /**
     * Filled by onLicence and read by the test, as challenges is filled by the server handler,
     * hence copy-on-write lists.
     */
    private final List<PIKSLicenceAcquisitionEvent> licences = new CopyOnWriteArrayList<>();
    /** The licence server's HTTP status. */
    private volatile int licenceStatus = 200;

    @Before
    public void setUp() throws Exception {
        host = new DmHost();
        item = DmHost.bytes(4000, 7);
        host.content.put("/items/pr.ismv", item);
        // Item options: kid, a licenceURL pointing at this host's /licence endpoint, and
        // challengeCustomData, which the challenge must carry as CustomData.
        host.put("/pr.json", "{\"identifier\":\"pr\",\"name\":\"PlayReady bundle\",\"items\":[{\"url\":\""
                + host.url("/items/pr.ismv") + "\",\"type\":\"PlayReadyContent\",\"mimeType\":\"video/mp4\",\"size\":4000,"
                + "\"options\":{\"kid\":\"" + KID + "\",\"licenceURL\":\"" + host.url("/licence")
                + "\",\"challengeCustomData\":\"token-7\"}}]}");
        // A licence server: it grants a licence for the key id of each challenge.
        host.server.createContext("/licence", exchange -> {
            String challenge = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            challenges.add(challenge);
            // Takes the text between <KID> and </KID>, and (?s) lets the match span line breaks. A
            // body without a KID tag is left whole and echoed inside the licence.
            String kid = challenge.replaceAll("(?s).*<KID>(.*?)</KID>.*", "$1");
            byte[] body = licence(kid).getBytes(StandardCharsets.UTF_8);
            // The challenge is recorded before the status check, so a failing server still counts
            // one challenge, as the server-error test expects.
            if (licenceStatus != 200) {
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(licenceStatus, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Registered so that onLicence receives licence events from the bus.
        EventHandler.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventHandler.getInstance().unregister(this);
        // HandlerStore is a singleton; a handler left registered would make PlayReady items in
        // later tests ask for licences.
        HandlerStore.getInstance().removeHandler("PlayReadyContent");
        host.close();
    }

    /**
     * A SOAP licence response whose License element names the kid, so it shows which challenge it
     * answers. Tests compare the event's licence copy with this whole document.
     */
    private static String licence(String kid) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><AcquireLicenseResponse xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\"><AcquireLicenseResult>"
                + "<Response><LicenseResponse><Licenses><License>licence-for-" + kid + "</License></Licenses></LicenseResponse></Response>"
                + "</AcquireLicenseResult></AcquireLicenseResponse></soap:Body></soap:Envelope>";
    }

    @Subscribe
    public void onLicence(PIKSLicenceAcquisitionEvent event) {
        licences.add(event);
    }

    private DownloadProcessEvent downloadPr() {
        host.manager().downloadBundleForManifestURL(host.manifestUri("/pr.json"));
        return host.awaitEvent("pr completed", desc("pr", "Download completed"));
    }

    @Test
    public void playReadyItemGetsItsLicenceBeforeDownloading() throws Exception {
        host.manager().addItemHandler("PlayReadyContent", new PIKSFactoryPRItemHandler());

        downloadPr();

        // Exactly one challenge, carrying the manifest's kid and its custom data. There must be
        // one OK licence event for the item's URL whose licence copy equals the server's full
        // response, and the item must still download intact.
        assertEquals(1, challenges.size());
        assertTrue(challenges.get(0), challenges.get(0).contains("<KID>" + KID + "</KID>"));
        assertTrue(challenges.get(0), challenges.get(0).contains("<CustomData>token-7</CustomData>"));
        assertEquals(1, licences.size());
        PIKSLicenceAcquisitionEvent event = licences.get(0);
        assertEquals(PIKSLicenceAcquisitionEvent.Result.OK, event.getResult());
        assertEquals(host.url("/items/pr.ismv"), event.getItemManifest().getUrl());
        assertArrayEquals(licence(KID).getBytes(StandardCharsets.UTF_8), event.getLicenseCopy());
        assertArrayEquals(item, Files.readAllBytes(new File(host.bundleFolder("pr"), "pr.ismv").toPath()));
    }

    @Test
    public void refreshLicenseAcquiresItAgain() {
        host.manager().addItemHandler("PlayReadyContent", new PIKSFactoryPRItemHandler());
        downloadPr();

        // refereshLicense by bundle id must send a second challenge and post a second licence
        // event, OK again.
        host.manager().refereshLicense("pr");

        host.await("a second licence", () -> licences.size() == 2);
        assertEquals(2, challenges.size());
        assertEquals(PIKSLicenceAcquisitionEvent.Result.OK, licences.get(1).getResult());
    }

    @Test
    public void removedHandlerLeavesTheItemAPlainDownload() throws Exception {
        host.manager().addItemHandler("PlayReadyContent", new PIKSFactoryPRItemHandler());

        // Removing the handler before the download leaves PlayReadyContent unhandled, so no
        // challenge is sent and the item downloads as an ordinary file.
        host.manager().removeItemHandler("PlayReadyContent");
        downloadPr();

        assertTrue(challenges.isEmpty());
        assertTrue(licences.isEmpty());
        assertArrayEquals(item, Files.readAllBytes(new File(host.bundleFolder("pr"), "pr.ismv").toPath()));
    }

    @Test
    public void licenceServerErrorFailsTheBundleBeforeItsItems() {
        host.manager().addItemHandler("PlayReadyContent", new PIKSFactoryPRItemHandler());
        // The licence endpoint now answers 500 with no body.
        licenceStatus = 500;

        host.manager().downloadBundleForManifestURL(host.manifestUri("/pr.json"));

        DownloadProcessEvent error = host.awaitEvent("error", e -> e.getResult() == DownloadProcessEvent.Result.ERROR);
        assertEquals("pr", error.getManifestIdentifier());
        // The bundle fails with error code 4 after the one challenge. It posts no licence event
        // and makes no request for the item, so the licence step comes before item downloads.
        assertEquals(4, error.getErrorCode());
        assertEquals(1, challenges.size());
        assertTrue(licences.isEmpty());
        assertTrue(host.itemRequests.isEmpty());
    }

    @Test
    public void itemWithAnEmptyKidFailsOnceWithoutAskingForALicence() {
        host.manager().addItemHandler("PlayReadyContent", new PIKSFactoryPRItemHandler());
        // Same item type, but with an empty kid string and no challengeCustomData or size.
        host.put("/nokid.json", "{\"identifier\":\"nokid\",\"name\":\"No kid\",\"items\":[{\"url\":\"" + host.url("/items/pr.ismv")
                + "\",\"type\":\"PlayReadyContent\",\"mimeType\":\"video/mp4\",\"options\":{\"kid\":\"\",\"licenceURL\":\"" + host.url("/licence") + "\"}}]}");

        host.manager().downloadBundleForManifestURL(host.manifestUri("/nokid.json"));
        DownloadProcessEvent error = host.awaitEvent("error", e -> e.getResult() == DownloadProcessEvent.Result.ERROR);
        // Waiting for idle tasks and one more await pass gives a second error time to be posted
        // before the errors are counted.
        host.awaitTasksIdle();
        host.await("the looper", () -> true);

        // Error code 110 in exactly one ERROR event, with neither a challenge nor an item request.
        assertEquals(110, error.getErrorCode());
        assertEquals(1, host.events.stream().filter(e -> e.getResult() == DownloadProcessEvent.Result.ERROR).count());
        assertTrue(challenges.isEmpty());
        assertTrue(host.itemRequests.isEmpty());
    }

    @Test
    public void deletingABundleDeletesTheLicenceOfEachItem() {
        host.manager().addItemHandler("PlayReadyContent", new PIKSFactoryPRItemHandler());
        // A second key id, so the bundle holds two licensed items.
        String kid2 = "EBESExQVFhcYGRobHB0eHw==";
        host.content.put("/items/pr2.ismv", item);
        host.put("/two.json", "{\"identifier\":\"two\",\"name\":\"Two\",\"items\":[" + prItem("/items/pr.ismv", KID) + ","
                + prItem("/items/pr2.ismv", kid2) + "]}");
        host.manager().downloadBundleForManifestURL(host.manifestUri("/two.json"));
        host.awaitEvent("two completed", desc("two", "Download completed"));
        // The PlayReady client's shared-preferences licence store, keyed by key id. Both keys must
        // be present after the download and both gone after the bundle is cancelled.
        SharedPreferences store = host.app.getSharedPreferences("com.microsoft.playready2.licenses", 0);
        assertTrue(store.contains(KID) && store.contains(kid2));

        host.manager().cancelBundle("two");
        host.awaitEvent("two deleted", desc("two", "Bundle Deleted"));

        assertFalse(store.contains(KID));
        assertFalse(store.contains(kid2));
    }

    /**
     * JSON for one PlayReadyContent item with the given path and key id, pointing at this host's
     * licence endpoint, with no custom data.
     */
    private String prItem(String path, String kid) {
        return "{\"url\":\"" + host.url(path) + "\",\"type\":\"PlayReadyContent\",\"mimeType\":\"video/mp4\",\"options\":{\"kid\":\""
                + kid + "\",\"licenceURL\":\"" + host.url("/licence") + "\"}}";
    }
}
