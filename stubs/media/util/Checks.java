// Stand-in for ExoPlayer's Assertions: argument and null checks.
package media.util;

import androidx.annotation.Nullable;

public final class Checks {

  private Checks() {}

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  public static <T> T checkNotNull(@Nullable T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
