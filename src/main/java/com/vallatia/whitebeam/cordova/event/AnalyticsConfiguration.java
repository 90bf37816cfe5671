/*
 * Per-session record of which one-shot analytics events have already gone out, plus a playback
 * interval value. Everything starts false or 0, so a fresh instance reports nothing sent. The
 * class only stores flags; deciding when to send and when to reset is left to callers, which must
 * check a getter and then call the matching setter.
 */
package com.vallatia.whitebeam.cordova.event;

public class AnalyticsConfiguration {

    /**
     * The flag stays false until setPlayEventAlreadySent(true); a caller can clear it again by
     * passing false.
     */
    private boolean isPlayEventAlreadySent;

    private boolean isLoadEventAlreadySent;

    private boolean isVideoRequestedEventAlreadySent;

    /**
     * No check is made, so zero or negative values are stored as given.
     */
    private long playBackIntervalSeconds;

    /**
     * This and the two advert-block flags omit "Already" from their names, but they follow the
     * same false-until-set rule.
     */
    private boolean isPlayerCompletionEventSent;

    private boolean isAdvBlockStartEventSent;

    private boolean isAdvBlockEndEventSent;

    public boolean isPlayEventAlreadySent() {
        return isPlayEventAlreadySent;
    }

    public void setPlayEventAlreadySent(boolean isPlayEventAlreadySent) {
        this.isPlayEventAlreadySent = isPlayEventAlreadySent;
    }

    public boolean isLoadEventAlreadySent() {
        return isLoadEventAlreadySent;
    }

    public void setLoadEventAlreadySent(boolean isLoadEventAlreadySent) {
        this.isLoadEventAlreadySent = isLoadEventAlreadySent;
    }

    public boolean isVideoRequestedEventAlreadySent() {
        return isVideoRequestedEventAlreadySent;
    }

    public void setVideoRequestedEventAlreadySent(boolean isVideoRequestedEventAlreadySent) {
        this.isVideoRequestedEventAlreadySent = isVideoRequestedEventAlreadySent;
    }

    public long getPlayBackIntervalSeconds() {
        return playBackIntervalSeconds;
    }

    public void setPlayBackIntervalSeconds(long playBackIntervalSeconds) {
        this.playBackIntervalSeconds = playBackIntervalSeconds;
    }


    public boolean isPlayerCompletionEventSent() {
        return isPlayerCompletionEventSent;
    }

    /**
     * This assigns without this., because the parameter name differs from the field.
     */
    public void setPlayerCompletionEventSent(boolean playerCompletionEventSent) {
        isPlayerCompletionEventSent = playerCompletionEventSent;
    }


    public boolean isAdvBlockStartEventSent() {
        return isAdvBlockStartEventSent;
    }

    public void setAdvBlockStartEventSent(boolean advBlockStartEventSent) {
        isAdvBlockStartEventSent = advBlockStartEventSent;
    }

    public boolean isAdvBlockEndEventSent() {
        return isAdvBlockEndEventSent;
    }

    public void setAdvBlockEndEventSent(boolean advBlockEndEventSent) {
        isAdvBlockEndEventSent = advBlockEndEventSent;
    }
}
