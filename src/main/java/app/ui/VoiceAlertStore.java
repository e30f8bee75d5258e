/*
 * Gives AlertHelper its own names for the inherited helpers, so its voice-alert flags use the same
 * per-group "VoiceAlert" lists as every other alias.
 */
package app.ui;

import android.content.Context;

/** CustomStockChecker under the name AlertHelper uses. */
public class VoiceAlertStore extends CustomStockChecker {
	public static boolean isEnabled(Context context, String groupId, String code) { return isChecked(context, groupId, code); }
	public static void setEnabled(Context context, String groupId, String code, boolean on) { setChecked(context, groupId, code, on); }
	public static int getCount(Context context, String groupId) { return getCheckedCount(context, groupId); }
}
