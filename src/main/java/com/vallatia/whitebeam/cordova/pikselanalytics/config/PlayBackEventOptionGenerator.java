/*
 * Builds the options for a periodic playback report: the common keys plus playback window, played
 * time, buffering time, buffering count and ad value, all from the event's data.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class PlayBackEventOptionGenerator extends CommonEventOptionGenerator {

    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        // The played time key is filled from the PLAYBACK_TIME data entry, the same entry other
        // generators send as media position.
        HashMap<String,String> options = getCommonOptions(event);

        //Playback params
        options.put(EventParam.PLAYBACK_WINDOW.getShortId(),event.getData().get(PlayerEvent.DataType.PLAYBACK_WINDOW.getId()));
        options.put(EventParam.PLAYED_TIME.getShortId(),event.getData().get(PlayerEvent.DataType.PLAYBACK_TIME.getId()));
        options.put(EventParam.BUFFERING_TIME.getShortId(),event.getData().get(PlayerEvent.DataType.BUFFERING_TIME.getId()));
        options.put(EventParam.BUFFERING_EVENTS.getShortId(),event.getData().get(PlayerEvent.DataType.BUFFERING_EVENTS.getId()));
        options.put(EventParam.ADV.getShortId(),event.getData().get(PlayerEvent.DataType.ADV.getId()));
        // No values are summed or converted here; each key holds the string the data lookup
        // returned.
        return options;
    }
}
