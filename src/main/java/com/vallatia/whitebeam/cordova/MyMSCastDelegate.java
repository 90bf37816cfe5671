/*
 * Bridges the DRM SDK's cast callbacks onto the package's own MyCastDelegate. Each method that
 * receives an SDK player wraps it in a new anonymous CastMediaPlayerI adapter and passes that
 * adapter to the one MyCastDelegate owned by this object. The adapter forwards setDisplay and
 * reads width and height from the player. isCasting and stopCasting forward unchanged, so all
 * casting state lives in that single delegate, which every call on the same instance shares.
 */
package com.vallatia.whitebeam.cordova;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.vallatia.banyan.devices.sdk.android.drm.delegate.CastDelegate;
import com.vallatia.banyan.devices.sdk.android.drm.player.PIKSMediaPlayerI;
import com.vallatia.whitebeam.cordova.chromecast.CastMediaPlayerI;
import com.vallatia.whitebeam.cordova.chromecast.MyCastDelegate;

import java.io.Serializable;

public class MyMSCastDelegate implements CastDelegate, Serializable {
    private static final String TAG = "MyCastDelegate";
    private static final long serialVersionUID = 1L;

    //MS implementation:
    private MyCastDelegate commonCastDelegate = new MyCastDelegate();

    @Override
    public void initializeCast(final PIKSMediaPlayerI mediaPlayer, SurfaceHolder surface, Context context) {
        // The adapter keeps no copy of the dimensions; it queries the captured player on each
        // call, so the values follow whatever that player reports at that moment.
        CastMediaPlayerI castMediaplayer = new CastMediaPlayerI() {
            @Override
            public void setDisplay(SurfaceHolder surfaceHolder) {
                mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public float getVideoWidth() {
                // The player is queried twice, once for the log text and once for the value
                // returned.
                Log.d(TAG, " mediaPlayer width:" + mediaPlayer.getVideoWidth());
                return mediaPlayer.getVideoWidth();
            }

            @Override
            public float getVideoHeight() {
                Log.d(TAG, " mediaPlayer Height:" + mediaPlayer.getVideoHeight());
                return mediaPlayer.getVideoHeight();
            }
        };
        //MS implementation:
        commonCastDelegate.initializeCast(castMediaplayer, surface, context);
    }



    @Override
    public void initializeCast(final PIKSMediaPlayerI mediaPlayer, SurfaceHolder surface, Drawable packshot, ImageView packshotImageView, Context context) {
        // Builds the same adapter as the shorter overload; the packshot drawable and its ImageView
        // go to the delegate untouched.
        CastMediaPlayerI castMediaplayer = new CastMediaPlayerI() {
            @Override
            public void setDisplay(SurfaceHolder surfaceHolder) {
                mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public float getVideoWidth() {
                Log.d(TAG, " mediaPlayer width:" + mediaPlayer.getVideoWidth());
                return mediaPlayer.getVideoWidth();
            }

            @Override
            public float getVideoHeight() {
                Log.d(TAG, " mediaPlayer Height:" + mediaPlayer.getVideoHeight());
                return mediaPlayer.getVideoHeight();
            }
        };
        commonCastDelegate.initializeCast(castMediaplayer, surface, packshot, packshotImageView, context);
    }

    @Override
    public boolean isCasting() {
        return commonCastDelegate.isCasting();
    }

    @Override
    public void stopCasting() {
        commonCastDelegate.stopCasting();
    }

    @Override
    public void setMediaPlayer(final PIKSMediaPlayerI mediaPlayer) {
        // Builds a new adapter around the given player and hands it to the existing delegate, so
        // casting state held there is kept; only this adapter's setDisplay also logs the player it
        // forwards to.
        CastMediaPlayerI castMediaplayer = new CastMediaPlayerI() {
            @Override
            public void setDisplay(SurfaceHolder surfaceHolder) {
                Log.d(TAG, "ads issue 7. setDisplay mediaPlayer:"+mediaPlayer);
                mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public float getVideoWidth() {
                Log.d(TAG, " mediaPlayer width:" + mediaPlayer.getVideoWidth());
                return mediaPlayer.getVideoWidth();
            }

            @Override
            public float getVideoHeight() {
                Log.d(TAG, " mediaPlayer Height:" + mediaPlayer.getVideoHeight());
                return mediaPlayer.getVideoHeight();
            }
        };
        //MS implementation:
         commonCastDelegate.setMediaPlayer(castMediaplayer);
    }


}
