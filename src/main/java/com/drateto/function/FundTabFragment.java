/*
 * Shows fund analysis in three switchable tabs (trend, money and type), each a title row above a
 * list, with tab labels, column titles and column codes read as comma lists from the config
 * properties. A tab click stores the new index in topTabIndex and posts message 0 to the handler,
 * and updateTabState then highlights that button, shows its content layout and sends a data
 * request. The response callback parses the payload into the adapter of whichever tab is selected
 * when the reply arrives, then posts message 1 so only that adapter is notified. The name and code
 * arrays survive recreation through the saved-state bundle. On tablets, double taps and
 * window-touch notifications are routed to the parent fragment, the observer bus or the root
 * view's visibility.
 */
package com.drateto.function;

import config.ConfigManager;

import android.content.Intent;
import app.util.ViewUtil;
import app.util.ThemeColor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;
import observer.ObserverHub;
import observer.StockChangeListener;
import request.RequestBuilder;
import theme.ThemeAttr;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AnalysisData2;
import com.drateto.variable.object.AnalysisItem;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoButton;

/**
 * Besides the fragment lifecycle it answers observer notifications through onNotification;
 * onStockItemChanged is left empty.
 */
public class FundTabFragment extends BaseFragment implements StockChangeListener
{
	/**
	 * Filled by splitting a comma list; entries 0, 1 and 2 label the three buttons, so the list
	 * needs at least three names.
	 */
	private String topTabNames[];
	private String topTabCodes[];
	/**
	 * 30 dp converted to pixels; it sets the height of the tab strip and of all three title rows.
	 */
	private int topTabHeight;
	private int topTabTextSize;
	/**
	 * Holds 0, 1 or 2, matching the ids given to the three buttons, the TAB_ constants and the
	 * _INDEX constants; it picks the visible list and the adapter that receives each reply.
	 */
	private int topTabIndex;
	private DratetoButton analysisTabButton;
	private DratetoButton moneyTabButton;
	private DratetoButton typeTabButton;

	private LinearLayout analysisContent;
	private ListView analysisListView;
	private LinearLayout typeContent;
	private ListView typeListView;
	private LinearLayout moneyContent;
	private ListView moneyListView;
	/**
	 * The last parsed reply for each tab, kept apart so switching tabs does not overwrite another
	 * tab's data.
	 */
	private AnalysisData2 analysisData ;
	private AnalysisData2 moneyData;
	private AnalysisData2 typeData;
	private TrendAnalysisAdapter analysisAdapter;
	private MoneyAnalysisAdapter moneyAdapter;
	private TypeAnalysisAdapter typeAdapter;

	/**
	 * Parallel arrays: entry i of a names array is the title text and entry i of the codes array
	 * is its tag. The loops index the codes by the names length, so each codes list must be at
	 * least as long as its names list.
	 */
	private String analysisNames[];
	private String analysisCodes[];
	private String moneyNames[];
	private String moneyCodes[];
	private String typeNames[];
	private String typeCodes[];

	private View rootView;
	/**
	 * Declared final and false, so the useCustomWindow tests in onActivityCreated and
	 * onDestroyView always take the false path.
	 */
	private final boolean useCustomWindow = false;
	private final String fundName = "Fund";

	/**
	 * Same values as the _INDEX constants below: updateTabState switches on these, while the
	 * callback and the handler switch on the _INDEX ones.
	 */
	private final int TAB_ANALYSIS = 0;
	private final int TAB_MONEY = 1;
	private final int TAB_TYPE = 2;

	/**
	 * Values in dp, turned into pixels with ViewUtil.dpToPx where they are used.
	 */
	private final int ROW_HEIGHT = 30;
	private final int TITLE_TEXT_SIZE = 14;
	private final int CELL_TEXT_SIZE = 14;
	private final int BAR_HEIGHT = 30;

	private final int ANALYSIS_INDEX = 0;
	private final int MONEY_INDEX = 1;
	private final int TYPE_INDEX = 2;

	private GestureDetector gestureDetector;
	/**
	 * Receives AFTER_STATUS from the most recent WINDOW_CHANGE notification.
	 */
	private int windowStatus;

	/**
	 * Only on tablets in mode 3 does it report back to the parent fragment. Medium sends request
	 * code 1 with result 0, and Simple sends 111 with the Area argument as result code; both put
	 * FunctionCode in the intent. Medium is tested first, so it wins if both flags are set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (useCustomWindow == false && isTablet == true && AppConfig.mode == 3)
		{
			if (arguments.getBoolean("Medium"))
			{
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, intent);
			}
			else if (arguments.getBoolean("Simple"))
			{
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
				getParentFragment().onActivityResult(111, arguments.getInt("Area"), intent);
			}
		}
	}

	/**
	 * A fresh start reads every list from the config, while a recreation reads the same fields
	 * back under the keys written by onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The two calls make the same request and assign the same field.
		configProperties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);
		if (savedInstanceState == null)
		{
			// Each property must be present, because split is called on the result directly and a
			// missing value would throw before the fragment has any state.
			String names = configProperties.getProperty("FUND_TOP_TAB_NAMES");
			String codes = configProperties.getProperty("FUND_TOP_TAB_CODES");
			topTabNames = names.split(",");
			topTabCodes = codes.split(",");
			// topTabHeight is in pixels, so 30 dp at density 3 gives 90 px.
			topTabHeight = (int) ViewUtil.dpToPx(activity, 30);
			topTabIndex = 0;

			topTabTextSize = (int) ViewUtil.dpToPx(activity, TITLE_TEXT_SIZE);

			String analysisTitleNames = configProperties.getProperty("FUND_ANALYSIS_TOP_TITLE_NAMES");
			analysisNames = analysisTitleNames.split(",");
			String analysisTitleCodes = configProperties.getProperty("FUND_ANALYSIS_TOP_TITLE_CODES");
			analysisCodes = analysisTitleCodes.split(",");

			String moneyTitleNames = configProperties.getProperty("FUND_MONEY_TOP_TITLE_NAMES");
			moneyNames = moneyTitleNames.split(",");
			String moneyTitleCodes = configProperties.getProperty("FUND_MONEY_TOP_TITLE_CODES");
			moneyCodes = moneyTitleCodes.split(",");

			String typeTitleNames = configProperties.getProperty("FUND_TYPE_TOP_TITLE_NAMES");
			typeNames = typeTitleNames.split(",");
			String typeTitleCodes = configProperties.getProperty("FUND_TYPE_TOP_TITLE_CODES");
			typeCodes = typeTitleCodes.split(",");
		}
		else
		{
			topTabNames = savedInstanceState.getStringArray("topTabNames");
			topTabCodes = savedInstanceState.getStringArray("topTabCodes");
			topTabHeight = savedInstanceState.getInt("topTabHeight");
			topTabIndex = savedInstanceState.getInt("topTabIndex");
			topTabTextSize = savedInstanceState.getInt("topTabTextSize");

			analysisNames = savedInstanceState.getStringArray("analysisNames");
			analysisCodes = savedInstanceState.getStringArray("analysisCodes");

			moneyNames = savedInstanceState.getStringArray("moneyNames");
			moneyCodes = savedInstanceState.getStringArray("moneyCodes");

			typeNames = savedInstanceState.getStringArray("typeNames");
			typeCodes = savedInstanceState.getStringArray("typeCodes");
		}
	}

	/**
	 * The three tab buttons come first, then each tab's title row and adapter. updateTabState runs
	 * only after all content layouts and adapters exist, because it touches all three and sends
	 * the first request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		viewCreated = true;
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(LayoutIds.fragment_fund_v2, container, false);
		rootView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.pageBackground));

		// The params object is changed in place before the view is attached, so the first layout
		// already uses the new height.
		ViewGroup.LayoutParams params = ((LinearLayout) rootView.findViewById(IdRes.tab_layout)).getLayoutParams();
		params.height = topTabHeight;

		analysisTabButton = (DratetoButton) rootView.findViewById(IdRes.tab_analysis);
		// Replacing the layout id with 0, 1 or 2 lets onClick compare getId directly with
		// topTabIndex; after this, a lookup by IdRes.tab_analysis no longer finds the button.
		analysisTabButton.setId(0);
		analysisTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		// Each label is fitted into one third of the screen width, since the three buttons share
		// the strip.
		ViewUtil.fitTextWithColor(analysisTabButton, topTabNames[0], (int) (ViewUtil.getScreenWidth(activity) / 3), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.titleText));
		analysisTabButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// A click on the tab already shown does nothing. Otherwise the new index is stored
				// and message 0 makes the handler run updateTabState.
				if (arg0.getId() != topTabIndex)
				{
					topTabIndex = 0;
					handler.sendEmptyMessage(0);
				}
			}
		});

		moneyTabButton = (DratetoButton) rootView.findViewById(IdRes.tab_money);
		moneyTabButton.setId(1);
		moneyTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		ViewUtil.fitTextWithColor(moneyTabButton, topTabNames[1], (int) (ViewUtil.getScreenWidth(activity) / 3), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.titleText));
		moneyTabButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (arg0.getId() != topTabIndex)
				{
					topTabIndex = 1;
					handler.sendEmptyMessage(0);
				}
			}
		});

		typeTabButton = (DratetoButton) rootView.findViewById(IdRes.tab_type);
		typeTabButton.setId(2);
		typeTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		ViewUtil.fitTextWithColor(typeTabButton, topTabNames[2], (int) (ViewUtil.getScreenWidth(activity) / 3), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.titleText));
		typeTabButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (arg0.getId() != topTabIndex)
				{
					topTabIndex = 2;
					handler.sendEmptyMessage(0);
				}
			}
		});

		analysisContent = (LinearLayout) rootView.findViewById(IdRes.content_analysis);
		analysisListView = (ListView) rootView.findViewById(IdRes.analysis_listview);
		params = ((LinearLayout) rootView.findViewById(IdRes.analysis_top_title_layout)).getLayoutParams();
		params.height = topTabHeight;
		((LinearLayout) rootView.findViewById(IdRes.analysis_top_title_layout)).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.titleBackground));

		int titleCount = analysisNames.length;

		TextView textView;
		// Four equal shares of the content width size the fixed columns. At 1080 px wide and
		// density 3, contentWidth is 1080 - 30 = 1050 and mainWidth is 1050 / 4 = 262 by integer
		// division.
		int width = 4;
		// screen width without the left and right margins
		int contentWidth = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 5) * 2.0F);
		int mainWidth = contentWidth / width;
		// Counts from the full screen width, not contentWidth: with the numbers above, (1080 - 3 *
		// 262) / 2 = 147 px, which is passed to the trend adapter for its weight and difference
		// cells.
		int weightWidth = (int) ((ViewUtil.getScreenWidth(activity) - mainWidth * 3) / 2.0F);
		// Width 0 with weight 1 makes the flexible titles split the space left after the fixed
		// ones; one params object is shared by all of them.
		LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(mainWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int index = 0; index < titleCount; index++)
		{
			textView = new TextView(activity);
			textView.setText(analysisNames[index]);
			textView.setTag(analysisCodes[index]);
			textView.setGravity(Gravity.CENTER);
			// PRODUCT, DAY_AVG and PILLAR titles take the fixed mainWidth, and every other code
			// takes a flexible share.
			if (analysisCodes[index].equals("PRODUCT") || analysisCodes[index].equals("DAY_AVG") || analysisCodes[index].equals("PILLAR"))
			{
				ViewUtil.fitTextWithColor(textView, analysisNames[index], mainWidth, ViewUtil.dpToPx(activity, TITLE_TEXT_SIZE), ThemeColor.getSkinColor(ThemeAttr.itemText));
				((LinearLayout) rootView.findViewById(IdRes.analysis_top_title_layout)).addView(textView, mainParams);
			}
			else
			{
				ViewUtil.fitTextWithColor(textView, analysisNames[index], weightWidth, ViewUtil.dpToPx(activity, TITLE_TEXT_SIZE), ThemeColor.getSkinColor(ThemeAttr.itemText));
				weightedParams.weight = 1f;
				((LinearLayout) rootView.findViewById(IdRes.analysis_top_title_layout)).addView(textView, weightedParams);
			}

			textView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					arg0.getTag().toString().equals("PILLAR");
				}
			});
		}

		// Null data makes getCount return 0, so the list stays empty until the first reply reaches
		// setData.
		analysisAdapter = new TrendAnalysisAdapter();
		analysisAdapter.setData(null);
		analysisAdapter.setWeightWidth(weightWidth);
		analysisAdapter.setNameWidth(mainWidth);
		analysisListView.setAdapter(analysisAdapter);

		moneyContent = (LinearLayout) rootView.findViewById(IdRes.content_money);
		moneyListView = (ListView) rootView.findViewById(IdRes.money_listview);
		params = ((LinearLayout) rootView.findViewById(IdRes.money_top_title_layout)).getLayoutParams();
		params.height = topTabHeight;
		((LinearLayout) rootView.findViewById(IdRes.money_top_title_layout)).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.titleBackground));

		titleCount = moneyNames.length;

		// Every money title gets the same fixed mainWidth; no title in this row is weighted.
		mainParams = new LinearLayout.LayoutParams(mainWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int index = 0; index < titleCount; index++)
		{
			textView = new TextView(activity);
			textView.setText(moneyNames[index]);
			textView.setTag(moneyCodes[index]);
			textView.setGravity(Gravity.CENTER);
			ViewUtil.fitTextWithColor(textView, moneyNames[index], mainWidth, ViewUtil.dpToPx(activity, TITLE_TEXT_SIZE), ThemeColor.getSkinColor(ThemeAttr.itemText));
			((LinearLayout) rootView.findViewById(IdRes.money_top_title_layout)).addView(textView, mainParams);

			textView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					arg0.getTag().toString().equals("PILLAR");
				}
			});
		}

		// The money list gets the name width, and its weight column uses the same mainWidth as
		// its title.
		moneyAdapter = new MoneyAnalysisAdapter();
		moneyAdapter.setData(null);
		moneyAdapter.setNameWidth(mainWidth);
		moneyAdapter.setWeightWidth(mainWidth);
		moneyListView.setAdapter(moneyAdapter);

		typeContent = (LinearLayout) rootView.findViewById(IdRes.content_type);
		typeListView = (ListView) rootView.findViewById(IdRes.type_listview);
		params = ((LinearLayout) rootView.findViewById(IdRes.type_top_title_layout)).getLayoutParams();
		params.height = topTabHeight;
		((LinearLayout) rootView.findViewById(IdRes.type_top_title_layout)).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.titleBackground));

		titleCount = typeNames.length;

		// Two fixed columns split what the name column leaves: (1050 - 262) / 2 = 394 px with the
		// sample numbers.
		int typeWeightWidth = (contentWidth - mainWidth) / 2;
		LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(typeWeightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		mainParams = new LinearLayout.LayoutParams(mainWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int index = 0; index < titleCount; index++)
		{
			textView = new TextView(activity);
			textView.setText(typeNames[index]);
			textView.setTag(typeCodes[index]);
			textView.setGravity(Gravity.CENTER);

			if (typeCodes[index].equals("PILLAR"))
			{
				// Title text is fitted to one fifth of the screen in both branches. Only the
				// layout params differ: PILLAR gets mainWidth, and the rest get typeWeightWidth.
				ViewUtil.fitTextWithColor(textView, typeNames[index], (int) ViewUtil.getScreenWidth(activity) / 5, ViewUtil.dpToPx(activity, TITLE_TEXT_SIZE), ThemeColor
						.getSkinColor(ThemeAttr.itemText));
				((LinearLayout) rootView.findViewById(IdRes.type_top_title_layout)).addView(textView, mainParams);
			}
			else
			{
				ViewUtil.fitTextWithColor(textView, typeNames[index], (int) ViewUtil.getScreenWidth(activity) / 5, ViewUtil.dpToPx(activity, TITLE_TEXT_SIZE), ThemeColor
						.getSkinColor(ThemeAttr.itemText));
				((LinearLayout) rootView.findViewById(IdRes.type_top_title_layout)).addView(textView, weightParams);
			}

			textView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					arg0.getTag().toString().equals("PILLAR");
				}
			});
		}

		// The type adapter gets mainWidth as its name width and typeWeightWidth as its weight
		// width, matching the PILLAR and other title columns.
		typeAdapter = new TypeAnalysisAdapter();
		typeAdapter.setData(null);
		typeAdapter.setNameWidth(mainWidth);
		typeAdapter.setWeightWidth(typeWeightWidth);
		typeListView.setAdapter(typeAdapter);

		// Highlights the restored or initial tab, shows its list and sends the first request.
		updateTabState();

		// The detector is attached to the root and to each list, so a double tap over a list is
		// also caught. Each listener returns the detector's result, and on Android a true result
		// keeps the event from the view's own touch handling.
		if (isTablet == true)
		{
			gestureDetector = new GestureDetector(activity, new DoubleTapListener());
			rootView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					return gestureDetector.onTouchEvent(arg1);
				}
			});
			analysisListView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					return gestureDetector.onTouchEvent(arg1);
				}
			});
			moneyListView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					return gestureDetector.onTouchEvent(arg1);
				}
			});
			typeListView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					return gestureDetector.onTouchEvent(arg1);
				}
			});
		}

		return rootView;
	}

	/**
	 * pageNavigator is released whenever useCustomWindow is false. Pending handler messages are
	 * dropped so none reaches views that are being destroyed, and on tablets the two window
	 * observers are removed.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (useCustomWindow == false)
		{
			pageNavigator.release();
		}

		// A null token removes every queued message and callback of this handler.
		handler.removeCallbacksAndMessages(null);

		if (isTablet == true)
		{
			ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
	}

	@Override
	protected void onExchangeMessage(TelegramEvent event)
	{
	}

	/**
	 * Sends the same request a tab switch sends; the reply goes to the tab selected when it
	 * arrives.
	 */
	@Override
	public void onRefresh()
	{
		requestData("2");
	}

	@Override
	public void onStockItemChanged(STKItem item)
	{
		
	}

	/**
	 * Handles replies for all three tabs. The target adapter is chosen from topTabIndex at reply
	 * time, so a reply that lands after a tab switch fills the newly selected tab.
	 */
	private QueryCallback exchangeCallback = new QueryCallback()
	{
		@Override
		public void onResponse(QueryResult queryResult)
		{
			// Both codes must be 0; any other pair only shows the server message as a toast, and
			// the lists keep their old data.
			if (queryResult.resultCode == 0 && queryResult.errorCode == 0)
			{
				switch (topTabIndex)
				{
					case ANALYSIS_INDEX:
						analysisData = ParserTelegram.parseAnalysisData(queryResult.payload);
						analysisAdapter.setData(analysisData);
						break;

					case MONEY_INDEX:
						moneyData = ParserTelegram.parseAnalysisData(queryResult.payload);
						moneyAdapter.setData(moneyData);
						break;

					// Covers TYPE_INDEX and any other index, so an unexpected index still stores
					// the data in the type adapter.
					default:
						typeData = ParserTelegram.parseAnalysisData(queryResult.payload);
						typeAdapter.setData(typeData);
						break;
				}
				// Message 1 makes the handler notify only the adapter of the current tab.
				handler.sendEmptyMessage(1);
			}
			else
			{
				ToastUtil.show(activity, queryResult.message);
			}
		}

		// Called when the exchange closes without a reply; the toast text comes from the timeout
		// property.
		@Override
		public void onClosed()
		{
			ToastUtil.show(activity, configProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}
	};

	/**
	 * All three buttons are reset to the normal background before the selected one is marked
	 * pressed, so only one looks pressed. An index outside 0..2 leaves every button normal and the
	 * visibility unchanged. A request is sent on every call, whether or not the tab changed.
	 */
	private void updateTabState()
	{
		analysisTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		typeTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		moneyTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

		switch (topTabIndex)
		{
			case TAB_ANALYSIS:
				analysisTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				analysisContent.setVisibility(View.VISIBLE);
				typeContent.setVisibility(View.GONE);
				moneyContent.setVisibility(View.GONE);
				break;
			case TAB_MONEY:
				moneyTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				analysisContent.setVisibility(View.GONE);
				typeContent.setVisibility(View.GONE);
				moneyContent.setVisibility(View.VISIBLE);
				break;
			case TAB_TYPE:
				typeTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				analysisContent.setVisibility(View.GONE);
				typeContent.setVisibility(View.VISIBLE);
				moneyContent.setVisibility(View.GONE);
				break;
		}
		
		// Every tab uses the same code; which list receives the result depends only on topTabIndex
		// in the callback.
		requestData("2");
	}
	
	/**
	 * The telegram text is built by ConfigManager from the code and sent with exchangeCallback. A
	 * negative send result is turned into a readable error by AlertHelper and shown as a toast,
	 * and no reply is then expected; otherwise the result arrives in the callback.
	 */
	private void requestData(String tabCode)
	{
		String message = ConfigManager.getInstance().buildTelegram(tabCode);
		int exchageResult = PublishTelegram.getInstance().send(message, exchangeCallback);
		if (exchageResult < 0)
		{
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, exchageResult));
		}
	}

	// 0: switch tab, 1: refresh the current list, 2: window touch
	private Handler handler = new Handler(new Handler.Callback()
	{
		// Returning true marks the message as handled; only unknown what values fall through to
		// false.
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					updateTabState();
					break;

				case 1:
					// Notifies only the adapter of the current tab, the one exchangeCallback just
					// filled.
					switch (topTabIndex)
					{
						case ANALYSIS_INDEX:
							analysisAdapter.notifyDataSetChanged();
							break;

						case MONEY_INDEX:
							moneyAdapter.notifyDataSetChanged();
							break;

						case TYPE_INDEX:
							typeAdapter.notifyDataSetChanged();
							break;
					}

					break;

				// Runs on the handler's thread, so visibility changes coming from onNotification
				// are applied there rather than on the notifying thread.
				case 2:
					// The root view's visibility changes only when the PAGE argument differs from
					// the frame height given by AlertHelper.
					if (args.getInt("PAGE ") != AlertHelper.getFrameHeight(args))
					{
						// A TOUCH value equal to TOUCH_DOWN hides the whole fragment view, and any
						// other value shows it again; the keys are matched exactly as written.
						if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
						{
							rootView.setVisibility(View.GONE);
						}
						else
						{
							rootView.setVisibility(View.VISIBLE);
						}
					}

					break;

				default:
					return false;
			}
			return true;
		}
	});

	/**
	 * Caches a trend row's subviews in the row's tag so recycled rows skip findViewById.
	 */
	private class TrendViewHolder
	{
		TextView nameView;
		TextView weightView;
		TextView avgView;
		TextView differenceView;
		ProgressBar progressBar;
	}

	private class MoneyViewHolder
	{
		TextView nameView;
		TextView moneyView;
		TextView weightView;
		ProgressBar progressBar;
	}

	private class TypeViewHolder
	{
		TextView nameView;
		TextView upDownView;
		ProgressBar progressBar;
	}

	/**
	 * Rows show name, weight, average and difference text plus a bar whose length is the item's
	 * ratio out of the sum of all ratios.
	 */
	private class TrendAnalysisAdapter extends BaseAdapter
	{
		private AnalysisData2 data;
		private int weightWidth;
		private int nameWidth;
		private float maxProgress;

		/**
		 * maxProgress is the sum of every item's ratio, so ratios 20.5, 30 and 49.5 give 100. Each
		 * ratio must parse as a float or parseFloat throws. Null data or a null item list leaves
		 * the sum at 0 and the count at 0.
		 */
		public void setData(AnalysisData2 input)
		{
			data = input;
			maxProgress = 0;
			if (data != null && data.items != null)
			{
				int count = getCount();
				for (int index = 0; index < count; index++)
				{
					AnalysisItem dataItem = (AnalysisItem) getItem(index);
					maxProgress += Float.parseFloat(dataItem.ratio);
				}
			}
		}

		public void setWeightWidth(int weightWidth)
		{
			this.weightWidth = weightWidth;
		}

		public void setNameWidth(int nameWidth)
		{
			this.nameWidth = nameWidth;
		}

		public int getCount()
		{
			return ((data != null) && (data.items != null)) ? data.items.size() : 0;
		}

		/**
		 * Has no null check; the list only asks for positions below getCount, which is 0 when
		 * there is no data.
		 */
		public Object getItem(int position)
		{
			return data.items.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * A new row is inflated and sized once, then its holder is stored in the tag; a recycled
		 * row reuses its holder. setMax runs only when a row is inflated, so a recycled row keeps
		 * the maximum it got at that time.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TrendViewHolder viewHolder = null;

			if (convertView == null)
			{
				viewHolder = new TrendViewHolder();

				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_trend_analysis_v2, parent, false);
				convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, ROW_HEIGHT);

				viewHolder.nameView = (TextView) convertView.findViewById(IdRes.name);
				viewHolder.nameView.getLayoutParams().width = nameWidth;
				viewHolder.nameView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.itemText));
				viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));

				viewHolder.weightView = (TextView) convertView.findViewById(IdRes.weight);
				viewHolder.weightView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.itemText));
				viewHolder.weightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));

				viewHolder.avgView = (TextView) convertView.findViewById(IdRes.avg);
				viewHolder.avgView.getLayoutParams().width = nameWidth;
				viewHolder.avgView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.itemText));
				viewHolder.avgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));

				viewHolder.differenceView = (TextView) convertView.findViewById(IdRes.difference);
				viewHolder.differenceView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.titleText));
				viewHolder.differenceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));

				viewHolder.progressBar = (ProgressBar) convertView.findViewById(IdRes.progress);
				viewHolder.progressBar.getLayoutParams().width = nameWidth;
				// The bar is the bar height minus 5 dp on each side: 30 - 10 = 20 dp.
				viewHolder.progressBar.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, BAR_HEIGHT) - ViewUtil.dpToPx(activity, 5) * 2);
				viewHolder.progressBar.setMax((int) maxProgress);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (TrendViewHolder) convertView.getTag();
			}

			// Each field is cleared first, so a recycled row starts blank before the new item's
			// values are written.
			viewHolder.nameView.setText("");
			viewHolder.weightView.setText("");
			viewHolder.avgView.setText("");
			viewHolder.differenceView.setText("");
			viewHolder.progressBar.setProgress(0);

			ViewUtil.fitText(viewHolder.nameView, ((AnalysisItem) getItem(position)).name, nameWidth, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));
			ViewUtil.fitText(viewHolder.weightView, ((AnalysisItem) getItem(position)).weight, weightWidth, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));
			ViewUtil.fitText(viewHolder.avgView, ((AnalysisItem) getItem(position)).value, nameWidth, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));
			// The difference cell is narrower than the weight cell by the text size: 147 - 42 =
			// 105 px at density 3.
			ViewUtil.fitText(viewHolder.differenceView, ((AnalysisItem) getItem(position)).ratio, (int) (weightWidth - ViewUtil.dpToPx(activity, CELL_TEXT_SIZE)),
					ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));
			// The ratio is cut to its integer part, so 12.9 draws as 12 out of the summed maximum.
			viewHolder.progressBar.setProgress((int) Float.parseFloat(((AnalysisItem) getItem(position)).ratio));

			return convertView;
		}
	}

	/**
	 * Same data handling as the trend adapter; rows show name, value and weight text with a ratio
	 * bar.
	 */
	private class MoneyAnalysisAdapter extends BaseAdapter
	{
		private int nameWidth;
		private int weightWidth;
		private AnalysisData2 data;
		private float maxProgress;

		/**
		 * Sums the ratios into maxProgress, as the trend adapter does; null data or items leave it
		 * at 0.
		 */
		public void setData(AnalysisData2 input)
		{
			data = input;
			maxProgress = 0;
			if (data != null && data.items != null)
			{
				int count = getCount();
				for (int index = 0; index < count; index++)
				{
					AnalysisItem dataItem = (AnalysisItem) getItem(index);
					maxProgress += Float.parseFloat(dataItem.ratio);
				}
			}
		}

		public void setNameWidth(int width)
		{
			nameWidth = width;
		}

		public void setWeightWidth(int width)
		{
			weightWidth = width;
		}

		public int getCount()
		{
			return ((data != null) && (data.items != null)) ? data.items.size() : 0;
		}

		public Object getItem(int position)
		{
			return data.items.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			MoneyViewHolder viewHolder = null;

			if (convertView == null)
			{
				viewHolder = new MoneyViewHolder();

				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_money_analysis_v2, parent, false);
				convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, ROW_HEIGHT);

				viewHolder.nameView = (TextView) convertView.findViewById(IdRes.name);
				viewHolder.nameView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.itemText));
				viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));

				viewHolder.moneyView = (TextView) convertView.findViewById(IdRes.money);
				viewHolder.moneyView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.itemText));
				viewHolder.moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));

				viewHolder.weightView = (TextView) convertView.findViewById(IdRes.weight);
				viewHolder.weightView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.itemText));
				viewHolder.weightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));

				viewHolder.progressBar = (ProgressBar) convertView.findViewById(IdRes.progress);
				viewHolder.progressBar.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, BAR_HEIGHT) - ViewUtil.dpToPx(activity, 5) * 2);
				viewHolder.progressBar.setMax((int) maxProgress);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (MoneyViewHolder) convertView.getTag();
			}

			viewHolder.nameView.setText("");
			viewHolder.moneyView.setText("");
			viewHolder.weightView.setText("");
			viewHolder.progressBar.setProgress(0);

			ViewUtil.fitText(viewHolder.nameView, ((AnalysisItem) getItem(position)).name, nameWidth, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));
			// The value goes in the money column, fitted to the same width as the name.
			ViewUtil.fitText(viewHolder.moneyView, ((AnalysisItem) getItem(position)).value, nameWidth, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));
			ViewUtil.fitText(viewHolder.weightView, ((AnalysisItem) getItem(position)).weight, weightWidth, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));
			viewHolder.progressBar.setProgress((int) Float.parseFloat(((AnalysisItem) getItem(position)).ratio));

			return convertView;
		}
	}

	/**
	 * Rows show the name and the value in the up-down column, with a ratio bar sized to the name
	 * width.
	 */
	private class TypeAnalysisAdapter extends BaseAdapter
	{
		AnalysisData2 data;
		private int nameWidth;
		private int weightWidth;
		private float maxProgress;

		public void setData(AnalysisData2 input)
		{
			data = input;
			maxProgress = 0;
			if (data != null && data.items != null)
			{
				int count = getCount();
				for (int index = 0; index < count; index++)
				{
					AnalysisItem dataItem = (AnalysisItem) getItem(index);
					maxProgress += Float.parseFloat(dataItem.ratio);
				}
			}
		}

		public void setNameWidth(int width)
		{
			nameWidth = width;
		}

		public void setWeightWidth(int width)
		{
			weightWidth = width;
		}

		public int getCount()
		{
			return ((data != null) && (data.items != null)) ? data.items.size() : 0;
		}

		public Object getItem(int position)
		{
			return data.items.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			TypeViewHolder viewHolder = null;

			if (convertView == null)
			{
				viewHolder = new TypeViewHolder();

				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_type_analysis_v2, parent, false);
				convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, ROW_HEIGHT);

				viewHolder.nameView = (TextView) convertView.findViewById(IdRes.name);
				viewHolder.nameView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.itemText));
				viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));

				viewHolder.upDownView = (TextView) convertView.findViewById(IdRes.upDn);
				viewHolder.upDownView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.itemText));
				viewHolder.upDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));

				viewHolder.progressBar = (ProgressBar) convertView.findViewById(IdRes.progress);
				viewHolder.progressBar.getLayoutParams().width = nameWidth;
				viewHolder.progressBar.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, BAR_HEIGHT) - ViewUtil.dpToPx(activity, 5) * 2);
				viewHolder.progressBar.setMax((int) maxProgress);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (TypeViewHolder) convertView.getTag();
			}

			viewHolder.nameView.setText("");
			viewHolder.upDownView.setText("");
			viewHolder.progressBar.setProgress(0);

			// Both text cells are fitted to half of what the name width leaves of the screen:
			// (1080 - 262) / 2 = 409 px.
			ViewUtil.fitText(viewHolder.nameView, ((AnalysisItem) getItem(position)).name, (int) ((ViewUtil.getScreenWidth(activity) - nameWidth) / 2),
					ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));
			ViewUtil.fitText(viewHolder.upDownView, ((AnalysisItem) getItem(position)).value, (int) ((ViewUtil.getScreenWidth(activity) - nameWidth) / 2),
					ViewUtil.dpToPx(activity, CELL_TEXT_SIZE));
			viewHolder.progressBar.setProgress((int) Float.parseFloat(((AnalysisItem) getItem(position)).ratio));

			return convertView;
		}
	}

	/**
	 * Stores the values that onCreate reads back under the same keys. Column widths are recomputed
	 * in onCreateView, and list data is fetched again by updateTabState, so neither is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putStringArray("topTabNames", topTabNames);
		outState.putStringArray("topTabCodes", topTabCodes);
		outState.putInt("topTabHeight", topTabHeight);
		outState.putInt("topTabIndex", topTabIndex);
		outState.putInt("topTabTextSize", topTabTextSize);

		outState.putStringArray("analysisNames", analysisNames);
		outState.putStringArray("analysisCodes", analysisCodes);

		outState.putStringArray("moneyNames", moneyNames);
		outState.putStringArray("moneyCodes", moneyCodes);

		outState.putStringArray("typeNames", typeNames);
		outState.putStringArray("typeCodes", typeCodes);
	}

	/**
	 * Turns a double tap into a window-size request, sent to the parent fragment or through the
	 * observer bus.
	 */
	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * True makes the touch listeners report the down event as consumed, so the rest of the
		 * gesture keeps reaching the detector.
		 */
		@Override
		public boolean onDown(MotionEvent arg0)
		{
			return true;
		}

		/**
		 * In mode 3 the parent gets request code 100 with Area for a Simple window, and otherwise
		 * 101 with 0. In other modes a missing FRAME argument consumes the tap and does nothing;
		 * otherwise the frame name is broadcast as NOTIFICATION_WINDOW_CHANGE.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent arg0)
		{
			if (AppConfig.mode == 3)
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
				String frame = arguments.getString("FRAME");
				if (frame == null)
				{
					return true;
				}

				Bundle data = new Bundle();
				data.putString("FRAME", frame);

				ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);
			}
			return true;
		}

		/**
		 * Consumes every event inside a double tap, so none of them reaches other handling.
		 */
		@Override
		public boolean onDoubleTapEvent(MotionEvent arg0)
		{
			return true;
		}
	}

	/**
	 * WINDOW_CHANGE only stores AFTER_STATUS. WINDOW_TOUCH passes the touch bundle to the handler
	 * as message 2, and any other type is ignored.
	 */
	@Override
	public void onNotification(EnumSet.ObserverType type, Bundle data, Bundle touchData)
	{
		if (type == EnumSet.ObserverType.WINDOW_CHANGE)
		{
			windowStatus = data.getInt("AFTER_STATUS");
		}
		else if (type == EnumSet.ObserverType.WINDOW_TOUCH)
		{
			Message message = new Message();
			message.what = 2;
			message.setData(touchData);

			handler.sendMessage(message);
		}
	}
}
