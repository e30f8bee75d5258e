/*
 * Shows a two-layer menu of market codes read from configuration, plus a search box whose query
 * goes to the server and comes back as a paged two-column grid. Subclasses build the layer views
 * and style each menu row through the abstract hooks, which MenuListAdapter calls for every row.
 * Network callbacks and the speech recogniser post to messageHandler, which swaps the menu list
 * for the result grid or the no-match panel. currentLayer, currentFunctionId, currentFunctionName
 * and the parallel functionIds/functionNames arrays are shared by the click handlers, the back key
 * and the saved state. onCreate must run before onCreateView, since it fills those arrays and the
 * page size.
 */
package com.drateto.function;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;


import app.net.ByteCodec;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import charge.ChargeManager;
import request.RequestBuilder;
import network.QueryCallback;
import app.net.TelegramResponse;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.ui.InputValidator;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import network.QueryResult;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class BaseTypeQuoteFragment extends BaseFragment {

	/**
	 * Scaled through ViewUtil.scaleSize and used for both the width and the height of the speech
	 * button.
	 */
	private static int speakIconSize = 36;
	private final String tag = "BaseTypeQuoteUS";

	private ListView listView;
	private MenuListAdapter menuAdapter;
	protected View titleView;
	private DratetoEditText searchEdit;
	private DratetoButton searchButton;
	private TextView errorText;
	/**
	 * Set only in msgSearchResult; the grid's click handler reads its items.
	 */
	private QueryResult quoteResult;
	private RecyclerView recyclerView;
	private RelativeLayout noMatchLayout;


	private QuoteListAdapter quoteAdapter;

	/**
	 * functionIds and functionNames are parallel: entry i of each describes the same menu row. The
	 * adapter counts rows by the names, and the click handler reads the ids at the same position.
	 */
	protected String[] functionIds;
	protected String[] functionNames;

	private View rootView;
	private ViewGroup container;
	private LayoutInflater inflater;

	private final boolean isLoadingEnabled = false;

	/**
	 * Trimmed text captured when the search button is pressed. requestSearch clears the box once a
	 * request starts, so paging reuses this field rather than the box.
	 */
	private String searchText;
	private String lastSearchText;

	/**
	 * Page size from the config key ListCount, 200 when the key is absent.
	 */
	private int listCount;

	/**
	 * totalCount of the latest result; paging is shown only when it exceeds listCount.
	 */
	private int totalCount;
	private int startIndex = 0; // 起始項
	private int currentPage = 1; // 當前頁數
	/**
	 * Number of pages, for example ceil(450 / 200) = 3, or 0 when everything fits on one page.
	 */
	private int pageCount = 0;
	private LinearLayout pageLayout;
	private DratetoButton pageUpButton;
	private DratetoButton pageDownButton;
	private TextView pageText;

	/**
	 * 1 for the root menu, 2 for a group's submenu; currentFunctionId is "US" at the root or the
	 * group code at layer 2.
	 */
	protected int currentLayer = 1;
	protected String currentFunctionId = "US";
	protected String currentFunctionName = "";

	public BaseTypeQuoteFragment() {
		super();
	}

	private boolean hasPendingSearch = false;

	/**
	 * Message codes dispatched in messageHandler; the protected ones can also be posted by
	 * subclasses.
	 */
	protected final int msgSubLayer = 0;
	protected final int msgRootMenu = 1;
	protected final int msgSearchResult = 2;
	protected final int msgTimeout = 3;
	private final int msgPromptInput = 4;
	private final int msgSpeechResult = 5;

	private final int typeDefault = msgRootMenu;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the speech button passes to startActivityForResult.
		if (requestCode == 1) {
			// The recogniser's candidate list is passed to the handler,
			// and msgSpeechResult puts its first entry into the search box.
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				Message msg = Message.obtain();
				msg.what = msgSpeechResult;
				msg.obj = text;
				messageHandler.sendMessage(msg);
			} else {
				ToastUtil.show(activity, properties.getProperty("SPEECH_TO_TEXT_ERROR"));
			}
		}
	}

	/**
	 * Every screen change goes through this handler, under the msg* codes above. Network
	 * callbacks post here instead of touching views themselves.
	 */
	protected Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case msgSubLayer:
				// The click handler has already swapped functionIds and functionNames, so after
				// the subclass rebuilds the layer views the adapter is told its data changed.
				createSubLayerView(inflater, container);
				menuAdapter.notifyDataSetChanged();
				return true;

			case msgRootMenu: // make top layer functionView

				createRootLayerView(inflater, container);
				menuAdapter.notifyDataSetChanged();
				return true;

			case msgSearchResult: // set query result to display

				// The menu list is hidden. A totalCount of 0 shows the no-match panel; otherwise
				// paging appears only for more rows than one page, for example 250 rows with
				// listCount 200.
				QueryResult result = (QueryResult) msg.obj;
				quoteResult = result;
				listView.setVisibility(View.GONE);

				if (result != null && result.totalCount == 0) {
					noMatchLayout.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				} else {
					noMatchLayout.setVisibility(View.GONE);

					totalCount = result.totalCount;
					if (totalCount > listCount) {
						showPagination();
					} else {
						hidePagination();
					}

					recyclerView.setVisibility(View.VISIBLE);

					// The adapter is created once and then reused: later results are set on it, it
					// is reattached, and it is notified.
					if (quoteAdapter == null) {
						quoteAdapter = new QuoteListAdapter();
						quoteAdapter.setResult(result);
						recyclerView.setAdapter(quoteAdapter);
					} else {
						recyclerView.setAdapter(quoteAdapter);
						quoteAdapter.setResult(result);
						quoteAdapter.notifyDataSetChanged();
					}
				}

				// Closes the progress dialog that requestSearch opened, in both branches.
				loadingIndicator.dismissProgressDialog();

				return true;

			case msgTimeout: // show error message

				// The timeout text is written into the no-match panel's label and fitted to the
				// full screen width.
				ViewUtil.setFitTextWithColor((TextView) noMatchLayout.findViewById(R.id.no_match_text), languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.scaleSize(activity, 16),
						Color.WHITE);

				noMatchLayout.setVisibility(View.VISIBLE);
				loadingIndicator.dismissProgressDialog();

				return true;

			case msgPromptInput:

				// Reached when the search text is empty. The dismiss call matches the other paths.
				Toast.makeText(activity, languageProps.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
				loadingIndicator.dismissProgressDialog();
				return true;

			case msgSpeechResult:

				if (msg.obj != null) {
					ArrayList<String> text = (ArrayList) msg.obj;
					// Only the first candidate from the recogniser is used.
					searchEdit.setText(text.get(0));
				} else {
					ToastUtil.show(activity, languageProps.getProperty("SPEECH_TO_TEXT_ERROR"));
				}
				return true;
			default:
				break;
			}
			// Returning false for unknown codes lets the Handler fall through to its own
			// handleMessage.
			return false;
		}
	});

	/**
	 * Shows the page bar and works out pageCount. With listCount 0, or all rows on one page, it
	 * sets pageCount to 0 and hides the bar again. Example: totalCount 450 and listCount 200 give
	 * ceil(2.25) = 3, so the label reads "1/3". updatePageControls then rewrites the same label
	 * and sets the button states.
	 */
	private void showPagination() {
		pageLayout.setVisibility(View.VISIBLE);

		String s1 = Integer.toString(currentPage);

		if (listCount == 0 || totalCount <= listCount) {
			pageCount = 0;
			hidePagination();
		} else {
			pageCount = (int) Math.ceil((double) totalCount / listCount);
		}

		String s2 = Integer.toString(pageCount);

		StringBuffer sb = new StringBuffer();
		sb.append(s1).append("/").append(s2);
		// The label is fitted to a fifth of the screen width.
		ViewUtil.setFitText(pageText, sb.toString(), (int) (ViewUtil.getScreenWidth(activity) / 5f), ViewUtil.scaleSize(activity, 16));

		updatePageControls();

	}

	/**
	 * The offset steps by listCount per page, so page 3 starts at (3 - 1) * listCount. With a single
	 * page it is always 0.
	 */
	private int calculateStartIndex() {
		if (totalCount > listCount) {
			startIndex = (currentPage - 1) * listCount;
		} else {
			startIndex = 0;
		}
		return startIndex;
	}

	private void hidePagination() {
		pageLayout.setVisibility(View.GONE);
	}

	/**
	 * Called before each new query so that it starts on page 1 at offset 0, whatever page the
	 * previous query had reached.
	 */
	private void resetPaging() {
		startIndex = 0;
		currentPage = 1;
	}

	/**
	 * Both buttons are enabled first, and then each is disabled at its end of the range. On page 3
	 * of 3, for example, "up" stays enabled and "down" is disabled. On page 1 of 1 both are
	 * disabled.
	 */
	private void updatePageControls() {
		pageUpButton.setEnabled(true);
		pageDownButton.setEnabled(true);

		StringBuffer sb = new StringBuffer();
		sb.append(Integer.toString(currentPage)).append("/").append(Integer.toString(pageCount));
		ViewUtil.setFitText(pageText, sb.toString(), (int) (ViewUtil.getScreenWidth(activity) / 5f), ViewUtil.scaleSize(activity, 16));

		if (currentPage == 1) {
			pageUpButton.setEnabled(false);
		}

		if (currentPage == pageCount) {
			pageDownButton.setEnabled(false);
		}
	}

	/**
	 * Does nothing until the search button has set searchText at least once. Empty text posts
	 * msgPromptInput. Otherwise it opens the progress dialog, clears the box, takes the offset
	 * from currentPage and sends the query built by ConfigManager.getSearchQuery.
	 */
	private void requestSearch() {

		if (searchText != null) {
			if (searchText.length() > 0) {
				loadingIndicator.showProgressDialog();
				this.searchEdit.setText("");
				String pagenum_t;
				// pagenum_t is "11,12,13" when subMarketFlag is set to anything other than "0",
				// and empty otherwise.
				if (AppConfig.subMarketFlag != null && !AppConfig.subMarketFlag.equals("0")) {
					pagenum_t = "11,12,13";
				} else {
					pagenum_t = "";
				}
				startIndex = calculateStartIndex();

				// send returns a request id, and a negative id is handled below. The callback
				// hands the parsed result to messageHandler rather than updating views itself.
				int id_q = PublishTelegram.getInstance().send("DUSQ", ConfigManager.getInstance().getSearchQuery(searchText, "0123", startIndex, pagenum_t), new QueryCallback() {

					@Override
					public void onResponse(TelegramResponse response) {
						if (response.status == 0 && response.errorCode == 0) {

							// The response content is first decoded by LanguageManager and then
							// parsed into a QueryResult.
							QueryResult result = ParserTelegram.parseSearchResult(LanguageManager.decode(response.content));

							Message msg = messageHandler.obtainMessage();
							msg.obj = result;
							msg.what = msgSearchResult;
							messageHandler.sendMessage(msg);
						} else {
							// On a non-zero status or error code the server's message is shown and
							// the dialog is closed here, because msgSearchResult is never posted.
							ToastUtil.show(activity, response.message);
							loadingIndicator.dismissProgressDialog();
						}
					}

					@Override
					public void onClosed() {
						// A closed connection is reported with the timeout text from msgTimeout.
						messageHandler.sendEmptyMessage(msgTimeout);
					}
				});

				// A negative id is turned into text by AlertHelper, and the dialog opened above is
				// closed.
				if (id_q < 0) {
					ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, id_q));
					loadingIndicator.dismissProgressDialog();
				}

			} else {
				messageHandler.sendEmptyMessage(msgPromptInput);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start loads the root "US" menu from the US_Code and US_Name entries. A restore
		// reads the keys that onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			currentLayer = 1;
			currentFunctionId = "US";
			currentFunctionName = properties.getProperty("TYPE_QUOTE_US_TITLE");
			functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
			functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
		} else {
			currentLayer = savedInstanceState.getInt("currentLayer");
			currentFunctionId = savedInstanceState.getString("currentFunctionId");
			currentFunctionName = savedInstanceState.getString("currentFunctionName");
			functionIds = savedInstanceState.getStringArray("functionId");
			functionNames = savedInstanceState.getStringArray("functionName");
		}

		// 從 config 檔取出一頁要顯示的數量
		listCount = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
		// 加入可展開的 etf code
		if (configProperties.containsKey("US_EXTEND_ETF_CODE") && configProperties.containsKey("US_EXTEND_ETF_NAME")) {
			// If the config values are strings they are split on commas; if the cast fails, the
			// catch falls back to treating them as String arrays.
			String[] exetfs;
			String[] exetfsName;
			try {
				exetfs = ((String) configProperties.get("US_EXTEND_ETF_CODE")).split(",");
				exetfsName = ((String) configProperties.get("US_EXTEND_ETF_NAME")).split(",");
			} catch (Exception e) {
				exetfs = (String[]) configProperties.get("US_EXTEND_ETF_CODE");
				exetfsName = (String[]) configProperties.get("US_EXTEND_ETF_NAME");
			}

			// Extra codes are appended after the configured root items. exetfsName needs at least
			// as many entries as exetfs, because both are indexed by the same i.
			if (exetfs != null && exetfsName != null) {
				ArrayList<String> fIds = new ArrayList<String>(Arrays.asList(functionIds));
				ArrayList<String> fNames = new ArrayList<String>(Arrays.asList(functionNames));
				final int exetfCount = exetfs.length;
				for (int i = 0; i < exetfCount; i++) {
					fIds.add(exetfs[i]);
					fNames.add(exetfsName[i]);
				}
				// The lists are longer than the given arrays, so toArray returns new arrays that
				// replace the fields.
				functionIds = fIds.toArray(functionIds);
				functionNames = fNames.toArray(functionNames);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 設定進度條模式為透明
		loadingIndicator.setTransparentProgress(true);

		// Kept so that messageHandler can rebuild the layer views later.
		this.inflater = inflater;
		this.container = container;


		// titleView is cast and used right after this, so the layer builder that runs must leave
		// it non-null.
		if (currentLayer == 1) {
			createRootLayerView(inflater, container);
		} else {
			createSubLayerView(inflater, container);
		}

		// set title string
		if (AppConfig.deviceType == 3) {
			((TextView) titleView).setText(currentFunctionName);
		} else {
			((DratetoTextView) titleView).setText(currentFunctionName);
		}
		

		rootView = inflater.inflate(R.layout.fragment_type_quote_layout, container, false);
		errorText = (TextView) rootView.findViewById(R.id.error_text);
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleSize(activity, 12));

		searchEdit = (DratetoEditText) rootView.findViewById(R.id.search_edittext);
		searchEdit.getLayoutParams().height = (int) ViewUtil.scaleSize(activity, 36);
		searchEdit.setHint(properties.getProperty("SEARCH_HINT", ""));
		searchEdit.setText("");
		searchEdit.setSingleLine();
		searchEdit.setTextColor(ThemeColor.getSkinColor(ThemeAttr.mainColor));
		// After a rule failure, typing anything hides the error text and restores the normal text
		// colour.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (errorText.getVisibility() == View.VISIBLE) {
					errorText.setVisibility(View.GONE);
					searchEdit.setTextColor(ThemeColor.getSkinColor(ThemeAttr.mainColor));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 語音輸入 start
		if (ConfigLoader.isSpeechSupported(activity, ChargeManager.getChargeCode())) {

			ImageButton speakNow = (ImageButton) rootView.findViewById(R.id.speak_now);
			speakNow.setBackgroundResource(ThemeColor.getSkinColor(ThemeAttr.buttonBackground));
			speakNow.getLayoutParams().height = speakNow.getLayoutParams().width = (int) ViewUtil.scaleSize(activity, speakIconSize);
			speakNow.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

					try {
						// The box is cleared when the recogniser starts; msgSpeechResult fills it
						// in again.
						startActivityForResult(intent, 1);
						searchEdit.setText("");
					} catch (ActivityNotFoundException a) {
						ToastUtil.show(activity, languageProps.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});

			speakNow.setVisibility(View.VISIBLE);

			searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,

					ViewUtil.scaleSize(activity, 14));
			// 語音輸入 end
			searchEdit.setPrivateImeOptions("nm"); // 用來隱藏英文輸入鍵盤的預設喇叭icon

		} else {
			searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,

					+ViewUtil.scaleSize(activity, 16));
		}

		LinearLayout searchLayout = (LinearLayout) rootView.findViewById(R.id.searchLayout);
		searchLayout.setVisibility(View.VISIBLE);

		searchButton = (DratetoButton) rootView.findViewById(R.id.search_btn);
		searchButton.getLayoutParams().height = (int) ViewUtil.scaleSize(activity, 36);
		searchButton.setTextColor(ThemeColor.getSkinColor(ThemeAttr.buttonTextColor));
		searchButton.setBackgroundResource(ThemeColor.getSkinColor(ThemeAttr.buttonBackground));
		DisplayUtil.fitText(searchButton, properties.getProperty("SEARCH", ""), (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil.getScaledSize(activity, 16));
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide keyboard
				AlertHelper.hideKeyboard(activity, v);

				// lastSearchText is set from the same trimmed value.
				searchText = searchEdit.getText().toString().trim();
				lastSearchText = searchText;


				if (searchText.length() > 0) {
					//檢查輸入文字是否符合規則
					if (!InputValidator.matchesRule(searchText, configProps.getProperty("KEY_IN_RULE3"), configProps.getProperty("INPUT_RULE3"))) {
						searchEdit.setTextColor(ThemeColor.getSkinColor(ThemeAttr.errorTextColor));
						errorText.setVisibility(View.VISIBLE);
						return;
					}




					// 另外設置reset函數來處理改變起始index
					resetPaging();
					requestSearch();
				} else {
					messageHandler.sendEmptyMessage(msgPromptInput);
				}

			}
		});

		// 分頁按鈕
		pageLayout = (LinearLayout) rootView.findViewById(R.id.btnPageLayout);

		pageUpButton = (DratetoButton) pageLayout.findViewById(R.id.btnUp);
		pageUpButton.setTextColor(ThemeColor.getSkinColor(ThemeAttr.buttonTextColor));
		pageUpButton.setText(StringIds.BtnPageUp);
		// Steps back a page and fetches the same searchText at the new offset. With listCount 200,
		// going from page 2 to page 1 moves the offset from 200 to 0.
		pageUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage--;
				updatePageControls();
				requestSearch();
			}
		});


		pageDownButton = (DratetoButton) pageLayout.findViewById(R.id.btnDown);
		pageDownButton.setTextColor(ThemeColor.getSkinColor(ThemeAttr.buttonTextColor));
		pageDownButton.setText(StringIds.BtnPageDown);
		// Steps forward a page. With listCount 200, page 3 starts at offset 400.
		pageDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage++;
				updatePageControls();
				requestSearch();
			}
		});

		// 中間顯示的頁數
		pageText = (TextView) pageLayout.findViewById(R.id.upTxt);
		// Placeholder label until the first result sets the real page count.
		ViewUtil.setFitTextWithColor(pageText, "--/--", (int) ViewUtil.getScreenWidth(activity) / 5, ViewUtil.scaleSize(activity, 16), ThemeColor.getSkinColor(ThemeAttr.buttonTextColor));


		noMatchLayout = (RelativeLayout) rootView.findViewById(R.id.no_match_result);
		noMatchLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.mainColor));
		noMatchLayout.setVisibility(View.GONE);




		recyclerView = (RecyclerView) rootView.findViewById(R.id.Recyclerview);
		// Results are laid out in two columns.
		recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));


		listView = (ListView) rootView.findViewById(R.id.listview);
		menuAdapter = new MenuListAdapter();
		listView.setAdapter(menuAdapter);


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {


				// Codes "11", "12" and "13" are groups. At layer 1 they swap the menu for that
				// group's "<code>_Code" and "<code>_Name" entries and post msgSubLayer. At layer 2 the
				// same code opens the finance list directly.
				if (functionIds[position].equals("11")) {
					if (currentLayer == 1) {
						currentLayer = 2;
						currentFunctionId = "11";
						currentFunctionName = functionNames[position];
						functionIds = configProps.getProperty("11_Code").split(",");
						functionNames = configProps.getProperty("11_Name").split(",");
						messageHandler.sendEmptyMessage(msgSubLayer);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						Bundle config = new Bundle();
						config.putString("MarketType", functionIds[position]);
						config.putString("FunctionName", functionNames[position]);
						config.putBoolean("isUSQuote", true);
						bundle.putString("FunctionEvent", "FinanceListManager");
						bundle.putBundle("Config", config);

						loadingIndicator.doFunctionEvent(bundle);
					}
				} else if (functionIds[position].equals("12")) {
					if (currentLayer == 1) {
						currentLayer = 2;
						currentFunctionId = "12";
						currentFunctionName = functionNames[position];
						functionIds = configProps.getProperty("12_Code").split(",");
						functionNames = configProps.getProperty("12_Name").split(",");
						messageHandler.sendEmptyMessage(msgSubLayer);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						Bundle config = new Bundle();
						config.putString("MarketType", functionIds[position]);
						config.putString("FunctionName", functionNames[position]);
						config.putBoolean("isUSQuote", true);
						bundle.putString("FunctionEvent", "FinanceListManager");
						bundle.putBundle("Config", config);
						loadingIndicator.doFunctionEvent(bundle);
					}
				} else if (functionIds[position].equals("13")) {
					if (currentLayer == 1) {
						currentLayer = 2;
						currentFunctionId = "13";
						currentFunctionName = functionNames[position];
						functionIds = configProps.getProperty("13_Code").split(",");
						functionNames = configProps.getProperty("13_Name").split(",");
						messageHandler.sendEmptyMessage(msgSubLayer);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						Bundle config = new Bundle();
						config.putString("MarketType", functionIds[position]);
						config.putString("FunctionName", functionNames[position]);
						config.putBoolean("isUSQuote", true);
						bundle.putString("FunctionEvent", "FinanceListManager");
						bundle.putBundle("Config", config);
						loadingIndicator.doFunctionEvent(bundle);
					}
				} else {
					// Any other code opens the finance list for that code. At layer 1 the fields
					// are first set back to the root "US" state; at layer 2 they are kept.
					if (currentLayer != 2) {
						currentLayer = 1;
						currentFunctionId = "US";
						currentFunctionName = languageProps.getProperty("TYPE_QUOTE_US_TITLE");
					}
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					Bundle config = new Bundle();
					config.putString("MarketType", functionIds[position]);
					config.putString("FunctionName", functionNames[position]);
					config.putBoolean("isUSQuote", true);
					bundle.putString("FunctionEvent", "FinanceListManager");
					bundle.putBundle("Config", config);
					loadingIndicator.doFunctionEvent(bundle);
				}

			}
		});

		// 美股報價效期即將到期時顯示提示
		if (AppConfig.subBrokerageStatus != null && AppConfig.subBrokerageStatus.getString(SubBrokerageManager.ServerType.US.getServerName(), "").equals("EXPIRING")) {
			((TextView) rootView.findViewById(R.id.sub_brokerage_message)).setText("您的即時美股報價效期即將到期，欲延期請洽券商。");
			((TextView) rootView.findViewById(R.id.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleSize(activity, 12));
			rootView.findViewById(R.id.sub_brokerage_message).setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	protected abstract void createSubLayerView(LayoutInflater inflater, ViewGroup container);

	protected abstract void createRootLayerView(LayoutInflater inflater, ViewGroup container);

	protected abstract int getArrowVisibility();
	
	protected abstract AbsListView.LayoutParams getItemLayoutParams();

	protected abstract int getItemLayoutRes();
	
	protected abstract int getItemTextColor();

	protected abstract int getItemBackgroundColor(int position);

	protected abstract void bindItemView(View convertView, int position);
	
	@Override
	public void onDestroyView() {
		// Adds nothing to the base class behaviour.
		super.onDestroyView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(currentLayer == 2) {
				currentLayer = 1;
				currentFunctionId = "US";
				currentFunctionName = properties.getProperty("TYPE_QUOTE_US_TITLE");
				functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
				functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
				messageHandler.sendEmptyMessage(msgRootMenu);
			} else {
				getFragmentManager().popBackStack();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Serves one row per entry of functionNames. The layout resource, text colour, arrow
	 * visibility, background colour, extra binding and final layout params all come from the
	 * subclass hooks.
	 */
	class MenuListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return functionNames != null ? functionNames.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return functionNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			MenuItemViews holder;
			View rowView;
			// A row is inflated only when there is no recycled view; its holder is kept in the tag
			// and read back on reuse.
			if (convertView == null) {



				holder = new MenuItemViews();

				int layoutId = getItemLayoutRes();

				rowView = activity.getLayoutInflater().inflate(layoutId, parent, false);

				rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,

						(int) ViewUtil.scaleSize(activity, 48)));

				holder.nameText = (TextView) rowView.findViewById(R.id.item);

				
				holder.nameText.setTextColor(getItemTextColor());

				holder.arrowView = (ImageView) rowView.findViewById(R.id.arrow);

				holder.arrowView.getLayoutParams().height = (int) ViewUtil.scaleSize(activity, 16);

				holder.arrowView.getLayoutParams().width = (int) ViewUtil.scaleSize(activity, 16);

				holder.arrowView.setVisibility(getArrowVisibility());

				rowView.setTag(holder);
			}
			else{
				holder = (MenuItemViews) convertView.getTag();

				rowView = convertView;
			}
				


			// The text is cleared before setFitText fits the name to the screen width minus 10
			// scaled units.
			holder.nameText.setText("");

			ViewUtil.setFitText(holder.nameText, (String) getItem(position), (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.scaleSize(activity, 10)),
					ViewUtil.scaleSize(activity, getResources().getInteger(R.integer.list_font_size)));

			holder.nameText.setBackgroundColor(getItemBackgroundColor(position));

			bindItemView(rowView,position);

			// The subclass's params replace the 48-unit row height that was set when the row was
			// inflated.
			rowView.setLayoutParams(getItemLayoutParams());


			return rowView;
		}

	}

	/**
	 * Holds the row's views so that recycled rows skip findViewById.
	 */
	private class MenuItemViews {
		TextView nameText;
		ImageView arrowView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentLayer", currentLayer);
		outState.putString("currentFunctionId", currentFunctionId);
		outState.putString("currentFunctionName", currentFunctionName);
		outState.putStringArray("functionId", functionIds);
		outState.putStringArray("functionName", functionNames);
	}

	/**
	 * Binds a QueryResult to the two-column grid; the row count is the result's itemCount, or 0
	 * before any result is set.
	 */
	private class QuoteListAdapter extends RecyclerView.Adapter<QuoteItemHolder> {

		private QueryResult result;

		public QuoteListAdapter() {
			
		}

		@Override
		public int getItemCount() {
			return result == null ? 0 : result.itemCount;
		}

		@Override
		public void onBindViewHolder(QuoteItemHolder holder, int position) {
			// A null marketType shows the name. Market types "11", "12" and "13" show the code,
			// and every other type shows the name.
			if (result.items.get(position).marketType == null) {
				holder.itemText.setText(result.items.get(position).name);
			} else {

				if (result.items.get(position).marketType.equals("11") || result.items.get(position).marketType.equals("12")
						|| result.items.get(position).marketType.equals("13")) {
					holder.itemText.setText(result.items.get(position).code);
				} else {
					holder.itemText.setText(result.items.get(position).name);
				}
			}

			// Kept so the click handler knows which entry was tapped.
			holder.position = position;

		}

		@Override
		public QuoteItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = activity.getLayoutInflater().inflate(R.layout.item_menu_common_v2, parent, false);
			return new QuoteItemHolder(view);
		}

		void setResult(QueryResult result) {
			this.result = result;
		}
	}

	private class QuoteItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		DratetoTextView itemText;
		int position;

		/**
		 * Each cell is black text on light grey, centred, 36 scaled units high and as wide as its
		 * column.
		 */
		public QuoteItemHolder(View itemView) {
			super(itemView);
			itemText = ((DratetoTextView) itemView.findViewById(R.id.item));
			itemText.setTextColor(Color.BLACK);
			itemText.setBackgroundColor(Color.LTGRAY);
			itemText.setGravity(Gravity.CENTER);

			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemText.getLayoutParams();
			params.height = (int) ViewUtil.scaleSize(activity, 36);
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			itemText.setTextSize(ViewUtil.scaleSize(activity, getResources().getInteger(R.integer.list_font_size)));

			// The holder is stored as the view's tag so that onClick can read back its position.
			itemView.setTag(this);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			QuoteItemHolder f = (QuoteItemHolder) v.getTag();
			int position = f.position;

			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockDetail");
			Bundle config = new Bundle();
			// The detail screen gets the whole result list plus the tapped index. quoteResult is
			// the same result handed to the adapter in msgSearchResult.
			config.putParcelableArrayList("ItemSet", quoteResult.items);
			config.putInt("ItemPosition", position);

			bundle.putBundle("Config", config);
			loadingIndicator.doFunctionEvent(bundle);

		}

	}

}
