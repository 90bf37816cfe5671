/*
 * Unpacks the extras of the Intent that starts playback into one holder of playback settings. The
 * constructor reads each value by a fixed string key, decodes the PLAYER_CONFIG JSON with Gson,
 * casts the serializable extras to their types, and builds both license plugin versions from the
 * delegate store's factory when a store is present. Everything else is getters and setters, so the
 * keys must match the ones the sender puts into the Intent.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.vallatia.banyan.devices.sdk.android.drm.delegate.CastDelegate;
import com.vallatia.banyan.devices.sdk.android.drm.delegate.LivePromptData;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.LicenseAcquirerDelegateStore;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.CustomLicenseAcquisitionPluginV1;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.CustomLicenseAcquisitionPluginV2;
import com.vallatia.banyan.devices.sdk.android.drm.playready.util.CustomDataConfig;
import com.vallatia.whitebeam.cordova.config.PlayerConfiguration;

import java.util.ArrayList;

public class PlayerData {

    private LicenseAcquirerDelegateStore licenseAcquirerDelegateStore;
    private CustomLicenseAcquisitionPluginV1 laPluginV1;
    private CustomLicenseAcquisitionPluginV2 laPluginV2;
    private SignatureVerifierI signatureVerifier;
    private PlayerConfiguration playerConfiguration;
    private CastDelegate castDelegate;
    private String licenseRequestTime;
    /**
     * Not filled by the constructor; it stays null unless setLicenseCustomDataConfig is called.
     */
    private CustomDataConfig licenseCustomDataConfig;
    private boolean isLive;
    private LivePromptData livePromptSettings;
    private String mainContent;
    private ArrayList<String> preMedia;
    /**
     * Held as a long, but it is read with getInt and set through an int parameter.
     */
    private long startFrom;
    private String videoTitle;
    private String subtitleType;
    private String packShotUrl;
    private String analyticsContentId;
    private String playerType;
    private String encryptionKey;
    private String advertisementMessage;
    private String displayLanguage;

    /**
     * An Intent without extras gives a null bundle, and the first read then throws a
     * NullPointerException.
     */
    public PlayerData(Intent intent){
        Bundle bundle = intent.getExtras();

        // When the key is missing, the string is null, and Gson's fromJson then returns null for
        // the configuration.
        String playerConfig = bundle.getString("PLAYER_CONFIG");
        Gson gson = new Gson();
        PlayerConfiguration playerConfiguration = gson.fromJson(playerConfig, PlayerConfiguration.class);

        // The key is used exactly as it stands. A serializable of another type under this key
        // makes the cast throw a ClassCastException.
        setLicenseAcquirerDelegateStore((LicenseAcquirerDelegateStore) bundle.getSerializable("LICENSE_ADQUIRER_STORE"));
        CustomLicenseAcquisitionPluginV1 laPluginV1 = null;
        CustomLicenseAcquisitionPluginV2 laPluginV2 = null;

        // Both plugins come from the same factory; without a store, both stay null, and
        // PIKSPlayReadyMPV2 accepts a null plugin.
        if (getLicenseAcquirerDelegateStore() != null) {
            laPluginV1 = getLicenseAcquirerDelegateStore().getLicenseAcquiererFactoy().generatePluginV1();
            laPluginV2 = getLicenseAcquirerDelegateStore().getLicenseAcquiererFactoy().generatePluginV2();
        }
        setMainContent(bundle.getString("VIDEO_URL"));
        // Only the title has a default, an empty string; the other string extras are null when
        // absent.
        setVideoTitle(bundle.getString("VIDEO_TITLE", ""));
        // Bundle.getInt returns 0 when the key is absent, so playback then starts from 0.
        setStartFrom(bundle.getInt("START_FROM"));
        setPreMedia(bundle.getStringArrayList("PRE_MEDIA"));
        setLaPluginV1(laPluginV1);
        setLaPluginV2(laPluginV2);
        setSignatureVerifier((SignatureVerifierI) bundle.getSerializable("SIGNATURE_VERIFIER"));
        setPlayerConfiguration(playerConfiguration);
        setLicenseRequestTime(bundle.getString("LICENSE_REQUEST_TIME"));
        setCastDelegate((CastDelegate)bundle.getSerializable("CAST_DELEGATE"));
        setSubtitleType(bundle.getString("SUBTITLE_TYPE"));
        setPackShotUrl(bundle.getString("PACKSHOT"));
        setAnalyticsContentId(bundle.getString("ANALYTICS_CONTENT_ID"));
        // Defaults to false when the LIVE extra is absent.
        setIsLive(bundle.getBoolean("LIVE",false));
        setLivePromptSettings((LivePromptData) bundle.getSerializable("LIVE_PROMPT_SETTINGS"));
        setPlayerType(bundle.getString("PLAYER_TYPE"));
        setEncryptionKey(bundle.getString("ENCRYPTION_KEY"));
        setAdvertisementMessage(bundle.getString("ADVERTISEMENT_MESSAGE"));
        setDisplayLanguage(bundle.getString("DISPLAY_LANGUAGE"));
    }

    public String getMainContent() {
        return mainContent;
    }

    public void setSubtitleType(String subtitleType) {
        this.subtitleType = subtitleType;
    }

    public String getSubtitleType() {
        return subtitleType;
    }

    public void setCastDelegate(CastDelegate castDelegate) {
        this.castDelegate = castDelegate;
    }

    public CastDelegate getCastDelegate() {
        return castDelegate;
    }

    public void setMainContent(String mainContent) {
        this.mainContent = mainContent;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public ArrayList<String> getPreMedia() {
        return preMedia;
    }

    public void setPreMedia(ArrayList<String> preMedia) {
        this.preMedia = preMedia;
    }

    public long getStartFrom() {
        return startFrom;
    }

    /**
     * The int is widened to the long field.
     */
    public void setStartFrom(int startFrom) {
        this.startFrom = startFrom;
    }

    public CustomLicenseAcquisitionPluginV1 getLaPluginV1() {
        return laPluginV1;
    }

    public void setLaPluginV1(CustomLicenseAcquisitionPluginV1 laPluginV1) {
        this.laPluginV1 = laPluginV1;
    }

    public CustomLicenseAcquisitionPluginV2 getLaPluginV2() {
        return laPluginV2;
    }

    public void setLaPluginV2(CustomLicenseAcquisitionPluginV2 laPluginV2) {
        this.laPluginV2 = laPluginV2;
    }

    public SignatureVerifierI getSignatureVerifier() {
        return signatureVerifier;
    }

    public void setSignatureVerifier(SignatureVerifierI signatureVerifier) {
        this.signatureVerifier = signatureVerifier;
    }

    public PlayerConfiguration getPlayerConfiguration() {
        return playerConfiguration;
    }

    public void setPlayerConfiguration(PlayerConfiguration playerConfiguration) {
        this.playerConfiguration = playerConfiguration;
    }

    public String getLicenseRequestTime() {
        return licenseRequestTime;
    }

    public void setLicenseRequestTime(String licenseRequestTime) {
        this.licenseRequestTime = licenseRequestTime;
    }

    public CustomDataConfig getLicenseCustomDataConfig() {
        return licenseCustomDataConfig;
    }

    public void setLicenseCustomDataConfig(CustomDataConfig licenseCustomDataConfig) {
        this.licenseCustomDataConfig = licenseCustomDataConfig;
    }

    public String getPackShotUrl() {
        return packShotUrl;
    }

    public void setPackShotUrl(String packShotUrl) {
        this.packShotUrl = packShotUrl;
    }

    public String getAnalyticsContentId() {
        return analyticsContentId;
    }

    public void setAnalyticsContentId(String analyticsContentId) {
        this.analyticsContentId = analyticsContentId;
    }

    /**
     * The setter and getter are named setIsLive and getIsLive, not isLive.
     */
    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean getIsLive() {
        return isLive;
    }

    public LivePromptData getLivePromptSettings() {
        return livePromptSettings;
    }

    public void setLivePromptSettings(LivePromptData livePromptSettings) {
        this.livePromptSettings = livePromptSettings;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public LicenseAcquirerDelegateStore getLicenseAcquirerDelegateStore() {
        return licenseAcquirerDelegateStore;
    }

    public void setLicenseAcquirerDelegateStore(LicenseAcquirerDelegateStore licenseAcquirerDelegateStore) {
        this.licenseAcquirerDelegateStore = licenseAcquirerDelegateStore;
    }

    /**
     * Holds the ENCRYPTION_KEY extra as received, or null when absent.
     */
    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public String getAdvertisementMessage() {
        return advertisementMessage;
    }

    public void setAdvertisementMessage(String advertisementMessage) {
        this.advertisementMessage = advertisementMessage;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    /**
     * Holds the DISPLAY_LANGUAGE extra, or null when it is absent.
     */
    public void setDisplayLanguage(String displayLanguage) {
        this.displayLanguage = displayLanguage;
    }

}
