/*
 * Contract for a background loader: initialize with the subtitles URL, execute it, then look up
 * cues by time, resolve image sources and fetch images asynchronously.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles;

import android.os.AsyncTask;

import java.net.MalformedURLException;

public abstract class SubtitlesLoaderI extends
AsyncTask<String, Void, String> {

	abstract public void initializeSubtitlesLoader(String url) throws MalformedURLException;

	abstract public void fetchDrawableOnThread(String urlString, final PNGImageFetcher fetchTo);

	abstract public String getSubtitleURL(String relativeSource);

	abstract public Subtitle getSubtitleAtTime(double currentTime);

}
