package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles;

import android.util.Log;
import android.util.Pair;
import android.util.Xml;

import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IFragmentFetchDataListenerAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IFragmentFetchDataTaskAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IFragmentInfoAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IFragmentIteratorAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaDescriptionAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaRepresentationAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaStreamAdapter;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * The TTML text streams of a PlayReady player as subtitle choices. Position 0 is "Off" (no source),
 * then one entry per text stream, named by its language (or its name when it declares none). An
 * enabled source selects its stream, fetches the stream's fragments around the playback position
 * and serves the text of the cues that cover a time.
 */
public class TextStreamViewModels {

	private static final String TAG = TextStreamViewModels.class.getName();
	private static final String OFF = "Off";

	/**
	 * A subtitle source: enabling it selects its stream in the player.
	 */
	public interface ITextSource {
		void EnableSource();

		void DisableSource();

		/**
		 * Never null: an empty text shows no subtitle.
		 */
		String GetTextForTime(long positionMs);
	}

	/**
	 * A player of either SDK version, seen through the subtitles/interfaces adapters.
	 */
	public interface IMediaPlayerAdapter {
		IMediaDescriptionAdapter getMediaDescription();

		/**
		 * Gives the streams marked with setShouldBeSelected to the player.
		 */
		void updateMediaSelection(IMediaDescriptionAdapter description) throws Exception;

		/**
		 * An iterator at the stream's fragment that holds startTimeUs (the first one when none does).
		 */
		IFragmentIteratorAdapter getFragmentIterator(IMediaStreamAdapter stream, long startTimeUs);

		/**
		 * Starts fetching the iterator's current fragment.
		 */
		IFragmentFetchDataTaskAdapter getFragmentData(IFragmentIteratorAdapter iterator);
	}

	/**
	 * The choices in spinner order: "Off" first, then the text streams in description order whose
	 * quality level is TTML (or names no FourCC).
	 */
	public static ArrayList<Pair<String, ITextSource>> identifyTextStreams(IMediaPlayerAdapter player) {
		ArrayList<Pair<String, ITextSource>> streams = new ArrayList<Pair<String, ITextSource>>();
		streams.add(new Pair<String, ITextSource>(OFF, null));
		IMediaDescriptionAdapter description = player.getMediaDescription();
		for (int i = 0; i < description.getStreamCount(); i++) {
			IMediaStreamAdapter stream = description.getStreamAt(i);
			if (stream.getStreamType() != IMediaStreamAdapter.Type.TEXT || stream.getMediaRepresentationCount() == 0) {
				continue;
			}
			IMediaRepresentationAdapter representation = stream.getMediaRepresentationAt(0);
			String fourCC = representation.getFourCC();
			if (fourCC == null || fourCC.equalsIgnoreCase("TTML")) {
				String language = representation.getLanguage();
				streams.add(new Pair<String, ITextSource>(language != null ? language : stream.getName(),
						new TTMLTextSource(player, description, stream)));
			}
		}
		return streams;
	}

	/**
	 * One text stream. Fragments are fetched one after the other (the iterator's next) while the
	 * fetched ones end less than LOOKAHEAD_US after the position; a position before them, or more
	 * than SEEK_US past them, starts again from the fragment that holds it. A fragment that fails
	 * to load shows no text for its time.
	 */
	private static class TTMLTextSource implements ITextSource, IFragmentFetchDataListenerAdapter {

		private static final long LOOKAHEAD_US = 10000000L;
		private static final long SEEK_US = 30000000L;

		private final IMediaPlayerAdapter player;
		private final IMediaDescriptionAdapter description;
		private final IMediaStreamAdapter stream;

		private boolean enabled;
		private IFragmentIteratorAdapter iterator;
		private IFragmentFetchDataTaskAdapter pending;
		private boolean exhausted;
		private long positionUs;
		private long fromUs;
		private long toUs;
		private final ArrayList<Cue> cues = new ArrayList<Cue>();

		TTMLTextSource(IMediaPlayerAdapter player, IMediaDescriptionAdapter description, IMediaStreamAdapter stream) {
			this.player = player;
			this.description = description;
			this.stream = stream;
		}

		@Override
		public synchronized void EnableSource() {
			select(true);
			enabled = true;
		}

		@Override
		public synchronized void DisableSource() {
			enabled = false;
			if (pending != null) {
				pending.removeFragmentFetchDataListener(this);
				pending.cancel(true);
				pending = null;
			}
			iterator = null;
			cues.clear();
			select(false);
		}

		@Override
		public synchronized String GetTextForTime(long positionMs) {
			positionUs = positionMs * 1000;
			fetchMore();
			StringBuilder text = new StringBuilder();
			for (Cue cue : cues) {
				if (cue.beginUs <= positionUs && positionUs < cue.endUs) {
					if (text.length() > 0) {
						text.append('\n');
					}
					text.append(cue.text);
				}
			}
			return text.toString();
		}

		@Override
		public synchronized void onFragmentFetchDataComplete(IFragmentFetchDataTaskAdapter task) {
			if (task != pending) {
				return;
			}
			pending = null;
			IFragmentInfoAdapter info = task.fragmentInfo();
			long endUs = info.getStartTimeInUs() + info.getDurationInUs();
			fromUs = Math.min(fromUs, info.getStartTimeInUs());
			toUs = Math.max(toUs, endUs);
			try {
				parseTTML(task.fragmentData(), endUs, cues);
			} catch (Exception e) {
				Log.e(TAG, "text fragment at " + info.getStartTimeInMs() + " ms: " + e);
			}
			fetchMore();
		}

		private void fetchMore() {
			if (!enabled || pending != null) {
				return;
			}
			if (iterator == null || positionUs < fromUs || (!exhausted && positionUs >= toUs + SEEK_US)) {
				cues.clear();
				fromUs = positionUs;
				toUs = positionUs;
				iterator = player.getFragmentIterator(stream, positionUs);
				exhausted = !iterator.isValid();
				if (!exhausted) {
					fetch();
				}
			} else if (!exhausted && toUs < positionUs + LOOKAHEAD_US) {
				exhausted = !iterator.next();
				if (!exhausted) {
					fetch();
				}
			}
		}

		private void fetch() {
			pending = player.getFragmentData(iterator);
			pending.addFragmentFetchDataListener(this);
		}

		private void select(boolean select) {
			stream.setShouldBeSelected(select);
			try {
				player.updateMediaSelection(description);
			} catch (Exception e) {
				Log.e(TAG, "text stream selection failed: " + e.getMessage());
			}
		}
	}

	private static class Cue {
		final long beginUs;
		final long endUs;
		final String text;

		Cue(long beginUs, long endUs, String text) {
			this.beginUs = beginUs;
			this.endUs = endUs;
			this.text = text;
		}
	}

	private static final String TTML_PARAMETER = "http://www.w3.org/ns/ttml#parameter";
	private static final Pattern CLOCK_TIME = Pattern.compile("(\\d+):(\\d\\d):(\\d\\d)(?:(\\.\\d+)|:(\\d+(?:\\.\\d+)?))?");
	private static final Pattern OFFSET_TIME = Pattern.compile("(\\d+(?:\\.\\d+)?)(h|ms|m|s|f|t)");

	/**
	 * Adds one cue per p element of a TTML document: its begin, its end (or begin plus dur, or the
	 * fragment's end) in media time, and its text with br as a line break.
	 */
	private static void parseTTML(byte[] data, long fragmentEndUs, ArrayList<Cue> cues) throws Exception {
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		xpp.setInput(new ByteArrayInputStream(data), null);
		double frameRate = 30;
		double tickRate = 1;
		StringBuilder text = null;
		long beginUs = 0;
		long endUs = 0;
		for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (name.equals("tt")) {
					String rate = xpp.getAttributeValue(TTML_PARAMETER, "frameRate");
					frameRate = rate != null ? Double.parseDouble(rate) : frameRate;
					rate = xpp.getAttributeValue(TTML_PARAMETER, "tickRate");
					tickRate = rate != null ? Double.parseDouble(rate) : tickRate;
				} else if (name.equals("p")) {
					String begin = xpp.getAttributeValue(null, "begin");
					String end = xpp.getAttributeValue(null, "end");
					String dur = xpp.getAttributeValue(null, "dur");
					beginUs = begin != null ? timeUs(begin, frameRate, tickRate) : 0;
					endUs = end != null ? timeUs(end, frameRate, tickRate)
							: dur != null ? beginUs + timeUs(dur, frameRate, tickRate) : fragmentEndUs;
					text = new StringBuilder();
				} else if (name.equals("br") && text != null) {
					text.append('\n');
				}
			} else if (event == XmlPullParser.TEXT && text != null) {
				text.append(xpp.getText().replaceAll("\\s+", " "));
			} else if (event == XmlPullParser.END_TAG && xpp.getName().equals("p") && text != null) {
				cues.add(new Cue(beginUs, endUs, text.toString().replaceAll(" *\n *", "\n").trim()));
				text = null;
			}
		}
	}

	/**
	 * A TTML time expression: clock time (hh:mm:ss.fraction or hh:mm:ss:frames) or an offset with a
	 * unit (h, m, s, ms, f frames, t ticks).
	 */
	private static long timeUs(String expression, double frameRate, double tickRate) {
		String value = expression.trim();
		Matcher clock = CLOCK_TIME.matcher(value);
		if (clock.matches()) {
			double seconds = Long.parseLong(clock.group(1)) * 3600 + Long.parseLong(clock.group(2)) * 60
					+ Long.parseLong(clock.group(3));
			if (clock.group(4) != null) {
				seconds += Double.parseDouble(clock.group(4));
			} else if (clock.group(5) != null) {
				seconds += Double.parseDouble(clock.group(5)) / frameRate;
			}
			return Math.round(seconds * 1000000);
		}
		Matcher offset = OFFSET_TIME.matcher(value);
		if (offset.matches()) {
			double count = Double.parseDouble(offset.group(1));
			String unit = offset.group(2);
			double seconds = unit.equals("h") ? count * 3600 : unit.equals("m") ? count * 60
					: unit.equals("s") ? count : unit.equals("ms") ? count / 1000
					: unit.equals("f") ? count / frameRate : count / tickRate;
			return Math.round(seconds * 1000000);
		}
		throw new IllegalArgumentException("Not a TTML time: " + expression);
	}
}
