/*
 * Shows legal-person figures for one stock code in a fragment with two main tabs, each owning a
 * panel of four period buttons, an AfterMarketLegalDiagram, a title row and list views. onCreate
 * reads titles, sizes and saved tab indexes from properties, preferences or the saved state;
 * onCreateView builds both panels, and a one-shot layout listener sizes them once rootView has a
 * height. onResume and refreshData send a query through PublishTelegram, and telegramListener
 * parses the reply into legalData and feeds the panel of the current main tab. View changes are
 * queued to messageHandler by the msg constants rather than made directly.
 */
package com.drateto.function;

import android.content.Intent;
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
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import observer.ObserverHub;
import observer.StockChangeListener;
import request.RequestBuilder;
import theme.ThemeColors2;
import storage.PreferenceStore;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.LegalPersonData;
import com.drateto.variable.object.LegalPersonRow;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.AfterMarketLegalDiagram;
import com.drateto.widget.DratetoButton;

/**
 * Gets stock changes through onStockItemChanged and window events through onNotification. Almost
 * every field comes in a left/right pair, and the left and right code paths mirror each other,
 * differing mainly in heights, which title cells carry bullets, and which lists are shown.
 */
public class LegalPersonFragment extends BaseFragment implements StockChangeListener {

	/**
	 * Inflated in onCreateView; every findViewById lookup and the heights in layoutLeftTab and
	 * layoutRightTab read from it. Its height is 0 until the first layout pass, which is why the
	 * first sizing waits for a global layout listener.
	 */
	private View rootView;
	private final boolean useLegacyLayout = false;
	private final String functionName = "LegalPerson";

	/**
	 * Created only for active fragments in onCreateView; the touch listeners on the root view and
	 * the lists pass every event to it, so a double tap reaches DoubleTapListener.
	 */
	private GestureDetector gestureDetector;

	/**
	 * Set true in onCreate and cleared by telegramListener on the first successful reply;
	 * refreshData sends nothing while it is true.
	 */
	private boolean dataPending;

	/**
	 * Latest parsed reply, null until the first success. fillLeftTable, fillRightTable and
	 * bindLegalSummary read it, and the diagrams and adapters get the same object.
	 */
	private LegalPersonData legalData;
	/**
	 * Code passed to requestLegalData. It starts as an empty string on a fresh start and becomes
	 * an empty string again when onStockItemChanged gets a null code.
	 */
	private String idCode;

	/**
	 * Sizes below are in dp and go through DisplayUtil.dpToPx before use; for example 30 dp is 90
	 * px at density 3.
	 */
	private final int tabHeight = 30;
	private final int periodTextSize = 14;
	private final int listTextSize = 14;
	/**
	 * Used both for the list/diagram switch icon's width and height and for itemHeight.
	 */
	private final int tabIconSize = 30;
	/**
	 * Main tab: 0 selects the left button and panel, any other value the right. It is persisted
	 * under LEGAL_PERSON_TAB_INDEX and decides which panel telegramListener feeds.
	 */
	private int tabIndex;
	/**
	 * The four tab indexes double as view ids: the buttons get them through setId, so a click
	 * handler can compare v.getId() with the current index.
	 */
	private final int firstTabIndex = 0;
	private final int secondTabIndex = 1;
	private final int thirdTabIndex = 2;
	private final int fourthTabIndex = 3;
	/**
	 * Row height for both panels, turned into itemLeftHeight and itemRightHeight in onCreate.
	 */
	private final int rowHeight = 40;
	private final int rowTextSize = 14;
	private final int headerTextSize = 14;
	private final int headerHeight = 40;
	/**
	 * A fixed ARGB color packed as a signed int, applied to left_divide_line in buildLeftPanel
	 * independently of the skin colors.
	 */
	private final int dividerColor = -15262432;
	/**
	 * Read from the isStock argument, true when absent. It picks which title keys onCreate reads,
	 * shows the list/diagram switch icon, lets the main tabs swap the two panels, and lets replies
	 * reach the right panel.
	 */
	private boolean isStock;

	/**
	 * Height of the period button bars; layoutLeftTab and layoutRightTab use it in full screen and
	 * set the bar to 0 in compact mode.
	 */
	private final int barHeight = 40;
	private final int barTextSize = 14;
	private final int dataTextSize = 14;
	private final int dataHeight = 40;
	private final int highlightColor = -15262432;

	/**
	 * Comma-split labels for the two main buttons; entries 0 and 1 are used, so the property needs
	 * at least two.
	 */
	private String[] titleNames;
	private String[] titleCodes;
	/**
	 * Text size in px for the top tab labels, from periodTextSize.
	 */
	private int topTabTextSize;
	/**
	 * Main tab buttons; msgTabSwitch draws one of them pressed according to tabIndex.
	 */
	private DratetoButton tabLeftButton;
	private DratetoButton tabRightButton;
	/**
	 * Left period buttons. Each is a layout holding an upper label and a lower value view;
	 * bindLegalSummary writes the value views, and msgLeftTabUpdate styles the layouts.
	 */
	private LinearLayout leftTwentyLayout;
	private TextView leftTwentyUpText;
	private TextView leftTwentyValueView;
	private LinearLayout leftSixtyLayout;
	private TextView leftSixtyUpText;
	private TextView leftSixtyValueView;
	private LinearLayout leftOneTwentyLayout;
	private TextView leftOneTwentyUpText;
	private TextView leftOneTwentyValueView;
	private LinearLayout leftTwoFourtyLayout;
	private TextView leftTwoFourtyUpText;
	private TextView leftTwoFourtyValueView;
	/**
	 * Right period buttons; unlike the left ones they have no value view under the label.
	 */
	private LinearLayout rightTwentyLayout;
	private TextView rightTwentyUpText;
	private LinearLayout rightSixtyLayout;
	private TextView rightSixtyUpText;
	private LinearLayout rightOneTwentyLayout;
	private TextView rightOneTwentyUpText;
	private LinearLayout rightTwoFourtyLayout;
	private TextView rightTwoFourtyUpText;
	/**
	 * Charts for the two panels; telegramListener gives them data and the handler sets their
	 * period.
	 */
	private AfterMarketLegalDiagram leftDiagram;
	private AfterMarketLegalDiagram rightDiagram;
	/**
	 * Column title rows for the two panels, built once in buildLeftPanel and buildRightPanel.
	 */
	private LinearLayout leftTitleLayout;
	/**
	 * Row of summary cells that fillLeftTable creates on first use and rewrites afterwards;
	 * fillRightTable does the same for rightTitleDataLayout.
	 */
	private LinearLayout leftTitleDataLayout;
	private LinearLayout rightTitleLayout;
	private LinearLayout rightTitleDataLayout;
	/**
	 * Upper left list, one row per period through LeftDataAdapter; hidden in list mode and shown
	 * in the other mode.
	 */
	private ListView leftListUp;
	/**
	 * Lower left list, one row per record through LeftListAdapter.
	 */
	private ListView leftListDown;
	/**
	 * Receives a touch listener but no adapter; buildRightPanel sets it GONE.
	 */
	private ListView rightListUp;
	/**
	 * Lower right list, one row per record through RightListAdapter.
	 */
	private ListView rightListDown;
	/**
	 * Adapters created in the build methods with null data, so they report zero rows until
	 * telegramListener calls setData.
	 */
	private LeftDataAdapter leftDataAdapter;
	private LeftListAdapter leftListAdapter;
	private RightListAdapter rightListAdapter;

	/**
	 * Switch between list mode and the other mode; tapping it flips isListIcon and lays out both
	 * panels again.
	 */
	private ImageView listSwitchIcon;
	/**
	 * True selects list mode in msgLeftLayout and msgRightLayout. onNotification sets it back to
	 * true on every notification.
	 */
	private boolean isListIcon;
	/**
	 * Chooses full-screen sizing in the layout methods and whether the panels follow their own
	 * period button or PERIODS[0].
	 */
	private boolean isFullScreen;
	/**
	 * Set from the STATUS argument in onCreateView and from AFTER_STATUS on a WINDOW_CHANGE
	 * notification.
	 */
	private int windowStatus;

	/**
	 * Labels for the left period buttons and for cell 0 of the summary row, indexed by
	 * leftTabIndex; at least four entries are needed.
	 */
	private String[] leftTitleNames;
	private String[] leftTitleCodes;
	private int leftTopTabTextSize;
	/**
	 * Selected left period button, 0 to 3, persisted under LEGAL_PERSON_LEFT_TAB_INDEX.
	 */
	private int leftTabIndex;
	/**
	 * Column titles for the left title row; their count sets how many cells the title row and the
	 * summary row get.
	 */
	private String[] leftBottomTitles;
	/**
	 * Cells per left row; 0 until buildLeftPanel sets it to leftBottomTitles.length.
	 */
	private int leftBottomTitleCount;
	/**
	 * Date labels for the upper left list, indexed by row position in LeftDataAdapter.
	 */
	private String[] leftPeriodNames;
	/**
	 * Container of the left diagram; the layout methods hide it first and msgLeftLayout resizes it
	 * and shows it again.
	 */
	private RelativeLayout leftDiagramLayout;

	/**
	 * Space the left panel has after removing the gap, the bar and the bottom title; layoutLeftTab
	 * splits it between the diagram and the lower list.
	 */
	private int leftLastHeight;
	/**
	 * Height of the lower left list in full screen; 0 in compact mode.
	 */
	private int leftDownWindowHeight;
	/**
	 * Height of the left title row: two thirds of a row in full screen, 0 in compact mode.
	 */
	private int leftBottomTitleHeight;

	private String[] rightTitleNames;
	private String[] rightTitleCodes;
	private int rightTopTabTextSize;
	/**
	 * Selected right period button, 0 to 3, persisted under LEGAL_PERSON_RIGHT_TAB_INDEX.
	 */
	private int rightTabIndex;

	private String[] rightBottomTitles;
	private int rightBottomTitleCount;
	private int rightLastHeight;
	private int rightDownWindowHeight;
	private int rightBottomTitleHeight;

	private String[] rightPeriodNames;
	private RelativeLayout rightDiagramLayout;

	/**
	 * Diagram height written by both layout methods in turn, so its value is the right panel's
	 * whenever layoutRightTab ran last.
	 */
	private int upWindowHeight;
	/**
	 * Set to barHeight in px in full screen and 0 in compact mode; msgLeftLayout writes it into
	 * the left bar's height.
	 */
	private int periodLeftTabLayoutHeight;
	private int periodRightTabLayoutHeight;

	/**
	 * Width of one table cell, a fifth of the screen; for example 1080 px gives 216 px.
	 */
	private int itemWidth;
	private int itemHeight;
	/**
	 * Row heights for each side, in px.
	 */
	private int itemRightHeight;
	private int itemLeftHeight;

	/**
	 * Message codes for messageHandler. They are private final int fields with constant
	 * initializers, so Java treats them as constants and they can serve as case labels in the
	 * handler's switch.
	 */
	private final int msgTabSwitch = 1;
	private final int msgTouchState = 2;
	private final int msgLeftTabUpdate = 3;
	private final int msgLeftRefresh = 4;
	private final int msgRightTabUpdate = 5;
	private final int msgRightRefresh = 6;
	private final int msgLeftLayout = 7;
	private final int msgRightLayout = 8;

	/**
	 * Switches the left panel to a period button (0 to 3). It records the index, persists it so
	 * onCreate can restore it, and queues msgLeftTabUpdate. No request is sent: the handler
	 * redraws from the legalData already held. Called by the period buttons and once at the end of
	 * buildLeftPanel.
	 */
	private void selectLeftTab(int period) {
		PreferenceStore ps = new PreferenceStore(activity);
		ps.load();
		// The field is written before the message is queued because the handler reads leftTabIndex
		// when it runs; the message carries no index.
		leftTabIndex = period;
		ps.putInt(PrefKeys.LEGAL_PERSON_LEFT_TAB_INDEX, period);

		// update view on main thread
		Message msg = Message.obtain();
		msg.what = msgLeftTabUpdate;
		messageHandler.sendMessage(msg);
	}


	/**
	 * Sizes the left panel for full screen or compact mode and queues msgLeftLayout to apply it.
	 * Worked full-screen example at density 3 with a 1600 px root: gap 72, bar 120, itemLeftHeight
	 * 120, bottom title 80, leftLastHeight 1600 - 72 - 120 - 80 = 1328, diagram 664, lower list
	 * 1328 - 664 - 120 = 544.
	 */
	private void layoutLeftTab(boolean isFullScreen) {
		// Every part is hidden first and stays hidden until msgLeftLayout runs and shows the parts
		// of the chosen mode, so nothing is drawn with old heights while the message is pending.
		rootView.findViewById(IdRes.left_tab_layout).setVisibility(View.GONE);
		leftDiagramLayout.setVisibility(View.GONE);
		leftTitleLayout.setVisibility(View.GONE);
		leftListUp.setVisibility(View.GONE);
		leftListDown.setVisibility(View.GONE);
		listSwitchIcon.setVisibility(View.GONE);
		// 24 dp kept off the root height, for example 72 px at density 3.
		int gap = (int) DisplayUtil.dpToPx(activity, 24);
		if (isFullScreen) {
			periodLeftTabLayoutHeight = (int) DisplayUtil.dpToPx(activity, barHeight);
			// Int arithmetic multiplies before it divides, so 120 * 2 / 3 gives 80 px; the title
			// row is two thirds of a data row.
			leftBottomTitleHeight = itemLeftHeight * 2/3;
			leftLastHeight = rootView.getHeight() - gap
					- periodLeftTabLayoutHeight - leftBottomTitleHeight;

			// upWindowHeight is a single field shared with layoutRightTab, so the queued
			// msgLeftLayout takes the left value from msg.arg1.
			upWindowHeight = leftLastHeight / 2;
			// The extra itemLeftHeight is the summary row leftTitleDataLayout, which
			// buildLeftPanel gives that height and which list mode also shows, so it comes out of
			// the lower list's share.
			leftDownWindowHeight = leftLastHeight - upWindowHeight - itemLeftHeight;
			// In full screen the switch icon is offered only for stocks.
			listSwitchIcon.setVisibility(isStock ? View.VISIBLE : View.GONE);
		} else {
			leftBottomTitleHeight = 0;
			// Compact mode gives the diagram the whole height less the gap and leaves the lower
			// list and the title row at 0; for example a 1600 px root gives a 1528 px diagram.
			upWindowHeight = leftLastHeight = rootView.getHeight() - gap;
			leftDownWindowHeight = 0;
			// The full-screen branch above sets the bar height again.
			periodLeftTabLayoutHeight = 0;
			listSwitchIcon.setVisibility(View.GONE);
		}

		// obj carries isListIcon, which picks the handler branch, and arg1 carries the left
		// diagram height.
		Message msg = Message.obtain();
		msg.obj = isListIcon;
		msg.arg1 = upWindowHeight;
		msg.what = msgLeftLayout;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Right-panel counterpart of layoutLeftTab. In full screen the title row gets a whole
	 * itemRightHeight and the lower list gets the other half, with no summary row subtracted.
	 * Example at density 3 with a 1600 px root: 1600 - 72 - 120 - 120 = 1288, so 644 px for the
	 * diagram and 644 px for the list.
	 */
	private void layoutRightTab(boolean isFullScreen) {
		rootView.findViewById(IdRes.right_tab_layout).setVisibility(View.GONE);
		rightDiagramLayout.setVisibility(View.GONE);
		rightTitleLayout.setVisibility(View.GONE);
		rightListDown.setVisibility(View.GONE);
		int gap = (int) DisplayUtil.dpToPx(activity, 24);
		if (isFullScreen) {
			periodRightTabLayoutHeight = (int) DisplayUtil.dpToPx(activity, barHeight);
			rightBottomTitleHeight = itemRightHeight;
			rightLastHeight = rootView.getHeight() - gap
					- periodRightTabLayoutHeight - rightBottomTitleHeight;

			// When both layout methods run back to back, as in onNotification and the layout
			// listener, this is the last write to upWindowHeight before the messages run.
			upWindowHeight = rightLastHeight / 2;
			rightDownWindowHeight = rightLastHeight - upWindowHeight;
		} else {
			rightBottomTitleHeight = 0;
			upWindowHeight = rightLastHeight = rootView.getHeight() - gap;
			rightDownWindowHeight = 0;
			periodRightTabLayoutHeight = 0;
		}

		// No arg1 here: msgRightLayout reads the diagram height from upWindowHeight at the moment
		// it runs.
		Message msg = Message.obtain();
		msg.obj = isListIcon;
		msg.what = msgRightLayout;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Right-panel counterpart of selectLeftTab: stores and persists the period index and queues
	 * msgRightTabUpdate, without sending a request.
	 */
	private void selectRightTab(int tab) {
		PreferenceStore ps = new PreferenceStore(activity);
		ps.load();
		rightTabIndex = tab;
		ps.putInt(PrefKeys.LEGAL_PERSON_RIGHT_TAB_INDEX, tab);

		// update view on main thread
		Message msg = Message.obtain();
		msg.what = msgRightTabUpdate;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Sends one legal-person query for the given code. send returns a result code at once; the
	 * reply, a failure or a timeout arrives later through telegramListener, which is passed as the
	 * callback.
	 */
	private void requestLegalData(String requestCode) {

		int resultCode = PublishTelegram.getInstance().send(
				RequestBuilder.getInstance().buildLegalPersonQuery(requestCode), telegramListener);

		// A negative code means the query did not go out, and AlertHelper turns the code into the
		// text of a toast. Zero or positive codes change nothing here.
		if (resultCode < 0) {
			String msg = AlertHelper.getErrorMessage(activity, resultCode);
			ToastUtil.show(activity, msg);
		}
	}

	// period totals shown under the left tab buttons
	private void bindLegalSummary() {
		// Nothing happens while legalData is null, so the '-' placeholders set in buildLeftPanel
		// stay. Each of the four values follows one rule: null shows '-' in TEXT color, a value
		// starting with '-' shows in NEGATIVE color, anything else in POSITIVE color, with commas
		// stripped in both number cases. Example: '-1,234' becomes '-1234' in NEGATIVE color; an
		// empty string takes the POSITIVE branch and shows nothing.
		if (legalData != null) {

			// The null test comes first because startsWith on a null reference would throw.
			if (legalData.twentyD == null) {
				leftTwentyValueView.setText("-");
				leftTwentyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.TEXT));
			} else if (legalData.twentyD.startsWith("-")) {
				// replaceAll takes a regular expression, but a comma has no special meaning there,
				// so every comma is removed.
				leftTwentyValueView.setText(legalData.twentyD.replaceAll(",", ""));
				leftTwentyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.NEGATIVE));
			} else {
				leftTwentyValueView.setText(legalData.twentyD.replaceAll(",", ""));
				leftTwentyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.POSITIVE));
			}

			if (legalData.sixtyD == null) {
				leftSixtyValueView.setText("-");
				leftSixtyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.TEXT));
			} else if (legalData.sixtyD.startsWith("-")) {
				leftSixtyValueView.setText(legalData.sixtyD.replaceAll(",", ""));
				leftSixtyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.NEGATIVE));
			} else {
				leftSixtyValueView.setText(legalData.sixtyD.replaceAll(",", ""));
				leftSixtyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.POSITIVE));
			}

			if (legalData.oneTwentyD == null) {
				leftOneTwentyValueView.setText("-");
				leftOneTwentyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.TEXT));
			} else if (legalData.oneTwentyD.startsWith("-")) {
				leftOneTwentyValueView.setText(legalData.oneTwentyD.replaceAll(",", ""));
				leftOneTwentyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.NEGATIVE));
			} else {
				leftOneTwentyValueView.setText(legalData.oneTwentyD.replaceAll(",", ""));
				leftOneTwentyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.POSITIVE));
			}

			if (legalData.twoFourtyD == null) {
				leftTwoFourtyValueView.setText("-");
				leftTwoFourtyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.TEXT));
			} else if (legalData.twoFourtyD.startsWith("-")) {
				leftTwoFourtyValueView.setText(legalData.twoFourtyD.replaceAll(",", ""));
				leftTwoFourtyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.NEGATIVE));
			} else {
				leftTwoFourtyValueView.setText(legalData.twoFourtyD.replaceAll(",", ""));
				leftTwoFourtyValueView.setTextColor(SkinUtility
						.getSkinColor(ThemeColors2.POSITIVE));
			}

		}
	}

	// 更新左下
	private void fillLeftTable() {

		// reuse
		if (leftTitleDataLayout != null && leftTitleDataLayout.getChildCount() > 0) {
			// Fills the row of summary cells under the left title row. When the row already has
			// children it only rewrites their text, as here; otherwise the create path below adds
			// them. Cell 0 gets leftTitleNames[leftTabIndex], and cells 1 to 4 get the A to D
			// values of the period for leftTabIndex: twenty, sixty, oneTwenty and twoFourty for 0,
			// 1, 2 and any other value. Children exist only after the create path ran, which
			// returns early while legalData is null.
			if (leftTabIndex == firstTabIndex) {
				// Cells past index 4 are counted by leftBottomTitleCount but get no text in this
				// loop, so they keep what they had.
				for (int i=0 ; i < leftBottomTitleCount ; i++) {
					if (i == 0) {
						DisplayUtil.fitText(
								(TextView) leftTitleDataLayout.getChildAt(i),
								leftTitleNames[0],
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						// Example: with twentyA null or empty, cell 1 shows '-'; with twentyA
						// '1,200' it shows '1,200' as given, since this table does not strip
						// commas the way bindLegalSummary does.
						if (legalData.twentyA == null || legalData.twentyA.equals("")) {
							DisplayUtil.fitText(
								(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.twentyA,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.twentyB == null || legalData.twentyB.equals("")) {
							DisplayUtil.fitText(
								(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.twentyB,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.twentyC == null || legalData.twentyC.equals("")) {
							DisplayUtil.fitText(
								(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.twentyC,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.twentyD == null || legalData.twentyD.equals("")) {
							DisplayUtil.fitText(
								(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.twentyD,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					}
				}
			} else if (leftTabIndex == secondTabIndex) {
				// Same cell order for leftTabIndex 1, using leftTitleNames[1] and the sixty
				// values.
				for (int i=0 ; i < leftBottomTitleCount ; i++) {
					if (i == 0) {
						DisplayUtil.fitText(
								(TextView) leftTitleDataLayout.getChildAt(i),
								leftTitleNames[1],
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.sixtyA == null || legalData.sixtyA.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.sixtyA,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.sixtyB == null || legalData.sixtyB.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.sixtyB,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.sixtyC == null || legalData.sixtyC.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.sixtyC,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.sixtyD == null || legalData.sixtyD.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.sixtyD,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					}
				}
			} else if (leftTabIndex == thirdTabIndex) {
				// Same cell order for leftTabIndex 2, using leftTitleNames[2] and the oneTwenty
				// values.
				for (int i=0 ; i < leftBottomTitleCount ; i++) {
					if (i == 0) {
						DisplayUtil.fitText(
								(TextView) leftTitleDataLayout.getChildAt(i),
								leftTitleNames[2],
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.oneTwentyA == null || legalData.oneTwentyA.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.oneTwentyA,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.oneTwentyB == null || legalData.oneTwentyB.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.oneTwentyB,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.oneTwentyC == null || legalData.oneTwentyC.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.oneTwentyC,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.oneTwentyD == null || legalData.oneTwentyD.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.oneTwentyD,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					}
				}
			} else {
				// Index 3 and any other value map to leftTitleNames[3] and the twoFourty values.
				for (int i=0 ; i < leftBottomTitleCount ; i++) {
					if (i == 0) {
						DisplayUtil.fitText(
								(TextView) leftTitleDataLayout.getChildAt(i),
								leftTitleNames[3],
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.twoFourtyA == null || legalData.twoFourtyA.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.twoFourtyA,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.twoFourtyB == null || legalData.twoFourtyB.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.twoFourtyB,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.twoFourtyC == null || legalData.twoFourtyC.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.twoFourtyC,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.twoFourtyD == null || legalData.twoFourtyD.equals("")) {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) leftTitleDataLayout.getChildAt(i),
									legalData.twoFourtyD,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					}
				}
			}
		} else { // create new

			// fill legal person table
			if (legalData == null) {
				// Nothing is built before a reply has been parsed; the msgLeftRefresh that follows
				// telegramListener creates the cells.
				return;
			}

			// 5 dp used as the top and bottom margin of every cell and as right padding of the D
			// cell, for example 15 px at density 3.
			int margin = (int) DisplayUtil.dpToPx(activity, 5);
			// One LayoutParams object is shared by every addView call below: each cell is
			// itemWidth wide and fills the row height.
			LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
					itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			lineParam.gravity = Gravity.CENTER;
			lineParam.setMargins(0, margin, 0, margin);

			if (leftTabIndex == firstTabIndex) {
				for (int i=0 ; i < leftBottomTitleCount ; i++) {
					TextView text = new TextView(activity);
					// Value cells are right-aligned and vertically centred; the label cell 0 is
					// switched to centred just below.
					text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);
						DisplayUtil.fitText(
							text,
							leftTitleNames[0],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.twentyA == null || legalData.twentyA.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twentyA,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.twentyB == null || legalData.twentyB.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twentyB,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.twentyC == null || legalData.twentyC.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twentyC,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.twentyD == null || legalData.twentyD.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twentyD,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
						// Only the D cell at index 4 gets right padding, keeping its text off the
						// row's right edge.
						text.setPadding(0, 0, margin, 0);
					}
					// A cell is added for every index, including those past 4 that stay empty, so
					// the child count equals leftBottomTitleCount when the reuse path runs later.
					leftTitleDataLayout.addView(text, lineParam);
				}
			} else if (leftTabIndex == secondTabIndex) {
				for (int i=0 ; i < leftBottomTitleCount ; i++) {
					TextView text = new TextView(activity);
					text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);
						DisplayUtil.fitText(
							text,
							leftTitleNames[1],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.sixtyA == null || legalData.sixtyA.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.sixtyA,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.sixtyB == null || legalData.sixtyB.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.sixtyB,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.sixtyC == null || legalData.sixtyC.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.sixtyC,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.sixtyD == null || legalData.sixtyD.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.sixtyD,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
						text.setPadding(0, 0, margin, 0);
					}
					leftTitleDataLayout.addView(text, lineParam);
				}
			} else if (leftTabIndex == thirdTabIndex) {
				for (int i=0 ; i < leftBottomTitleCount ; i++) {
					TextView text = new TextView(activity);
					text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);
						DisplayUtil.fitText(
							text,
							leftTitleNames[2],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.oneTwentyA == null || legalData.oneTwentyA.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.oneTwentyA,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.oneTwentyB == null || legalData.oneTwentyB.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.oneTwentyB,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.oneTwentyC == null || legalData.oneTwentyC.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.oneTwentyC,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.oneTwentyD == null || legalData.oneTwentyD.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.oneTwentyD,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
						text.setPadding(0, 0, margin, 0);
					}
					leftTitleDataLayout.addView(text, lineParam);
				}
			} else {
				for (int i=0 ; i < leftBottomTitleCount ; i++) {
					TextView text = new TextView(activity);
					text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);
						DisplayUtil.fitText(
							text,
							leftTitleNames[3],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.twoFourtyA == null || legalData.twoFourtyA.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twoFourtyA,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.twoFourtyB == null || legalData.twoFourtyB.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twoFourtyB,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.twoFourtyC == null || legalData.twoFourtyC.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twoFourtyC,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.twoFourtyD == null || legalData.twoFourtyD.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twoFourtyD,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
						text.setPadding(0, 0, margin, 0);
					}
					leftTitleDataLayout.addView(text, lineParam);
				}
			}
		}
	}

	// 更新右下
	private void fillRightTable() {

		// reuse
		if (rightTitleDataLayout != null && rightTitleDataLayout.getChildCount() > 0) {
			// Right-panel version of fillLeftTable, keyed on rightTabIndex and rightTitleNames and
			// writing into rightTitleDataLayout, which buildRightPanel sets GONE. The period
			// mapping and the '-' rule for null or empty values are the same as on the left.
			if (rightTabIndex == firstTabIndex) {
				for (int i=0 ; i < rightBottomTitleCount ; i++) {
					if (i == 0) {
						DisplayUtil.fitText(
								(TextView) rightTitleDataLayout.getChildAt(i),
								rightTitleNames[0],
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.twentyA == null || legalData.twentyA.equals("")) {
							DisplayUtil.fitText(
								(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.twentyA,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						String value = legalData.twentyB;
						if (value == null || value.equals("")) {
							DisplayUtil.fitText(
								(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.twentyB,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.twentyC == null || legalData.twentyC.equals("")) {
							DisplayUtil.fitText(
								(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.twentyC,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.twentyD == null || legalData.twentyD.equals("")) {
							DisplayUtil.fitText(
								(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.twentyD,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					}
				}
			} else if (rightTabIndex == secondTabIndex) {
				// Same cell order for rightTabIndex 1 with rightTitleNames[1] and the sixty
				// values.
				for (int i=0 ; i < rightBottomTitleCount ; i++) {
					if (i == 0) {
						DisplayUtil.fitText(
							(TextView) rightTitleDataLayout.getChildAt(i),
							rightTitleNames[1],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.sixtyA == null || legalData.sixtyA.equals("")) {
							DisplayUtil.fitText(
							(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.sixtyA,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.sixtyB == null || legalData.sixtyB.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.sixtyB,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.sixtyC == null || legalData.sixtyC.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.sixtyC,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.sixtyD == null || legalData.sixtyD.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.sixtyD,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					}
				}
			} else if (rightTabIndex == thirdTabIndex) {
				// Same cell order for rightTabIndex 2 with rightTitleNames[2] and the oneTwenty
				// values.
				for (int i=0 ; i < rightBottomTitleCount ; i++) {
					if (i == 0) {
						DisplayUtil.fitText(
							(TextView) rightTitleDataLayout.getChildAt(i),
							rightTitleNames[2],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.oneTwentyA == null || legalData.oneTwentyA.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.oneTwentyA,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.oneTwentyB == null || legalData.oneTwentyB.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.oneTwentyB,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.oneTwentyC == null || legalData.oneTwentyC.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.oneTwentyC,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.oneTwentyD == null || legalData.oneTwentyD.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.oneTwentyD,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					}
				}
			} else {
				// Index 3 and any other value map to rightTitleNames[3] and the twoFourty values.
				for (int i=0 ; i < rightBottomTitleCount ; i++) {
					if (i == 0) {
						DisplayUtil.fitText(
							(TextView) rightTitleDataLayout.getChildAt(i),
							rightTitleNames[3],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.twoFourtyA == null || legalData.twoFourtyA.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
							(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.twoFourtyA,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.twoFourtyB == null || legalData.twoFourtyB.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.twoFourtyB,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.twoFourtyC == null || legalData.twoFourtyC.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.twoFourtyC,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.twoFourtyD == null || legalData.twoFourtyD.equals("")) {
							DisplayUtil.fitText(
						(TextView) rightTitleDataLayout.getChildAt(i),
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
									(TextView) rightTitleDataLayout.getChildAt(i),
									legalData.twoFourtyD,
									itemWidth,
									DisplayUtil.dpToPx(activity, rowTextSize),
									SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					}
				}
			}
		} else { // create new

			// fill legal person table
			if (legalData == null) {
				// As on the left, cells are created only once legalData exists.
				return;
			}

			int margin = (int) DisplayUtil.dpToPx(activity, 5);
			// Unlike the left table, right cells wrap their content in height instead of filling
			// the row.
			LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
					itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			lineParam.gravity = Gravity.CENTER;
			lineParam.setMargins(0, margin, 0, margin);

			if (rightTabIndex == firstTabIndex) {
				for (int i=0 ; i < rightBottomTitleCount ; i++) {
					TextView text = new TextView(activity);
					// Value cells are right-aligned with no vertical centring; the label cell is
					// centred.
					text.setGravity(Gravity.RIGHT);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);
						DisplayUtil.fitText(
							text,
							rightTitleNames[0],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.twentyA == null || legalData.twentyA.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twentyA,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.twentyB == null || legalData.twentyB.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twentyB,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.twentyC == null || legalData.twentyC.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twentyC,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.twentyD == null || legalData.twentyD.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twentyD,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
						text.setPadding(0, 0, margin, 0);
					}
					rightTitleDataLayout.addView(text, lineParam);
				}
			} else if (rightTabIndex == secondTabIndex) {
				for (int i=0 ; i < rightBottomTitleCount ; i++) {
					TextView text = new TextView(activity);
					text.setGravity(Gravity.RIGHT);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);
						DisplayUtil.fitText(
							text,
							rightTitleNames[1],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.sixtyA == null || legalData.sixtyA.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.sixtyA,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.sixtyB == null || legalData.sixtyB.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.sixtyB,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.sixtyC == null || legalData.sixtyC.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.sixtyC,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.sixtyD == null || legalData.sixtyD.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.sixtyD,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
						text.setPadding(0, 0, margin, 0);
					}
					rightTitleDataLayout.addView(text, lineParam);
				}
			} else if (rightTabIndex == thirdTabIndex) {
				for (int i=0 ; i < rightBottomTitleCount ; i++) {
					TextView text = new TextView(activity);
					text.setGravity(Gravity.RIGHT);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);
						DisplayUtil.fitText(
							text,
							rightTitleNames[2],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.oneTwentyA == null || legalData.oneTwentyA.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.oneTwentyA,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.oneTwentyB == null || legalData.oneTwentyB.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.oneTwentyB,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.oneTwentyC == null || legalData.oneTwentyC.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.oneTwentyC,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.oneTwentyD == null || legalData.oneTwentyD.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.oneTwentyD,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
						text.setPadding(0, 0, margin, 0);
					}
					rightTitleDataLayout.addView(text, lineParam);
				}
			} else {
				for (int i=0 ; i < rightBottomTitleCount ; i++) {
					TextView text = new TextView(activity);
					text.setGravity(Gravity.RIGHT);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);
						DisplayUtil.fitText(
							text,
							rightTitleNames[3],
							itemWidth,
							DisplayUtil.dpToPx(activity, rowTextSize),
							SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
					} else if (i == 1) {
						if (legalData.twoFourtyA == null || legalData.twoFourtyA.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twoFourtyA,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 2) {
						if (legalData.twoFourtyB == null || legalData.twoFourtyB.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twoFourtyB,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 3) {
						if (legalData.twoFourtyC == null || legalData.twoFourtyC.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twoFourtyC,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
					} else if (i == 4) {
						if (legalData.twoFourtyD == null || legalData.twoFourtyD.equals("")) {
							DisplayUtil.fitText(
								text,
								"-",
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						} else {
							DisplayUtil.fitText(
								text,
								legalData.twoFourtyD,
								itemWidth,
								DisplayUtil.dpToPx(activity, rowTextSize),
								SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
						}
						text.setPadding(0, 0, margin, 0);
					}
					rightTitleDataLayout.addView(text, lineParam);
				}
			}
		}

	}

	private void selectTab(int index) {
		// The index is persisted and msgTabSwitch is queued before the request goes out, so the
		// buttons restyle at once and telegramListener routes the reply by the new tabIndex.
		applyTab(index, true);
		// the reply binds the panel of the tab shown only, so the tab asks for the data again
		requestLegalData(idCode);
	}

	/**
	 * Stores and persists the main tab index and queues msgTabSwitch. onCreateView calls it with
	 * false to style the buttons for the restored index without a request; selectTab calls it with
	 * true.
	 */
	private void applyTab(int index, boolean invalidate) {
		PreferenceStore ps = new PreferenceStore(activity);
		ps.load();

		tabIndex = index;
		ps.putInt(PrefKeys.LEGAL_PERSON_TAB_INDEX, index);

		// update view on main thread
		Message msg = Message.obtain();
		msg.what = msgTabSwitch;
		msg.obj = invalidate;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Looks up and styles the right panel: four period buttons, the diagram, a title row of legend
	 * cells and the lower list with RightListAdapter. It needs rightTitleNames with at least four
	 * entries, rightBottomTitles, itemWidth and itemRightHeight from onCreate, and it ends by
	 * selecting the stored period so its button and period are restored.
	 */
	private void buildRightPanel(LayoutInflater inflater, ViewGroup container) {

		// title and button
		rootView.findViewById(IdRes.right_tab_main_layout).setBackgroundColor(
				SkinUtility.getSkinColor(ThemeColors2.TAB_BACKGROUND));
		// barHeight dp for now; msgRightLayout later writes periodRightTabLayoutHeight here, which
		// is 0 in compact mode.
		rootView.findViewById(IdRes.right_tab_layout).getLayoutParams().height = (int) DisplayUtil
				.dpToPx(activity, barHeight);
		rootView.findViewById(IdRes.right_tab_layout).setBackgroundColor(
				SkinUtility.getSkinColor(ThemeColors2.TAB_BACKGROUND));


		rightTwentyLayout = rootView
				.findViewById(IdRes.right_tab_twenty_layout);
		// The button's view id is replaced by its period index, so onClick can compare v.getId()
		// with rightTabIndex. The layout id no longer finds this view afterwards.
		rightTwentyLayout.setId(firstTabIndex);
		rightTwentyLayout.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		// A tap on the button already selected does nothing; any other tap selects its period.
		rightTwentyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightTabIndex != v.getId()){
					selectRightTab(firstTabIndex);
				}
			}
		});

		rightTwentyUpText =  (TextView) rootView
				.findViewById(IdRes.right_tab_twenty_up);
		// Each button label is fitted to a quarter of the screen width, for example 270 px on a
		// 1080 px screen.
		DisplayUtil.fitText(
				rightTwentyUpText,
				rightTitleNames[firstTabIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 4f),
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));


		rightSixtyLayout = rootView
				.findViewById(IdRes.right_tab_sixty_layout);
		rightSixtyLayout.setId(secondTabIndex);
		rightSixtyLayout
				.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		rightSixtyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightTabIndex != v.getId()){
					selectRightTab(secondTabIndex);
				}
			}
		});

		rightSixtyUpText =  (TextView) rootView
				.findViewById(IdRes.right_tab_sixty_up);

		DisplayUtil.fitText(
				rightSixtyUpText,
				rightTitleNames[secondTabIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 4f),
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));


		rightOneTwentyLayout = rootView
		.findViewById(IdRes.right_tab_one_twenty_layout);
		rightOneTwentyLayout.setId(thirdTabIndex);
		rightOneTwentyLayout
		.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		rightOneTwentyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightTabIndex != v.getId()){
					selectRightTab(thirdTabIndex);
				}
			}
		});

		rightOneTwentyUpText =  (TextView) rootView
		.findViewById(IdRes.right_tab_one_twenty_up);

		DisplayUtil.fitText(
				rightOneTwentyUpText,
				rightTitleNames[thirdTabIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 4f),
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));


		rightTwoFourtyLayout = rootView
		.findViewById(IdRes.right_tab_two_fourty_layout);
		rightTwoFourtyLayout.setId(fourthTabIndex);
		rightTwoFourtyLayout
		.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		rightTwoFourtyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightTabIndex != v.getId()){
					selectRightTab(fourthTabIndex);
				}
			}
		});

		rightTwoFourtyUpText =  (TextView) rootView
		.findViewById(IdRes.right_tab_two_fourty_up);

		DisplayUtil.fitText(
				rightTwoFourtyUpText,
				rightTitleNames[fourthTabIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 4f),
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));

		// diagram
		rightDiagramLayout = rootView
				.findViewById(IdRes.right_diagram_layout);
		rightDiagramLayout.setBackgroundColor(SkinUtility
				.getSkinColor(ThemeColors2.BACKGROUND));
		// The diagram, title row and list start INVISIBLE and become VISIBLE when msgRightLayout
		// applies the computed heights.
		rightDiagramLayout.setVisibility(View.INVISIBLE);

		rightDiagram = rootView.findViewById(IdRes.right_diagram);
		// The right diagram is set up without volume and with tab index 1; the left one uses tab
		// index 0.
		rightDiagram.setHasVol(false);
		rightDiagram.setLeftTitle(
				properties.getProperty("LEGAL_PERSON_LEFT_STOCK_TITLE"),
				properties.getProperty("LEGAL_PERSON_LEFT_W"));
		rightDiagram.setRightTitle(
			properties.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"),
			"");
		// PERIODS is indexed by tab index 0 to 3 throughout; here the main tabIndex picks the
		// period passed along with null data.
		int[] p = AfterMarketLegalDiagram.PERIODS;
		rightDiagram.setPeriodArray(p);
		rightDiagram.setTabIndex(1);
		rightDiagram.setData(null, p[tabIndex]);

		// table title
		rightTitleLayout =  rootView
				.findViewById(IdRes.right_title_layout);
		rightTitleLayout.setBackgroundColor(SkinUtility
				.getSkinColor(ThemeColors2.TAB_BACKGROUND));
		// One full row high at first; msgRightLayout replaces it with rightBottomTitleHeight.
		rightTitleLayout.getLayoutParams().height = itemRightHeight;
		rightTitleLayout.setVisibility(View.INVISIBLE);

		int margin = (int) DisplayUtil.dpToPx(activity, 5);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
				itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		lineParam.gravity = Gravity.CENTER;
		lineParam.setMargins(0, margin, 0, margin);
		// One legend cell per title: index 1 has a POSITIVE circle, 2 a circle in a fixed ARGB
		// color, 3 a NEGATIVE circle and 4 a DASH_LINE dash. Index 0 and any index past 4 fall
		// into the else branch, which centres the text and hides the icon.
		rightBottomTitleCount = rightBottomTitles.length;
		for (int i=0 ; i < rightBottomTitleCount ; i++) {
			// text bullet and text
			if (i == 1) {
				// Each legend cell is inflated from the same title item layout, which holds an
				// icon view and a text view.
				View titleParts = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);

				// Inflating with a parent and attachToRoot false gives the view layout params from
				// that parent, and this line sets their width.
				titleParts.getLayoutParams().width = itemWidth;

				TextView text = (TextView) titleParts
						.findViewById(IdRes.icon);
				text.setTextColor(SkinUtility.getSkinColor(ThemeColors2.POSITIVE));
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.dpToPx(activity, listTextSize));
				text.setText(getString(StringIds.Circle));

				text = (TextView) titleParts.findViewById(IdRes.text);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				DisplayUtil.fitText(
					text,
					rightBottomTitles[i],
					itemWidth,
					DisplayUtil.dpToPx(activity, listTextSize),
						SkinUtility.getSkinColor(ThemeColors2.TEXT));

				rightTitleLayout.addView(titleParts, lineParam);
			} else if (i == 2) {
				View titleParts = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);

				titleParts.getLayoutParams().width = itemWidth;

				// Cells 2 to 4 get 5 dp of right padding; cell 1 does not.
				titleParts.setPadding(0, 0, margin, 0);
				TextView text = (TextView) titleParts
						.findViewById(IdRes.icon);
				// A fixed ARGB color for the second bullet, where the other bullets use skin
				// colors.
				text.setTextColor(-4832229);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.dpToPx(activity, listTextSize));
				text.setText(getString(StringIds.Circle));

				text = (TextView) titleParts.findViewById(IdRes.text);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				DisplayUtil.fitText(
					text,
					rightBottomTitles[i],
					itemWidth,
					DisplayUtil.dpToPx(activity, listTextSize),
						SkinUtility.getSkinColor(ThemeColors2.TEXT));

				rightTitleLayout.addView(titleParts, lineParam);
			} else if (i == 3) {
				View titleParts = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);

				titleParts.getLayoutParams().width = itemWidth;

				titleParts.setPadding(0, 0, margin, 0);
				TextView text = (TextView) titleParts
						.findViewById(IdRes.icon);
				text.setTextColor(SkinUtility.getSkinColor(ThemeColors2.NEGATIVE));
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.dpToPx(activity, listTextSize));
				text.setText(getString(StringIds.Circle));

				text = (TextView) titleParts.findViewById(IdRes.text);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				DisplayUtil.fitText(
					text,
					rightBottomTitles[i],
					itemWidth,
					DisplayUtil.dpToPx(activity, listTextSize),
						SkinUtility.getSkinColor(ThemeColors2.TEXT));

				rightTitleLayout.addView(titleParts, lineParam);
			} else if (i == 4){
				View titleParts = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);

				titleParts.getLayoutParams().width = itemWidth;

				titleParts.setPadding(0, 0, margin, 0);
				TextView text = (TextView) titleParts
						.findViewById(IdRes.icon);
				text.setTextColor(SkinUtility.getSkinColor(ThemeColors2.DASH_LINE));
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.dpToPx(activity, listTextSize));
				text.setText(getString(StringIds.Dash));

				text = (TextView) titleParts.findViewById(IdRes.text);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// A line break and three full-width spaces are appended, giving the title a second
				// line.
				DisplayUtil.fitText(
						text,
						rightBottomTitles[i]+"\n　　　",
						itemWidth,
						DisplayUtil.dpToPx(activity, listTextSize),
						SkinUtility.getSkinColor(ThemeColors2.TEXT));

				rightTitleLayout.addView(titleParts, lineParam);
			} else {
					View titleParts = inflater.inflate(
							LayoutIds.item_legal_person_title_layout, container,
							false);

					titleParts.getLayoutParams().width = itemWidth;

					TextView text = (TextView) titleParts
							.findViewById(IdRes.icon);
					// INVISIBLE keeps the icon's space in the layout while hiding it, so the text
					// sits where it would beside a bullet.
					text.setVisibility(View.INVISIBLE);
					text.setTextColor(SkinUtility.getSkinColor(ThemeColors2.DASH_LINE));
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							DisplayUtil.dpToPx(activity, listTextSize));
					text.setGravity(Gravity.CENTER);
					text.setText(getString(StringIds.Dash));

					text = (TextView) titleParts.findViewById(IdRes.text);
					text.setGravity(Gravity.CENTER);
					DisplayUtil.fitText(
							text,
							rightBottomTitles[i]+"\n　　　",
							itemWidth,
							DisplayUtil.dpToPx(activity, listTextSize),
							SkinUtility.getSkinColor(ThemeColors2.TEXT));

					rightTitleLayout.addView(titleParts, lineParam);
			}
		}

		// data
		rightListUp = rootView
				.findViewById(IdRes.right_listview_up);
		// rightListUp, rightTitleDataLayout and the divider are GONE on this side; only the lower
		// list shows rows.
		rightListUp.setVisibility(View.GONE);

		rightTitleDataLayout = rootView
				.findViewById(IdRes.right_title_layout_data);
		rightTitleDataLayout.setVisibility(View.GONE);

		rootView.findViewById(IdRes.right_divide_line).setVisibility(
				View.GONE);

		rightListDown = rootView
				.findViewById(IdRes.right_listview_down);
		rightListDown.setVisibility(View.INVISIBLE);
		rightListAdapter = new RightListAdapter();
		// With null data getCount returns 0 until telegramListener calls setData.
		rightListAdapter.setData(null);
		rightListAdapter.setCellSize(itemWidth, itemRightHeight);
		rightListDown.setAdapter(rightListAdapter);

		// Styles the stored period's button and, through msgRightTabUpdate, queues
		// msgRightRefresh.
		selectRightTab(rightTabIndex);
	}

	/**
	 * Left-panel counterpart of buildRightPanel. It also fills the value views under each period
	 * button with '-' until bindLegalSummary has data, sets up the upper list with
	 * LeftDataAdapter, and prepares the summary row that fillLeftTable fills.
	 */
	private void buildLeftPanel(LayoutInflater inflater, ViewGroup container) {

		// title and button
		rootView.findViewById(IdRes.left_tab_main_layout).setBackgroundColor(
				SkinUtility.getSkinColor(ThemeColors2.TAB_BACKGROUND));
		rootView.findViewById(IdRes.left_tab_layout).getLayoutParams().height = (int) DisplayUtil
				.dpToPx(activity, barHeight);
		rootView.findViewById(IdRes.left_tab_layout).setBackgroundColor(
				SkinUtility.getSkinColor(ThemeColors2.TAB_BACKGROUND));

		leftTwentyLayout = rootView
				.findViewById(IdRes.left_tab_twenty_layout);
		leftTwentyLayout.setId(firstTabIndex);
		leftTwentyLayout.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		leftTwentyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftTabIndex != v.getId()){
					selectLeftTab(firstTabIndex);
				}
			}
		});
		leftTwentyUpText =  (TextView) rootView
				.findViewById(IdRes.left_tab_twenty_up);
		DisplayUtil.fitText(
				leftTwentyUpText,
				leftTitleNames[firstTabIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 4f),
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));
		// The value view under each button starts visible with '-', fitted to a quarter of the
		// screen width.
		leftTwentyValueView = (TextView)rootView.findViewById(IdRes.left_tab_twenty_down);
		leftTwentyValueView.setVisibility(View.VISIBLE);

		// Quarter of the screen width, for example 270 px on a 1080 px screen, reused for all four
		// value views.
		int quarterWidth=(int) (DisplayUtil.getScreenWidth(activity) / 4f);

		DisplayUtil.fitText(
				leftTwentyValueView,
				"-",
				quarterWidth,
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TEXT));


		leftSixtyLayout = rootView
				.findViewById(IdRes.left_tab_sixty_layout);
		leftSixtyLayout.setId(secondTabIndex);
		leftSixtyLayout
				.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		leftSixtyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftTabIndex != v.getId()){
					selectLeftTab(secondTabIndex);
				}

			}
		});
		leftSixtyUpText = (TextView)rootView
				.findViewById(IdRes.left_tab_sixty_up);
		DisplayUtil.fitText(
				leftSixtyUpText,
				leftTitleNames[secondTabIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 4f),
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));
		leftSixtyValueView = (TextView)rootView.findViewById(IdRes.left_tab_sixty_down);
		leftSixtyValueView.setVisibility(View.VISIBLE);
		DisplayUtil.fitText(
				leftSixtyValueView,
				"-",
				quarterWidth,
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TEXT));


		leftOneTwentyLayout = rootView
				.findViewById(IdRes.left_tab_one_twenty_layout);
		leftOneTwentyLayout.setId(thirdTabIndex);
		leftOneTwentyLayout
				.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		leftOneTwentyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftTabIndex != v.getId()){
					selectLeftTab(thirdTabIndex);
				}
			}
		});
		leftOneTwentyUpText = (TextView)rootView
				.findViewById(IdRes.left_tab_one_twenty_up);
		DisplayUtil.fitText(
				leftOneTwentyUpText,
				leftTitleNames[thirdTabIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 4f),
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));
		leftOneTwentyValueView = (TextView)rootView.findViewById(IdRes.left_tab_one_twenty_down);
		leftOneTwentyValueView.setVisibility(View.VISIBLE);
		DisplayUtil.fitText(
				leftOneTwentyValueView,
				"-",
				quarterWidth,
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TEXT));


		leftTwoFourtyLayout = rootView
				.findViewById(IdRes.left_tab_two_fourty_layout);
		leftTwoFourtyLayout.setId(fourthTabIndex);
		leftTwoFourtyLayout
				.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		leftTwoFourtyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftTabIndex != v.getId()){
					selectLeftTab(fourthTabIndex);
				}


			}
		});
		leftTwoFourtyUpText = (TextView)rootView
				.findViewById(IdRes.left_tab_two_fourty_up);
		DisplayUtil.fitText(
				leftTwoFourtyUpText,
				leftTitleNames[fourthTabIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 4f),
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));
		leftTwoFourtyValueView = (TextView)rootView.findViewById(IdRes.left_tab_two_fourty_down);
		leftTwoFourtyValueView.setVisibility(View.VISIBLE);

		DisplayUtil.fitText(
				leftTwoFourtyValueView,
				"-",
				quarterWidth,
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TEXT));

		// diagram
		leftDiagramLayout = rootView
				.findViewById(IdRes.left_diagram_layout);
		leftDiagramLayout.setBackgroundColor(SkinUtility
				.getSkinColor(ThemeColors2.BACKGROUND));
		leftDiagramLayout.setVisibility(View.INVISIBLE);

		leftDiagram = rootView.findViewById(IdRes.left_diagram);
		leftDiagram
				.setLeftTitles(properties.getProperty("LEGAL_PERSON_LEFT_TOTAL_TITLE"),
						properties.getProperty("AFTERMARKET_NO_TITLE"));
		leftDiagram
				.setRightTitles(properties
						.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"),
					"");
		int[] p = AfterMarketLegalDiagram.PERIODS;
		leftDiagram.setPeriodArray(p);
		leftDiagram.setTabIndex(0);
		// As on the right, the first period comes from the main tabIndex; msgLeftTabUpdate and
		// msgLeftLayout later set it from leftTabIndex.
		leftDiagram.setData(null, p[tabIndex]);

		// table title
		leftTitleLayout = rootView
				.findViewById(IdRes.left_title_layout);
		leftTitleLayout.setBackgroundColor(SkinUtility
				.getSkinColor(ThemeColors2.TAB_BACKGROUND));
		// Half a row at first; msgLeftLayout replaces it with leftBottomTitleHeight, which is two
		// thirds of a row in full screen and 0 in compact mode.
		leftTitleLayout.getLayoutParams().height = itemLeftHeight / 2;
		leftTitleLayout.setVisibility(View.INVISIBLE);

		int margin = (int) DisplayUtil.dpToPx(activity, 5);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
				itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		lineParam.gravity = Gravity.CENTER;
		lineParam.setMargins(0, margin, 0, margin);
		// The same titles set how many cells fillLeftTable puts in the summary row.
		leftBottomTitleCount = leftBottomTitles.length;
		for (int i=0 ; i < leftBottomTitleCount ; i++) {
			// text bullet and text
			if (i == 1) {
				View titleParts = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);

				titleParts.getLayoutParams().width = itemWidth;

				TextView text = (TextView) titleParts
						.findViewById(IdRes.icon);
				text.setTextColor(SkinUtility.getSkinColor(ThemeColors2.POSITIVE));
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.dpToPx(activity, listTextSize));
				text.setGravity(Gravity.CENTER);
				text.setText(getString(StringIds.Circle));

				text = (TextView) titleParts.findViewById(IdRes.text);
				text.setGravity(Gravity.CENTER);
				DisplayUtil.fitText(
						text,
						leftBottomTitles[i],
						itemWidth,
						DisplayUtil.dpToPx(activity, listTextSize),
						SkinUtility.getSkinColor(ThemeColors2.TEXT));

				leftTitleLayout.addView(titleParts, lineParam);
			} else if (i == 2) {
				View titleParts = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);

				titleParts.getLayoutParams().width = itemWidth;

				titleParts.setPadding(0, 0, margin, 0);

				TextView text = (TextView) titleParts
						.findViewById(IdRes.icon);
				text.setTextColor(SkinUtility.getSkinColor(ThemeColors2.NEGATIVE));
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.dpToPx(activity, listTextSize));
				text.setGravity(Gravity.CENTER);
				text.setText(getString(StringIds.Circle));

				text = (TextView) titleParts.findViewById(IdRes.text);
				text.setGravity(Gravity.CENTER);
				// Cells 2 to 4 fit their text into the cell width less one text size and 5 dp,
				// leaving room for the bullet and the padding: at density 3 with a 216 px cell
				// that is 216 - 42 - 15 = 159 px.
				DisplayUtil.fitText(
						text,
						leftBottomTitles[i],
						(int) (itemWidth
								- DisplayUtil.dpToPx(activity, listTextSize) - DisplayUtil
								.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity,
								listTextSize),
						SkinUtility.getSkinColor(ThemeColors2.TEXT));

				leftTitleLayout.addView(titleParts, lineParam);
			} else if (i == 3) {
				View titleParts = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);

				titleParts.getLayoutParams().width = itemWidth;

				titleParts.setPadding(0, 0, margin, 0);

				TextView text = (TextView) titleParts
						.findViewById(IdRes.icon);
				// Fixed ARGB color for the third bullet.
				text.setTextColor(-6013415);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.dpToPx(activity, listTextSize));
				text.setGravity(Gravity.CENTER);
				text.setText(getString(StringIds.Circle));

				text = (TextView) titleParts.findViewById(IdRes.text);
				text.setGravity(Gravity.CENTER);
				DisplayUtil.fitText(
					text,
					leftBottomTitles[i],
					(int) (itemWidth
									- DisplayUtil.dpToPx(activity, listTextSize) - DisplayUtil
										.dpToPx(activity, 5)),
								DisplayUtil.dpToPx(activity, listTextSize),
						SkinUtility.getSkinColor(ThemeColors2.TEXT));

				leftTitleLayout.addView(titleParts, lineParam);
			} else if (i == 4) {
				View titleParts = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);

				titleParts.getLayoutParams().width = itemWidth;

				titleParts.setPadding(0, 0, margin, 0);

				TextView text = (TextView) titleParts
						.findViewById(IdRes.icon);
				// Fixed ARGB color for the fourth bullet, which is a square rather than a circle.
				text.setTextColor(-16738157);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.dpToPx(activity, listTextSize));
				text.setGravity(Gravity.CENTER);
				text.setText(getString(StringIds.Square));

				text = (TextView) titleParts.findViewById(IdRes.text);
				text.setGravity(Gravity.CENTER);
				DisplayUtil.fitText(
					text,
					leftBottomTitles[i],
					(int) (itemWidth
									- DisplayUtil.dpToPx(activity, listTextSize) - DisplayUtil
										.dpToPx(activity, 5)),
								DisplayUtil.dpToPx(activity, listTextSize),
						SkinUtility.getSkinColor(ThemeColors2.TEXT));

				leftTitleLayout.addView(titleParts, lineParam);
			} else {
				// Index 0 and any index past 4 are plain centred TextViews with no bullet.
				TextView text = new TextView(activity);
				text.setGravity(Gravity.CENTER);
				DisplayUtil.fitText(
					text,
					leftBottomTitles[i],
					itemWidth,
					DisplayUtil.dpToPx(activity, listTextSize),
						SkinUtility.getSkinColor(ThemeColors2.TEXT));
				leftTitleLayout.addView(text, lineParam);
			}
		}

		// data
		leftListUp = rootView
				.findViewById(IdRes.left_listview_up);
		// Starts INVISIBLE; msgLeftLayout sets it GONE in list mode and VISIBLE in the other mode.
		leftListUp.setVisibility(View.INVISIBLE);
		leftDataAdapter = new LeftDataAdapter();
		leftDataAdapter.setData(null);
		// Rows of the upper list use the same cell size as the lower list.
		leftDataAdapter.setCellSize(itemWidth, itemLeftHeight);
		leftListUp.setAdapter(leftDataAdapter);

		leftTitleDataLayout =  rootView
				.findViewById(IdRes.left_title_layout_data);
		// The summary row is one full data row high; layoutLeftTab subtracts this same height from
		// the lower list.
		leftTitleDataLayout.getLayoutParams().height = itemLeftHeight;
		leftTitleDataLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.BACKGROUND));

		rootView.findViewById(IdRes.left_divide_line).setBackgroundColor(dividerColor);

		leftListDown = rootView
				.findViewById(IdRes.left_listview_down);
		// Starts INVISIBLE; msgLeftLayout shows it in both modes.
		leftListDown.setVisibility(View.INVISIBLE);
		leftListAdapter = new LeftListAdapter();
		leftListAdapter.setData(null);
		leftListAdapter.setCellSize(itemWidth, itemLeftHeight);
		leftListDown.setAdapter(leftListAdapter);
		// Restores the stored left period; through msgLeftTabUpdate it also queues msgLeftRefresh.
		selectLeftTab(leftTabIndex);
	}

	/**
	 * Performs the fragment's view updates. Built at field initialization with only a callback, it
	 * posts to the Looper of the thread that creates the fragment. Handled codes return true.
	 * Several cases queue a follow-up message, such as a tab update followed by a refresh, and the
	 * follow-up runs after the current case returns.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case msgTabSwitch: {
				// tabIndex 0 presses the left main button; every other value presses the right
				// one.
				if (tabIndex == 0) {
					tabLeftButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
					tabLeftButton.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TEXT_SELECTED));

					tabRightButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					tabRightButton.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					// Only for stocks do the main tabs swap the two panel containers; for other
					// items their visibility is left as it is.
					if (isStock) {
						rootView.findViewById(IdRes.right_tab_main_layout)
								.setVisibility(View.GONE);
						rootView.findViewById(IdRes.left_tab_main_layout)
								.setVisibility(View.VISIBLE);
					}

				} else {
					tabLeftButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					tabLeftButton.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					tabRightButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
					tabRightButton.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TEXT_SELECTED));

					if (isStock) {
						rootView.findViewById(IdRes.right_tab_main_layout)
								.setVisibility(View.VISIBLE);
						rootView.findViewById(IdRes.left_tab_main_layout)
								.setVisibility(View.GONE);
					}
				}

				return true;
			}
			case msgTouchState: {

				// The keys "PAGE " and "TOUCH " and the value "TOUCH_DOWN " all include a trailing
				// space, so they must match the sender exactly. The hide/show is skipped when PAGE
				// equals the frame height from AlertHelper.
				if (args.getInt("PAGE ") != AlertHelper.getFrameHeight(args)){
					// The touch value comes from the message data, which onNotification fills with
					// the fragment arguments, so the TOUCH key has to be present there. A
					// touch-down hides the whole fragment view; any other value shows it again.
					boolean isTouch = msg.getData().getString(
							"TOUCH ").equals(
							"TOUCH_DOWN ");

					if (isTouch) {
						rootView.setVisibility(View.GONE);
					} else {
						rootView.setVisibility(View.VISIBLE);
					}

				}
				return true;
			}
			case msgLeftTabUpdate: {
				// Exactly one of the four buttons is drawn pressed with TEXT_SELECTED text; values
				// other than 0, 1 and 2 press the fourth.
				if (leftTabIndex == 0) {
					// for 左邊 tab
					leftTwentyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
					leftTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TEXT_SELECTED));

					leftSixtyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftSixtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					leftOneTwentyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftOneTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					leftTwoFourtyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftTwoFourtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

				} else if (leftTabIndex == 1) {

					leftTwentyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					leftSixtyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
					leftSixtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TEXT_SELECTED));

					leftOneTwentyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftOneTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					leftTwoFourtyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftTwoFourtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

				} else if (leftTabIndex == 2) {


					leftTwentyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					leftSixtyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftSixtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					leftOneTwentyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
					leftOneTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TEXT_SELECTED));

					leftTwoFourtyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftTwoFourtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

				} else {

					leftTwentyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					leftSixtyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftSixtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					leftOneTwentyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					leftOneTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					leftTwoFourtyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
					leftTwoFourtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TEXT_SELECTED));

				}

				// The lower list's row limit and the diagram's period both follow the selected
				// button; for example leftTabIndex 2 gives PERIODS[2] to both.
				if (leftTabIndex == 0) {
					leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[0]);
					leftDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[0]);
				} else if (leftTabIndex == 1) {
					leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[1]);
					leftDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[1]);
				} else if (leftTabIndex == 2) {
					leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[2]);
					leftDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[2]);
				} else {
					leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[3]);
					leftDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[3]);
				}

				// Queued rather than called, so the table and the lists redraw after this case
				// returns.
				messageHandler.sendEmptyMessage(msgLeftRefresh);

				return true;
			}
			// Rebuilds the summary row and the values under the buttons from legalData, then has
			// both left lists rebind their rows.
			case msgLeftRefresh: {
				fillLeftTable();
				bindLegalSummary();
				leftDataAdapter.notifyDataSetChanged();
				leftListAdapter.notifyDataSetChanged();
				return true;
			}
			case msgRightTabUpdate: {
				// Same pressed-button rule as on the left, applied to the right buttons.
				if (rightTabIndex == 0) {
					// for 右邊 tab
					rightTwentyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
					rightTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TEXT_SELECTED));

					rightSixtyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightSixtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					rightOneTwentyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightOneTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					rightTwoFourtyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightTwoFourtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

				} else if (rightTabIndex == 1) {

					rightTwentyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					rightSixtyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
					rightSixtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TEXT_SELECTED));

					rightOneTwentyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightOneTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					rightTwoFourtyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightTwoFourtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

				} else if (rightTabIndex == 2) {
					rightTwentyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					rightSixtyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightSixtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					rightOneTwentyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
					rightOneTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TEXT_SELECTED));

					rightTwoFourtyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightTwoFourtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

				} else {
					rightTwentyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					rightSixtyLayout
							.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightSixtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					rightOneTwentyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
					rightOneTwentyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TITLE_TEXT));

					rightTwoFourtyLayout
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
					rightTwoFourtyUpText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors2.TEXT_SELECTED));

				}

				// The right list and diagram follow the selected right period in the same way.
				if (rightTabIndex == 0) {
					rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[0]);
					rightDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[0]);
				} else if (rightTabIndex == 1) {
					rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[1]);
					rightDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[1]);
				} else if (rightTabIndex == 2) {
					rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[2]);
					rightDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[2]);
				} else {
						rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[3]);
						rightDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[3]);
				}

				// Queued so the right table and list redraw after the restyle.
				messageHandler.sendEmptyMessage(msgRightRefresh);

				return true;
			}
			// Only the right table and lower list are refreshed; the right buttons have no value
			// views.
			case msgRightRefresh: {
				fillRightTable();
				rightListAdapter.notifyDataSetChanged();
				return true;
			}
			// Applies the heights layoutLeftTab computed. List mode sizes and shows the tab bar,
			// diagram, title row, summary row and lower list. The other mode hides the tab bar,
			// diagram and summary row and lets both lists wrap their content.
			case msgLeftLayout: {
				boolean isList = true;
				// A missing obj counts as list mode.
				if (msg.obj != null) {
					isList = (Boolean) msg.obj;
				}
				if (isList) {
					// In list mode the per-period upper list is hidden; the summary row and the
					// lower list carry the data.
					leftListUp.setVisibility(View.GONE);
					rootView
							.findViewById(IdRes.left_tab_layout)
							.getLayoutParams().height = periodLeftTabLayoutHeight;
					rootView.findViewById(IdRes.left_tab_layout)
							.requestLayout();
					rootView.findViewById(IdRes.left_tab_layout)
							.postInvalidate();

					leftDiagramLayout.getLayoutParams().height = msg.arg1;
					leftDiagramLayout.requestLayout();
					leftDiagramLayout.postInvalidate();

					// leftBottomTitleHeight is 0 in compact mode, so the title row collapses
					// there.
					leftTitleLayout.getLayoutParams().height = leftBottomTitleHeight;
					leftTitleLayout.requestLayout();
					leftTitleLayout.postInvalidate();

					// leftDownWindowHeight is also 0 in compact mode, so the lower list gets no
					// height there.
					leftListDown.getLayoutParams().height = leftDownWindowHeight;
					leftListDown.requestLayout();
					leftListDown.postInvalidate();

					// Full screen follows the selected button; compact mode pins the list and the
					// diagram to PERIODS[0] whatever button is selected.
					if (isFullScreen) {
						if (leftTabIndex == 0) {
							leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[0]);
							leftDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[0]);
						} else if (leftTabIndex == 1) {
							leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[1]);
							leftDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[1]);
						} else if (leftTabIndex == 2) {
							leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[2]);
							leftDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[2]);
						} else {
								leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[3]);
								leftDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[3]);
						}
					} else {
						leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[0]);
						leftDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[0]);
					}

					// Queued before the views are made visible below, but it runs after this case
					// returns, when they already are.
					messageHandler.sendEmptyMessage(msgLeftRefresh);

					rootView.findViewById(IdRes.left_tab_layout)
							.setVisibility(View.VISIBLE);
					leftDiagramLayout.setVisibility(View.VISIBLE);
					leftTitleLayout.setVisibility(View.VISIBLE);
					leftTitleDataLayout.setVisibility(View.VISIBLE);
					leftListDown.setVisibility(View.VISIBLE);
				} else {
					// The non-list branch keeps only the title row, the upper list and the lower
					// list.
					rootView.findViewById(IdRes.left_tab_layout)
							.setVisibility(View.GONE);
					leftDiagramLayout.setVisibility(View.GONE);
					leftTitleDataLayout.setVisibility(View.GONE);
					leftTitleLayout.getLayoutParams().height = leftBottomTitleHeight;
					leftTitleLayout.requestLayout();
					leftTitleLayout.postInvalidate();
					// Both lists wrap their content so they take only the height of the rows they
					// show.
					leftListUp.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					leftListUp.requestLayout();
					leftListUp.postInvalidate();
					leftListDown.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					leftListDown.requestLayout();
					leftListDown.postInvalidate();

					// This mode lists up to PERIODS[3] records whatever button is selected.
					leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[3]);

					messageHandler.sendEmptyMessage(msgLeftRefresh);

					leftTitleLayout.setVisibility(View.VISIBLE);
					leftListUp.setVisibility(View.VISIBLE);
					leftListDown.setVisibility(View.VISIBLE);
				}
				return true;
			}
			// Right-panel counterpart of msgLeftLayout. The diagram height comes from
			// upWindowHeight as it stands when this runs. The non-list branch shows only the title
			// row and the lower list, since the right side has no upper list or summary row on
			// screen.
			case msgRightLayout: {
				boolean isList = true;
				if (msg.obj != null) {
					isList = (Boolean) msg.obj;
				}
				if (isList) {
					rootView.findViewById(IdRes.right_tab_layout)
							.getLayoutParams().height = periodRightTabLayoutHeight;
					rootView.findViewById(IdRes.right_tab_layout)
							.requestLayout();
					rootView.findViewById(IdRes.right_tab_layout)
							.postInvalidate();

					// Uses the shared field, which layoutRightTab wrote after layoutLeftTab when
					// both ran.
					rightDiagramLayout
							.getLayoutParams().height = upWindowHeight;
					rightDiagramLayout.requestLayout();
					rightDiagramLayout.postInvalidate();

					rightTitleLayout.getLayoutParams().height = rightBottomTitleHeight;
					rightTitleLayout.requestLayout();
					rightTitleLayout.postInvalidate();

					rightListDown.getLayoutParams().height = rightDownWindowHeight;
					rightListDown.requestLayout();
					rightListDown.postInvalidate();

					// Same rule as on the left: full screen follows rightTabIndex, compact mode
					// uses PERIODS[0].
					if (isFullScreen) {
						if (rightTabIndex == 0) {
							rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[0]);
							rightDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[0]);
						} else if (rightTabIndex == 1) {
							rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[1]);
							rightDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[1]);
						} else if (rightTabIndex == 2) {
							rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[2]);
							rightDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[2]);
						} else {
								rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[3]);
								rightDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[3]);
						}
					} else {
						rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[0]);
						rightDiagram.setPeriod(AfterMarketLegalDiagram.PERIODS[0]);
					}

					messageHandler.sendEmptyMessage(msgRightRefresh);

					rootView.findViewById(IdRes.right_tab_layout)
							.setVisibility(View.VISIBLE);
					rightDiagramLayout.setVisibility(View.VISIBLE);
					rightTitleLayout.setVisibility(View.VISIBLE);
					rightListDown.setVisibility(View.VISIBLE);
				} else {
					// Non-list branch: tab bar and diagram go, the lower list wraps its content
					// and may show up to PERIODS[3] records.
					rootView.findViewById(IdRes.right_tab_layout)
							.setVisibility(View.GONE);
					rightDiagramLayout.setVisibility(View.GONE);
					rightTitleLayout.getLayoutParams().height = rightBottomTitleHeight;
					rightTitleLayout.requestLayout();
					rightTitleLayout.postInvalidate();
					rightListDown.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					rightListDown.requestLayout();
					rightListDown.postInvalidate();

					rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[3]);

					messageHandler.sendEmptyMessage(msgRightRefresh);

					rightTitleLayout.setVisibility(View.VISIBLE);
					rightListDown.setVisibility(View.VISIBLE);
				}
				return true;
			}
			}
			// Codes not listed above return false.
			return false;
		}
	});

	/**
	 * Receives the reply to requestLegalData. Success needs both resultCode and serverCode to be
	 * 0; then the parsed data replaces legalData and the panel of the current main tab gets it.
	 * Failure shows response.message and a timeout shows the configured timeout text, and both
	 * keep the previous legalData.
	 */
	private PacketListener telegramListener = new PacketListener() {
		@Override
		public void onResponse(TelegramResponse response) {
			if (response.resultCode == 0 && response.serverCode == 0) {
				legalData = ParserTelegram.parseLegalPerson(response.content);
				// Cleared only here, so refreshData starts sending once the first successful reply
				// has arrived.
				dataPending = false;
				// tabIndex 0 feeds the left panel. Any other tab feeds the right panel only for
				// stocks; otherwise the data is stored without updating a panel.
				if (tabIndex == 0) {
					// Full screen uses the panel's own period button and compact mode uses
					// PERIODS[0]; for example full screen with leftTabIndex 2 passes PERIODS[2].
					leftDiagram.setData(legalData, AfterMarketLegalDiagram.PERIODS[isFullScreen ? leftTabIndex : 0]);
					leftDataAdapter.setData(legalData);
					leftListAdapter.setData(legalData);
					// Called after setData because setData sets its own count from the main
					// tabIndex; this line replaces it with the panel's period.
					leftListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[isFullScreen ? leftTabIndex : 0]);
					// The redraw itself runs on messageHandler through msgLeftRefresh.
					messageHandler.sendEmptyMessage(msgLeftRefresh);
				} else if (isStock) {
					rightDiagram.setData(legalData, AfterMarketLegalDiagram.PERIODS[isFullScreen ? rightTabIndex : 0]);
					rightListAdapter.setData(legalData);
					rightListAdapter.setVisibleCount(AfterMarketLegalDiagram.PERIODS[isFullScreen ? rightTabIndex : 0]);
					messageHandler.sendEmptyMessage(msgRightRefresh);
				}
			} else {
				// A failed reply leaves dataPending as it was.
				ToastUtil.show(activity, response.message);
			}
		}

		@Override
		public void onTimeout() {
			ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}
	};

	/**
	 * Handles double taps on the fragment view and its lists. On deviceType 3 it asks the parent
	 * fragment to resize through onActivityResult: request 100 with the Area argument when Simple
	 * is true, marking full screen, otherwise request 101, marking compact. On other devices it
	 * publishes NOTIFICATION_WINDOW_CHANGE carrying the FRAME argument.
	 */
	private class DoubleTapListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (AppConfig.deviceType == 3) {
				if (arguments.getBoolean("Simple")) {
					// Only the flag changes here; the layouts that run later read it.
					isFullScreen = true;
					getParentFragment().onActivityResult(100,
							arguments.getInt("Area"), null);
				} else {
					isFullScreen = false;
					getParentFragment().onActivityResult(101, 0, null);
				}
			} else {
				String frameId = arguments.getString("FRAME");
				if (frameId == null) {
					// With no FRAME argument the tap is consumed and nothing else happens.
					return true;
				}
				Bundle result = new Bundle();
				result.putString("FRAME", frameId);
				// The FRAME id travels in a new bundle through the observer bus instead of a call
				// to the parent.
				ObserverHub.observerBus.notifyObservers(
						EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, result, null);
			}

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Consumes the events of the second tap as well.
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the touch listeners report the gesture's first event as
			// consumed; a view that consumes nothing on down receives no more events of that
			// gesture, and the second tap would go unseen.
			return true;
		}
	}

	/**
	 * Feeds the upper left list with one row per period rather than per record: row 0 shows the
	 * twenty values, 1 sixty, 2 oneTwenty and 3 or more twoFourty, each labelled with
	 * leftPeriodNames[position]. The row count comes from data.rowCount, so leftPeriodNames needs
	 * at least that many entries.
	 */
	private class LeftDataAdapter extends BaseAdapter {
		private LegalPersonData data;
		private int cellHeight;
		private int cellWidth;

		public void setData(LegalPersonData d) {
			data = d;
		}

		public void setCellSize(int w, int h) {
			cellWidth = w;
			cellHeight = h;
		}

		@Override
		public int getCount() {
			// No data yet gives an empty list, so getView is not asked for rows while data is
			// null.
			if (data == null) {
				return 0;
			}
			return data.rowCount;
		}

		@Override
		public Object getItem(int position) {
			// Returns a record from data.records; getView does not call it and reads the period
			// fields of data directly.
			return data.records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			LeftDataRowHolder listRowHolder;

			// A row is inflated and sized only when there is no view to recycle; recycled rows
			// find their cells again through the holder stored as tag.
			if (convertView == null) {
				listRowHolder = new LeftDataRowHolder();
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.item_legal_person_left_layout, parent, false);


				convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.BACKGROUND));

				listRowHolder.dateText = (TextView) convertView
						.findViewById(IdRes.date);
				listRowHolder.dateText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
				// Each cell takes the size given through setCellSize, itemWidth by itemLeftHeight.
				listRowHolder.dateText.getLayoutParams().height = cellHeight;
				listRowHolder.dateText.getLayoutParams().width = cellWidth;
				listRowHolder.dateText.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);

				listRowHolder.dataAText = (TextView) convertView
						.findViewById(IdRes.data_a);
				listRowHolder.dataAText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
				listRowHolder.dataAText.getLayoutParams().height = cellHeight;
				listRowHolder.dataAText.getLayoutParams().width = cellWidth;
				listRowHolder.dataAText.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				listRowHolder.dataBText = (TextView) convertView
						.findViewById(IdRes.data_b);
				listRowHolder.dataBText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
				listRowHolder.dataBText.getLayoutParams().height = cellHeight;
				listRowHolder.dataBText.getLayoutParams().width = cellWidth;
				listRowHolder.dataBText.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				listRowHolder.dataCText = (TextView) convertView
						.findViewById(IdRes.data_c);
				listRowHolder.dataCText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
				listRowHolder.dataCText.getLayoutParams().height = cellHeight;
				listRowHolder.dataCText.getLayoutParams().width = cellWidth;
				listRowHolder.dataCText.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				listRowHolder.dataDText = (TextView) convertView
						.findViewById(IdRes.data_d);
				listRowHolder.dataDText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.DATA_TEXT));
				listRowHolder.dataDText.getLayoutParams().height = cellHeight;
				listRowHolder.dataDText.getLayoutParams().width = cellWidth;
				listRowHolder.dataDText.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				convertView.setTag(listRowHolder);
			} else {
				listRowHolder = (LeftDataRowHolder) convertView
						.getTag();
			}

			// Recycled rows are cleared before every cell is written again.
			listRowHolder.dateText.setText("");
			listRowHolder.dataAText.setText("");
			listRowHolder.dataBText.setText("");
			listRowHolder.dataCText.setText("");
			listRowHolder.dataDText.setText("");

			// These calls pass no color, so the cells keep the colors set when the row was
			// inflated.
			DisplayUtil.fitTextKeepColor(
				listRowHolder.dateText,
				leftPeriodNames[position],
				itemWidth,
				DisplayUtil.dpToPx(activity, rowTextSize));
			// Example: position 1 fills A to D from sixtyA to sixtyD and the date cell from
			// leftPeriodNames[1].
			if (position == 0) {
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataAText,
					data.twentyA,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataBText,
					data.twentyB,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataCText,
					data.twentyC,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataDText,
					data.twentyD,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
			} else if (position == 1) {
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataAText,
					data.sixtyA,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataBText,
					data.sixtyB,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataCText,
					data.sixtyC,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataDText,
					data.sixtyD,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
			} else if (position == 2) {
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataAText,
					data.oneTwentyA,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataBText,
					data.oneTwentyB,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataCText,
					data.oneTwentyC,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataDText,
					data.oneTwentyD,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
			} else {
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataAText,
					data.twoFourtyA,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataBText,
					data.twoFourtyB,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataCText,
					data.twoFourtyC,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataDText,
					data.twoFourtyD,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
			}

			return convertView;
		}

	}

	/**
	 * Feeds the lower right list with one row per record, each cell holding an upper and a lower
	 * line of text. getCount caps the rows at visibleCount. setData resets the cap from the main
	 * tabIndex, and telegramListener and the handler then set it from the panel's period.
	 */
	private class RightListAdapter extends BaseAdapter {
		private LegalPersonData data;
		private int cellHeight;
		private int cellWidth;

		private final String codeA = "A0";
		private final String codeB = "B0";
		/**
		 * Fixed ARGB color for the lower lines, not taken from the skin.
		 */
		private final int colorGray = -9604234;

		private String selectedCode = codeA;

		/**
		 * Row cap in effect before the first setVisibleCount call.
		 */
		private int visibleCount = 20;

		public void setData(LegalPersonData d) {
			data = d;
			if (tabIndex == firstTabIndex) {
				setVisibleCount(AfterMarketLegalDiagram.PERIODS[0]);
			} else if (tabIndex == secondTabIndex) {
				setVisibleCount(AfterMarketLegalDiagram.PERIODS[1]);
			} else if (tabIndex == thirdTabIndex) {
				setVisibleCount(AfterMarketLegalDiagram.PERIODS[2]);
			} else {
					setVisibleCount(AfterMarketLegalDiagram.PERIODS[3]);
			}
		}

		public void setCellSize(int w, int h) {
			cellWidth = w;
			cellHeight = h;
		}

		public void setVisibleCount(int count) {
			visibleCount = count;
		}

		@Override
		public int getCount() {
			if (data == null) {
				return 0;
			}
			if (data.records == null) {
				return 0;
			}
			// Returns the smaller of visibleCount and the record count: with visibleCount 20, 12
			// records give 12 rows and 50 records give 20.
			if (visibleCount >= data.records.size()) {
				return data.records.size();
			} else {
				return visibleCount;
			}
		}

		@Override
		public Object getItem(int position){
			// The list asks only for positions below getCount, which never exceeds the record
			// count.
			return data.records.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			RightRowHolder listRowHolder;

			// Rows are built once per recycled view and found again through the holder tag.
			if (convertView == null) {
				listRowHolder = new RightRowHolder();
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.item_legal_person_right_layout, parent, false);


				convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.BACKGROUND));

				listRowHolder.dateLayout = (LinearLayout) convertView
						.findViewById(IdRes.date);
				listRowHolder.dateLayout.getLayoutParams().height = cellHeight;
				listRowHolder.dateLayout.getLayoutParams().width = cellWidth;

				listRowHolder.dateUpText = (TextView) convertView
						.findViewById(IdRes.date_up);
				listRowHolder.dateUpText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.TEXT_SELECTED));
				// Each line takes half a cell, for example two 60 px lines in a 120 px cell.
				listRowHolder.dateUpText.getLayoutParams().height = cellHeight / 2;
				listRowHolder.dateUpText.getLayoutParams().width = cellWidth;

				listRowHolder.dateDownText = (TextView) convertView
						.findViewById(IdRes.date_down);
				listRowHolder.dateDownText.setTextColor(colorGray);
				listRowHolder.dateDownText.getLayoutParams().height = cellHeight / 2;
				listRowHolder.dateDownText.getLayoutParams().width = cellWidth;
				// INVISIBLE keeps the lower line's space, so the date stays in the upper half in
				// line with the values.
				listRowHolder.dateDownText.setVisibility(View.INVISIBLE);

				listRowHolder.dataALayout = (LinearLayout) convertView
						.findViewById(IdRes.data_a);
				listRowHolder.dataALayout.getLayoutParams().height = cellHeight;
				listRowHolder.dataALayout.getLayoutParams().width = cellWidth;

				listRowHolder.dataAUpText = (TextView) convertView
						.findViewById(IdRes.data_a_up);
				listRowHolder.dataAUpText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.TEXT_SELECTED));
				listRowHolder.dataAUpText.getLayoutParams().height = cellHeight / 2;
				listRowHolder.dataAUpText.getLayoutParams().width = cellWidth;

				listRowHolder.dataADownText = (TextView) convertView
						.findViewById(IdRes.data_a_down);
				listRowHolder.dataADownText.setTextColor(colorGray);
				listRowHolder.dataADownText.getLayoutParams().height = cellHeight / 2;
				listRowHolder.dataADownText.getLayoutParams().width = cellWidth;

				listRowHolder.dataBLayout = (LinearLayout) convertView
						.findViewById(IdRes.data_b);
				listRowHolder.dataBLayout.getLayoutParams().height = cellHeight;
				listRowHolder.dataBLayout.getLayoutParams().width = cellWidth;

				listRowHolder.dataBUpText = (TextView) convertView
						.findViewById(IdRes.data_b_up);
				listRowHolder.dataBUpText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.TEXT_SELECTED));
				listRowHolder.dataBUpText.getLayoutParams().height = cellHeight / 2;
				listRowHolder.dataBUpText.getLayoutParams().width = cellWidth;

				listRowHolder.dataBDownText = (TextView) convertView
						.findViewById(IdRes.data_b_down);
				listRowHolder.dataBDownText.setTextColor(colorGray);
				listRowHolder.dataBDownText.getLayoutParams().height = cellHeight / 2;
				listRowHolder.dataBDownText.getLayoutParams().width = cellWidth;

				listRowHolder.dataCLayout = (LinearLayout) convertView
						.findViewById(IdRes.data_c);
				listRowHolder.dataCLayout.getLayoutParams().height = cellHeight;
				listRowHolder.dataCLayout.getLayoutParams().width = cellWidth;

				listRowHolder.dataCUpText = (TextView) convertView
						.findViewById(IdRes.data_c_up);
				listRowHolder.dataCUpText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.TEXT_SELECTED));
				listRowHolder.dataCUpText.getLayoutParams().height = cellHeight / 2;
				listRowHolder.dataCUpText.getLayoutParams().width = cellWidth;

				listRowHolder.dataCDownText = (TextView) convertView
						.findViewById(IdRes.data_c_down);
				listRowHolder.dataCDownText.setTextColor(colorGray);
				listRowHolder.dataCDownText.getLayoutParams().height = cellHeight / 2;
				listRowHolder.dataCDownText.getLayoutParams().width = cellWidth;

				listRowHolder.dataDLayout = (LinearLayout) convertView
						.findViewById(IdRes.data_d);
				listRowHolder.dataDLayout.getLayoutParams().height = cellHeight;
				listRowHolder.dataDLayout.getLayoutParams().width = cellWidth;

				listRowHolder.dataDUpText = (TextView) convertView
						.findViewById(IdRes.data_d_up);
				listRowHolder.dataDUpText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.TEXT_SELECTED));
				listRowHolder.dataDUpText.getLayoutParams().height = cellHeight / 2;
				listRowHolder.dataDUpText.getLayoutParams().width = cellWidth;

				listRowHolder.dataDDownText = (TextView) convertView
						.findViewById(IdRes.data_d_down);
				listRowHolder.dataDDownText.setTextColor(colorGray);
				listRowHolder.dataDDownText.getLayoutParams().height = cellHeight / 2;
				listRowHolder.dataDDownText.getLayoutParams().width = cellWidth;
				// The D column's lower line is INVISIBLE too; rightD is written to both its lines,
				// but only the upper one shows.
				listRowHolder.dataDDownText.setVisibility(View.INVISIBLE);

				convertView.setTag(listRowHolder);
			} else {
				listRowHolder = (RightRowHolder) convertView.getTag();
			}

			// Recycled rows are cleared before every line is written again.
			listRowHolder.dateUpText.setText("");
			listRowHolder.dateDownText.setText("");
			listRowHolder.dataAUpText.setText("");
			listRowHolder.dataADownText.setText("");
			listRowHolder.dataBUpText.setText("");
			listRowHolder.dataBDownText.setText("");
			listRowHolder.dataCUpText.setText("");
			listRowHolder.dataCDownText.setText("");
			listRowHolder.dataDUpText.setText("");
			listRowHolder.dataDDownText.setText("");

			if (selectedCode.equals(codeA)) {
				// Each row reads the record at its position: the date, the up and down pairs of A,
				// B and C, and rightD.
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dateUpText,
					((LegalPersonRow) getItem(position)).date,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dateDownText,
					((LegalPersonRow) getItem(position)).date,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataAUpText,
					((LegalPersonRow) getItem(position)).rightAUp,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataADownText,
					((LegalPersonRow) getItem(position)).rightADown,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataBUpText,
					((LegalPersonRow) getItem(position)).rightBUp,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataBDownText,
					((LegalPersonRow) getItem(position)).rightBDown,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataCUpText,
					((LegalPersonRow) getItem(position)).rightCUp,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataCDownText,
					((LegalPersonRow) getItem(position)).rightCDown,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataDUpText,
					((LegalPersonRow) getItem(position)).rightD,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataDDownText,
					((LegalPersonRow) getItem(position)).rightD,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
			} else {
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dateUpText,
					((LegalPersonRow) getItem(position)).date,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dateDownText,
					((LegalPersonRow) getItem(position)).date,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataAUpText,
					((LegalPersonRow) getItem(position)).rightAUp,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataADownText,
					((LegalPersonRow) getItem(position)).rightADown,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataBUpText,
					((LegalPersonRow) getItem(position)).rightBUp,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataBDownText,
					((LegalPersonRow) getItem(position)).rightBDown,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataCUpText,
					((LegalPersonRow) getItem(position)).rightCUp,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataCDownText,
					((LegalPersonRow) getItem(position)).rightCDown,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataDUpText,
					((LegalPersonRow) getItem(position)).rightD,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataDDownText,
					((LegalPersonRow) getItem(position)).rightD,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
			}

			return convertView;
		}

	}

	/**
	 * Caches the views of one right list row; stored as the row view's tag so a recycled row needs
	 * no findViewById calls.
	 */
	private class RightRowHolder {
		LinearLayout dateLayout;
		TextView dateUpText;
		TextView dateDownText;
		LinearLayout dataALayout;
		TextView dataAUpText;
		TextView dataADownText;
		LinearLayout dataBLayout;
		TextView dataBUpText;
		TextView dataBDownText;
		LinearLayout dataCLayout;
		TextView dataCUpText;
		TextView dataCDownText;
		LinearLayout dataDLayout;
		TextView dataDUpText;
		TextView dataDDownText;
	}

	/**
	 * Feeds the lower left list with one row per record, the date plus leftA to leftD, capped at
	 * visibleCount like RightListAdapter. All cells use TEXT_SELECTED color, with the date centred
	 * and the values right-aligned.
	 */
	private class LeftListAdapter extends BaseAdapter {
		private LegalPersonData data;
		private int cellHeight;
		private int cellWidth;

		private final String codeA = "A0";
		private final String codeB = "B0";

		private String selectedCode = codeA;

		private int visibleCount = 20;

		public void setData(LegalPersonData d) {
			data = d;
			// Starts from the main tabIndex; telegramListener and the handler then set the count
			// from leftTabIndex.
			if (tabIndex == 0) {
				setVisibleCount(AfterMarketLegalDiagram.PERIODS[0]);
			} else if (tabIndex == 1) {
				setVisibleCount(AfterMarketLegalDiagram.PERIODS[1]);
			} else if (tabIndex == 2) {
				setVisibleCount(AfterMarketLegalDiagram.PERIODS[2]);
			} else {
				setVisibleCount(AfterMarketLegalDiagram.PERIODS[3]);
			}
		}

		public void setCellSize(int w, int h) {
			cellWidth = w;
			cellHeight = h;
		}

		public void setVisibleCount(int count) {
			visibleCount = count;
		}

		@Override
		public int getCount() {
			if (data == null) {
				return 0;
			}
			if (data.records == null) {
				return 0;
			}
			// Same cap: the smaller of visibleCount and the record count.
			if (visibleCount >= data.records.size()) {
				return data.records.size();
			} else {
				return visibleCount;
			}
		}

		@Override
		public Object getItem(int position){
			return data.records.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			LeftListRowHolder listRowHolder;

			// Rows are inflated from the same layout as LeftDataAdapter's, but with their own
			// colors and a centred date.
			if (convertView == null) {
				listRowHolder = new LeftListRowHolder();
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.item_legal_person_left_layout, parent, false);

				convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.BACKGROUND));

				listRowHolder.dateText = (TextView) convertView
						.findViewById(IdRes.date);
				listRowHolder.dateText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.TEXT_SELECTED));
				listRowHolder.dateText.getLayoutParams().height = cellHeight;
				listRowHolder.dateText.getLayoutParams().width = cellWidth;
				listRowHolder.dateText.setGravity(Gravity.CENTER);

				listRowHolder.dataAText = (TextView) convertView
						.findViewById(IdRes.data_a);
				listRowHolder.dataAText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.TEXT_SELECTED));
				listRowHolder.dataAText.getLayoutParams().height = cellHeight;
				listRowHolder.dataAText.getLayoutParams().width = cellWidth;
				listRowHolder.dataAText.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				listRowHolder.dataBText = (TextView) convertView
						.findViewById(IdRes.data_b);
				listRowHolder.dataBText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.TEXT_SELECTED));
				listRowHolder.dataBText.getLayoutParams().height = cellHeight;
				listRowHolder.dataBText.getLayoutParams().width = cellWidth;
				listRowHolder.dataBText.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				listRowHolder.dataCText = (TextView) convertView
						.findViewById(IdRes.data_c);
				listRowHolder.dataCText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.TEXT_SELECTED));
				listRowHolder.dataCText.getLayoutParams().height = cellHeight;
				listRowHolder.dataCText.getLayoutParams().width = cellWidth;
				listRowHolder.dataCText.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				listRowHolder.dataDText = (TextView) convertView
						.findViewById(IdRes.data_d);
				listRowHolder.dataDText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.TEXT_SELECTED));
				listRowHolder.dataDText.getLayoutParams().height = cellHeight;
				listRowHolder.dataDText.getLayoutParams().width = cellWidth;
				listRowHolder.dataDText.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				convertView.setTag(listRowHolder);
			} else {
				listRowHolder = (LeftListRowHolder) convertView
						.getTag();
			}

			listRowHolder.dateText.setText("");
			listRowHolder.dataAText.setText("");
			listRowHolder.dataBText.setText("");
			listRowHolder.dataCText.setText("");
			listRowHolder.dataDText.setText("");

			if (selectedCode.equals(codeA)) {
				// Shows the date and leftA to leftD of the record at this position.
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dateText,
					((LegalPersonRow) getItem(position)).date,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataAText,
					((LegalPersonRow) getItem(position)).leftA,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataBText,
					((LegalPersonRow) getItem(position)).leftB,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataCText,
					((LegalPersonRow) getItem(position)).leftC,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataDText,
					((LegalPersonRow) getItem(position)).leftD,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
			} else {
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dateText,
					((LegalPersonRow) getItem(position)).date,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataAText,
					((LegalPersonRow) getItem(position)).leftA,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataBText,
					((LegalPersonRow) getItem(position)).leftB,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataCText,
					((LegalPersonRow) getItem(position)).leftC,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
				DisplayUtil.fitTextKeepColor(
					listRowHolder.dataDText,
					((LegalPersonRow) getItem(position)).leftD,
					itemWidth,
					DisplayUtil.dpToPx(activity, rowTextSize));
			}

			return convertView;
		}

	}

	/**
	 * Cached cells for one row of the upper left list, stored as the row's tag.
	 */
	private class LeftDataRowHolder {
		TextView dateText;
		TextView dataAText;
		TextView dataBText;
		TextView dataCText;
		TextView dataDText;
	}

	/**
	 * Cached cells for one row of the lower left list; the fields match LeftDataRowHolder because
	 * both lists inflate the same row layout.
	 */
	private class LeftListRowHolder {
		TextView dateText;
		TextView dataAText;
		TextView dataBText;
		TextView dataCText;
		TextView dataDText;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only an active fragment on deviceType 3 reports its starting size to the parent
		// fragment. Medium is checked before Simple: Medium marks full screen and sends request
		// code 1, and Simple marks compact and sends 111 with the Area argument as result code.
		// Both pass FunctionCode in the intent.
		if (isActive && AppConfig.deviceType == 3) {
			if (arguments.getBoolean("Medium")) {
				isFullScreen = true;
				Intent intent = new Intent();
				intent.putExtra("FunctionCode",
						arguments.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, intent);
			} else if (arguments.getBoolean("Simple")) {
				isFullScreen = false;
				Intent intent = new Intent();
				intent.putExtra("FunctionCode",
						arguments.getString("FunctionCode"));
				getParentFragment().onActivityResult(111,
						arguments.getInt("Area"), intent);
			}
		}
	}

	@Override
	protected void onTelegramResult(ValueRecord record) {
	}

	// for Stock observe pattern
	@Override
	public void onStockItemChanged(STKItem item) {
		// save stock info parameter
		String code  = item.code;
		// Only stores the code; the query for it goes out on the next onResume or refreshData. A
		// null code becomes an empty string, so requestLegalData gets a non-null value from here.
		if (code != null) {
			idCode = code ;
		} else {
			idCode = "";
		}
	}

	// for visible refresh
	@Override
	public void refreshData() {
		// Sends nothing while dataPending is true, which holds from onCreate until the first
		// successful reply; onResume sends regardless.
		if (!dataPending) {
			requestLegalData(idCode);
		}
	}

	// for fragment observe window size
	@Override
	public void onNotification(
			EnumSet.ObserverType type, Bundle filter, Bundle result) {

		// Every notification type first forces list mode and lays out both panels again.
		// WINDOW_CHANGE then only records AFTER_STATUS. WINDOW_TOUCH queues msgTouchState behind
		// the two layout messages already queued, so the handler applies the layouts first.
		isListIcon = true;
		layoutLeftTab(isFullScreen);
		layoutRightTab(isFullScreen);

		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			windowStatus = filter.getInt("AFTER_STATUS");
		} else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
			// The arguments bundle becomes the message data that the msgTouchState case reads
			// TOUCH from.
			Message msg = new Message();
			msg.what = msgTouchState;
			msg.setData(arguments);
			messageHandler.sendMessage(msg);
		}
	}

	// for Fragment life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A fresh start reads titles from properties and tab indexes from preferences; a recreated
		// fragment takes the same fields from savedInstanceState under the keys
		// onSaveInstanceState writes. legalData is not restored, so a restored fragment shows
		// placeholders until the next reply.
		super.onCreate(savedInstanceState);

		PreferenceStore ps = new PreferenceStore(activity);
		ps.load();

		// properties has to be loaded before the title keys below are read; each key must exist,
		// since split is called on the result directly.
		properties = ConfigLoader.getProperties(activity);
		configStore = ConfigLoader.getConfig(activity);

		// Set on both paths, so refreshData stays idle until a reply arrives after every create.
		dataPending = true;

		if (savedInstanceState == null) {

			// isStock decides which pair of main title keys is read.
			isStock = arguments.getBoolean("isStock", true);
			if (isStock) {
				titleNames = properties.getProperty("LEGAL_PERSON_TITLE_NAMES").split(",");
				titleCodes = properties.getProperty("LEGAL_PERSON_TITLE_CODES").split(",");
			} else {
				titleNames = properties.getProperty("LEGAL_PERSON_INDEX_TITLE_NAMES").split(",");
				titleCodes = properties.getProperty("LEGAL_PERSON_INDEX_TITLE_CODES").split(",");
			}

			topTabTextSize = (int) DisplayUtil.dpToPx(activity, periodTextSize);
			// Stored tab indexes default to 0 when never saved.
			tabIndex = ps.getInt(PrefKeys.LEGAL_PERSON_TAB_INDEX, 0);

			isListIcon = true;
			// Empty until onStockItemChanged runs, so a request made before then carries an empty
			// code.
			idCode = "";
			isFullScreen = false;

			// Left and right panels read the same title keys, so both show the same period labels.
			leftTitleNames = properties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");
			leftTitleCodes = properties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
			leftTopTabTextSize = (int) DisplayUtil.dpToPx(activity, periodTextSize);
			leftTabIndex = ps.getInt(PrefKeys.LEGAL_PERSON_LEFT_TAB_INDEX, 0);

			leftBottomTitles = properties.getProperty("LEGAL_PERSON_LIST_TITLE_NAMES").split(",");
			// 0 until buildLeftPanel sets it to leftBottomTitles.length.
			leftBottomTitleCount = 0;
			// Left and right period names come from the same property key.
			leftPeriodNames = properties.getProperty("LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");

			isListIcon = true;
			isFullScreen = false;

			// Five equal columns per row, a label or date plus A to D: a 1080 px screen gives 216
			// px cells.
			itemWidth = (int) (DisplayUtil.getScreenWidth(activity) / 5f);
			itemHeight = (int) DisplayUtil.dpToPx(activity, tabIconSize);
			// Both sides use rowHeight, for example 40 dp = 120 px at density 3.
			itemLeftHeight = (int) DisplayUtil.dpToPx(activity, rowHeight);
			itemRightHeight = (int) DisplayUtil.dpToPx(activity, rowHeight);
			periodLeftTabLayoutHeight = (int) DisplayUtil.dpToPx(activity, barHeight);
			periodRightTabLayoutHeight = (int) DisplayUtil.dpToPx(activity, barHeight);

			rightTitleNames = properties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");
			rightTitleCodes = properties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
			rightTopTabTextSize = (int) DisplayUtil.dpToPx(activity, periodTextSize);
			rightTabIndex = ps.getInt(PrefKeys.LEGAL_PERSON_RIGHT_TAB_INDEX, 0);

			rightBottomTitles = properties.getProperty("LEGAL_PERSON_RIGHT_LIST_TITLE_NAMES").split(",");
			rightBottomTitleCount = 0;
			rightPeriodNames = properties.getProperty("LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");

		} else {

			isStock = arguments.getBoolean("isStock", true);
			// Keys are read exactly as onSaveInstanceState wrote them, spelling included; a
			// missing key gives null for arrays and strings, and 0 or false for the rest.
			titleNames = savedInstanceState.getStringArray("titlteNames");
			titleCodes = savedInstanceState.getStringArray("titleCodes");
			topTabTextSize = savedInstanceState.getInt("topTabTextSize");
			tabIndex = savedInstanceState.getInt("tabIndex");
			isListIcon = savedInstanceState.getBoolean("isListIcon");
			idCode = savedInstanceState.getString("idCode");
			isFullScreen = savedInstanceState.getBoolean("isFullScreen");

			leftTitleNames = savedInstanceState.getStringArray("lefttitlteNames");
			leftTitleCodes = savedInstanceState.getStringArray("lefttitleCodes");
			leftTopTabTextSize = savedInstanceState.getInt("lefttopTabTextSize");
			leftTabIndex = savedInstanceState.getInt("lefttabIndex");
			leftBottomTitles = savedInstanceState.getStringArray("leftbottomTitle");
			leftBottomTitleCount = savedInstanceState.getInt("leftbottomTitleNum");
			leftPeriodNames = savedInstanceState.getStringArray("leftperiodNames");

			// Heights from the last layout are restored, although the global layout listener in
			// onCreateView computes them again.
			leftLastHeight = savedInstanceState.getInt("leftlastHeight");
			leftDownWindowHeight = savedInstanceState.getInt("leftdownWindowHeight");
			leftBottomTitleHeight = savedInstanceState.getInt("leftbottomTitleHeight");

			rightLastHeight = savedInstanceState.getInt("rightlastHeight");
			rightDownWindowHeight = savedInstanceState.getInt("rightdownWindowHeight");
			rightBottomTitleHeight = savedInstanceState.getInt("rightbottomTitleHeight");


			upWindowHeight = savedInstanceState.getInt("upWindowHeight");
			periodLeftTabLayoutHeight = savedInstanceState.getInt("periodLeftTabLayoutHeight");
			periodRightTabLayoutHeight = savedInstanceState.getInt("periodRightTabLayoutHeight");


			itemWidth = savedInstanceState.getInt("itemWidth");
			itemHeight = savedInstanceState.getInt("itemHeight");
			itemLeftHeight = savedInstanceState.getInt("itemLeftHeight");
			itemRightHeight = savedInstanceState.getInt("itemRightHeight");

			isListIcon = savedInstanceState.getBoolean("isListIcon");

			isFullScreen = savedInstanceState.getBoolean("isFullScreen");

			rightTitleNames = savedInstanceState.getStringArray("righttitlteNames");
			rightTitleCodes = savedInstanceState.getStringArray("righttitleCodes");
			rightTopTabTextSize = savedInstanceState.getInt("righttopTabTextSize");
			rightTabIndex = savedInstanceState.getInt("righttabIndex");
			rightBottomTitles = savedInstanceState.getStringArray("rightbottomTitle");
			rightBottomTitleCount = savedInstanceState.getInt("rightbottomTitleNum");
			rightPeriodNames = savedInstanceState.getStringArray("rightperiodNames");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets viewReady before calling the base method. Then it builds the main tab bar, the
		// switch icon and both panels, registers observers and double-tap handling for an active
		// fragment, restyles the main tabs for tabIndex, and waits for the first layout pass
		// before sizing the panels.
		viewReady = true;
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with attachToRoot false; the view is attached through the return value of this
		// method.
		rootView = inflater.inflate(LayoutIds.fragment_legal_person_layout, container, false);
		rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.BACKGROUND));

		// title and button
		rootView.findViewById(IdRes.tab_layout).getLayoutParams().height = (int) DisplayUtil
				.dpToPx(activity, tabHeight);
		rootView.findViewById(IdRes.tab_layout).setBackgroundColor(
				SkinUtility.getSkinColor(ThemeColors2.TAB_BACKGROUND));

		tabLeftButton = rootView
				.findViewById(IdRes.tab_left);
		// As with the period buttons, the ids become 0 and 1 so a tap on the tab already selected
		// is ignored.
		tabLeftButton.setId(firstTabIndex);
		tabLeftButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		// Main tab labels are fitted to half the screen width, for example 540 px on a 1080 px
		// screen.
		DisplayUtil.fitText(
				tabLeftButton,
				titleNames[firstTabIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 2f),
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));
		tabLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabIndex != v.getId()){
					selectTab(firstTabIndex);
				}
			}
		});

		tabRightButton = rootView
				.findViewById(IdRes.tab_right);
		tabRightButton.setId(secondTabIndex);
		tabRightButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		DisplayUtil.fitText(
				tabRightButton,
				titleNames[secondTabIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 2f),
				topTabTextSize,
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));
		tabRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabIndex != v.getId()){
					selectTab(secondTabIndex);
				}
			}
		});

		listSwitchIcon  = rootView
				.findViewById(IdRes.icon_diagram_list_switch);
		// Only stocks get the switch icon; in compact mode it starts visible, and the first
		// layoutLeftTab resets its visibility by mode.
		if (isStock) {
			if (isFullScreen) {
				listSwitchIcon.setVisibility(View.GONE);
			} else {
				listSwitchIcon.setVisibility(View.VISIBLE);
			}
			// Square icon, tabIconSize dp on each side.
			listSwitchIcon.getLayoutParams().width = (int) DisplayUtil.dpToPx(
					activity, tabIconSize);
			listSwitchIcon.getLayoutParams().height = (int) DisplayUtil.dpToPx(
					activity, tabIconSize);
			if (isListIcon) {
				listSwitchIcon.setImageResource(DrawableIds.icon_list);
			} else {
				listSwitchIcon.setImageResource(DrawableIds.icon_diagram);
			}
			listSwitchIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flipping the flag moves both panels between list mode and the other
						// mode, and both are laid out again.
						isListIcon = !isListIcon;
						// Click listeners already run on the UI thread, so runOnUiThread runs the
						// image change at once.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isListIcon) {
									listSwitchIcon
											.setImageResource(DrawableIds.icon_list);
								} else {
									listSwitchIcon
											.setImageResource(DrawableIds.icon_diagram);
								}
							}
						});

						layoutLeftTab(isFullScreen);
						layoutRightTab(isFullScreen);
					}
				});
		} else {
			listSwitchIcon.setVisibility(View.GONE);
		}

		// Left panel first, then right; each ends by selecting its stored period.
		buildLeftPanel(inflater, container);
		buildRightPanel(inflater, container);

		// Only an active fragment listens for window events and double taps; onDestroyView removes
		// the observers under the same condition.
		if (isActive) {
			windowStatus = arguments.getInt("STATUS", 0);
			ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

			gestureDetector = new GestureDetector(activity,
					new DoubleTapListener());
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every touch on the root view and the lists goes to the gesture detector, and
					// its result tells the view whether the event was consumed.
					return gestureDetector.onTouchEvent(event);
				}
			});

			leftListDown.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return gestureDetector.onTouchEvent(event);
				}
				});
			leftListUp.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return gestureDetector.onTouchEvent(event);
				}
			});

			rightListDown.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return gestureDetector.onTouchEvent(event);
				}
			});
			rightListUp.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return gestureDetector.onTouchEvent(event);
				}
			});
		}

		// false: restyles the main buttons for the restored tab without a request; onResume sends
		// the first one.
		applyTab(tabIndex, false);

		// adjust window size
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed on its first call, so the panels are sized once, as soon as
						// rootView has a height; later sizing comes from onNotification and the
						// switch icon.
						rootView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						layoutLeftTab(isFullScreen);
						layoutRightTab(isFullScreen);
					}
				});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes any progress dialog before the view hierarchy goes away.
		loadingIndicator.dismissProgressDialog();

		// Drops every queued message, so no case runs against views that are being destroyed.
		messageHandler.removeCallbacksAndMessages(null);

		// Same condition as the registration in onCreateView.
		if (isActive) {
			ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests fresh data every time the fragment resumes, whether a reply is pending or not.
		requestLegalData(idCode);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Every key here must match the one onCreate reads back. Titles, sizes, tab indexes, mode
		// flags and computed heights are saved; legalData and dataPending are not.
		outState.putStringArray("titlteNames", titleNames);
		outState.putStringArray("titleCodes", titleCodes);
		outState.putInt("topTabTextSize", topTabTextSize);
		outState.putInt("tabIndex", tabIndex);
		outState.putBoolean("isListIcon", isListIcon);
		outState.putString("idCode", idCode);
		outState.putBoolean("isFullScreen", isFullScreen);

		outState.putStringArray("lefttitlteNames", leftTitleNames);
		outState.putStringArray("lefttitleCodes", leftTitleCodes);
		outState.putInt("lefttopTabTextSize", leftTopTabTextSize);
		outState.putInt("lefttabIndex", leftTabIndex);
		outState.putStringArray("leftbottomTitle", leftBottomTitles);
		outState.putInt("leftbottomTitleNum", leftBottomTitleCount);
		outState.putStringArray("leftperiodNames", leftPeriodNames);

		outState.putInt("leftlastHeight", leftLastHeight);
		outState.putInt("leftdownWindowHeight", leftDownWindowHeight);
		outState.putInt("leftbottomTitleHeight", leftBottomTitleHeight);

		outState.putInt("rightlastHeight", rightLastHeight);
		outState.putInt("rightdownWindowHeight", rightDownWindowHeight);
		outState.putInt("rightbottomTitleHeight", rightBottomTitleHeight);

		outState.putInt("upWindowHeight", upWindowHeight);
		outState.putInt("periodLeftTabLayoutHeight", periodLeftTabLayoutHeight);
		outState.putInt("periodRightTabLayoutHeight", periodRightTabLayoutHeight);

		outState.putInt("itemWidth", itemWidth);
		outState.putInt("itemHeight", itemHeight);

		outState.putInt("itemLeftHeight", itemLeftHeight);
		outState.putInt("itemRightHeight", itemRightHeight);

		outState.putBoolean("isListIcon", isListIcon);

		outState.putBoolean("isFullScreen", isFullScreen);

		outState.putStringArray("righttitlteNames", rightTitleNames);
		outState.putStringArray("righttitleCodes", rightTitleCodes);
		outState.putInt("righttopTabTextSize", rightTopTabTextSize);
		outState.putInt("righttabIndex", rightTabIndex);
		outState.putStringArray("rightbottomTitle", rightBottomTitles);
		outState.putInt("rightbottomTitleNum", rightBottomTitleCount);
		outState.putStringArray("rightperiodNames", rightPeriodNames);
	}
}
