// Stand-in for ExoPlayer's Mp4Extractor: knows an MP4 by its leading ftyp box, reports one video
// track and walks the top-level boxes to the end. It does not parse the video itself.
package media.mp4;

import java.io.IOException;
import media.extractor.Extractor;
import media.extractor.ExtractorInput;
import media.extractor.ExtractorOutput;
import media.extractor.PositionHolder;
import media.extractor.SeekMap;
import media.format.Format;
import media.util.ParsableByteArray;

public final class Mp4Extractor implements Extractor {

  private static final long TYPE_FTYP = 0x66747970L;
  private static final long TYPE_MDAT = 0x6D646174L;

  private final ParsableByteArray header = new ParsableByteArray(8);
  private ExtractorOutput output;
  private boolean tracksEnded;

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    header.reset(8);
    if (!input.peekFully(header.getData(), 0, 8, /* allowEndOfInput= */ true)) {
      return false;
    }
    // ExoPlayer's MP4 sniffer also checks the ftyp brands; here any brand passes.
    return header.readUnsignedInt() >= 8 && header.readUnsignedInt() == TYPE_FTYP;
  }

  @Override
  public void init(ExtractorOutput output) {
    this.output = output;
  }

  /** Skips each box; the sample data in mdat is left unread by seeking past it. */
  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    if (!tracksEnded) {
      output.track(/* id= */ 0, /* type= */ 2)
          .format(new Format.Builder().setContainerMimeType("video/mp4").build());
      output.endTracks();
      output.seekMap(new SeekMap.Unseekable(/* durationUs= */ -9223372036854775807L));
      tracksEnded = true;
    }
    header.reset(8);
    if (!input.readFully(header.getData(), 0, 8, /* allowEndOfInput= */ true)) {
      return RESULT_END_OF_INPUT;
    }
    long size = header.readUnsignedInt();
    long type = header.readUnsignedInt();
    // Sizes 0 (to the end) and 1 (64-bit size) are boxes this stand-in doesn't walk past.
    if (size < 8) {
      return RESULT_END_OF_INPUT;
    }
    if (type == TYPE_MDAT) {
      seekPosition.position = input.getPosition() + size - 8;
      return RESULT_SEEK;
    }
    input.skipFully((int) (size - 8));
    return RESULT_CONTINUE;
  }

  /**
   * ExoPlayer's Mp4Extractor updates its parsing state here; this one ignores both arguments.
   */
  @Override
  public void seek(long position, long timeUs) {}

  @Override
  public void release() {}
}
