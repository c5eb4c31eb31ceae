/*
 * Holds one camera's sensor size, facing label and flash flag, and derives a one-decimal megapixel
 * string once, at construction.
 */
package app.collector;

import java.math.BigDecimal;

class CameraSpec {

  final int widthPixels;
  final int heightPixels;
  final String megaPixels;
  final String facing;
  final boolean hasFlash;

  CameraSpec(int widthPixels, int heightPixels, String facing, boolean hasFlash) {
    this.widthPixels = widthPixels;
    this.heightPixels = heightPixels;
    this.facing = facing;
    this.hasFlash = hasFlash;
    megaPixels = calculateMegaPixels(widthPixels, heightPixels);
  }

  public static String calculateMegaPixels(int widthPixels, int heightPixels) {
    BigDecimal pixelsPerMegaPixel = new BigDecimal(1024 * 1000);

    /* Calculate */
    BigDecimal mp = new BigDecimal(widthPixels * heightPixels);
    // The divisor 1,024,000 has only 2s and 5s as factors, so this exact division always
    // terminates. For 4000 by 3000 pixels, 12,000,000 / 1,024,000 = 11.71875, which rounds half up
    // to 11.7.
    mp = mp.divide(pixelsPerMegaPixel);
    mp = mp.setScale(1, BigDecimal.ROUND_HALF_UP);
    return mp.toPlainString();
  }
}
