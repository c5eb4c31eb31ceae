/*
 * Checks how MotionPhotoXmpParser turns a motion photo's XMP packet into where the still photo and
 * the video lie in the file. The helpers build a packet from GCamera attributes and an ordered
 * list of container items. Each item has a MIME type, a length and a padding. Each test parses the
 * packet and calls createMetadata with a file length, then checks the offsets and sizes, or
 * expects null where the packet or its directory is rejected.
 */
package media.motionphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.exoplayer2.metadata.mp4.MotionPhotoMetadata;
import org.junit.Test;

public class MotionPhotoIndexTest {

  /** An XMP packet of a motion photo whose container directory holds the given items. */
  static String xmp(String cameraAttributes, String... items) {
    // cameraAttributes go as they are into the rdf:Description start tag, so they must already be
    // well-formed attribute text. Each item string becomes the attributes of one Container:Item in
    // the rdf:Seq, in the order given.
    StringBuilder xmp = new StringBuilder(
        "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF"
            + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description"
            + " xmlns:GCamera=\"http://ns.google.com/photos/1.0/camera/\""
            + " xmlns:Container=\"http://ns.google.com/photos/1.0/container/\""
            + " xmlns:Item=\"http://ns.google.com/photos/1.0/container/item/\" "
            + cameraAttributes + "><Container:Directory><rdf:Seq>");
    for (String item : items) {
      xmp.append("<rdf:li rdf:parseType=\"Resource\"><Container:Item ").append(item)
          .append("/></rdf:li>");
    }
    return xmp.append("</rdf:Seq></Container:Directory></rdf:Description></rdf:RDF></x:xmpmeta>")
        .toString();
  }

  static String item(String mime, long length, long padding) {
    return "Item:Mime=\"" + mime + "\" Item:Length=\"" + length + "\" Item:Padding=\"" + padding
        + "\"";
  }

  @Test
  public void directoryGivesPhotoAndVideoPlaces() throws Exception {
    // The file is 1000 bytes long. The 300-byte video item is the last item, so it starts at 1000
    // - 300 = 700. The image item before it runs from 0 up to that start, less its padding of 20,
    // which gives a photo size of 680.
    MotionPhotoMetadata metadata = MotionPhotoXmpParser.parse(xmp(
            "GCamera:MotionPhoto=\"1\" GCamera:MotionPhotoPresentationTimestampUs=\"1500\"",
            item("image/jpeg", 0, 20), item("video/mp4", 300, 0)))
        .createMetadata(1000);

    assertEquals(0, metadata.photoStartPosition);
    assertEquals(680, metadata.photoSize);
    assertEquals(1500, metadata.photoPresentationTimestampUs);
    assertEquals(700, metadata.videoStartPosition);
    assertEquals(300, metadata.videoSize);
  }

  @Test
  public void indexRules() throws Exception {
    String motionPhoto = "GCamera:MotionPhoto=\"1\"";
    // A directory holding only a video item, with no image item, gives null metadata.
    assertNull(MotionPhotoXmpParser.parse(xmp(motionPhoto, item("video/mp4", 300, 0)))
        .createMetadata(1000));
    // A zero-length video item makes the next non-empty item walking back the video.
    MotionPhotoMetadata metadata = MotionPhotoXmpParser.parse(xmp(motionPhoto,
            item("image/jpeg", 0, 0), item("audio/mp4", 100, 0), item("video/mp4", 0, 0)))
        .createMetadata(1000);
    // Walking back from the zero-length video item, the 100-byte audio item takes the last 100 of
    // the 1000 bytes and starts at 900. The image item, with no padding, covers the 900 bytes
    // before it.
    assertEquals(900, metadata.videoStartPosition);
    assertEquals(100, metadata.videoSize);
    assertEquals(900, metadata.photoSize);
  }

  @Test
  public void xmpRules() throws Exception {
    MotionPhotoMetadata microVideo = MotionPhotoXmpParser.parse(xmp(
            "GCamera:MicroVideo=\"1\" GCamera:MicroVideoOffset=\"250\""
                + " GCamera:MicroVideoPresentationTimestampUs=\"42\""))
        .createMetadata(1000);
    // The packet has no container directory, so the MicroVideo offset counts back from the end of
    // the file: 1000 - 250 = 750. The video then runs the last 250 bytes.
    assertEquals(750, microVideo.videoStartPosition);
    assertEquals(250, microVideo.videoSize);
    assertEquals(42, microVideo.photoPresentationTimestampUs);

    String jpeg = item("image/jpeg", 0, 0);
    String video = item("video/mp4", 300, 0);
    // parse itself returns null in three cases: a MotionPhoto flag of 0, a packet cut 20
    // characters short of its closing tags, and a length written as 3e2 rather than digits.
    assertNull(MotionPhotoXmpParser.parse(xmp("GCamera:MotionPhoto=\"0\"", jpeg, video)));
    String xmp = xmp("GCamera:MotionPhoto=\"1\"", jpeg, video);
    assertNull(MotionPhotoXmpParser.parse(xmp.substring(0, xmp.length() - 20)));
    assertNull(MotionPhotoXmpParser.parse(xmp.replace("300", "3e2")));
  }
}
