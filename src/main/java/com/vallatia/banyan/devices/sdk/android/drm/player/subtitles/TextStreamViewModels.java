package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles;

import android.util.Log;
import android.util.Pair;

import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaDescriptionAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaStreamAdapter;

import java.util.ArrayList;

/**
 * The text streams of a PlayReady player as subtitle choices: position 0 is "Off" (no source), then
 * one entry per text stream, named by its language (or its name when it declares none).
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
		void applyMediaSelection() throws Exception;
	}

	public static ArrayList<Pair<String, ITextSource>> identifyTextStreams(IMediaPlayerAdapter player) {
		ArrayList<Pair<String, ITextSource>> streams = new ArrayList<Pair<String, ITextSource>>();
		streams.add(new Pair<String, ITextSource>(OFF, null));
		IMediaDescriptionAdapter description = player.getMediaDescription();
		if (description != null) {
			for (int i = 0; i < description.getStreamCount(); i++) {
				IMediaStreamAdapter stream = description.getStreamAt(i);
				if (stream.getStreamType() == IMediaStreamAdapter.Type.TEXT) {
					streams.add(new Pair<String, ITextSource>(label(stream), new StreamTextSource(player, stream)));
				}
			}
		}
		return streams;
	}

	private static String label(IMediaStreamAdapter stream) {
		String language = stream.getMediaRepresentationCount() > 0
				? stream.getMediaRepresentationAt(0).getLanguage() : null;
		return language != null ? language : stream.getName();
	}

	/**
	 * A text stream of the player. The player reads the stream once it is selected; its cues do not
	 * reach this source, so it shows no text.
	 */
	private static class StreamTextSource implements ITextSource {

		private final IMediaPlayerAdapter player;
		private final IMediaStreamAdapter stream;

		StreamTextSource(IMediaPlayerAdapter player, IMediaStreamAdapter stream) {
			this.player = player;
			this.stream = stream;
		}

		@Override
		public void EnableSource() {
			select(true);
		}

		@Override
		public void DisableSource() {
			select(false);
		}

		@Override
		public String GetTextForTime(long positionMs) {
			return "";
		}

		private void select(boolean select) {
			stream.setShouldBeSelected(select);
			try {
				player.applyMediaSelection();
			} catch (Exception e) {
				Log.e(TAG, "text stream selection failed: " + e.getMessage());
			}
		}
	}
}
