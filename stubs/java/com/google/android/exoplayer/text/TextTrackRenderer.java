// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer.text, not served): renders
// the selected text track of its source when that track is a TTML document (a DASH text track's
// BaseURL): it reads the document's <p begin end> cues and, as the position moves, hands the
// cues of the moment to the TextRenderer on the given looper (an empty list when none).
package com.google.android.exoplayer.text;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike ExoPlayer, whose renderer decodes subtitle samples read from its SampleSource with
 * subtitle parsers, this stub fetches the whole TTML document from the track's URL on a separate
 * thread and picks out <p> elements with a regular expression, so styles and nested span timing
 * are dropped.
 */
public class TextTrackRenderer extends TrackRenderer {

    private static final String TAG = "TextTrackRenderer";
    private static final Pattern PARAGRAPH = Pattern.compile(
            "<(?:\\w+:)?p\\b([^>]*)>(.*?)</(?:\\w+:)?p>", Pattern.DOTALL);

    private final TextRenderer textRenderer;
    private final Handler handler;
    private int loadedTrack = Integer.MIN_VALUE;
    private volatile List<long[]> times;
    private volatile List<String> texts;
    private String shown;

    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
        super(source, TRACK_TYPE_TEXT);
        this.textRenderer = textRenderer;
        this.handler = new Handler(textRendererLooper);
    }

    @Override
    protected void onPosition(long positionMs, int selectedTrack) {
        if (selectedTrack != loadedTrack) {
            loadedTrack = selectedTrack;
            times = null;
            final String url = getTrackDocumentUrl(selectedTrack);
            if (url != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        load(url);
                    }
                }, TAG).start();
            }
        }
        String text = null;
        List<long[]> currentTimes = times;
        List<String> currentTexts = texts;
        if (currentTimes != null) {
            for (int i = 0; i < currentTimes.size(); i++) {
                if (positionMs >= currentTimes.get(i)[0] && positionMs < currentTimes.get(i)[1]) {
                    text = text == null ? currentTexts.get(i) : text + "\n" + currentTexts.get(i);
                }
            }
        }
        if (!Objects.equals(text, shown)) {
            shown = text;
            final List<Cue> cues = text == null ? Collections.<Cue>emptyList()
                    : Collections.singletonList(new Cue(text));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    textRenderer.onCues(cues);
                }
            });
        }
    }

    private synchronized void load(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            List<long[]> newTimes = new ArrayList<>();
            List<String> newTexts = new ArrayList<>();
            Matcher paragraph = PARAGRAPH.matcher(out.toString(StandardCharsets.UTF_8.name()));
            while (paragraph.find()) {
                long begin = timeMs(attr(paragraph.group(1), "begin"));
                long end = timeMs(attr(paragraph.group(1), "end"));
                String text = paragraph.group(2).replaceAll("<(?:\\w+:)?br\\s*/>", "\n").replaceAll("<[^>]+>", "").trim();
                if (begin >= 0 && end > begin) {
                    newTimes.add(new long[] {begin, end});
                    newTexts.add(text);
                }
            }
            texts = newTexts;
            times = newTimes;
        } catch (Exception e) {
            Log.e(TAG, "Could not read " + url + ": " + e);
        }
    }

    private static String attr(String attrs, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attrs);
        return m.find() ? m.group(1) : null;
    }

    /** "hh:mm:ss(.fff)" or "12.5s"; -1 when it is neither. */
    private static long timeMs(String value) {
        if (value == null) {
            return -1;
        }
        try {
            // Only a seconds suffix and hh:mm:ss are read, unlike ExoPlayer's TTML parser, which
            // also takes h, m, ms, frame and tick offsets: "500ms" fails to parse here, gives -1,
            // and that cue is dropped.
            if (value.endsWith("s")) {
                return (long) (Double.parseDouble(value.substring(0, value.length() - 1)) * 1000);
            }
            String[] parts = value.split(":");
            if (parts.length == 3) {
                return (long) ((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                        + Double.parseDouble(parts[2])) * 1000);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Bad time " + value);
        }
        return -1;
    }
}
