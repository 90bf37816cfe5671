/*
 * Builds the options for a pause event: the common keys plus playback position and ad value, both
 * read from the event's data.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class PauseEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The key layout matches the resume generator, so a pause and the resume after it carry
        // the same fields.
        HashMap<String,String> options = getCommonOptions(event);

        //Event params
        options.put(EventParam.MEDIA_POSITION.getShortId(),event.getData().get(PlayerEvent.DataType.PLAYBACK_TIME.getId()));

        //AD params
        options.put(EventParam.ADV.getShortId(),event.getData().get(PlayerEvent.DataType.ADV.getId()));

        return options;
    }
}
