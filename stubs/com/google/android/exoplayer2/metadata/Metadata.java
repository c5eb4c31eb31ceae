// Stand-in for ExoPlayer's Metadata: a list of metadata entries.
package com.google.android.exoplayer2.metadata;

import java.util.Arrays;

/**
 * ExoPlayer's Metadata compares its entries in equals and hashCode. This stub keeps Object's
 * identity equality.
 */
public final class Metadata {

  /** A metadata entry. */
  public interface Entry {}

  private final Entry[] entries;

  public Metadata(Entry... entries) {
    this.entries = entries;
  }

  public int length() {
    return entries.length;
  }

  public Entry get(int index) {
    return entries[index];
  }

  @Override
  public String toString() {
    return "entries=" + Arrays.toString(entries);
  }
}
