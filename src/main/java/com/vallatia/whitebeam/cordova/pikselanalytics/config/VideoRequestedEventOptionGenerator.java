/*
 * Builds the options for a video request: the common keys plus the requested video address from
 * the event's data.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class VideoRequestedEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The URL is passed on as the data returns it, with no encoding or checks here.
        HashMap<String,String> options = getCommonOptions(event);

        //Event params
        options.put(EventParam.VIDEO_URL.getShortId(),event.getData().get(PlayerEvent.DataType.VIDEO_URL.getId()));
        return options;
    }
}
