// Stand-in for ExoPlayer's ParsableByteArray: a byte array read big-endian from a position.
package media.util;

import androidx.annotation.Nullable;
import java.nio.charset.StandardCharsets;

public final class ParsableByteArray {

  private byte[] data;
  private int position;
  private int limit;

  public ParsableByteArray(int limit) {
    this.data = new byte[limit];
    this.limit = limit;
  }

  /** Sets the limit and rewinds to the start, growing the array if it is too small. */
  public void reset(int limit) {
    if (data.length < limit) {
      data = new byte[limit];
    }
    this.limit = limit;
    position = 0;
  }

  public byte[] getData() {
    return data;
  }

  public int readUnsignedShort() {
    return (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
  }

  public long readUnsignedInt() {
    return (long) readUnsignedShort() << 16 | readUnsignedShort();
  }

  /**
   * Reads a UTF-8 string up to the next zero byte or the limit and moves past the zero byte.
   * Returns null if no bytes are left.
   */
  @Nullable
  public String readNullTerminatedString() {
    if (position == limit) {
      return null;
    }
    int end = position;
    while (end < limit && data[end] != 0) {
      end++;
    }
    String value = new String(data, position, end - position, StandardCharsets.UTF_8);
    position = end < limit ? end + 1 : end;
    return value;
  }
}
