/*
 * Names each event parameter with two fixed spellings, a long id and a short id, exposed through
 * getters so callers pick which form to use. Across the constants, no long id repeats and no short
 * id repeats, so either form identifies a parameter on its own.
 */
package com.vallatia.whitebeam.analytics.config;

public enum EventParam {
    TIMESTAMP("timestamp", "m"),
    PLATFORM("platform", "f"),
    TENANT("tenant", "t"),
    SERVICE("service", "srv"),
    PLAYER_ID("playerId", "l"),
    SESSION_ID("sessionId", "s"),
    USER_ID("userId", "u"),
    ASSET_TYPE("assetType", "y"),
    ASSET_ID("assetId", "a"),
    STREAM_TECH("streamTech", "st"),
    BEACON_MODEL("beaconModel", "bm"),
    BEACON_VERSION("beaconVersion", "bv"),
    MEDIA_POSITION("mediaPosition", "o"),
    /**
     * ADV is the only constant whose long and short ids are the same string.
     */
    ADV("adv","adv"),
    JOIN_TIME("joinTime", "g"),
    MEDIA_DURATION("mediaDuration", "d"),
    FULL_SCREEN_MODE("fullScreenMode", "fm"),
    AUDIO_VOLUME("audioVolume", "av"),
    AUDIO_LANG("audioLang", "al"),
    SUBTITLE_LANGUAGE("subtitleLanguage", "sl"),
    PROFILE("profile", "p"),
    TIME_TO_CONTENT("timeToContent", "ttc"),
    PLAYBACK_WINDOW("playbackWindow", "w"),
    PLAYED_TIME("playedTime", "r"),
    BUFFERING_TIME("bufferingTime", "b"),
    BUFFERING_EVENTS("bufferingEvents", "q"),
    STARTUP_TIME("startupTime", "v"),
    VIDEO_URL("videoURL", "vu"),
    MEDIA_POSITION_FROM("mediaPositionFrom", "of"),
    MEDIA_POSITION_TO("mediaPositionTo", "ot"),
    ERROR_TYPE("errorType", "e"),
    REASON("reason", "rn"),
    ADID("adId", "adid"),
    LINEAR("linear", "lin"),
    TRIGGER_ID("triggerId", "tid");

    /**
     * The long, readable name; shortId is the compact one, from one to four characters here.
     */
    private final String id;
    private final String shortId;

    EventParam(String id, String shortId) {
        this.id = id;
        this.shortId = shortId;
    }

    public String getId() {
        return id;
    }

    public String getShortId() {
        return shortId;
    }
}
