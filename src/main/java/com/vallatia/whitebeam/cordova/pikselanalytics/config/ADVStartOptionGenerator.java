/*
 * Builds the options for an ad-start event: the common parameters plus three fixed values.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class ADVStartOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // Trigger id "0", linear "1" and media position "0" are fixed strings, so the event adds
        // nothing past the common keys.
        HashMap<String,String> options = getCommonOptions(event);

        //Ad params
        options.put(EventParam.TRIGGER_ID.getShortId(), "0");
        options.put(EventParam.LINEAR.getShortId(), "1");
        options.put(EventParam.MEDIA_POSITION.getShortId(),  "0");
        return options;
    }
}
