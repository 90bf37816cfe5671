/*
 * Builds the options for a seek: the common keys plus the start and end positions of the jump.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class SeekEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // A seek sends from and to positions (SEEK_FROM and SEEK_TO) instead of the single media
        // position that other generators use.
        HashMap<String,String> options = getCommonOptions(event);

        //Event params
        options.put(EventParam.MEDIA_POSITION_FROM.getShortId(),event.getData().get(PlayerEvent.DataType.SEEK_FROM.getId()));
        options.put(EventParam.MEDIA_POSITION_TO.getShortId(),event.getData().get(PlayerEvent.DataType.SEEK_TO.getId()));

        return options;
    }
}
