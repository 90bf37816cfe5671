/*
 * Turns subtitle data into arrays of display labels, either from a list of (label, text source)
 * pairs or from a JSON string whose "choices" array holds objects with a "display_name" field. The
 * JSON overloads parse the string anew on each call, print and swallow any JSONException, and
 * return null in that case. getDisplayNames is the shared step that reads each choice's label, and
 * it throws rather than skipping a bad entry.
 */
package com.vallatia.banyan.devices.sdk.android.drm.util;

import android.util.Pair;

import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.TextStreamViewModels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubtitleUtil {

    /**
     * Copies each pair's first element in list order; null input gives null and an empty list
     * gives an empty array.
     */
    public static String[] getPrettySubtitles(ArrayList<Pair<String, TextStreamViewModels.ITextSource>> subtitles) {
        String[] captionOptions = null;
        if (subtitles != null) {
            captionOptions = new String[subtitles.size()];
            for (int i = 0; i < subtitles.size(); i++) {
                captionOptions[i] = subtitles.get(i).first;
            }
        }
        return captionOptions;
    }

    public static String[] getPrettySubtitles(String subtitleAssets) {
        String[] captionOptions = null;
        if (subtitleAssets != null) {
            try {
                JSONObject jsonCaptions = new JSONObject(subtitleAssets);
                JSONArray subtitleChoices = jsonCaptions.getJSONArray("choices");
                // Labels are built only for more than one choice, so a single choice returns null,
                // as a parse error does; a missing "choices" key makes getJSONArray throw, which
                // the catch turns into null.
                if (subtitleChoices != null && subtitleChoices.length() > 1) {
                    captionOptions = getDisplayNames(subtitleChoices);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return captionOptions;
    }

    /**
     * Unlike getPrettySubtitles, the array is returned whatever its length, including one or zero
     * entries.
     */
    public static JSONArray getSubtitleChoices(String subtitleAssets) {
        JSONArray subtitleChoices = null;
        if (subtitleAssets != null) {
            try {
                JSONObject jsonCaptions = new JSONObject(subtitleAssets);
                subtitleChoices = jsonCaptions.getJSONArray("choices");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subtitleChoices;
    }

    /**
     * Example: [{"display_name":"English"},{"display_name":"Off"}] gives ["English","Off"]; an
     * entry that is not an object or lacks "display_name" throws and no array is returned.
     */
    public static String[] getDisplayNames(JSONArray subtitleChoices) throws JSONException {
        String[] displayNames = new String[subtitleChoices.length()];
        for (int i=0; i< subtitleChoices.length(); i++) {
            JSONObject caption = subtitleChoices.getJSONObject(i);
            displayNames[i] = caption.getString("display_name");
        }
        return displayNames;
    }

}
