package com.vallatia.whitebeam.cordova.chromecast;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

/**
 * The remote display session that ChromeCastManager starts when a cast route is selected. It shows
 * a Presentation on the remote display with a SurfaceView for the video and an ImageView for
 * subtitles, and hands that surface to the player. While casting, the phone shows the packshot
 * instead of the video. When the presentation is dismissed the player gets its initial surface
 * back and the packshot is hidden again.
 */
public class PresentationService extends CastRemoteDisplayLocalService {

    private static final String TAG = PresentationService.class.getName();

    private RemotePresentation presentation;

    private CastMediaPlayerI mediaPlayer;

    /**
     * The phone's surface the player drew on before casting; given back on dismiss.
     */
    private SurfaceHolder initialSF;

    private Drawable packshot;
    private ImageView packshotImageView;

    @Override
    public void onCreatePresentation(Display display) {
        Log.d(TAG, "onCreatePresentation");
        dismissPresentation();
        presentation = new RemotePresentation(this, display);
        presentation.show();
        // A player handed over before the display was ready moves to the remote surface now.
        attachMediaPlayer();
    }

    @Override
    public void onDismissPresentation() {
        Log.d(TAG, "onDismissPresentation");
        dismissPresentation();
    }

    /**
     * The player moves to the remote surface; holder is the phone's surface it leaves.
     */
    public void setMediaPlayer(CastMediaPlayerI mediaPlayer, SurfaceHolder holder) {
        Log.d(TAG, "setMediaPlayer: " + mediaPlayer + ", initial surface: " + holder);
        this.mediaPlayer = mediaPlayer;
        this.initialSF = holder;
        attachMediaPlayer();
    }

    public void setPackshot(Drawable packshot) {
        this.packshot = packshot;
        showPackshot();
    }

    public void setPackshotImageView(ImageView packshotImageView) {
        this.packshotImageView = packshotImageView;
        showPackshot();
    }

    /**
     * Shows a subtitle image of width x height at position on the remote display.
     */
    public void showSubtitle(Drawable subtitle, int width, int height, Point position) {
        if (presentation == null) {
            return;
        }
        ImageView subtitleView = presentation.subtitleView;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        if (position != null) {
            params.leftMargin = position.x;
            params.topMargin = position.y;
        }
        subtitleView.setLayoutParams(params);
        subtitleView.setImageDrawable(subtitle);
        subtitleView.setVisibility(View.VISIBLE);
    }

    public void hideSubtitle() {
        if (presentation == null) {
            return;
        }
        presentation.subtitleView.setImageDrawable(null);
        presentation.subtitleView.setVisibility(View.GONE);
    }

    /**
     * Sizes the remote surface to the largest rectangle of the video's aspect that fits the
     * remote display, centred.
     */
    public void onVideoSizeChanged(float width, float height) {
        if (presentation == null || width <= 0 || height <= 0) {
            return;
        }
        Point displaySize = new Point();
        presentation.getDisplay().getSize(displaySize);
        float scale = Math.min(displaySize.x / width, displaySize.y / height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.round(width * scale), Math.round(height * scale), Gravity.CENTER);
        presentation.surfaceView.setLayoutParams(params);
    }

    /**
     * Resets the format of the remote surface, which drops what was last drawn on it.
     */
    public void clearSurface() {
        if (presentation == null) {
            return;
        }
        SurfaceHolder holder = presentation.surfaceView.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.setFormat(PixelFormat.OPAQUE);
    }

    /**
     * The player gets the remote surface as soon as it exists; until then surfaceCreated does it.
     */
    private void attachMediaPlayer() {
        if (presentation == null || mediaPlayer == null) {
            return;
        }
        SurfaceHolder remote = presentation.surfaceView.getHolder();
        Surface surface = remote.getSurface();
        if (surface != null && surface.isValid()) {
            mediaPlayer.setDisplay(remote);
        }
        onVideoSizeChanged(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        showPackshot();
    }

    private void showPackshot() {
        if (presentation == null || packshotImageView == null) {
            return;
        }
        if (packshot != null) {
            packshotImageView.setImageDrawable(packshot);
        }
        packshotImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the player its initial surface back before the remote one goes away.
     */
    private void dismissPresentation() {
        if (presentation == null) {
            return;
        }
        if (mediaPlayer != null && initialSF != null) {
            mediaPlayer.setDisplay(initialSF);
        }
        if (packshotImageView != null) {
            packshotImageView.setVisibility(View.GONE);
        }
        presentation.dismiss();
        presentation = null;
    }

    private class RemotePresentation extends Presentation implements SurfaceHolder.Callback {

        private SurfaceView surfaceView;
        private ImageView subtitleView;

        RemotePresentation(Context outerContext, Display display) {
            super(outerContext, display);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Context context = getContext();

            FrameLayout root = new FrameLayout(context);
            root.setBackgroundColor(Color.BLACK);

            surfaceView = new SurfaceView(context);
            surfaceView.getHolder().addCallback(this);
            root.addView(surfaceView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            subtitleView = new ImageView(context);
            subtitleView.setVisibility(View.GONE);
            root.addView(subtitleView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

            setContentView(root);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "remote surface created");
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "remote surface destroyed");
        }
    }
}
