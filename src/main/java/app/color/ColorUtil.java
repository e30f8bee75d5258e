package app.color;

import app.util.ByteUtil;
import app.util.SkinUtility;

/** ByteUtil's and SkinUtility's colours under the names some screens call them by. */
public class ColorUtil {
	public static int getCompareColor(String base, String value) { return ByteUtil.getChangeColor(base, value); }
	public static int getColor(String skinKey) { return SkinUtility.getSkinColor(skinKey); }
	public static int toColor(String skinKey) { return SkinUtility.getSkinColor(skinKey); }
}
