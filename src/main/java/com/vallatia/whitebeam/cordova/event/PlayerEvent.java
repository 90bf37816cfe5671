/*
 * Message object for one player event: a Type, an OK or ERROR Result, optional error strings, and
 * a map of extra string values. DataType supplies the map keys through getId(). No field is
 * initialized, so every getter returns null until its setter runs. getData returns the stored map
 * itself, so editing it changes the event.
 */
package com.vallatia.whitebeam.cordova.event;

import java.util.HashMap;

public class PlayerEvent {

    private String description;

    private String errorCode;

    private String errorDesc;

    private Type eventType;

    private Result result;

    /**
     * This is null until setData is called, so readers must null-check before lookups.
     */
    private HashMap<String, String> data;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Type getEventType() {
        return eventType;
    }

    public void setEventType(Type eventType) {
        this.eventType = eventType;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    /**
     * The result holds only two values; error detail goes in errorCode and errorDesc, which are
     * plain strings.
     */
    public enum Result {
        OK,
        ERROR
    }

    public enum Type {
        HEARTBEAT,
        LOAD,
        VIDEO_REQUESTED,
        PLAY,
        PLAYBACK,
        PLAYBACK_SET_UP,
        PLAYBACK_SHOULD_BE_SENT,
        MAIN_ASSET_PLAY_START,
        MAIN_ASSET_PLAY_END,
        ADVERTS_START,
        ADVERTS_END,
        ADVERTS_BLOCK_START,
        ADVERTS_BLOCK_END,
        PLAYBACK_ERROR,
        USER_PAUSE,
        USER_PLAY,
        USER_SCRUB,
        SUBTITLES_TOGGLED,
        AUTO_BITRATE_CHANGE,
        OUTPUT_CHROMECAST,
        LANGUAGE_CHANGE,
        AUDIO_VOLUME_CHANGE
    }


    /**
     * Map keys are the getId() strings, not the constant names. For example,
     * data.put(ASSET_NAME.getId(), title) stores under "assetName".
     */
    public enum DataType {

        ASSET_IDENTIFIER("assetIdentifier"),
        ASSET_NAME("assetName"),
        VIDEO_DURATION("videoDuration"),
        PLAYBACK_TIME("playbackTime"),
        VIDEO_WIDTH("videoWidth"),
        VIDEO_HEIGHT("videoHeight"),
        LANGUAGE("language"),
        OBSERVED_BITRATE("observedBitrate"),
        VIDEO_STARTUP_JOIN_TIME("videoStartupJoinTime"),
        /**
         * This shares the id "videoStartupJoinTime" with the constant above, so writing both into
         * one map by id keeps only the later value.
         */
        VIDEO_STARTUP_JOIN_TIME_MAIN_CONTENT("videoStartupJoinTime"),
        FULL_SCREEN_MODE("fullScreenMode"),
        AUDIO_VOLUME("audioVolume"),
        LOAD_TIME("loadTime"),
        PLAYBACK_WINDOW("playbackWindow"),
        /**
         * The id is used exactly as spelled here. Changing it changes the key that readers of the
         * map must look up.
         */
        BUFFERING_TIME("bufferinTime"),
        BUFFERING_EVENTS("bufferingEvents"),
        ADV("adv"),
        VIDEO_URL("videoUrl"),
        SEEK_FROM("seekFrom"),
        SEEK_TO("seekTo"),
        VIDEO_SHOWN_TECH("videoShownTech"),
        CLIENT_ID("clientId");

        private final String id;

        /**
         * Each id is fixed when the constant is declared and cannot change later.
         */
        DataType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }


}
