/*
 * Copies the fee columns of the cursor's first row into one InvestProductChargeInfo.
 */
package storage;

import android.database.Cursor;

import com.drateto.widget.object.InvestProductChargeInfo;

/** Reads the investment calculator's fee settings, the first row of its table TB_CHARGE_INFO. */
public class ChargeInfoParser {

	public static InvestProductChargeInfo parse(Cursor cursor) {
		InvestProductChargeInfo info = new InvestProductChargeInfo();
		// With no rows, it returns an info with nothing set rather than null. A missing column
		// makes getColumnIndexOrThrow throw.
		if (cursor.moveToFirst()) {
			info.setCharge(cursor.getString(cursor.getColumnIndexOrThrow("charge")));
			info.setDiscount(cursor.getString(cursor.getColumnIndexOrThrow("charge_discount")));
			info.setTransactionTax(cursor.getString(cursor.getColumnIndexOrThrow("charge_trade_rate")));
			info.setLoanTax(cursor.getString(cursor.getColumnIndexOrThrow("charge_loan_rate")));
		}
		return info;
	}
}
