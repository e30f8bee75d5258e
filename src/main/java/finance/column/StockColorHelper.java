package finance.column;

import android.graphics.Color;
import android.text.TextUtils;

import com.drateto.variable.object.STKItem;

/**
 * 套用畫面顏色輔助類別
 *
 */
public class StockColorHelper extends ListChangeListener {
	/**
	 * 取得股票顏色
	 *
	 * @param stkItem   股票物件
	 * @return  顏色編碼
	 */
	public static int getStockColor(STKItem stkItem) {
		long limit = 0x0;
		// 旗標無法解析時視為 0
		try { limit = Long.parseLong(stkItem.stockFlag); } catch ( Exception e ) { }
		// Checked first: type code 05 is cyan whatever the flag or status says.
		if (!TextUtils.isEmpty(stkItem.typeCode) && stkItem.typeCode.equals("05")) {
			return Color.CYAN;
		} else if (hasFlagOrValue(limit, stkItem.statusFlag)) {
			return Color.RED;
		} else if (hasFlagBit10Alt(limit)) {
			return Color.WHITE;
		} else {
			if (hasFlagBit10(limit)) {
				if (!TextUtils.isEmpty(stkItem.statusFlag)) {
					if (!(stkItem.statusFlag.equals("0") || stkItem.statusFlag.equals("1"))) {
						return Color.RED;
					}
				}
			}
			return Color.WHITE;
		}
	}

	/**
	 * {@code (limit >> 5 & 1) > 0} 或 {@code (limit >> 6 & 1) > 0} 或 {@code value} 非空且不為 "0"
	 *
	 * @param limit  旗標值
	 * @param value  狀態值
	 * @return  是否成立
	 */
	public static boolean hasFlagOrValue(long limit, String value) {
		// Example: limit 32 (bit 5) or 64 (bit 6) gives true; limit 0 with value "2" is true as
		// well.
		return ((limit >> 5 & 1) > 0 || (limit >> 6 & 1) > 0) || (!TextUtils.isEmpty(value) && !value.equals("0"));
	}

	/**
	 * {@code (limit >> 10 & 1) > 0}
	 *
	 * @param limit  旗標值
	 * @return  第 10 位元是否設定
	 */
	public static boolean hasFlagBit10(long limit) {
		return (limit >> 10 & 1) > 0;
	}

	/**
	 * {@code (limit >> 10 & 1) > 0}
	 *
	 * @param limit  旗標值
	 * @return  第 10 位元是否設定
	 */
	public static boolean hasFlagBit10Alt(long limit) {
		return (limit >> 10 & 1) > 0;
	}
}
