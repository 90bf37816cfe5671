/*
 * Turns three-letter ISO 639-2 language codes, as given by Locale.getISO3Language, into display
 * names or two-letter codes. Both public methods look codes up in a map that getLocaleMap rebuilds
 * from Locale.getISOLanguages on every call.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtil {

    public static ArrayList<String> from3LetterToLanguageName(ArrayList<String> audioTracks) {
        // A null or empty list comes back as the same object; otherwise a new list of the same
        // length and order is built.
        ArrayList<String> resultArray = audioTracks;

        if (audioTracks != null && audioTracks.size() != 0) {
            resultArray = new ArrayList<String>();
            Map<String, Locale> localeMap = getLocaleMap();

            for (String audio : audioTracks) {
                Log.d("", "from3LetterToLanguageName. audio: " + audio);
                Locale locale = localeMap.get(audio);

                if (locale != null) {
                    String displayLanguage = locale.getDisplayLanguage();
                    // The first letter is upper-cased using the default locale; for example "eng"
                    // maps to the locale for "en", whose display name in an English default locale
                    // is "English". Codes not in the map are copied through unchanged.
                    displayLanguage = displayLanguage.substring(0, 1).toUpperCase(Locale.getDefault()) + displayLanguage.substring(1);
                    resultArray.add(displayLanguage);
                } else {
                    Log.d("", "from3LetterToLanguageName. Locale not found.");
                    resultArray.add(audio);
                }

            }
        }

        return resultArray;
    }

    /**
     * Despite its name, this method takes a three-letter code and returns the two-letter one, for
     * example "eng" gives "en". Null, empty or unknown input gives "".
     */
    public static String languageNameToIso6391(String audioTrack) {
        String resultCode = "";

        if (audioTrack != null && audioTrack.length() != 0) {
            Map<String, Locale> localeMap = getLocaleMap();

                Locale locale = localeMap.get(audioTrack);

                if (locale != null) {
                    resultCode = locale.getLanguage();
                }
        }

        return resultCode;
    }

    /**
     * Keys are three-letter codes and values are locales built from the two-letter codes. The "zz"
     * entry is skipped.
     */
    private static Map<String, Locale> getLocaleMap() {
        String[] languages = Locale.getISOLanguages();
        Map<String, Locale> localeMap = new HashMap<String, Locale>(languages.length);
        for (String language : languages) {
            Locale locale = new Locale(language);
            if (!language.equals("zz"))
                localeMap.put(locale.getISO3Language(), locale);
        }
        return localeMap;
    }
}
