/*
 * Turns cursor rows into lists of InvestProductDataObject, split by close_date. parseHolding keeps
 * rows whose close date is null or empty, and parseClosed keeps the rest. Each call walks the
 * whole cursor from its first row, so one cursor can serve both calls. An empty cursor gives an
 * empty list.
 */
package storage;

import android.database.Cursor;

import com.drateto.widget.invest.InvestProductDataObject;

import java.util.ArrayList;

/** Reads the investment calculator's products from its table TB_STOCK_PROFIT: held ones have no close date, closed ones have one. */
public class ProfitRecordParser {

	public static ArrayList<InvestProductDataObject> parseHolding(Cursor cursor) {
		return parse(cursor, false);
	}

	public static ArrayList<InvestProductDataObject> parseClosed(Cursor cursor) {
		return parse(cursor, true);
	}

	private static String text(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// A missing column gives null instead of an exception, so a table without some columns
		// still parses.
		return index < 0 ? null : cursor.getString(index);
	}

	private static double number(Cursor cursor, String column) {
		String value = text(cursor, column);
		try {
			// Null, missing or unparsable text becomes 0; for example, "abc" and "" both give 0.0.
			return value == null ? 0 : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static ArrayList<InvestProductDataObject> parse(Cursor cursor, boolean closed) {
		ArrayList<InvestProductDataObject> products = new ArrayList<>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String closeDate = text(cursor, "close_date");
			// For a closeDate of "", the left side is false. The row is skipped when closed is
			// true and kept for holdings.
			if ((closeDate != null && !closeDate.isEmpty()) != closed) continue;
			InvestProductDataObject product = new InvestProductDataObject();
			product.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			product.setCalculateType(text(cursor, "calculate_type"));
			product.setProductName(text(cursor, "product_name"));
			product.setProductId(text(cursor, "product_id"));
			product.setType(text(cursor, "product_type"));
			product.setStockAmount(text(cursor, "stock_amount"));
			product.setCurrPrice(text(cursor, "current_price"));
			product.setCostPrice(text(cursor, "cost_price"));
			product.setProfitAndLoss(text(cursor, "profit"));
			product.setProfitAndLossRate(text(cursor, "profit_rate"));
			product.setClosePositionDate(closeDate);
			product.setClosePrice(text(cursor, "close_price"));
			product.setTotalCost(text(cursor, "total_cost_price"));
			product.setStocksNetValue(text(cursor, "stocks_net_value"));
			// Only these three amounts are stored as numbers. The other columns pass through as
			// text, null where the column is absent.
			product.setPrice(number(cursor, "price"));
			product.setClosedTotalCost(number(cursor, "closed_total_cost"));
			product.setClosedNetProfit(number(cursor, "closed_netProfit"));
			products.add(product);
		}
		return products;
	}
}
