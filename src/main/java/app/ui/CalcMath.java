package app.ui;

/** DecimalMath under the name the ex-rights calculator uses. */
public class CalcMath extends DecimalMath {
	public static double divide(double v1, double v2) { return divideScaled8(v1, v2); }
	public static double multiply(double v1, double v2) { return multiplyDouble(v1, v2); }
}
