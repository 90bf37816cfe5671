/*
 * Builds the options for a playback error: the common parameters plus an error type taken from the
 * event.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class ErrorEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The error type is read from the event's error code rather than its data map, as in the
        // ad error generator.
        HashMap<String,String> options = getCommonOptions(event);

        //Error params
        options.put(EventParam.ERROR_TYPE.getShortId(), event.getErrorCode());
        return options;
    }
}
