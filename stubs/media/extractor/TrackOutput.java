// Stand-in for ExoPlayer's TrackOutput: receives a track's format.
package media.extractor;

import media.format.Format;

/**
 * ExoPlayer's TrackOutput also takes sample data and sample metadata; this one only takes the
 * format.
 */
public interface TrackOutput {

  void format(Format format);
}
