/*
 * Builds the options for an ad-start event: the common parameters plus one fixed linear flag.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class ADVAdStartOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // Common keys go in first, so the fixed value put next would replace any common entry with
        // the same short id.
        HashMap<String,String> options = getCommonOptions(event);

        //Ad params
        options.put(EventParam.LINEAR.getShortId(), "1");
        return options;
    }
}
