package media.motionphoto;

import media.util.ParsableByteArray;

import media.format.Format;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.mp4.MotionPhotoMetadata;

import media.extractor.PositionHolder;
import media.extractor.SeekMap;
import media.extractor.Extractor;
import media.extractor.ExtractorInput;
import media.extractor.ExtractorOutput;

import java.io.IOException;

import media.mp4.Mp4Extractor;
import media.util.Checks;

/**
 * Extracts the JPEG image of a motion photo and hands its embedded MP4 video to an
 * {@link Mp4Extractor}.
 */
public final class MotionPhotoExtractor implements Extractor {

  private static final int STATE_READING_SEGMENT_START = 0;
  private static final int STATE_READING_SEGMENT_LENGTH = 1;
  private static final int STATE_READING_SEGMENT_DATA = 2;
  private static final int STATE_WRITING_MPV = 4;
  private static final int STATE_MPV_EXTRACTOR_ATTACHED = 5;
  private static final int STATE_MOTION_PHOTO_DISABLED = 6;

  private static final int MARKER_SOI = 0xFFD8;
  private static final int MARKER_SOS = 0xFFDA;
  private static final int MARKER_APP0 = 0xFFE0;
  private static final int MARKER_APP1 = 0xFFE1;

  private static final String XMP_NAMESPACE = "http://ns.adobe.com/xap/1.0/";

  /**
   * Reused for markers, lengths and the six-byte Exif header, which is the largest read.
   */
  private final ParsableByteArray scratch;

  /**
   * Absolute start of the embedded MP4, -1 until XMP metadata supplies one. Reaching SOS with -1
   * ends with the image only.
   */
  private long videoOffset;
  @Nullable private MotionPhotoMetadata motionPhotoMetadata;
  @Nullable private Mp4Extractor mp4Extractor;

  private int segmentStartCode;
  private int segmentLength;

  private int state;
  private ExtractorOutput output;
  private ExtractorInput input;
  private OffsetExtractorInput offsetInput;

  public MotionPhotoExtractor() {
    scratch = new ParsableByteArray(/* limit= */ 6);
    videoOffset = -1L;
  }

  @Override
  public void init(ExtractorOutput output) {
    this.output = output;
  }

  /**
   * Position 0 restarts JPEG parsing and drops the MP4 extractor. Other seeks are forwarded only
   * once video extraction is attached and are otherwise ignored.
   */
  @Override
  public void seek(long position, long timeUs) {
    if (position == 0) {
      state = STATE_READING_SEGMENT_START;
      mp4Extractor = null;
    } else if (state == STATE_MPV_EXTRACTOR_ATTACHED) {
      Checks.checkNotNull(mp4Extractor).seek(position, timeUs);
    }
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    // A motion photo starts with SOI (start-of-image).
    int marker = peekMarker(input);
    if (marker != MARKER_SOI) {
      return false;
    }

    // Advance to next segment code.
    segmentStartCode = peekMarker(input);

    // Motion photos can have a JPEG/JFIF marker.
    if (segmentStartCode == MARKER_APP0) {
      skipSegment(input);
      segmentStartCode = peekMarker(input);
    }

    // Next segment must be APP1. Otherwise not a motion photo.
    if (segmentStartCode != MARKER_APP1) {
      return false;
    }

    // Advance past the two bytes of the segment length.
    input.advancePeekPosition(2);

    scratch.reset(6);
    input.peekFully(scratch.getData(), /* offset= */ 0, /* length= */ 6);
    // The APP1 segment must start with the "Exif" identifier followed by two zero bytes.
    return scratch.readUnsignedInt() == 1165519206L && scratch.readUnsignedShort() == 0;
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    // Reads JPEG segments until SOS, then seeks to videoOffset and hands the rest to the
    // Mp4Extractor.
    switch (state) {
      case STATE_READING_SEGMENT_START:
        readMarker(input);
        return RESULT_CONTINUE;
      case STATE_READING_SEGMENT_LENGTH:
        readSegmentLength(input);
        return RESULT_CONTINUE;
      case STATE_READING_SEGMENT_DATA:
        readApp1Segment(input);
        return RESULT_CONTINUE;
      case STATE_WRITING_MPV:
        // The video must be read from videoOffset, so the caller is asked to seek there first.
        if (input.getPosition() != videoOffset) {
          seekPosition.position = videoOffset;
          return RESULT_SEEK;
        }
        readEmbeddedVideo(input);
        return RESULT_CONTINUE;
      case STATE_MPV_EXTRACTOR_ATTACHED:
        // A new input after a seek needs a new wrapper. OffsetExtractorInput requires the position
        // to be at or past videoOffset.
        if (offsetInput == null || input != this.input) {
          this.input = input;
          offsetInput = new OffsetExtractorInput(input, videoOffset);
        }
        int result = Checks.checkNotNull(mp4Extractor).read(offsetInput, seekPosition);
        // The inner extractor's seek positions are relative to the video start. Example:
        // videoOffset 2000000 and inner seek 500 give 2000500.
        if (result == RESULT_SEEK) {
          seekPosition.position += videoOffset;
        }
        return result;
      case STATE_MOTION_PHOTO_DISABLED:
        return RESULT_END_OF_INPUT;
      default:
        // Should never be reached.
        throw new IllegalStateException();
    }
  }

  @Override
  public void release() {
    if (mp4Extractor != null) {
      mp4Extractor.release();
    }
  }

  /**
   * Reads a JPEG segment marker integer from the stream and advances {@code
   * input.getPeekPosition()}.
   */
  private int peekMarker(ExtractorInput input) throws IOException {
    scratch.reset(2);
    input.peekFully(scratch.getData(), /* offset= */ 0, /* length= */ 2);
    return scratch.readUnsignedShort();
  }

  /** Advances the peek position past the segment whose length field is at the peek position. */
  private void skipSegment(ExtractorInput input) throws IOException {
    scratch.reset(2);
    input.peekFully(scratch.getData(), /* offset= */ 0, /* length= */ 2);
    input.advancePeekPosition(scratch.readUnsignedShort() - 2);
  }

  /** Reads marker to determine how to handle the segment. */
  private void readMarker(ExtractorInput input) throws IOException {
    scratch.reset(2);
    input.readFully(scratch.getData(), /* offset= */ 0, /* length= */ 2);
    segmentStartCode = scratch.readUnsignedShort();
    if (segmentStartCode == MARKER_SOS) {
      // The start of scan header (SOS) of the JPEG image is followed by a stream of entropy coded
      // data. So the embedded video can be written directly.
      if (videoOffset != -1L) {
        state = STATE_WRITING_MPV;
        return;
      }

      finishWithoutMotionPhoto();
      return;
    }

    // Markers 0xFFD0 to 0xFFD9 and 0xFF01 have no length field.
    if ((segmentStartCode < 0xFFD0 || segmentStartCode > 0xFFD9)
        && segmentStartCode != 0xFF01) {
      // Markers without a length field leave the state unchanged, so the next read takes the next
      // marker.
      state = STATE_READING_SEGMENT_LENGTH;
    }
  }

  private void readSegmentLength(ExtractorInput input) throws IOException {
    scratch.reset(2);
    input.readFully(
        scratch.getData(),
        /* offset= */ 0,
        /* length= */ 2);
    // Example: a length field of 16 leaves 14 data bytes.
    segmentLength = scratch.readUnsignedShort() - 2; // Exclude the size field itself.
    state = STATE_READING_SEGMENT_DATA;
  }

  /**
   * Only APP1 is read into memory; other segments are skipped. Metadata comes from the first APP1
   * whose null-terminated namespace is XMP, followed by the XMP text. Later ones are ignored.
   */
  private void readApp1Segment(ExtractorInput input) throws IOException {
    if (segmentStartCode == MARKER_APP1) {
      ParsableByteArray segmentData = new ParsableByteArray(segmentLength);
      input.readFully(
          segmentData.getData(),
          /* offset= */ 0,
          /* length= */ segmentLength);

      if (motionPhotoMetadata == null) {
        if (XMP_NAMESPACE.equals(segmentData.readNullTerminatedString())) {
          @Nullable String xmpString = segmentData.readNullTerminatedString();
          if (xmpString != null) {
            motionPhotoMetadata = parseMotionPhotoMetadata(xmpString, input.getLength());
            if (motionPhotoMetadata != null) {
              videoOffset = motionPhotoMetadata.videoStartPosition;
            }
          }
        }
      }
    } else {
      input.skipFully(segmentLength);
    }
    state = STATE_READING_SEGMENT_START;
  }

  /**
   * Returns null when the input length is unknown or the XMP yields no index.
   */
  @Nullable
  private static MotionPhotoMetadata parseMotionPhotoMetadata(String xmpString, long inputLength)
      throws IOException {
    // The item offsets are counted from the end of the input, so its length must be known.
    if (inputLength == -1L) {
      return null;
    }
    @Nullable MotionPhotoIndex index = MotionPhotoXmpParser.parse(xmpString);
    if (index == null) {
      return null;
    }
    return index.createMetadata(inputLength);
  }

  /** Attaches an {@link Mp4Extractor} to the embedded video if one is found. */
  private void readEmbeddedVideo(ExtractorInput input) throws IOException {
    // Peek one byte to detect the end of the input.
    if (!input.peekFully(scratch.getData(), /* offset= */ 0, /* length= */ 1, /* allowEndOfInput= */ true)) {
      finishWithoutMotionPhoto();
      return;
    }

    // Resets the peek position so sniffing starts at the video start.
    input.resetPeekPosition();
    if (mp4Extractor == null) {
      mp4Extractor = new Mp4Extractor();
    }
    offsetInput = new OffsetExtractorInput(input, videoOffset);

    if (mp4Extractor.sniff(offsetInput)) {
      mp4Extractor.init(new MotionPhotoSeekMap(videoOffset, Checks.checkNotNull(output)));
      beginVideoExtraction();
    } else {
      finishWithoutMotionPhoto();
    }
  }

  /**
   * Emits the image track without metadata, ends tracks and declares the stream unseekable. Every
   * later read returns end of input.
   */
  private void finishWithoutMotionPhoto() {
    createImageTrack();
    Checks.checkNotNull(output).endTracks();
    output.seekMap(new SeekMap.Unseekable(/* durationUs= */ -9223372036854775807L));
    state = STATE_MOTION_PHOTO_DISABLED;
  }

  private void beginVideoExtraction() {
    // videoOffset is set only together with metadata, so it is non-null here.
    createImageTrack(Checks.checkNotNull(motionPhotoMetadata));
    state = STATE_MPV_EXTRACTOR_ATTACHED;
  }

  /** Creates JPEG track and attaches metadata. */
  private void createImageTrack(Metadata.Entry... metadataEntries) {
    Checks.checkNotNull(output)
        .track(
            /* id= */ 1024,
            /* type= */ 4)
        .format(
            new Format.Builder()
                .setContainerMimeType("image/jpeg")
                .setMetadata(new Metadata(metadataEntries))
                .build());
  }
}
