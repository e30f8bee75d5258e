package app.util;

import util.StringEncoder;

/** ByteUtil under the name some classes use. */
public class ByteTextUtils extends ByteUtil {
	public static String encrypt(String text) { return StringEncoder.encode(text); }
	public static String decrypt(String text) { return StringEncoder.decode(text); }
}
