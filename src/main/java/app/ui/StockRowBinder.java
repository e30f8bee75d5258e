package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;

/** Binds a quote row's bars, state icons and colours to its stock. */
public class StockRowBinder {

	public static void bindInOutBar(Context context, InOutBar bar, STKItem item) {
		bar.setSTKItem(item);
	}

	/** Shows the day's K bar once the stock has traded, and the before-match view until then. */
	public static void bindKBar(Context context, STKItem item, KBar kBar, View beforeMatch) {
		boolean traded = item.deal != null && !item.deal.isEmpty() && !item.deal.equals("--");
		kBar.setVisibility(traded ? View.VISIBLE : View.GONE);
		if (beforeMatch != null) {
			beforeMatch.setVisibility(traded ? View.GONE : View.VISIBLE);
		}
		if (traded) {
			kBar.setSTKItem(item);
		}
	}

	public static void bindKBar(Context context, STKItem item, KBar kBar, View beforeMatch, TextView first,
			TextView second, TextView third, ImageView state) {
		bindKBar(context, item, kBar, beforeMatch);
		bindStates(context, item, first, second, third, null, state, false);
	}

	/**
	 * Colours the texts by the day's change; the trend icon shows while the price moved, the limit icon
	 * while it stands at its limit up or down.
	 */
	public static void bindStates(Context context, STKItem item, TextView first, TextView second, TextView third,
			ImageView trend, ImageView limit, boolean landscape) {
		int color = ByteUtil.getChangeColor("0", item.upDown == null ? "" : item.upDown);
		for (TextView view : new TextView[] {first, second, third}) {
			if (view != null) {
				view.setTextColor(color);
			}
		}
		if (trend != null) {
			trend.setVisibility(color == ByteUtil.FLAT_COLOR ? View.INVISIBLE : View.VISIBLE);
		}
		if (limit != null) {
			boolean atLimit = item.deal != null
					&& (item.deal.equals(item.limitUpPrice) || item.deal.equals(item.limitDownPrice));
			limit.setVisibility(atLimit ? View.VISIBLE : View.GONE);
		}
	}

	/** As above, with the stock's description tag set on the first text. */
	public static void bindStates(Context context, STKItem item, TextView first, TextView second, TextView third,
			ImageView trend, ImageView limit, String descriptionTag) {
		bindStates(context, item, first, second, third, trend, limit, false);
		if (first != null) {
			first.setTag(descriptionTag);
		}
	}

	/** Shows the delay bubble with its text for the given time. */
	public static void showDelayBubble(STKItem item, final TextView bubble, String text, int millis) {
		bubble.setText(text);
		bubble.setVisibility(View.VISIBLE);
		bubble.postDelayed(() -> bubble.setVisibility(View.GONE), millis);
	}

	/** Overseas quotes come delayed: shows the hint for a code that is not a local (numeric) one. */
	public static boolean bindDelayHint(Context context, String queryCode, TextView hintView) {
		boolean delayed = queryCode != null && !queryCode.isEmpty() && !Character.isDigit(queryCode.charAt(0));
		hintView.setText(ConfigLoader.getProperties(context).getProperty("DELAY_HINT",
				"\u5831\u50f9\u5ef6\u9072\u5341\u4e94\u5206\u9418"));
		return delayed;
	}

	// The same under the names that the watch list calls them by.
	public static void setInOutBar(Context context, InOutBar bar, STKItem item) { bindInOutBar(context, bar, item); }
	public static void setKBar(Context context, STKItem item, KBar kBar, View beforeMatch) { bindKBar(context, item, kBar, beforeMatch); }
	public static void setKBarStates(Context context, STKItem item, KBar kBar, View beforeMatch, TextView first,
			TextView second, TextView third, ImageView state) {
		bindKBar(context, item, kBar, beforeMatch, first, second, third, state);
	}
}
