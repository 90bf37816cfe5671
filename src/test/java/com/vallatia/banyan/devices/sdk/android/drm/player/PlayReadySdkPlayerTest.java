/*
 * Runs the player activity's PlayReady path end to end under Robolectric. Each test puts a SOAP
 * licence reply into PlayerHost's table next to the Smooth Streaming manifest that setup serves.
 * It then starts the activity with PLAYER_TYPE set to MS_PLAYER and waits on the main looper for a
 * label or for the activity to finish. The main case checks the licence request the player sent
 * and the language, subtitle and position views. The rest check the ERROR_CODE result after a SOAP
 * fault, a failed signature check and an older SDK level, and that audio-only content still plays.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.Spinner;

import com.obdaren.omaitvapp.R;
import com.vallatia.whitebeam.cordova.WBSignatureVerifier;
import com.vallatia.whitebeam.cordova.WBVideoPlayerConfig;
import com.vallatia.whitebeam.cordova.SignatureVerifierConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PlayReady SDK path of the player (PLAYER_TYPE "MS_PLAYER"): on SDK 35 PIKSPlayReadyMPV2 with
 * CustomLicenseAcquisitionPluginV2 over the PlayReady stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFileObserver.class)
public class PlayReadySdkPlayerTest {

    /**
     * Paths the local server answers; host.url turns each into an absolute URL on the server's
     * port.
     */
    private static final String MANIFEST_PATH = "/video.ism/Manifest";
    private static final String LICENCE_PATH = "/licence";
    /**
     * The text StreamIndex's Url template filled in with Bitrate 1000 and start time 0.
     */
    private static final String TEXT_FRAGMENT_PATH = "/video.ism/QualityLevels(1000)/Fragments(text=0)";

    /**
     * A new host per test, so the reply table and the recorded requests start empty each time.
     */
    private PlayerHost host;

    @Before
    public void startServer() throws Exception {
        host = new PlayerHost();
        // Every test gets this manifest; audioOnlyContentPlays overwrites the entry in the same
        // map before it starts the activity.
        host.replies.put(MANIFEST_PATH, new PlayerHost.Reply(200, manifest()));
        // One cue from 0 to 8 s whose br splits the text, so the view shows Hello and world on two
        // lines.
        host.replies.put(TEXT_FRAGMENT_PATH, new PlayerHost.Reply(200, "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"00:00:00.000\" end=\"00:00:08.000\">Hello<br/>world</p></div></body></tt>"));
    }

    @After
    public void stop() {
        // Destroys the activity if one was started and stops the server, freeing its port.
        host.close();
    }

    @Test
    public void smoothStreamingPlaysWithItsLicenceLanguagesAndTtmlText() {
        // &amp; is the XML escape, so the parsed CustomData reads
        // deviceIdHash=hash-1&heartbeatIntervalSeconds=30.
        host.replies.put(LICENCE_PATH, new PlayerHost.Reply(200, licence("deviceIdHash=hash-1&amp;heartbeatIntervalSeconds=30")));

        host.start(msPlayer(host.intent(host.url(MANIFEST_PATH), host.url(LICENCE_PATH))));
        // The manifest's 10 s duration shows as 0:10 once the player knows the content's length.
        host.await("the video to play", () -> "0:10".equals(host.text(R.id.totalTime)));

        // The licence POST carries the headers that PlayerHost.intent gave the download delegate,
        // and the customdata string inside its SOAP body.
        PlayerHost.Request licence = host.request(LICENCE_PATH);
        assertEquals("POST", licence.method);
        assertEquals("session=abc", licence.headers.getFirst("Cookie"));
        assertEquals("kid-1", licence.headers.getFirst("kid"));
        assertEquals("deviceType=phone", licence.headers.getFirst("customdata"));
        assertTrue(new String(licence.body, StandardCharsets.UTF_8).contains("<CustomData>deviceType=phone</CustomData>"));

        // The two audio StreamIndex entries give two languages; the single text stream gives Off
        // plus its language, eng.
        Spinner languages = host.view(R.id.languageSelector);
        assertEquals(2, languages.getAdapter().getCount());
        Spinner subtitles = host.view(R.id.subtitleTrackSpinner);
        assertEquals(2, subtitles.getAdapter().getCount());
        assertEquals("Off", subtitles.getAdapter().getItem(0));
        assertEquals("eng", subtitles.getAdapter().getItem(1));

        // laid out as on screen, so that the spinner has the selected item's view to report
        subtitles.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        subtitles.layout(0, 0, 400, 60);
        // Choosing row 1 (eng) without animation makes the player fetch TEXT_FRAGMENT_PATH and
        // show its cue.
        subtitles.setSelection(1, false);

        host.await("the subtitle text", () -> "Hello\nworld".equals(host.text(R.id.textViewSubtitle)));
        // Checks that the clock is still running after a subtitle has been chosen.
        host.await("the position to advance", () -> !"0:00".equals(host.text(R.id.currTime)));
    }

    @Test
    public void refusedLicenceEndsWithTheServersCode() {
        // A SOAP fault whose detail carries CustomData 1234; the test expects that number back as
        // the ERROR_CODE result.
        host.replies.put(LICENCE_PATH, new PlayerHost.Reply(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>Access denied</faultstring><detail>"
                + "<Exception><StatusCode>0x8004C600</StatusCode><CustomData>1234</CustomData></Exception>"
                + "</detail></soap:Fault></soap:Body></soap:Envelope>"));

        Activity activity = host.start(msPlayer(host.intent(host.url(MANIFEST_PATH), host.url(LICENCE_PATH))));
        // On failure the activity finishes itself, setting RESULT_CANCELED and an ERROR_CODE
        // extra.
        host.await("the activity to finish", activity::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1234, shadowOf(activity).getResultIntent().getIntExtra("ERROR_CODE", 0));
    }

    @Test
    public void customDataWhoseSignatureDoesNotVerifyEndsWith1410() throws Exception {
        // The public key from the player config is registered before the activity starts, because
        // VERIFY_SIGNATURES makes the player check the licence's signature.
        WBSignatureVerifier.addPublicKeyWithTag(WBVideoPlayerConfig.SIGNATURE_PUBLIC_KEY, WBVideoPlayerConfig.SIGNATURE_PUBLIC_TAG);
        // A 256-byte signature of zeros, Base64-encoded without line breaks, which the test
        // expects to fail the check.
        host.replies.put(LICENCE_PATH, new PlayerHost.Reply(200,
                licence("deviceIdHash=hash-1&amp;signature=" + Base64.encodeToString(new byte[256], Base64.NO_WRAP))));
        Intent intent = msPlayer(host.intent(host.url(MANIFEST_PATH), host.url(LICENCE_PATH)));
        // Overwrites the verifySignatures:false config that PlayerHost.intent put in.
        intent.putExtra("PLAYER_CONFIG", "{\"VERIFY_SIGNATURES\":true}");
        intent.putExtra("SIGNATURE_VERIFIER", new SignatureVerifierConnector());

        Activity activity = host.start(intent);
        host.await("the activity to finish", activity::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1410, shadowOf(activity).getResultIntent().getIntExtra("ERROR_CODE", 0));
    }

    /**
     * putExtra replaces PlayerHost.intent's EXO_PLAYER value, so the same Intent now takes the
     * PlayReady SDK path.
     */
    private static Intent msPlayer(Intent intent) {
        return intent.putExtra("PLAYER_TYPE", "MS_PLAYER");
    }

    /**
     * Wraps one Base64 licence and the given CustomData text in a SOAP AcquireLicenseResponse. The
     * text goes in unescaped, so callers must write & as &amp;.
     */
    private static String licence(String customData) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<AcquireLicenseResponse xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\">"
                + "<AcquireLicenseResult><Response><LicenseResponse><Licenses><License>WE9SLWxpY2VuY2U=</License>"
                + "</Licenses><CustomData>" + customData + "</CustomData></LicenseResponse></Response>"
                + "</AcquireLicenseResult></AcquireLicenseResponse></soap:Body></soap:Envelope>";
    }

    /**
     * 10 s of video, two audio languages and one TTML text stream, protected by PlayReady.
     */
    private String manifest() {
        // The PlayReady header names the key id and an LA_URL on this server. /header-licence has
        // no reply, so a request there would get a 404. The tests read the licence request at
        // LICENCE_PATH instead.
        String header = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">"
                + "<DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO>"
                + "<KID>AAECAwQFBgcICQoLDA0ODw==</KID><LA_URL>" + host.url("/header-licence") + "</LA_URL></DATA></WRMHEADER>";
        // UTF-16LE takes two bytes for each character of the header.
        byte[] record = header.getBytes(StandardCharsets.UTF_16LE);
        ByteBuffer object = ByteBuffer.allocate(10 + record.length).order(ByteOrder.LITTLE_ENDIAN);
        // A ten-byte little-endian prefix goes before the record: the whole object's length as an
        // int, two shorts of 1, then the record's byte length. For example, a 300-character header
        // gives a 600-byte record and a 610-byte object.
        object.putInt(10 + record.length).putShort((short) 1).putShort((short) 1).putShort((short) record.length).put(record);
        // Duration and each chunk's d are 100000000 ticks, which is 10 s at Smooth Streaming's
        // default timescale of ten million per second. The object goes into ProtectionHeader as
        // Base64.
        return "<?xml version=\"1.0\"?><SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"100000000\">"
                + "<StreamIndex Type=\"video\" Name=\"video\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">"
                + "<QualityLevel Bitrate=\"800000\" FourCC=\"H264\" MaxWidth=\"1280\" MaxHeight=\"720\"/>"
                + "<c t=\"0\" d=\"100000000\"/></StreamIndex>"
                + "<StreamIndex Type=\"audio\" Name=\"audio_eng\" Language=\"eng\" Url=\"QualityLevels({bitrate})/Fragments(audio_eng={start time})\">"
                + "<QualityLevel Bitrate=\"64000\" FourCC=\"AACL\"/><c t=\"0\" d=\"100000000\"/></StreamIndex>"
                + "<StreamIndex Type=\"audio\" Name=\"audio_spa\" Language=\"spa\" Url=\"QualityLevels({bitrate})/Fragments(audio_spa={start time})\">"
                + "<QualityLevel Bitrate=\"64000\" FourCC=\"AACL\"/><c t=\"0\" d=\"100000000\"/></StreamIndex>"
                + "<StreamIndex Type=\"text\" Name=\"text\" Subtype=\"SUBT\" Language=\"eng\" Url=\"QualityLevels({bitrate})/Fragments(text={start time})\">"
                + "<QualityLevel Bitrate=\"1000\" FourCC=\"TTML\"/><c t=\"0\" d=\"100000000\"/></StreamIndex>"
                + "<Protection><ProtectionHeader SystemID=\"9A04F079-9840-4286-AB92-E65BE0885F95\">"
                + Base64.encodeToString(object.array(), Base64.NO_WRAP) + "</ProtectionHeader></Protection>"
                + "</SmoothStreamingMedia>";
    }

    @Test
    public void refusedLicenceOnTheFirstPlayReadyLibraryEndsWith1402() {
        // A fault with no detail, so it carries no server code of its own; the test expects 1402
        // instead.
        host.replies.put(LICENCE_PATH, new PlayerHost.Reply(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultstring>Access denied</faultstring></soap:Fault></soap:Body></soap:Envelope>"));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18); // API 14 to 18 play on PIKSPlayReadyMP

        Activity activity = host.start(msPlayer(host.intent(host.url(MANIFEST_PATH), host.url(LICENCE_PATH))));
        host.await("the activity to finish", activity::isFinishing);

        assertEquals(1402, shadowOf(activity).getResultIntent().getIntExtra("ERROR_CODE", 0));
    }

    @Test
    public void audioOnlyContentPlays() {
        // The lazy .*? removes only the first StreamIndex, the video one, up to its own closing
        // tag. The manifest has no line breaks that the dot would fail to match.
        host.replies.put(MANIFEST_PATH, new PlayerHost.Reply(200, manifest().replaceFirst("<StreamIndex Type=\"video\".*?</StreamIndex>", "")));
        host.replies.put(LICENCE_PATH, new PlayerHost.Reply(200, licence("deviceIdHash=hash-1")));

        host.start(msPlayer(host.intent(host.url(MANIFEST_PATH), host.url(LICENCE_PATH))));

        // Total time 0:10 shows even though only the audio and text streams are left.
        host.await("the audio to play", () -> "0:10".equals(host.text(R.id.totalTime)));
    }
}
