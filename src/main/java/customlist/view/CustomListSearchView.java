/*
 * Builds the picker's whole view tree once in the constructor, and getView returns that one
 * LinearLayout. The bar's views carry the action bar's ids so other code can find them by id.
 */
package customlist.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.variable.object.IFunction;

/**
 * Custom list picker page: a bar with the back and close buttons over the lists' names, the chosen one marked.
 * It keeps no pending edit, so it is always ready to close.
 */
public class CustomListSearchView {

	private final LinearLayout view;

	public CustomListSearchView(Activity activity, IFunction function, Bundle config, String[] codes, String[] names,
			int selectedIndex, boolean isPreset) {
		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(0xFF111416);
		LinearLayout bar = new LinearLayout(activity);
		TextView back = new TextView(activity);
		back.setId(IdRes.actionbar_back);
		back.setText("‹");
		back.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		back.setTextColor(0xFFFFFFFF);
		back.setPadding(24, 8, 24, 8);
		bar.addView(back);
		ImageView close = new ImageView(activity);
		close.setId(IdRes.actionbar_icon);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// The weight of 1 gives the close icon all the bar's width that the back text leaves.
		bar.addView(close, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		view.addView(bar);
		ListView list = new ListView(activity);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A null names array shows an empty list instead of failing.
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice,
				names == null ? new String[0] : names));
		// The chosen list is marked only when its index falls inside names; -1, or 5 with three
		// names, leaves nothing checked.
		if (names != null && selectedIndex >= 0 && selectedIndex < names.length) {
			list.setItemChecked(selectedIndex, true);
		}
		view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public View getView() {
		return view;
	}

	/**
	 * This is static, so it answers for every picker at once.
	 */
	public static boolean isReadyToClose() {
		return true;
	}
}
