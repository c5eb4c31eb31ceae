package media.motionphoto;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.mp4.MotionPhotoMetadata;

import java.util.List;

/** Index used to generate {@link MotionPhotoMetadata}. */
final class MotionPhotoIndex {

  /** An item of the motion photo container. */
  public static final class Track {

    public final String mimeType;
    public final String label;
    public final long length;
    public final long padding;

    public Track(String mimeType, String label, long length, long padding) {
      this.mimeType = mimeType;
      this.label = label;
      this.padding = padding;
      this.length = length;
    }
  }

  public final long photoPresentationTimeUs;
  public final List<Track> tracks;

  public MotionPhotoIndex(long photoPresentationTimeUs, List<Track> tracks) {
    this.photoPresentationTimeUs = photoPresentationTimeUs;
    this.tracks = tracks;
  }

  /** Returns the {@link MotionPhotoMetadata} representation of this index. */
  @Nullable
  public MotionPhotoMetadata createMetadata(long endOffset) {
    if (tracks.size() < 2) {
      // A motion photo needs at least two items.
      return null;
    }

    long videoSize = -1;
    long videoOffset = -1;
    long photoSize = -1;
    long photoOffset = -1;

    boolean foundVideo = false;
    // Walk the items backwards from the end of the input.
    for (int i = tracks.size() - 1; i >= 0; i--) {
      Track track = tracks.get(i);
      foundVideo |= "video/mp4".equals(track.mimeType);
      long startOffset;
      if (i == 0) {
        // The first item starts at the beginning of the input.
        startOffset = 0;
        endOffset -= track.padding;
      } else {
        startOffset = endOffset - track.length;
      }
      // A zero-length video item leaves foundVideo set for the next non-empty item walking back.
      // Smaller indexes overwrite, so the earliest video item in list order wins.
      if (foundVideo && startOffset != endOffset) {
        videoOffset = startOffset;
        videoSize = endOffset - startOffset;
        foundVideo = false;
      }
      if (i == 0) {
        photoOffset = startOffset;
        photoSize = endOffset;
      }
      endOffset = startOffset;
    }

    // No video or no photo item resolved.
    if (videoOffset == -1
        || videoSize == -1
        || photoOffset == -1
        || photoSize == -1) {
      return null;
    }

    return new MotionPhotoMetadata(
        photoOffset, photoSize, photoPresentationTimeUs, videoOffset, videoSize);
  }
}
