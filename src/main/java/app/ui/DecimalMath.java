package app.ui;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 提供精確的數值運算與排序方法。
 * 
 */
public class DecimalMath {
    /**
     * 兩數相加
     * 
     * @param v1 被加數
     * @param v2 加數
     */
    public static double addDouble(double v1, double v2) {
        // Going through String.valueOf uses the printed decimal, not the binary value, so 0.1 +
        // 0.2 gives 0.3 rather than 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        BigDecimal result = b1.add(b2);
        return result.doubleValue();
    }
    
    /**
     * 兩數相加
     * 
     * @param v1 被加數
     * @param v2 加數
     */
    public static BigDecimal addDecimal(String v1, String v2) {
        // A non-numeric string throws NumberFormatException.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.add(b2);
    }
    
    /**
     * 兩數相除。<br>
     * Scale 為8。
     * 
     * @param v1 被除數
     * @param v2 除數
     */
    public static double divideScaled8(double v1, double v2) {
        return divideWithScale(v1, v2, 8);
    }

    /**
     * 兩數相除.(提供精確的小數位四舍五入處理)
     * 
     * @param v1 被除數
     * @param v2 除數
     * @param scale 保留幾位
     */
    public static double divideWithScale(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        // Rounds half up at the given scale: 2 / 3 at scale 8 gives 0.66666667. A zero divisor
        // throws ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String divideToString(String v1, String v2) {
        // Without a scale, only exact quotients work: "1" / "4" gives "0.25", but "1" / "3" throws
        // ArithmeticException.
        return new BigDecimal(v1).divide(new BigDecimal(v2)).toString();
    }

    /**
     * 取出小數有幾位
     * 
     * @param value
     */
    private static int countDecimals(String value) {
        // Counts the characters after the first dot, trailing zeros included: "12.50" gives 2, and
        // "12" gives 0.
        if (value.contains(".")) {
            int from = value.indexOf(".");
            String decimals = value.substring(from + 1);
            return decimals.length();
        }
        return 0;
    }

    /**
     * 找出此檔商品的小數位最大值. 
     * 
     * @param item The target to calculate.
     * @return Maximum number of the decimal places.
     */
    public static int maxDecimalPlaces(STKItem item) {
        // The result is the largest of the four counts. A null field throws.
        int o = countDecimals(item.x);
        int p = countDecimals(item.s);
        int b = countDecimals(item.t);
        int a = countDecimals(item.u);
        int ob = Math.max(o, b);
        int pa = Math.max(p, a);
        return Math.max(ob, pa);
    }

    private static void merge(int args[], int low, int mid, int high) {
        // The scratch array spans the whole input, but only low..high is written and copied back.
        int result[] = new int[args.length];
        int i = low; // index of lower sub-list
        int j = mid + 1; // index of upper sub-list
        int index = i; // where to insert next element in result

        // merge both sub-lists into result
        while (i <= mid && j <= high) {
            int v1 = args[i];
            int v2 = args[j];
            // Using <= takes equal values from the lower half first, which keeps the sort stable.
            if (v1 <= v2) {
                result[index++] = v1;
                i++;
            } else {
                result[index++] = v2;
                j++;
            }
        }
        // copy remainder of upper
        while (j <= high) {
            result[index++] = args[j];
            j++;
        }
        // copy remainder of lower
        while (i <= mid) {
            result[index++] = args[i];
            i++;
        }
        // copy result back into original list
        for (int k = low; k <= high; k++) {
            args[k] = result[k];
        }
    }

    /**
     * Java語言實作合併(mergeSort)演算法。
     * 
     * @param args 要排列的整數
     * @return 排列完後的結果
     */
    public static int[] sort(int args[]) {
        // Sorts in place and returns the same array. For an empty array high is -1 and nothing
        // happens.
        int low = 0;
        int high = args.length - 1;
        mergeSort(args, low, high);
        return args;
    }

    /**
     * Splits the input list into two pieces, sorts each half (recursively) then
     * merges the two sorted lists.
     * 
     * @param args the integers to sort
     * @param low first index to sort
     * @param high last index to sort
     */
    private static void mergeSort(int args[], int low, int high) {

        if (low < high) {
            int middle = (low + high) / 2;
            mergeSort(args, low, middle);
            mergeSort(args, middle + 1, high);
            merge(args, low, middle, high);
        }

    }

	public static String multiplyToString (String s1, String s2) {
		// A scale of -1 skips rescaling, so the exact product is kept: "1.5" × "2.25" gives
		// "3.375".
		return multiply (new BigDecimal (s1), new BigDecimal (s2), -1, null).toString ();
	}
    
    public static BigDecimal multiply (
    		BigDecimal b1, BigDecimal b2, int scale, RoundingMode roundingMode) {
        BigDecimal b = b1.multiply(b2);
        if (scale > -1) {
        	if (roundingMode != null) {
        		b = b.setScale (scale, roundingMode);
        	} else {
        		// Without a rounding mode this throws ArithmeticException if digits would be lost.
        		b = b.setScale(scale);
        	}
        }
        return b;
    }

        /**
     * 兩數相乘
     */
    public static double multiplyDouble(double v1, double v2) {
        return new BigDecimal(String.valueOf(v1)).multiply(new BigDecimal(String.valueOf(v2))).doubleValue();
    }

    /**
     * 兩數相減
     * 
     * @param v1 被減數
     * @param v2 減數
     */
    public static double subtractDouble(double v1, double v2) {
        // Goes through strings, so 0.3 - 0.1 gives 0.2 exactly.
        return Double.parseDouble(subtractString(String.valueOf(v1), String.valueOf(v2)));
    }

    /**
     * 兩數相減
     * 
     * @param v1 被減數
     * @param v2 減數
     */
    public static String subtractString(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        BigDecimal b = b1.subtract(b2);
        return b.toString();
    }

}
