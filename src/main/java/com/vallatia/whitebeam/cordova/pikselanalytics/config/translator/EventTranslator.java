/*
 * Translates player event types into the analytics EventType values that EventOptionFactory turns
 * into generators, using a fixed table built once when the class loads. Several names differ
 * between the two sides. For instance, USER_PLAY becomes RESUME_EVENT and MAIN_ASSET_PLAY_END
 * becomes VIDEO_STOPPED_EVENT. A player type missing from the table yields null, which the factory
 * answers with a null generator.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config.translator;

import com.vallatia.whitebeam.analytics.config.EventType;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EventTranslator {
    /**
     * Filled only by the static block below, then wrapped so it cannot be changed afterwards.
     */
    private static final Map<PlayerEvent.Type, EventType> typeDictionary;
    static {
        Map<PlayerEvent.Type, EventType> auxDictionary = new HashMap<>();
        auxDictionary.put(PlayerEvent.Type.PLAY, EventType.PLAY_EVENT);
        auxDictionary.put(PlayerEvent.Type.LOAD, EventType.LOAD_EVENT);
        auxDictionary.put(PlayerEvent.Type.PLAYBACK, EventType.PLAYBACK_EVENT);
        auxDictionary.put(PlayerEvent.Type.VIDEO_REQUESTED, EventType.VIDEO_REQUESTED_EVENT);
        auxDictionary.put(PlayerEvent.Type.MAIN_ASSET_PLAY_START, EventType.VIDEO_CONTENT_STARTED_EVENT);
        // A user-initiated play is reported as a resume, while PLAY alone maps to PLAY_EVENT.
        auxDictionary.put(PlayerEvent.Type.USER_PLAY, EventType.RESUME_EVENT);
        auxDictionary.put(PlayerEvent.Type.USER_PAUSE, EventType.PAUSE_EVENT);
        auxDictionary.put(PlayerEvent.Type.USER_SCRUB, EventType.SEEK_EVENT);
        auxDictionary.put(PlayerEvent.Type.PLAYBACK_ERROR, EventType.ERROR_EVENT);
        auxDictionary.put(PlayerEvent.Type.SUBTITLES_TOGGLED, EventType.SUBTITLE_LANGUAGE_CHANGE_EVENT);
        auxDictionary.put(PlayerEvent.Type.AUTO_BITRATE_CHANGE, EventType.PROFILE_CHANGE_EVENT);
        auxDictionary.put(PlayerEvent.Type.MAIN_ASSET_PLAY_END, EventType.VIDEO_STOPPED_EVENT);
        auxDictionary.put(PlayerEvent.Type.ADVERTS_START, EventType.ADV_AD_START_EVENT);
        auxDictionary.put(PlayerEvent.Type.ADVERTS_END, EventType.ADV_AD_COMPLETE_EVENT);
        auxDictionary.put(PlayerEvent.Type.ADVERTS_BLOCK_START, EventType.ADV_START_EVENT);
        auxDictionary.put(PlayerEvent.Type.ADVERTS_BLOCK_END, EventType.ADV_COMPLETE_EVENT);
        auxDictionary.put(PlayerEvent.Type.AUDIO_VOLUME_CHANGE, EventType.AUDIO_VOLUME_CHANGE_EVENT);
        // No entry here yields ADV_ERROR_EVENT, although the factory has a branch for it.
        auxDictionary.put(PlayerEvent.Type.LANGUAGE_CHANGE, EventType.AUDIO_LANGUAGE_CHANGE_EVENT);

        typeDictionary = Collections.unmodifiableMap(auxDictionary);
    }

    /**
     * Get an EventType for the Piksel Analytics Service from a given player event type
     * @param type PlayerEvent.Type The type of event from the player
     * @return EventType
     */
    public static EventType getPikselAnalyticsType(PlayerEvent.Type type) {
        // Returns null for any player type not put into the table above. The backing HashMap also
        // accepts a null key, so a null argument returns null instead of throwing.
        return typeDictionary.get(type);
    }

}
