// Stand-in for ExoPlayer's SeekMap: where in the input reading must start for a given time.
package media.extractor;

public interface SeekMap {

  /** A time and the input position to read from for it. */
  final class SeekPoint {

    public final long timeUs;
    public final long position;

    public SeekPoint(long timeUs, long position) {
      this.timeUs = timeUs;
      this.position = position;
    }
  }

  /** The seek points at or before and at or after a time; both the same when exact. */
  final class SeekPoints {

    public final SeekPoint first;
    public final SeekPoint second;

    public SeekPoints(SeekPoint first, SeekPoint second) {
      this.first = first;
      this.second = second;
    }
  }

  /** A seek map that can only start from the beginning of the input. */
  final class Unseekable implements SeekMap {

    private final long durationUs;

    public Unseekable(long durationUs) {
      this.durationUs = durationUs;
    }

    @Override
    public boolean isSeekable() {
      return false;
    }

    @Override
    public long getDurationUs() {
      return durationUs;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
      // Always position 0; ExoPlayer's Unseekable can also be built with a start position that it
      // returns instead.
      SeekPoint start = new SeekPoint(0, 0);
      return new SeekPoints(start, start);
    }
  }

  boolean isSeekable();

  long getDurationUs();

  SeekPoints getSeekPoints(long timeUs);
}
