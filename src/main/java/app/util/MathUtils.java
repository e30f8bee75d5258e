package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/** Decimal arithmetic and number texts for the investment calculator and the quote panels. */
public class MathUtils {

	public static double multiply(double a, double b) {
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
	}

	public static String multiply(String a, String b) {
		return new BigDecimal(a.trim()).multiply(new BigDecimal(b.trim())).toPlainString();
	}

	/** a / b with scale decimals, rounded half up. */
	public static String divide(String a, String b, int scale) {
		return new BigDecimal(a.trim()).divide(new BigDecimal(b.trim()), scale, RoundingMode.HALF_UP).toPlainString();
	}

	public static double ceilValue(double value) {
		return Math.ceil(value);
	}

	/** Rounded half up to scale decimals. */
	public static double round(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** The value in the pattern of DecimalFormat; a null pattern gives its plain digits. */
	public static String formatNumber(double value, String pattern) {
		return pattern == null ? BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() : new DecimalFormat(pattern).format(value);
	}

	/** Whole money, thousands grouped: 1234567.8 gives "1,234,568". */
	public static String formatMoney(double value) {
		return formatNumber(value, "#,##0");
	}

	/** A number text with scale decimals; text that is no number stays as it is. */
	public static String formatFixed(String value, int scale) {
		try {
			return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
		} catch (RuntimeException e) {
			return value;
		}
	}
}
