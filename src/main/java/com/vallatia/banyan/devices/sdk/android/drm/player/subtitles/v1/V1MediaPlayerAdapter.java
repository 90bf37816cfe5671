package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.v1;

import com.microsoft.playready.AudioInfo;
import com.microsoft.playready.MediaDescription;
import com.microsoft.playready.MediaRepresentation;
import com.microsoft.playready.MediaStream;
import com.microsoft.playready.PRMediaPlayer;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.TextStreamViewModels;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaDescriptionAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaRepresentationAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaStreamAdapter;

/**
 * A com.microsoft.playready player seen through the subtitle adapters.
 */
public class V1MediaPlayerAdapter implements TextStreamViewModels.IMediaPlayerAdapter {

	private final PRMediaPlayer mediaPlayer;
	private MediaDescription description;

	public V1MediaPlayerAdapter(PRMediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public IMediaDescriptionAdapter getMediaDescription() {
		description = mediaPlayer.getCurrentMediaDescription();
		return description == null ? null : new DescriptionAdapter(description);
	}

	@Override
	public void applyMediaSelection() {
		if (description != null) {
			mediaPlayer.updateMediaSelection(description);
		}
	}

	private class DescriptionAdapter implements IMediaDescriptionAdapter {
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
			return mediaPlayer.getDuration();
		}

		/**
		 * A live presentation has no duration.
		 */
		public boolean isLive() {
			return mediaPlayer.getDuration() <= 0;
		}
	}

	private static class StreamAdapter implements IMediaStreamAdapter {
		private final MediaStream stream;
		private Boolean shouldBeSelected;

		StreamAdapter(MediaStream stream) {
			this.stream = stream;
			this.shouldBeSelected = stream.isSelected();
		}

		public Type getStreamType() {
			return Type.valueOf(stream.getStreamType().name());
		}

		public IMediaRepresentationAdapter getMediaRepresentationAt(int index) {
			final MediaRepresentation representation = stream.getMediaRepresentationAt(index);
			final StreamAdapter parent = this;
			return new IMediaRepresentationAdapter() {
				public Object get() {
					return representation;
				}

				public String getLanguage() {
					return representation instanceof AudioInfo ? ((AudioInfo) representation).getLanguage() : null;
				}

				public String getFourCC() {
					return null;
				}

				public IMediaStreamAdapter getParentStream() {
					return parent;
				}
			};
		}

		public int getMediaRepresentationCount() {
			return 1;
		}

		public String getName() {
			return stream.getName();
		}

		public Boolean isCurrentlySelected() {
			return stream.isSelected();
		}

		public void setShouldBeSelected(Boolean select) {
			shouldBeSelected = select;
			stream.setSelected(select);
		}

		public Boolean shouldBeSelected() {
			return shouldBeSelected;
		}

		public Object get() {
			return stream;
		}
	}
}
