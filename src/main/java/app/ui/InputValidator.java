/*
 * Static input checks combining a byte-length limit with a regular expression; validateInput also
 * keeps the last accepted input in the shared lastValid so a rejected edit falls back to it.
 */
package app.ui;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class InputValidator {
    public static String lastValid = "";

    public static void reset() { lastValid = ""; }

    public static String validateInput(String input, String max, String pattern) {
        // Null or empty input passes through unchanged and leaves lastValid as it was.
        if (TextUtils.isEmpty(input)) return input;
        if (!matchesRule(input, max, pattern)) return lastValid;
        lastValid = input;
        return input;
    }

    /**
     * Adds the bytes of each code point's value, ignoring leading zero bytes, so "A1台" gives 1+1+2
     * = 4, and compares the total with max parsed as an int; the whole input must also match
     * pattern, compiled on each call.
     */
    public static boolean matchesRule(String input, String max, String pattern) {
        // counts the bytes needed by each code point
        int byteCount = 0;
        for (int i = 0; i < input.length(); ) {
            int code = Character.codePointAt(input, i);
            i += Character.charCount(code);
            while (code > 0) { byteCount++; code >>= 8; }
        }
        return byteCount <= Integer.parseInt(max) && Pattern.compile(pattern).matcher(input).matches();
    }

    public static boolean isValid(String input, String max, String pattern) { return matchesRule(input, max, pattern); }

    public static boolean validate(String input, String max, String pattern) { return matchesRule(input, max, pattern); }
}
