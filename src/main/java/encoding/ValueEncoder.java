/*
 * Contract for writing a single value, possibly null, into a caller-supplied context.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ValueEncoder<T> {
  void encode(@Nullable Object obj, @NonNull Object context) throws IOException;
}
