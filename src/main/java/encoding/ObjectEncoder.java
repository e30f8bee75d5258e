/*
 * Contract for writing one object, possibly null, into a caller-supplied context; encoding may
 * fail with EncodingException or IOException.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public interface ObjectEncoder<T> {
  void encode(@Nullable Object obj, @NonNull Object context) throws EncodingException, IOException;
}
