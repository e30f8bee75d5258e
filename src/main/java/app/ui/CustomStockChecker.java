/*
 * Keeps, for each group id, a comma-joined list of stock codes in the private "VoiceAlert"
 * preferences file. Every read parses that list afresh into an insertion-ordered set, and every
 * change rewrites the whole list after adding or removing one code, so no in-memory state is
 * shared and calls need no order. The many alias methods only forward to isChecked or setChecked.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import java.util.LinkedHashSet;
import java.util.Set;

/** The watch-list stocks whose voice (TTS) alert is on, kept per group in SharedPreferences. */
public class CustomStockChecker {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("VoiceAlert", Context.MODE_PRIVATE);
	}

	private static Set<String> codes(Context context, String groupId) {
		// The LinkedHashSet keeps the stored order and folds duplicates, so a code is written back
		// at most once.
		Set<String> codes = new LinkedHashSet<>();
		// A group with nothing stored reads as "", whose split yields one empty element; skipping
		// empties turns that into an empty set and also drops the blanks that doubled commas would
		// leave.
		for (String code : prefs(context).getString(groupId, "").split(",")) {
			if (!code.isEmpty()) {
				codes.add(code);
			}
		}
		return codes;
	}

	public static boolean isChecked(Context context, String groupId, String code) {
		return codes(context, groupId).contains(code);
	}

	public static void setChecked(Context context, String groupId, String code, boolean checked) {
		Set<String> codes = codes(context, groupId);
		if (checked) {
			codes.add(code);
		} else {
			codes.remove(code);
		}
		// commit writes synchronously before returning; turning the last code off stores "", which
		// reads back as an empty set.
		prefs(context).edit().putString(groupId, TextUtils.join(",", codes)).commit();
	}

	public static int getCheckedCount(Context context, String groupId) {
		return codes(context, groupId).size();
	}

	// The same under the names that the screens call them by.
	public static boolean isHornOn(Context c, String g, String code) { return isChecked(c, g, code); }
	public static boolean isTtsOn(Context c, String g, String code) { return isChecked(c, g, code); }
	public static boolean isVocalOn(Context c, String g, String code) { return isChecked(c, g, code); }
	public static boolean hasVoiceAlert(Context c, String g, String code) { return isChecked(c, g, code); }
	public static boolean isCustomStock(Context c, String g, String code) { return isChecked(c, g, code); }
	public static boolean contains(Context c, String g, String code) { return isChecked(c, g, code); }
	public static void setHornOn(Context c, String g, String code, boolean on) { setChecked(c, g, code, on); }
	public static void setTtsOn(Context c, String g, String code, boolean on) { setChecked(c, g, code, on); }
	public static void addStockCode(Context c, String g, String code, boolean on) { setChecked(c, g, code, on); }
}
