package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads a subtitles XML file, then serves cues by playback time and fetches their images relative
 * to the file's folder.
 */
public class SubtitlesLoader extends SubtitlesLoaderI {
	private URL url;
	private String baseUrl;
	private List<Subtitle> subtitles;
	
	private static final String TAG = "SUBS";

	/**
	 * Initialize with a url that points to the subtitles xml file
	 */
	public void initializeSubtitlesLoader(final String url)
			throws MalformedURLException {

		this.url = new URL(url);
		// Keeps everything up to and including the last slash, so a/b/subs.xml gives a/b/.
		this.baseUrl = url.substring(0, url.lastIndexOf("/") + 1);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// fetch() reads the url field, so initializeSubtitlesLoader must run first.
			loadXmlFromNetwork(null);
		} catch (IOException e) {
			// On failure subtitles stays null, and every lookup returns null.
			return "IOException";
		} catch (XmlPullParserException e) {
			return "XML Exception";
		}

		return "";
	}

	// onPostExecute displays the results of the AsyncTask.
	@Override
	protected void onPostExecute(String result) {
		if (subtitles == null || subtitles.isEmpty()) {
			Log.d(TAG, "No subtitles");
		} else {
			Log.d(TAG, "Got subtitle: " + subtitles.get(0).source);
		}
	}

	// Downloads the subtitles XML and parses it into the subtitle list.
	private void loadXmlFromNetwork(String urlString)
			throws XmlPullParserException, IOException {
		InputStream stream = null;

		// Instantiate the parser
		SubtitlesParser subtitleParser = new SubtitlesParser();

		try {
			stream = fetch();
			// The list is replaced only after a complete parse.
			subtitles = subtitleParser.parse(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	// Sets up a connection to the subtitles URL and gets an input stream.
	private InputStream fetch() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Read waits up to 10 s and connect up to 15 s. A timeout is thrown as an IOException and
		// ends the load.
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		return conn.getInputStream();
	}

	/**
	 * Linear scan that returns the first cue whose half-open range [start, end) holds the time. A
	 * cue from 2.0 to 4.5 matches 2.0 but not 4.5.
	 */
	public Subtitle getSubtitleAtTime(double currentTime) {
		Log.d(TAG, "getSubtitleAtTime");

		// iterate through subtitles
		if (subtitles != null){
			Iterator<Subtitle> subtitlesIterator = subtitles.iterator();
			while (subtitlesIterator.hasNext()) {
				Subtitle subtitle = subtitlesIterator.next();

				Log.d(TAG, "[time: " + currentTime + "; start: " + subtitle.start + "; ends:" + subtitle.end + "]");
				
				if ((currentTime >= subtitle.start) && (currentTime < subtitle.end)) {
					Log.d(TAG, "Got subtitle: " + subtitle.start
							+ " from our current time of " + currentTime);
					return subtitle;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "SubtitlesLoader [url=" + url + ", baseUrl=" + baseUrl
				+ ", subtitles=" + subtitles + "]";
	}

	@Override
	public String getSubtitleURL(String relativeSource){
		return this.baseUrl + relativeSource;
	}
	
	/**
	 * Returns null for a null URL, a failed request or data that is not a decodable image. Only
	 * close() can throw.
	 */
	public Drawable fetchDrawable(String urlString) throws IOException {
		Drawable drawable = null;
		InputStream is = null;

		Log.d(TAG, "image url:" + urlString);

		try {
			is = fetch(urlString);
			if (is != null) {
				drawable = Drawable.createFromStream(is, "src");
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "fetchDrawable failed");
		} catch (IOException e) {
			Log.e(TAG, "fetchDrawable failed");
		} finally {
			if (is != null) {
				is.close();
			}
		}

		return drawable;
	}

	public void fetchDrawableOnThread(final String urlString,
			final PNGImageFetcher fetchTo) {
		// downloads the image on a worker thread and hands it to the
		// fetcher through a handler

		// The Handler binds to the calling thread's Looper, so call this from a Looper thread such
		// as the UI thread. The callback runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				Log.d(TAG, "SETTING THE SUBTITLE IMAGE NOW");
				fetchTo.onImageFetched((Drawable) message.obj);
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Drawable drawable = fetchDrawable(urlString);
					Message message = handler.obtainMessage(1, drawable);
					handler.sendMessage(message);
				} catch (IOException e) {
					// If close() throws, no message is sent and the callback never runs.
					Log.e(TAG, "Could not fetch subtitle image");
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private InputStream fetch(String url) throws MalformedURLException,
	IOException {
		InputStream input = null;

		// A null URL yields a null stream rather than an exception. The image is read whole so
		// that the client and its connection are shut down here.
		if (url != null) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(url);
				HttpResponse response = httpClient.execute(request);
				input = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return input;
	}
}
