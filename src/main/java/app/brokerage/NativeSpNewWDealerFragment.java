/*
 * Shows a stock's broker net-buy and net-sell tables, both filled from one JSON reply. onShow and
 * onResume pick the request path: when logged in and the item passes the "100054" function check,
 * loadData sends a query answered by queryCallback; when not logged in, requestSpDealers sends via
 * "S" and pushCallback reads the reply bytes. Each callback path stores the parsed reply in the
 * shared dealerData field and posts message 0 to handler. The handler then either feeds the same
 * object to both adapters, typed "1" and "2", or shows the no-data text. setStkItem switches stock
 * and clears dealerData, and onDestroyView drops pending messages.
 */
package app.brokerage;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.ui.AlertHelper;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

import request.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewWDealerFragment extends BaseStockFragment {
	private static String LOG_TAG = "NativeSpNewWDealer";
	private static boolean DEBUG = false;

	private ListView netBuyListView;
	private ListView netSellListView;
	
	/**
	 * Stock code sent with both requests; it comes from the "stkID" argument, the saved state, or
	 * setStkItem, and is empty when no code is known.
	 */
	private String stkId;
	/**
	 * Written by the network callbacks and read by handler; null means parsing failed or the push
	 * reply was rejected, which the handler shows as no data.
	 */
	private JSONObject dealerData;
	
	private TextView netBuyDateTv;
	private TextView netSellDateTv;
	
	private DealerAdapter buyAdapter;
	private DealerAdapter sellAdapter;
	
	private LinearLayout contentLayout;
	private final int headerTextColor = 0xFFA3AEB2;
	private final int textColor = 0xFFE1E1E1;
	private final int accentColor = 0xFF777E81;
	/**
	 * One fifth of the screen width, used for the header cells; on a 1080 px screen this gives 216
	 * px, while row cells use a quarter (270 px).
	 */
	private int columnWidth = 0;
	private int labelTextSize;
	private int colorPalette[] = new int[]{0xFF0C8BCF, 0xFFE44736, 0xFFFFAF00};
	
	private final int defaultState = 0;
	
	private View notSupportView;
	private View rootView;
	
	@Override
	public void onShow() {
		super.onShow();
		// When logged out, the request is sent without the function check, and the content and
		// not-supported views keep their current visibility.
		if (AppConfig.isLoggedIn()) {
			if (!AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
				contentLayout.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);

				loadData();
			}
		} else {
			requestSpDealers();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh fragment reads the argument with "" as default; a recreated one reads the key
		// written by onSaveInstanceState.
		if (savedInstanceState == null) {
			stkId = getArguments().getString("stkID", "");
		} else {
			stkId = savedInstanceState.getString("stkID");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		properties = ConfigLoader.getProperties(activity);
		properties = ConfigLoader.getProperties(activity);
		columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
		labelTextSize = (int) DisplayUtil.dp(getContext(), 12);

		rootView = inflater.inflate(LayoutIds.native_sp_new_w_dealer, container, false);
		rootView.setBackgroundColor(0xFF111416);
		
		netBuyDateTv = (TextView) rootView.findViewById(IdRes.net_buy_date_tv);
		netBuyDateTv.setBackgroundColor(0xFF090A0B);
		// The date is not known yet, so the label shows only its prefix until handler rewrites it
		// with the reply's date.
		DisplayUtil.setLabel(netBuyDateTv, "當日買超 ", (int) DisplayUtil.getScreenWidth(getContext()),labelTextSize, 0xFFFFAF00);
		LinearLayout netBuyLayout = (LinearLayout) rootView.findViewById(IdRes.net_buy_layout);
		netBuyLayout.setBackgroundColor(0xFF090A0B);
		DisplayUtil.setLabel((TextView) rootView.findViewById(IdRes.net_buy_holder), "買超券商", columnWidth, labelTextSize, headerTextColor);
		DisplayUtil.setLabel((TextView) rootView.findViewById(IdRes.net_buy_buy), "買進", columnWidth, labelTextSize, headerTextColor);
		DisplayUtil.setLabel((TextView) rootView.findViewById(IdRes.net_buy_sell), "賣出", columnWidth, labelTextSize, headerTextColor);
		DisplayUtil.setLabel((TextView) rootView.findViewById(IdRes.net_buy_net), "買超", columnWidth, labelTextSize, headerTextColor);
		
		netBuyListView = (ListView) rootView.findViewById(IdRes.net_buy_listview);
		// Both lists use the same adapter class; which rows each shows is decided later by the
		// type passed to setData.
		buyAdapter = new DealerAdapter();
		netBuyListView.setAdapter(buyAdapter);

		netSellDateTv = (TextView) rootView.findViewById(IdRes.net_sell_date_tv);
		netSellDateTv.setBackgroundColor(0xFF090A0B);
		DisplayUtil.setLabel(netSellDateTv, "當日賣超 ", (int) DisplayUtil.getScreenWidth(getContext()),labelTextSize, 0xFFFFAF00);
		LinearLayout netSellLayout = (LinearLayout) rootView.findViewById(IdRes.net_sell_layout);
		netSellLayout.setBackgroundColor(0xFF090A0B);
		DisplayUtil.setLabel((TextView) rootView.findViewById(IdRes.net_sell_holder), "賣超券商", columnWidth, labelTextSize, headerTextColor);
		DisplayUtil.setLabel((TextView) rootView.findViewById(IdRes.net_sell_buy), "買進", columnWidth, labelTextSize, headerTextColor);
		DisplayUtil.setLabel((TextView) rootView.findViewById(IdRes.net_sell_sell), "賣出", columnWidth, labelTextSize, headerTextColor);
		DisplayUtil.setLabel((TextView) rootView.findViewById(IdRes.net_sell_net), "賣超", columnWidth, labelTextSize, headerTextColor);
		
		netSellListView = (ListView) rootView.findViewById(IdRes.net_sell_listview);
		sellAdapter = new DealerAdapter();
		netSellListView.setAdapter(sellAdapter);

		contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

		noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
		noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 16));

		notSupportView = rootView.findViewById(IdRes.view_not_support);
		notSupportView.setBackgroundColor(Color.BLACK);
		((TextView) notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 16));
		((TextView) notSupportView.findViewById(IdRes.text)).setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending message 0 would otherwise run after the view is gone and change the visibility
		// of views from the destroyed layout.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The onShow logic is repeated on resume only when this inherited flag is set.
		if (selfChooseIds) {
			if (AppConfig.isLoggedIn()) {
				if (!AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
					contentLayout.setVisibility(View.GONE);
					notSupportView.setVisibility(View.VISIBLE);
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					notSupportView.setVisibility(View.GONE);

					loadData();
				}
			} else {
				requestSpDealers();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("stkID", stkId);
	}
	
	@Override
	protected void loadData() {
		// A negative code means the send failed at once, so the toast and progress dismissal
		// happen here instead of in queryCallback.
		String sendString = RequestBuilder.getInstance().buildQueryString("SpNewWDealer", stkId);
		int errCode = PublishTelegram.getInstance().send(sendString, queryCallback);
		if(errCode < 0){
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errCode));
			loadingIndicator.dismissProgressDialog();
		}
	}
	
	/**
	 * Success needs resultCode 0, statusCode 0 and a return code of "000" parsed from the text
	 * content. On any other reply dealerData keeps its previous value, so the handler redraws
	 * whatever was shown before.
	 */
	private PacketListener queryCallback = new PacketListener() {
		@Override
		public void onResponse(TelegramResponse telegramResponse) {
			String rc = ParserTelegram.parseReturnCode(telegramResponse.content);
			if (telegramResponse.resultCode == 0 && telegramResponse.statusCode == 0 &&
					rc.equals("000")) {
				if (DEBUG) Log.d(LOG_TAG, "telegramData.content=" + telegramResponse.content);
				
				try {
					dealerData = new JSONObject(telegramResponse.content);
				} catch (JSONException ex) {
					ex.printStackTrace();
					dealerData = null;
				}				

				// Every branch of both callbacks ends by posting what = 0, so the view update
				// always runs on the handler's thread rather than the network callback's.
				handler.sendEmptyMessage(0);
			} else {
				ToastUtil.show(activity, telegramResponse.message);
				
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
		
		@Override
		public void onClosed() {
			// After a timeout the handler still runs and renders whatever dealerData currently
			// holds.
			ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	private void requestSpDealers() {
		// Unlike loadData, this path uses buildQuery and the "S" send variant, and on error it
		// shows a toast without dismissing any progress dialog.
		int errCode = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuery("SpNewWDealer", stkId), pushCallback);
		
		if (errCode < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errCode));
		}
	}

	// Reads the reply from the raw bytes rather than the text content
	private PacketListener pushCallback = new PacketListener() {
		@Override
		public void onResponse(TelegramResponse telegramResponse) {
			// The return code is taken from the byte payload converted to a string, and the JSON
			// is parsed from that same conversion.
			String strCt = ByteUtil.bytesToString(telegramResponse.data);
			String rc = ParserTelegram.parseReturnCode(strCt);
			if (telegramResponse.resultCode == 0 && telegramResponse.statusCode == 0 &&
					rc.equals("000")) {
				if (DEBUG) Log.d(LOG_TAG, "telegramData.content=" + telegramResponse.content);
				try {
					dealerData = new JSONObject(ByteUtil.bytesToString(telegramResponse.data));
				} catch (JSONException ex) {
					ex.printStackTrace();
					dealerData = null;
				}

				handler.sendEmptyMessage(0);
			} else {
				// Clearing here makes the handler show the no-data text instead of the previous
				// stock's tables.
				dealerData = null;
				ToastUtil.show(activity, telegramResponse.message);
				
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
		
		@Override
		public void onClosed() {
			ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Created with no explicit Looper, so it runs on the thread that built the fragment; only what
	 * = 0 is handled and anything else returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean result = false;
			switch (msg.what) {
				case 0:
					result = true;
					try {
						// The JSON itself must also carry root.rc "000"; if root lacks rc,
						// getString throws and the catch below shows the no-data text.
						if (dealerData != null && dealerData.has("root") &&
								dealerData.getJSONObject("root").getString("rc").equals("000")) {
							contentLayout.setVisibility(View.VISIBLE);
							noDataText.setVisibility(View.GONE);
							
							// NetBuy
							DisplayUtil.setLabel(netBuyDateTv, "當日買超 " + dealerData.getJSONObject("root").optString("date", "-"),(int) DisplayUtil.getScreenWidth(activity), labelTextSize, 0xFFFFAF00);
							// Both adapters get the same reply object; the type string decides
							// which rows each keeps.
							buyAdapter.setData(dealerData, "1");
							buyAdapter.notifyDataSetChanged();
							
							// NetSell
							DisplayUtil.setLabel(netSellDateTv, "當日賣超 " + dealerData.getJSONObject("root").optString("date", "-"), (int) DisplayUtil.getScreenWidth(activity), labelTextSize, 0xFFFFAF00);
							sellAdapter.setData(dealerData, "2");
							sellAdapter.notifyDataSetChanged();
							
						} else {
							contentLayout.setVisibility(View.GONE);
							noDataText.setVisibility(View.VISIBLE);
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
					} // try
					break;
			} // switch
			
			return result;
		}
	});
	
	@Override
	public void setStkItem(STKItem stkItem) {
		super.setStkItem(stkItem);
		
		if (DEBUG) Log.d(LOG_TAG, "setSTKItem");

		// A null code becomes "" so later requests never get a null id.
		if (stkItem.code!= null) {
			stkId = stkItem.code;
		} else {
			stkId = "";
		}
		
		// The lists are not refreshed here, so old rows remain visible until the next handler
		// message redraws them.
		dealerData = null;
	}
	
	/**
	 * Keeps the reply's root.item array and shows only the entries whose "t" equals this adapter's
	 * type.
	 */
	private class DealerAdapter extends BaseAdapter {
		private JSONObject dealerData;
		private JSONArray items;
		private String type;
		private ArrayList<Integer> filteredIndexes;
		private int textSize;
		private final int textColor = 0xFFE1E1E1;
		private final int backgroundColor = 0xFF111416;
		private final int dividerColor = 0xFF283337;
		
		public void setData(JSONObject data, String type) {
			this.dealerData = data;
			this.type = type;
			
			// With null data, items keeps the array from the previous call.
			if (dealerData != null) {
				try {
					items = dealerData.getJSONObject("root").getJSONArray("item");
				} catch (JSONException ex) {
					items = null;
				}
			}
			
			// Row text size in pixels, 14 dp converted for the current screen.
			textSize = (int) DisplayUtil.dp(activity, 14);
		}

		@Override
		public int getCount() {
			try {
				// filteredIndexes is rebuilt on every call, and getView maps positions through the
				// list built by the latest call. Example: "t" values [1, 2, 1] give [0, 2] for
				// type "1" (count 2) and [1] for type "2". Any other type gives an empty list, and
				// any exception gives 0.
				if (items != null && type != null) {
					// keep only the rows whose "t" matches this list's type
					filteredIndexes = new ArrayList<Integer>();
					if (type.equals("1")) {
						for (int i = 0;i < items.length();i ++) {
							if (items.getJSONObject(i).optString("t").equals("1")) {
								filteredIndexes.add(i);
							}
						}
					} else if (type.equals("2")) {
						for (int i = 0;i < items.length();i ++) {
							if (items.getJSONObject(i).optString("t").equals("2")) {
								filteredIndexes.add(i);
							}
						}
					}
					
					return filteredIndexes.size();
				} else {
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DealerViewHolder dh;
			// A new row holder is built once per inflated view and reused through the tag;
			// dataIndex is refreshed only when the position is within filteredIndexes, otherwise
			// it keeps its last value (0 for a new holder).
			if (convertView == null) {
				dh = new DealerViewHolder();
				convertView = activity.getLayoutInflater().inflate(LayoutIds.sp_new_w_dealer_item, parent, false);
				
				dh.dealerText = (TextView) convertView.findViewById(IdRes.item_dealer);
				dh.dealerText.setTextColor(textColor);
				dh.dealerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				dh.buyText = (TextView) convertView.findViewById(IdRes.item_buy);
				dh.buyText.setTextColor(textColor);
				dh.buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				dh.sellText = (TextView) convertView.findViewById(IdRes.item_sell);
				dh.sellText.setTextColor(textColor);
				dh.sellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				dh.netText = (TextView) convertView.findViewById(IdRes.item_net);
				dh.netText.setTextColor(textColor);
				dh.netText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				
				dh.position = position;
				if (filteredIndexes != null && filteredIndexes.size() > dh.position) {
					dh.dataIndex = filteredIndexes.get(dh.position);
				}
				// Layout params exist because the row was inflated against parent; each row is
				// fixed at 28 dp high.
				convertView.getLayoutParams().height = (int) DisplayUtil.dp(activity, 28);
				convertView.setBackgroundColor(backgroundColor);

				convertView.setTag(dh);
			} else {
				dh = (DealerViewHolder) convertView.getTag();
				dh.position = position;
				if (filteredIndexes != null && filteredIndexes.size() > dh.position) {
					dh.dataIndex = filteredIndexes.get(dh.position);
				}
			}

			try {
				// getJSONObject throws for an index outside the array, and the catch leaves the
				// recycled row's old text in place.
				if (items != null && items.getJSONObject(dh.dataIndex) != null) {
					JSONObject item = items.getJSONObject(dh.dataIndex);

					// Missing fields show "-"; each column is sized to a quarter of the screen
					// width.
					DisplayUtil.setValueText(dh.dealerText, item.optString("a", "-"), (int) DisplayUtil.getScreenWidth(activity) / 4, textSize);
					DisplayUtil.setValueText(dh.buyText, item.optString("b", "-"), (int) DisplayUtil.getScreenWidth(activity) / 4, textSize);
					DisplayUtil.setValueText(dh.sellText, item.optString("c", "-"), (int) DisplayUtil.getScreenWidth(activity) / 4, textSize);
					DisplayUtil.setValueText(dh.netText, item.optString("d", "-"), (int) DisplayUtil.getScreenWidth(activity) / 4, textSize);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's views plus its list position and the matching index in the unfiltered items
	 * array.
	 */
	private class DealerViewHolder {
		int position;
		TextView dealerText;
		int dataIndex;
		TextView buyText;
		TextView sellText;
		TextView netText;
	}
}
