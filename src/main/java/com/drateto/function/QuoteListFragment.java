/*
 * Shows a two-column grid of market categories, read from config properties keyed by market type,
 * and switches the same grid to a paged stock search when a keyword is submitted. Tapping a
 * category raises a trade or finance-list function event; tapping a search hit raises a
 * stock-detail event. The search button validates the keyword, resets paging and calls
 * performSearch, which sends a telegram whose listener parses the reply and posts MSG_NO_RESULT to
 * uiHandler; the handler then fills the grid, toggles paging and dismisses the progress dialog.
 * The adapter, handler, paging buttons and onDetach all share isSearchMode, currentPage,
 * totalCount and pageSize.
 */
package com.drateto.function;

import config.ConfigManager;


import app.net.ByteCodec;
import android.app.ActionBar;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import charge.ChargeManager;
import request.RequestBuilder;
import app.net.PacketListener;
import app.net.TelegramResponse;
import theme.ThemeAttr;
import app.ui.InputValidator;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import network.QueryResult;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Lists the quote categories of a market and searches stocks by keyword.
 */
public class QuoteListFragment extends BaseFragment{

    // Constant
    private final String TAG = "TypeQuoteListFrame";
    private final boolean isSpeechEnabled = false;
    /**
     * Request code for the speech recognizer activity; onActivityResult matches on it to route the
     * recognized text back into the search box.
     */
    private final int requestSpeechCode = 1001;

    /**
     * What codes dispatched by uiHandler's callback, so that view work posted from the telegram
     * listener runs on the looper of the thread that builds the fragment.
     */
    private final int MSG_UPDATE_LIST = 2;
    private final int MSG_SHOW_PAGING = 4;
    private final int MSG_HIDE_PAGING = 5;
    private final int MSG_UPDATE_PAGE_TEXT = 6;
    private final int MSG_HIDE_PROGRESS = 7;
    private final int MSG_NO_RESULT = 9;
    private final int MSG_TIMEOUT = 10;
    private final int MSG_EMPTY_INPUT = 11;
    private final int MSG_SPEECH_RESULT = 12;
    private final int MSG_SPEECH_ERROR_CODE = 18;

    /**
     * Side of the square speak button in unscaled units, converted with DisplayUtil.getScaledSize
     * when the button is laid out.
     */
    private static int speakButtonSize = 36;

    // UI
    private View rootView = null;
    /**
     * messageLayout holds the message overlay as its child at index 1; showMessage and the result
     * branch of the handler remove that child, so it never has more than one overlay.
     */
    private LinearLayout resultLayout = null, pagingLayout,messageLayout;
    private TextView pageText;
    /**
     * Chooses the grid's data: false shows config categories from itemNames and itemCodes, true
     * shows quoteResult.items. performSearch and resetPaging set it, and only onDetach clears it.
     */
    private Boolean isSearchMode = false;
    private GridView gridView;
    private QuoteListAdapter adapter;
    private DratetoButton btnUp,btnDown;

    // Action Bar
    private View actionBarView = null, actionBarLeft;

    // SearchEditBox
    protected DratetoEditText searchInput;

    // Telegram
    private QueryResult quoteResult;
    /**
     * Trimmed text from the search box, kept because performSearch empties searchInput, and the
     * paging buttons rerun performSearch with this same term.
     */
    private String keyword;
    /**
     * currentPage is 1-based; the paging buttons move it and calculateOffset turns it into the
     * offset sent to the server.
     */
    private int offset = 0, currentPage = 1;
    /**
     * totalCount comes from the parsed result count, pageSize from the ListCount property (200 by
     * default), and totalPages is derived in showPaging.
     */
    private int totalCount = 0, pageSize = 0, totalPages = 0;
    /**
     * Area tab, TW by default; "09", "CN" and "US" choose other search markets and add a matching
     * flag to finance-list events.
     */
    private String quoteArea = "TW", marketType, functionName;
    /**
     * Parallel arrays indexed by grid position: the category at position i has code itemCodes[i]
     * and label itemNames[i].
     */
    private String[] itemCodes, itemNames;
    /**
     * When true, tapping a category raises another category-list event that carries IsTrade, and
     * onCreateView disables the menu.
     */
    private boolean isTrade = false;
    private boolean isPaging = false;

    /**
     * Every case returns false, which lets the Handler's own handleMessage run afterwards; for a
     * plain Handler that does nothing.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
	    	switch(msg.what) {
		    	case MSG_UPDATE_LIST:
		    		callback.showProgressDialog();
		    		break;
	    		case MSG_SHOW_PAGING:
	    			showPaging();
	    			break;
	            case MSG_HIDE_PAGING:
	            	hidePaging();
	            	break;
	            case MSG_UPDATE_PAGE_TEXT:
	    			updatePageLabel();
	            	break;
	            case MSG_HIDE_PROGRESS:
	            	callback.dismissProgressDialog();
	    			break;
	            case MSG_NO_RESULT:
	            	// A null item list means no result. An empty but non-null list goes through
	            	// the paging branch and shows an empty grid.
	            	if(quoteResult == null || quoteResult.items == null){
	            		showMessage(getMessageProperties(activity).getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));
	            		callback.dismissProgressDialog();
	            	}else{
	            		// Drops an earlier message overlay so the refreshed grid is visible again.
	            		if (messageLayout != null) {
	                        if (messageLayout.getChildCount() == 2)
	                        	messageLayout.removeViewAt(1);
	                    }
	                    
	                    // Paging shows only when the full count exceeds one page: count 450 with
	                    // pageSize 200 shows paging, while count 150 hides it.
	                    totalCount = quoteResult.count;
	                    if ( totalCount > pageSize ) {
	                        showPaging();
	                    } else {
	                        hidePaging();
	                    }
	                    StringBuffer qryID = new StringBuffer();
	                    for (int i=0; i<quoteResult.items.size(); i++) {
	                    	qryID.append(quoteResult.items.get(i).code).append(",");
	                    }
	                    // The adapter reads quoteResult directly, so notifying it is enough to
	                    // redraw the new page.
	                    adapter.notifyDataSetChanged();
	                    callback.dismissProgressDialog();
	            	}
	    			break;
	            case MSG_TIMEOUT:
	            	// A closed connection lands here as a timeout message.
	            	showMessage(getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT","與伺服器交換資料逾時!"));
	                callback.dismissProgressDialog();
	                // Removing every pending callback and message discards anything still queued
	                // behind the timeout, such as a late MSG_NO_RESULT.
	                uiHandler.removeCallbacksAndMessages(null);
	                break;
	            case MSG_EMPTY_INPUT:
	        		// Raised both by the search button and by performSearch when the keyword is
	        		// empty.
	        		Toast.makeText(activity, getMessageProperties(activity).getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
	        		callback.dismissProgressDialog();
	        		break;
	            case MSG_SPEECH_RESULT:
	                // msg.obj is the recognizer match list from onActivityResult; the first match
	                // becomes the search text, and a null list shows an error toast instead.
	                Object objResult = msg.obj;
	                if (objResult != null) {
	                    ArrayList<?> matches = (ArrayList<?>)objResult;
	                    searchInput.setText((CharSequence) matches.get(0));
	                }
	                else {
	                    ToastUtil.showToast(activity, getMessageProperties(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
	                }
	                break;
	        }
		    return false;
		}
	});

    /**
     * Replaces any earlier overlay with a black, full-size frame holding the centered white
     * message; a null message leaves the layout unchanged.
     */
    private void showMessage(String message) {
    	if(message == null)
    		return ;
    	if (messageLayout != null) {
            if (messageLayout.getChildCount() == 2)
            	messageLayout.removeViewAt(1);
        }
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setLayoutParams(layoutParams);

        TextView noMyFavorite = new TextView(activity);
        noMyFavorite.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        noMyFavorite.setGravity(Gravity.CENTER);

        DisplayUtil.setAutoTextWithColor(noMyFavorite,
                message,
                (int)DisplayUtil.getScreenWidth(activity),
                DisplayUtil.getScaledSize(activity, 16),
                Color.WHITE);

        // set Layout Params
        frameLayout.addView(noMyFavorite, layoutParams);
        // messageLayout is stretched to fill its parent so the overlay covers the whole area.
        messageLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        messageLayout.addView(frameLayout);
	}

	/**
	 * Offset steps by pageSize per page, and only once the result count exceeds pageSize.
	 * Otherwise it is 0. For example, page 3 of a 450-item result with pageSize 200 gives
	 * (3 - 1) * 200 = 400.
	 */
	private int calculateOffset() {
    	// totalCount changes only when a result arrives, so the first search after resetPaging
    	// still compares against the previous count; with currentPage 1 both branches give 0
    	// anyway.
    	if( totalCount > pageSize ) {
            offset = (currentPage - 1) * pageSize;
        } else {
            offset = 0;
        }
    	return offset;
    }
    
    /**
     * Binds the grid in rootView to a new QuoteListAdapter with two columns and routes taps by
     * mode; rootView must already be inflated, so onCreateView calls this last.
     */
    private void setupGrid() {
    	gridView = (GridView)rootView.findViewById(IdRes.content);
    	gridView.setContentDescription("GridView");
    	
    	adapter = new QuoteListAdapter();
        gridView.setAdapter(adapter);
        // A fully transparent cache color hint stops scrolling from painting a solid background
        // behind the items.
        gridView.setCacheColorHint(0x00000000);
        gridView.setNumColumns(2);
        
    	gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In category mode, position indexes itemCodes and itemNames; in search mode, it
				// indexes quoteResult.items.
				if(! isSearchMode) {
					// Trading raises the TypeQuoteListFrameKind event for the chosen code,
					// carrying IsTrade and the optional TargetEventTypeName forward from this
					// fragment's args.
					if (isTrade) {
						final Bundle b = new Bundle();
						b.putString("FunctionType", "EventManager");
						Bundle config = new Bundle();
						config.putString("MarketType", itemCodes[position]);
						config.putString("FunctionName", itemNames[position]);
						config.putBoolean("IsTrade", isTrade);
						if (args.containsKey("TargetEventTypeName")) {
	                        config.putString("TargetEventTypeName",
	                                         args.getString("TargetEventTypeName"));
	                    }
						
						b.putString("FunctionEvent", "TypeQuoteListFrameKind");
						b.putBundle("Config", config);
						// With a target fragment set, the event is raised for a result, passing
						// the target's request code and fragment along.
						if (getTargetFragment() == null) {
							callback.doFunctionEvent(b);
						} else 
							callback.doFunctionEventForResult(b, getTargetRequestCode(), getTargetFragment());
					} else {
						final Bundle b = new Bundle();
						b.putString("FunctionType", "EventManager");
						Bundle config = new Bundle();
						config.putString("MarketType", itemCodes[position]);
						config.putString("FunctionName", itemNames[position]);
						// Only HK ("09"), CN and US add a quote flag; TW and any other area add
						// none.
						if(quoteArea != null) {
							if(quoteArea.equals("09")){
								config.putBoolean("isHKQuote", true);
							}else if(quoteArea.equals("CN")){
								config.putBoolean("isCNQuote", true);
							}else if(quoteArea.equals("US")){
								config.putBoolean("isUSQuote", true);
							}
						}
						
						b.putString("FunctionEvent", "FinanceListManager");
						b.putBundle("Config", config);
						callback.doFunctionEvent(b);
					}
				} else {
					// Passes the whole current page of hits together with the tapped index, rather
					// than only the tapped item.
					final Bundle b = new Bundle();
					b.putString("FunctionType", "EventManager");
					b.putString("FunctionEvent", "StockDetail");
					Bundle config = new Bundle();
					config.putParcelableArrayList("ItemSet", quoteResult.items);
					config.putInt("ItemPosition", position);
					b.putBundle("Config", config);
					callback.doFunctionEvent(b);
				}
			}
    		
    	});
    }
    
    /**
     * Enables both buttons, then disables those at the ends: page 1 of 3 disables up only, and
     * page 3 of 3 disables down only. The paging buttons call it before searching, so the label
     * shows the new page at once.
     */
    private void updatePageLabel(){
		btnUp.setEnabled(true);
		btnDown.setEnabled(true);
		StringBuffer sb = new StringBuffer();
		sb.append(Integer.toString(currentPage)).append("/").append(Integer
				.toString(totalPages));
		DisplayUtil.setAutoText(pageText,
	        sb.toString(),
	        (int)(DisplayUtil.getScreenWidth(activity)/5),DisplayUtil.getScaledSize(activity, 16));
		if (currentPage == 1) {
	        btnUp.setEnabled(false);
	    }
		if (currentPage == totalPages) {
			btnDown.setEnabled(false);
		}
	};
    
    /**
     * Needs keyword to be set and posts MSG_EMPTY_INPUT when it is empty. It clears the current
     * hits in place, shows the progress dialog, empties the search box and switches the grid to
     * search mode before sending.
     */
    private void performSearch() {
    	if (keyword.length() > 0) {
            if (quoteResult == null) {
                quoteResult = new QueryResult();
            }

            if (quoteResult.items != null) {
                quoteResult.items.clear();
            }
            callback.showProgressDialog();
            gridView.setNumColumns(2);
            // The box is emptied, but the keyword field keeps the term for later page requests.
            searchInput.setText("");
            isSearchMode = true;
            
            String searchArea = "";
            // The area picks the market codes searched: US sends 11,12,13, CN sends 07,08 and "09"
            // sends 09. Any other area sends 01 to 04, plus 06 when the concatenated app flags
            // contain "06".
            if(quoteArea.equals("US")) {
            	searchArea = "11,12,13";
            } else if(quoteArea.equals("CN")) {
            	searchArea = "07,08";
            } else if(quoteArea.equals("09")) {
            	searchArea = "09";
            }
            else {
				StringBuffer buffer = new StringBuffer();
				String[] flags = AppConfig.getFlags();
				for (int i = 0; i < flags.length; i++) {
					buffer.append(flags[i]);
				}
				if (buffer.indexOf("06") > -1) {
					searchArea = "01,02,03,04" + "," + "06";
				} else {
					searchArea = "01,02,03,04";
				}
			}
            // Stores the offset for the requested page, e.g. page 2 at pageSize 200 sends 200.
            offset = calculateOffset();
            // The query carries the keyword, a fixed "0123" argument, the page offset and the area
            // list; the listener below receives the reply.
            int o = PublishTelegram.getInstance().send(
            		"S",
                    ConfigManager.getInstance().getSearchQuery(
                    		keyword,
                    		"0123",
                            offset, searchArea), new PacketListener() {

                @Override
                public void onResponse(TelegramResponse response) {
                    // Only a zero result code with a zero error code is parsed. The parsed object
                    // replaces quoteResult, so a null parse makes the handler show the no-result
                    // message.
                    if (response.resultCode == 0 && response.errorCode == 0) {
                        if (quoteResult == null) {
                            quoteResult = new QueryResult();
                        }

                        quoteResult = ParserTelegram.parseSearch(ConfigLoader
                                .toText(response.content));
                        uiHandler.sendEmptyMessage(MSG_NO_RESULT);
                    } else {
                        ToastUtil.showToast(activity,response.message);
                        callback.dismissProgressDialog();
                    }

                }

                @Override
                public void onClosed() {
                    uiHandler.sendEmptyMessage(MSG_TIMEOUT);
                }
            });

            // send reports failure with a negative code, which AlertHelper.getErrorMessage turns
            // into the text shown; no response will follow, so the dialog is dismissed here.
            if (o < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, o));
                callback.dismissProgressDialog();
            }
        } else {
            uiHandler.sendEmptyMessage(MSG_EMPTY_INPUT);
        }
    }

	/**
	 * Hook for subclasses to veto a keyword before rule validation; returning false makes the
	 * search button do nothing.
	 */
	protected boolean checkKeyword(String sKeyword) {
		return true;
	}
    
    /**
     * Computes totalPages by ceiling division, e.g. 450 items at 200 per page gives ceil(2.25) =
     * 3. The pageSize check avoids dividing by zero; with pageSize 0, or a count within one page,
     * totalPages becomes 0 and the row is hidden again right after being shown.
     */
    protected void showPaging() {
  		pagingLayout.setVisibility(View.VISIBLE);
  		String currentPageStr = Integer.toString(currentPage);
  		if (pageSize != 0 && totalCount > pageSize) {
  			totalPages = (int) Math.ceil((double) totalCount / (double) pageSize);
  		} else {
  			totalPages = 0;
  			hidePaging();
  		}
  		String totalPagesStr = Integer.toString(totalPages);

  		StringBuffer sb = new StringBuffer();
  		sb.append(currentPageStr).append("/").append(totalPagesStr);
  		DisplayUtil.setAutoTextWithColor(pageText, sb.toString(),
  				(int) (DisplayUtil.getScreenWidth(activity) / 5),
  				DisplayUtil.getScaledSize(activity, 16),
  				Color.WHITE);
  		// Refreshes the same label and sets the button states for the current page.
  		updatePageLabel();
  	}

  	/**
  	 * Hides the soft keyboard as well as the paging row.
  	 */
  	protected void hidePaging() {
  		AlertHelper.hideKeyboard(activity, pagingLayout);
  		pagingLayout.setVisibility(View.GONE);
  	}

  	/**
  	 * Starts a fresh keyword at page 1 with offset 0, and sets search mode so the grid reads
  	 * quoteResult.
  	 */
  	protected void resetPaging() {
  		offset = 0;
  		currentPage = 1;
  		hidePaging();
  		isSearchMode = true;
  	}
    
	/**
	 * Handles only the speech request; the matches are posted to uiHandler as MSG_SPEECH_RESULT
	 * rather than set on the box directly.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Speech
		if(requestCode == requestSpeechCode) {
			// A cancelled recognizer or missing result data shows the speech error toast.
			if (resultCode == Activity.RESULT_OK && data != null) {
	            ArrayList<String> matches = data
	                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	            
	            Message msg = Message.obtain();
	            msg.what = MSG_SPEECH_RESULT;
	            msg.obj = matches;
	            uiHandler.sendMessage(msg);
	        }
	        else {
	        	/**
	        	 * handle errors
	        	 */
	            ToastUtil.showToast(activity, getMessageProperties(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
	        }
		}
	}
    
    /**
     * Loads settings and config properties before reading arguments, because the category lists,
     * default title and page size all come from configProperties.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingProperties = ConfigLoader.loadSettings(activity);
		configProperties = ConfigLoader.loadConfig(activity);
		
		// The menus send no area (TW stays) nor market type (the listed market 01); the China menu's items send
		// their categories' key as TypeKey and their title as TitleName
		quoteArea = arguments.getString("tabID", quoteArea);
		// MarketType takes precedence over TypeKey, and the default is 01 when neither is given.
		marketType = arguments.getString("MarketType", arguments.getString("TypeKey", "01"));
		functionName = arguments.getString("FunctionName", arguments.getString("TitleName", configProperties.getProperty("TYPE_QUOTE_TITLE")));
		// A missing IsTrade argument reads as false.
		isTrade = arguments.getBoolean("IsTrade");
		
		
		/**
		 * get quote item name & item code from config
		 */
		if(configProperties.getProperty(marketType + "_Code")==null && configProperties.getProperty(marketType + "_Name")==null){
			// Properties.getProperty returns null for non-String values, so this branch fetches
			// category lists stored directly as String[] entries in the map.
			if((String[]) configProperties.get(marketType + "_Code")!=null || (String[]) configProperties.get(marketType + "_Name")!=null){
				itemCodes = ((String[]) configProperties.get(marketType + "_Code"));
				itemNames = ((String[]) configProperties.get(marketType + "_Name"));
			}
		}else{
			// Comma-separated strings split into the parallel arrays, e.g. "A,B" gives two
			// categories; if only one of the two keys exists, the other becomes a single empty
			// string.
			itemCodes = (configProperties.getProperty(marketType + "_Code", "").split(","));
			itemNames = (configProperties.getProperty(marketType + "_Name", "").split(","));
		}
		// A non-numeric ListCount throws NumberFormatException here.
		pageSize = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
	}
	
	/**
	 * Builds the paging row, action bar, search box, optional speech button and grid in that
	 * order, and restores the paging row when the view is rebuilt while still in search mode.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		callback.setMenuEnabled(!isTrade);
		rootView = inflater.inflate(LayoutIds.fragment_menu_common, container, false);
		AlertHelper.hideKeyboard(activity, rootView);
		pagingLayout = (LinearLayout) rootView.findViewById(IdRes.btnPageLayout);
		messageLayout = (LinearLayout) rootView.findViewById(IdRes.down);
		/**
		 * setup paging
		 */
		btnUp = (DratetoButton) pagingLayout.findViewById(IdRes.btnUp);
		btnUp.setTextColor(Color.WHITE);
		btnUp.setText(StringIds.BtnPageUp);
		btnUp.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// The page moves first, so performSearch's calculateOffset fetches the new page
	        	// for the stored keyword.
	        	currentPage--;
	            updatePageLabel();
	            performSearch();
	            
	        }
	    });
		btnDown = (DratetoButton) pagingLayout.findViewById(IdRes.btnDown);
		btnDown.setTextColor(Color.WHITE);
		btnDown.setText(StringIds.BtnPageDown);
		btnDown.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	currentPage++;
	            updatePageLabel();
	            performSearch();
	            
	        }
	    });
		
		pageText = (TextView) pagingLayout.findViewById(IdRes.upTxt);
		DisplayUtil.setAutoTextWithColor(pageText, "--/--", (int)DisplayUtil
				.getScreenWidth(activity) / 5, DisplayUtil.getScaledSize(activity,
				16), Color.WHITE);
		
		// Search state outlives the view until onDetach, so a rebuilt view shows the paging of the
		// last search.
		if(isSearchMode) {
			showPaging();
			updatePageLabel();
		}
		
		/**
		 * setup actionbar
		 */
		if(AppConfig.uiStyle == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            actionBarLeft = actionBarView.findViewById(IdRes.left);
            actionBarLeft.setBackgroundResource(DrawableIds.btn_back_2);
            TextView title = (TextView)actionBarView.findViewById(IdRes.text);
            title.setTextColor(Color.WHITE);
            title.setText(functionName);
        }
		else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            actionBarLeft = (DratetoActionBarButton)actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton)actionBarLeft).setText(getMessageProperties(activity)
                    .getProperty("BACK", ""));
            DratetoTextView title = (DratetoTextView)actionBarView.findViewById(IdRes.actionbar_title);
            title.setTextSize(DisplayUtil.getScaledSize(activity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(functionName);
        }
		actionBarLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		// The custom view replaces the title, home and other default action bar content.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);

		/**
		 * setup search layout
		 */
		rootView.findViewById(IdRes.upper_search_layout).setVisibility(View.VISIBLE);
		searchInput = (DratetoEditText)rootView.findViewById(IdRes.search_edittext);
		searchInput.setHint(getMessageProperties(activity).getProperty("SEARCH_HINT", ""));
		searchInput.setText("");
		searchInput.setSingleLine();
		searchInput.getLayoutParams().height =
	            (int)DisplayUtil.getScaledSize(activity, 36);
        // Any edit hides the validation error and restores the normal search text color.
        searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (((TextView)rootView.findViewById(IdRes.error_text)).getVisibility() == View.VISIBLE) {
					((TextView)rootView.findViewById(IdRes.error_text)).setVisibility(View.GONE);
					searchInput.setTextColor(SkinUtility.getSkinColor(ThemeAttr.searchTextColor));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
		/**
		 * setup search button layout
		 */
		rootView.findViewById(IdRes.search_btn).getLayoutParams().height =
	            (int)DisplayUtil.getScaledSize(activity, 36);
		rootView.findViewById(
		    IdRes.search_btn).setBackgroundResource(
		        SkinUtility.getSkinColor(ThemeAttr.searchButtonBackground));
		DisplayUtil.setAutoTextWithColor((Button)rootView.findViewById(IdRes.search_btn),
		        getMessageProperties(activity)
		        .getProperty("SEARCH", ""),
		        (int)(DisplayUtil
		                .getScreenWidth(activity) / 5),
		                        DisplayUtil
		                                .getScaledSize(activity, 16),
		                                        SkinUtility.getSkinColor(ThemeAttr.searchButtonTextColor));
		((Button)rootView.findViewById(IdRes.search_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertHelper.hideKeyboard(activity, v);
				// Leading and trailing spaces are trimmed, so input of only spaces counts as
				// empty.
				keyword =
	                        searchInput.getText().toString()
	                        .trim();
				if ( ! checkKeyword(keyword) )
	                    return ;
				
				if ( keyword.length() > 0 ) {
                    // The keyword must satisfy the KEY_IN_RULE3 and INPUT_RULE3 rule; failing
                    // input is recolored and the error text stays visible until the next edit.
                    if (InputValidator.matchesRule(keyword,
                            configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))) {
                        // resetPaging runs first so a new keyword always starts at page 1 with
                        // offset 0.
                        resetPaging();
                        performSearch();
                    } else {
                        searchInput.setTextColor(SkinUtility.getSkinColor(ThemeAttr.searchErrorColor));
                        ((TextView)rootView.findViewById(IdRes.error_text)).setVisibility(View.VISIBLE);
                    }
                } else {
                    uiHandler.sendEmptyMessage(MSG_EMPTY_INPUT);
                }
			}
        });
        
        /**
		 * setup speech layout
		 */
        if ( ConfigLoader.isSpeechSupported(activity, ChargeManager.getChargeCode()) ) {
            // The speak button is set up and shown only when speech is supported for the current
            // charge code.
            ImageButton speakButton = (ImageButton)rootView.findViewById(IdRes.speak_now);
            speakButton.getLayoutParams().height =
                    speakButton.getLayoutParams().width =
                    (int)DisplayUtil.getScaledSize(activity, speakButtonSize);
            speakButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.speakButtonBackground));
  		  	speakButton.setOnClickListener(new View.OnClickListener() {

  		  		@Override
  		  		public void onClick(final View v) {
  		  			final Intent intent = new Intent(
  		  					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
  		  			intent.putExtra(
  		  					RecognizerIntent.EXTRA_LANGUAGE_MODEL,
  		  					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
  		  			try {
  		  				// The box is emptied before recognition, and the result later fills it
  		  				// through uiHandler.
  		  				startActivityForResult(intent, requestSpeechCode);
  		  				searchInput.setText("");
  		  			} catch (ActivityNotFoundException e) {
                          // Thrown when no activity on the device handles the speech recognition
                          // intent.
                          ToastUtil.showToast(activity, getMessageProperties(activity).getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
  		  			}
  		  		}
  		  	});
  		  speakButton.setVisibility(View.VISIBLE);
  		  // With the speak button visible, the box uses 14dip text to leave room; otherwise it
  		  // uses 16dip.
  		  searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
  		  searchInput.setPrivateImeOptions("nm");
        } else {
        	searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        
        /**
         * setup grid view
         */
        setupGrid();
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AlertHelper.hideKeyboard(activity, pagingLayout);
	}
	
    
	/**
	 * Resets paging and search state so the grid returns to category mode; pageSize becomes 0,
	 * which showPaging treats as no paging.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		offset = 0;
        currentPage = 1;
        totalCount = 0;
        pageSize = 0;
        totalPages = 0;
        isSearchMode = false;

	}
    
	/**
	 * Back pops the fragment back stack; every key, back or not, returns true and is reported as
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			getFragmentManager().popBackStack();
		}
		return true;
	}
	
	/**
	 * Reads the fragment's fields directly, so switching mode or loading a page needs only
	 * notifyDataSetChanged.
	 */
	class QuoteListAdapter extends BaseAdapter {
		@Override
        public int getCount() {
			// In category mode the count follows itemNames; in search mode it follows the current
			// page of hits, and 0 while nothing is loaded.
			if(!isSearchMode)
				return itemNames != null ? itemNames.length : 0;
			else
				return quoteResult != null &&
						quoteResult.items != null ? quoteResult.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
        	if(!isSearchMode)
        		return itemNames[position];
        	else
        		return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Recycled item views are reused, so every styling step below runs for each bind and
        	// overwrites the previous item's state.
        	if (convertView == null) {
        		convertView = activity.getLayoutInflater().
        				inflate(LayoutIds.item_menu_common, parent, false);
        	}
        	DratetoTextView title = (DratetoTextView)convertView
                    .findViewById(IdRes.item);
        	
        	title.getLayoutParams().height =
                    (int)DisplayUtil.getScaledSize(activity, 36);
            title.setGravity(Gravity.CENTER);
            
            // Category tiles take a fourteenth of the screen height, while search tiles keep the
            // 36-unit scaled height set above.
            int itemSize = (int)DisplayUtil.getScreenHeight(activity) / 14;
            title.setTextColor(Color.BLACK);
            title.setBackgroundColor(Color.LTGRAY);
            title.setTextSize(DisplayUtil.getScaledSize(activity,
                    getResources().getInteger(DimenIds2.list_font_size)));
            if(!isSearchMode){
            	title.setText(itemNames[position]);
            	title.getLayoutParams().height = itemSize;
            	// The tag joins code and name with an underscore, e.g. code 01 and name A give
            	// "01_A".
            	title.setTag(itemCodes[position] + "_" + itemNames[position]);
            }else {
        		// Hits in markets 11, 12 and 13 show their code, and all others show their name; a
        		// null market type also shows the name.
        		if (quoteResult.items.get(position).marketType == null) {
    				title.setText(quoteResult.items.get(position).name);
    			} else if (quoteResult.items.get(position).marketType.equals("11")
    					|| quoteResult.items.get(position).marketType.equals("12")
    					|| quoteResult.items.get(position).marketType.equals("13")) {
    				title.setText(quoteResult.items.get(position).code);
    			} else {
    				title.setText(quoteResult.items.get(position).name);
    			}
        		title.setTag(quoteResult.items.get(position).code + "_" + quoteResult.items.get(position).name);
            }
        	
        	title.invalidate();
            return convertView;
        }
    }

}
