/*
 * Builds the options for a play start event: the common keys plus join time, full-screen mode,
 * volume and subtitle language, all read from the event's data.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class PlayEventOptionGenerator extends CommonEventOptionGenerator{
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The subtitle language key is filled from the LANGUAGE data entry, the same entry the
        // audio language generator sends as audio language.
        HashMap<String,String> options = getCommonOptions(event);

        //Start params
        options.put(EventParam.JOIN_TIME.getShortId(),event.getData().get(PlayerEvent.DataType.VIDEO_STARTUP_JOIN_TIME.getId()));
        options.put(EventParam.FULL_SCREEN_MODE.getShortId(),event.getData().get(PlayerEvent.DataType.FULL_SCREEN_MODE.getId()));
        options.put(EventParam.AUDIO_VOLUME.getShortId(),event.getData().get(PlayerEvent.DataType.AUDIO_VOLUME.getId()) );
        options.put(EventParam.SUBTITLE_LANGUAGE.getShortId(),event.getData().get(PlayerEvent.DataType.LANGUAGE.getId()));
        // Four keys are added on top of the common set, and none is checked for absence.
        return options;
    }
}
