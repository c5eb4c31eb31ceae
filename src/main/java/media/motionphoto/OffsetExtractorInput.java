/*
 * Presents a wrapped input as if it began at a given offset, shifting reported positions and
 * length back by that offset while reads pass straight through.
 */
package media.motionphoto;

import media.extractor.ExtractorInput;
import media.extractor.ForwardingExtractorInput;
import media.util.Checks;

/** An {@link ExtractorInput} whose positions are relative to a start offset. */
final class OffsetExtractorInput extends ForwardingExtractorInput {

  private final long offset;

  public OffsetExtractorInput(ExtractorInput input, long offset) {
    super(input);
    // Fails unless the input is already at or past offset, so reported positions start
    // non-negative.
    Checks.checkArgument(input.getPosition() >= offset);
    this.offset = offset;
  }

  @Override
  public long getPosition() {
    return super.getPosition() - offset;
  }

  @Override
  public long getLength() {
    return super.getLength() - offset;
  }

  @Override
  public long getPeekPosition() {
    return super.getPeekPosition() - offset;
  }
}
