package app.util;

import util.StringEncoder;

/** StringEncoder under the name AlertHelper uses. */
public class TextCodec extends StringEncoder {
}
