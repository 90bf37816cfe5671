/*
 * Builds the options for the start of main content: the common keys plus the time to content.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class VideoContentStartedEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The time to content is taken from the main-content join time entry, not the plain join
        // time that the play generator uses.
        HashMap<String,String> options = getCommonOptions(event);

        //Event params
        options.put(EventParam.TIME_TO_CONTENT.getShortId(),event.getData().get(PlayerEvent.DataType.VIDEO_STARTUP_JOIN_TIME_MAIN_CONTENT.getId()));
        return options;
    }
}
