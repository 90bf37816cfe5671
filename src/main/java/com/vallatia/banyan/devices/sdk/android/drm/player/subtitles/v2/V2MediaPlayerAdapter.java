/*
 * Wraps a com.microsoft.playready2 PRMediaPlayer behind the same subtitle adapters as the v1
 * wrapper, so TextStreamViewModels works with either SDK. Outer methods wrap SDK results in
 * adapters, and get() on an adapter hands the SDK object back for the casts, so only adapters made
 * here may be passed in. Unlike v1, a stream's type, language and FourCC come from its MediaInfo,
 * and each stream shows exactly one representation built over that MediaInfo.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.v2;

import com.microsoft.playready2.FragmentFetchDataTask;
import com.microsoft.playready2.FragmentInfo;
import com.microsoft.playready2.FragmentIterator;
import com.microsoft.playready2.IFragmentFetchDataListener;
import com.microsoft.playready2.MediaDescription;
import com.microsoft.playready2.MediaInfo;
import com.microsoft.playready2.MediaStream;
import com.microsoft.playready2.PRMediaPlayer;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.TextStreamViewModels;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IFragmentFetchDataListenerAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IFragmentFetchDataTaskAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IFragmentInfoAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IFragmentIteratorAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaDescriptionAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaRepresentationAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaStreamAdapter;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * A com.microsoft.playready2 player seen through the subtitle adapters. A v2 stream has one
 * representation, the quality level the player plays (its MediaInfo).
 */
public class V2MediaPlayerAdapter implements TextStreamViewModels.IMediaPlayerAdapter {

	private final PRMediaPlayer mediaPlayer;

	public V2MediaPlayerAdapter(PRMediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public IMediaDescriptionAdapter getMediaDescription() {
		// Each call wraps the player's description anew; selection flags set on its streams take
		// effect only when this same description goes to updateMediaSelection.
		return new DescriptionAdapter(mediaPlayer.getMediaDescription());
	}

	@Override
	public void updateMediaSelection(IMediaDescriptionAdapter description) throws Exception {
		// This SDK's checked exception passes up; TTMLTextSource.select catches and logs it, so a
		// failed selection leaves the text source running.
		mediaPlayer.updateMediaSelection((MediaDescription) description.get());
	}

	@Override
	public IFragmentIteratorAdapter getFragmentIterator(IMediaStreamAdapter stream, long startTimeUs) {
		// startTimeUs goes to the SDK unconverted, in microseconds as the interface states.
		return new IteratorAdapter(mediaPlayer.getFragmentIterator((MediaStream) stream.get(), startTimeUs));
	}

	@Override
	public IFragmentFetchDataTaskAdapter getFragmentData(IFragmentIteratorAdapter iterator) {
		return new FetchDataTaskAdapter(mediaPlayer.getFragmentData((FragmentIterator) iterator.get()));
	}

	private static class DescriptionAdapter implements IMediaDescriptionAdapter {
		private final MediaDescription description;

		DescriptionAdapter(MediaDescription description) {
			this.description = description;
		}

		public Object get() {
			return description;
		}

		public IMediaStreamAdapter getStreamAt(int index) {
			return new StreamAdapter(description.getStreamAt(index));
		}

		public int getStreamCount() {
			return description.getStreamCount();
		}

		public long getDuration() {
			return description.getDuration();
		}

		public boolean isLive() {
			return description.isLive();
		}
	}

	private static class StreamAdapter implements IMediaStreamAdapter {
		private final MediaStream stream;

		StreamAdapter(MediaStream stream) {
			this.stream = stream;
		}

		public Type getStreamType() {
			// The type is read from the stream's MediaInfo; any type but video, audio or text
			// becomes UNKNOWN and is skipped by identifyTextStreams.
			MediaInfo.MediaType type = stream.getMediaInfo().getType();
			switch (type) {
				case VIDEO: return Type.VIDEO;
				case AUDIO: return Type.AUDIO;
				case TEXT: return Type.TEXT;
				default: return Type.UNKNOWN;
			}
		}

		public IMediaRepresentationAdapter getMediaRepresentationAt(int index) {
			// Only index 0 exists, matching the count of 1 below.
			if (index != 0) {
				throw new IndexOutOfBoundsException("Representation " + index + " of 1");
			}
			return new RepresentationAdapter(this);
		}

		public int getMediaRepresentationCount() {
			// Because this is always 1, identifyTextStreams never skips a v2 text stream for
			// having no representation.
			return 1;
		}

		public String getName() {
			return stream.getName();
		}

		public Boolean isCurrentlySelected() {
			return stream.isCurrentlySelected();
		}

		/**
		 * Null counts as not selected.
		 */
		public void setShouldBeSelected(Boolean select) {
			// Null counts as false, and Boolean.TRUE.equals avoids unboxing it.
			stream.setShouldBeSelected(Boolean.TRUE.equals(select));
		}

		public Boolean shouldBeSelected() {
			return stream.shouldBeSelected();
		}

		public Object get() {
			return stream;
		}
	}

	private static class RepresentationAdapter implements IMediaRepresentationAdapter {
		private final StreamAdapter parent;

		RepresentationAdapter(StreamAdapter parent) {
			this.parent = parent;
		}

		public Object get() {
			// No separate representation object exists here: get and the getters below read the
			// stream's MediaInfo on each call.
			return parent.stream.getMediaInfo();
		}

		public String getLanguage() {
			// A null language makes identifyTextStreams name the choice after the stream instead.
			return parent.stream.getMediaInfo().getLanguage();
		}

		/**
		 * A null FourCC is accepted by identifyTextStreams as TTML.
		 */
		public String getFourCC() {
			return parent.stream.getMediaInfo().getFourCC();
		}

		public IMediaStreamAdapter getParentStream() {
			return parent;
		}
	}

	private static class IteratorAdapter implements IFragmentIteratorAdapter {
		private final FragmentIterator iterator;

		IteratorAdapter(FragmentIterator iterator) {
			this.iterator = iterator;
		}

		public Object get() {
			return iterator;
		}

		public boolean next() {
			return iterator.next();
		}

		public boolean isValid() {
			return iterator.isValid();
		}
	}

	private static class FetchDataTaskAdapter implements IFragmentFetchDataTaskAdapter {
		private final FragmentFetchDataTask task;
		/**
		 * Links each caller listener to its SDK wrapper so removal can find it; every put and
		 * remove holds the map's lock.
		 */
		private final HashMap<IFragmentFetchDataListenerAdapter, IFragmentFetchDataListener> listeners = new HashMap<IFragmentFetchDataListenerAdapter, IFragmentFetchDataListener>();

		FetchDataTaskAdapter(FragmentFetchDataTask task) {
			this.task = task;
		}

		public Object get() {
			return task;
		}

		/**
		 * Waits for the fetch; a failed fetch throws its own cause.
		 */
		public byte[] fragmentData() throws Exception {
			try {
				// Blocks until the fetch finishes; TTMLTextSource calls it from the completion
				// callback.
				return task.get();
			} catch (ExecutionException e) {
				// Unwraps the cause so the logged failure is the real one; an Error or null cause
				// rethrows the ExecutionException as is.
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
		}

		public IFragmentInfoAdapter fragmentInfo() {
			return new InfoAdapter(task.getFragmentInfo());
		}

		public void addFragmentFetchDataListener(final IFragmentFetchDataListenerAdapter listener) {
			IFragmentFetchDataListener sdkListener = new IFragmentFetchDataListener() {
				@Override
				public void onFragmentFetchDataComplete(FragmentFetchDataTask fetched) {
					// Passing this adapter, not the SDK task, lets TTMLTextSource match the
					// callback against the pending adapter it holds.
					listener.onFragmentFetchDataComplete(FetchDataTaskAdapter.this);
				}
			};
			synchronized (listeners) {
				// Adding the same listener again replaces its entry, so only the last wrapper can
				// later be removed from the task.
				listeners.put(listener, sdkListener);
			}
			task.addFragmentFetchDataListener(sdkListener);
		}

		public void removeFragmentFetchDataListener(IFragmentFetchDataListenerAdapter listener) {
			IFragmentFetchDataListener sdkListener;
			synchronized (listeners) {
				sdkListener = listeners.remove(listener);
			}
			if (sdkListener != null) {
				// Nothing happens for a listener that is not in the map.
				task.removeFragmentFetchDataListener(sdkListener);
			}
		}

		public void cancel(boolean mayInterruptIfRunning) {
			task.cancel(mayInterruptIfRunning);
		}
	}

	private static class InfoAdapter implements IFragmentInfoAdapter {
		private final FragmentInfo info;

		InfoAdapter(FragmentInfo info) {
			this.info = info;
		}

		public int getDurationInMs() {
			// Truncating division: 1,500,000 us gives 1500 ms; the int cast wraps past about 24.8
			// days.
			return (int) (info.getDuration() / 1000);
		}

		public int getStartTimeInMs() {
			return (int) (info.getStartTime() / 1000);
		}

		public long getDurationInUs() {
			// The SDK value is used as microseconds directly, and the ms getters divide it by
			// 1000.
			return info.getDuration();
		}

		public long getStartTimeInUs() {
			return info.getStartTime();
		}
	}
}
