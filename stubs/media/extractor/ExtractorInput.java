// Stand-in for ExoPlayer's ExtractorInput: the bytes an extractor reads, with a peek position
// that runs ahead of the read position.
package media.extractor;

import java.io.IOException;

/**
 * Unlike ExoPlayer's ExtractorInput, there are no partial read, skip or peek calls here.
 */
public interface ExtractorInput {

  /** Returns false if the input ended before the first byte and allowEndOfInput is true. */
  boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
      throws IOException;

  void readFully(byte[] target, int offset, int length) throws IOException;

  void skipFully(int length) throws IOException;

  /** Returns false if the input ended before the first byte and allowEndOfInput is true. */
  boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput)
      throws IOException;

  void peekFully(byte[] target, int offset, int length) throws IOException;

  void advancePeekPosition(int length) throws IOException;

  void resetPeekPosition();

  long getPeekPosition();

  long getPosition();

  /** Returns the length of the whole input, or -1 if unknown. */
  long getLength();
}
