/*
 * Shows a two-column ranking of name and percentage pairs, fetched from the server for the tab
 * chosen by "RankTabCode". Each resume clears the visible rows and sends a request. The response
 * callback parses the reply and posts it to a Handler, which installs a fresh adapter and hides
 * the progress overlay. All view changes go through that Handler's messages, including showing and
 * hiding progress. A double tap anywhere on the page is forwarded either to the parent fragment or
 * to the observer bus, depending on the layout type.
 */
package com.drateto.function;

import config.ConfigManager;

import android.content.Intent;
import app.util.ViewUtil;
import app.util.ThemeColor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.RankingData;

import app.ui.AlertHelper;
import request.RequestBuilder;
import network.QueryCallback;
import network.QueryResult;
import observer.ObserverHub;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

public class RankingFragment extends BaseFragment
{
	private final String TAG = "RankingFrame";
	private final boolean debugEnabled = false;
	private String[] rankingCodes;
	/**
	 * count drives getCount. leftItems and rightItems must each hold at least count entries,
	 * because getView reads both lists at every position.
	 */
	private RankingData rankingData;
	private View rootView;
	private ListView listView;
	private RelativeLayout progressBar;
	private RankingAdapter rankingAdapter;
	private int sortIndex = 0;
	private String rankTabCode;
	private int listHeight = 0;
	private int rowHeight = 0;
	
	// handler message
	private final int MSG_DATA = 0;
	private final int MSG_REFRESH = 1;
	private final int MSG_SHOW_PROGRESS = 2;
	private final int MSG_HIDE_PROGRESS = 3;
	
	/**
	 * Network callbacks post here instead of touching views. The Handler runs each message on the
	 * looper of the thread that built the fragment.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_DATA:
					// The hide is queued as a separate message, so it runs after this data swap
					// finishes.
					handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
					
					rankingData = (RankingData) msg.obj;
					// Each response gets a new adapter instead of a data change on the existing
					// one.
					rankingAdapter = new RankingAdapter();
					
					listView.setAdapter(rankingAdapter);
					rankingAdapter.notifyDataSetChanged();
					
					return true;
				case MSG_REFRESH:
					// Zeroing count empties the list while the new request is in flight, without
					// discarding the item lists. rankingData is created in onCreate, so it exists
					// before any response arrives.
					rankingData.count = 0;
					rankingAdapter.notifyDataSetChanged();
					
					return true;
				case MSG_SHOW_PROGRESS:
					progressBar.setVisibility(View.VISIBLE);
					
					return true;
				case MSG_HIDE_PROGRESS:
					progressBar.setVisibility(View.GONE);
					
					return true;
			}
			
			return false;
		}
	});
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		rankingData = new RankingData();
		// RANKING_CODE is read as a comma-separated list.
		rankingCodes = properties.getProperty("RANKING_CODE").split(",");
		
		// The tab code comes from the arguments the first time, and from saved state after
		// recreation.
		if (savedInstanceState == null)
			rankTabCode = arguments.getString("RankTabCode");
		else
			rankTabCode = savedInstanceState.getString("RankTabCode");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The height is sized for 20 rows plus 20 px. With a scaled row of 45 px, listHeight is 20
		// + 45*20 = 920, and rowHeight at the next step is 920/20 = 46 by integer division.
		listHeight = 20 + (int) ViewUtil.scaleSize(activity, 30) * 20;
		rootView = inflater.inflate(LayoutIds.fragment_ranking_layout_v2, container, false);
		rootView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.pageBackground));
		
		progressBar = (RelativeLayout) rootView.findViewById(IdRes.progressbar);
		rankingAdapter = new RankingAdapter();
		
		listView = (ListView) rootView.findViewById(IdRes.listview);
		listView.setAdapter(rankingAdapter);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		
		rowHeight = listHeight / 20;
		
		// set listener
		final GestureDetector detector = new GestureDetector(activity, new RankingGestureListener());
		
		// The root view and the list feed one shared detector, so a double tap is seen over rows
		// and over empty space alike.
		rootView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return detector.onTouchEvent(event);
			}
		});
		
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return detector.onTouchEvent(event);
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onFragmentResume()
	{
		super.onFragmentResume();
		
		// The refresh is queued before the load, so old rows clear before the progress-show
		// message from the load runs.
		handler.sendEmptyMessage(MSG_REFRESH);
		loadRanking();
	}
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Only in layout 3, for a visible fragment with "Medium" set, the parent receives request
		// code 1 with this fragment's FunctionCode.
		if (visible && AppConfig.layoutType == 3 && arguments.getBoolean("Medium"))
		{
			Intent intent = new Intent();
			intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
			getParentFragment().onActivityResult(1, 0, intent);
		}
	}
	
	public void onDestroyView()
	{
		super.onDestroyView();
		
		handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		// Passing null drops every pending message, so no queued data or progress change reaches
		// views after they are destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putString("RankTabCode", rankTabCode);
	}
	
	class RankingAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return rankingData == null ? 0 : rankingData.count;
		}
		
		public Object getItem(int position)
		{
			return position;
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			
			if (convertView == null)
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(LayoutIds.item_ranking_v2, parent, false);
				holder = new ViewHolder();
				holder.leftName = (TextView) convertView.findViewById(IdRes.left_name);
				holder.leftRange = (TextView) convertView.findViewById(IdRes.left_range);
				holder.rightName = (TextView) convertView.findViewById(IdRes.right_name);
				holder.rightRange = (TextView) convertView.findViewById(IdRes.right_range);
				// The row height is applied only when a row is first inflated. Recycled rows keep
				// it.
				convertView.getLayoutParams().height = rowHeight;
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			
			// Clears all four cells before they are refitted.
			holder.leftName.setText("");
			holder.leftRange.setText("");
			holder.rightName.setText("");
			holder.rightRange.setText("");
			
			// Each cell is fitted to a quarter of the screen width at scaled size 14 with its skin
			// colour. Range values get a "%" suffix.
			ViewUtil.fitColoredText(holder.leftName, rankingData.leftItems.get(position).name, (int) (ViewUtil.getScreenWidth(activity) / 4f), (int) ViewUtil.scaleSize(activity, 14), ThemeColor.getSkinColor(ThemeAttr.nameText));
			ViewUtil.fitColoredText(holder.leftRange, rankingData.leftItems.get(position).range + "%", (int) (ViewUtil.getScreenWidth(activity) / 4f), (int) ViewUtil.scaleSize(activity, 14), ThemeColor.getSkinColor(ThemeAttr.leftRangeText));
			ViewUtil.fitColoredText(holder.rightName, rankingData.rightItems.get(position).name, (int) (ViewUtil.getScreenWidth(activity) / 4f), (int) ViewUtil.scaleSize(activity, 14), ThemeColor.getSkinColor(ThemeAttr.nameText));
			ViewUtil.fitColoredText(holder.rightRange, rankingData.rightItems.get(position).range + "%", (int) (ViewUtil.getScreenWidth(activity) / 4f), (int) ViewUtil.scaleSize(activity, 14), ThemeColor.getSkinColor(ThemeAttr.rightRangeText));
			
			// Alternates even and odd row backgrounds from the current skin.
			if (position%2 == 0)
				convertView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.evenRowBackground));
			else
				convertView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.oddRowBackground));
			
			return convertView;
		}
	}
	
	class ViewHolder
	{
		TextView leftName;
		TextView leftRange;
		TextView rightName;
		TextView rightRange;
	}
	
	private void loadRanking()
	{
		// Only these two tab codes start a request. Any other code loads nothing and shows no
		// progress.
		if (rankTabCode.equals("UpDownRank"))
			loadUpDownRank();
		else if (rankTabCode.equals("UpDownFiveMinute"))
			loadUpDownFiveMinute();
	}
	
	private void loadUpDownRank()
	{
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

		// This and the five-minute request differ only in the second query argument, "0" versus
		// "1". A negative return is shown as an error toast and the progress overlay is hidden
		// right away.
		int result = PublishTelegram.getInstance().send("SSQ", ConfigManager.getInstance().buildQuery("000001.SH,399001.SZ", "0"), upDownRankCallback);
		if (result < 0)
		{
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}
	
	private void loadUpDownFiveMinute()
	{
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

		int result = PublishTelegram.getInstance().send("SSQ", ConfigManager.getInstance().buildQuery("000001.SH,399001.SZ", "1"), upDownFiveMinuteCallback);
		if (result < 0)
		{
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}
	
	private QueryCallback upDownRankCallback = new QueryCallback()
	{
		public void onResponse(QueryResult data)
		{
			// Success needs both status and resultCode to be 0. The content is then unpacked,
			// turned into a string, parsed into RankingData and handed over through MSG_DATA.
			if (data.status == 0 && data.resultCode == 0)
			{
				String str = AlertHelper.bytesToString(ConfigLoader.unpack(data.content));
				RankingData rankData = ParserTelegram.parseRanking(str);

				Message message = Message.obtain();
				message.what = MSG_DATA;
				message.obj = rankData;

				handler.sendMessage(message);
			}
			else
			{
				ToastUtil.show(activity, data.message);
				handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
		}
		
		// When the connection closes, a server-timeout text is shown and the progress overlay is
		// hidden.
		public void onClosed()
		{
			ToastUtil.show(activity, strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	};
	
	private QueryCallback upDownFiveMinuteCallback = new QueryCallback()
	{
		public void onResponse(QueryResult data)
		{
			// Same success rule and parse path as the daily ranking callback.
			if (data.status == 0 && data.resultCode == 0)
			{
				String str = AlertHelper.bytesToString(ConfigLoader.unpack(data.content));
				RankingData rankData = ParserTelegram.parseRanking(str);

				Message message = Message.obtain();
				message.what = MSG_DATA;
				message.obj = rankData;

				handler.sendMessage(message);
			}
			else
			{
				ToastUtil.show(activity, data.message);
				handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
		}
		
		public void onClosed()
		{
			ToastUtil.show(activity, strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	};
	
	private class RankingGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return true;
		}
		
		/**
		 * Returning true from onDown lets the detector keep receiving the gesture, which
		 * double-tap recognition needs.
		 */
		public boolean onDown(MotionEvent e)
		{
			return true;
		}
		
		public boolean onDoubleTap(MotionEvent e)
		{
			Bundle bundle = null;
			
			// In layout 3 the parent receives request code 100 with the "Area" argument as its
			// result code when "Simple" is set, and request code 101 otherwise. Other layouts post
			// a window-change notification naming the "FRAME" argument, and do nothing when it is
			// absent.
			if (AppConfig.layoutType == 3)
			{
				if (arguments.getBoolean("Simple"))
				{
					getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
				}
				else
				{
					getParentFragment().onActivityResult(101, 0, null);
				}
			}
			else
			{
				String windowName = arguments.getString("FRAME");
				if (windowName == null)
					return true;
				
				bundle = new Bundle();
				bundle.putString("FRAME", windowName);
				
				ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}
			
			// The double tap is always consumed, whichever branch ran.
			return true;
		}
	}
}
