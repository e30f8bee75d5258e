package customlist.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import request.RequestBuilder;

/** The search tab of the search popup: the stocks of the quote server whose code or name matches the keyword. */
public class SearchContentView {
	private final ListView listView;

	public SearchContentView(final Activity activity, IFunction function, Bundle bundle, String keyword, int filterMode) {
		final SearchResultAdapter adapter = new SearchResultAdapter(activity, function, bundle);
		listView = new ListView(activity);
		listView.setAdapter(adapter);
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildSearch(keyword, null, 0, null), new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				final StockSearchResult result = new StockSearchResult();
				result.items = new ArrayList<>();
				ArrayList<STKItem> found = ParserTelegram.parseSearch(new String(response.content)).items;
				for (STKItem item : found != null ? found : new ArrayList<STKItem>()) {
					StockRow2 row = new StockRow2();
					row.code = item.code;
					row.name = item.name;
					row.marketType = item.marketType;
					result.items.add(row);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setResult(result, true);
					}
				});
			}

			@Override
			public void onClosed() {
			}
		});
	}

	public View getView() {
		return listView;
	}
}
