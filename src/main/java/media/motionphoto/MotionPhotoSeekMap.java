/*
 * Sits between the embedded video's extractor and the real output. Track creation and endTracks
 * pass straight through. The seek map is wrapped: times and the duration stay as the video reports
 * them, and every byte position is moved by videoOffset. This turns offsets within the video into
 * offsets within the whole motion photo file.
 */
package media.motionphoto;

import media.extractor.ExtractorOutput;
import media.extractor.SeekMap;
import media.extractor.TrackOutput;

/**
 * The {@link ExtractorOutput} of the embedded video's extractor: forwards tracks to the real
 * output and moves the video's seek points by the video's offset in the motion photo.
 */
final class MotionPhotoSeekMap implements ExtractorOutput {

  private final long videoOffset;
  private final ExtractorOutput output;

  public MotionPhotoSeekMap(long videoOffset, ExtractorOutput output) {
    this.videoOffset = videoOffset;
    this.output = output;
  }

  @Override
  public TrackOutput track(int id, int type) {
    return output.track(id, type);
  }

  @Override
  public void endTracks() {
    output.endTracks();
  }

  @Override
  public void seekMap(SeekMap seekMap) {
    output.seekMap(
        new SeekMap() {
          @Override
          public boolean isSeekable() {
            return seekMap.isSeekable();
          }

          @Override
          public long getDurationUs() {
            return seekMap.getDurationUs();
          }

          @Override
          public SeekPoints getSeekPoints(long timeUs) {
            SeekPoints points = seekMap.getSeekPoints(timeUs);
            // Both points are shifted, even when first and second are the same point.
            return new SeekPoints(shift(points.first), shift(points.second));
          }
        });
  }

  private SeekMap.SeekPoint shift(SeekMap.SeekPoint point) {
    // With the video starting at byte 500000, a seek point at video byte 1200 becomes file byte
    // 501200, and its time is kept.
    return new SeekMap.SeekPoint(point.timeUs, point.position + videoOffset);
  }
}
