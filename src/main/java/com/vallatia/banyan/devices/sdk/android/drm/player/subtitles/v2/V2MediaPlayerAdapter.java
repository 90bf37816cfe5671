package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.v2;

import com.microsoft.playready2.MediaDescription;
import com.microsoft.playready2.MediaInfo;
import com.microsoft.playready2.MediaStream;
import com.microsoft.playready2.PRMediaPlayer;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.TextStreamViewModels;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaDescriptionAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaRepresentationAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces.IMediaStreamAdapter;

/**
 * A com.microsoft.playready2 player seen through the subtitle adapters. Each stream has one
 * representation, the quality level the player plays, with the stream's language.
 */
public class V2MediaPlayerAdapter implements TextStreamViewModels.IMediaPlayerAdapter {

	private final PRMediaPlayer mediaPlayer;
	private MediaDescription description;

	public V2MediaPlayerAdapter(PRMediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public IMediaDescriptionAdapter getMediaDescription() {
		description = mediaPlayer.getMediaDescription();
		return description == null ? null : new DescriptionAdapter(description);
	}

	@Override
	public void applyMediaSelection() throws Exception {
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
			this.shouldBeSelected = stream.isCurrentlySelected();
		}

		public Type getStreamType() {
			MediaInfo.MediaType type = stream.getMediaInfo().getType();
			return type == MediaInfo.MediaType.UNKNOWN ? Type.UNKNOWN : Type.valueOf(type.name());
		}

		public IMediaRepresentationAdapter getMediaRepresentationAt(int index) {
			if (index != 0) {
				throw new IndexOutOfBoundsException("Representation " + index + " of 1");
			}
			final StreamAdapter parent = this;
			return new IMediaRepresentationAdapter() {
				public Object get() {
					return stream.getMediaInfo();
				}

				public String getLanguage() {
					return stream.getLanguage();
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
			return stream.isCurrentlySelected();
		}

		public void setShouldBeSelected(Boolean select) {
			shouldBeSelected = select;
			stream.setShouldBeSelected(select);
		}

		public Boolean shouldBeSelected() {
			return shouldBeSelected;
		}

		public Object get() {
			return stream;
		}
	}
}
