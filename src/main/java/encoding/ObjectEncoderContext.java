/*
 * Fluent context that records named fields: each add takes a field name and a long, int or object
 * value and returns a context so calls chain, and object values may also fail with
 * EncodingException.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public interface ObjectEncoderContext {
  @NonNull
  ObjectEncoderContext add(@NonNull String str, long j) throws IOException;

  @NonNull
  ObjectEncoderContext add(@NonNull String str, int i) throws IOException;

  @NonNull
  ObjectEncoderContext add(@NonNull String str, @Nullable Object obj) throws EncodingException, IOException;
}
