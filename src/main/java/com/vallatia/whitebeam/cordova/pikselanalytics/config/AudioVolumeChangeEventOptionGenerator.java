/*
 * Builds the options for a volume change: the common keys plus volume, playback position and ad
 * value, all read from the event's data.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class AudioVolumeChangeEventOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The media position is filled from the PLAYBACK_TIME data key, as in the pause, resume
        // and subtitle generators.
        HashMap<String,String> options = getCommonOptions(event);

        //Event params
        options.put(EventParam.AUDIO_VOLUME.getShortId(),event.getData().get(PlayerEvent.DataType.AUDIO_VOLUME.getId()));
        options.put(EventParam.MEDIA_POSITION.getShortId(),event.getData().get(PlayerEvent.DataType.PLAYBACK_TIME.getId()));

        //Ad params
        options.put(EventParam.ADV.getShortId(),event.getData().get(PlayerEvent.DataType.ADV.getId()));
        // The values are passed on as the data returns them, with no parsing or defaults.
        return options;
    }
}
