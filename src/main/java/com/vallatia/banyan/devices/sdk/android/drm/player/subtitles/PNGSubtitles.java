/*
 * Shows image-based subtitles over a video surface. addPNGSubtitles measures the surface to get
 * scale factors and hands the subtitle choices to the control view, executeSubtitlesLoader starts
 * a loader for the chosen entry, and showSubtitle is then called with the playback time to pick a
 * cue, fetch its image off the UI thread and place it. One shared instance keeps the loader, the
 * current cue, the stopped flag and the scale factors between these calls. Until addPNGSubtitles
 * runs, both scale factors stay 1.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.vallatia.banyan.devices.sdk.android.drm.player.PlayReadyPlayerActivity;
import com.vallatia.banyan.devices.sdk.android.drm.player.VideoControlView;
import com.vallatia.banyan.devices.sdk.android.drm.util.SubtitleUtil;

import org.json.JSONArray;

public class PNGSubtitles {
	private static final String TAG = PNGSubtitles.class.getName();

	private float scaleXFactor = 1;
	private float scaleYFactor = 1;
	/**
	 * Set when the chosen entry has no location or starting the loader fails; while true,
	 * showSubtitle and pending image callbacks do nothing.
	 */
	private boolean subtitlesStopped;
	private SubtitlesLoaderI subtitlesLoader;
	/**
	 * Last cue returned for the playback time. It is compared by reference, so the same cue on
	 * later ticks is not fetched again.
	 */
	private Subtitle currentSubtitle;	
	private static PNGSubtitles instance = null;
	
	protected PNGSubtitles() {

	}
	
	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static PNGSubtitles getInstance() {
		if (instance == null) {
			instance = new PNGSubtitles();
		}
		return instance;
	}

	/**
	 * The loader is an AsyncTask, which can be executed only once, so each call needs a fresh
	 * loader instance.
	 */
	public void executeSubtitlesLoader(Activity context, SubtitlesLoaderI subtitlesLoaderI, int position) {		
		// Set subtitle file
		Log.d(TAG, "createSubtitlesLoader");

		Bundle extras = context.getIntent().getExtras();

		String choicesSubtitles = extras.getString(PlayReadyPlayerActivity.SUBTITLE_CHOICES);

		JSONArray pngChoices = SubtitleUtil.getSubtitleChoices(choicesSubtitles);
		// With no parsable choices, nothing changes: the previous loader and stopped flag stay as
		// they were.
		if (pngChoices != null) {
			try {
				String urlLocation = pngChoices.getJSONObject(position).getString("location");
				Log.d(TAG, "on subtitle selected: urlLocation: " + urlLocation);
				if (urlLocation == null) {
					subtitlesStopped = true;
				} else {
					subtitlesStopped = false;
					subtitlesLoader = subtitlesLoaderI;
					subtitlesLoader.initializeSubtitlesLoader(urlLocation);
					subtitlesLoader.execute(new String[] {});
				}
			} catch (Exception e) {
				subtitlesStopped = true;
				Log.d(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Example with the shown loader (end exclusive): cue 10.0–12.5; at 11.0 its image is fetched,
	 * at 11.5 nothing is refetched, and at 12.5 the view is cleared.
	 */
	public void showSubtitle(ImageView subtitleImageView, double timeInSeconds) {
		if (this.subtitlesLoader != null && !subtitlesStopped) {
			Subtitle newSubtitle = subtitlesLoader.getSubtitleAtTime(timeInSeconds);

			// update subtitle
			if ((newSubtitle != null) && (newSubtitle != currentSubtitle)) {
				// currentSubtitle is updated right after this, before the image arrives, so the
				// callback sees the cue active when it runs.
				attachSubtitleToView(newSubtitle, subtitleImageView);
			} else if (newSubtitle == null) {
				clearSubtitle(subtitleImageView);
			}

			// set current subtitle
			currentSubtitle = newSubtitle;
		}
	}

	/**
	 * Only the drawable is removed; size, position and visibility stay as last set.
	 */
	private void clearSubtitle(ImageView subtitleImageView) {
		subtitleImageView.setImageDrawable(null);
		subtitleImageView.invalidate();
	}

	private void attachSubtitleToView(final Subtitle subtitle, final ImageView subtitleImageView) {
		String subtitleUrl = subtitlesLoader.getSubtitleURL(subtitle.source);

		PNGImageFetcher imgFetcher = new PNGImageFetcher() {
			@Override
			public void onImageFetched(Drawable image) {
				// An image that arrives after playback has moved on to another cue or a gap, or
				// after subtitles were stopped, is dropped.
				if (subtitlesStopped || subtitle != currentSubtitle) {
					return;
				}
				subtitleImageView.setImageDrawable(image);
				setSubtitleViewParams(subtitle, subtitleImageView);
			}
		};

		subtitlesLoader.fetchDrawableOnThread(subtitleUrl, imgFetcher);
	}

	/**
	 * Example: a 1280x720 surface gives factors 1.778 and 1.25, so a cue at x=100, y=460, 520x60
	 * becomes x≈177.8, y=575, 924x75.
	 */
	private void setSubtitleViewParams(Subtitle subtitle, ImageView subtitleImageView) {
		subtitleImageView.getLayoutParams().width = Math.round(subtitle.width * scaleXFactor);
		subtitleImageView.getLayoutParams().height = Math.round(subtitle.height * scaleYFactor);
		subtitleImageView.setX(subtitle.x * scaleXFactor);
		subtitleImageView.setY(subtitle.y * scaleYFactor);

		subtitleImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * The surface must already be laid out; before layout its width and height read 0, which makes
	 * both factors 0.
	 */
	public void addPNGSubtitles(Activity context, VideoControlView controlView) {
		Log.d(TAG, "addPNGSubtitles");
		SurfaceFrame frame = new SurfaceFrame(context);
		Log.d(TAG, "Frame dimensions: " + frame.width + ", "
				+ frame.height);

		// subtitle coordinates are relative to a 720x576 reference frame
		scaleXFactor = frame.width / 720.0F;
		scaleYFactor = frame.height / 576.0F;
		
		// Set subtitle choices
		Bundle extras = context.getIntent().getExtras();
		String choicesSubtitles = extras.getString(PlayReadyPlayerActivity.SUBTITLE_CHOICES);
		controlView.addSubtitleItems(choicesSubtitles);		
	}

	/**
	 * get surfaceFrame
	 * 
	 */
	private class SurfaceFrame {
		int width;
		int height;

		/**
		 * The activity's layout must contain a view whose id is named "videoSurface".
		 */
		public SurfaceFrame(Activity context) {
			int videoSurfaceId = context.getResources().getIdentifier("videoSurface",
					"id", context.getPackageName());
			View v = context.findViewById(videoSurfaceId);
			width = v.getWidth();
			height = v.getHeight();
		}

	}
}
