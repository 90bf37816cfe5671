/*
 * Maps an analytics EventType to a newly built generator of the matching kind, then stamps that
 * generator with the context fields every event shares: tenant, platform, player id and the
 * current time. Each call creates a fresh generator, so nothing is cached or shared between calls.
 * A null type, or a type with no branch, yields null, and callers must check for it.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config.factory;

import android.util.Log;

import com.vallatia.whitebeam.analytics.config.EventType;
import com.vallatia.whitebeam.analytics.response.Bootstrap;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.ADVAdCompleteOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.ADVAdStartOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.ADVCompleteOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.ADVErrorEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.ADVStartOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.AudioLanguageChangeEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.AudioVolumeChangeEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.CommonEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.ErrorEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.LoadEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.PauseEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.PlayBackEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.PlayEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.ProfileChangeEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.ResumeEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.SeekEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.SubtitleEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.VideoContentStartedEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.VideoRequestedEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.VideoStoppedEventOptionGenerator;

public class EventOptionFactory {

    /**
     * The result depends only on eventType. The other three arguments are copied onto whatever
     * generator is chosen. Each type matches at most one branch, so the order of the equals checks
     * does not change the outcome. For example, PAUSE_EVENT gives a PauseEventOptionGenerator
     * carrying the given tenant and platform.
     */
    public static CommonEventOptionGenerator getCommonEventOptionGenerator(EventType eventType, String platform, String tenant, Bootstrap bootstrap) {
        CommonEventOptionGenerator commonEventOptionGenerator = null;

        // The null case is tested first because calling eventType.equals on null would throw. Here
        // the code only logs a warning, and the method goes on to return null.
        if(eventType == null) {
            Log.w("EventOptionFactory", "eventType is null");
        } else if (eventType.equals(EventType.PLAY_EVENT)) {
            commonEventOptionGenerator = new PlayEventOptionGenerator();
        } else if (eventType.equals(EventType.LOAD_EVENT)) {
            commonEventOptionGenerator = new LoadEventOptionGenerator();
        } else if (eventType.equals(EventType.PLAYBACK_EVENT)) {
            commonEventOptionGenerator = new PlayBackEventOptionGenerator();
        } else if (eventType.equals(EventType.VIDEO_REQUESTED_EVENT)) {
            commonEventOptionGenerator = new VideoRequestedEventOptionGenerator();
        } else if (eventType.equals(EventType.VIDEO_CONTENT_STARTED_EVENT)) {
            commonEventOptionGenerator = new VideoContentStartedEventOptionGenerator();
        } else if (eventType.equals(EventType.VIDEO_STOPPED_EVENT)) {
            commonEventOptionGenerator = new VideoStoppedEventOptionGenerator();
        } else if (eventType.equals(EventType.ADV_AD_START_EVENT)) {
            commonEventOptionGenerator = new ADVAdStartOptionGenerator();
        } else if (eventType.equals(EventType.ADV_AD_COMPLETE_EVENT)) {
            commonEventOptionGenerator = new ADVAdCompleteOptionGenerator();
        } else if (eventType.equals(EventType.ADV_START_EVENT)) {
            commonEventOptionGenerator = new ADVStartOptionGenerator();
        } else if (eventType.equals(EventType.ADV_COMPLETE_EVENT)) {
            commonEventOptionGenerator = new ADVCompleteOptionGenerator();
        } else if (eventType.equals(EventType.ERROR_EVENT)) {
            commonEventOptionGenerator = new ErrorEventOptionGenerator();
        }else if (eventType.equals(EventType.ADV_ERROR_EVENT)) {
            commonEventOptionGenerator = new ADVErrorEventOptionGenerator();
        }else if (eventType.equals(EventType.PAUSE_EVENT)) {
            commonEventOptionGenerator = new PauseEventOptionGenerator();
        }else if (eventType.equals(EventType.RESUME_EVENT)) {
            commonEventOptionGenerator = new ResumeEventOptionGenerator();
        }
        else if (eventType.equals(EventType.SEEK_EVENT)) {
            commonEventOptionGenerator = new SeekEventOptionGenerator();
        }
        else if (eventType.equals(EventType.SUBTITLE_LANGUAGE_CHANGE_EVENT)) {
            commonEventOptionGenerator = new SubtitleEventOptionGenerator();
        }
        else if (eventType.equals(EventType.PROFILE_CHANGE_EVENT)) {
            commonEventOptionGenerator = new ProfileChangeEventOptionGenerator();
        }
        else if (eventType.equals(EventType.AUDIO_LANGUAGE_CHANGE_EVENT)) {
            commonEventOptionGenerator = new AudioLanguageChangeEventOptionGenerator();
        }
        else if (eventType.equals(EventType.AUDIO_VOLUME_CHANGE_EVENT)) {
            commonEventOptionGenerator = new AudioVolumeChangeEventOptionGenerator();
        }

        // Common fields are set only when a branch matched, so an unmatched type returns null
        // rather than a half-filled object.
        if(commonEventOptionGenerator != null) {
            commonEventOptionGenerator.setTenant(tenant);
            commonEventOptionGenerator.setPlatform(platform);
            // A null bootstrap gives an empty player id instead of null, so the generator always
            // receives a string here.
            commonEventOptionGenerator.setPlayerId(bootstrap != null ? bootstrap.getPlayerid() : "");
            // The timestamp is taken at creation time, as a decimal string of milliseconds since
            // the epoch. It therefore marks when the generator was built, not when the player
            // event happened.
            commonEventOptionGenerator.setTimeStamp(Long.toString(System.currentTimeMillis()));

        }

        return commonEventOptionGenerator;
    }
}
