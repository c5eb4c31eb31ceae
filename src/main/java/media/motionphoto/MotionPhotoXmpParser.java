/*
 * Finds where the still image and the video sit inside a motion photo by reading its XMP text with
 * a namespace-aware pull parser. Every start tag is checked for the camera flags and timestamps,
 * and every container Item element adds one track in document order. After the scan there are two
 * ways to build the index. When MotionPhoto="1" and at least one Item was seen, the index uses the
 * container items. Otherwise, when a MicroVideo offset was found, it uses two tracks made from
 * that offset. Malformed XML or a bad number gives null instead of an exception.
 */
package media.motionphoto;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Parses the XMP of a motion photo into a {@link MotionPhotoIndex}. */
final class MotionPhotoXmpParser {

  private static final String CAMERA_NAMESPACE = "http://ns.google.com/photos/1.0/camera/";
  private static final String CONTAINER_NAMESPACE = "http://ns.google.com/photos/1.0/container/";
  private static final String ITEM_NAMESPACE = "http://ns.google.com/photos/1.0/container/item/";

  /**
   * Only the static methods are used, so no instance is ever created.
   */
  private MotionPhotoXmpParser() {}

  /**
   * Returns the index of a motion photo (MotionPhoto="1" with a container directory, or the older
   * MicroVideo="1" with the video's offset from the end), or null if the XMP describes none.
   */
  @Nullable
  public static MotionPhotoIndex parse(String xmp) throws IOException {
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      // Without namespace processing, the lookups by namespace URI and getNamespace would not
      // match prefixed names, so no flag or Item would ever be found.
      factory.setNamespaceAware(true);
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(new StringReader(xmp));
      boolean motionPhoto = false;
      long microVideoOffset = -1;
      // The caller receives this starting value unchanged when neither timestamp attribute appears
      // anywhere.
      long presentationTimeUs = -9223372036854775807L;
      List<MotionPhotoIndex.Track> items = new ArrayList<>();
      while (parser.next() != XmlPullParser.END_DOCUMENT) {
        // Attributes are only read on start tags, but on any element, so the flags count wherever
        // they appear.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }
        // The flag is or-ed in, so once any element sets it, a later element cannot clear it.
        motionPhoto |= "1".equals(parser.getAttributeValue(CAMERA_NAMESPACE, "MotionPhoto"));
        if ("1".equals(parser.getAttributeValue(CAMERA_NAMESPACE, "MicroVideo"))) {
          // The offset is only read from an element that also says MicroVideo="1". A missing
          // offset becomes -1, which the later check that the offset is above 0 rejects.
          microVideoOffset = parseLong(parser, CAMERA_NAMESPACE, "MicroVideoOffset", -1);
        }
        // Each call passes the current value as its default, so a missing attribute keeps it and
        // later elements override earlier ones. On one element, the MicroVideo timestamp is read
        // second and wins.
        presentationTimeUs = parseLong(parser, CAMERA_NAMESPACE,
            "MotionPhotoPresentationTimestampUs", presentationTimeUs);
        presentationTimeUs = parseLong(parser, CAMERA_NAMESPACE,
            "MicroVideoPresentationTimestampUs", presentationTimeUs);
        if (CONTAINER_NAMESPACE.equals(parser.getNamespace()) && "Item".equals(parser.getName())) {
          // Mime and Semantic may be null, and a missing Length or Padding counts as 0.
          items.add(new MotionPhotoIndex.Track(
              parser.getAttributeValue(ITEM_NAMESPACE, "Mime"),
              parser.getAttributeValue(ITEM_NAMESPACE, "Semantic"),
              parseLong(parser, ITEM_NAMESPACE, "Length", 0),
              parseLong(parser, ITEM_NAMESPACE, "Padding", 0)));
        }
      }
      // The container form wins when both forms are present. MotionPhoto without any items falls
      // through to the MicroVideo case.
      if (motionPhoto && !items.isEmpty()) {
        return new MotionPhotoIndex(presentationTimeUs, items);
      }
      if (microVideoOffset > 0) {
        // Items collected without MotionPhoto="1" are discarded here.
        items.clear();
        items.add(new MotionPhotoIndex.Track("image/jpeg", "Primary", 0, 0));
        // For example, MicroVideoOffset="1000" gives a primary track of length 0 and a video track
        // of length 1000.
        items.add(new MotionPhotoIndex.Track("video/mp4", "MotionPhoto", microVideoOffset, 0));
        return new MotionPhotoIndex(presentationTimeUs, items);
      }
      return null;
    } catch (XmlPullParserException | NumberFormatException e) {
      return null;
    }
  }

  private static long parseLong(
      XmlPullParser parser, String namespace, String name, long defaultValue) {
    String value = parser.getAttributeValue(namespace, name);
    // The value is not trimmed, so " 5" throws NumberFormatException and ends the parse.
    return value == null ? defaultValue : Long.parseLong(value);
  }
}
