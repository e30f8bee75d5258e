/*
 * Fluent context for writing unnamed values, a nullable string or a boolean, returning a context
 * for chaining.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ValueEncoderContext {
  @NonNull
  ValueEncoderContext add(@Nullable String str) throws IOException;

  @NonNull
  ValueEncoderContext add(boolean z) throws IOException;
}
