// Stand-in for ExoPlayer's Format: the container mime type and metadata of a track.
package media.format;

import androidx.annotation.Nullable;
import com.google.android.exoplayer2.metadata.Metadata;

/**
 * ExoPlayer's Format also holds sampleMimeType, codecs and sizes; this keeps just two fields.
 */
public final class Format {

  /** Builds a {@link Format}. */
  public static final class Builder {

    @Nullable private String containerMimeType;
    @Nullable private Metadata metadata;

    public Builder setContainerMimeType(@Nullable String containerMimeType) {
      this.containerMimeType = containerMimeType;
      return this;
    }

    public Builder setMetadata(@Nullable Metadata metadata) {
      this.metadata = metadata;
      return this;
    }

    public Format build() {
      return new Format(this);
    }
  }

  @Nullable public final String containerMimeType;
  @Nullable public final Metadata metadata;

  private Format(Builder builder) {
    containerMimeType = builder.containerMimeType;
    metadata = builder.metadata;
  }
}
