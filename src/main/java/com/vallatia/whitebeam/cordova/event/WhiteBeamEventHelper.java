/*
 * Builds analytics player events from playback state and posts them on a shared event bus, always
 * handing the post to the activity's UI thread. The constructor registers this object with the
 * singleton EventHandler, so its subscriber method receives bus events and forwards
 * PLAYBACK_SHOULD_BE_SENT to the PlaybackCallback until unregister is called. Lifecycle methods
 * take an AnalyticsInfo, read and set sent-flags in its AnalyticsConfiguration so repeated calls
 * stay silent once a flag is set, and return the same object. User-action methods fill a fresh
 * EventInfo with only the fields their event type reads. Every path ends in postEvent, which
 * chooses the data keys by event type.
 */
package com.vallatia.whitebeam.cordova.event;

import android.app.Activity;
import android.util.Log;

import com.vallatia.whitebeam.cordova.utils.AudioUtil;
import com.vallatia.whitebeam.cordova.utils.TechStringUtil;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class WhiteBeamEventHelper {

    /**
     * Fully qualified class name, used only as the tag for debug logs.
     */
    private static final String TAG = WhiteBeamEventHelper.class.getName();

    /**
     * Singleton bus used both to post events and to deliver them back to onAnalyticsClientEvent.
     */
    private EventHandler eventHandler;
    private PlaybackCallback playbackCallback;

    /**
     * Used to run each post on the UI thread and, in postPlayEvent, to read the current audio
     * volume.
     */
    private Activity activity;

    /**
     * Registration keeps this instance reachable from the singleton bus until unregister is
     * called.
     */
    public WhiteBeamEventHelper(Activity activity, PlaybackCallback playbackCallback) {
        eventHandler = EventHandler.getInstance();
        eventHandler.register(this);
        this.playbackCallback = playbackCallback;
        this.activity = activity;
    }

    /**
     * Posts ADVERTS_END for an advert and MAIN_ASSET_PLAY_END otherwise, then, for adverts only,
     * ADVERTS_BLOCK_END once per configuration. For example, two adverts completing with a fresh
     * configuration give ADVERTS_END plus ADVERTS_BLOCK_END, then only ADVERTS_END. The completion
     * flag is read here but left unchanged.
     */
    public AnalyticsInfo playerCompleted(AnalyticsInfo analyticsInfo) {
        if (!analyticsInfo.getAnalyticsConfig().isPlayerCompletionEventSent()) {
            PlayerEvent.Type videoPlaybackEndEvent = PlayerEvent.Type.MAIN_ASSET_PLAY_END;
            if (analyticsInfo.getEventInfo().isAdvertisement()) {
                videoPlaybackEndEvent = PlayerEvent.Type.ADVERTS_END;
            }
            postEvent(videoPlaybackEndEvent, analyticsInfo.getEventInfo());

            if (analyticsInfo.getEventInfo().isAdvertisement() && !analyticsInfo.getAnalyticsConfig().isAdvBlockEndEventSent()) {
                postEvent(PlayerEvent.Type.ADVERTS_BLOCK_END, analyticsInfo.getEventInfo());
                analyticsInfo.getAnalyticsConfig().setAdvBlockEndEventSent(true);
            }
        }
        return analyticsInfo;
    }

    /**
     * Nothing is posted when the info is already marked as played. On the first advert of a block,
     * ADVERTS_BLOCK_START is queued before ADVERTS_START, so listeners see the block open first.
     */
    public AnalyticsInfo startAssetPlaybackEvent(AnalyticsInfo analyticsInfo) {
        EventInfo info = analyticsInfo.getEventInfo();
        AnalyticsConfiguration analyticsConfig = analyticsInfo.getAnalyticsConfig();
        if (!info.isAlreadyPlayed()) {
            PlayerEvent.Type event = info.isAdvertisement() ? PlayerEvent.Type.ADVERTS_START : PlayerEvent.Type.MAIN_ASSET_PLAY_START;
            if (info.isAdvertisement()) {
                if (!analyticsConfig.isAdvBlockStartEventSent()) {
                    postEvent(PlayerEvent.Type.ADVERTS_BLOCK_START, info);
                    analyticsConfig.setAdvBlockStartEventSent(true);
                }
            } else {
                // Only main content updates mainContentTime, the time since the video was
                // requested. An advert start sends whatever value the info already holds.
                info.setMainContentTime(System.currentTimeMillis() - info.getVideoRequestedTimeStamp());
            }
            // Posted after mainContentTime is updated, so the start event's
            // VIDEO_STARTUP_JOIN_TIME_MAIN_CONTENT carries the fresh value.
            postEvent(event, info);
        }

        return analyticsInfo;
    }

    /**
     * Every event gets result OK and a VIDEO_SHOWN_TECH entry. Further keys depend on the type,
     * and types matching no branch, such as the advert block events, carry only the tech entry.
     * The map is filled synchronously from info, so later changes to info do not affect an event
     * already built.
     */
    private void postEvent(final PlayerEvent.Type type, EventInfo info) {
        Log.d(TAG, "postEvent. Type: " + type);
        final PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setResult(PlayerEvent.Result.OK);
        playerEvent.setEventType(type);

        // A fresh map per event. Numbers are turned into strings, and null strings from getters
        // are stored as null values, which HashMap accepts.
        HashMap<String, String> data = new HashMap<>();
        String tech = getVideoTech(info);
        data.put(PlayerEvent.DataType.VIDEO_SHOWN_TECH.getId(), tech);
        if (type.equals(PlayerEvent.Type.MAIN_ASSET_PLAY_START) || (type.equals(PlayerEvent.Type.ADVERTS_START))) {
            data.put(PlayerEvent.DataType.ASSET_IDENTIFIER.getId(), info.getAnalyticsContentId());
            data.put(PlayerEvent.DataType.ASSET_NAME.getId(), info.getVideoTitle());
            data.put(PlayerEvent.DataType.VIDEO_DURATION.getId(), Long.toString(info.getVideoDuration()));
            data.put(PlayerEvent.DataType.PLAYBACK_TIME.getId(), Long.toString(info.getPlaybackTime()));
            data.put(PlayerEvent.DataType.VIDEO_WIDTH.getId(), Float.toString(info.getVideoWidth()));
            data.put(PlayerEvent.DataType.VIDEO_HEIGHT.getId(), Float.toString(info.getVideoHeight()));
            data.put(PlayerEvent.DataType.VIDEO_STARTUP_JOIN_TIME_MAIN_CONTENT.getId(), Long.toString(info.getMainContentTime()));

        } else if (type.equals(PlayerEvent.Type.MAIN_ASSET_PLAY_END) || type.equals(PlayerEvent.Type.ADVERTS_END)) {
            data.put(PlayerEvent.DataType.PLAYBACK_TIME.getId(), Long.toString(info.getPlaybackTime()));

        } else if (type.equals(PlayerEvent.Type.USER_PAUSE) || type.equals(PlayerEvent.Type.USER_PLAY)) {
            data.put(PlayerEvent.DataType.PLAYBACK_TIME.getId(), Long.toString(info.getPlaybackTime()));
            // ADV is encoded as "1" for an advert and "0" otherwise.
            data.put(PlayerEvent.DataType.ADV.getId(), info.isAdvertisement() ? "1" : "0");
        } else if (type.equals(PlayerEvent.Type.USER_SCRUB)) {
            data.put(PlayerEvent.DataType.SEEK_FROM.getId(), Long.toString(info.getSeekFrom()));
            data.put(PlayerEvent.DataType.SEEK_TO.getId(), Long.toString(info.getSeekTo()));
            data.put(PlayerEvent.DataType.PLAYBACK_TIME.getId(), Long.toString(info.getPlaybackTime()));
        } else if (type.equals(PlayerEvent.Type.PLAYBACK_ERROR)) {
            // The error code goes on the event itself, not into the data map.
            playerEvent.setErrorCode(Integer.toString(info.getErrorCode()));
            data.put(PlayerEvent.DataType.ADV.getId(), info.isAdvertisement() ? "1" : "0");
        } else if (type.equals(PlayerEvent.Type.SUBTITLES_TOGGLED)) {
            data.put(PlayerEvent.DataType.PLAYBACK_TIME.getId(), Long.toString(info.getPlaybackTime()));
            data.put(PlayerEvent.DataType.LANGUAGE.getId(), info.getLanguage());
        } else if (type.equals(PlayerEvent.Type.AUTO_BITRATE_CHANGE)) {
            data.put(PlayerEvent.DataType.PLAYBACK_TIME.getId(), Long.toString(info.getPlaybackTime()));
            data.put(PlayerEvent.DataType.OBSERVED_BITRATE.getId(), Long.toString(info.getBitrate()));
        } else if (type.equals(PlayerEvent.Type.PLAY)) {
            data.put(PlayerEvent.DataType.VIDEO_STARTUP_JOIN_TIME.getId(), Long.toString(info.getVideoStartupJoinTime()));
            data.put(PlayerEvent.DataType.FULL_SCREEN_MODE.getId(), info.getFullScreen());
            data.put(PlayerEvent.DataType.AUDIO_VOLUME.getId(), Integer.toString(info.getAudioVolume()));
            data.put(PlayerEvent.DataType.LANGUAGE.getId(), info.getLanguage());
        } else if (type.equals(PlayerEvent.Type.LOAD)) {
            data.put(PlayerEvent.DataType.LOAD_TIME.getId(), Long.toString(info.getLoadTime()));
        } else if (type.equals(PlayerEvent.Type.PLAYBACK)) {
            data.put(PlayerEvent.DataType.CLIENT_ID.getId(), info.getClientId());
            data.put(PlayerEvent.DataType.PLAYBACK_WINDOW.getId(), Long.toString(info.getPlaybackWindow()));
            data.put(PlayerEvent.DataType.PLAYBACK_TIME.getId(), Long.toString(info.getPlaybackTime()));
            data.put(PlayerEvent.DataType.BUFFERING_TIME.getId(), Long.toString(info.getBufferingTime()));
            data.put(PlayerEvent.DataType.BUFFERING_EVENTS.getId(), Integer.toString(info.getBufferingEvents()));
            // Unlike other types, ADV here comes from a stored string flag that postPlayback
            // clears after each PLAYBACK event.
            data.put(PlayerEvent.DataType.ADV.getId(), info.getThereWasLinearAdvAfterTheLastPlaybackEvent());
            data.put(PlayerEvent.DataType.OBSERVED_BITRATE.getId(), Long.toString(info.getBitrate()));
            data.put(PlayerEvent.DataType.VIDEO_DURATION.getId(), Long.toString(info.getVideoDuration()));
        } else if (type.equals(PlayerEvent.Type.VIDEO_REQUESTED)) {
            data.put(PlayerEvent.DataType.VIDEO_URL.getId(), info.getMainContentVideoUrl());
        } else if (type.equals(PlayerEvent.Type.LANGUAGE_CHANGE)) {
            data.put(PlayerEvent.DataType.PLAYBACK_TIME.getId(), Long.toString(info.getPlaybackTime()));
            data.put(PlayerEvent.DataType.LANGUAGE.getId(), info.getLanguage());
            data.put(PlayerEvent.DataType.ADV.getId(), info.isAdvertisement() ? "1" : "0");
        } else if (type.equals(PlayerEvent.Type.AUDIO_VOLUME_CHANGE)) {
            data.put(PlayerEvent.DataType.PLAYBACK_TIME.getId(), Long.toString(info.getPlaybackTime()));
            data.put(PlayerEvent.DataType.AUDIO_VOLUME.getId(), Integer.toString(info.getAudioVolume()));
            data.put(PlayerEvent.DataType.ADV.getId(), info.isAdvertisement() ? "1" : "0");
        }
        // ASSET_IDENTIFIER is only filled for the two start types, so this logs null for all
        // others.
        Log.d(TAG, "postEvent. assetIdentifier: " + data.get(PlayerEvent.DataType.ASSET_IDENTIFIER.getId()));
        playerEvent.setData(data);


        // runOnUiThread runs the post at once when already on the UI thread and queues it
        // otherwise, so bus subscribers are always called on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventHandler.post(playerEvent);
            }
        });
    }

    /**
     * Prefers the URL of the video actually shown and falls back to the main content URL only when
     * that is null.
     */
    private String getVideoTech(EventInfo info) {
        String tech;
        if (info.getActualVideoShownUrl() != null) {
            tech = TechStringUtil.getVideoTech(info.getActualVideoShownUrl());
        } else {
            tech = TechStringUtil.getVideoTech(info.getMainContentVideoUrl());
        }
        return tech;
    }

    /**
     * Reported as USER_PLAY with the position and the ADV flag.
     */
    public void postUserResume(String actualVideoShown, long videoPosition, boolean isAdvertisement) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setPlaybackTime(videoPosition);
        eventInfo.setAdvertisement(isAdvertisement);
        eventInfo.setActualVideoShownUrl(actualVideoShown);
        postEvent(PlayerEvent.Type.USER_PLAY, eventInfo);
    }

    public void postUserPause(String actualVideoShown, long videoPosition, boolean isAdvertisement) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setPlaybackTime(videoPosition);
        eventInfo.setAdvertisement(isAdvertisement);
        eventInfo.setActualVideoShownUrl(actualVideoShown);
        postEvent(PlayerEvent.Type.USER_PAUSE, eventInfo);
    }

    /**
     * PLAYBACK_TIME is set to the seek target. For a seek from 10000 to 25000 the event carries
     * SEEK_FROM 10000, SEEK_TO 25000 and PLAYBACK_TIME 25000.
     */
    public void postUserSeek(String actualVideoShown, long seekFrom, long seekTo) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setSeekFrom(seekFrom);
        eventInfo.setSeekTo(seekTo);
        eventInfo.setActualVideoShownUrl(actualVideoShown);
        eventInfo.setPlaybackTime(seekTo);
        postEvent(PlayerEvent.Type.USER_SCRUB, eventInfo);
    }

    /**
     * Reported as SUBTITLES_TOGGLED, with the given language under LANGUAGE.
     */
    public void postSubtitlesChanged(String actualVideoShown, long videoPosition, String language) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setPlaybackTime(videoPosition);
        eventInfo.setLanguage(language);
        eventInfo.setActualVideoShownUrl(actualVideoShown);
        postEvent(PlayerEvent.Type.SUBTITLES_TOGGLED, eventInfo);
    }

    /**
     * No sent-flag guards this, so each call posts another PLAYBACK_ERROR.
     */
    public void postError(AnalyticsInfo analyticsInfo) {
        postEvent(PlayerEvent.Type.PLAYBACK_ERROR, analyticsInfo.getEventInfo());

    }

    /**
     * The flag is reported as ADV and then cleared, so the next PLAYBACK event reports only adverts
     * played after this one. The caller's info object is left with the flag cleared.
     */
    public void postPlayback(EventInfo info) {
        // postEvent copies the flag into the map before the reset below, so this event still
        // reports the old value.
        postEvent(PlayerEvent.Type.PLAYBACK, info);
        info.setThereWasLinearAdvAfterTheLastPlaybackEvent("0");
    }

    /**
     * Reported as AUTO_BITRATE_CHANGE, with the bitrate under OBSERVED_BITRATE.
     */
    public void postProfileChanged(String actualVideoShown, long videoPosition, long bitrate) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setPlaybackTime(videoPosition);
        eventInfo.setBitrate(bitrate);
        eventInfo.setActualVideoShownUrl(actualVideoShown);
        postEvent(PlayerEvent.Type.AUTO_BITRATE_CHANGE, eventInfo);
    }

    /**
     * The bus throws IllegalArgumentException for an object that is not registered. It is logged
     * and ignored, so calling this twice is harmless.
     */
    public void unregister() {
        try {
            if (eventHandler != null) {
                eventHandler.unregister(this);
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Event handler " + eventHandler + " was already unregistered");
        }
    }

    /**
     * Posts PLAY once per configuration. The startup join time is measured from the video request,
     * so a request at 1000 ms and a call at 3500 ms give 2500. The volume is read from the device
     * at call time.
     */
    public AnalyticsInfo postPlayEvent(AnalyticsInfo analyticsInfo) {
        EventInfo info = analyticsInfo.getEventInfo();
        AnalyticsConfiguration analyticsConfiguration = analyticsInfo.getAnalyticsConfig();

        if (!analyticsConfiguration.isPlayEventAlreadySent()) {
            info.setAudioVolume(AudioUtil.getVolume(activity));
            info.setVideoStartupJoinTime(System.currentTimeMillis() - info.getVideoRequestedTimeStamp());
            postEvent(PlayerEvent.Type.PLAY, info);
            analyticsConfiguration.setPlayEventAlreadySent(true);
        }
        return analyticsInfo;
    }

    /**
     * Load time is measured from the activity-loaded timestamp. Like PLAY, it is sent only while
     * its flag is unset.
     */
    public AnalyticsInfo postLoadEvent(AnalyticsInfo analyticsInfo) {
        EventInfo info = analyticsInfo.getEventInfo();
        AnalyticsConfiguration analyticsConfiguration = analyticsInfo.getAnalyticsConfig();
        if (!analyticsConfiguration.isLoadEventAlreadySent()) {
            info.setLoadTime(System.currentTimeMillis() - info.getActivityLoadedTimeStamp());
            postEvent(PlayerEvent.Type.LOAD, info);
            analyticsConfiguration.setLoadEventAlreadySent(true);
        }
        return analyticsInfo;
    }

    /**
     * Sends the main content URL once, then sets the flag so later calls post nothing.
     */
    public AnalyticsInfo postVideoRequestedEvent(AnalyticsInfo analyticsInfo) {
        EventInfo info = analyticsInfo.getEventInfo();
        AnalyticsConfiguration analyticsConfiguration = analyticsInfo.getAnalyticsConfig();
        if (!analyticsConfiguration.isVideoRequestedEventAlreadySent()) {
            postEvent(PlayerEvent.Type.VIDEO_REQUESTED, info);
            analyticsConfiguration.setVideoRequestedEventAlreadySent(true);
        }
        return analyticsInfo;
    }

    /**
     * Reported as LANGUAGE_CHANGE, with position, language and ADV flag.
     */
    public void postLanguageChangeEvent(String actualVideoShown, long currentPosition, String language, boolean isAdv) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setPlaybackTime(currentPosition);
        eventInfo.setLanguage(language);
        eventInfo.setAdvertisement(isAdv);
        eventInfo.setActualVideoShownUrl(actualVideoShown);
        postEvent(PlayerEvent.Type.LANGUAGE_CHANGE, eventInfo);
    }

    /**
     * Reported as AUDIO_VOLUME_CHANGE with the given volume rather than one read from the device.
     */
    public void postAudioVolumeChangeEvent(String actualVideoShown, long currentPosition, int volume, boolean isAdv) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setPlaybackTime(currentPosition);
        eventInfo.setAudioVolume(volume);
        eventInfo.setAdvertisement(isAdv);
        eventInfo.setActualVideoShownUrl(actualVideoShown);
        postEvent(PlayerEvent.Type.AUDIO_VOLUME_CHANGE, eventInfo);
    }


    /**
     * The bus calls this for every PlayerEvent, including those this class posts. Only
     * PLAYBACK_SHOULD_BE_SENT is forwarded to the callback, and all other types are ignored.
     */
    @Subscribe
    public void onAnalyticsClientEvent(PlayerEvent event) {
        Log.d(TAG, "onAnalyticsClientEvent");
        if (PlayerEvent.Type.PLAYBACK_SHOULD_BE_SENT.equals(event.getEventType())) {
            playbackCallback.onPlaybackEvent(event);
        }
    }

    /**
     * Implemented by the owner to learn when the bus asks for a PLAYBACK report.
     */
    public interface PlaybackCallback {
        void onPlaybackEvent(PlayerEvent event);
    }
}
