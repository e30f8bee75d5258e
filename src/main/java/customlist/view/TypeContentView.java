package customlist.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drateto.variable.object.IFunction;

import app.util.ConfigLoader;

/**
 * The type tab of the search popup: a button for each market type of the search content tab group that the filter
 * mode picks (BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES/CODES, groups between "@"), and below the chosen
 * type's stocks, or its categories (<type>_Code), a category then listing its stocks.
 */
public class TypeContentView implements CommonTypeListView.OnTypeSelectListener {
	private final Activity activity;
	private final IFunction function;
	private final Bundle bundle;
	private final LinearLayout rootView;
	private final FrameLayout content;

	public TypeContentView(Activity activity, IFunction function, Bundle bundle, int filterMode) {
		this.activity = activity;
		this.function = function;
		this.bundle = bundle;
		String[] nameGroups = ConfigLoader.getConfig(activity).getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES", "").split("@");
		String[] groups = ConfigLoader.getConfig(activity).getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES", "").split("@");
		int group = Math.min(Math.max(filterMode, 0), groups.length - 1);
		final String[] codes = groups[group].split(",");
		String[] names = nameGroups[Math.min(group, nameGroups.length - 1)].split(",");
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tabs = new LinearLayout(activity);
		for (int i = 0; i < codes.length; i++) {
			final int type = i;
			Button tab = new Button(activity);
			tab.setText(i < names.length ? names[i] : codes[i]);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(codes, type);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		rootView.addView(tabs);
		content = new FrameLayout(activity);
		rootView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		show(codes, 0);
	}

	/** Shows the list of the key at the position: its categories, or its stocks. */
	private void show(String[] keys, int position) {
		CommonTypeListView listView = new CommonTypeListView(activity, function, bundle, keys, null, position, false, this);
		content.removeAllViews();
		content.addView(listView.getView());
		listView.selectType(position);
	}

	/** A category picked from a type's categories: its stocks. */
	@Override
	public void onItemSelected(String[] names, String[] codes, int position) {
		show(codes, position);
	}

	public View getView() {
		return rootView;
	}
}
