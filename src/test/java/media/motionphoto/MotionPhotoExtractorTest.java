/*
 * Tests MotionPhotoExtractor on JPEG bytes built in memory: an EXIF segment, optionally an XMP
 * segment listing the motion photo's items, and for motion photos a small MP4 appended after the
 * image. readToEnd plays the player's part, feeding ByteInput views of one array and restarting at
 * each seek the extractor asks for, while Recorder keeps the tracks, seeks, endTracks calls and
 * seek map. A usable video gives an image track carrying MotionPhotoMetadata plus a track read
 * from the embedded MP4 at shifted offsets; every other case gives the image track alone and a
 * seek map that cannot seek.
 */
package media.motionphoto;

import static media.motionphoto.MotionPhotoIndexTest.item;
import static media.motionphoto.MotionPhotoIndexTest.xmp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.metadata.mp4.MotionPhotoMetadata;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import media.extractor.Extractor;
import media.extractor.ExtractorInput;
import media.extractor.ExtractorOutput;
import media.extractor.PositionHolder;
import media.extractor.SeekMap;
import media.extractor.TrackOutput;
import media.format.Format;
import org.junit.Test;

public class MotionPhotoExtractorTest {

  /**
   * An APP1 segment with an EXIF header.
   */
  private static final byte[] EXIF = segment(0xFFE1, "Exif\0\0MM");
  /**
   * ftyp is 16 bytes, mdat 24 and moov 8, so MP4 is 48 bytes and moov starts 40 bytes in.
   */
  private static final byte[] MP4 =
      concat(box("ftyp", "isom\0\0\0\0"), box("mdat", "0123456789abcdef"), box("moov", ""));

  @Test
  public void motionPhotoGivesImageTrackAndHandsVideoOn() throws IOException {
    byte[] image = jpeg(EXIF, xmpSegment(xmp("GCamera:MotionPhoto=\"1\"",
        item("image/jpeg", 0, 0), item("video/mp4", MP4.length, 0))));
    byte[] data = concat(image, MP4);
    // The video follows the image directly, so it starts at the image length.
    long videoOffset = image.length;
    MotionPhotoExtractor extractor = new MotionPhotoExtractor();
    assertTrue(extractor.sniff(new ByteInput(data, 0, true)));

    Recorder output = readToEnd(extractor, data, true);

    // The video starts at videoOffset; its extractor's seek past mdat comes back shifted.
    assertEquals(List.of(videoOffset, videoOffset + 16 + 24), output.seeks);
    // Tracks appear in the order their formats arrive: the image first, then the one from the
    // video.
    assertEquals(List.of("1024:4", "0:2"), List.copyOf(output.tracks.keySet()));
    Format imageFormat = output.tracks.get("1024:4");
    assertEquals("image/jpeg", imageFormat.containerMimeType);
    MotionPhotoMetadata metadata = (MotionPhotoMetadata) imageFormat.metadata.get(0);
    assertEquals(0, metadata.photoStartPosition);
    // The photo spans everything before the video.
    assertEquals(videoOffset, metadata.photoSize);
    assertEquals(videoOffset, metadata.videoStartPosition);
    assertEquals(MP4.length, metadata.videoSize);
    // Seeking to time 0 goes to the start of the video.
    assertEquals(videoOffset, output.seekMap.getSeekPoints(0).first.position);
  }

  @Test
  public void plainJpegGivesImageTrackOnly() throws IOException {
    byte[] data = jpeg(EXIF);
    MotionPhotoExtractor extractor = new MotionPhotoExtractor();
    assertTrue(extractor.sniff(new ByteInput(data, 0, true)));

    assertImageOnly(readToEnd(extractor, data, true));
  }

  @Test
  public void sniffRules() throws IOException {
    assertFalse(new MotionPhotoExtractor().sniff(new ByteInput(MP4, 0, true)));
    byte[] xmpFirst = jpeg(xmpSegment(xmp("GCamera:MotionPhoto=\"1\"")), EXIF);
    // XMP before EXIF is rejected, while a JFIF segment before EXIF is accepted.
    assertFalse(new MotionPhotoExtractor().sniff(new ByteInput(xmpFirst, 0, true)));
    byte[] jfif = jpeg(segment(0xFFE0, "JFIF\0\1\1\0\0\1\0\1\0\0"), EXIF);
    assertTrue(new MotionPhotoExtractor().sniff(new ByteInput(jfif, 0, true)));
  }

  @Test
  public void photosWithoutUsableVideoGiveImageOnly() throws IOException {
    String jpegItem = item("image/jpeg", 0, 0);
    byte[] noVideo = jpeg(EXIF, xmpSegment(xmp("GCamera:MotionPhoto=\"1\"",
        jpegItem, item("image/jpeg", 10, 0))));
    // Only image items are listed, so the ten trailing bytes give no video track.
    assertImageOnly(readToEnd(new MotionPhotoExtractor(), concat(noVideo, new byte[10]), true));

    byte[] image = jpeg(EXIF, xmpSegment(xmp("GCamera:MotionPhoto=\"1\"",
        jpegItem, item("video/mp4", MP4.length, 0))));
    // Offsets count from the end, so an input of unknown length has none.
    assertImageOnly(readToEnd(new MotionPhotoExtractor(), concat(image, MP4), false));

    // Zeros where the MP4 should be: the extractor seeks there once, finds no MP4 and keeps only
    // the image.
    Recorder notMp4 =
        readToEnd(new MotionPhotoExtractor(), concat(image, new byte[MP4.length]), true);
    assertImageOnly(notMp4);
    assertEquals(List.of((long) image.length), notMp4.seeks);
  }

  private static void assertImageOnly(Recorder output) {
    assertEquals(List.of("1024:4"), List.copyOf(output.tracks.keySet()));
    // The image format carries no MotionPhotoMetadata.
    assertEquals(0, output.tracks.get("1024:4").metadata.length());
    assertEquals(1, output.endTracks);
    assertFalse(output.seekMap.isSeekable());
  }

  /** Reads to the end of input, starting a new input at each seek. */
  private static Recorder readToEnd(Extractor extractor, byte[] data, boolean lengthKnown)
      throws IOException {
    Recorder output = new Recorder();
    extractor.init(output);
    PositionHolder seekPosition = new PositionHolder();
    ExtractorInput input = new ByteInput(data, 0, lengthKnown);
    int result;
    // Any result other than a seek keeps reading from the same input.
    while ((result = extractor.read(input, seekPosition)) != Extractor.RESULT_END_OF_INPUT) {
      if (result == Extractor.RESULT_SEEK) {
        output.seeks.add(seekPosition.position);
        // A new input at the seek position, as if the source were reopened there, with its peek
        // position starting there too.
        input = new ByteInput(data, seekPosition.position, lengthKnown);
      }
    }
    return output;
  }

  /**
   * track returns a lambda taking the format, so an entry is stored, keyed "id:type", only when a
   * format is given, and the LinkedHashMap keeps that order.
   */
  private static final class Recorder implements ExtractorOutput {
    Map<String, Format> tracks = new LinkedHashMap<>();
    List<Long> seeks = new ArrayList<>();
    int endTracks;
    SeekMap seekMap;

    @Override
    public TrackOutput track(int id, int type) {
      return format -> tracks.put(id + ":" + type, format);
    }

    @Override
    public void endTracks() {
      endTracks++;
    }

    @Override
    public void seekMap(SeekMap seekMap) {
      this.seekMap = seekMap;
    }
  }

  /**
   * An ExtractorInput over one byte array with separate read and peek positions; getLength gives
   * -1 when the length is marked unknown.
   */
  private static final class ByteInput implements ExtractorInput {
    final byte[] data;
    final boolean lengthKnown;
    int position;
    int peekPosition;

    ByteInput(byte[] data, long position, boolean lengthKnown) {
      this.data = data;
      this.lengthKnown = lengthKnown;
      this.position = (int) position;
      this.peekPosition = (int) position;
    }

    private boolean copy(int from, byte[] target, int offset, int length, boolean allowEnd)
        throws EOFException {
      // Returns false only when allowEnd is set and the copy starts exactly at the end; any copy
      // running past the end throws EOFException.
      if (allowEnd && from == data.length) {
        return false;
      }
      if (from + length > data.length) {
        throw new EOFException();
      }
      System.arraycopy(data, from, target, offset, length);
      return true;
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEnd)
        throws IOException {
      boolean read = copy(position, target, offset, length, allowEnd);
      // Advances only when bytes were read.
      skipFully(read ? length : 0);
      return read;
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException {
      readFully(target, offset, length, false);
    }

    @Override
    public void skipFully(int length) throws IOException {
      if (position + length > data.length) {
        throw new EOFException();
      }
      position += length;
      // Keeps the peek position at or after the read position.
      peekPosition = Math.max(peekPosition, position);
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEnd)
        throws IOException {
      boolean peeked = copy(peekPosition, target, offset, length, allowEnd);
      peekPosition += peeked ? length : 0;
      return peeked;
    }

    @Override
    public void peekFully(byte[] target, int offset, int length) throws IOException {
      peekFully(target, offset, length, false);
    }

    @Override
    public void advancePeekPosition(int length) {
      // Not bounds-checked; a later peek past the end throws from copy.
      peekPosition += length;
    }

    @Override
    public void resetPeekPosition() {
      peekPosition = position;
    }

    @Override
    public long getPeekPosition() {
      return peekPosition;
    }

    @Override
    public long getPosition() {
      return position;
    }

    @Override
    public long getLength() {
      return lengthKnown ? data.length : -1;
    }
  }

  /**
   * Writes 0xFF, the marker's low byte and a big-endian length that counts its own two bytes plus
   * the body: a 10-byte body gets length 12.
   */
  private static byte[] segment(int marker, String body) {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    int length = bytes.length + 2;
    return concat(new byte[] {(byte) 0xFF, (byte) marker, (byte) (length >> 8), (byte) length},
        bytes);
  }

  private static byte[] xmpSegment(String xmp) {
    // An APP1 segment whose body starts with the XMP namespace and a zero byte.
    return segment(0xFFE1, "http://ns.adobe.com/xap/1.0/\0" + xmp);
  }

  /** SOI, the segments, then SOS with some scan data and EOI. */
  private static byte[] jpeg(byte[]... segments) {
    return concat(new byte[] {(byte) 0xFF, (byte) 0xD8}, concat(segments),
        new byte[] {(byte) 0xFF, (byte) 0xDA, 0, 4, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
  }

  private static byte[] box(String type, String body) {
    byte[] bytes = (type + body).getBytes(StandardCharsets.UTF_8);
    // The size counts its four bytes plus type and body, but only the last byte is written, which
    // holds while a box stays under 256 bytes; ftyp gives 4 + 12 = 16.
    return concat(new byte[] {0, 0, 0, (byte) (bytes.length + 4)}, bytes);
  }

  private static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      out.writeBytes(part);
    }
    return out.toByteArray();
  }
}
