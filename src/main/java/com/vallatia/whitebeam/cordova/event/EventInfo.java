/*
 * Mutable bag of per-playback analytics values: identifiers, titles, URLs, timings, sizes,
 * counters and seek positions. It computes nothing. Each setter stores its argument unchanged and
 * each getter returns the stored value, so derived figures such as buffering totals must be worked
 * out by whoever calls the setters. Two fields start with non-default values: fullScreen is "1"
 * and the linear-advert marker is "0". All others start as 0, false or null.
 */
package com.vallatia.whitebeam.cordova.event;

public class EventInfo {

    private boolean alreadyPlayed;

    private String analyticsContentId;

    private String videoTitle;

    /**
     * This defaults to 0, and nothing here distinguishes that from a real code of 0.
     */
    private int errorCode;

    private long videoDuration;

    private long playbackTime;

    /**
     * The setter below writes this without this., because its parameter is named advertisement.
     */
    private boolean isAdvertisement;

    /**
     * Width and height are floats that start at 0 and accept any value, including negative ones.
     */
    private float videoWidth;

    private float videoHeight;

    private long videoStartupJoinTime;

    private long mainContentTime;

    /**
     * bufferingTime and bufferingTimeStart are independent fields. Neither setter reads or updates
     * the other, so any accumulation from a start mark is the caller's job.
     */
    private long bufferingTime;

    private long bufferingTimeStart;

    private long videoRequestedTimeStamp;

    private String language;

    /**
     * The setter replaces the count rather than incrementing it. To go from 2 to 3, a caller does
     * setBufferingEvents(getBufferingEvents() + 1).
     */
    private int bufferingEvents;

    private long activityLoadedTimeStamp;

    private String actualVideoShownUrl;

    private String mainContentVideoUrl;

    /**
     * seekFrom and seekTo are stored separately with no ordering enforced. seekTo can be below
     * seekFrom, for example from 5000 to 1000 on a backward seek.
     */
    private long seekFrom;

    private long seekTo;

    private long bitrate;

    /**
     * This is a String, not a boolean. The constructor sets "1", and the setter accepts any
     * string, including null.
     */
    private String fullScreen;

    private int audioVolume;

    private long loadTime;

    private long playbackWindow;

    /**
     * This field initializer runs before the constructor body, so a new instance starts at "0".
     * Like fullScreen, it is a string flag with no restriction on the value stored.
     */
    private String thereWasLinearAdvAfterTheLastPlaybackEvent = "0";

    private String clientId;


    /**
     * This sets only fullScreen; every other field keeps its declared initializer or Java default.
     */
    public EventInfo() {
        fullScreen = "1";
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAnalyticsContentId() {
        return analyticsContentId;
    }

    public void setAnalyticsContentId(String analyticsContentId) {
        this.analyticsContentId = analyticsContentId;
    }


    public long getPlaybackTime() {
        return playbackTime;
    }

    public void setPlaybackTime(long playbackTime) {
        this.playbackTime = playbackTime;
    }


    public boolean isAdvertisement() {
        return isAdvertisement;
    }

    public void setAdvertisement(boolean advertisement) {
        isAdvertisement = advertisement;
    }


    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public boolean isAlreadyPlayed() {
        return alreadyPlayed;
    }

    public void setAlreadyPlayed(boolean alreadyPlayed) {
        this.alreadyPlayed = alreadyPlayed;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public float getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(float videoWidth) {
        this.videoWidth = videoWidth;
    }

    public float getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(float videoHeight) {
        this.videoHeight = videoHeight;
    }


    public long getVideoRequestedTimeStamp() {
        return videoRequestedTimeStamp;
    }

    public void setVideoRequestedTimeStamp(long videoRequestedTimeStamp) {
        this.videoRequestedTimeStamp = videoRequestedTimeStamp;
    }


    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    public int getBufferingEvents() {
        return bufferingEvents;
    }

    /**
     * This overwrites the count, so passing a smaller value lowers it.
     */
    public void setBufferingEvents(int bufferingEvents) {
        this.bufferingEvents = bufferingEvents;
    }

    public long getBufferingTime() {
        return bufferingTime;
    }

    public void setBufferingTime(long bufferingTime) {
        this.bufferingTime = bufferingTime;
    }


    public long getBufferingTimeStart() {
        return bufferingTimeStart;
    }

    /**
     * This stores the given value without touching bufferingTime.
     */
    public void setBufferingTimeStart(long bufferingTimeStart) {
        this.bufferingTimeStart = bufferingTimeStart;
    }

    public long getVideoStartupJoinTime() {
        return videoStartupJoinTime;
    }

    public void setVideoStartupJoinTime(long videoStartupJoinTime) {
        this.videoStartupJoinTime = videoStartupJoinTime;
    }

    public long getMainContentTime() {
        return mainContentTime;
    }

    public void setMainContentTime(long mainContentTime) {
        this.mainContentTime = mainContentTime;
    }

    public long getActivityLoadedTimeStamp() {
        return activityLoadedTimeStamp;
    }

    public void setActivityLoadedTimeStamp(long activityLoadedTimeStamp) {
        this.activityLoadedTimeStamp = activityLoadedTimeStamp;
    }


    public String getMainContentVideoUrl() {
        return mainContentVideoUrl;
    }

    public void setMainContentVideoUrl(String mainContentVideoUrl) {
        this.mainContentVideoUrl = mainContentVideoUrl;
    }

    public String getActualVideoShownUrl() {
        return actualVideoShownUrl;
    }

    public void setActualVideoShownUrl(String actualVideoShownUrl) {
        this.actualVideoShownUrl = actualVideoShownUrl;
    }

    public long getSeekFrom() {
        return seekFrom;
    }

    public void setSeekFrom(long seekFrom) {
        this.seekFrom = seekFrom;
    }

    public long getSeekTo() {
        return seekTo;
    }

    public void setSeekTo(long seekTo) {
        this.seekTo = seekTo;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }


    public String getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(String fullScreen) {
        // Passing null here replaces the "1" default, and getFullScreen then returns null.
        this.fullScreen = fullScreen;
    }

    public int getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(int audioVolume) {
        this.audioVolume = audioVolume;
    }


    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }


    public String getThereWasLinearAdvAfterTheLastPlaybackEvent() {
        return thereWasLinearAdvAfterTheLastPlaybackEvent;
    }

    /**
     * Any string is stored, so readers must not assume "0" or "1".
     */
    public void setThereWasLinearAdvAfterTheLastPlaybackEvent(String thereWasLinearAdvAfterTheLastPlaybackEvent) {
        this.thereWasLinearAdvAfterTheLastPlaybackEvent = thereWasLinearAdvAfterTheLastPlaybackEvent;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public long getPlaybackWindow() {
        return playbackWindow;
    }

    /**
     * This is stored as given; 0 also means the window was never set.
     */
    public void setPlaybackWindow(long playbackWindow) {
        this.playbackWindow = playbackWindow;
    }


}
