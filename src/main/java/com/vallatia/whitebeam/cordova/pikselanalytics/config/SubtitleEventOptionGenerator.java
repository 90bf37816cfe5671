/*
 * Builds the options for a subtitle change: the common keys plus subtitle language and playback
 * position from the event's data, and an ad value.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class SubtitleEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // Unlike the pause and resume generators, the ad value here is the fixed string "0" rather
        // than the event's ADV data entry.
        HashMap<String,String> options = getCommonOptions(event);

        //Event params
        options.put(EventParam.SUBTITLE_LANGUAGE.getShortId(),event.getData().get(PlayerEvent.DataType.LANGUAGE.getId()));
        options.put(EventParam.MEDIA_POSITION.getShortId(),event.getData().get(PlayerEvent.DataType.PLAYBACK_TIME.getId()));

        //Ad params
        options.put(EventParam.ADV.getShortId(),"0"); //TODO : add ad param
        return options;
    }
}
