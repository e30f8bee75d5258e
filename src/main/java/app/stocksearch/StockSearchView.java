package app.stocksearch;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SearchCallback;

import app.popup.CommonSearchViewV3;

/** Stock search box with results: the common search view. */
public class StockSearchView extends CommonSearchViewV3 {

	public StockSearchView(Activity activity, IFunction function, Bundle config, SearchCallback callback) {
		super(activity, function, config, callback);
	}
}
