/*
 * Builds the options for an audio language change: the common keys plus language, playback
 * position and ad value, each copied from the event's data.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class AudioLanguageChangeEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The same LANGUAGE data key feeds the subtitle language in the play and subtitle
        // generators, but here it fills the audio language key.
        HashMap<String,String> options = getCommonOptions(event);

        //Event params
        options.put(EventParam.AUDIO_LANG.getShortId(),event.getData().get(PlayerEvent.DataType.LANGUAGE.getId()));
        options.put(EventParam.MEDIA_POSITION.getShortId(),event.getData().get(PlayerEvent.DataType.PLAYBACK_TIME.getId()));

        //Ad params
        options.put(EventParam.ADV.getShortId(),event.getData().get(PlayerEvent.DataType.ADV.getId()));

        // Every added value is the raw string from the data lookup, passed on with no parsing or
        // checks.
        return options;
    }
}
