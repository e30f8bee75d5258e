/*
 * Shows broker chip statistics for one stock in two modes: a buy/sell ranking of broker branches
 * and a table of focus brokers, plus a financial detail popup. Requests go out through
 * PublishTelegram, and their callbacks wrap either a parsed result or an error into a Message.
 * uiHandler applies each Message on its looper by caching the result and calling refreshContent,
 * which rebuilds the titles, the header cells and the active RecyclerView adapter. Tab, frequency,
 * sub-tab, header-set and chart choices are saved to settings whenever a click changes them and
 * are reloaded in onCreate. onCreateView must run before refreshContent or any reply, because both
 * use the views and adapters it builds.
 */
package app.brokerage;

import app.util.NumberUtil;


import request.RequestBuilder;
import app.util.ScreenUtil;
import app.util.DeviceUtil;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import observer.ObserverHub;
import observer.StockChangeListener;
import request.StockIdTable;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;

import com.drateto.function.FinancialDetailView;
import com.drateto.function.R;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeCMPointAgentData;
import com.drateto.variable.object.nativeafter.NativeCMPointFocusData;
import com.drateto.variable.object.nativeafter.NativeCMPointFocusTotalData;
import com.drateto.variable.object.nativeafter.NativeCMPointTotalData;
import com.drateto.widget.DratetoButton;

import java.text.DecimalFormat;

/**
 * onNotification receives the two observer types registered in onCreateView,
 * CHILDFRAGMENT_NOTIFY_FRAM and STOCK_AFTER_NOTIFY_OTHER; onDestroyView removes both
 * registrations.
 */
public class ChipAnalysisFragment extends BaseStockFragment implements StockChangeListener {

	// Enables debug logs
	private static boolean DEBUG;
	/**
	 * Serves both as the log tag and as the prefix of every settings key, so renaming it drops the
	 * saved tab, frequency, sub tab, header set and chart choice back to their defaults.
	 */
	private static String TAG_PREFIX = "NativeBrokerageBuySellPaid";
	// Main tab types
	private final int TAB_BUY_SELL = 0, TAB_FOCUS = 1, TAB_DETAIL = 2;
	private RelativeLayout iconBackground;
	private ImageView diagramSwitch;
	protected LinearLayout infoLayout;
	private ImageView questionMark;
	LinearLayout diagramLayout;
	/**
	 * Seven-slot arrays filled in onCreateView: slot 0 is the large headline and slots 1 to 6 are
	 * the figures that updateMainForceData writes, so titles and data must keep the same slot
	 * order.
	 */
	TextView mainForceTitles[], mainForceData[];
	protected LinearLayout subTabLayout;
	protected TextView frequencyText,  infoTitle,  infoDate, listMainTitle;
	protected TextView focusFrequencyText;
	protected DratetoButton buyTab, sellTab, buySellTab, focusTab;
	private DratetoButton detailTab;
	protected TextView listSubject1, listSubject2, listSubject3, listSubject4;
	/**
	 * Holds the four header cells in order, so header sets with fewer than four labels can hide
	 * the trailing cells by index.
	 */
	protected TextView listSubjects[];
	protected ImageView listTitleArrow;
	protected ListView listView;
    protected RecyclerView dataRecyclerView;
    protected LinearLayout listTitleLayout;
	protected LinearLayout contentLayout;
	protected View rootView, notSupportView;
	/**
	 * Labels from the frequency_text resource, indexed by frequencyIndex for the headline title;
	 * frequencyOptions, not this array, is the count passed when frequencyIndex is loaded.
	 */
	protected String [] frequencyTexts;
	protected Drawable frequencyOpenDrawable, frequencyCloseDrawable;
	/**
	 * Anchored on frequencyText; its adapter writes frequencyIndex and its dismiss listener
	 * restores the label's arrow and color.
	 */
	protected ListPopupWindow frequencyPopup;
	protected Drawable arrowOpenDrawable, arrowCloseDrawable;
	protected ListPopupWindow titlePopup;
	protected AgentListAdapter agentListAdapter;
    /**
     * Both recycler adapters are created once in onCreateView, and refreshContent puts one of them
     * on dataRecyclerView according to mainTabType.
     */
    protected AgentRecyclerAdapter agentAdapter;
    /**
     * Last parsed buy/sell result, kept so a tab switch can redraw from it before a new reply
     * arrives; setStockItem clears it together with focusTotalData.
     */
    protected NativeCMPointTotalData cmPointTotalData;
    private PopupWindow detailPopupWindow;
    protected FocusRecyclerAdapter focusAdapter;
    private NativeCMPointFocusTotalData focusTotalData;

	// Color
	protected final int grayTextColor = 0xffa3aeb2, selectedTextColor = 0xffe1e1e1, accentColor = 0xff777e81;
		
	// Stock info
	protected String stockId;
	/**
	 * needShowPopup defers the detail popup until a non-empty stockId is known; setStockItem and
	 * onResume clear it before they open the popup.
	 */
	private boolean showChart = true, defaultShowChart = true, needShowPopup;
	/**
	 * popDType, popFType and popPosition survive restarts through the arguments and saved state;
	 * showDetailPopup replaces the first two from the current tab, passes popPosition unchanged,
	 * then zeroes all three.
	 */
	private int popDType;
	private int popFType;
	private int popPosition;

	// Frequency setting (look back 10 days, 20 days, ...)
	protected String []frequencyOptions = new String []{ "近日", "5日", "10日", "20日", "60日", "120日", "240日"};
	/**
	 * frequencyIndex indexes frequencyOptions from 0 to 6; requestMainData sends it plus one, so
	 * the third option, 10日, goes out as "3".
	 */
	protected int frequencyIndex = 0, defaultFrequencyIndex = 0;
	// Tabs
	protected int mainTabType = 0, subTabType = 0;
	/**
	 * defaultSubTabType is also the fallback main tab when mainTabType is loaded or re-read; both
	 * values are 0, so a missing setting selects the buy/sell tab.
	 */
	protected final int defaultSubTabType = 0, defaultTabStyle = 0;
	/**
	 * Five comma-separated header sets chosen by listTitleIndex: sets 0 to 3 have four labels and
	 * set 4 has three, which is why the agent adapters hide the fourth column only for index 4.
	 */
	protected String[] listTitleOptions = {"買賣超,買張,賣張,成交比重", "買成交比,賣成交比,買均價,賣均價", "買賣超額,買金額,賣金額,損益", "買均張,賣均張,買筆數,賣筆數", "買均值,賣均值,交易量"};
	/**
	 * Header labels for the focus tab, split on commas into the first three header cells so the
	 * fourth stays hidden.
	 */
	protected String brokerColumnNames = "券商1,券商2,券商3";
	protected int listTitleIndex = 0;
	protected final int defaultListTitleIndex = 0;

	private int[] chartColors = new int[] { 0xff0c8bcf, 0xffe44736, 0xffffaf00 };


	/**
	 * Generic reply handler: a clean reply whose content holds "000" after its first character is
	 * only logged, while any other reply or a closed connection shows a message and posts what 0,
	 * which redraws from whatever data is cached.
	 */
	private PacketListener telegramCallback = new PacketListener() {

		@Override
		public void onResponse(TelegramResponse telegramData) {

			// Dismissed before the branch so the progress dialog closes whichever way the reply
			// goes.
			loadingIndicator.dismissProgressDialog();

			// 回傳
			if ((telegramData.errorCode == 0) && (telegramData.subErrorCode == 0) && telegramData.content.indexOf("000") > 0) {
				if (DEBUG) {
					Log.d(TAG_PREFIX, "telegramData.content=" + telegramData.content);
				}

			} else {
				DialogUtil.showMessage(activity, telegramData.message);

				// what 0 without an obj leaves both caches as they are and only redraws.
				Message message = uiHandler.obtainMessage();
				message.what = 0;
				uiHandler.sendMessage(message);
			}
		}

		@Override
		public void onClosed() {
			DialogUtil.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message message = uiHandler.obtainMessage();
			message.what = 0;

			uiHandler.sendMessage(message);
		}
	};

	// 0: show content and refresh, 1: show message, 2: show no data
	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			// The Handler is built in a field initializer, so it runs on the looper of the thread
			// that built the fragment; the network callbacks post here instead of touching views
			// themselves.
			int what = message.what;
			// For what 0 the runtime type of obj decides which cache is replaced, and a null obj
			// replaces neither; the content is made visible and the empty view hidden before the
			// redraw.
			if (what == 0) {
				contentLayout.setVisibility(View.VISIBLE);
				deletedStockIds.setVisibility(View.GONE);

				Object obj = message.obj;
				if (obj != null) {
					if (obj instanceof NativeCMPointTotalData) {
						cmPointTotalData = (NativeCMPointTotalData) obj;
					} else if (obj instanceof NativeCMPointFocusTotalData) {
						focusTotalData = (NativeCMPointFocusTotalData) obj;
					}
				}

				refreshContent();
				return true;
			} else if (what == 1) {
				// For what 1, obj is cast to a String, and a null obj shows nothing.
				if (message.obj != null) {
					DialogUtil.showMessage(activity, (String) message.obj);
				}
				return true;
			} else if (what == 2) {
				// For what 2, deletedStockIds takes the place of the content; the caches are left
				// as they are, so a later what 0 brings the old rows back.
				contentLayout.setVisibility(View.GONE);
				deletedStockIds.setVisibility(View.VISIBLE);
				return true;
			}
			return false;
		}
	});

	/**
	 * Gives the width text may fill in a cell: 90% of the cell's measured width, or 85% of
	 * columnWidth when the view is null or not yet laid out (width 0). Example: an unmeasured cell
	 * with columnWidth 200 gives 170.0, and a cell measured at 180 px gives 162.0.
	 */
	private double calcColumnWidth(TextView textView, int columnWidth){
		double calcWidth;

		if(textView == null || textView.getWidth() == 0)
			calcWidth = columnWidth * 0.85;
		else
			calcWidth = textView.getWidth() * 0.9;

		return calcWidth;
	}

	/**
	 * Groups an integer string with the given format: "1234567" with "#,###" gives "1,234,567".
	 * Anything Integer.parseInt rejects, such as "12.5", "--", null or "3000000000" (beyond int
	 * range), comes back unchanged, so large amounts and decimals are shown as received.
	 */
	private String formatNumber(String strNumber, DecimalFormat numberFormat){
		String formatNumber = strNumber;

		try{
			int number = Integer.parseInt(strNumber);
			formatNumber = numberFormat.format(number);
		}catch(Exception ex){

		}

		return formatNumber;
	}

	/**
	 * Broadcasts CHILDFRAGMENT_NOTIFY_FRAM with ResetFragment set to false and no idCode; this
	 * fragment's own onNotification ignores it, because it acts only when an idCode key is
	 * present.
	 */
	private void notifyResetFragment() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ResetFragment", false);
		ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.CHILDFRAGMENT_NOTIFY_FRAM, bundle, null);
	}

	/**
	 * Runs when a new stock is set: it clears both caches so rows of the previous stock are not
	 * redrawn, records the code, and then either opens a pending detail popup or requests data,
	 * never both.
	 */
	@Override
	public void setStockItem(STKItem stkItem) {
		super.setStockItem(stkItem);

		cmPointTotalData = null;
		focusTotalData = null;

		if (DEBUG) {
			Log.d(TAG_PREFIX, "setSTKItem");
		}

		// stockId is never left null here; a missing code becomes an empty string, which also
		// fails the pending-popup check below.
		if (stkItem.code != null) {
			stockId = (stkItem.code);
		} else {
			stockId = ("");
		}

		// When a popup is pending, only the popup opens and no request is sent for this stock on
		// this path.
		if(needShowPopup && stockId != null && stockId.length() > 0){
			needShowPopup = false;
			showDetailPopup();
		}else{
			// Update data
			requestData();
		}
	}

	/**
	 * Sends the focus broker request and parses the reply.
	 */
	public void requestFocusData() {
		// While socket "S" is down nothing is sent, no dialog is shown and the view keeps its
		// current content.
		if (!NetworkManager.getInstance().isSocketConnected("S")) {
			return;
		}
		if (AppConfig.enableNativeAfter) {
			// The request goes out only while the focus tab is active, so a stray call from the
			// buy/sell tab sends nothing.
			if(stockId == null || mainTabType != TAB_FOCUS)
				return;

			// Focus requests always pass the fixed third argument "16" and ignore both
			// frequencyIndex and subTabType.
			String telegramBody = StockIdTable.getTelegram("SpCMPoint",stockId,"16");
			// Both callbacks only post Messages; every view change happens later in uiHandler.
			PublishTelegram.getInstance().send("S", telegramBody,
					new PacketListener() {
						@Override
						public void onResponse(TelegramResponse telegram) {
							// The return code is read from the decoded payload; only "000"
							// together with zero error and sub-error codes counts as success, and
							// anything else shows the empty view through what 2.
							String rtnCode = ParserTelegram.getReturnCode(ByteUtil.decode(telegram.data));
							if ((telegram.errorCode == 0) && (telegram.subErrorCode == 0) && rtnCode.equals("000")) {
								if (DEBUG) {
									Log.d(TAG_PREFIX, "telegramData.content=" + ByteUtil.decode(telegram.data));
								}
								// 解析
								NativeCMPointFocusTotalData focusResult = RDXParser.parseCMPointFocus(ByteUtil.decode(telegram.data));

								// The parsed result travels in obj, so uiHandler can tell it apart
								// from a buy/sell result by its type.
								Message message = uiHandler.obtainMessage();
								message.what = 0;
								message.obj = focusResult;
								uiHandler.sendMessage(message);

							} else {
								Message message = uiHandler.obtainMessage();
								message.what = 2;
								uiHandler.sendMessage(message);
							}
						}

						@Override
						public void onClosed() {
							// A closed connection shows the timeout text from properties through
							// what 1 and leaves the content on screen.
							Message message = uiHandler.obtainMessage();
							message.what = 1;
							message.obj = properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
							uiHandler.sendMessage(message);
						}
					});
		}
	}

	/**
	 * Fills the seven headline cells from a buy/sell result, or blanks them all when it is null.
	 * The headline color is one of three fixed colors, picked by whether title contains 買, else 賣,
	 * else neither; figures 1 and 2 are colored up or down against "0".
	 */
	public void updateMainForceData(NativeCMPointTotalData totalData){
        if(totalData == null){
            for(int i = 0; i < mainForceData.length; i++){
                mainForceData[i].setText("");
            }
            return;
        }

        // Set main force TextView content
        if (totalData.title.contains("買")) {
            mainForceData[0].setTextColor(0xffaf0000);
        } else if (totalData.title.contains("賣")) {
            mainForceData[0].setTextColor(0xff008400);
        } else {
            mainForceData[0].setTextColor(0xffa87800);
        }
        mainForceData[0].setText(totalData.title);
        mainForceData[1].setTextColor(NumberUtil.getUpDownColor("0", totalData.mainBuySellPage));

        // Net lots and volume are grouped with "#,###"; the percent, weight, turnover and
        // concentration values are shown as received.
        DecimalFormat format = new DecimalFormat("#,###");
        try {
            mainForceData[1].setText(formatNumber(totalData.mainBuySellPage, format));
        } catch (Exception e) {
            mainForceData[1].setText(totalData.mainBuySellPage);
        }

        mainForceData[2].setTextColor(NumberUtil.getUpDownColor("0", totalData.mainBuySellPercent));

        mainForceData[2].setText(totalData.mainBuySellPercent);

        mainForceData[3].setText(formatNumber(totalData.dealVol, format));
        mainForceData[4].setText(totalData.captialWeight);
        mainForceData[5].setText(totalData.turnover);
        mainForceData[6].setText(totalData.concentrateDay);
    }

	/**
	 * Opens the financial detail popup for the current stock, closing any popup still showing so
	 * only one exists. The buy/sell tab passes F type 0 with frequencyIndex as D type, and the
	 * focus tab passes the fixed values 9 and 5. A click inside the popup stores the chosen values
	 * and reports them to the parent fragment as two onActivityResult calls: 1031 with the back
	 * group and index, then 1032 with the three popup values.
	 */
	public void showDetailPopup(){
		if(detailPopupWindow != null && detailPopupWindow.isShowing()){
			detailPopupWindow.dismiss();
		}

		Intent intent = new Intent();

		if(mainTabType == TAB_BUY_SELL){
			popFType = 0;
			popDType = frequencyIndex;
		}else{
			popFType = 9;
			popDType = 5;
		}

		intent.putExtra("popFType", popFType);
		intent.putExtra("popDType", popDType);
		intent.putExtra("popPosition", popPosition);

		// Captured for the callback, which uses it without a null check, so the fragment must
		// still have a parent when the popup is clicked.
		final Fragment parentFragment = getParentFragment();

		detailPopupWindow = StockPopup.showFinancialReport(activity, stkItem, stockId, "Stockinfo_financial_cm_point", new FinancialDetailView.CustomClickListener() {
			@Override
			public void onCustomClick(int dType, int fType, int page) {
				popDType = dType;
				popFType = fType;
				popPosition = page;
				Intent nativeIntent = new Intent();
				nativeIntent.putExtra("NativeBackGroup", backGroup);
				nativeIntent.putExtra("NativeBackIndex", backIndex);
				parentFragment.onActivityResult(1031, 0, nativeIntent);
				Intent popIntent = new Intent();
				popIntent.putExtra("popDType", popDType);
				popIntent.putExtra("popFType", popFType);
				popIntent.putExtra("popPosition", popPosition);
				parentFragment.onActivityResult(1032, 0, popIntent);
			}
		}, intent);

		// Zeroed right after showing, so the next onSaveInstanceState stores zeros unless the
		// popup's callback has stored new values since.
		popDType = popFType = popPosition = 0;
	}

	/**
	 * Rebuilds the visible state from the tab fields and the two caches: title and date line,
	 * frequency label, chart and sub-tab widgets, header cells, and the adapter on
	 * dataRecyclerView with its cached data. Tab, frequency and chart changes and every reply
	 * reach it through uiHandler's what 0; a header-set change updates the cells directly instead.
	 */
	protected void refreshContent() {

		// Update titles and the data date
		if (mainTabType == TAB_BUY_SELL){

		    infoTitle.setText("買賣超15大 ");

		    if(cmPointTotalData != null){
		        SpannableStringBuilder span = new SpannableStringBuilder(cmPointTotalData.date);

                int color = 0x99ffffff;

		        String stringDate, stringToday = "(今)", stringYestoday = "(昨)";

		        // The suffix compares the stock's own year, month and day, joined with slashes,
		        // against the data date: equal text appends (今), and a mismatch or any missing
		        // part appends (昨). The match is plain string equality, so different zero padding
		        // also gives (昨).
		        if(stkItem == null || stkItem.year == null || stkItem.month == null || stkItem.day == null)
		            stringDate = stringYestoday;
		        else{
		            stringDate = String.format("%1$s/%2$s/%3$s", stkItem.year, stkItem.month, stkItem.day);

		            if(stringDate.equals(cmPointTotalData.date))
		                stringDate = stringToday;
		            else
		                stringDate = stringYestoday;
                }

		        span.append(stringDate);

		        // Two spans split at the suffix: with a 10-character date and the 3-character
		        // suffix the text is 13 long, so the date gets [0,10) in the dim color and the
		        // suffix gets [10,13) in the highlight color.
		        span.setSpan(new ForegroundColorSpan(color), 0, span.length()-stringDate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(0xffffb600), span.length()-stringDate.length(), span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                infoDate.setText(span);
            }else{
		        infoDate.setText("");
            }

			// Called even with a null cache so the headline cells are blanked rather than left
			// showing the previous stock.
			updateMainForceData(cmPointTotalData);

		} else if(mainTabType == TAB_FOCUS){

		    infoTitle.setText("焦點券商 ");

		    // Same date and suffix layout as the buy/sell branch, built from the focus cache.
		    if(focusTotalData != null){
		        SpannableStringBuilder span = new SpannableStringBuilder(focusTotalData.date);

		        int color = 0x99ffffff;

		        String stringDate, stringToday = "(今)", stringYestoday = "(昨)";

		        if(stkItem == null || stkItem.year == null || stkItem.month == null || stkItem.day == null)
		            stringDate = stringYestoday;
		        else{
		            stringDate = String.format("%1$s/%2$s/%3$s", stkItem.year, stkItem.month, stkItem.day);

		            if(stringDate.equals(focusTotalData.date))
		                stringDate = stringToday;
		            else
		                stringDate = stringYestoday;
                }

		        span.append(stringDate);

		        span.setSpan(new ForegroundColorSpan(color), 0, span.length()-stringDate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		        span.setSpan(new ForegroundColorSpan(0xffffb600), span.length()-stringDate.length(), span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		        infoDate.setText(span);

            }else{
		        infoDate.setText("");
            }
		}else{
			// Any other tab value clears the date and leaves infoTitle unchanged.
			infoDate.setText("");
		}

		// Only the buy/sell tab has a selectable frequency; the focus tab shows a fixed 120日 label
		// in its place.
		if (mainTabType == TAB_BUY_SELL) {
			// Set the main force frequency
			frequencyText.setVisibility(View.VISIBLE);
			frequencyText.setText(frequencyOptions[frequencyIndex]);

			focusFrequencyText.setVisibility(View.GONE);
		}else{
			frequencyText.setVisibility(View.GONE);

			focusFrequencyText.setText("120日");
			focusFrequencyText.setVisibility(View.VISIBLE);
		}

		// Show or hide the items of main force/subforce when necessary
        if(mainTabType == TAB_BUY_SELL){
            // The chart toggle, sub tabs and header arrow belong to the buy/sell tab only.
            // INVISIBLE keeps the toggle's space in the row, while GONE frees the space of the
            // others.
            iconBackground.setVisibility(View.VISIBLE);
            subTabLayout.setVisibility(View.VISIBLE);
            listTitleArrow.setVisibility(View.VISIBLE);

            // showChart is kept while in the focus tab, but the diagram stays hidden there
            // whatever its value.
            if (showChart) {
                diagramSwitch.setImageResource(R.drawable.b_btn_swchart_small_n);
                diagramLayout.setVisibility(View.VISIBLE);
            } else {
                diagramSwitch.setImageResource(R.drawable.b_btn_swlist_small_n);
                diagramLayout.setVisibility(View.GONE);
            }
        }else{
            iconBackground.setVisibility(View.INVISIBLE);

            diagramLayout.setVisibility(View.GONE);
            subTabLayout.setVisibility(View.GONE);
            listTitleArrow.setVisibility(View.GONE);
        }


		// List Title
		String[] titleSplit;

		// Header labels are the chosen set in buy/sell and the three broker-column names
		// otherwise. Example: listTitleIndex 4 yields three labels, so the loop below hides the
		// fourth cell.
		if(mainTabType == TAB_BUY_SELL)
            titleSplit = listTitleOptions[listTitleIndex].split(",");
        else
            titleSplit = brokerColumnNames.split(",");

		// List view content for sub force data
		for(int i = 0; i < listSubjects.length; i++){
			// Size, color, background and alignment are reset on every pass, because the same four
			// cells serve both tabs with different styles.
			listSubjects[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 12));
			listSubjects[i].setTextColor(grayTextColor);

			if(mainTabType == TAB_BUY_SELL) {
                listSubjects[i].setBackgroundColor(0xff182125);
                listSubjects[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }else if(mainTabType == TAB_FOCUS){
                listSubjects[i].setBackgroundColor(0xff090a0b);
                listSubjects[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }

			// Cells past the label count are hidden rather than left showing text from an earlier
			// set.
			if(i >= titleSplit.length)
				listSubjects[i].setVisibility(View.GONE);
			else{
				listSubjects[i].setVisibility(View.VISIBLE);
				listSubjects[i].setText(titleSplit[i]);
			}
		}

		if(mainTabType == TAB_BUY_SELL) {
            // The name column is 75 dp in buy/sell and 40 dp in focus, the same widths the two
            // adapters give their first cell in setData.
            listMainTitle.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 75);

            listMainTitle.setText("券商分點");

            // The adapter is attached before setData and notifyDataSetChanged, so the refresh
            // reaches the adapter that is on screen; setData also computes the sizes its new view
            // holders read.
            dataRecyclerView.setAdapter(agentAdapter);

            agentAdapter.setData(cmPointTotalData);
            agentAdapter.notifyDataSetChanged();
        } else if(mainTabType == TAB_FOCUS) {
            listMainTitle.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 40);

            listMainTitle.setText("屬性");

            dataRecyclerView.setAdapter(focusAdapter);

            focusAdapter.setData(focusTotalData);
            focusAdapter.notifyDataSetChanged();
        }

	}
	
	/**
	 * Shows the content only when AlertHelper reports function "100054" for this stock, and the
	 * not-supported view otherwise; when allowed, it also restyles the two main tabs to match
	 * mainTabType. It requests no data.
	 */
	@Override
	public void updatePermissionView() {
		super.updatePermissionView();

		if (AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
			contentLayout.setVisibility(View.VISIBLE);
			notSupportView.setVisibility(View.GONE);
			if(mainTabType == TAB_BUY_SELL){
				buySellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
				buySellTab.setTextColor(selectedTextColor);
				focusTab.setTextColor(grayTextColor);
				focusTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
			}else{
				focusTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
				focusTab.setTextColor(selectedTextColor);
				buySellTab.setTextColor(grayTextColor);
				buySellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
			}
		} else {
			contentLayout.setVisibility(View.GONE);
			notSupportView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {

			// On a fresh start the stock code and pending popup state come from the fragment
			// arguments, which must exist because getArguments() is dereferenced directly.
			stockId = getArguments().getString("stkID", "");
			needShowPopup = getArguments().getBoolean("needShowCMPintPop", false);
			popDType = getArguments().getInt("CMPintPopDType", 0);
			popFType = getArguments().getInt("CMPintPopFType", 0);
			popPosition = getArguments().getInt("CMPintPopPosition", 0);
		} else {
			// On recreation the same values come back under the keys onSaveInstanceState writes;
			// the stock code has no default here.
			stockId = savedInstanceState.getString("stkID");
			needShowPopup = savedInstanceState.getBoolean("needShowCMPintPop", false);
			popDType = savedInstanceState.getInt("CMPintPopDType", 0);
			popFType = savedInstanceState.getInt("CMPintPopFType", 0);
			popPosition = savedInstanceState.getInt("CMPintPopPosition", 0);
		}
		// Saved choices are reloaded with a default and an option count (2 tabs, 7 frequencies, 2
		// sub tabs, 5 header sets); each key must match the one its click handler saves under,
		// including listviewTitleIndex for the header set.
		mainTabType = loadInt(TAG_PREFIX+"mainTabType", defaultSubTabType, 2);
		frequencyIndex = loadInt(TAG_PREFIX+"frequencyIndex", defaultFrequencyIndex, frequencyOptions.length);
		subTabType = loadInt(TAG_PREFIX+"subTabType", defaultSubTabType, 2);
		listTitleIndex = loadInt(TAG_PREFIX+"listviewTitleIndex", defaultListTitleIndex, listTitleOptions.length);
		showChart = loadBoolean(TAG_PREFIX+"isShowChart", defaultShowChart);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		super.onCreateView(inflater, viewGroup, savedInstanceState);

		properties = DeviceUtil.getMessageProperties(activity);
		properties = ConfigLoader.getProperties(activity);

		// Registered here and removed in onDestroyView, so notifications arrive only while the tab
		// buttons that onNotification restyles exist.
		ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.CHILDFRAGMENT_NOTIFY_FRAM);
		ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.STOCK_AFTER_NOTIFY_OTHER);

		rootView = inflater.inflate(R.layout.native_brokerage_buy_sell_paid, viewGroup, false);
		rootView.setBackgroundColor(0xff111416);

		LinearLayout tabBaseLayout = rootView.findViewById(R.id.tab_layout);
		tabBaseLayout.getLayoutParams().height = (int) ScreenUtil.scaleSize(activity, 30);

		frequencyTexts = activity.getResources().getStringArray(R.array.frequency_text);

		// Tapping the label opens frequencyPopup, which is built further down in this method
		// before any tap can happen; the arrow turns to the close icon and the text is highlighted
		// until the dismiss listener restores both.
		frequencyText = rootView.findViewById(R.id.spinner_item_text);
		frequencyText.setBackgroundColor(0xff2c3235);
		frequencyText.setTextColor(0xffe1e1e1);
		frequencyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 13));
		frequencyText.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 85);
        frequencyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frequencyPopup.show();
                frequencyText.setCompoundDrawables(null, null, frequencyCloseDrawable, null);
                frequencyText.setTextColor(0xff0c8bcf);
            }
        });

		focusFrequencyText = rootView.findViewById(R.id.focus_frequency_title);
		focusFrequencyText.setBackgroundColor(0x00000000);
		focusFrequencyText.setTextColor(selectedTextColor);
		focusFrequencyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 13));
		focusFrequencyText.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 85);

		// Initial visibility matches what refreshContent sets, so the right label shows before the
		// first reply.
		if(mainTabType == TAB_BUY_SELL){
			frequencyText.setVisibility(View.VISIBLE);
			focusFrequencyText.setVisibility(View.GONE);
		}else{
			frequencyText.setVisibility(View.GONE);
			focusFrequencyText.setVisibility(View.VISIBLE);
		}

		// Bounds are set by hand because setCompoundDrawables draws with a drawable's current
		// bounds rather than its intrinsic size.
		frequencyOpenDrawable = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		frequencyOpenDrawable.setBounds(0, 0, (int) ScreenUtil.scaleSize(activity, 15), (int) ScreenUtil.scaleSize(activity, 12));
		frequencyCloseDrawable = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		frequencyCloseDrawable.setBounds(0, 0, (int) ScreenUtil.scaleSize(activity, 15), (int) ScreenUtil.scaleSize(activity, 12));

        frequencyPopup = new ListPopupWindow(activity);
        // The popup is half the screen width; the int cast applies to getScreenWidth before the
        // multiply and divide.
        frequencyPopup.setWidth(((int) ScreenUtil.getScreenWidth(activity) * 1) / 2);
        frequencyPopup.setModal(true);
        frequencyPopup.setAnchorView(frequencyText);
		frequencyPopup.setHorizontalOffset((int) ScreenUtil.scaleSize(activity,12));

		focusFrequencyText.setText("120日");
		frequencyText.setText(frequencyOptions[frequencyIndex]);
		frequencyText.setCompoundDrawables(null, null, frequencyOpenDrawable, null);

        // The adapter takes frequencyIndex as its highlighted row when it is built.
        frequencyPopup.setAdapter(new FrequencyAdapter(frequencyOptions, true));

        frequencyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                frequencyText.setCompoundDrawables(null, null, frequencyOpenDrawable, null);
                frequencyText.setTextColor(0xffe1e1e1);
            }
        });

		buySellTab = rootView.findViewById(R.id.tab_buy_sell);
		focusTab = rootView.findViewById(R.id.tab_focus);
		detailTab = rootView.findViewById(R.id.tab_detail);

		buySellTab.setText("買賣超");
		buySellTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 13));
		buySellTab.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 62);
		buySellTab.setTextColor(selectedTextColor);
		// A tab click first redraws from the cache through what 0, so the other tab's last result
		// shows at once, then broadcasts the change and requests fresh data for the new tab.
		buySellTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buySellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
				buySellTab.setTextColor(selectedTextColor);
				focusTab.setTextColor(grayTextColor);
				focusTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

				mainTabType = TAB_BUY_SELL;
				// The setting is saved before STOCK_AFTER_NOTIFY_OTHER goes out, because receivers
				// (this fragment included) re-read the tab from settings in onNotification.
				saveIntSetting(TAG_PREFIX+"mainTabType", mainTabType);
				uiHandler.sendEmptyMessage(0);
				
				ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.STOCK_AFTER_NOTIFY_OTHER, null, null);

				requestData();
			}
        });

		focusTab.setText("焦點");
		focusTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 13));
		focusTab.setTextColor(grayTextColor);
		focusTab.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 62);
		// Same sequence as the buy/sell tab: restyle, set and save mainTabType, redraw from the
		// cache, broadcast, request.
		focusTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
				focusTab.setTextColor(selectedTextColor);
				buySellTab.setTextColor(grayTextColor);
				buySellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

				mainTabType = TAB_FOCUS;
				saveIntSetting(TAG_PREFIX+"mainTabType", mainTabType);
				uiHandler.sendEmptyMessage(0);

				ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.STOCK_AFTER_NOTIFY_OTHER, null, null);

				requestData();
			}
		});

		// Initial tab styling follows the loaded mainTabType, so any value other than buy/sell
		// highlights focus.
		if(mainTabType == TAB_BUY_SELL){
			buySellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
			buySellTab.setTextColor(selectedTextColor);
			focusTab.setTextColor(grayTextColor);
			focusTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		}else{
			focusTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
			focusTab.setTextColor(selectedTextColor);
			buySellTab.setTextColor(grayTextColor);
			buySellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		}

		detailTab.setText("明細");
		detailTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 13));
		detailTab.setTextColor(grayTextColor);
		detailTab.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 62);

		// The detail button leaves mainTabType as it is; it only opens the popup with the current
		// tab's parameters.
		detailTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetailPopup();
			}
		});

		iconBackground = rootView.findViewById(R.id.icon_background);
		iconBackground.getLayoutParams().width = (int)ScreenUtil.scaleSize(activity, 30);
		iconBackground.getLayoutParams().height = (int)ScreenUtil.scaleSize(activity, 30);
		iconBackground.setBackgroundColor(0xff2c3235);

		if(mainTabType == TAB_BUY_SELL)
			iconBackground.setVisibility(View.VISIBLE);
		else
			iconBackground.setVisibility(View.INVISIBLE);


		diagramSwitch = rootView.findViewById(R.id.icon_diagram_switch);
		diagramSwitch.getLayoutParams().width = (int)ScreenUtil.scaleSize(activity,16);
		diagramSwitch.getLayoutParams().height = (int)ScreenUtil.scaleSize(activity,12);
		if (showChart) {
			diagramSwitch.setImageResource(R.drawable.b_btn_swchart_small_n);
		} else {
			diagramSwitch.setImageResource(R.drawable.b_btn_swlist_small_n);
		}

		// Flips and saves showChart, then redraws through what 0; no request is sent, because
		// showing or hiding the chart only needs the cached result.
		iconBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showChart = !showChart;
				saveBooleanSetting(TAG_PREFIX+"isShowChart", showChart);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uiHandler.sendEmptyMessage(0);
					}
				});
			}
		});

		int margin = DisplayUtil.dpToPxInt(activity, 10);
		// Set the content of main force data
		infoLayout = rootView.findViewById(R.id.info_layout);
		infoLayout.setPadding(margin, 0,margin,0);
		questionMark = rootView.findViewById(R.id.info_icon);
		questionMark.getLayoutParams().width = (int)ScreenUtil.scaleSize(activity, 17);
		questionMark.getLayoutParams().height = (int)ScreenUtil.scaleSize(activity, 17);
		questionMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpPage("aftermarket_chips_01.html");
			}
		});
		infoTitle = rootView.findViewById(R.id.info_title);
		infoTitle.setTextColor(0x99ffffff);
		infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 13));
		
		infoDate = rootView.findViewById(R.id.info_date);
		infoDate.setTextColor(0x99ffffff);
		infoDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 13));

		diagramLayout = (LinearLayout) rootView.findViewById(R.id.diagram_layout);
		if (showChart) {
			diagramLayout.setVisibility(View.VISIBLE);
		} else {
			diagramLayout.setVisibility(View.GONE);
		}
		diagramLayout.setPadding(margin, 0,margin,0);

		// mainForceTitles[0] shows the frequency label from frequencyTexts and is rewritten by
		// updateMainTitle; the other six titles keep their layout text and only get size and color
		// here.
		mainForceTitles = new TextView[7];
		mainForceTitles[0] = rootView.findViewById(R.id.main_force_title);
		mainForceTitles[0].getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 45);
		mainForceTitles[1] = rootView.findViewById(R.id.inout_page_title);
		mainForceTitles[2] = rootView.findViewById(R.id.inout_percent_title);
		mainForceTitles[3] = rootView.findViewById(R.id.volume_title);
		mainForceTitles[4] = rootView.findViewById(R.id.stock_weight_title);
		mainForceTitles[5] = rootView.findViewById(R.id.turnover_title);
		mainForceTitles[6] = rootView.findViewById(R.id.center_date_title);
		mainForceTitles[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 15));
		mainForceTitles[0].setTextColor(selectedTextColor);
		mainForceTitles[0].setText(frequencyTexts[frequencyIndex]);
		for (int i = 1; i < mainForceTitles.length; i++) {
			mainForceTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 13));
			mainForceTitles[i].setTextColor(grayTextColor);
		}

		// mainForceData[0] gets the large headline size, and updateMainForceData later sets its
		// color from the title.
		mainForceData = new TextView[7];
		mainForceData[0] = rootView.findViewById(R.id.main_force);
		mainForceData[0].getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 45);
		mainForceData[1] = rootView.findViewById(R.id.inout_page_data);
		mainForceData[2] = rootView.findViewById(R.id.inout_percent_data);
		mainForceData[3] = rootView.findViewById(R.id.volume_data);
		mainForceData[4] = rootView.findViewById(R.id.stock_weight_data);
		mainForceData[5] = rootView.findViewById(R.id.turnover_data);
		mainForceData[6] = rootView.findViewById(R.id.center_date_data);
		
		mainForceData[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 32));
		mainForceData[0].setTextColor(Color.WHITE);
		for (int i = 1; i < mainForceData.length; i++) {
			mainForceData[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 13));
			mainForceData[i].setTextColor(selectedTextColor);
		}

		subTabLayout = rootView.findViewById(R.id.sub_tab_layout);
		subTabLayout.getLayoutParams().height = (int)ScreenUtil.scaleSize(activity, 30);

		buyTab = rootView.findViewById(R.id.tab_buy);
		buyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 13));
		buyTab.setTextColor(grayTextColor);
		// Sub tab 0 is buy and 1 is sell; requestMainData sends subTabType + 1, so these go out as
		// "1" and "2". The choice is saved before the request so a restart keeps it.
		buyTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyTab.setBackgroundResource(R.drawable.btn_after_red_pressed);
				buyTab.setTextColor(selectedTextColor);
				sellTab.setTextColor(grayTextColor);
				sellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

				subTabType = 0;
				saveIntSetting(TAG_PREFIX+"subTabType", subTabType);
				requestData();
			}
		});

		sellTab = rootView.findViewById(R.id.tab_sell);
		sellTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 13));
		sellTab.setTextColor(grayTextColor);
		sellTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sellTab.setBackgroundResource(R.drawable.btn_after_green_pressed);
				sellTab.setTextColor(selectedTextColor);
				buyTab.setTextColor(grayTextColor);
				buyTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

				subTabType = 1;
				saveIntSetting(TAG_PREFIX+"subTabType", subTabType);
				requestData();
			}
		});

		// Restores the highlight for the saved sub tab: 0 shows buy selected, and any other value
		// shows sell selected.
		if(subTabType == TAB_BUY_SELL){
			buyTab.setBackgroundResource(R.drawable.btn_after_red_pressed);
			buyTab.setTextColor(selectedTextColor);
			sellTab.setTextColor(grayTextColor);
			sellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

			subTabType =  TAB_BUY_SELL;
		}else{
			sellTab.setBackgroundResource(R.drawable.btn_after_green_pressed);
			sellTab.setTextColor(selectedTextColor);
			buyTab.setTextColor(grayTextColor);
			buyTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		}

        listTitleLayout = (LinearLayout) rootView.findViewById(R.id.list_title);
        listTitleLayout.getLayoutParams().height = (int) ScreenUtil.scaleSize(activity, 18);
        
		listMainTitle = (TextView) rootView.findViewById(R.id.list_main_title);
		listMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 12));
		listMainTitle.setTextColor(grayTextColor);
		listMainTitle.setBackgroundColor(0xff090a0b);
		if(mainTabType == TAB_BUY_SELL) {
			listMainTitle.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 75);
			listMainTitle.setText("券商分點");
		}else{
			listMainTitle.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 40);
			listMainTitle.setText("屬性");
		}

		listSubjects = new TextView[4];
		listSubject1 = (TextView) rootView.findViewById(R.id.list_subject1);
		listSubject2 = (TextView) rootView.findViewById(R.id.list_subject2);
		listSubject3 = (TextView) rootView.findViewById(R.id.list_subject3);
		listSubject4 = (TextView) rootView.findViewById(R.id.list_subject4);
		listSubjects[0] = listSubject1;
		listSubjects[1] = listSubject2;
		listSubjects[2] = listSubject3;
		listSubjects[3] = listSubject4;

		String[] titleSplit;

		if(mainTabType == TAB_BUY_SELL)
            titleSplit = listTitleOptions[listTitleIndex].split(",");
        else
            titleSplit = brokerColumnNames.split(",");

		// List view content for sub force data
		for(int i = 0; i < listSubjects.length; i++){
			listSubjects[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 12));
			listSubjects[i].setTextColor(grayTextColor);

			if(mainTabType == TAB_BUY_SELL) {
                listSubjects[i].setBackgroundColor(0xff182125);
                listSubjects[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }else if(mainTabType == TAB_FOCUS){
                listSubjects[i].setBackgroundColor(0xff090a0b);
                listSubjects[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }

			if(i >= titleSplit.length)
				listSubjects[i].setVisibility(View.GONE);
			else{
				listSubjects[i].setVisibility(View.VISIBLE);
				listSubjects[i].setText(titleSplit[i]);
			}
		}

        listTitleArrow = (ImageView)rootView.findViewById(R.id.listview_title_tab_arrow);
        listTitleArrow.setBackgroundColor(0xff182125);

        // The header row opens the set chooser only in the buy/sell tab; in focus the tap does
        // nothing.
        listTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mainTabType == TAB_BUY_SELL){
                    titlePopup.show();
                    listTitleArrow.setImageDrawable(arrowCloseDrawable);
                }
            }
        });

		// Same explicit bounds as the frequency drawables, for the same setCompoundDrawables
		// reason.
		arrowOpenDrawable = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		arrowOpenDrawable.setBounds(0, 0, (int)ScreenUtil.scaleSize(activity, 15), (int)ScreenUtil.scaleSize(activity, 12));
		arrowCloseDrawable = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		arrowCloseDrawable.setBounds(0, 0, (int)ScreenUtil.scaleSize(activity, 15), (int)ScreenUtil.scaleSize(activity, 12));

        titlePopup = new ListPopupWindow(activity);
        // The chooser is the screen width less 75 dp, the width of the name column, and is
        // anchored on the first header cell.
        titlePopup.setWidth(((int) DisplayUtil.getScreenWidth(activity)) - DisplayUtil.dpToPxInt(activity, 75));
        titlePopup.setModal(true);
        titlePopup.setAnchorView(listSubject1);

        // The adapter takes listTitleIndex as its highlighted row when it is built.
        titlePopup.setAdapter(new TitleTabAdapter(listTitleOptions, false));

        titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                listTitleArrow.setImageDrawable(arrowOpenDrawable);
            }
        });

        dataRecyclerView = rootView.findViewById(R.id.basedata_listview);
        // A vertical, non-reversed list with a custom divider drawable between rows.
        dataRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, RecyclerView.VERTICAL);
        Drawable divider = activity.getResources().getDrawable(R.drawable.recyclerview_divider);
        itemDecoration.setDrawable(divider);
        dataRecyclerView.addItemDecoration(itemDecoration);

        agentAdapter = new AgentRecyclerAdapter();
        focusAdapter = new FocusRecyclerAdapter();

        // A value other than the two tabs leaves no adapter attached until refreshContent runs.
        if(mainTabType == TAB_BUY_SELL){
            dataRecyclerView.setAdapter(agentAdapter);
        }else if(mainTabType == TAB_FOCUS){
            dataRecyclerView.setAdapter(focusAdapter);
        }

		contentLayout = rootView.findViewById(R.id.content_layout);
		noDataText = rootView.findViewById(R.id.no_data_text);
		noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, 16));
		notSupportView = rootView.findViewById(R.id.view_not_support);
		notSupportView.setBackgroundColor(Color.BLACK);
		((TextView) notSupportView.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 16));
		((TextView) notSupportView.findViewById(R.id.text)).setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));

		return rootView;
	}

	/**
	 * Drops Messages already queued on uiHandler so they do not touch the destroyed views, and
	 * unregisters both observer types added in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		uiHandler.removeCallbacksAndMessages(null);

		ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.CHILDFRAGMENT_NOTIFY_FRAM);
		ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.STOCK_AFTER_NOTIFY_OTHER);
	}

	/**
	 * When selfChooseIds and the user-visible hint both hold, the "100054" function check is run
	 * again and data is requested only if it passes. A pending popup then opens whenever the stock
	 * code is known, whatever that check decided.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Show the content only when the function is supported
		if (selfChooseIds && getUserVisibleHint()) {
			if (AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);
				requestData();
			} else {
				contentLayout.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
			}
		}

		if(needShowPopup && stockId != null && stockId.length() > 0){
			needShowPopup = false;
			showDetailPopup();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys mirror the ones onCreate reads back on recreation, so they must change together.
		outState.putString("stkID", stockId);
		outState.putBoolean("needShowCMPintPop", needShowPopup);
		outState.putInt("CMPintPopDType", popDType);
		outState.putInt("CMPintPopFType", popFType);
		outState.putInt("CMPintPopPosition", popPosition);

	}

	/**
	 * Requests the data of the selected main tab.
	 */
	@Override
	protected void requestData() {
		// The base implementation runs first; then exactly one of the two requests goes out, and
		// each of them checks mainTabType again on its own.
		super.requestData();

		if(mainTabType == TAB_BUY_SELL)
			requestMainData();
		else
			requestFocusData();
	}

	/**
	 * Writes the headline title from frequencyTexts; the index must be valid for that array, and
	 * every caller passes frequencyIndex.
	 */
	protected void updateMainTitle(int i) {
		mainForceTitles[0].setText(frequencyTexts[i]);
	}

	@Override
	public void onNotification(EnumSet.ObserverType type, Bundle data,
			Bundle result) {

		if(type == EnumSet.ObserverType.CHILDFRAGMENT_NOTIFY_FRAM){
			// Only a notice naming this fragment's stockId and carrying needPopback sets the
			// pending flag; the popup itself opens later, in setStockItem or onResume.
			if (data.containsKey("idCode") &&
					data.getString("idCode").equals(stockId) &&
					data.containsKey("needPopback")) {
				needShowPopup = data.getBoolean("needPopback");
			}
		}else if(type == EnumSet.ObserverType.STOCK_AFTER_NOTIFY_OTHER){
			// The tab is re-read from settings, not from the bundle, which the tab buttons send as
			// null; only the tab buttons are restyled here, with no redraw or request.
			mainTabType = getIntSetting(TAG_PREFIX+"mainTabType", defaultSubTabType);
			if(mainTabType == TAB_BUY_SELL){
				buySellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
				buySellTab.setTextColor(selectedTextColor);
				focusTab.setTextColor(grayTextColor);
				focusTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
			}else{
				focusTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
				focusTab.setTextColor(selectedTextColor);
				buySellTab.setTextColor(grayTextColor);
				buySellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
			}
		}
	}

	/**
	 * Empty hook called after a row click has launched the detail chart; subclasses can override
	 * it.
	 */
	protected void onItemClicked() {
	}

	/**
	 * Sends the buy/sell broker request and parses the reply.
	 */
	public void requestMainData() {
		// Sends the broker ranking request for the current stock, sub tab and frequency. Example:
		// the sell sub tab (1) with 10日 (index 2) sends "2" and "3". Replies reach uiHandler as
		// what 0 with the parsed result, what 2 when a check fails, and what 1 with timeout text
		// when the connection closes.
		if (!NetworkManager.getInstance().isSocketConnected("S")) {
			return;
		}
		if (AppConfig.enableNativeAfter) {
			if(stockId == null || mainTabType != TAB_BUY_SELL)
				return;

			String telegramBody = StockIdTable.getTelegramWithRange("SpCMPoint",stockId, String.valueOf(subTabType + 1), String.valueOf(frequencyIndex + 1));
			int resultCode =PublishTelegram.getInstance().send("S", telegramBody,
					new PacketListener() {
						@Override
						public void onResponse(TelegramResponse telegram) {
							String rtnCode = ParserTelegram.getReturnCode(ByteUtil.decode(telegram.data));
							// Success needs zero error and sub-error codes plus the "000" return
							// code read from the decoded payload.
							if ((telegram.errorCode == 0) && (telegram.subErrorCode == 0) && rtnCode.equals("000")) {
								if (DEBUG) {
									Log.d(TAG_PREFIX, "telegramData.content=" + ByteUtil.decode(telegram.data));
								}
								// 解析
								NativeCMPointTotalData cmPointResult = RDXParser.parseCMPoint(ByteUtil.decode(telegram.data));

								// The result travels in obj so uiHandler stores it as the buy/sell
								// cache.
								Message message = uiHandler.obtainMessage();
								message.what = 0;
								message.obj = cmPointResult;
								uiHandler.sendMessage(message);

							} else {
								Message message = uiHandler.obtainMessage();
								message.what = 2;
								uiHandler.sendMessage(message);
							}
						}

						@Override
						public void onClosed() {
							Message message = uiHandler.obtainMessage();
							message.what = 1;
							message.obj = properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
							uiHandler.sendMessage(message);
						}
					});

            // A negative result from send means the request did not go out, so an error text is
            // shown and the progress dialog is dismissed here.
            if (resultCode < 0) {
				DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, resultCode));
				loadingIndicator.dismissProgressDialog();
			}
		}
	}

	/**
	 * Feeds frequencyPopup one row per frequency label and highlights the selected row. A click on
	 * a different row updates frequencyIndex, redraws, relabels, saves, requests new data and
	 * closes the popup; a click on the row already selected does nothing and leaves the popup
	 * open.
	 */
	protected class FrequencyAdapter extends BaseAdapter {
		String prefix = "";
		String[] items;
		boolean isFrequencyList;
		int selectedIndex;

		public FrequencyAdapter(String[] items, boolean isFrequencyList) {
			this.items = items;
			this.isFrequencyList = isFrequencyList;
			// selectedIndex is a copy that stays in step with frequencyIndex only through this
			// adapter's own clicks.
			selectedIndex = frequencyIndex;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so the background and the click listener are set again on
			// every call so that no row keeps another row's state.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
			}

			TextView itemText = convertView.findViewById(R.id.textview_item);
			itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 12));
			itemText.setText(prefix + items[position]);

			if (position == selectedIndex) {
				itemText.setBackgroundColor(0xff0c8bce);
			} else {
				itemText.setBackgroundColor(0xff2d3236);
			}

			itemText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedIndex != position) {
						selectedIndex = position;
						frequencyIndex = position;

						// The redraw is posted before the label and field updates below but runs
						// later on uiHandler, where it reads frequencyIndex, which is already set.
						Message message = uiHandler.obtainMessage();
						message.what = 0;
						uiHandler.sendMessage(message);

						frequencyText.setText(frequencyOptions[selectedIndex]);
						updateMainTitle(frequencyIndex);
						saveIntSetting(TAG_PREFIX + "frequencyIndex", frequencyIndex);
						requestData();
						frequencyPopup.dismiss();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Lists the five header sets in titlePopup, each row showing three or four labels, with the
	 * fourth hidden for three-label sets. Picking a new set updates and saves listTitleIndex,
	 * rewrites the header cells directly and rebinds the agent rows, so the columns switch without
	 * a new request.
	 */
	protected class TitleTabAdapter extends BaseAdapter {
		String prefix = "";
		String[] items;
		boolean isFrequencyList;
		int selectedIndex;

		public TitleTabAdapter(String[] items, boolean isFrequencyList) {
			this.items = items;
			this.isFrequencyList = isFrequencyList;
			selectedIndex = listTitleIndex;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item_tab_v2, parent, false);
			}

			// Each option needs at least three comma-separated labels, because indexes 0 to 2 are
			// read without a length check.
			String[] titleSplit = items[position].split(",");

			TextView item1 = convertView.findViewById(R.id.lab_item1);
			item1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 12));
			item1.setText(prefix + titleSplit[0]);

			TextView item2 = convertView.findViewById(R.id.lab_item2);
			item2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 12));
			item2.setText(prefix + titleSplit[1]);

			TextView item3 = convertView.findViewById(R.id.lab_item3);
			item3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 12));
			item3.setText(prefix + titleSplit[2]);

			TextView item4 = convertView.findViewById(R.id.lab_item4);
			item4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 12));
			if (titleSplit.length > 3) {
				item4.setVisibility(View.VISIBLE);
				item4.setText(prefix + titleSplit[3]);
			} else {
				item4.setVisibility(View.GONE);
			}

			if (position == selectedIndex) {
				convertView.setBackgroundColor(0xff0c8bce);
			} else {
				convertView.setBackgroundColor(0xff2d3236);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click on the set already selected does nothing and leaves the popup open.
					if (selectedIndex != position) {
						selectedIndex = position;
						String[] selectedTitles = items[position].split(",");

						listTitleIndex = position;
						saveIntSetting(TAG_PREFIX + "listviewTitleIndex", listTitleIndex);

						for (int i = 0; i < listSubjects.length; i++) {
							if (i >= selectedTitles.length) {
								listSubjects[i].setVisibility(View.GONE);
							} else {
								listSubjects[i].setVisibility(View.VISIBLE);
								listSubjects[i].setText(selectedTitles[i]);
							}
						}

						titlePopup.dismiss();

						// Only one adapter is refreshed: agentAdapter when it exists, the list
						// adapter otherwise.
						if (agentAdapter != null) {
							agentAdapter.notifyDataSetChanged();
						} else if (agentListAdapter != null) {
							agentListAdapter.notifyDataSetChanged();
						}

						updateMainTitle(frequencyIndex);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Binds one row per broker branch of the buy/sell result: the branch name plus four value
	 * columns chosen by listTitleIndex. setData stores the result and computes text size, name
	 * width and the remaining content width. Holders read these values when they are built, which
	 * holds up because getItemCount stays 0 until setData has stored a result.
	 */
	public class AgentRecyclerAdapter extends RecyclerView.Adapter<AgentRecyclerAdapter.AgentViewHolder>{
		DecimalFormat numberFormat;

		private int dateWidth, contentWidth, columnWidth, textSize;
		protected NativeCMPointTotalData totalData;

		private final int textColor = 0xffe1e1e1,
				bgColor = 0xff111416,
				altColor = 0xff283337;

		public AgentRecyclerAdapter(){
			numberFormat = new DecimalFormat("#,###");
		}

		@Override
		public int getItemCount() {
			if(totalData != null && totalData.agentDatas != null)
				return totalData.agentDatas.size();
			return 0;
		}

		class AgentViewHolder extends RecyclerView.ViewHolder{

			TextView dateText,valueText1,valueText2,valueText3, valueText4;

			/**
			 * Sizes are applied once per holder from the adapter's current values, so a later
			 * change in textSize or dateWidth reaches only newly created holders.
			 */
			public AgentViewHolder(View itemView) {
				super(itemView);

				dateText = itemView.findViewById(R.id.item_date);
				dateText.getLayoutParams().width = dateWidth;
				valueText1 = itemView.findViewById(R.id.item_one);
				valueText1.setMaxLines(1);
				valueText2 = itemView.findViewById(R.id.item_two);
				valueText2.setMaxLines(1);
				valueText3 = itemView.findViewById(R.id.item_three);
				valueText3.setMaxLines(1);
				valueText4 = itemView.findViewById(R.id.item_four);
				valueText4.setMaxLines(1);
				((LinearLayout.LayoutParams)valueText4.getLayoutParams()).weight = 1.2f;
				dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				valueText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				valueText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				valueText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				valueText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

				itemView.getLayoutParams().height = (int)ScreenUtil.scaleSize(activity, 32);
				int padding = DisplayUtil.dpToPxInt(activity, 5);
				itemView.setPadding(padding, 0,padding,0);
			}
		}

		@Override
		public void onBindViewHolder(AgentViewHolder holder, int position) {

            // Fourth-column visibility and the third column's weight are set on every bind, in
            // both branches, because a recycled holder may come from the other layout. Example:
            // contentWidth 800 px gives columnWidth 250 for the three-column set 4 and 200 for the
            // four-column sets.
            if(listTitleIndex == 4){
                holder.valueText4.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams)holder.valueText3.getLayoutParams()).weight = 1.2f;
                columnWidth = (int)(contentWidth/3.2);
            }else {
                holder.valueText4.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams)holder.valueText3.getLayoutParams()).weight = 1;
                columnWidth = contentWidth/4;
            }

			// Missing data or a position past the list shows "--" in all five cells.
			if(totalData == null || totalData.agentDatas == null || position >= totalData.agentDatas.size()){
				holder.dateText.setText("--");
				holder.valueText1.setText("--");
				holder.valueText2.setText("--");
				holder.valueText3.setText("--");
				holder.valueText4.setText("--");

			}else {
				NativeCMPointAgentData agentData = totalData.agentDatas.get(position);
				holder.dateText.setText(agentData.agentName);
				// The branch code is stored as the name cell's tag, and the row click reads it
				// back as the point value.
				holder.dateText.setTag(agentData.agentCode);

				// 買賣超,買張,賣張,成交比重
				if(listTitleIndex == 0) {
					// Net lots and deal weight are colored up or down against "0"; deal weight
					// gets a "%" suffix without number formatting.
					ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.netBuySellStr, numberFormat),
								 calcColumnWidth(holder.valueText1, columnWidth),
							textSize, NumberUtil.getUpDownColor("0", agentData.netBuySellStr));
					ScreenUtil.fitText(holder.valueText2, formatNumber(agentData.buyStr, numberFormat),
								 calcColumnWidth(holder.valueText2, columnWidth),
							textSize, textColor);
					ScreenUtil.fitText(holder.valueText3, formatNumber(agentData.sellStr, numberFormat),
								 calcColumnWidth(holder.valueText3, columnWidth),
							textSize, textColor);
					ScreenUtil.fitText(holder.valueText4, agentData.dealWeightStr + "%",
							calcColumnWidth(holder.valueText4, columnWidth),
							textSize, NumberUtil.getUpDownColor("0", agentData.dealWeightStr));
				}else if(listTitleIndex == 1) {
					// Ratios are shown as received with "%"; average prices go through
					// formatNumber, so decimal prices stay as received because parseInt rejects
					// them.
					ScreenUtil.fitText(holder.valueText1, agentData.buyWeightStr + "%" ,
								 calcColumnWidth(holder.valueText1, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText2, agentData.sellWeightStr + "%",
								 calcColumnWidth(holder.valueText2, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText3, formatNumber(agentData.averageBuyPriceStr, numberFormat),
								 calcColumnWidth(holder.valueText3, columnWidth),
							textSize, textColor);
					ScreenUtil.fitText(holder.valueText4, formatNumber(agentData.averageSellPriceStr, numberFormat),
								 calcColumnWidth(holder.valueText4, columnWidth),
							textSize, textColor);
				}else if(listTitleIndex == 2){
					// If coloring the net amount throws, the catch colors it from its formatted
					// text: "0", "-", "--", empty or null use getChangeColor("0", "0"), and empty
					// or null also print the stack trace; a leading "-" uses ("0", "-1") and any
					// other text ("0", "1").
					try{
						ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.buySellTotalPriceStr, numberFormat),
								     calcColumnWidth(holder.valueText1, columnWidth),
								textSize, NumberUtil.getUpDownColor("0", agentData.buySellTotalPriceStr));
					}catch(Exception ex){
						String value = formatNumber(agentData.buySellTotalPriceStr, numberFormat);
						if(value == null || value.length() <= 0 || value.equals("0") || value.equals("-") || value.equals("--")){

							if(value != null && value.length() > 0 && (value.equals("0") || value.equals("-") || value.equals("--"))){
								ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.buySellTotalPriceStr, numberFormat),
										     calcColumnWidth(holder.valueText1, columnWidth),
									textSize, ByteUtil.getChangeColor("0", "0"));
							}else{
								ex.printStackTrace();

								ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.buySellTotalPriceStr, numberFormat),
										     calcColumnWidth(holder.valueText1, columnWidth),
									textSize, ByteUtil.getChangeColor("0", "0"));
							}

						}else{
							if(value.startsWith("-")){
								ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.buySellTotalPriceStr, numberFormat),
									         calcColumnWidth(holder.valueText1, columnWidth),
									textSize, ByteUtil.getChangeColor("0", "-1"));
							}else{
								ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.buySellTotalPriceStr, numberFormat),
									         calcColumnWidth(holder.valueText1, columnWidth),
									textSize, ByteUtil.getChangeColor("0", "1"));
							}
						}
					}

					ScreenUtil.fitText(holder.valueText2, formatNumber(agentData.buyTotalPriceStr, numberFormat),
							     calcColumnWidth(holder.valueText2, columnWidth),
						textSize, textColor);
					ScreenUtil.fitText(holder.valueText3, formatNumber(agentData.sellTotalPriceStr, numberFormat),
							     calcColumnWidth(holder.valueText3, columnWidth),
						textSize, textColor);
					// Net profit is colored up or down against "0", like net lots.
					ScreenUtil.fitText(holder.valueText4, formatNumber(agentData.netProfitStr, numberFormat),
							     calcColumnWidth(holder.valueText4, columnWidth),
						textSize, NumberUtil.getUpDownColor("0", agentData.netProfitStr));
				}else if(listTitleIndex == 3){
					ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.averageBuyVolStr, numberFormat), calcColumnWidth(holder.valueText1, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText2, formatNumber(agentData.averageSellVolStr, numberFormat), calcColumnWidth(holder.valueText2, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText3, formatNumber(agentData.buyTransctionCountStr, numberFormat), calcColumnWidth(holder.valueText3, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText4, formatNumber(agentData.sellTransctionCountStr, numberFormat), calcColumnWidth(holder.valueText4, columnWidth), textSize, textColor);
				}else if(listTitleIndex == 4){
					ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.averageBuyDataStr, numberFormat), calcColumnWidth(holder.valueText1, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText2, formatNumber(agentData.averageSellDataStr, numberFormat), calcColumnWidth(holder.valueText2, columnWidth), textSize, textColor);
					// The volume cell's fit width is 1.2 times columnWidth, matching its 1.2
					// weight here: columnWidth 250 becomes 300, which an unmeasured cell turns
					// into 255.0. The hidden fourth cell is emptied.
					ScreenUtil.fitText(holder.valueText3, formatNumber(agentData.volumeStr, numberFormat), calcColumnWidth(holder.valueText3, (int)(columnWidth * 1.2)), textSize, textColor);
					holder.valueText4.setText("");
				}else{
					// A listTitleIndex outside 0 to 4 shows placeholders in every cell.
					holder.dateText.setText("--");
					holder.valueText1.setText("--");
					holder.valueText2.setText("--");
					holder.valueText3.setText("--");
					holder.valueText4.setText("--");
				}
			}

			holder.dateText.invalidate();
			holder.valueText1.invalidate();
			holder.valueText2.invalidate();
			holder.valueText3.invalidate();
			holder.valueText4.invalidate();

            // A row click first sends request code 1099 to the parent fragment, then asks
            // loadingIndicator to open TechniqueDiagramAfter with pushReady, frequencyIndex as
            // d_type, subTabType as f_type and the branch code as point, and finally broadcasts
            // the reset notice. The tag is read at click time, so a rebound holder sends its
            // current branch.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentFragment().onActivityResult(1099, 0, null);

                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    Bundle config = new Bundle();
                    config.putParcelable("stkItem", pushReady);
                    config.putInt("d_type", frequencyIndex);
                    config.putInt("f_type", subTabType);
                    config.putString("point", (String) holder.dateText.getTag());
                    config.putBoolean("NewStockDetail", true);
                    data.putString("FunctionEvent", "TechniqueDiagramAfter");

                    data.putBundle("Config", config);

                    loadingIndicator.doFunctionEvent(data);

                    onItemClicked();

                    notifyResetFragment();

                }
            });
        }

		@Override
		public AgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View rootView = activity.getLayoutInflater().inflate(R.layout.sp_native_cmpoint_listview_four_item, parent, false);

			AgentViewHolder holder = new AgentViewHolder(rootView);

			return holder;
		}

		/**
		 * Sizes are recomputed on every call; contentWidth is the screen width less the 75 dp name
		 * column, so on a 1080 px screen where 75 dp is 225 px it is 855.
		 */
		public void setData(NativeCMPointTotalData totalData){
			this.totalData = totalData;
			textSize = (int) ScreenUtil.scaleSize(activity, 13);
			dateWidth = DisplayUtil.dpToPxInt(activity, 75);
			contentWidth = (int) ScreenUtil.getScreenWidth(activity) - dateWidth;
		}
	}

    /**
     * Binds one row per focus category: the category text on the left and three brokers, each with
     * its name above and its net lots below. Each broker cell carries its branch code and the
     * category's index in subjectNames as view tags, and one shared listener opens the detail
     * chart for that broker and category.
     */
    public class FocusRecyclerAdapter extends RecyclerView.Adapter<FocusRecyclerAdapter.FocusViewHolder> {

        DecimalFormat numberFormat;
        private int dateWidth, textSize;
        private NativeCMPointFocusTotalData totalData;

        private final int textColor = 0xffe1e1e1,
                bgColor = 0xff111416,
                altColor = 0xff283337;

        /**
         * Fourteen category labels; a status's index here is sent as f_type, so reordering the
         * array changes which detail each tap opens.
         */
        private String [] subjectNames = {"買超", "賣超", "買張", "賣張", "買金額", "賣金額", "交易量",
                "獲利", "虧損", "囤貨", "出貨", "贏家", "輸家", "作量"};

        /**
         * Keys for setTag(int, Object): the first stores the category index, the second the branch
         * code.
         */
        private final int tagTypeKey = 0x10000001;
        private final int tagPointKey = 0x10000002;

        public FocusRecyclerAdapter(){
            numberFormat = new DecimalFormat("#,###");
        }

        @Override
        public int getItemCount() {
            if(totalData != null && totalData.focusDatas != null)
                return totalData.focusDatas.size();
            return 0;
        }

        class FocusViewHolder extends RecyclerView.ViewHolder{

            TextView subjectText, item1Value, item2Value, item3Value, item1Sub, item2Sub, item3Sub;
            LinearLayout layout1, layout2, layout3;

            /**
             * Like the agent holders, these read dateWidth and textSize from the adapter when
             * built, so setData must have run by then.
             */
            public FocusViewHolder(View itemView) {
                super(itemView);

                itemView.getLayoutParams().height = (int)ScreenUtil.scaleSize(activity, 50);
                subjectText = itemView.findViewById(R.id.item_subject);
                subjectText.getLayoutParams().width = dateWidth;
                layout1 = itemView.findViewById(R.id.item_1_layout);
                layout2 = itemView.findViewById(R.id.item_2_layout);
                layout3 = itemView.findViewById(R.id.item_3_layout);

                item1Value = itemView.findViewById(R.id.item_1);
                item2Value = itemView.findViewById(R.id.item_2);
                item3Value = itemView.findViewById(R.id.item_3);

                item1Sub = itemView.findViewById(R.id.item_1_sub);
                item2Sub = itemView.findViewById(R.id.item_2_sub);
                item3Sub = itemView.findViewById(R.id.item_3_sub);

                subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                item1Value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                item2Value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                item3Value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                item1Sub.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                item2Sub.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                item3Sub.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }

        @Override
        public void onBindViewHolder(FocusViewHolder holder, int position) {

            // Placeholder rows also drop the click listeners, so a recycled holder cannot open the
            // broker of an earlier row.
            if(totalData == null || totalData.focusDatas == null || position >= totalData.focusDatas.size()){
                holder.subjectText.setText("--");
                holder.item1Value.setText("--");
                holder.item2Value.setText("--");
                holder.item3Value.setText("--");

                holder.item1Sub.setText("--");
                holder.item2Sub.setText("--");
                holder.item3Sub.setText("--");

                holder.layout1.setOnClickListener(null);
                holder.layout2.setOnClickListener(null);
                holder.layout3.setOnClickListener(null);

            }else{

                NativeCMPointFocusData focusData = totalData.focusDatas.get(position);
                // Each row needs at least three entries in focusAgents, because indexes 0 to 2 are
                // read without checks.
                ScreenUtil.fitTextNoColor(holder.subjectText,  focusData.status,
                             holder.subjectText.getWidth(), textSize);

                // Broker cells are fitted to a fixed 85 dp, not to the cell's measured width.
                int width = DisplayUtil.dpToPxInt(activity, 85);
                ScreenUtil.fitTextWithColor(holder.item1Value, focusData.focusAgents[0].agentName,
                             width, textSize, textColor);
                ScreenUtil.fitTextWithColor(holder.item2Value, focusData.focusAgents[1].agentName,
                             width, textSize, textColor);
                ScreenUtil.fitTextWithColor(holder.item3Value, focusData.focusAgents[2].agentName,
                             width, textSize, textColor);

                ScreenUtil.fitTextWithColor(holder.item1Sub, formatNumber(focusData.focusAgents[0].netBuySellStr, numberFormat),
                             width, textSize,
                        NumberUtil.getUpDownColor("0", focusData.focusAgents[0].netBuySellStr));
                ScreenUtil.fitTextWithColor(holder.item2Sub, formatNumber(focusData.focusAgents[1].netBuySellStr, numberFormat),
                             width, textSize,
                        NumberUtil.getUpDownColor("0", focusData.focusAgents[1].netBuySellStr));
                ScreenUtil.fitTextWithColor(holder.item3Sub, formatNumber(focusData.focusAgents[2].netBuySellStr, numberFormat),
                             width, textSize,
                        NumberUtil.getUpDownColor("0", focusData.focusAgents[2].netBuySellStr));

                holder.layout1.setTag(tagPointKey, focusData.focusAgents[0].agentCode);
                holder.layout2.setTag(tagPointKey, focusData.focusAgents[1].agentCode);
                holder.layout3.setTag(tagPointKey, focusData.focusAgents[2].agentCode);

                // The category tag starts at -1 and is replaced by the first matching label, while
                // a null status stores null; the listener acts only on values above -1. Example:
                // status 囤貨 matches index 9, which is sent as f_type 9.
                if(focusData.status != null){
                    holder.layout1.setTag(tagTypeKey, -1);
                    holder.layout2.setTag(tagTypeKey, -1);
                    holder.layout3.setTag(tagTypeKey, -1);

                    for(int i = 0; i < subjectNames.length; i++){

                        if(subjectNames[i].equals(focusData.status)){
                            holder.layout1.setTag(tagTypeKey, i);
                            holder.layout2.setTag(tagTypeKey, i);
                            holder.layout3.setTag(tagTypeKey, i);
                            break;
                        }
                    }
                }else{
                    holder.layout1.setTag(tagTypeKey, null);
                    holder.layout2.setTag(tagTypeKey, null);
                    holder.layout3.setTag(tagTypeKey, null);
                }

                holder.layout1.setOnClickListener(itemClickListener);
                holder.layout2.setOnClickListener(itemClickListener);
                holder.layout3.setOnClickListener(itemClickListener);
            }

            holder.subjectText.invalidate();

            holder.item1Value.invalidate();
            holder.item2Value.invalidate();
            holder.item3Value.invalidate();

            holder.item1Sub.invalidate();
            holder.item2Sub.invalidate();
            holder.item3Sub.invalidate();
        }

        /**
         * Reads both tags back from the tapped cell and, for a known category, opens
         * TechniqueDiagramAfter with a fixed d_type of 5, the category index as f_type and the
         * branch code as point. Unlike the buy/sell row click, it makes no onActivityResult call
         * on the parent first.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer type = (Integer)v.getTag(tagTypeKey);
                String point = (String)v.getTag(tagPointKey);

                if(type != null && type > -1){

                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    Bundle config = new Bundle();
                    config.putParcelable("stkItem", pushReady);
                    config.putInt("d_type", 5);
                    config.putInt("f_type", type);
                    config.putString("point", point);
                    config.putBoolean("NewStockDetail", true);
                    data.putString("FunctionEvent", "TechniqueDiagramAfter");

                    data.putBundle("Config", config);

                    loadingIndicator.doFunctionEvent(data);

                    onItemClicked();

                    notifyResetFragment();
                }
            }
        };

        @Override
        public FocusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View rootView = activity.getLayoutInflater().inflate(R.layout.sp_native_cmpoint_focus_listview_item, parent, false);

            FocusViewHolder holder = new FocusViewHolder(rootView);

            return holder;
        }

        /**
         * Focus rows use a larger 15-unit text and a 40 dp category column, the width
         * refreshContent also gives the header's name cell.
         */
        public void setData(NativeCMPointFocusTotalData totalData){

            this.totalData = totalData;
            textSize = (int) ScreenUtil.scaleSize(activity, 15);
            dateWidth = DisplayUtil.dpToPxInt(activity, 40);
        }
    }

	/**
	 * ListView version of AgentRecyclerAdapter with the same column rules, keeping its cells in an
	 * AgentRowHolder stored as the row's tag. Rows built before setData would read zero widths and
	 * sizes, but getCount stays 0 until a result is set.
	 */
	public class AgentListAdapter extends BaseAdapter{
		DecimalFormat numberFormat;

		private int dateWidth, contentWidth, columnWidth, textSize;
		protected NativeCMPointTotalData totalData;
		private final int textColor = 0xffe1e1e1,
				bgColor = 0xff111416,
				altColor = 0xff283337;

		public AgentListAdapter(){
			numberFormat = new DecimalFormat("#,###");
		}

		public void setData(NativeCMPointTotalData totalData){
			this.totalData = totalData;
			textSize = (int) ScreenUtil.scaleSize(activity, 13);
			dateWidth = DisplayUtil.dpToPxInt(activity, 75);
			contentWidth = (int) ScreenUtil.getScreenWidth(activity) - dateWidth;
		}

		@Override
		public int getCount() {
			if(totalData != null && totalData.agentDatas != null)
				return totalData.agentDatas.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Uses totalData without a check, so it is only valid for positions below getCount.
			return totalData.agentDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row gets its height, padding, holder tag and cell sizes once; a reused row
			// keeps them, and only per-bind state is reset below.
			if(convertView == null){
				AgentRowHolder holder = new AgentRowHolder();
				convertView  = activity.getLayoutInflater().inflate(R.layout.sp_native_cmpoint_listview_four_item, parent, false);

				convertView.getLayoutParams().height = (int)ScreenUtil.scaleSize(activity, 32);
				int padding = DisplayUtil.dpToPxInt(activity, 5);
				convertView.setPadding(padding, 0,padding,0);
				convertView.setTag(holder);

				holder.dateText = convertView.findViewById(R.id.item_date);
				holder.dateText.getLayoutParams().width = dateWidth;
				holder.valueText1 = convertView.findViewById(R.id.item_one);
				holder.valueText1.setMaxLines(1);
				holder.valueText2 = convertView.findViewById(R.id.item_two);
				holder.valueText2.setMaxLines(1);
                holder.valueText3 = convertView.findViewById(R.id.item_three);
                holder.valueText3.setMaxLines(1);
                holder.valueText4 = convertView.findViewById(R.id.item_four);
                holder.valueText4.setMaxLines(1);
                ((LinearLayout.LayoutParams)holder.valueText4.getLayoutParams()).weight = 1.2f;
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.valueText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.valueText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.valueText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.valueText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}

            AgentRowHolder holder = (AgentRowHolder)convertView.getTag();

            // Same per-bind column switch as the recycler: for set 4 the fourth cell is hidden,
            // the third widened, and columnWidth is contentWidth / 3.2 instead of / 4.
            if(listTitleIndex == 4){
                holder.valueText4.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams)holder.valueText3.getLayoutParams()).weight = 1.2f;
                columnWidth = (int)(contentWidth/3.2);
            }else {
                holder.valueText4.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams)holder.valueText3.getLayoutParams()).weight = 1;
                columnWidth = contentWidth/4;
            }
            
			if(totalData == null || totalData.agentDatas == null || position >= totalData.agentDatas.size()){
				holder.dateText.setText("--");
				holder.valueText1.setText("--");
				holder.valueText2.setText("--");
				holder.valueText3.setText("--");
                holder.valueText4.setText("--");

			}else {
				NativeCMPointAgentData agentData = totalData.agentDatas.get(position);
				holder.dateText.setText(agentData.agentName);
				holder.dateText.setTag(agentData.agentCode);

				// 買賣超,買張,賣張,成交比重
				if(listTitleIndex == 0) {
					ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.netBuySellStr, numberFormat),
								 calcColumnWidth(holder.valueText1, columnWidth),
							textSize, NumberUtil.getUpDownColor("0", agentData.netBuySellStr));
					ScreenUtil.fitText(holder.valueText2, formatNumber(agentData.buyStr, numberFormat),
								 calcColumnWidth(holder.valueText2, columnWidth),
							textSize, textColor);
					ScreenUtil.fitText(holder.valueText3, formatNumber(agentData.sellStr, numberFormat),
								 calcColumnWidth(holder.valueText3, columnWidth),
							textSize, textColor);
					ScreenUtil.fitText(holder.valueText4, agentData.dealWeightStr + "%",
							calcColumnWidth(holder.valueText4, columnWidth),
							textSize, NumberUtil.getUpDownColor("0", agentData.dealWeightStr));
				}else if(listTitleIndex == 1) {
					ScreenUtil.fitText(holder.valueText1, agentData.buyWeightStr + "%" ,
								 calcColumnWidth(holder.valueText1, columnWidth),
							textSize, textColor);
					ScreenUtil.fitText(holder.valueText2, agentData.sellWeightStr + "%",
								 calcColumnWidth(holder.valueText2, columnWidth),
							textSize, textColor);
					ScreenUtil.fitText(holder.valueText3, formatNumber(agentData.averageBuyPriceStr, numberFormat),
								 calcColumnWidth(holder.valueText3, columnWidth),
							textSize, textColor);
					ScreenUtil.fitText(holder.valueText4, formatNumber(agentData.averageSellPriceStr, numberFormat),
								 calcColumnWidth(holder.valueText4, columnWidth),
							textSize, textColor);
				}else if(listTitleIndex == 2){
					try{
						ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.buySellTotalPriceStr, numberFormat),
								     calcColumnWidth(holder.valueText1, columnWidth),
							textSize, NumberUtil.getUpDownColor("0", agentData.buySellTotalPriceStr));
					}catch(Exception ex){
						// Same fallback coloring as the recycler version when coloring the net
						// amount throws.
						String value = formatNumber(agentData.buySellTotalPriceStr, numberFormat);
						if(value == null || value.length() <= 0 || value.equals("0") || value.equals("-") || value.equals("--")){

							if(value != null && value.length() > 0 && (value.equals("0") || value.equals("-") || value.equals("--"))){
								ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.buySellTotalPriceStr, numberFormat),
										     calcColumnWidth(holder.valueText1, columnWidth),
									textSize, ByteUtil.getChangeColor("0", "0"));
							}else{
								ex.printStackTrace();

								ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.buySellTotalPriceStr, numberFormat),
										     calcColumnWidth(holder.valueText1, columnWidth),
									textSize, ByteUtil.getChangeColor("0", "0"));
							}

						}else{
							if(value.startsWith("-")){
								ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.buySellTotalPriceStr, numberFormat),
									         calcColumnWidth(holder.valueText1, columnWidth),
									textSize, ByteUtil.getChangeColor("0", "-1"));
							}else{
								ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.buySellTotalPriceStr, numberFormat),
									         calcColumnWidth(holder.valueText1, columnWidth),
									textSize, ByteUtil.getChangeColor("0", "1"));
							}
						}
					}
					ScreenUtil.fitText(holder.valueText2, formatNumber(agentData.buyTotalPriceStr, numberFormat),
							     calcColumnWidth(holder.valueText2, columnWidth),
						textSize, textColor);
					ScreenUtil.fitText(holder.valueText3, formatNumber(agentData.sellTotalPriceStr, numberFormat),
							     calcColumnWidth(holder.valueText3, columnWidth),
						textSize, textColor);
					ScreenUtil.fitText(holder.valueText4, formatNumber(agentData.netProfitStr, numberFormat),
							     calcColumnWidth(holder.valueText4, columnWidth),
						textSize, NumberUtil.getUpDownColor("0", agentData.netProfitStr));
				}else if(listTitleIndex == 3){
					ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.averageBuyVolStr, numberFormat), calcColumnWidth(holder.valueText1, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText2, formatNumber(agentData.averageSellVolStr, numberFormat), calcColumnWidth(holder.valueText2, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText3, formatNumber(agentData.buyTransctionCountStr, numberFormat), calcColumnWidth(holder.valueText3, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText4, formatNumber(agentData.sellTransctionCountStr, numberFormat), calcColumnWidth(holder.valueText4, columnWidth), textSize, textColor);
				}else if(listTitleIndex == 4){
					ScreenUtil.fitText(holder.valueText1, formatNumber(agentData.averageBuyDataStr, numberFormat), calcColumnWidth(holder.valueText1, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText2, formatNumber(agentData.averageSellDataStr, numberFormat), calcColumnWidth(holder.valueText2, columnWidth), textSize, textColor);
					ScreenUtil.fitText(holder.valueText3, formatNumber(agentData.volumeStr, numberFormat), calcColumnWidth(holder.valueText3, (int)(columnWidth * 1.2)), textSize, textColor);
					holder.valueText4.setText("");
				}else{
					holder.dateText.setText("--");
					holder.valueText1.setText("--");
					holder.valueText2.setText("--");
					holder.valueText3.setText("--");
					holder.valueText4.setText("--");
				}
			}

			holder.dateText.invalidate();
			holder.valueText1.invalidate();
			holder.valueText2.invalidate();
			holder.valueText3.invalidate();
            holder.valueText4.invalidate();

            // The click reads the holder back from the row's tag rather than capturing it, then
            // follows the same launch steps as the recycler rows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentFragment().onActivityResult(1099, 0, null);

                    AgentRowHolder holder = (AgentRowHolder) v.getTag();

                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    Bundle config = new Bundle();
                    config.putParcelable("stkItem", pushReady);
                    config.putInt("d_type", frequencyIndex);
                    config.putInt("f_type", subTabType);
                    config.putString("point", (String) holder.dateText.getTag());
                    config.putBoolean("NewStockDetail", true);
                    data.putString("FunctionEvent", "TechniqueDiagramAfter");

                    data.putBundle("Config", config);

                    loadingIndicator.doFunctionEvent(data);

                    onItemClicked();

                    notifyResetFragment();

                }
            });

            return convertView;
        }
    }

	/**
	 * Cell cache for AgentListAdapter rows; dateText also carries the branch code as its tag for
	 * the row click.
	 */
	private class AgentRowHolder{
		TextView dateText,valueText1,valueText2,valueText3, valueText4;
	}
}
