/*
 * Plain mutable holder for the options of one playback request: main asset, playlist and
 * pre-media, start time, live and clear-content flags, cellular settings and messages, audio and
 * subtitle choices, licence details, PIN and display and analytics extras. Every field except
 * preMedia starts null, false or 0 until its setter runs. Getters return the stored objects
 * themselves rather than copies. getDefaultLicenseAcquisitionInfo is the only method with logic.
 */
package com.vallatia.whitebeam.cordova;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaybackOptions {
    private String encryption_key;
    private String mainAsset;
    /**
     * Null until setPlaylist is called; getPlaylist returns this same list, so a caller's edits
     * change these options.
     */
    private ArrayList<PlayItem> playlist;
    /**
     * The only collection that starts empty rather than null, so getPreMedia returns an empty list
     * unless setPreMedia is later given null.
     */
    private ArrayList<String> preMedia = new ArrayList<>();
    private int start_time;
    private boolean clear_content;
    private boolean live;
    /**
     * cellular_enabled and cellular_setting are independent fields; nothing in this class keeps
     * them consistent with each other.
     */
    private boolean cellular_enabled;
    private String cellular_setting;
    private AudioChoice audio_choices;
    private SubtitleChoice subtitle_choices;
    private LicenseAcquisitionInfo license_acquisition_info;
    private CellularMessaging cellular_messaging;
    private String pin;
    private String license_acquisition_url;
    private AssetInfo asset_info;
    private String alternate_image;
    private String advertising_message;
    private LivePromptSettings live_prompt_settings;
    private AnalyticsData analytics_tags;

    public ArrayList<PlayItem> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(ArrayList<PlayItem> playlist) {
        this.playlist = playlist;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public boolean isClear_content() {
        return clear_content;
    }

    public void setClear_content(boolean clear_content) {
        this.clear_content = clear_content;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isCellular_enabled() {
        return cellular_enabled;
    }

    public void setCellular_enabled(boolean cellular_enabled) {
        this.cellular_enabled = cellular_enabled;
    }

    public CellularMessaging getCellular_messaging() {
        return cellular_messaging;
    }

    public void setCellular_messaging(CellularMessaging cellular_messaging) {
        this.cellular_messaging = cellular_messaging;
    }

    public AssetInfo getAsset_info() {
        return asset_info;
    }

    public void setAsset_info(AssetInfo asset_info) {
        this.asset_info = asset_info;
    }

    public AudioChoice getAudio_choices() {
        return audio_choices;
    }

    public void setAudio_choices(AudioChoice audio_choices) {
        this.audio_choices = audio_choices;
    }

    public SubtitleChoice getSubtitle_choices() {
        return subtitle_choices;
    }

    public void setSubtitle_choices(SubtitleChoice subtitle_choices) {
        this.subtitle_choices = subtitle_choices;
    }

    public String getAlternate_image() {
        return alternate_image;
    }

    public void setAlternate_image(String alternate_image) {
        this.alternate_image = alternate_image;
    }

    public String getLicense_acquisition_url() {
        return license_acquisition_url;
    }

    public void setLicense_acquisition_url(String license_acquisition_url) {
        this.license_acquisition_url = license_acquisition_url;
    }

    public String getAdvertising_message() {
        return advertising_message;
    }

    public void setAdvertising_message(String advertising_message) {
        this.advertising_message = advertising_message;
    }

    public String getCellular_setting() {
        return cellular_setting;
    }

    public void setCellular_setting(String cellular_setting) {
        this.cellular_setting = cellular_setting;
    }

    public LivePromptSettings getLive_prompt_settings() {
        return live_prompt_settings;
    }

    public void setLive_prompt_settings(LivePromptSettings live_prompt_settings) {
        this.live_prompt_settings = live_prompt_settings;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getMainAsset() {
        return mainAsset;
    }

    public void setMainAsset(String mainAsset) {
        this.mainAsset = mainAsset;
    }

    public ArrayList<String> getPreMedia() { return preMedia; }

    public void setPreMedia(ArrayList<String> preMedia) {
        this.preMedia = preMedia;
    }

    public LicenseAcquisitionInfo getLicense_acquisition_info() {
        return license_acquisition_info;
    }

    public void setLicense_acquisition_info(LicenseAcquisitionInfo license_acquisition_info) {
        this.license_acquisition_info = license_acquisition_info;
    }

    /**
     * Builds a fresh LicenseAcquisitionInfo on every call carrying only a fixed header map; it
     * neither reads nor changes license_acquisition_info or license_acquisition_url, so the result
     * is not stored here unless passed to setLicense_acquisition_info.
     */
    public LicenseAcquisitionInfo getDefaultLicenseAcquisitionInfo(){
        LicenseAcquisitionInfo lai = new LicenseAcquisitionInfo();
        HashMap<String, String> headers = new HashMap<>();
        // A text/xml content type with UTF-8 together with a SOAPAction header is the usual form
        // of a SOAP 1.1 request, so the licence server is addressed as a SOAP endpoint.
        headers.put("Content-Type","text/xml; charset=utf-8");
        // The remaining values are literal strings; nothing here fills in a time or version at run
        // time.
        headers.put("X-Requested-At","NOW");
        headers.put("X-Requesting-Version","v5.2");
        headers.put("msprdrm_server_redirect_compat","false");
        headers.put("SOAPAction","http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        // HashMap keeps no insertion order, so whatever sends these headers may iterate them in
        // any order.
        lai.setHeaders(headers);
        return lai;
    }

    public AnalyticsData getAnalytics_tags() { return analytics_tags; }

    public void setAnalytics_tags(AnalyticsData analytics_tags) {this.analytics_tags = analytics_tags; }


    /**
     * This key sits beside the per-item encryption_key in PlayItem; the class never copies one
     * into the other.
     */
    public String getEncryption_key() { return encryption_key; }

    public void setEncryption_key(String encryption_key) { this.encryption_key = encryption_key; }
}
