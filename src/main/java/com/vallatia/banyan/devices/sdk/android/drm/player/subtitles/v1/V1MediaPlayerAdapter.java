/*
 * Wraps a com.microsoft.playready PRMediaPlayer so TextStreamViewModels can list text streams,
 * select one and fetch its fragments without touching that SDK's types. Each outer method wraps an
 * SDK result in a small adapter; in the other direction, get() on an adapter returns the wrapped
 * SDK object, which the outer methods cast back, so only adapters made by this class may be passed
 * in. A new adapter is made on every call, so two adapters for the same stream are different
 * objects.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.v1;

import com.microsoft.playready.FragmentFetchDataTask;
import com.microsoft.playready.FragmentInfo;
import com.microsoft.playready.FragmentIterator;
import com.microsoft.playready.IFragmentFetchDataListener;
import com.microsoft.playready.MediaDescription;
import com.microsoft.playready.MediaRepresentation;
import com.microsoft.playready.MediaStream;
import com.microsoft.playready.PRMediaPlayer;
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
 * A com.microsoft.playready player seen through the subtitle adapters.
 */
public class V1MediaPlayerAdapter implements TextStreamViewModels.IMediaPlayerAdapter {

	private final PRMediaPlayer mediaPlayer;

	public V1MediaPlayerAdapter(PRMediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public IMediaDescriptionAdapter getMediaDescription() {
		// Selection flags set on this description's streams reach the player only when this same
		// description is later passed to updateMediaSelection.
		return new DescriptionAdapter(mediaPlayer.getCurrentMediaDescription());
	}

	@Override
	public void updateMediaSelection(IMediaDescriptionAdapter description) {
		// The cast throws ClassCastException for a description adapter from another SDK, such as
		// the playready2 one.
		mediaPlayer.updateMediaSelection((MediaDescription) description.get());
	}

	@Override
	public IFragmentIteratorAdapter getFragmentIterator(IMediaStreamAdapter stream, long startTimeUs) {
		// startTimeUs goes through unconverted; the interface states it in microseconds.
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
			// SDK stream types other than video, audio and text map to UNKNOWN, which
			// identifyTextStreams skips because they are not TEXT.
			switch (stream.getStreamType()) {
				case VIDEO: return Type.VIDEO;
				case AUDIO: return Type.AUDIO;
				case TEXT: return Type.TEXT;
				default: return Type.UNKNOWN;
			}
		}

		public IMediaRepresentationAdapter getMediaRepresentationAt(int index) {
			// The representation keeps this very StreamAdapter as its parent, so getParentStream
			// returns the adapter it came from.
			return new RepresentationAdapter(this, stream.getMediaRepresentationAt(index));
		}

		public int getMediaRepresentationCount() {
			return stream.getMediaRepresentationCount();
		}

		public String getName() {
			return stream.getName();
		}

		public Boolean isCurrentlySelected() {
			return stream.isSelected();
		}

		/**
		 * Null counts as not selected.
		 */
		public void setShouldBeSelected(Boolean select) {
			// Comparing against Boolean.TRUE avoids unboxing a null.
			stream.setSelected(Boolean.TRUE.equals(select));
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
		private final MediaRepresentation representation;

		RepresentationAdapter(StreamAdapter parent, MediaRepresentation representation) {
			this.parent = parent;
			this.representation = representation;
		}

		public Object get() {
			return representation;
		}

		public String getLanguage() {
			return representation.getLanguage();
		}

		public String getFourCC() {
			return representation.getFourCC();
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
		 * Maps each caller listener to the SDK listener made for it, so removal can find that
		 * wrapper; the map is locked during each put and remove.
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
				// Blocks until the task finishes; TTMLTextSource calls this from the completion
				// callback.
				return task.get();
			} catch (ExecutionException e) {
				// The ExecutionException is unwrapped so the logged failure is the real one; an
				// Error cause, or a null one, rethrows the ExecutionException itself.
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
					// Forwards this adapter rather than the SDK task, so TTMLTextSource's check
					// task != pending compares against the object it stored.
					listener.onFragmentFetchDataComplete(FetchDataTaskAdapter.this);
				}
			};
			synchronized (listeners) {
				// Register a listener once: a second add replaces its map entry, and only the
				// newest wrapper can then be removed from the task.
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
				// A listener that was never added, or already removed, is ignored.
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
			// Integer division truncates: 2,999,999 us gives 2999 ms; the int cast wraps above
			// Integer.MAX_VALUE ms, about 24.8 days.
			return (int) (info.getDuration() / 1000);
		}

		public int getStartTimeInMs() {
			return (int) (info.getStartTime() / 1000);
		}

		public long getDurationInUs() {
			// The SDK value is taken as microseconds as it stands; the ms getters above divide it
			// by 1000.
			return info.getDuration();
		}

		public long getStartTimeInUs() {
			return info.getStartTime();
		}
	}
}
