package detail;

import android.os.Bundle;

import com.drateto.variable.object.STKItem;

/** The stock-detail screen's shared cache: the stock shown, its code and name, and its data. */
public class StockDetailState {
	public static STKItem cachedStock;
	public static String cachedCode;
	public static String cachedName;
	public static boolean cachedFlag;
	public static Bundle cachedData;
}
