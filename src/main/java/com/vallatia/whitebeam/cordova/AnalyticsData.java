/*
 * Carries playback metadata as fifteen plain string fields with getters and setters and no other
 * logic. Setters store whatever they are given, including null, and each getter returns null until
 * its setter has been called.
 */
package com.vallatia.whitebeam.cordova;

public class AnalyticsData {
    private String ageRating;

    private String audioLanguage;

    private String category;

    private String connectionType;

    private String contentId;

    private String contentType;

    private String displayLanguage;

    private String genre;

    private String playerVendor;

    private String playerVersion;

    /**
     * pubDate is kept as text; nothing here parses it or checks its format.
     */
    private String pubDate;

    /**
     * isResume is a String rather than a boolean, so any text is accepted and callers must
     * interpret it themselves.
     */
    private String isResume;

    private String show;

    private String streamProtocol;

    private String subtitle;

    /**
     * No getter or setter normalises, trims or validates its value.
     */
    public String getAgeRating() {
        return ageRating;
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public String getAudioLanguage() {
        return audioLanguage;
    }

    public void setAudioLanguage(String audioLanguage) {
        this.audioLanguage = audioLanguage;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public void setDisplayLanguage(String displayLanguage) {
        this.displayLanguage = displayLanguage;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPlayerVendor() {
        return playerVendor;
    }

    public void setPlayerVendor(String playerVendor) {
        this.playerVendor = playerVendor;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getIsResume() {
        return isResume;
    }

    public void setIsResume(String isResume) {
        this.isResume = isResume;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getStreamProtocol() {
        return streamProtocol;
    }

    public void setStreamProtocol(String streamProtocol) {
        this.streamProtocol = streamProtocol;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    
}
