/*
 * Shows a drill-down list of investment products, starting from two fixed top-level codes, and
 * ends by returning the code the user picked. Each level is a pair of parallel code and name
 * arrays, kept on two matching stacks: pushLevel adds a level, and the back button pops one.
 * Selecting "01" or "02" opens a level read from properties. Selecting a code starting with "STK"
 * sends a stock query and lists the parsed results. Any other code is sent back to the caller as
 * the selection, and the screen closes.
 */
package com.drateto.function;

import config.ConfigManager;


import app.ui.AlertHelper;
import app.net.ByteCodec;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.ui.NetworkLog;
import request.RequestBuilder;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class InvestSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Parallel stacks, where index i of each holds one level's codes and names. They keep the
	 * arrays as given, so a level shown again after Back is filtered again by showLevel.
	 */
	private ArrayList<String[]> codeStack = new ArrayList<>();
	private ArrayList<String[]> nameStack = new ArrayList<>();
	SearchResultAdapter resultAdapter;
	private RequestBuilder quoteManager;
	private PublishTelegram publishTelegram;
	private View actionBarView;
	private Button backButton;
	private Button rightButton;
	private TextView titleText;
	private ListView listView;
	/**
	 * Codes of the level now listed, already filtered. onItemClick indexes this with the clicked
	 * position, so it must match the adapter's data.
	 */
	private String[] codes= { "01", "02"};
	private String[] names;

	/**
	 * Needs resultAdapter, which onCreateView creates, so it can only be called after the view
	 * exists.
	 */
	public void pushLevel(String[] codes, String[] names)
	{
		codeStack.add(codes);
		nameStack.add(names);
		showLevel(codes, names);
	}
	
	/**
	 * Needs a non-empty codes array, because it reads codes[0]. For example, {"xZZ","A","B"}
	 * becomes {"A","B"}, and the names drop their first entry in the same way.
	 */
	public void showLevel(String[] codes, String[] names)
	{
		this.codes = codes;
		this.names = names;
		// A first code ending in "ZZ" is a header entry and is not listed
		if(codes[0].endsWith("ZZ"))
		{
			String[] tmpCodes = new String[codes.length-1];
			String[] tmpNames = new String[names.length-1];
			for(int i=0;i<tmpCodes.length;i++)
			{
				tmpCodes[i] = codes[i+1];
				tmpNames[i] = names[i+1];
			}
			this.codes = tmpCodes;
			this.names = tmpNames;
		}
		
		resultAdapter.setData(this.codes, this.names);
		resultAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// These are used by onItemClick to build and send the stock query.
		quoteManager = ConfigManager.getInstance();
		publishTelegram = PublishTelegram.getInstance();
		properties = ConfigLoader.getProperties(activity);
		properties = ConfigLoader.loadProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Names for the root codes, paired by index, so "A,B" labels "01" as A and "02" as B. It
		// relies on properties having been loaded in onAttach.
		names = properties.getProperty("INVESTCALCULATING_NAME").split(",");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Style 3 uses a layout whose views are found by id. Other styles find views by tag and
		// hide the right button.
		if(AppConfig.uiStyle == 3)
		{
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2,container,false);
			backButton = (Button) actionBarView.findViewById(IdRes.left);
			backButton.setBackgroundResource(DrawableIds.btn_back_2);
			titleText = (TextView) actionBarView.findViewById(IdRes.text);
		}
		else
		{
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
			backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
			backButton.setText(properties.getProperty("BACK", ""));
			rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
			rightButton.setVisibility(View.INVISIBLE);
			titleText = (TextView) actionBarView.findViewWithTag("Text");
		}

		backButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				NetworkLog.log("InvestSearch", properties.getProperty("BACK", ""));
				// With two levels stacked, index 1 is removed and level 0 is shown again. With one
				// level, the index becomes -1 and the fragment itself is popped.
				int currentIndex = codeStack.size()-1;
				codeStack.remove(currentIndex);
				nameStack.remove(currentIndex);
				currentIndex--;
				if (currentIndex < 0)
				{
					getFragmentManager().popBackStack();
				}
				else
				{
					showLevel(codeStack.get(currentIndex), nameStack.get(currentIndex));
				}
			}
		});
		
		titleText.setTextColor(Color.WHITE);
		titleText.setText(properties.getProperty("INVESTCALCULATING_PRODUCT_SERCH"));
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionBarView);
		
		View mainView = inflater.inflate(LayoutIds.fragment_invest_search, null);
		listView = (ListView) mainView.findViewById(IdRes.content_listview);
		// The root level is stacked here so that Back from the root leaves the fragment. The root
		// is given to the adapter without the "ZZ" filter.
		codeStack.add(codes);
		nameStack.add(names);
		resultAdapter = new SearchResultAdapter(codes, names);
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(this);
		if(AppConfig.uiStyle == 3)
		{
			listView.setDividerHeight(0);
		}
		return mainView;
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Entries "01" and "02" open the level stored under property keys such as "01_Code" and
		// "01_Name".
		if (codes[position].equals("01") || codes[position].equals("02"))
		{
			String[] nextCode = getPropertyArray(codes[position]+"_Code");
			String[] nextName = getPropertyArray(codes[position]+"_Name");
			pushLevel(nextCode, nextName);
		}
		else if (codes[position].startsWith("STK"))
		{
			// A negative return means the send failed right away, which is handled below the call.
			// Otherwise the outcome arrives through the listener.
			int result = publishTelegram.send("S"
					, quoteManager.getStockQuery(codes[position], 0, 999)
					, new PacketListener()
					{
						@Override
						public void onResponse(TelegramResponse telegramResponse)
						{
							// Success requires both resultCode and statusCode to be zero. Any
							// other response shows its message and closes the progress display.
							if(telegramResponse.resultCode == 0 && telegramResponse.statusCode == 0)//success
							{
								ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(telegramResponse.data)).items;
								
								// These locals shadow the fields, and they are final so the
								// Runnable can capture them.
								final String[] codes = new String[items.size()];
								final String[] names = new String[items.size()];
								for(int i=0;i<items.size();i++)
								{
									codes[i] = items.get(i).code;
									names[i] = items.get(i).name;
								}
								
								// The listener may run off the main thread, and pushLevel changes
								// the adapter, so the push is posted to the UI thread.
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run() 
									{
										pushLevel(codes, names);
										
									}
								});
							}
							else
							{
								ToastUtil.show(activity, telegramResponse.message);
								pageNavigator.dismissProgress();
							}
						}

						@Override
						public void onClosed()
						{
							// A closed connection is reported as a data-exchange timeout.
							ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							pageNavigator.dismissProgress();
						}
					});
			
			if(result < 0)
			{
				ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
				loadingIndicator.dismissProgressDialog();
			}
		}
		else
		{
			// A leaf code is handed back under "SelectedSTKId" with result code 65536, and the
			// fragment is then left through the activity's back handling.
			Bundle bundle = new Bundle();
			bundle.putString("SelectedSTKId", codes[position]);
			loadingIndicator.sendResult(65536,bundle);
			activity.onBackPressed();
		}
	}
	
	/**
	 * Holds the arrays it is given instead of copies, so showLevel replaces them and then notifies
	 * the adapter.
	 */
	private class SearchResultAdapter extends BaseAdapter
	{
		String[] codes;
		String[] names;
		public SearchResultAdapter(String[] codes, String[] names)
		{
			this.codes = codes;
			this.names = names;
		}
		
		public void setData(String[] codes, String[] names)
		{
			this.codes = codes;
			this.names = names;
		}
		
		@Override
		public int getCount() 
		{
			// The row count follows names, and positions index codes too, so both arrays need at
			// least this many entries.
			return names.length;
		}

		@Override
		public Object getItem(int position) 
		{
			return names[position];
		}

		@Override
		public long getItemId(int arg0) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) 
		{
			// Each call builds a new 48dp row rather than reusing convertView.
			FrameLayout cell = new FrameLayout(activity);
			AbsListView.LayoutParams cellParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(activity, 48));
			cell.setLayoutParams(cellParam);
			
			TextView textView = new TextView(activity);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setTextColor(Color.WHITE);
			// Leaf codes show with their code first: code "2330" with name "X" shows "(2330) X".
			// Codes that lead to a deeper level show only the name.
			if(!codes[position].equals("01") && !codes[position].equals("02") && !codes[position].startsWith("STK"))
			{
				textView.setText("("+codes[position]+") "+names[position]);	
			}
			else
			{
				textView.setText(names[position]);
			}

			FrameLayout.LayoutParams tvParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tvParam.setMargins(10, 5, 10, 5);
			tvParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			cell.addView(textView, tvParam);
			
			ImageView nextImageView = new ImageView(activity);
			nextImageView.setBackgroundResource(DrawableIds.icon_function_next);
			FrameLayout.LayoutParams ivParam = new FrameLayout.LayoutParams((int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
			// setMargins takes raw pixels, so these margins do not scale with density, unlike the
			// 16dp icon size.
			ivParam.setMargins(10, 5, 10, 5);
			ivParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			cell.addView(nextImageView, ivParam);
				// Style 3 shows the arrow and alternates row colours, even positions taking
				// listRowEven. Other styles hide the arrow on a black background.
				if(AppConfig.uiStyle == 3)
				{
					nextImageView.setVisibility(View.VISIBLE);
					if(position%2 == 0)
					{
						cell.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.listRowEven));
					}
					else
					{
						cell.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.listRowOdd));
					}
				}
				else
				{
					nextImageView.setVisibility(View.GONE);
					cell.setBackgroundColor(Color.BLACK);
				}
			
			return cell;
		}
	}
}
