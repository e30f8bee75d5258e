package customlist.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.IFunction;

import app.util.ConfigLoader;

/**
 * The type tab of the search popup: the stocks by market type, the types of the search content tab group that
 * the filter mode picks (BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES, groups between "@").
 */
public class TypeContentView {
	private final CommonTypeListView listView;

	public TypeContentView(Activity activity, IFunction function, Bundle bundle, int filterMode) {
		String[] groups = ConfigLoader.getConfig(activity).getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES", "").split("@");
		String[] codes = groups[Math.min(Math.max(filterMode, 0), groups.length - 1)].split(",");
		listView = new CommonTypeListView(activity, function, bundle, codes, null, 0, false, null);
	}

	public View getView() {
		return listView.getView();
	}
}
