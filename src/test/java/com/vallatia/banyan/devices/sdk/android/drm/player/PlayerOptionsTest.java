/*
 * Tests the player activity's behaviour outside the PlayReady licence path, on the default
 * ExoPlayer and on the native player. It covers HLS audio renditions, TV keys and the options
 * dialog, DASH TTML and PNG subtitles, the live prompt, cellular prompts, error codes, and some
 * player and control-view calls made directly. Each test gets a fresh PlayerHost serving an HLS
 * master playlist and a media playlist. Most start the activity and wait until the total-time
 * label shows the content's length. They then act through views, key events, broadcasts or private
 * fields read by reflection. Otto subscribers on the event singletons collect language changes and
 * error codes and are unregistered afterwards.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;
import com.obdaren.omaitvapp.R;
import com.squareup.otto.Subscribe;
import com.vallatia.banyan.devices.sdk.android.drm.delegate.LivePromptData;
import com.vallatia.whitebeam.cordova.event.EventHandler;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's other jobs: audio languages, TV keys and options, the live prompt, PNG and TTML subtitles,
 * the cellular prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFileObserver.class)
public class PlayerOptionsTest {

    /**
     * Two audio renditions in group a, English and Spanish, and one 720p variant that uses them;
     * the rendition playlists have no reply and get 404.
     */
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"eng\",URI=\"eng.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Spanish\",LANGUAGE=\"spa\",URI=\"spa.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720,AUDIO=\"a\"\nvideo.m3u8\n";
    /**
     * One 60 s segment and an end tag make a finished playlist, which the total-time label shows
     * as 1:00.
     */
    private static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:60.0,\nseg0.ts\n#EXT-X-ENDLIST\n";

    private PlayerHost host;
    /**
     * Filled by analytics; tests wait for it to become non-empty.
     */
    private final List<PlayerEvent> languageChanges = new ArrayList<>();
    /**
     * Otto finds the Subscribe method by its PlayerEvent parameter; only LANGUAGE_CHANGE events
     * are kept.
     */
    private final Object analytics = new Object() {
        @Subscribe
        public void on(PlayerEvent event) {
            if (event.getEventType() == PlayerEvent.Type.LANGUAGE_CHANGE) {
                languageChanges.add(event);
            }
        }
    };

    @Before
    public void startServer() throws Exception {
        // EventHandler is a singleton, so the subscriber is added here and removed in stop;
        // otherwise it would keep receiving events in later tests.
        EventHandler.getInstance().register(analytics);
        host = new PlayerHost();
        host.replies.put("/master.m3u8", new PlayerHost.Reply(200, MASTER));
        host.replies.put("/video.m3u8", new PlayerHost.Reply(200, MEDIA));
    }

    @After
    public void stop() {
        EventHandler.getInstance().unregister(analytics);
        host.close();
    }

    private boolean playing() {
        // Reads the activity's private player field by reflection, so it needs a started activity.
        PIKSPlayer player = ReflectionHelpers.getField(host.activity, "player");
        return player.isPlaying();
    }

    private Intent intent() {
        // /licence/ has no reply, so any licence request gets 404.
        return host.intent(host.url("/master.m3u8"), host.url("/licence/"));
    }

    private void play(Intent intent) {
        play(intent, "1:00");
    }

    private void play(Intent intent, String duration) {
        host.start(intent);
        // Waits until the total-time label reads the content's length.
        host.await("the video to play", () -> duration.equals(host.text(R.id.totalTime)));
    }

    @Test
    public void theAudioTracksFillTheLanguageSpinnerAndAChoiceSelectsItsTrack() {
        play(intent());
        Spinner languages = host.view(R.id.languageSelector);
        // The labels come from the renditions' NAME attributes.
        assertEquals(2, languages.getAdapter().getCount());
        assertEquals("English", languages.getAdapter().getItem(0));
        assertEquals("Spanish", languages.getAdapter().getItem(1));

        // The choice is expected to post a LANGUAGE_CHANGE event to the bus while playback
        // continues.
        languages.setSelection(1);
        host.await("the language change", () -> !languageChanges.isEmpty());
        assertTrue(playing());
    }

    /**
     * Runs with the television resource qualifier.
     */
    @Test
    @Config(qualifiers = "television")
    public void tvKeysStepFastForwardPauseAndOpenTheOptions() {
        play(intent());

        // Each FAST_FORWARD press steps the speed label: 2x after the first press, 4x after the
        // second.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        assertEquals("2x", host.text(R.id.ffSpeed));
        host.play(1000);
        // One step of 5 s from where the player was a second later
        host.await("the jump", () -> host.view(R.id.seekBar).isEnabled() && host.text(R.id.currTime).matches("0:0[67]"));
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        assertEquals("4x", host.text(R.id.ffSpeed));

        // PLAY_PAUSE toggles, and the test checks it both ways.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertFalse(playing());
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(playing());

        // MENU opens the options dialog; clicking its Spanish row changes the language and closes
        // the dialog.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        host.await("the options", () -> ShadowDialog.getLatestDialog() != null);
        Dialog options = ShadowDialog.getLatestDialog();
        TextView spanish = options.findViewById(1001);
        assertEquals("Spanish", spanish.getText().toString());
        spanish.performClick();
        host.await("the choice", () -> !languageChanges.isEmpty());
        assertFalse(options.isShowing());
    }

    @Test
    public void theTextTracksFillTheSubtitleSpinnerAndAChosenTracksCuesShow() {
        // A static 60 s DASH period with one video set and two TTML text sets; only the Spanish
        // document gets a reply.
        host.replies.put("/video.mpd", new PlayerHost.Reply(200, "<MPD type=\"static\" mediaPresentationDuration=\"PT60S\">"
                + "<Period><AdaptationSet mimeType=\"video/mp4\"><Representation id=\"v\" bandwidth=\"800000\"/>"
                + "</AdaptationSet>" + textSet("eng") + textSet("spa") + "</Period></MPD>"));
        host.replies.put("/subs_spa.ttml", new PlayerHost.Reply(200, "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"00:00:01.000\" end=\"00:00:30.000\">Hola</p></div></body></tt>"));
        play(host.intent(host.url("/video.mpd"), host.url("/licence/")), "1:00");
        Spinner subtitles = host.view(R.id.subtitleTrackSpinner);
        // Unlike the PlayReady path there is no Off row here: row 0 is eng and row 1 is spa.
        assertEquals("eng", subtitles.getAdapter().getItem(0));
        assertEquals("spa", subtitles.getAdapter().getItem(1));

        // Cues reach the text view only once the player's subtitle update has handed it over.
        PIKSPlayer player = ReflectionHelpers.getField(host.activity, "player");
        // The wrapper held in the player's mediaPlayer field. Its subtitleTextView is null until
        // the first subtitle update, so the choice is made only after that.
        Object exoPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        host.await("the subtitle view", () -> ReflectionHelpers.getField(exoPlayer, "subtitleTextView") != null);
        // Row 1, spa, whose BaseURL resolves against the MPD to /subs_spa.ttml.
        chooseSubtitle(1);
        host.play(500);
        host.await("the track's document", () -> host.request("/subs_spa.ttml") != null);
        // The document loads on a thread of its own in real time: the player's clock moves in
        // small steps so that it can't run past the cue before the document is read.
        host.await("the cue", () -> {
            host.play(20);
            return "Hola".equals(host.text(R.id.textViewSubtitle));
        });
        // The cue leaves the screen when it ends.
        host.play(30000);
        // The 30 s just run start a little past 1 s, so the clock reaches beyond the cue's end at
        // 0:30.
        host.await("the cue's end", () -> "".equals(host.text(R.id.textViewSubtitle)));
    }

    private static String textSet(String language) {
        // The language code is used as the set's lang, the Representation id and the file name, so
        // subs_<lang>.ttml resolves next to the MPD.
        return "<AdaptationSet mimeType=\"application/ttml+xml\" lang=\"" + language + "\"><Representation id=\""
                + language + "\" bandwidth=\"1000\"><BaseURL>subs_" + language + ".ttml</BaseURL></Representation>"
                + "</AdaptationSet>";
    }

    @Test
    public void theLivePromptPausesWhenUnansweredAndOkCarriesOn() {
        LivePromptData prompt = new LivePromptData();
        prompt.setTimeout_interval(1);
        prompt.setMessage("Still watching?");
        prompt.setButton_text("Yes");
        Intent intent = intent();
        intent.putExtra("LIVE", true);
        intent.putExtra("LIVE_PROMPT_SETTINGS", prompt);
        play(intent);

        host.await("the prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Still watching?", ((TextView) dialog.findViewById(R.id.textViewPromptMessage)).getText().toString());
        assertEquals("Yes", ((TextView) dialog.findViewById(R.id.buttonPromptOk)).getText().toString());
        // Left unanswered, the prompt pauses playback; clicking OK then resumes it and dismisses
        // the dialog.
        host.await("the pause", () -> !playing());

        dialog.findViewById(R.id.buttonPromptOk).performClick();
        assertTrue(playing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aChosenPngSubtitleShowsOverTheVideoInItsTime() throws Exception {
        // Both files come from test resources beside this class and are served under /subs.
        host.replies.put("/subs/en.xml", new PlayerHost.Reply(200, resource("png_subtitles.xml")));
        host.replies.put("/subs/s1.png", new PlayerHost.Reply(200, resource("subtitle.png")));
        // pngIntent plays the media playlist directly and offers two choices: Off, and English at
        // the given location.
        play(pngIntent(host.url("/subs/en.xml")));

        chooseSubtitle(1);
        host.await("the subtitles file", () -> host.request("/subs/en.xml") != null);
        // Moves the player's clock 2 s so that the timed image can appear.
        host.play(2000);
        ImageView image = host.view(R.id.imageViewSubtitle);
        host.await("the subtitle image", () -> image.getDrawable() != null);

        // The expected geometry is 100 and 520 scaled by the group's width over 720; for example,
        // a 1440-wide group gives x 200 and width 1040.
        float scaleX = host.view(R.id.videoSurfaceViewGroup).getWidth() / 720f;
        assertEquals(100 * scaleX, image.getX(), 0.5f);
        assertEquals(Math.round(520 * scaleX), image.getLayoutParams().width);
    }

    @Test
    public void aSubtitleFileThatCantBeLoadedShowsNothing() {
        // /subs/missing.xml has no reply, so the server answers 404.
        play(pngIntent(host.url("/subs/missing.xml")));

        chooseSubtitle(1);
        host.await("the subtitles file", () -> host.request("/subs/missing.xml") != null);
        host.play(2000);
        // 0:02 or 0:03, because the clock moved 2 s from near the start.
        host.await("the position to advance", () -> host.text(R.id.currTime).matches("0:0[23]"));

        // No image after the failed load, while playback carried on.
        assertNull(((ImageView) host.view(R.id.imageViewSubtitle)).getDrawable());
    }

    @Test
    public void onCellularTheMessageAsksAndOkCarriesOn() {
        Intent intent = intent();
        // With cellular allowed, the player asks before going on instead of ending.
        intent.putExtra("CELLULAR_ENABLED", true);
        play(intent);

        toCellular();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is the ConnectivityMessage text that PlayerHost.intent sets.
        assertEquals("Use cellular data?", shadowOf(dialog).getMessage().toString());
        assertFalse(playing());

        // OK resumes playback without finishing the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await("playback again", this::playing);
        assertFalse(host.activity.isFinishing());
        // The player goes on as before the prompt: controls usable, spinner gone, time moving.
        host.await("the controls", () -> host.view(R.id.seekBar).isEnabled() && host.view(R.id.playButton).isEnabled());
        assertEquals(View.GONE, host.view(R.id.progressBarBuffering).getVisibility());
        String time = host.text(R.id.currTime);
        host.play(2000);
        host.await("the time to move", () -> !time.equals(host.text(R.id.currTime)));
    }

    @Test
    public void onCellularWithoutCellularEnabledThePlayerEndsWith7() {
        play(intent());

        toCellular();
        // 5 s of clock lets the player react to the network change and finish.
        host.play(5000);

        assertTrue(host.activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.activity).getResultCode());
        assertEquals(7, shadowOf(host.activity).getResultIntent().getIntExtra("ERROR_CODE", 0));
    }

    /** The network changes to cellular, and the system says so. */
    private void toCellular() {
        ConnectivityManager cm = host.activity.getSystemService(ConnectivityManager.class);
        // Makes the active network a mobile one, connected and available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is what the player's receiver acts on; idling the looper then delivers it
        // on the main thread.
        host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the spinner tells its listener of a choice: with the chosen row's view. */
    private void chooseSubtitle(int position) {
        Spinner spinner = host.view(R.id.subtitleTrackSpinner);
        // Calls the listener directly, passing the adapter's row view as the selected view and the
        // position as both position and id.
        spinner.getOnItemSelectedListener().onItemSelected(spinner,
                spinner.getAdapter().getView(position, null, spinner), position, position);
    }

    private Intent pngIntent(String location) {
        Intent intent = host.intent(host.url("/video.m3u8"), host.url("/licence/"));
        intent.putExtra("SUBTITLE_TYPE", "PNG");
        intent.putExtra("SUBTITLE_CHOICES", "{\"choices\":[{\"display_name\":\"Off\"},"
                + "{\"display_name\":\"English\",\"location\":\"" + location + "\"}]}");
        return intent;
    }

    private static byte[] resource(String name) throws Exception {
        // The name resolves relative to this class's package; a missing resource fails with the
        // name as the message.
        try (InputStream in = PlayerOptionsTest.class.getResourceAsStream(name)) {
            assertNotNull(name, in);
            return in.readAllBytes();
        }
    }

    /** Plays 10 s of mp4 on the native player, with the events that its media schedules. */
    private void playMp4(Consumer<ShadowMediaPlayer.MediaInfo> events) {
        String url = host.url("/video.mp4");
        // 10000 ms of media and no preparation delay; the shadow, not the server, supplies this
        // URL's media.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
        events.accept(info);
        // The shadow looks the info up by DataSource, so it must equal the one the player builds
        // from the same URL.
        ShadowMediaPlayer.addMediaInfo(source(url), info);
        play(host.intent(url, host.url("/licence/")), "0:10");
    }

    @Test
    public void aMetadataUpdateWithoutAVideoBitrateLeavesTheNativePlayerPlaying() {
        // Info code 802, the platform's metadata-update code, at 1 s with extra 0.
        playMp4(info -> info.scheduleInfoAtOffset(1000, 802, 0));
        host.play(3000);
        // 3 s of clock takes the position to 0:03 only if playback kept going.
        host.await("the position to advance", () -> "0:03".equals(host.text(R.id.currTime)));
    }

    private static DataSource source(String url) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url));
    }

    /** The codes of the errors that the player posts while the step runs; atError runs on each. */
    private List<Integer> errors(Runnable step, Runnable atError) {
        List<Integer> errors = new ArrayList<>();
        // Subscribes on the core EventHandler, a different bus from the one analytics is
        // registered on.
        Object listener = new Object() {
            @Subscribe
            public void on(com.vallatia.mediaplayer.android.core.notification.PlayerEvent event) {
                if (event.getResult() == com.vallatia.mediaplayer.android.core.notification.PlayerEvent.Result.ERROR) {
                    errors.add(event.getErrorCode());
                    // atError runs inside the event callback, so it sees the state at the moment
                    // the error is posted.
                    atError.run();
                }
            }
        };
        com.vallatia.mediaplayer.android.core.notification.EventHandler.getInstance().register(listener);
        try {
            step.run();
            // One more second of clock lets any errors the step scheduled arrive.
            host.play(1000);
        } finally {
            // Unregistering in finally keeps a failing step from leaving the listener on the
            // singleton bus.
            com.vallatia.mediaplayer.android.core.notification.EventHandler.getInstance().unregister(listener);
        }
        return errors;
    }

    private List<Integer> startErrors(String videoUrl) {
        // Does nothing at each error; only the codes are kept.
        return errors(() -> host.start(host.intent(videoUrl, host.url("/licence/"))), () -> { });
    }

    @Test
    public void aMissingFileIsReportedOnce() {
        // A plain file path, not a server URL; comparing with List.of also checks that the error
        // arrives exactly once.
        assertEquals(List.of(1401), startErrors("/sdcard/missing.mp4"));
    }

    @Test
    public void aVideoThatCantBeOpenedEndsThePlayerWith1404() {
        String url = host.url("/video.mp4");
        // setDataSource for this source throws the IOException, so the video can't be opened.
        ShadowMediaPlayer.addException(source(url), new IOException("unreachable"));
        assertEquals(List.of(1404), startErrors(url));
        assertEquals(1404, shadowOf(host.activity).getResultIntent().getIntExtra("ERROR_CODE", 0));
    }

    @Test
    public void aPlaybackErrorReleasesThePlayerAndAPlayClickThenDoesNothing() {
        // An error at 1 s, with what set to UNKNOWN and extra set to IO.
        playMp4(info -> info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        PIKSPlayer player = ReflectionHelpers.getField(host.activity, "player");
        // The platform MediaPlayer, two private fields down inside the wrapper.
        MediaPlayer platform = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mediaPlayer"), "mediaPlayer");
        List<ShadowMediaPlayer.State> states = new ArrayList<>();
        // The step runs 1 s of clock to reach the scheduled error. The state is read as the error
        // is posted, and END shows that the player was already released.
        assertEquals(List.of(1), errors(() -> host.play(1000), () -> states.add(shadowOf(platform).getState())));
        assertEquals(List.of(ShadowMediaPlayer.State.END), states);
        // A click after release must not throw; the test asserts nothing beyond that.
        host.view(R.id.playButton).performClick();
    }

    @Test
    public void aPackshotWithoutACastDelegateIsKept() throws Exception {
        // The PNG resource serves as the packshot image.
        host.replies.put("/packshot.png", new PlayerHost.Reply(200, resource("subtitle.png")));
        Intent intent = intent();
        intent.putExtra("PACKSHOT", host.url("/packshot.png"));
        play(intent);
        PIKSPlayer player = ReflectionHelpers.getField(host.activity, "player");
        // The player keeps the loaded image in mPackShot and goes on playing, though no cast
        // delegate was given.
        host.await("the packshot", () -> ReflectionHelpers.getField(player, "mPackShot") != null);
        assertTrue(playing());
    }

    @Test
    public void aFailureOtherThanAnIoErrorEndsThePlayerWithAnError() {
        // Protected for another DRM system only, so the Widevine session finds no init data.
        host.replies.put("/video.mpd", new PlayerHost.Reply(200, "<MPD type=\"static\" mediaPresentationDuration=\"PT60S\">"
                + "<Period><AdaptationSet mimeType=\"video/mp4\"><ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\"/>"
                + "<Representation id=\"v\" bandwidth=\"800000\"/></AdaptationSet></Period></MPD>"));
        Activity activity = host.start(host.intent(host.url("/video.mpd"), host.url("/licence/")));
        // Unlike an I/O error, this failure finishes the activity with RESULT_CANCELED.
        host.await("the activity to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("ERROR_CODE", 0));
    }

    @Test
    public void theExoPlayerBeforeItsSourceOnANewSourceAndAfterItsRelease() throws Exception {
        host.replies.put("/other.m3u8", new PlayerHost.Reply(200, MEDIA));
        Context app = RuntimeEnvironment.getApplication();
        // Built directly, with TYPE_HLS and an empty header map, outside any activity.
        PIKSExoPlayer exo = new PIKSExoPlayer(app, PIKSExoPlayer.TYPE_HLS, new HashMap<>(), null);
        // Before any source it reports not playing, and release on it must not throw.
        assertFalse(exo.isPlaying());
        exo.release();
        int[] prepared = {0};
        exo.setOnPreparedListener(mp -> prepared[0]++);
        exo.setDataSource(app, Uri.parse(host.url("/video.m3u8")));
        host.await("the prepare", () -> prepared[0] == 1);
        // Buffering mid-stream is no new prepare.
        exo.onStateChanged(true, ExoPlayer.STATE_BUFFERING);
        exo.onStateChanged(true, ExoPlayer.STATE_READY);
        assertEquals(1, prepared[0]);
        // A new source prepares again, bringing the count to 2, and requests the new playlist.
        exo.setDataSource(app, Uri.parse(host.url("/other.m3u8")));
        host.await("the new source", () -> prepared[0] == 2 && host.request("/other.m3u8") != null);
        // Cleared so that the check below only finds the reload made after release.
        host.requests.clear();
        exo.release();
        // prepare after release builds a new player for the last source, giving count 3 and a
        // fresh request.
        exo.prepare();
        host.await("a new player", () -> prepared[0] == 3 && host.request("/other.m3u8") != null);
        TextView rotated = new TextView(app);
        // The second call replaces the first view, as when a rotation brings a new TextView.
        exo.showTTMLSubtitle(new TextView(app), 0);
        exo.showTTMLSubtitle(rotated, 0);
        assertSame(rotated, ReflectionHelpers.getField(exo, "subtitleTextView"));
        exo.release();
    }

    @Test
    @Config(qualifiers = "television")
    public void theControlsShowOneSpeedTakeLaterChoicesAndLetGoOfTheBarsOnRelease() {
        play(intent());
        VideoControlView controls = ReflectionHelpers.getField(ReflectionHelpers.getField(host.activity, "player"), "controlView");
        // Only the direction shown last keeps its speed label, so rewindSpeed hides once fast
        // forward shows.
        controls.show(false, VideoControlViewActions.REWIND, "2x");
        controls.show(false, VideoControlViewActions.FAST_FORWARD, "2x");
        assertEquals(View.GONE, host.view(R.id.rewindSpeed).getVisibility());
        controls.addLanguageItems(new ArrayList<>(Arrays.asList("English")));
        // The later, longer list is taken, and the selector stays enabled.
        controls.addLanguageItems(new ArrayList<>(Arrays.asList("English", "Spanish")));
        assertTrue(host.view(R.id.languageSelector).isEnabled());
        controls.addSubtitleItems(new String[] {"Off"});
        controls.addSubtitleItems(new String[] {"Off", "eng"});
        assertTrue(host.view(R.id.subtitleTrackSpinner).isEnabled());

        // After release the controls no longer react to system UI changes, so the margin set to 7
        // stays 7.
        controls.release();
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) host.view(R.id.textViewSubtitle).getLayoutParams();
        margins.bottomMargin = 7;
        host.activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        assertEquals(7, margins.bottomMargin);
    }
}
