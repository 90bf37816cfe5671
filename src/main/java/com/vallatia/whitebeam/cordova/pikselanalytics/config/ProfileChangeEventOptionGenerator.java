/*
 * Builds the options for a quality profile change: the common keys plus profile and playback
 * position from the event's data.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class ProfileChangeEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The profile key takes the OBSERVED_BITRATE data entry, so the profile sent is the
        // bitrate string as given.
        HashMap<String,String> options = getCommonOptions(event);

        //Event params
        options.put(EventParam.PROFILE.getShortId(),event.getData().get(PlayerEvent.DataType.OBSERVED_BITRATE.getId()));
        options.put(EventParam.MEDIA_POSITION.getShortId(),event.getData().get(PlayerEvent.DataType.PLAYBACK_TIME.getId()));
        return options;
    }
}
