/*
 * Turns an object into text, either returned as a String or streamed into a Writer, where writing
 * may also raise IOException.
 */
package encoding;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.Writer;

public interface TextEncoder {
  @NonNull
  String encodeToString(@NonNull Object obj) throws EncodingException;

  void encode(@NonNull Object obj, @NonNull Writer writer) throws EncodingException, IOException;
}
