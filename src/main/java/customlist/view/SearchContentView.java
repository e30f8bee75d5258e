/*
 * Builds the popup's search row and result list, and runs a search for the starting keyword at
 * once. Each search sends one request; the reply is parsed on the thread that delivers it and
 * turned into rows. The adapter is then updated on the UI thread through runOnUiThread. The
 * adapter is the only state that searches share; a newer reply replaces an older one in whatever
 * order they arrive.
 */
package customlist.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockRow2;
import com.drateto.variable.object.StockSearchResult;

import java.util.ArrayList;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.popup.SearchResultAdapter;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import request.RequestBuilder;
import theme.ThemeColors2;

/**
 * The search tab of the search popup: a keyword box, and the stocks of the quote server whose code or name matches
 * it (of the listed, OTC and emerging markets in filter mode 1, the stocks-only mode).
 */
public class SearchContentView {
	private final LinearLayout rootView;
	private final Activity activity;
	private final SearchResultAdapter adapter;
	private final ListView listView;
	private final int filterMode;

	public SearchContentView(final Activity activity, IFunction function, Bundle bundle, String keyword, int filterMode) {
		this.activity = activity;
		this.filterMode = filterMode;
		adapter = new SearchResultAdapter(activity, function, bundle);
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout searchRow = new LinearLayout(activity);
		final EditText input = new EditText(activity);
		input.setSingleLine();
		// in the popup's text colour, on its background
		input.setTextColor(SkinUtility.getSkinColor(ThemeColors2.textColor));
		input.setText(keyword);
		searchRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button searchButton = new Button(activity);
		searchButton.setText(ConfigLoader.getProperties(activity).getProperty("SEARCH"));
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = input.getText().toString().trim();
				// An empty box only brings up the prompt; search then returns at once, so no
				// request is sent.
				if (TextUtils.isEmpty(code)) {
					ToastUtil.show(activity, ConfigLoader.getProperties(activity).getProperty("PROMPT_INPOUT_PRODUCT_INFO"));
				}
				search(code);
			}
		});
		searchRow.addView(searchButton);
		rootView.addView(searchRow);
		listView = new ListView(activity);
		listView.setAdapter(adapter);
		rootView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// A null or empty starting keyword leaves the list empty until the button is pressed.
		search(keyword);
	}

	private void search(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		// In filter mode 1 the search is limited to the market list "01,02,06"; any other mode
		// passes null.
		PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildSearch(keyword, null, 0, filterMode == 1 ? "01,02,06" : null), new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				final StockSearchResult result = new StockSearchResult();
				// no market type of the search's own: a picked row keeps its stock's
				result.marketType = "";
				result.items = new ArrayList<>();
				// A reply with no items is treated as an empty result, not as an error.
				ArrayList<STKItem> found = ParserTelegram.parseSearch(new String(response.content)).items;
				for (STKItem item : found != null ? found : new ArrayList<STKItem>()) {
					StockRow2 row = new StockRow2();
					row.code = item.code;
					row.name = item.name;
					row.marketType = item.marketType;
					result.items.add(row);
				}
				// Rows are built off the UI thread, but the adapter is changed only on it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty result still goes to the adapter, so the rows of the last
						// search are replaced and the no-match notice shows.
						if (result.items.isEmpty()) {
							ToastUtil.show(activity, ConfigLoader.getProperties(activity).getProperty("NO_MATCH_PRODUCT"));
						}
						adapter.setResult(result, true);
						adapter.notifyDataSetChanged();
					}
				});
			}

			// A closed connection leaves the list as it was and shows nothing.
			@Override
			public void onClosed() {
			}
		});
	}

	public View getView() {
		return rootView;
	}
}
