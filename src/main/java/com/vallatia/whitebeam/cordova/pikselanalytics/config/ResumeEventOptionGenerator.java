/*
 * Builds the options for a resume event: the common keys plus playback position and ad value, both
 * read from the event's data.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class ResumeEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The same keys are sent as for a pause, so a pause and its resume can be matched by
        // position.
        HashMap<String,String> options = getCommonOptions(event);

        //Event params
        options.put(EventParam.MEDIA_POSITION.getShortId(),event.getData().get(PlayerEvent.DataType.PLAYBACK_TIME.getId()));

        //Ad params
        options.put(EventParam.ADV.getShortId(),event.getData().get(PlayerEvent.DataType.ADV.getId()));
        return options;
    }
}
