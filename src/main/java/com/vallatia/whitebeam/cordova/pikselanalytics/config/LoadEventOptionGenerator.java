/*
 * Builds the options for a load event: the common parameters plus a startup time.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class LoadEventOptionGenerator extends CommonEventOptionGenerator{
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The startup time key is filled from the event's LOAD_TIME data entry; the two names
        // differ but hold one value.
        HashMap<String,String> options = getCommonOptions(event);

        //Load params
        options.put(EventParam.STARTUP_TIME.getShortId(),event.getData().get(PlayerEvent.DataType.LOAD_TIME.getId()));
        return options;
    }
}
