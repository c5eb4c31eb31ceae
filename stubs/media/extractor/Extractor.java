// Stand-in for ExoPlayer's Extractor: the interface a media player drives to read a container.
package media.extractor;

import java.io.IOException;

public interface Extractor {

  int RESULT_CONTINUE = 0;
  int RESULT_SEEK = 1;
  int RESULT_END_OF_INPUT = -1;

  boolean sniff(ExtractorInput input) throws IOException;

  void init(ExtractorOutput output);

  /** Returns one of the RESULT_ values; after RESULT_SEEK the next input starts at seekPosition. */
  int read(ExtractorInput input, PositionHolder seekPosition) throws IOException;

  void seek(long position, long timeUs);

  void release();
}
