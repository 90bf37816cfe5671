/*
 * A timer task that reports playback progress. Each run hops onto the activity's UI thread and
 * builds a HEARTBEAT PlayerEvent carrying the player's current position, the device id hash and
 * the personalisation flag. It then posts that event to the shared EventHandler singleton. The id
 * hash and flag are captured once at construction, so later config changes do not reach the task.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.task;

import android.app.Activity;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.drm.player.PIKSMediaPlayerI;
import com.vallatia.banyan.devices.sdk.android.drm.playready.util.CustomDataConfig;
import com.vallatia.mediaplayer.android.core.notification.EventHandler;
import com.vallatia.mediaplayer.android.core.notification.PlayerEvent;

import java.util.HashMap;
import java.util.TimerTask;

public class HeartBeatTask extends TimerTask {
    private static final String TAG = TimerTask.class.getName();

    private EventHandler eventHandler;
    private Activity activity;
    private PIKSMediaPlayerI mediaPlayer;

    private String deviceIdHash;
    private boolean personalisationServicesEnabled;


    public HeartBeatTask(Activity activity, PIKSMediaPlayerI mediaPlayer, CustomDataConfig customDataConfig) {
        eventHandler = EventHandler.getInstance();
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;

        // With a null config, deviceIdHash stays null and personalisationServicesEnabled stays
        // false, so every event carries a null hash and "false".
        if (customDataConfig != null){
            deviceIdHash = customDataConfig.getDeviceIdHash();
            personalisationServicesEnabled = customDataConfig.isPersonalisationServicesEnabled();
        }

    }

    @Override
    public void run() {
        // Runs on the Timer's thread, so it only schedules the work.
        postHeartBeat();

    }

    private void postHeartBeat() {
        // The position read, event building and post all happen on the UI thread, not on the timer
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerEvent playerEvent = new PlayerEvent();
                playerEvent.setResult(PlayerEvent.Result.OK);
                playerEvent.setEventType(PlayerEvent.Type.HEARTBEAT);
                // Stays "0" if reading the position throws IllegalStateException, so a heartbeat
                // is still posted.
                String time = "0";
                try {
                    time = Long.toString (mediaPlayer.getCurrentPosition());
                } catch (IllegalStateException e){
                    Log.e(TAG, "IllegalStateException when mediaPlayer.getCurrentPosition()");
                }

                HashMap<String, String> data = new HashMap<String, String>();
                data.put("time", time);
                data.put("device_id_hash", deviceIdHash);
                // Sent as the string "true" or "false".
                data.put("personalisationServicesEnabled", Boolean.toString(personalisationServicesEnabled));
                playerEvent.setData(data);

                playerEvent.setDescription("HeartBeat event");

                Log.d(TAG, "HeartBeatTask: time="+time+ ", "
                        + "device_id_hash:"+deviceIdHash
                        +", personalisationServicesEnabled:"+personalisationServicesEnabled);
                eventHandler.post(playerEvent);
            }
        });
    }
}
