// Stand-in for ExoPlayer's MotionPhotoMetadata: where the still photo and the video of a motion
// photo lie in the file.
package com.google.android.exoplayer2.metadata.mp4;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * ExoPlayer's MotionPhotoMetadata compares all five fields in equals and hashCode. This stub keeps
 * identity, so two instances with the same values are not equal.
 */
public final class MotionPhotoMetadata implements Metadata.Entry {

  public final long photoStartPosition;
  public final long photoSize;
  public final long photoPresentationTimestampUs;
  public final long videoStartPosition;
  public final long videoSize;

  public MotionPhotoMetadata(
      long photoStartPosition,
      long photoSize,
      long photoPresentationTimestampUs,
      long videoStartPosition,
      long videoSize) {
    this.photoStartPosition = photoStartPosition;
    this.photoSize = photoSize;
    this.photoPresentationTimestampUs = photoPresentationTimestampUs;
    this.videoStartPosition = videoStartPosition;
    this.videoSize = videoSize;
  }

  @Override
  public String toString() {
    return "Motion photo: photoStartPosition=" + photoStartPosition
        + ", photoSize=" + photoSize
        + ", photoPresentationTimestampUs=" + photoPresentationTimestampUs
        + ", videoStartPosition=" + videoStartPosition
        + ", videoSize=" + videoSize;
  }
}
