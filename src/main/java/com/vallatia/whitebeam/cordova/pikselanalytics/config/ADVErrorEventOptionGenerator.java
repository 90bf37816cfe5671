/*
 * Builds the options for an ad error event: the common parameters plus an error type.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class ADVErrorEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The error type comes from the event's own error code, not from its data map as most
        // other keys do.
        HashMap<String,String> options = getCommonOptions(event);

        //Error params
        options.put(EventParam.ERROR_TYPE.getShortId(), event.getErrorCode());
        return options;
    }
}
