package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.microsoft.playready2.DrmException;
import com.vallatia.banyan.devices.sdk.android.drm.playready.exception.PIKSPRException;

import java.io.IOException;

/**
 * Class in charge of initializing a {@link PIKSMediaPlayerI} depending on the Android version
 */
public class DRMPlayerInitializator {

    private static String TAG = "DRMPlayerInitializator";

    private PIKSMediaPlayerI mediaPlayerDRM;
    private PlayReadyPlayerActivity.PrepareDRMPlayerI prepareDRMPlayerCallback;

    /**
     * Initialize the player and report any error raised while setting the data source or preparing it.
     * @param context Context
     * @param videoPath Encrypted file path
     * @param playerData DRM Configuration
     * @param mHolder Surface where the file is going to be rendered
     * @param prepareDRMPlayerCallback Callback with the execution result or an error if any
     */
    public void initialize(Context context, String videoPath, PlayerData playerData, final SurfaceHolder mHolder,
                           final PlayReadyPlayerActivity.PrepareDRMPlayerI prepareDRMPlayerCallback) {
        Log.d(TAG, "getConfigurationFromLicense");

        this.prepareDRMPlayerCallback = prepareDRMPlayerCallback;
        // API 14 to 18 use PIKSPlayReadyMP with the v1 plugin. Every other level, lower ones
        // included, gets PIKSPlayReadyMPV2 with the v2 plugin.
        int sdk = Build.VERSION.SDK_INT;
        switch (sdk) {
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
            case Build.VERSION_CODES.JELLY_BEAN:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                mediaPlayerDRM = new PIKSPlayReadyMP(context, playerData.getLaPluginV1());
                break;

            default:
                mediaPlayerDRM = new PIKSPlayReadyMPV2(context, playerData.getLaPluginV2());
        }



        // Listeners are set before the data source and preparation, so no early event is missed.
        mediaPlayerDRM.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepareDRMPlayerCallback.onPrepared(mediaPlayerDRM);
            }
        });

        mediaPlayerDRM.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepareDRMPlayerCallback.onGettingLicenseError(mediaPlayerDRM, what, extra);
                // Returns false, which MediaPlayer treats as "error not handled".
                return false;
            }
        });

        mediaPlayerDRM.setAudioStreamType(AudioManager.STREAM_MUSIC);


        mediaPlayerDRM.setDisplay(mHolder);
        Log.d(TAG, "videoPath " + videoPath);
        // A failure here is reported through onError, and preparation does not start.
        if (!mediaPlayerSetDataSource(context, Uri.parse(videoPath))) {
            return;
        }
        // Tells the caller just before prepareAsync starts.
        prepareDRMPlayerCallback.preLicenseRequested();
        Log.d(TAG, "getConfigurationFromLicense prepareAsync");
        mediaPlayerDRM.prepareAsync(new OnPrepareResultI() {
            @Override
            public void onPrepareCompleted(PrepareResult prepareResult) {
                Log.d(TAG, "onPrepareCompleted");
                // Only errors are forwarded from here. Success reaches the caller through the
                // onPrepared listener.
                if (prepareResult.getResult().equals(PrepareResult.RESULT_TYPE.ERROR)) {
                    prepareDRMPlayerCallback.onError(prepareResult.getErrorCode(), prepareResult.getErrorDesc());
                }
            }
        });
    }

    /**
     * Maps each setDataSource exception to an error code: IllegalArgument 1408, IllegalState 1407,
     * Security 1409, IO 1402, DrmException 1405. Returns whether the data source was set.
     */
    private boolean mediaPlayerSetDataSource(Context context, Uri myUri) {
        try {
            mediaPlayerDRM.setDataSource(context, myUri);
            return true;
        } catch (java.lang.IllegalArgumentException e) {
            e.printStackTrace();
            prepareDRMPlayerCallback.onError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_ILLEGAL_ARGUMENT_EXCEPTION, e.getMessage());
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
            prepareDRMPlayerCallback.onError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_ILLEGAL_STATE_EXCEPTION, e.getMessage());
        } catch (java.lang.SecurityException e) {
            e.printStackTrace();
            prepareDRMPlayerCallback.onError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_ILLEGAL_SECURITY_EXCEPTION, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            prepareDRMPlayerCallback.onError(PIKSPRException.PLAYER_PLAY_READY_ERROR, e.getMessage());
        } catch (DrmException e) {
            e.printStackTrace();
            prepareDRMPlayerCallback.onError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_DRM_EXCEPTION, e.getMessage());
        }
        return false;
    }

}
