/*
 * Lists the event kinds, each tied to a short identifier string read through getEventIdentifier;
 * no two constants share an identifier.
 */
package com.vallatia.whitebeam.analytics.config;

public enum EventType {
    LOAD_EVENT("l"),
    VIDEO_REQUESTED_EVENT("vr"),
    PLAY_EVENT("p"),
    VIDEO_CONTENT_STARTED_EVENT("vcs"),
    PLAYBACK_EVENT("i"),
    ERROR_EVENT("e"),
    PAUSE_EVENT("sp"),
    RESUME_EVENT("sr"),
    SEEK_EVENT("s"),
    FULL_SCREEN_CHANGE_EVENT("fsc"),
    AUDIO_VOLUME_CHANGE_EVENT("avc"),
    AUDIO_LANGUAGE_CHANGE_EVENT("alc"),
    SUBTITLE_LANGUAGE_CHANGE_EVENT("slc"),
    PROFILE_CHANGE_EVENT("pc"),

    VIDEO_STOPPED_EVENT("vs"),

    /**
     * The advertising events follow; their identifiers start with "a", but so do those of the
     * audio volume and audio language changes, so the first letter alone does not mark an ad
     * event.
     */
    ADV_START_EVENT("as"),
    ADV_AD_START_EVENT("ads"),
    ADV_CREATIVITY_START_EVENT("acs"),
    ADV_CREATIVITY_COMPLETE_EVENT("acc"),
    ADV_AD_COMPLETE_EVENT("adc"),
    ADV_COMPLETE_EVENT("ac"),
    ADV_SKIPPED_EVENT("acsk"),
    ADV_CLICK_EVENT("accl"),
    ADV_INTERACT_EVENT("aci"),
    ADV_ERROR_EVENT("ae");

    private final String eventIdentifier;

    EventType(String eventIdentifier) {
        this.eventIdentifier = eventIdentifier;
    }

    public String getEventIdentifier() {
        return eventIdentifier;
    }
}
