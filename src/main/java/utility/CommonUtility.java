/*
 * Passes each call unchanged to ConfigLoader, ByteCodec or StockItemUtil and keeps no state of its
 * own, so any change in behaviour belongs in those classes. init, loadConfig and loadStrings all
 * go through the same ConfigLoader.getProperties call.
 */
package utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drateto.variable.object.STKItem;

import java.util.Properties;

import app.net.ByteCodec;
import app.util.ConfigLoader;
import util.StockItemUtil;

/** ConfigLoader's, ByteCodec's and StockItemUtil's members under the names two screens call them by. */
public class CommonUtility {
	/**
	 * The properties are discarded; only the call itself matters here.
	 */
	public static void init(Context context) { ConfigLoader.getProperties(context); }
	public static Properties loadConfig(Context context) { return ConfigLoader.getProperties(context); }
	public static Properties loadStrings(Context context) { return ConfigLoader.getProperties(context); }
	public static boolean isTablet(Context context) { return ConfigLoader.isDebugMode(context); }
	public static void applyTheme(String tag, View root) { ConfigLoader.tagView(tag, root); }
	public static String decodeBytes(byte[] data) { return ByteCodec.toText(data); }
	/**
	 * getStockFunctions receives category before market, the reverse of this method's parameter
	 * order.
	 */
	public static String[] getRightCodes(Context context, String market, String category, String code) { return ConfigLoader.getStockFunctions(context, category, market, code); }
	public static boolean hasRight(Context context, String market, String category, String function) { return ConfigLoader.isProductSupported(context, market, category, function); }
	/**
	 * The Activity is passed where StockItemUtil expects a Context.
	 */
	public static boolean isPriceAdjusted(Activity activity, STKItem item) { return StockItemUtil.isPriceAdjusted(activity, item); }
	public static String toNumberString(String text) { return StockItemUtil.toNumberString(text); }
}
