package app.stocksearch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SearchCallback;

import app.popup.CommonSearchViewV3;

/** Page of stock search results: the common search view opened on a keyword and a filter mode. */
public class StockSearchPageView extends CommonSearchViewV3 {
	private View parentView;

	public StockSearchPageView(Activity activity, IFunction function, Bundle config, SearchCallback callback,
			String keyword, int filterMode) {
		super(activity, function, config, callback, keyword, filterMode);
	}

	/** The view the page is shown over. */
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}
}
