/*
 * Builds the options for an ad-complete event: the common parameters plus a trigger id.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class ADVCompleteOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The trigger id is the fixed string "0", whatever the event holds; only the common keys
        // vary per call.
        HashMap<String,String> options = getCommonOptions(event);

        //Ad params
        options.put(EventParam.TRIGGER_ID.getShortId(), "0");
        return options;
    }
}
