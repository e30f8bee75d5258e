/*
 * Shows one stock item as a grid of labelled quote cells, choosing which fields appear from the
 * item's market, type and code and from the app's layout mode. The lifecycle callbacks load the
 * item, and then buildColumnLayout or buildBasicColumns fill columnKeys, columnLabels, rowCount,
 * columnCount and columnType. renderRows then binds every cell and tags it with its key. Later
 * data arrives through onNotification, onPushReceived or a WHAT_NEW_DATA message, and
 * messageHandler applies it with updateValues. updateValues compares each field against
 * previousStkItem and flashes cells whose value changed, so that baseline must be merged only
 * after the comparison. A non-null item error or a timeout replaces the grid with a notice text.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;


import app.util.ByteUtil;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import action.ActionHub;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypeUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;
import keys.BundleKeys;
import dialog.DialogUtil;
import network.TelegramEvent;
import observer.ObserverHub;
import observer.StockChangeListener;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import util.PriceFormatUtil;
import util.StockItemUtil;
import app.util.DisplayUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * stkItem is the item currently displayed; previousStkItem holds the values the grid last showed,
 * and updateValues compares against it to decide which cells flash, so every update path merges
 * the current item into it after drawing, never before.
 */
public class DetailQuoteFragment extends BaseFragment implements StockChangeListener {
	// 顯示資料結構
	private STKItem stkItem = null, previousStkItem = null;
	/**
	 * Written to the saved state under "LastCode" only when the fragment is embedded.
	 */
	private String lastCode;
	/**
	 * Gates every Log.d call in this class; all other behaviour is the same whichever value it
	 * holds.
	 */
	private static boolean debugEnabled;
	private final String TAG = "DetailQuote";

	/**
	 * marginPx is the pixel margin put around the limit-up, limit-down and reference cells;
	 * textSize is the raw size from resources that renderRows and resetDefaultValues pass through
	 * ViewUtil.scaleTextSize for every cell.
	 */
	private int marginPx, textSize;

	// 五層容器最外層
	private LinearLayout mainLayout = null;
	/**
	 * Six row containers found in onCreateView; renderRows reaches rows by
	 * mainLayout.getChildAt(i), so the layout's child order must match the row order of
	 * columnKeys, and row6 is only shown for six-row layouts.
	 */
	private LinearLayout row1Layout = null, row2Layout = null, row3Layout = null, row4Layout = null, row5Layout = null,
			row6Layout = null;

	/**
	 * Flat list of cell titles read as index row * 3 + column; a cell whose index falls past the
	 * end of this array is made invisible, which is how short layouts blank their trailing cells.
	 */
	private String[] columnLabels;
	/**
	 * One String[] of keys per row, each three wide; "NO" marks a hidden cell, and each key
	 * doubles as the view tag that updateValues and resetDefaultValues use to find the cell again.
	 */
	private String[][] columnKeys; // 欄位格式
	/**
	 * Selects the branch taken in renderRows and updateValues; "070809", "POW00OTC00" and "OTHER"
	 * have their own branches and every other value, including "GENERAL", falls into the
	 * general-stock branch.
	 */
	private String columnType; // 格式分為 070809/POW00OTC00/OTHER/GENERAL

	// 漲停/跌停/參考欄位底色
	private int upColor = Color.argb(70, 255, 0, 0);
	/**
	 * Translucent fills (alpha 70, 70 and 110) applied to a cell when its title equals the
	 * localized limit-up, limit-down or reference label; the match is made on the label text, not
	 * on the key.
	 */
	private int downColor = Color.argb(70, 0, 255, 0);
	private int referenceColor = Color.argb(110, 255, 255, 0);

	// 暫停交易提示
	private StyledDialog pauseDialog;
	/**
	 * Root inflated in onCreateView; the tap listener for the simple layout is attached to it.
	 */
	private View rootView;

	/**
	 * oddLotView comes from the arguments or saved state and switches general stocks to the
	 * ODD_INTRA_ field set; oddLotStatus is read from ObserverHub.settingsStore, where 2 selects
	 * the two-row odd-lot grid and any other value selects the four-row grid.
	 */
	private boolean oddLotView = false;// 是否要顯示零股區塊
	private int oddLotStatus;

	// 每列欄數/列數
	private int columnCount = 0, rowCount = 0;
	/**
	 * Row whose in/out ratio bar updateValues refreshes after that row's cells; reloadDetail
	 * resets it to -1, which matches no row, so no bar is touched until it is set to a real row
	 * index.
	 */
	private int inOutBarIndex = -1;

	// 行情出現錯誤
	private String errorMessage;
	/**
	 * Container holding the "Text" view used for error and timeout notices; it is shown instead of
	 * mainLayout whenever a notice is displayed.
	 */
	private RelativeLayout noticeLayout;

	// 可否以推送資料更新畫面
	private boolean pendingUpdate = false;

	// Handler 訊息代碼
	private static final int WHAT_PAUSE_DIALOG = 0, WHAT_NEW_DATA = 4, WHAT_FINISH_DATA = 5, WHAT_SHOW_ROW = 6,
			WHAT_HIDE_ROW = 7, WHAT_TIMEOUT = 9, WHAT_PUSH_STOCK = 11, WHAT_RELOAD = 12, WHAT_REFRESH = 13,
			WHAT_STATUS = 14;

	/**
	 * In layout type 0 the action bar is hidden. In layout type 3 an embedded, non-simple instance
	 * sends request code 1 with result 0 to its parent fragment, letting the parent react once
	 * this fragment's activity is ready.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (AppConfig.layoutType == 0) {
			getSupportActionBar().hide();
		}
		if (embedded) {
			if (AppConfig.layoutType == 3 && !arguments.getBoolean("Simple")) {
				getParentFragment().onActivityResult(1, 0, null);
			}
		}
	}

	/**
	 * Acts only in the wide layout or the classic layout type 0 screen. Landscape hides the grid;
	 * portrait shows it again and calls onRefreshRequested, so the grid is rebuilt from the
	 * current item rather than left as it was before it was hidden. Any other orientation value
	 * changes nothing.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isWideLayout() || AppConfig.layoutType == 0 && !newStockDetail) {
			switch (newConfig.orientation) {
				case Configuration.ORIENTATION_LANDSCAPE:
					if (mainLayout != null) mainLayout.setVisibility(View.GONE);

					break;
				case Configuration.ORIENTATION_PORTRAIT:
					if (mainLayout != null) {
						mainLayout.setVisibility(View.VISIBLE);
						onRefreshRequested();
					}
					break;
				default:
			}
		}
	}

	/**
	 * Chooses the item source: an embedded fragment copies the item from AlertHelper's last stock
	 * bundle, skipping the copy when that bundle is null; a fresh non-embedded one copies the
	 * "stkItem" argument; a restored non-embedded one takes the saved parcel directly. Each path
	 * then seeds previousStkItem from the same values, so the first updateValues finds nothing
	 * changed and no cell flashes on the initial draw.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stkItem = new STKItem();
		if (savedInstanceState == null) {
			if (embedded) {
				if (AlertHelper.getLastStockBundle() != null) {
					StockItemUtil.copy(stkItem,
							(STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM));
				}
			} else {
				StockItemUtil.copy(stkItem, (STKItem) arguments.getParcelable("stkItem"));
			}
			previousStkItem = new STKItem();
			StockItemUtil.merge(previousStkItem, stkItem, true);
			newStockDetail = arguments.getBoolean("NewStockDetail");
			oddLotView = arguments.getBoolean("IsOddLotView");
		} else {
			if (embedded) {
				if (AlertHelper.getLastStockBundle() != null) {
					StockItemUtil.copy(stkItem,
							(STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM));
				}
			} else {
				// Replaces the empty STKItem created above with the object unparcelled from the
				// saved state, instead of copying into it.
				stkItem = (STKItem) savedInstanceState.getParcelable("stkItem");
			}
			// A new baseline is built on restore as well, so comparisons never run against an item
			// left over from an earlier instance.
			previousStkItem = new STKItem();
			StockItemUtil.merge(previousStkItem, stkItem, true);
			newStockDetail = savedInstanceState.getBoolean("NewStockDetail");
			oddLotView = savedInstanceState.getBoolean("IsOddLotView");
		}
		// Theme and locale are captured once here, before any view is built.
		themeSetting = LanguageManager.getThemeSetting(activity);
		localeSetting = LanguageManager.getLocaleSetting(activity);
		// Screens above 160 dpi get a 2 px margin around highlighted cells, others 4 px; for
		// example a 320 dpi device gets 2 and a 160 dpi device gets 4.
		marginPx = activity.getResources().getDisplayMetrics().densityDpi > 160 ? 2 : 4;
		loadTextSize();
	}

	/**
	 * A non-embedded fragment runs the base class view setup first and marks superViewCreated. An
	 * embedded fragment that is visible, or that shows the odd-lot view, reads the current odd-lot
	 * status and registers for WINDOW_CHANGE notifications; onDestroyView unregisters under the
	 * same condition.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		if (!embedded) {
			superViewCreated = true;
			super.onCreateView(inflater, container, savedInstanceState);
		}
		if (embedded) {
			if (!hidden || oddLotView) {
				oddLotStatus = ObserverHub.settingsStore.getInt(BundleKeys.ODD_LOT_STATUS);
				ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			}
		}
		// All rows live in one shared layout resource; which rows and cells are visible is decided
		// later from rowCount and the key table.
		rootView = inflater.inflate(LayoutIds.activity_empty, container, false);
		if (LanguageManager.isLayoutTagEnabled(activity)) LanguageManager.tagLayout(TAG, rootView);

		mainLayout = (LinearLayout) rootView.findViewById(IdRes.view_main);
		// Layout type 3 uses a transparent root so the parent's background shows through; the
		// classic layout type 0 screen clears background resources to plain black, and every other
		// case draws mainLayout with the black shape drawable.
		if (AppConfig.layoutType == 3) {
			rootView.setBackgroundColor(Color.TRANSPARENT);
		} else if (AppConfig.layoutType == 0 && !newStockDetail) {
			rootView.setBackgroundColor(Color.BLACK);
			mainLayout.setBackgroundColor(Color.BLACK);
			rootView.setBackgroundResource(0);
			mainLayout.setBackgroundResource(0);
		} else {
			rootView.setBackgroundColor(Color.BLACK);
			mainLayout.setBackgroundColor(Color.BLACK);
			mainLayout.setBackgroundResource(DrawableIds.shape_black);
		}

		row1Layout = (LinearLayout) mainLayout.findViewById(IdRes.row1);
		row2Layout = (LinearLayout) mainLayout.findViewById(IdRes.row2);
		row3Layout = (LinearLayout) mainLayout.findViewById(IdRes.row3);
		row4Layout = (LinearLayout) mainLayout.findViewById(IdRes.row4);
		row5Layout = (LinearLayout) mainLayout.findViewById(IdRes.row5);
		row6Layout = (LinearLayout) mainLayout.findViewById(IdRes.row6);
		// Row 6 starts hidden; renderRows shows it only when the chosen layout has six rows.
		row6Layout.setVisibility(View.GONE);

		// Odd-lot visibility follows the row counts buildColumnLayout assigns: status 2 gives two
		// rows, so rows 1 and 2 show; any other status gives four rows, so rows 1 to 4 show. The
		// same block is repeated in the WHAT_STATUS handler.
		if (oddLotView) {
			if (oddLotStatus == 2) {
				row1Layout.setVisibility(View.VISIBLE);
				row2Layout.setVisibility(View.VISIBLE);
				row3Layout.setVisibility(View.GONE);
				row4Layout.setVisibility(View.GONE);
				row5Layout.setVisibility(View.GONE);
				row6Layout.setVisibility(View.GONE);
			} else {
				row1Layout.setVisibility(View.VISIBLE);
				row2Layout.setVisibility(View.VISIBLE);
				row3Layout.setVisibility(View.VISIBLE);
				row4Layout.setVisibility(View.VISIBLE);
				row5Layout.setVisibility(View.GONE);
				row6Layout.setVisibility(View.GONE);
			}
		}

		// 不支援提醒
		noticeLayout = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
		// The notice starts hidden; updateView shows it when the item carries an error, and
		// WHAT_TIMEOUT shows it when the server times out.
		noticeLayout.setVisibility(View.GONE);
		TextView text = (TextView) noticeLayout.findViewWithTag("Text");
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleTextSize(activity, 16));

		// Builds the column table and binds every cell before the view is returned, so the first
		// frame already shows the item's values.
		reloadDetail();

		// Only the simple layout type 3 instance listens for taps; the listener returns whatever
		// the GestureDetector returns, and the detector's onDown returning true keeps the rest of
		// each gesture coming to it.
		if (AppConfig.layoutType == 3 && arguments.getBoolean("Simple")) {
			final GestureDetector tapDetector = new GestureDetector(activity, new DetailGestureListener());
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View view, final MotionEvent motionEvent) {
					return tapDetector.onTouchEvent(motionEvent);
				}
			});
		}
		return rootView;
	}

	/**
	 * Unregisters the WINDOW_CHANGE observer under the condition used to register it, and drops
	 * every queued message and callback so no pending update reaches views that are being torn
	 * down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (embedded && (!hidden || oddLotView)) ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
		messageHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * An embedded instance saves only the "LastCode" string, because onCreate reloads its item
	 * from AlertHelper's bundle; a non-embedded instance saves the whole item, which onCreate
	 * unparcels on restore.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (embedded) {
			outState.putString("LastCode", lastCode);
		} else {
			outState.putParcelable("stkItem", stkItem);
		}
		outState.putBoolean("IsOddLotView", oddLotView);
	}

	/**
	 * WINDOW_CHANGE matters only for the odd-lot view: the before and after statuses travel in
	 * arg1 and arg2 so WHAT_STATUS can skip rebuilding when they are equal. STOCK_PUSH first
	 * merges the displayed item into the baseline, then fills a new item from settingsStore and
	 * posts WHAT_PUSH_STOCK, so the handler compares the pushed values against those on screen.
	 */
	@Override
	public void onNotification(final EnumSet.ObserverType type, final Bundle setting, final Bundle data) {
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			if (oddLotView) {
				Message msg = new Message();
				msg.what = WHAT_STATUS;
				msg.arg1 = setting.getInt("BEFORE_STATUS");
				msg.arg2 = setting.getInt("AFTER_STATUS");
				oddLotStatus = setting.getInt("AFTER_STATUS");
				messageHandler.sendMessage(msg);
			}
		} else if (type == EnumSet.ObserverType.STOCK_PUSH) {
			StockItemUtil.merge(previousStkItem, stkItem, true);
			stkItem = new STKItem();
			ByteUtil.copy(stkItem, (STKItem) ObserverHub.settingsStore.getParcelable(BundleKeys.STOCK_ITEM));
			pendingUpdate = true;
			messageHandler.sendEmptyMessage(WHAT_PUSH_STOCK);
		}
	}

	/**
	 * Used only by the simple layout type 3 view; a double tap sends request code 100 with the
	 * "Area" argument to the parent fragment, and the other callbacks return true so the detector
	 * sees the whole gesture.
	 */
	private class DetailGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(final MotionEvent e) {
			getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(final MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDown(final MotionEvent e) {
			return true;
		}
	}

	/**
	 * Posted by showChangeFlash to hide the flash layer again; INVISIBLE rather than GONE keeps
	 * the layer's space in the cell, so the layout does not shift after a flash.
	 */
	private class HideViewRunnable implements Runnable {
		View view;

		public HideViewRunnable(final View view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * All view changes are funnelled through this handler on the looper of the thread that built
	 * the fragment. Message codes 0, 4 to 7, 9 and 11 to 14 are handled; any other code returns
	 * false. Once destroyed is set, every message is ignored, so late messages never touch
	 * released views.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			if (destroyed) return false;
			switch (msg.what) {
				// Creates the pause alert only when none is showing, so repeated pause messages do
				// not stack dialogs; msg.obj must be non-null because its text becomes the dialog
				// message.
				case WHAT_PAUSE_DIALOG: {
					if (pauseDialog != null && pauseDialog.isShowing()) {
						// 已顯示中
					} else {
						pauseDialog =
								DialogUtil.createAlertDialog(activity, android.R.drawable.ic_dialog_alert,
										getLanguageProperties(activity).getProperty("DETAIL_QUOTE_PAUSE_DEAL", "此商品暫停交易"),
										msg.obj.toString(), getLanguageProperties(activity).getProperty("CONFIRM", "確定"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(final DialogInterface dialog, final int which) {
												dialog.dismiss();
											}
										}, false);
						pauseDialog.show();
					}
					return true;
				}
				// msg.obj becomes the displayed item and is merged into the baseline before
				// updateView, so the full redraw and the next comparison start from the same
				// values; pendingUpdate is then set so later pushes are applied.
				case WHAT_NEW_DATA: {
					stkItem = (STKItem) msg.obj;
					StockItemUtil.merge(previousStkItem, stkItem, true);
					updateView();
					pendingUpdate = true;
					return true;
				}
				// Queued pushes are dropped and pendingUpdate cleared first, so no stale push is
				// drawn while the grid is rebuilt. When a layout already exists, flashes are
				// hidden and every cell reset to "--"; when rowCount or columnCount is 0 there are
				// no cells yet, so only the last error is logged. reloadDetail then rebuilds for
				// the current item.
				case WHAT_FINISH_DATA: {
					messageHandler.removeMessages(WHAT_PUSH_STOCK);
					pendingUpdate = false;
					if (rowCount == 0 || columnCount == 0) {
						if (debugEnabled) Log.d(TAG, "Previous Item errorMessage:" + errorMessage);
					} else {
						hideChangeIndicators();
						resetDefaultValues();
					}
					reloadDetail();
					return true;
				}
				// msg.obj must be one of the row LinearLayouts; hiding uses INVISIBLE so the row
				// keeps its height.
				case WHAT_SHOW_ROW: {
					((LinearLayout) msg.obj).setVisibility(View.VISIBLE);
					return true;
				}
				case WHAT_HIDE_ROW: {
					((LinearLayout) msg.obj).setVisibility(View.INVISIBLE);
					return true;
				}
				// After a server timeout the progress indicator is dismissed and every queued
				// message is removed, so a push arriving late cannot redraw the grid over the
				// notice. The notice text is the localized timeout message with a fixed suffix.
				case WHAT_TIMEOUT: {
					pageNavigator.dismissProgress();
					messageHandler.removeCallbacksAndMessages(null);
					errorMessage =
							getLanguageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "")
									+ "(詳細報價)";
					mainLayout.setVisibility(View.GONE);
					TextView result = (TextView) noticeLayout.findViewWithTag("Text");
					result.setText(errorMessage);
					noticeLayout.setVisibility(View.VISIBLE);
					noticeLayout.findViewWithTag("Text").setVisibility(View.VISIBLE);
					return true;
				}
				// Redraws only the changed cells; pendingUpdate must be true or updateValues
				// returns at once.
				case WHAT_PUSH_STOCK: {
					if (debugEnabled) Log.d(TAG, "HANDLER_PUSH_STOCK_DATA");
					// The push paths have already swapped in the new item. Only a non-embedded
					// message that carries an item takes it from the message, after saving the old
					// values as the baseline.
					if (!embedded && msg.obj != null) {
						StockItemUtil.merge(previousStkItem, stkItem, true);
						stkItem = (STKItem) msg.obj;
					}
					// updateValues reads previousStkItem as the old values, so the baseline is
					// merged only afterwards; merging first would make every comparison equal and
					// no cell would flash.
					updateValues(stkItem);
					StockItemUtil.merge(previousStkItem, stkItem, true);
					return true;
				}
				case WHAT_RELOAD: {
					reloadDetail();
					return true;
				}
				case WHAT_REFRESH: {
					onRefreshRequested();
					return true;
				}
				// The status is read again from settingsStore rather than taken from arg2. When it
				// really changed, the odd-lot layout is rebuilt (2 rows for status 2, otherwise
				// 4), the matching rows are shown and updateView redraws every cell.
				case WHAT_STATUS: {
					oddLotStatus = ObserverHub.settingsStore.getInt(BundleKeys.ODD_LOT_STATUS);
					if (msg.arg1 != msg.arg2 && oddLotView) {
						buildColumnLayout();
						if (oddLotStatus == 2) {
							row1Layout.setVisibility(View.VISIBLE);
							row2Layout.setVisibility(View.VISIBLE);
							row3Layout.setVisibility(View.GONE);
							row4Layout.setVisibility(View.GONE);
							row5Layout.setVisibility(View.GONE);
							row6Layout.setVisibility(View.GONE);
						} else {
							row1Layout.setVisibility(View.VISIBLE);
							row2Layout.setVisibility(View.VISIBLE);
							row3Layout.setVisibility(View.VISIBLE);
							row4Layout.setVisibility(View.VISIBLE);
							row5Layout.setVisibility(View.GONE);
							row6Layout.setVisibility(View.GONE);
						}
						updateView();
					}
					return true;
				}
			}
			return false;
		}
	});

	/**
	 * When the new item has the baseline's code, its values are merged into the existing baseline;
	 * for a different code a fresh baseline is built, so fields of the previous stock never feed
	 * the comparison. The displayed item becomes a new STKItem filled from the argument. Nothing
	 * is redrawn here; the next reload or update uses the new values.
	 */
	@Override
	public void onStockChanged(final STKItem stkItem) {
		if (previousStkItem != null && previousStkItem.code.equals(stkItem.code)) {
			StockItemUtil.merge(previousStkItem, stkItem, true);
		} else {
			previousStkItem = new STKItem();
			StockItemUtil.merge(previousStkItem, stkItem, true);
		}
		this.stkItem = new STKItem();
		StockItemUtil.copy(this.stkItem, stkItem);
	}

	/**
	 * Drops every queued message and callback, including pending pushes and delayed refreshes.
	 */
	@Override
	public void cancelPendingMessages() {
		messageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Merges the pushed values into the displayed item itself and leaves previousStkItem alone, so
	 * updateValues compares against whatever the baseline held from the last draw and flashes each
	 * field that moved.
	 */
	@Override
	public void onPushReceived(final STKItem previous, final STKItem now) {
		StockItemUtil.merge(stkItem, now, true);
		pendingUpdate = true;
		messageHandler.sendEmptyMessage(WHAT_PUSH_STOCK);
	}

	/**
	 * A zero count with the label equal to the item's topic built with flag true triggers a
	 * refresh only while the odd-lot status is 2. A label equal to the flag-false topic makes a
	 * non-embedded instance subscribe to that topic again for this code. Any non-zero count only
	 * dismisses the loading dialog.
	 */
	@Override
	protected void onPublishEvent(final TelegramEvent event) {
		if (event.count == 0) {
			PublishTelegram register = PublishTelegram.getInstance();
			if (event.label.equals(register.getTopic(stkItem.code, true))) {
				if (ObserverHub.settingsStore.getInt(BundleKeys.ODD_LOT_STATUS) == 2) {
					messageHandler.sendEmptyMessage(WHAT_REFRESH);
				}
			} else if (event.label.equals(register.getTopic(stkItem.code, false))) {
				if (!embedded)
					register.subscribe(register.getTopic(stkItem.code, false), stkItem.code);
			}
		} else {
			loadingIndicator.dismissProgressDialog();
		}
	}

	/**
	 * A refresh always rebuilds the column table and redraws every cell from the current item.
	 */
	@Override
	public void onRefreshRequested() {
		reloadDetail();
	}

	/**
	 * Does nothing when the item is null. An item with an error skips the column build and keeps
	 * the previous table, so updateView only shows the notice. Layout type 3 uses the reduced
	 * buildBasicColumns set and every other layout uses buildColumnLayout; inOutBarIndex is reset
	 * before either runs.
	 */
	private void reloadDetail() {
		if (debugEnabled) Log.d(TAG, "init");
		errorMessage = null;
		if (stkItem != null) {
			inOutBarIndex = -1;
			if (stkItem.error == null) {
				if (AppConfig.layoutType == 3) {
					buildBasicColumns();
				} else {
					buildColumnLayout();
				}
			}
			updateView();
		}
	}

	/**
	 * Returns without changes when the item or its type is null, leaving the previous table in
	 * place. The checks run in order: index codes POW00 and OTC00, market "ZZ" split by type,
	 * market "07", type "05", types "04", "03" and "10", and finally general stocks; every branch
	 * sets three columns and five rows.
	 */
	private void buildBasicColumns() {
		if (stkItem == null || stkItem.type == null) {
			return;
		}
		// The code is tested before the market, so these two codes get the index field set
		// whatever market they carry.
		if (stkItem.code.equals("POW00") || stkItem.code.equals("OTC00")) {
			// Seven labels fill rows 0 to 2 up to index 6; for example row 2 column 1 has flat
			// index 2 * 3 + 1 = 7, which is not below 7, so renderRows makes that cell invisible.
			String[][] info = {{"OPEN", "HI", "LOW"}, {"STARTDAY", "VOLUME", "YCLOSE"}, {"FLAP", "NO", "NO"},
					{"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
			columnKeys = info;
			columnLabels =
					new String[]{getProperties(activity).getProperty("OPEN", "開盤"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							getProperties(activity).getProperty("FLAP", "振幅")};
			columnCount = 3;
			rowCount = 5;
			columnType = "POW00OTC00";
		} else if (stkItem.market != null && stkItem.market
				.equals("ZZ")) {
			// Within market "ZZ", types "07", "08" and "09" get the seven-field set under
			// columnType "070809"; any other type falls to the three-field "OTHER" set.
			if (stkItem.type.equals("07") || stkItem.type.equals("08") || stkItem.type
					.equals("09")) {
				String[][] info =
						{{"OPEN", "HI", "LOW"}, {"STARTDAY", "VOLUME", "YCLOSE"}, {"FLAP", "NO", "NO"},
								{"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
				columnKeys = info;
				columnLabels =
						new String[]{getProperties(activity).getProperty("OPEN", "開盤"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity).getProperty("FLAP", "振幅")};
				columnCount = 3;
				rowCount = 5;
				columnType = "070809";
			} else {// 其餘
				// Only three labels exist, so every cell after row 0 is hidden both by the label
				// bound and by its "NO" key.
				String[][] info = {{"OPEN", "YCLOSE", "FLAP"}, {"NO", "NO", "NO"}, {"NO", "NO", "NO"},
						{"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
				columnKeys = info;
				columnLabels =
						new String[]{getProperties(activity).getProperty("OPEN", "開盤"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity).getProperty("FLAP", "振幅")};
				columnCount = 3;
				rowCount = 5;
				columnType = "OTHER";
			}
		} else if (stkItem.market != null && stkItem.market
				.equals("07")) {
			// The literal "NO" label sits at flat index 8, lining up with the "NO" key at row 2
			// column 2; that cell is made visible by the label rule and then hidden again by the
			// key check.
			String[][] info = {{"OPEN", "HI", "LOW"}, {"STARTDAY", "VOLUME", "YCLOSE"},
					{"ADV_PRICE", "FLAP", "NO"}, {"INSIDE", "OUTSIDE", "NO"}, {"NO", "NO", "NO"}};
			columnKeys = info;
			columnLabels =
					new String[]{getProperties(activity).getProperty("OPEN", "開盤"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							getProperties(activity).getProperty("ADV_PRICE", "均價"),
							getProperties(activity).getProperty("FLAP", "振幅"), "NO",
							getProperties(activity).getProperty("INSIDE", "內盤"),
							getProperties(activity).getProperty("OUTSIDE", "外盤")};
			columnCount = 3;
			rowCount = 5;
			columnType = "GENERAL";
		} else if (stkItem.type != null && stkItem.type
				.equals("05")) {
			// Type "05" reaches this branch only when the market is neither "ZZ" nor "07", because
			// those tests run first.
			String[][] info = {{"OPEN", "YCLOSE", "FLAP"}, {"NO", "NO", "NO"}, {"NO", "NO", "NO"},
					{"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
			columnKeys = info;
			columnLabels =
					new String[]{getProperties(activity).getProperty("OPEN", "開盤"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							getProperties(activity).getProperty("FLAP", "振幅")};
			columnCount = 3;
			rowCount = 5;
			columnType = "070809";
		} else if (stkItem.type != null && (stkItem.type
				.equals("04") || stkItem.type.equals("03") || stkItem.type
				.equals("10"))) {
			// The NOFFSET key takes its title from the HOLD_VOLUME property; the eleven labels
			// fill flat indexes 0 to 10, so row 3 column 2 (index 11) is hidden.
			String[][] info = {{"OPEN", "HI", "LOW"}, {"STARTDAY", "VOLUME", "YCLOSE"},
					{"ADV_PRICE", "FLAP", "NOFFSET"}, {"INSIDE", "OUTSIDE", "NO"}, {"NO", "NO", "NO"}};
			columnKeys = info;
			columnLabels =
					new String[]{getProperties(activity).getProperty("OPEN", "開盤"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							getProperties(activity).getProperty("ADV_PRICE", "均價"),
							getProperties(activity).getProperty("FLAP", "振幅"),
							getProperties(activity).getProperty("HOLD_VOLUME", "未平"),
							getProperties(activity).getProperty("INSIDE", "內盤"),
							getProperties(activity).getProperty("OUTSIDE", "外盤")};
			columnCount = 3;
			rowCount = 5;
			columnType = "GENERAL";
		} else { // 一般股票
			// Default for anything not matched above; same field set as market "07", with the "NO"
			// label at index 8 lining up with the hidden key.
			String[][] info = {{"OPEN", "HI", "LOW"}, {"STARTDAY", "VOLUME", "YCLOSE"},
					{"ADV_PRICE", "FLAP", "NO"}, {"INSIDE", "OUTSIDE", "NO"}, {"NO", "NO", "NO"}};
			columnKeys = info;
			columnLabels =
					new String[]{getProperties(activity).getProperty("OPEN", "開盤"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							getProperties(activity).getProperty("ADV_PRICE", "均價"),
							getProperties(activity).getProperty("FLAP", "振幅"), "NO",
							getProperties(activity).getProperty("INSIDE", "內盤"),
							getProperties(activity).getProperty("OUTSIDE", "外盤")};
			columnCount = 3;
			rowCount = 5;
			columnType = "GENERAL";
		}
	}

	/**
	 * Fills the table for every layout but type 3. Market "ZZ" is tested first and split into
	 * types "07"/"08"/"09", index codes and the rest; then type "05" in the classic screen, type
	 * "05" elsewhere, types "07"/"08"/"09", and finally general stocks. Inside most groups the
	 * wide layout wins, then the new-detail test (layout type 2, newStockDetail, or type 1 with
	 * useNewDetail), then the classic layout type 0, then a fallback for whatever remains, such as
	 * type 1 without useNewDetail.
	 */
	private void buildColumnLayout() {
		if (debugEnabled)
			Log.d(TAG, "getColumn");
		// A "ZZ" item reaches the type checks below without a null test on type, so it is expected
		// to carry one.
		if (stkItem.market != null && stkItem.market
				.equals("ZZ")) {
			if (!stkItem.type.equals("07") && !stkItem.type.equals("08") && !stkItem.type
					.equals("09")) {
				if (!stkItem.code.equals("POW00") && !stkItem.code
						.equals("OTC00")) {// 其餘
					// Wide layout for non-index "ZZ" items: five full rows, so all fifteen labels
					// have a cell and none is hidden by the label bound.
					if (isWideLayout()) {
						String info[][] =
								{{"DEAL", "UPDN_PRICE", "RANGE"}, {"YCLOSE", "STARTDAY", "VOLUME"},
										{"CB_VOLUME", "BUY_ADV", "HI"}, {"CS_VOLUME", "SELL_ADV", "LOW"},
										{"DEAL_VOLUME", "DEAL_ADV", "OPEN"}};
						columnKeys = info;
						String label[] =
								{getProperties(activity).getProperty("DEAL", "成交"),
										getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
										getProperties(activity).getProperty("RANGE", "幅度"),
										getProperties(activity).getProperty("YCLOSE", "昨收"),
										getProperties(activity).getProperty("STARTDAY", "單量"),
										getProperties(activity).getProperty("VOLUME", "總量"),
										getProperties(activity).getProperty("CB_VOLUME", "買量"),
										getProperties(activity).getProperty("BUY_ADV"),
										getProperties(activity).getProperty("HI", "最高"),
										getProperties(activity).getProperty("CS_VOLUME", "賣量"),
										getProperties(activity).getProperty("SELL_ADV", "賣均"),
										getProperties(activity).getProperty("LOW", "最低"),
										getProperties(activity).getProperty("DEAL_VOLUME_1", "成量"),
										getProperties(activity).getProperty("DEAL_ADV", "成均"),
										getProperties(activity).getProperty("OPEN", "開盤")};
						columnLabels = label;
					} else if (AppConfig.layoutType == 2 || newStockDetail
							|| (AppConfig.layoutType == 1 && AppConfig.useNewDetail)) {
						// The new-detail screen shows nine fields in three rows; rows 3 and 4 are
						// all "NO" and their flat indexes 9 to 14 exceed the nine labels, so both
						// stay invisible.
						String info[][] =
								{{"DEAL", "UPDN_PRICE", "RANGE"}, {"STARTDAY", "VOLUME", "FLAP"},
										{"LOW", "HI", "OPEN"}, {"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
						columnKeys = info;
						String label[] =
								{getProperties(activity).getProperty("DEAL", "成交"),
										getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
										getProperties(activity).getProperty("RANGE", "幅度"),
										getProperties(activity).getProperty("STARTDAY", "單量"),
										getProperties(activity).getProperty("VOLUME", "總量"),
										getProperties(activity).getProperty("FLAP", "振幅"),
										getProperties(activity).getProperty("LOW", "最低"),
										getProperties(activity).getProperty("HI", "最高"),
										getProperties(activity).getProperty("OPEN", "開盤")};
						columnLabels = label;
					} else if (AppConfig.layoutType == 0 && !newStockDetail) {
						// The classic layout swaps HI and LOW compared with the wide set and takes
						// the DEAL_VOLUME title without a default text.
						String info[][] =
								{{"DEAL", "UPDN_PRICE", "RANGE"}, {"YCLOSE", "STARTDAY", "VOLUME"},
										{"CB_VOLUME", "BUY_ADV", "LOW"}, {"CS_VOLUME", "SELL_ADV", "HI"},
										{"DEAL_VOLUME", "DEAL_ADV", "OPEN"}};
						columnKeys = info;
						String label[] =
								{getProperties(activity).getProperty("DEAL", "成交"),
										getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
										getProperties(activity).getProperty("RANGE", "幅度"),
										getProperties(activity).getProperty("YCLOSE", "昨收"),
										getProperties(activity).getProperty("STARTDAY", "單量"),
										getProperties(activity).getProperty("VOLUME", "總量"),
										getProperties(activity).getProperty("CB_VOLUME", "買量"),
										getProperties(activity).getProperty("BUY_ADV"),
										getProperties(activity).getProperty("LOW", "最低"),
										getProperties(activity).getProperty("CS_VOLUME", "賣量"),
										getProperties(activity).getProperty("SELL_ADV", "賣均"),
										getProperties(activity).getProperty("HI", "最高"),
										getProperties(activity).getProperty("DEAL_VOLUME"),
										getProperties(activity).getProperty("DEAL_ADV", "成均"),
										getProperties(activity).getProperty("OPEN", "開盤")};
						columnLabels = label;
					} else {
						// Fallback compact set: seven labels, so only OPEN to FLAP are visible.
						String info[][] =
								{{"OPEN", "LOW", "HI"}, {"STARTDAY", "VOLUME", "YCLOSE"},
										{"FLAP", "NO", "NO"}, {"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
						columnKeys = info;
						String label[] =
								{getProperties(activity).getProperty("OPEN", "開盤"),
										getProperties(activity).getProperty("LOW", "最低"),
										getProperties(activity).getProperty("HI", "最高"),
										getProperties(activity).getProperty("STARTDAY", "單量"),
										getProperties(activity).getProperty("VOLUME", "總量"),
										getProperties(activity).getProperty("YCLOSE", "昨收"),
										getProperties(activity).getProperty("FLAP", "振幅")};
						columnLabels = label;
					}
					// Every non-index "ZZ" branch above shares these counts and the "OTHER"
					// renderer.
					columnCount = 3;
					rowCount = 5;
					columnType = "OTHER";
				} else { // 大盤指數
					// Index codes POW00 and OTC00 within market "ZZ"; every branch here ends with
					// columnType "POW00OTC00", whose renderer computes FORECAST and the average
					// fields itself.
					if (isWideLayout()) {
						// Six rows, so row 6 is shown; the eighteen labels include two literal
						// "NO" entries matching the two "NO" keys in the last row.
						String info[][] =
								{{"DEAL", "UPDN_PRICE", "RANGE"}, {"STARTDAY", "VOLUME", "FORECAST"},
										{"CB_VOLUME", "BUY_ADV", "HI"}, {"CS_VOLUME", "SELL_ADV", "LOW"},
										{"DEAL_VOLUME", "DEAL_ADV", "OPEN"}, {"YCLOSE", "NO", "NO"}};
						columnKeys = info;
						String label[] =
								{getProperties(activity).getProperty("DEAL", "成交"),
										getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
										getProperties(activity).getProperty("RANGE", "幅度"),
										getProperties(activity).getProperty("STARTDAY", "單量"),
										getProperties(activity).getProperty("VOLUME", "總量"),
										getProperties(activity).getProperty("FORECAST", "估量"),
										getProperties(activity).getProperty("CB_VOLUME", "買量"),
										getProperties(activity).getProperty("BUY_ADV"),
										getProperties(activity).getProperty("HI", "最高"),
										getProperties(activity).getProperty("CS_VOLUME", "賣量"),
										getProperties(activity).getProperty("SELL_ADV", "賣均"),
										getProperties(activity).getProperty("LOW", "最低"),
										getProperties(activity).getProperty("DEAL_VOLUME_1", "成量"),
										getProperties(activity).getProperty("DEAL_ADV", "成均"),
										getProperties(activity).getProperty("OPEN", "開盤"),
										getProperties(activity).getProperty("YCLOSE", "昨收"), "NO",
										"NO"};
						columnLabels = label;
						columnCount = 3;
						rowCount = 6;
					} else if (AppConfig.layoutType == 2 || newStockDetail
							|| (AppConfig.layoutType == 1 && AppConfig.useNewDetail)) {
						// In this index set the key "SELL" is titled from DEAL_COUNT, and the
						// POW00OTC00 renderer fills it from dealCount, while C_BUY and C_SELL show
						// lastBuy and lastSell.
						String info[][] =
								{{"STARTDAY", "VOLUME", "FORECAST"},
										{"CB_VOLUME", "CS_VOLUME", "DEAL_VOLUME"}, {"C_BUY", "C_SELL", "SELL"},
										{"BUY_ADV", "SELL_ADV", "DEAL_ADV"}, {"LOW", "HI", "OPEN"}};
						columnKeys = info;
						String label[] =
								{getProperties(activity).getProperty("STARTDAY", "單量"),
										getProperties(activity).getProperty("VOLUME", "總量"),
										getProperties(activity).getProperty("FORECAST"),
										getProperties(activity).getProperty("CB_VOLUME_ZZ"),
										getProperties(activity).getProperty("CS_VOLUME_ZZ"),
										getProperties(activity).getProperty("DEAL_VOLUME_ZZ"),
										getProperties(activity).getProperty("C_BUY"),
										getProperties(activity).getProperty("C_SELL"),
										getProperties(activity).getProperty("DEAL_COUNT"),
										getProperties(activity).getProperty("BUY_ADV"),
										getProperties(activity).getProperty("SELL_ADV", "賣均"),
										getProperties(activity).getProperty("DEAL_ADV", "成均"),
										getProperties(activity).getProperty("LOW", "最低"),
										getProperties(activity).getProperty("HI", "最高"),
										getProperties(activity).getProperty("OPEN", "開盤")};
						columnLabels = label;
						columnCount = 3;
						rowCount = 5;
					} else if (AppConfig.layoutType == 0 && !newStockDetail) {
						// Sixteen labels over six rows: row 5 columns 1 and 2 (indexes 16 and 17)
						// fall past the array and are hidden.
						String info[][] =
								{{"DEAL", "UPDN_PRICE", "RANGE"}, {"STARTDAY", "VOLUME", "FORECAST"},
										{"CB_VOLUME", "BUY_ADV", "LOW"}, {"CS_VOLUME", "SELL_ADV", "HI"},
										{"DEAL_VOLUME", "DEAL_ADV", "OPEN"}, {"YCLOSE", "NO", "NO"}};
						columnKeys = info;
						String label[] =
								{getProperties(activity).getProperty("DEAL", "成交"),
										getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
										getProperties(activity).getProperty("RANGE", "幅度"),
										getProperties(activity).getProperty("STARTDAY", "單量"),
										getProperties(activity).getProperty("VOLUME", "總量"),
										getProperties(activity).getProperty("FORECAST"),
										getProperties(activity).getProperty("CB_VOLUME", "買量"),
										getProperties(activity).getProperty("BUY_ADV"),
										getProperties(activity).getProperty("LOW", "最低"),
										getProperties(activity).getProperty("CS_VOLUME", "賣量"),
										getProperties(activity).getProperty("SELL_ADV", "賣均"),
										getProperties(activity).getProperty("HI", "最高"),
										getProperties(activity).getProperty("DEAL_VOLUME"),
										getProperties(activity).getProperty("DEAL_ADV", "成均"),
										getProperties(activity).getProperty("OPEN", "開盤"),
										getProperties(activity).getProperty("YCLOSE", "昨收")};
						columnLabels = label;
						columnCount = 3;
						rowCount = 6;
					} else {
						// Fallback for index codes when no other screen mode matched: the same
						// compact seven-field set as the non-index fallback, but drawn by the
						// index renderer.
						String info[][] =
								{{"OPEN", "LOW", "HI"}, {"STARTDAY", "VOLUME", "YCLOSE"},
										{"FLAP", "NO", "NO"}, {"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
						columnKeys = info;
						String label[] =
								{getProperties(activity).getProperty("OPEN", "開盤"),
										getProperties(activity).getProperty("LOW", "最低"),
										getProperties(activity).getProperty("HI", "最高"),
										getProperties(activity).getProperty("STARTDAY", "單量"),
										getProperties(activity).getProperty("VOLUME", "總量"),
										getProperties(activity).getProperty("YCLOSE", "昨收"),
										getProperties(activity).getProperty("FLAP", "振幅")};
						columnLabels = label;
						columnCount = 3;
						rowCount = 5;
					}
					columnType = "POW00OTC00";
				}
			} else {
				// Types "07", "08" and "09" within "ZZ" always get this nine-field set, whatever
				// the screen mode.
				String info[][] =
						{{"DEAL", "UPDN_PRICE", "RANGE"}, {"STARTDAY", "VOLUME", "FLAP"},
								{"LOW", "HI", "OPEN"}, {"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
				columnKeys = info;
				String label[] =
						{getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getProperties(activity).getProperty("RANGE", "幅度"),
								getProperties(activity).getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("OPEN", "開盤")};
				columnLabels = label;
				columnCount = 3;
				rowCount = 5;
				columnType = "070809";
			}
		} else if (stkItem.type != null && stkItem.type.equals("05") && AppConfig.layoutType == 0
				&& !newStockDetail) {
			// Type "05" in the classic screen only; a "ZZ" item of type "05" never gets here
			// because the market test comes first.
			String info[][] =
					{{"DEAL", "UPDN_PRICE", "RANGE"}, {"YCLOSE", "STARTDAY", "VOLUME"},
							{"BUY", "SELL", "FLAP"}, {"LOW", "HI", "ADV_PRICE"}, {"INSIDE", "OUTSIDE", "OPEN"}};
			columnKeys = info;
			String label[] =
					{getProperties(activity).getProperty("DEAL", "成交"),
							getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
							getProperties(activity).getProperty("RANGE", "幅度"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							getProperties(activity).getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("BUY", "買進"),
							getProperties(activity).getProperty("SELL", "賣出"),
							getProperties(activity).getProperty("FLAP", "振幅"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity).getProperty("ADV_PRICE", "均價"),
							getProperties(activity).getProperty("INSIDE", "內盤"),
							getProperties(activity).getProperty("OUTSIDE", "外盤"),
							getProperties(activity).getProperty("OPEN", "開盤")};
			columnLabels = label;
			columnCount = 3;
			rowCount = 5;
			columnType = "070809";
		} else if (stkItem.type != null && stkItem.type
				.equals("05")) {
			// Type "05" in any other screen mode gets the nine-field set.
			String info[][] =
					{{"DEAL", "UPDN_PRICE", "RANGE"}, {"STARTDAY", "VOLUME", "FLAP"},
							{"LOW", "HI", "OPEN"}, {"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
			columnKeys = info;
			String label[] =
					{getProperties(activity).getProperty("DEAL", "成交"),
							getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
							getProperties(activity).getProperty("RANGE", "幅度"),
							getProperties(activity).getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("FLAP", "振幅"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity).getProperty("OPEN", "開盤")};
			columnLabels = label;
			columnCount = 3;
			rowCount = 5;
			columnType = "070809";
		} else if (stkItem.type != null && (stkItem.type.equals("07") || stkItem.type.equals("08")
				|| stkItem.type.equals("09"))) {
			// Types "07", "08" and "09" outside market "ZZ"; every branch here ends with
			// columnType "070809", which draws limit prices and highlights the limit and reference
			// cells.
			if (isWideLayout()) {
				String info[][] =
						{{"BUY", "SELL", "ADV_PRICE"}, {"CB_VOLUME", "CS_VOLUME", "OPEN"},
								{"LOW", "HI", "YCLOSE"}, {"STARTDAY", "VOLUME", "FLAP"},
								{"INSIDE", "OUTSIDE", "NO"}};
				columnKeys = info;
				String label[] =
						{getProperties(activity).getProperty("BUY", "買進"),
								getProperties(activity).getProperty("SELL", "賣出"),
								getProperties(activity).getProperty("ADV_PRICE", "均價"),
								getProperties(activity).getProperty("CB_VOLUME", "買量"),
								getProperties(activity).getProperty("CS_VOLUME", "賣量"),
								getProperties(activity).getProperty("OPEN", "開盤"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity).getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE", "外盤")};
				columnLabels = label;
			} else if (AppConfig.layoutType == 2 || newStockDetail
					|| (AppConfig.layoutType == 1 && AppConfig.useNewDetail)) {
				// The limit row places DOWN_PRICE, UP_PRICE and YCLOSE_2 side by side; renderRows
				// colours each of those cells by matching its title against the localized labels.
				String info[][] =
						{{"DEAL", "UPDN_PRICE", "RANGE"}, {"STARTDAY", "VOLUME", "ADV_PRICE"},
								{"INSIDE", "OUTSIDE", "FLAP"}, {"DOWN_PRICE", "UP_PRICE", "YCLOSE_2"},
								{"LOW", "HI", "OPEN"}};
				columnKeys = info;
				String label[] =
						{getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getProperties(activity).getProperty("RANGE", "幅度"),
								getProperties(activity).getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("ADV_PRICE", "均價"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE", "外盤"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("DOWN_PRICE", "跌停"),
								getProperties(activity).getProperty("UP_PRICE", "漲停"),
								getProperties(activity).getProperty("YCLOSE_2", "參考"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("OPEN", "開盤")};
				columnLabels = label;
			} else if (AppConfig.layoutType == 0 && !newStockDetail) {
				String info[][] =
						{{"DEAL", "UPDN_PRICE", "RANGE"}, {"YCLOSE", "STARTDAY", "VOLUME"},
								{"BUY", "SELL", "FLAP"}, {"LOW", "HI", "ADV_PRICE"},
								{"INSIDE", "OUTSIDE", "OPEN"}};
				columnKeys = info;
				String label[] =
						{getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getProperties(activity).getProperty("RANGE", "幅度"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity).getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("BUY", "買進"),
								getProperties(activity).getProperty("SELL", "賣出"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("ADV_PRICE", "均價"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE", "外盤"),
								getProperties(activity).getProperty("OPEN", "開盤")};
				columnLabels = label;
			} else {
				// Compact fallback with seven labels, like the other fallbacks.
				String info[][] =
						{{"OPEN", "LOW", "HI"}, {"STARTDAY", "VOLUME", "YCLOSE"},
								{"FLAP", "NO", "NO"}, {"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
				columnKeys = info;
				String label[] =
						{getProperties(activity).getProperty("OPEN", "開盤"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity).getProperty("FLAP", "振幅")};
				columnLabels = label;
			}
			columnCount = 3;
			rowCount = 5;
			columnType = "070809";
		} else { // 一般股票
			// The odd-lot view takes precedence over every screen mode for general stocks; all
			// keys use the ODD_INTRA_ prefix, and the key tables carry six rows although only the
			// first rowCount rows are read.
			if (oddLotView) { // 零股
				// Status 2 shows a reduced two-row set without the deal price, change and high/low
				// fields; any other status shows four rows including them.
				if (oddLotStatus == 2) {
					String info[][] =
							{{"ODD_INTRA_ADV_PRICE", "ODD_INTRA_STARTDAY", "ODD_INTRA_VOLUME"},
									{"ODD_INTRA_INSIDE", "ODD_INTRA_OUTSIDE", "ODD_INTRA_FLAP"}, {"NO", "NO", "NO"},
									{"NO", "NO", "NO"}, {"NO", "NO", "NO"}, {"NO", "NO", "NO"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("ODD_INTRA_ADV_PRICE", "均價"),
									getProperties(activity).getProperty("ODD_INTRA_STARTDAY", "單(股)"),
									getProperties(activity).getProperty("ODD_INTRA_VOLUME", "總(股)"),
									getProperties(activity).getProperty("ODD_INTRA_INSIDE", "內盤"),
									getProperties(activity).getProperty("ODD_INTRA_OUTSIDE", "外盤"),
									getProperties(activity).getProperty("ODD_INTRA_FLAP", "振幅")};
					columnLabels = label;
					columnCount = 3;
					rowCount = 2;
				} else {
					String info[][] =
							{{"ODD_INTRA_DEAL", "ODD_INTRA_UPDN_PRICE", "ODD_INTRA_RANGE"},
									{"ODD_INTRA_STARTDAY", "ODD_INTRA_VOLUME", "ODD_INTRA_ADV_PRICE"},
									{"ODD_INTRA_INSIDE", "ODD_INTRA_OUTSIDE", "ODD_INTRA_FLAP"},
									{"ODD_INTRA_LOW", "ODD_INTRA_HI", "ODD_INTRA_OPEN"}, {"NO", "NO", "NO"},
									{"NO", "NO", "NO"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("ODD_INTRA_DEAL", "成交"),
									getProperties(activity).getProperty("ODD_INTRA_UPDN_PRICE", "漲跌"),
									getProperties(activity).getProperty("ODD_INTRA_RANGE", "幅度"),
									getProperties(activity).getProperty("ODD_INTRA_STARTDAY", "單(股)"),
									getProperties(activity).getProperty("ODD_INTRA_VOLUME", "總(股)"),
									getProperties(activity).getProperty("ODD_INTRA_ADV_PRICE", "均價"),
									getProperties(activity).getProperty("ODD_INTRA_INSIDE", "內盤"),
									getProperties(activity).getProperty("ODD_INTRA_OUTSIDE", "外盤"),
									getProperties(activity).getProperty("ODD_INTRA_FLAP", "振幅"),
									getProperties(activity).getProperty("ODD_INTRA_LOW", "最低"),
									getProperties(activity).getProperty("ODD_INTRA_HI", "最高"),
									getProperties(activity).getProperty("ODD_INTRA_OPEN", "開盤")};
					columnLabels = label;
					columnCount = 3;
					rowCount = 4;
				}
			} else if (isWideLayout()) {
				// In the wide layout types "04" and "03" add a sixth row holding NOFFSET, titled
				// from HOLD_VOLUME; its two "NO" cells are hidden because the sixteen labels end
				// at index 15.
				if (stkItem.type != null && (stkItem.type
						.equals("04") || stkItem.type.equals("03"))) {
					String info[][] =
							{{"DEAL", "UPDN_PRICE", "RANGE"}, {"YCLOSE", "STARTDAY", "VOLUME"},
									{"BUY", "SELL", "FLAP"}, {"LOW", "HI", "ADV_PRICE"},
									{"INSIDE", "OUTSIDE", "OPEN"}, {"NOFFSET", "NO", "NO"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("DEAL", "成交"),
									getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
									getProperties(activity).getProperty("RANGE", "幅度"),
									getProperties(activity).getProperty("YCLOSE", "昨收"),
									getProperties(activity).getProperty("STARTDAY", "單量"),
									getProperties(activity).getProperty("VOLUME", "總量"),
									getProperties(activity).getProperty("BUY", "買進"),
									getProperties(activity).getProperty("SELL", "賣出"),
									getProperties(activity).getProperty("FLAP", "振幅"),
									getProperties(activity).getProperty("LOW", "最低"),
									getProperties(activity).getProperty("HI", "最高"),
									getProperties(activity).getProperty("ADV_PRICE", "均價"),
									getProperties(activity).getProperty("INSIDE", "內盤"),
									getProperties(activity).getProperty("OUTSIDE", "外盤"),
									getProperties(activity).getProperty("OPEN", "開盤"),
									getProperties(activity).getProperty("HOLD_VOLUME", "未平")};
					columnLabels = label;
					columnCount = 3;
					rowCount = 6;
				} else {
					String info[][] =
							{{"DEAL", "UPDN_PRICE", "RANGE"}, {"YCLOSE", "STARTDAY", "VOLUME"},
									{"BUY", "SELL", "FLAP"}, {"LOW", "HI", "ADV_PRICE"},
									{"INSIDE", "OUTSIDE", "OPEN"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("DEAL", "成交"),
									getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
									getProperties(activity).getProperty("RANGE", "幅度"),
									getProperties(activity).getProperty("YCLOSE", "昨收"),
									getProperties(activity).getProperty("STARTDAY", "單量"),
									getProperties(activity).getProperty("VOLUME", "總量"),
									getProperties(activity).getProperty("BUY", "買進"),
									getProperties(activity).getProperty("SELL", "賣出"),
									getProperties(activity).getProperty("FLAP", "振幅"),
									getProperties(activity).getProperty("LOW", "最低"),
									getProperties(activity).getProperty("HI", "最高"),
									getProperties(activity).getProperty("ADV_PRICE", "均價"),
									getProperties(activity).getProperty("INSIDE", "內盤"),
									getProperties(activity).getProperty("OUTSIDE", "外盤"),
									getProperties(activity).getProperty("OPEN", "開盤")};
					columnLabels = label;
					columnCount = 3;
					rowCount = 5;
				}
			} else if (AppConfig.layoutType == 2 || newStockDetail
					|| (AppConfig.layoutType == 1 && AppConfig.useNewDetail)) { // 非寬螢幕
				// The limit-market test runs before the type test, so any item whose market
				// StockTypeUtil.isLimitMarket accepts gets the limit-price row, whatever its type.
				if (StockTypeUtil.isLimitMarket(activity, stkItem.market)) {
					String info[][] =
							{{"DEAL", "UPDN_PRICE", "RANGE"}, {"STARTDAY", "VOLUME", "ADV_PRICE"},
									{"INSIDE", "OUTSIDE", "FLAP"}, {"DOWN_PRICE", "UP_PRICE", "YCLOSE_2"},
									{"LOW", "HI", "OPEN"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("DEAL", "成交"),
									getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
									getProperties(activity).getProperty("RANGE", "幅度"),
									getProperties(activity).getProperty("STARTDAY", "單量"),
									getProperties(activity).getProperty("VOLUME", "總量"),
									getProperties(activity).getProperty("ADV_PRICE", "均價"),
									getProperties(activity).getProperty("INSIDE", "內盤"),
									getProperties(activity).getProperty("OUTSIDE", "外盤"),
									getProperties(activity).getProperty("FLAP", "振幅"),
									getProperties(activity).getProperty("DOWN_PRICE", "跌停"),
									getProperties(activity).getProperty("UP_PRICE", "漲停"),
									getProperties(activity).getProperty("YCLOSE_2", "參考"),
									getProperties(activity).getProperty("LOW", "最低"),
									getProperties(activity).getProperty("HI", "最高"),
									getProperties(activity).getProperty("OPEN", "開盤")};
					columnLabels = label;
					columnCount = 3;
					rowCount = 5;
				} else if (stkItem.type != null && (stkItem.type.equals("04") || stkItem.type.equals("03")
						|| stkItem.type.equals("10"))) {
					// Types "04", "03" and "10" replace the limit prices with RECKON and NOFFSET,
					// keeping YCLOSE_2 as the reference cell.
					String info[][] =
							{{"DEAL", "UPDN_PRICE", "RANGE"}, {"STARTDAY", "VOLUME", "ADV_PRICE"},
									{"INSIDE", "OUTSIDE", "FLAP"}, {"RECKON", "NOFFSET", "YCLOSE_2"},
									{"LOW", "HI", "OPEN"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("DEAL", "成交"),
									getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
									getProperties(activity).getProperty("RANGE", "幅度"),
									getProperties(activity).getProperty("STARTDAY", "單量"),
									getProperties(activity).getProperty("VOLUME", "總量"),
									getProperties(activity).getProperty("ADV_PRICE", "均價"),
									getProperties(activity).getProperty("INSIDE", "內盤"),
									getProperties(activity).getProperty("OUTSIDE", "外盤"),
									getProperties(activity).getProperty("FLAP", "振幅"),
									getProperties(activity).getProperty("RECKON", "結算"),
									getProperties(activity).getProperty("HOLD_VOLUME", "未平"),
									getProperties(activity).getProperty("YCLOSE_2", "參考"),
									getProperties(activity).getProperty("LOW", "最低"),
									getProperties(activity).getProperty("HI", "最高"),
									getProperties(activity).getProperty("OPEN", "開盤")};
					columnLabels = label;
					columnCount = 3;
					rowCount = 5;
				} else {
					// Same fields as the limit-market branch, used when the market is not a limit
					// market and the type is not one of "04", "03" or "10".
					String info[][] =
							{{"DEAL", "UPDN_PRICE", "RANGE"}, {"STARTDAY", "VOLUME", "ADV_PRICE"},
									{"INSIDE", "OUTSIDE", "FLAP"}, {"DOWN_PRICE", "UP_PRICE", "YCLOSE_2"},
									{"LOW", "HI", "OPEN"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("DEAL", "成交"),
									getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
									getProperties(activity).getProperty("RANGE", "幅度"),
									getProperties(activity).getProperty("STARTDAY", "單量"),
									getProperties(activity).getProperty("VOLUME", "總量"),
									getProperties(activity).getProperty("ADV_PRICE", "均價"),
									getProperties(activity).getProperty("INSIDE", "內盤"),
									getProperties(activity).getProperty("OUTSIDE", "外盤"),
									getProperties(activity).getProperty("FLAP", "振幅"),
									getProperties(activity).getProperty("DOWN_PRICE", "跌停"),
									getProperties(activity).getProperty("UP_PRICE", "漲停"),
									getProperties(activity).getProperty("YCLOSE_2", "參考"),
									getProperties(activity).getProperty("LOW", "最低"),
									getProperties(activity).getProperty("HI", "最高"),
									getProperties(activity).getProperty("OPEN", "開盤")};
					columnLabels = label;
					columnCount = 3;
					rowCount = 5;
				}
			} else if (AppConfig.layoutType == 0 && !newStockDetail) {
				// The classic screen mirrors the wide layout, including the extra NOFFSET row for
				// types "04" and "03".
				if (stkItem.type != null && (stkItem.type
						.equals("04") || stkItem.type.equals("03"))) {
					String info[][] =
							{{"DEAL", "UPDN_PRICE", "RANGE"}, {"YCLOSE", "STARTDAY", "VOLUME"},
									{"BUY", "SELL", "FLAP"}, {"LOW", "HI", "ADV_PRICE"},
									{"INSIDE", "OUTSIDE", "OPEN"}, {"NOFFSET", "NO", "NO"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("DEAL", "成交"),
									getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
									getProperties(activity).getProperty("RANGE", "幅度"),
									getProperties(activity).getProperty("YCLOSE", "昨收"),
									getProperties(activity).getProperty("STARTDAY", "單量"),
									getProperties(activity).getProperty("VOLUME", "總量"),
									getProperties(activity).getProperty("BUY", "買進"),
									getProperties(activity).getProperty("SELL", "賣出"),
									getProperties(activity).getProperty("FLAP", "振幅"),
									getProperties(activity).getProperty("LOW", "最低"),
									getProperties(activity).getProperty("HI", "最高"),
									getProperties(activity).getProperty("ADV_PRICE", "均價"),
									getProperties(activity).getProperty("INSIDE", "內盤"),
									getProperties(activity).getProperty("OUTSIDE", "外盤"),
									getProperties(activity).getProperty("OPEN", "開盤"),
									getProperties(activity).getProperty("HOLD_VOLUME", "未平")};
					columnLabels = label;
					columnCount = 3;
					rowCount = 6;
				} else {
					String info[][] =
							{{"DEAL", "UPDN_PRICE", "RANGE"}, {"YCLOSE", "STARTDAY", "VOLUME"},
									{"BUY", "SELL", "FLAP"}, {"LOW", "HI", "ADV_PRICE"},
									{"INSIDE", "OUTSIDE", "OPEN"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("DEAL", "成交"),
									getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
									getProperties(activity).getProperty("RANGE", "幅度"),
									getProperties(activity).getProperty("YCLOSE", "昨收"),
									getProperties(activity).getProperty("STARTDAY", "單量"),
									getProperties(activity).getProperty("VOLUME", "總量"),
									getProperties(activity).getProperty("BUY", "買進"),
									getProperties(activity).getProperty("SELL", "賣出"),
									getProperties(activity).getProperty("FLAP", "振幅"),
									getProperties(activity).getProperty("LOW", "最低"),
									getProperties(activity).getProperty("HI", "最高"),
									getProperties(activity).getProperty("ADV_PRICE", "均價"),
									getProperties(activity).getProperty("INSIDE", "內盤"),
									getProperties(activity).getProperty("OUTSIDE", "外盤"),
									getProperties(activity).getProperty("OPEN", "開盤")};
					columnLabels = label;
					columnCount = 3;
					rowCount = 5;
				}
			} else {
				// The fallback puts NOFFSET at flat index 8 for types "04" and "03"; every other
				// type shows DEAL there instead. Both sets have eleven labels, so row 3 column 2
				// and row 4 stay hidden.
				if (stkItem.type != null && (stkItem.type
						.equals("04") || stkItem.type.equals("03"))) {
					String info[][] =
							{{"OPEN", "LOW", "HI"}, {"STARTDAY", "VOLUME", "YCLOSE"},
									{"ADV_PRICE", "FLAP", "NOFFSET"}, {"INSIDE", "OUTSIDE", "NO"},
									{"NO", "NO", "NO"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("OPEN", "開盤"),
									getProperties(activity).getProperty("LOW", "最低"),
									getProperties(activity).getProperty("HI", "最高"),
									getProperties(activity).getProperty("STARTDAY", "單量"),
									getProperties(activity).getProperty("VOLUME", "總量"),
									getProperties(activity).getProperty("YCLOSE", "昨收"),
									getProperties(activity).getProperty("ADV_PRICE", "均價"),
									getProperties(activity).getProperty("FLAP", "振幅"),
									getProperties(activity).getProperty("HOLD_VOLUME", "未平"),
									getProperties(activity).getProperty("INSIDE", "內盤"),
									getProperties(activity).getProperty("OUTSIDE", "外盤")};
					columnLabels = label;
				} else {
					String info[][] =
							{{"OPEN", "LOW", "HI"}, {"STARTDAY", "VOLUME", "YCLOSE"},
									{"ADV_PRICE", "FLAP", "DEAL"}, {"INSIDE", "OUTSIDE", "NO"},
									{"NO", "NO", "NO"}};
					columnKeys = info;
					String label[] =
							{getProperties(activity).getProperty("OPEN", "開盤"),
									getProperties(activity).getProperty("LOW", "最低"),
									getProperties(activity).getProperty("HI", "最高"),
									getProperties(activity).getProperty("STARTDAY", "單量"),
									getProperties(activity).getProperty("VOLUME", "總量"),
									getProperties(activity).getProperty("YCLOSE", "昨收"),
									getProperties(activity).getProperty("ADV_PRICE", "均價"),
									getProperties(activity).getProperty("FLAP", "振幅"),
									getProperties(activity).getProperty("DEAL", "成交"),
									getProperties(activity).getProperty("INSIDE", "內盤"),
									getProperties(activity).getProperty("OUTSIDE", "外盤")};
					columnLabels = label;
				}
				columnCount = 3;
				rowCount = 5;
			}
			// Every general-stock branch, odd-lot included, is drawn by the general renderer.
			columnType = "GENERAL";
		}
		if (debugEnabled)
			Log.d(TAG, "columnType:" + columnType);
	}

	/**
	 * Binds every visible cell from the key table and the current item. Each row child is expected
	 * to be a PercentRelativeLayout whose children are the title at 0, the value at 1 and the
	 * flash layer at 2. Each cell's tag is set to its key so later methods can find it with
	 * findViewWithTag, which returns the first match; a key that appears twice, such as "NO",
	 * reaches only one cell that way. Returns early when the fragment has no activity.
	 */
	private void renderRows() {
		if (debugEnabled)
			Log.d(TAG, "initView");
		if (activity == null) {
			return;
		}
		// Row 6 is shown only for six-row layouts and hidden otherwise, so a switch from six rows
		// to five does not leave a stale row.
		if (rowCount == 6) {
			row6Layout.setVisibility(View.VISIBLE);
		} else {
			row6Layout.setVisibility(View.GONE);
		}
		// The four branches share the row background and title rules and differ in which keys get
		// text computed here rather than bound to the item.
		if (columnType.equals("070809")) {
			if (debugEnabled)
				Log.d(TAG, "070809");
			for (int i = 0; i < rowCount; i++) {
				final LinearLayout row = (LinearLayout) mainLayout.getChildAt(i);
				if (AppConfig.layoutType == 3) {
					row.setBackgroundColor(Color.TRANSPARENT);
				} else if (AppConfig.layoutType == 0 && !newStockDetail) {
					row.setBackgroundColor(Color.BLACK);
				} else {
					// Banding outside the transparent and classic screens: odd rows are black, row
					// 0 and row 4 use the top and bottom line drawables, and row 2 is deep gray;
					// for example five rows give line-top, black, gray, black, line-bottom, and a
					// sixth row (index 5) is black.
					if (i % 2 == 1) {
						row.setBackgroundColor(Color.BLACK);
					} else {
						if (i == 0) {
							row.setBackgroundResource(DrawableIds.bg_detail_quote_row_gray_line_one);
						} else if (i == 4) {
							row.setBackgroundResource(DrawableIds.bg_detail_quote_row_gray_line_last);
						} else {
							row.setBackgroundColor(AlertHelper.getColorValue(activity, ColorRes.deep_gray));
						}
					}
				}
				// 一列之中有許多欄
				int count = row.getChildCount();
				for (int j = 0; j < count; j++) {
					int base = 0;
					// base is i * 3 in every case, since row 0 gives 0 anyway; this assumes three
					// cells per row, for example row 3 column 1 reads label 10.
					if (i > 0) base = i * 3;
					PercentRelativeLayout column = (PercentRelativeLayout) row.getChildAt(j);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) column.getLayoutParams();

					column.setTag(columnKeys[i][j]); // 更改 Tag

					// 欄名稱文字
					DratetoTextView titleView = (DratetoTextView) column.getChildAt(0);
					titleView.setTextColor(Color.WHITE); // 顏色與大小

					titleView.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					titleView.setGravity(Gravity.RIGHT);

					// A cell past the end of the labels is made invisible; for example a
					// seven-label set hides row 2 columns 1 and 2 (indexes 7 and 8).
					if (base + j < columnLabels.length) { // 文本內容

						// Margins are changed only on the three highlighted cells, each of which
						// gets top, bottom and left margins; the reference cell also gets a right
						// margin, closing the frame on the right side of the limit row.
						titleView.setText(columnLabels[base + j]);
						// 如果是漲停或跌停或參考的託底，設定不同色彩及外框
						if (columnLabels[base + j]
								.equals(getProperties(activity).getProperty("UP_PRICE", "漲停"))) {
							column.setBackgroundColor(upColor);
							param.bottomMargin = marginPx;
							param.topMargin = marginPx;
							param.leftMargin = marginPx;
							column.setLayoutParams(param);
						} else if (columnLabels[base + j]
								.equals(getProperties(activity).getProperty(
										"DOWN_PRICE",
										"跌停"))) {
							column.setBackgroundColor(downColor);
							param.bottomMargin = marginPx;
							param.topMargin = marginPx;
							param.leftMargin = marginPx;
							column.setLayoutParams(param);
						} else if (columnLabels[base + j]
								.equals(getProperties(activity).getProperty(
										"YCLOSE_2",
										"參考"))) {
							column.setBackgroundColor(referenceColor);
							param.bottomMargin = marginPx;
							param.topMargin = marginPx;
							param.leftMargin = marginPx;
							param.rightMargin = marginPx;
							column.setLayoutParams(param);
						}
						if (column.getVisibility() != View.VISIBLE) column.setVisibility(View.VISIBLE);
					} else {
						if (column.getVisibility() != View.INVISIBLE) column.setVisibility(View.INVISIBLE);
					}

					// 欄內容文字顏色與大小
					DratetoTextView textView = (DratetoTextView) column.getChildAt(1);
					textView.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					textView.setGravity(Gravity.RIGHT);

					// 欄內容文字內容
					textView.setText(null);
					// A "NO" key hides the whole cell even when the label bound made it visible.
					if (columnKeys[i][j].equals(
							"NO")) { // 如果是"NO"代表隱藏該欄
						if (column.getVisibility() != View.INVISIBLE) column.setVisibility(View.INVISIBLE);
					} else if (columnKeys[i][j].equals("UP_PRICE")) { // 漲停~
						// Limit prices are shown only when StockTypeUtil.hasPriceLimit accepts the
						// item; otherwise the cell reads "--". Either way the text is white.
						if (StockTypeUtil.hasPriceLimit(stkItem)) {
							textView.setText(PriceFormatUtil.formatPrice(stkItem.type, stkItem.upPrice));
						} else {
							textView.setText("--");
						}
						textView.setTextColor(Color.WHITE);
					} else if (columnKeys[i][j].equals("DOWN_PRICE")) {
						if (StockTypeUtil.hasPriceLimit(stkItem)) {
							textView.setText(PriceFormatUtil.formatPrice(stkItem.type, stkItem.downPrice));
						} else {
							textView.setText("--");
						}
						textView.setTextColor(Color.WHITE);
					} else {
						// Remaining keys are bound to the item and drawn by the value view itself;
						// bindValueColor then colours only the price keys.
						textView.setStkItemKey(columnKeys[i][j]);
						textView.setSTKItem(stkItem);
						// 根據資訊種類決定顏色
						bindValueColor(textView, stkItem, columnKeys[i][j]);
					}

					// 強制更新
					titleView.invalidate();
					textView.invalidate();
					// 實現更新閃光燈效果
					LinearLayout linearLayout = (LinearLayout) column.getChildAt(2);
					// Every redraw resets the flash layer to a fixed colour and hides it, so a
					// flash running when the grid is rebuilt is cut short.
					linearLayout.setBackgroundColor(0xFFFF23FF);
					if (linearLayout.getVisibility() != View.INVISIBLE) linearLayout.setVisibility(View.INVISIBLE);
				}
			}
		} else if (columnType.equals("POW00OTC00")) {
			if (debugEnabled)
				Log.d(TAG, "POW00OTC00");
			// Index renderer: the same row and title rules as above, without the limit and
			// reference highlighting.
			for (int i = 0; i < rowCount; i++) {
				final LinearLayout row = (LinearLayout) mainLayout.getChildAt(i);
				if (AppConfig.layoutType == 3) {
					row.setBackgroundColor(Color.TRANSPARENT);
				} else if (AppConfig.layoutType == 0 && !newStockDetail) {
					row.setBackgroundColor(Color.BLACK);
				} else {
					if (i % 2 == 1) {
						row.setBackgroundColor(Color.BLACK);
					} else {
						if (i == 0) {
							row.setBackgroundResource(DrawableIds.bg_detail_quote_row_gray_line_one);
						} else if (i == 4) {
							row.setBackgroundResource(DrawableIds.bg_detail_quote_row_gray_line_last);
						} else {
							row.setBackgroundColor(AlertHelper.getColorValue(activity, ColorRes.deep_gray));
						}
					}
				}

				// 一列之中有許多欄
				int count = row.getChildCount();
				for (int j = 0; j < count; j++) {
					int base = 0;
					if (i > 0) base = i * 3;
					PercentRelativeLayout column = (PercentRelativeLayout) row.getChildAt(j);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) column.getLayoutParams();

					column.setTag(columnKeys[i][j]); // 更改 Tag

					// 欄名稱文字
					DratetoTextView titleView = (DratetoTextView) column.getChildAt(0);
					titleView.setTextColor(Color.WHITE); // 顏色與大小
					titleView.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					titleView.setGravity(Gravity.RIGHT);

					if (base + j < columnLabels.length) {// 文本內容
						titleView.setText(columnLabels[base + j]);
						if (column.getVisibility() != View.VISIBLE) column.setVisibility(View.VISIBLE);
					} else {
						if (column.getVisibility() != View.INVISIBLE) column.setVisibility(View.INVISIBLE);
					}

					// 欄內容文字顏色與大小
					DratetoTextView textView = (DratetoTextView) column.getChildAt(1);
					textView.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					textView.setGravity(Gravity.RIGHT);

					// 欄內容文字內容
					textView.setText(null);
					// The value view's key and item binding is cleared before the key-specific
					// text is written, so a cell that gets plain text here does not also draw a
					// value bound to an earlier key.
					textView.setStkItemKey(null);
					textView.setSTKItem(null);

					// FORECAST is recomputed on the item before formatting, so the cell reflects
					// the item's current values.
					if (columnKeys[i][j]
							.equals("FORECAST")) { // 估量
						StockItemUtil.calcForecast(activity, stkItem);
						textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.forecast));
						textView.setTextColor(Color.CYAN);
					} else if (columnKeys[i][j].equals("DEAL_ADV") && stkItem.dealVolume != null) { // 成均
						// The deal average is dealVolume divided by dealCount to two decimals; for
						// example 1500 over 600 shows "2.50". A count of "0" or "0.0" shows "--"
						// rather than dividing by zero.
						if (stkItem.dealCount.equals("0") || stkItem.dealCount.equals("0.0")) {
							textView.setText("--");
						} else {
							textView.setText(String.format("%1.2f",
									(Float.parseFloat(stkItem.dealVolume) / Float.parseFloat(stkItem.dealCount))));
						}
						textView.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("BUY_ADV") && stkItem.buyAverage != null) {
						// The buy average is recalculated on the item before it is formatted to
						// two decimals, for example "12.3" becomes "12.30"; the sell average below
						// follows the same steps.
						StockItemUtil.calcBuyAverage(stkItem);
						textView.setText(String.format("%1.2f", Float.parseFloat(stkItem.buyAverage)));
						textView.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("SELL_ADV") && stkItem.sellAverage != null) {
						StockItemUtil.calcSellAverage(stkItem);
						textView.setText(String.format("%1.2f", Float.parseFloat(stkItem.sellAverage)));
						textView.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("C_BUY") && stkItem.lastBuy != null) {
						textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.lastBuy));
						textView.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("C_SELL") && stkItem.lastSell != null) {
						textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.lastSell));
						textView.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("SELL") && stkItem.dealCount != null) {
						// The "SELL" key in the index layouts is filled from dealCount, formatted
						// as a volume.
						textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.dealCount));
						textView.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("NO")) { // 如果是"NO"代表隱藏該欄
						if (column.getVisibility() != View.INVISIBLE) column.setVisibility(View.INVISIBLE);
					} else if (columnKeys[i][j].equals("DEAL_VOLUME") && stkItem.dealVolume != null) {
						textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.dealVolume));
						textView.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j]
							.equals("VOLUME") && (AppConfig.layoutType == 0 && !newStockDetail)) { // 成交量~
						// In the classic screen the VOLUME cell shows the baseline's volume in
						// white instead of binding the current item.
						textView.setText(
								PriceFormatUtil.formatVolume(activity, previousStkItem.type, previousStkItem.volume));
						textView.setTextColor(Color.WHITE);
					} else {
						textView.setStkItemKey(columnKeys[i][j]);
						textView.setSTKItem(stkItem);
						// 根據資訊種類決定顏色
						bindValueColor(textView, stkItem, columnKeys[i][j]);
					}

					// 強制更新
					titleView.invalidate();
					textView.invalidate();
					// 實現更新閃光燈效果
					LinearLayout linearLayout = (LinearLayout) column.getChildAt(2);
					linearLayout.setBackgroundColor(0xFFFF23FF);
					if (linearLayout.getVisibility() != View.INVISIBLE) linearLayout.setVisibility(View.INVISIBLE);
				}
			}
		} else if (columnType.equals("OTHER")) {
			if (debugEnabled)
				Log.d(TAG, "OTHER");
			// Renderer for non-index "ZZ" items: average price, inside and outside volumes and
			// forecast are written as text, with inside green and outside red.
			for (int i = 0; i < rowCount; i++) {
				final LinearLayout row = (LinearLayout) mainLayout.getChildAt(i);
				if (AppConfig.layoutType == 3) {
					row.setBackgroundColor(Color.TRANSPARENT);
				} else if (AppConfig.layoutType == 0 && !newStockDetail) {
					row.setBackgroundColor(Color.BLACK);
				} else {
					if (i % 2 == 1) {
						row.setBackgroundColor(Color.BLACK);
					} else {
						if (i == 0) {
							row.setBackgroundResource(DrawableIds.bg_detail_quote_row_gray_line_one);
						} else if (i == 4) {
							row.setBackgroundResource(DrawableIds.bg_detail_quote_row_gray_line_last);
						} else {
							row.setBackgroundColor(AlertHelper.getColorValue(activity, ColorRes.deep_gray));
						}
					}
				}

				// 一列之中有許多欄
				int count = row.getChildCount();
				for (int j = 0; j < count; j++) {
					int base = 0;
					if (i > 0) base = i * 3;
					PercentRelativeLayout column = (PercentRelativeLayout) row.getChildAt(j);
					column.setTag(columnKeys[i][j]); // 更改 Tag

					// 欄名稱文字
					DratetoTextView titleView = (DratetoTextView) column.getChildAt(0);
					titleView.setTextColor(Color.WHITE); // 顏色與大小
					titleView.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					titleView.setGravity(Gravity.RIGHT);
					if (base + j < columnLabels.length) { // 文本內容
						titleView.setText(columnLabels[base + j]);
						if (column.getVisibility() != View.VISIBLE) column.setVisibility(View.VISIBLE);
					} else {
						if (column.getVisibility() != View.INVISIBLE) column.setVisibility(View.INVISIBLE);
					}
					// 欄內容文字顏色與大小
					DratetoTextView textView = (DratetoTextView) column.getChildAt(1);
					textView.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					textView.setGravity(Gravity.RIGHT);
					// 欄內容文字內容
					textView.setText(null);
					textView.setStkItemKey(null);
					textView.setSTKItem(null);
					if (columnKeys[i][j].equals("ADV_PRICE") && stkItem.averagePrice != null) {
						StockItemUtil.calcAveragePrice(stkItem);
						textView.setText(stkItem.averagePrice);
						textView.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("INSIDE") && stkItem.inside != null) {
						textView.setText(stkItem.inside);
						textView.setTextColor(Color.GREEN);
					} else if (columnKeys[i][j].equals("OUTSIDE") && stkItem.outside != null) {
						StockItemUtil.calcOutside(stkItem);
						textView.setText(stkItem.outside);
						textView.setTextColor(Color.RED);
					} else if (columnKeys[i][j].equals("FORECAST") && stkItem.forecast != null) {
						StockItemUtil.calcForecast(activity, stkItem);
						textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.forecast));
						textView.setTextColor(Color.CYAN);
					} else if (columnKeys[i][j].equals("DEAL_VOLUME") && stkItem.dealVolume != null) {
						textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.dealVolume));
						// In the classic screen a deal volume that formats to "--" is drawn white;
						// any real value, and every value on other screens, is yellow.
						if (AppConfig.layoutType == 0 && !newStockDetail && textView.getText().equals("--"))
							textView.setTextColor(Color.WHITE);
						else textView.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("VOLUME") && stkItem.volume != null) {
						if (AppConfig.layoutType == 0 && !newStockDetail) {
							textView.setText(
									PriceFormatUtil.formatVolume(activity, previousStkItem.type, previousStkItem.volume));
							textView.setTextColor(Color.WHITE);
						} else {
							textView.setStkItemKey(columnKeys[i][j]);
							textView.setSTKItem(stkItem);
						}
					} else if (columnKeys[i][j].equals("STARTDAY")) {
						textView.setStkItemKey(columnKeys[i][j]);
						textView.setSTKItem(stkItem);
					} else if (columnKeys[i][j].equals("NO")) { // 如果是"NO"代表隱藏該欄
						if (column.getVisibility() != View.INVISIBLE) column.setVisibility(View.INVISIBLE);
					} else {
						textView.setStkItemKey(columnKeys[i][j]);
						textView.setSTKItem(stkItem);
						// 根據資訊種類決定顏色
						bindValueColor(textView, stkItem, columnKeys[i][j]);
					}

					// 強制更新
					titleView.invalidate();
					textView.invalidate();

					// 實現更新閃光燈效果
					LinearLayout linearLayout = (LinearLayout) column.getChildAt(2);
					linearLayout.setBackgroundColor(0xFFFF23FF);
					if (linearLayout.getVisibility() != View.INVISIBLE) linearLayout.setVisibility(View.INVISIBLE);
				}
			}
		} else { // 一般股票
			if (debugEnabled)
				Log.d(TAG, "一般股票");
			// General renderer; it also draws the highlighted limit and reference cells and writes
			// NOFFSET, RECKON and CAPITAL as text.
			for (int i = 0; i < rowCount; i++) {
				final LinearLayout row = (LinearLayout) mainLayout.getChildAt(i);
				// The classic test comes before the transparent test here, unlike the other
				// branches; the two conditions cannot both hold, so the result is the same.
				if (AppConfig.layoutType == 0 && !newStockDetail) row.setBackgroundColor(Color.BLACK);
				else if (AppConfig.layoutType == 3) row.setBackgroundColor(Color.TRANSPARENT);
				else {
					if (i % 2 == 1) {
						row.setBackgroundColor(Color.BLACK);
					} else {
						if (i == 0) {
							row.setBackgroundResource(DrawableIds.bg_detail_quote_row_gray_line_one);
						} else if (i == 4) {
							row.setBackgroundResource(DrawableIds.bg_detail_quote_row_gray_line_last);
						} else {
							row.setBackgroundColor(AlertHelper.getColorValue(activity, ColorRes.deep_gray));
						}
					}
				}
				// 一列之中有許多欄
				int count = row.getChildCount();
				for (int j = 0; j < count; j++) {
					int base = 0;
					if (i > 0) base = i * 3;

					PercentRelativeLayout column = (PercentRelativeLayout) row.getChildAt(j);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) column.getLayoutParams();
					column.setTag(columnKeys[i][j]); // 更改 Tag

					// 欄名稱文字
					DratetoTextView titleView = (DratetoTextView) column.getChildAt(0);
					titleView.setTextColor(Color.WHITE); // 顏色與大小
					titleView.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					titleView.setGravity(Gravity.RIGHT);

					// 設定欄名
					if (base + j < columnLabels.length) {
						titleView.setText(columnLabels[base + j]);
						// 如果是漲停或跌停或參考的託底，設定不同色彩及外框
						if (columnLabels[base + j]
								.equals(getProperties(activity).getProperty("UP_PRICE", "漲停"))) {
							column.setBackgroundColor(upColor);
							param.leftMargin = marginPx;
							param.topMargin = marginPx;
							param.bottomMargin = marginPx;
							column.setLayoutParams(param);
						} else if (columnLabels[base + j]
								.equals(getProperties(activity).getProperty(
										"DOWN_PRICE",
										"跌停"))) {
							column.setBackgroundColor(downColor);
							param.leftMargin = marginPx;
							param.topMargin = marginPx;
							param.bottomMargin = marginPx;
							column.setLayoutParams(param);
						} else if (columnLabels[base + j]
								.equals(getProperties(activity).getProperty(
										"YCLOSE_2",
										"參考"))) {
							column.setBackgroundColor(referenceColor);
							param.rightMargin = marginPx;
							param.leftMargin = marginPx;
							param.topMargin = marginPx;
							param.bottomMargin = marginPx;
							column.setLayoutParams(param);
						}

						if (column.getVisibility() != View.VISIBLE) column.setVisibility(View.VISIBLE);
					} else {
						// 隱藏非必要顯示之項目
						if (column.getVisibility() != View.INVISIBLE) column.setVisibility(View.INVISIBLE);
					}

					// 欄內容文字顏色與大小
					DratetoTextView textView = (DratetoTextView) column.getChildAt(1);
					textView.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					textView.setGravity(Gravity.RIGHT);

					// 欄內容文字內容
					textView.setText(null);
					textView.setStkItemKey(null);
					textView.setSTKItem(null);
					// NOFFSET shows holdVolume in yellow, RECKON shows reckon, and CAPITAL is
					// formatted as a volume; all other non-limit keys are bound to the item.
					if (columnKeys[i][j]
							.equals("FORECAST")) { // 估量
						StockItemUtil.calcForecast(activity, stkItem);
						textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.forecast));
						textView.setTextColor(Color.CYAN);
					} else if (columnKeys[i][j].equals("STARTDAY")) {
						textView.setStkItemKey(columnKeys[i][j]);
						textView.setSTKItem(stkItem);
					} else if (columnKeys[i][j]
							.equals("NOFFSET")) { // 未平
						textView.setText(stkItem.holdVolume);
						textView.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("RECKON")) { // 結算
						textView.setText(stkItem.reckon);
					} else if (columnKeys[i][j].equals("CAPITAL")) {
						textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.capital));
					} else if (columnKeys[i][j].equals("NO")) { // 如果是"NO"代表隱藏該欄
						if (column.getVisibility() != View.INVISIBLE) column.setVisibility(View.INVISIBLE);
					} else if (columnKeys[i][j].equals("UP_PRICE")) { // 漲停~
						if (StockTypeUtil.hasPriceLimit(stkItem)) {
							textView.setText(PriceFormatUtil.formatPrice(stkItem.type, stkItem.upPrice));
						} else {
							textView.setText("--");
						}
						textView.setTextColor(Color.WHITE);
					} else if (columnKeys[i][j].equals("DOWN_PRICE")) {
						if (StockTypeUtil.hasPriceLimit(stkItem)) {
							textView.setText(PriceFormatUtil.formatPrice(stkItem.type, stkItem.downPrice));
						} else {
							textView.setText("--");
						}
						textView.setTextColor(Color.WHITE);
					} else {
						textView.setStkItemKey(columnKeys[i][j]);
						textView.setSTKItem(stkItem);
						// 根據資訊種類決定顏色
						bindValueColor(textView, stkItem, columnKeys[i][j]);
					}

					// 強制更新
					titleView.invalidate();
					textView.invalidate();

					// 實現更新閃光燈效果
					LinearLayout linearLayout = (LinearLayout) column.getChildAt(2);
					linearLayout.setBackgroundColor(0xFFFF23FF);
					if (linearLayout.getVisibility() != View.INVISIBLE) linearLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Reads the integer resource once in onCreate; every cell scales this value through
	 * ViewUtil.scaleTextSize when it is drawn.
	 */
	private void loadTextSize() {
		textSize = AlertHelper.getIntegerValue(activity, DimenIds2.detail_quote_text_size);
	}

	/**
	 * 設定為預設值--
	 */
	private void resetDefaultValues() {
		if (debugEnabled)
			Log.d(TAG, "setDefaultVal");
		// Sets every tagged cell in rowCount by columnCount to white "--" with a transparent
		// background, so highlighted fills are cleared as well; keys with no matching tag are
		// skipped. WHAT_FINISH_DATA runs this before reloadDetail rebuilds the grid.
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				if (mainLayout.findViewWithTag(columnKeys[i][j]) != null) {
					final DratetoTextView textView =
							((DratetoTextView) ((PercentRelativeLayout) mainLayout.findViewWithTag(columnKeys[i][j])).getChildAt(1));
					textView.setText("--");
					textView.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					textView.setTextColor(Color.WHITE);
					mainLayout.findViewWithTag(columnKeys[i][j]).setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
	}

	/**
	 * 設定適當文字顏色
	 */
	private void bindValueColor(final DratetoTextView value, final STKItem stkItem, final String itemKey) {
		// Only DEAL, BUY, SELL, HI and LOW are coloured here, with the origin argument 1 by
		// default, 2 for BUY and 3 for SELL; other keys keep their current colour.
		if (itemKey.equals("DEAL") || itemKey.equals("BUY") || itemKey.equals("SELL") || itemKey
				.equals("HI") || itemKey.equals("LOW")) {
			int origin = 1;
			if (itemKey.equals("BUY")) origin = 2;
			else if (itemKey.equals("SELL")) origin = 3;
			ActionHub.orders.applyPriceColor(value, stkItem, itemKey, origin);
		}
	}

	// 內盤與外盤百分比計算
	private void updateInOutBar(final View root) {
		// Unparsable or null inside and outside values count as 0. The inside share is inside /
		// (inside + outside), floored to two decimals and scaled to percent; a zero total throws
		// on division and falls back to 0. For example inside 300 and outside 700 give 0.30, so
		// 30.00 percent, a progress value of 3000, and 70 for the outside share.
		BigDecimal bigA, bigB;
		try {
			bigA = new BigDecimal(stkItem.inside);
		} catch (Exception e) {
			bigA = new BigDecimal("0");
		}
		try {
			bigB = new BigDecimal(stkItem.outside);
		} catch (Exception e) {
			bigB = new BigDecimal("0");
		}
		BigDecimal sumAB = bigA.add(bigB);
		BigDecimal bigPercentA = new BigDecimal("0.0");
		try {
			bigPercentA = bigA.divide(sumAB, 2, RoundingMode.FLOOR).multiply(new BigDecimal("100"));// 比例
		} catch (Exception e) {
			bigPercentA = new BigDecimal("0");
		}
		BigDecimal bigPercentB = new BigDecimal("100").subtract(bigPercentA);

		((ProgressBar) root.findViewById(IdRes.best_five_frame_view_progress_bar_in_out))
				.setProgress(bigPercentA.multiply(new BigDecimal("100")).intValue());
		((ProgressBar) root.findViewById(IdRes.best_five_frame_view_progress_bar_in_out)).setSecondaryProgress(
				bigPercentA.multiply(new BigDecimal("100")).intValue() == 0 ? 0 : 10000);

		// Types "01" and "02" on market "ZZ", and type "05" on any market, show "--%" on both
		// sides; otherwise an empty or null side shows "--%" and a present one shows the
		// whole-number percent.
		if (stkItem == null) return;
		String productType = stkItem.type == null ? "" : stkItem.type;
		String subType = stkItem.market == null ? "" : stkItem.market;

		if (((productType.equals("01") || productType.equals("02")) && subType.equals(
				"ZZ")) || productType.equals("05")) {
			((TextView) root.findViewById(IdRes.best_five_frame_view_text_in)).setText(String.format("%s%%", "--"));
			((TextView) root.findViewById(IdRes.best_five_frame_view_text_out)).setText(String.format("%s%%", "--"));
		} else {
			((TextView) root.findViewById(IdRes.best_five_frame_view_text_in)).setText(String.format("%s%%",
					((stkItem.inside == null || stkItem.inside.equals("")) ? "--"
							: String.valueOf(bigPercentA.intValue()))));
			((TextView) root.findViewById(IdRes.best_five_frame_view_text_out)).setText(String.format("%s%%",
					((stkItem.outside == null || stkItem.outside.equals("")) ? "--"
							: String.valueOf(bigPercentB.intValue()))));
		}

		// The caption is set only when the bar's root contains the caption view and localized
		// properties are available.
		if (root.findViewById(IdRes.best_five_frame_view_text_in_out) != null) {
			if (getProperties(activity) != null) {
				((TextView) root.findViewById(IdRes.best_five_frame_view_text_in_out)).setText(
						getProperties(activity).getProperty("BEST_FIVE_INOUT", ""));
				((TextView) root.findViewById(IdRes.best_five_frame_view_text_in_out))
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleTextSize(activity, 12));
			}
		}
	}

	/**
	 * Hides the flash layer of every tagged cell so a flash in progress does not survive a reset;
	 * WHAT_FINISH_DATA calls it only after a layout exists, when rowCount and columnCount are
	 * non-zero.
	 */
	private void hideChangeIndicators() {
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				final PercentRelativeLayout column =
						((PercentRelativeLayout) mainLayout.findViewWithTag(columnKeys[i][j]));
				if (column.getChildAt(2) != null) {
					column.getChildAt(2).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	// 實現更新閃光燈效果
	private void showChangeFlash(final View flash) {
		// Flashing happens only in layout type 1 and the classic type 0 screen; elsewhere a
		// changed value is redrawn silently. Each call shows the layer and hides it again 800 ms
		// later.
		if (AppConfig.layoutType == 1 || (AppConfig.layoutType == 0 && !newStockDetail)) {
			flash.setVisibility(View.VISIBLE);
			flash.postDelayed(new HideViewRunnable(flash), 800L);
		}
	}

	/**
	 * Redraws only cells whose value differs from previousStkItem. It returns early when the item
	 * is null or pendingUpdate is false, so pushes arriving between WHAT_FINISH_DATA and the next
	 * WHAT_NEW_DATA are ignored, and it does nothing when the item has an error. Callers merge the
	 * item into the baseline afterwards.
	 */
	private void updateValues(final STKItem item) {
		if (item == null) return;
		if (debugEnabled)
			Log.d(TAG, "updateData");

		if (!pendingUpdate) return;
		if (item.error == null) {
			if (columnType.equals("070809")) {
				if (debugEnabled)
					Log.d(TAG, "070809");
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < columnCount; j++) {
						// Cells whose new value is null, or that have no baseline to compare with,
						// are skipped, and a cell whose value did not change is left untouched, so
						// nothing is rebound without a change.
						if (StockItemUtil.getValue(item, columnKeys[i][j]) == null || previousStkItem == null)
							continue;
						final PercentRelativeLayout column =
								((PercentRelativeLayout) mainLayout.findViewWithTag(columnKeys[i][j]));
						if (column == null) continue;
						DratetoTextView textView = (DratetoTextView) column.getChildAt(1);
						if (columnKeys[i][j].equals("NO")) {
							if (column.getVisibility() != View.INVISIBLE) column.setVisibility(View.INVISIBLE);
						} else {
							if (!columnKeys[i][j].equals("--")) {
								if (!StockItemUtil.getValue(item, columnKeys[i][j])
										.equals(StockItemUtil.getValue(previousStkItem, columnKeys[i][j]))) {
									// 以欄位代碼取得商品中對應的值
									textView.setStkItemKey(columnKeys[i][j]);
									textView.setSTKItem(item);
									showChangeFlash(column.getChildAt(2));
								}
							}
						}
						textView.invalidate();
					}
					// After the last cell of the row named by inOutBarIndex, the bar tagged
					// "InOutBar" plus that row number is refreshed, if it exists.
					if (i == inOutBarIndex) {
						View viewRoot = mainLayout.findViewWithTag("InOutBar" + i);
						if (viewRoot != null) {
							updateInOutBar(viewRoot);
						}
					}
				}
			} else if (columnType.equals("POW00OTC00")) {
				if (debugEnabled)
					Log.d(TAG, "POW00OTC00");
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < columnCount; j++) {
						// In the index renderer, derived fields are recalculated on both the item
						// and the baseline before they are compared, so both sides come from the
						// same formula and a flash means the inputs changed.
						if (columnKeys[i][j] == null) continue;
						if (StockItemUtil.getValue(item, columnKeys[i][j]) == null) continue;
						final PercentRelativeLayout column =
								((PercentRelativeLayout) mainLayout.findViewWithTag(columnKeys[i][j]));

						DratetoTextView textView = (DratetoTextView) column.getChildAt(1);
						textView.setText(null);

						if (columnKeys[i][j].equals("ADV_PRICE")) { // 均價
							StockItemUtil.calcAveragePrice(item);
							StockItemUtil.calcAveragePrice(previousStkItem);

							textView.setText(item.averagePrice);
							textView.setTextColor(Color.YELLOW);

							if (!previousStkItem.averagePrice.equals(item.averagePrice))
								showChangeFlash(column.getChildAt(2));
						} else if (columnKeys[i][j].equals("FORECAST")) { // 估量
							StockItemUtil.calcForecast(activity, item);
							StockItemUtil.calcForecast(activity, previousStkItem);
							textView.setText(PriceFormatUtil.formatVolume(activity, item.type, item.forecast));
							textView.setTextColor(Color.CYAN);

							if (!PriceFormatUtil.formatVolume(activity, previousStkItem.type,
									StockItemUtil.getValue(previousStkItem, columnKeys[i][j]))
									.equals(PriceFormatUtil.formatVolume(activity, item.type,
											StockItemUtil.getValue(item, columnKeys[i][j])))) {
								showChangeFlash(column.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("DEAL_VOLUME")) { // 成量
							textView.setText(PriceFormatUtil.formatVolume(activity, item.type, item.dealVolume));
							textView.setTextColor(Color.YELLOW);
							if (!(PriceFormatUtil.formatVolume(activity, previousStkItem.type, previousStkItem.dealVolume)
									.equals(PriceFormatUtil.formatVolume(activity, item.type, item.dealVolume)))) {
								showChangeFlash(column.getChildAt(2));
							}
						} else if (columnKeys[i][j]
								.equals("VOLUME")) { // 總量
							if (AppConfig.layoutType == 0 && !newStockDetail) {
								textView.setText(
										PriceFormatUtil.formatVolume(activity, item.type,
												item.volume));
								textView.setTextColor(Color.WHITE);
							} else {
								textView.setStkItemKey(columnKeys[i][j]);
								textView.setSTKItem(stkItem);
							}
							if (!(PriceFormatUtil.formatVolume(activity, previousStkItem.type, previousStkItem.volume)
									.equals(PriceFormatUtil.formatVolume(activity, item.type, item.volume)))) {
								showChangeFlash(column.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("DEAL_ADV")) { // 成均
							// The deal-average cell runs calcDealAverage on both items and then
							// displays and compares their averagePrice fields.
							StockItemUtil.calcDealAverage(item);
							StockItemUtil.calcDealAverage(previousStkItem);
							textView.setText(item.averagePrice);
							textView.setTextColor(Color.YELLOW);
							if (!previousStkItem.averagePrice.equals(item.averagePrice)) {
								showChangeFlash(column.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("BUY_ADV")) {
							StockItemUtil.calcBuyAverage(item);
							StockItemUtil.calcBuyAverage(previousStkItem);
							if (item.buyAverage == null || previousStkItem.buyAverage == null) {
								textView.setText("--");
								textView.setTextColor(Color.YELLOW);
							} else {
								textView.setText(item.buyAverage);
								textView.setTextColor(Color.YELLOW);
								if (!previousStkItem.buyAverage.equals(item.buyAverage)) {
									showChangeFlash(column.getChildAt(2));
								}
							}
						} else if (columnKeys[i][j].equals("SELL_ADV")) {
							StockItemUtil.calcSellAverage(item);
							StockItemUtil.calcSellAverage(previousStkItem);
							if (item.sellAverage == null || previousStkItem.sellAverage == null) {
								textView.setText("--");
								textView.setTextColor(Color.YELLOW);
							} else {
								textView.setText(item.sellAverage);
								textView.setTextColor(Color.YELLOW);
								if (!previousStkItem.sellAverage.equals(item.sellAverage)) {
									showChangeFlash(column.getChildAt(2));
								}
							}
						} else if (columnKeys[i][j].equals("C_BUY")) {
							// C_BUY, C_SELL and SELL format text from stkItem but compare item
							// against the baseline; WHAT_PUSH_STOCK passes stkItem itself, so on
							// that path both refer to the same object.
							textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.lastBuy));
							textView.setTextColor(Color.YELLOW);
							if (!previousStkItem.lastBuy.equals(item.lastBuy)) showChangeFlash(column.getChildAt(2));
						} else if (columnKeys[i][j].equals("C_SELL")) {
							textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.lastSell));
							textView.setTextColor(Color.YELLOW);
							if (!previousStkItem.lastSell.equals(item.lastSell)) showChangeFlash(column.getChildAt(2));
						} else if (columnKeys[i][j].equals("SELL")) {
							textView.setText(PriceFormatUtil.formatVolume(activity, stkItem.type, stkItem.dealCount));
							textView.setTextColor(Color.YELLOW);
							if (!previousStkItem.dealCount.equals(item.dealCount)) showChangeFlash(column.getChildAt(2));
						} else if (columnKeys[i][j].equals("NO")) { // 移除欄位
							textView.setVisibility(View.INVISIBLE);
						} else {
							String infoKey = columnKeys[i][j];
							if (infoKey != null) {
								if (!infoKey.equals("--")) {
									textView.setStkItemKey(columnKeys[i][j]);
									textView.setSTKItem(item);
									if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
											.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
										showChangeFlash(column.getChildAt(2));
									}
								}
							}
						}
						textView.invalidate();
					}
				}
			} else if (columnType.equals("OTHER")) {
				if (debugEnabled)
					Log.d(TAG, "OTHER");
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < columnCount; j++) {
						// In the "OTHER" renderer, keys with a null new value or no baseline are
						// skipped entirely and keep their previous text.
						if (StockItemUtil.getValue(item, columnKeys[i][j]) == null || previousStkItem == null) {
							continue;
						}
						final PercentRelativeLayout column =
								((PercentRelativeLayout) mainLayout.findViewWithTag(columnKeys[i][j]));
						DratetoTextView textView = (DratetoTextView) column.getChildAt(1);
						textView.setText(null);
						if (columnKeys[i][j].equals("ADV_PRICE")) { // 均價
							StockItemUtil.calcAveragePrice(item);
							StockItemUtil.calcAveragePrice(previousStkItem);
							textView.setText(item.averagePrice);
							textView.setTextColor(Color.YELLOW);
							if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
									.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
								showChangeFlash(column.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("INSIDE")) { // 內盤
							textView.setText(item.inside);
							textView.setTextColor(Color.GREEN);
							if (!(previousStkItem.inside.equals(item.inside))) {
								showChangeFlash(column.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("OUTSIDE")) { // 外盤
							StockItemUtil.calcOutside(item);
							StockItemUtil.calcOutside(previousStkItem);
							textView.setText(item.outside);
							textView.setTextColor(Color.RED);
							if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
									.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
								showChangeFlash(column.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("DEAL_ADV")) { // 成均
							// The deal average is recomputed for both items and compared as
							// formatted strings, so only visible changes flash; for example 2.501
							// and 2.504 both show "2.50" and do not flash.
							textView.setText(String.format("%1.2f",
									(Float.parseFloat(item.dealVolume) / Float.parseFloat(item.dealCount))));
							textView.setTextColor(Color.YELLOW);
							if (!String.format("%1.2f",
									(Float.parseFloat(previousStkItem.dealVolume)
											/ Float.parseFloat(previousStkItem.dealCount)))
									.equals(
											String.format("%1.2f", (Float.parseFloat(item.dealVolume) / Float
													.parseFloat(item.dealCount))))) {
								showChangeFlash(column.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("STARTDAY")) { // 單量
							textView.setStkItemKey(columnKeys[i][j]);
							textView.setSTKItem(item);
							if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
									.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
								showChangeFlash(column.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("NO")) {
							textView.setVisibility(View.INVISIBLE);
						} else if (columnKeys[i][j].equals("VOLUME")) {
							// In the classic screen VOLUME shows the baseline's volume and never
							// flashes; other screens bind the displayed item.
							if (AppConfig.layoutType == 0 && !newStockDetail) {
								textView.setText(
										PriceFormatUtil.formatVolume(activity, previousStkItem.type,
												previousStkItem.volume));
								textView.setTextColor(Color.WHITE);
							} else {
								textView.setStkItemKey(columnKeys[i][j]);
								textView.setSTKItem(stkItem);
							}
						} else {
							// Failures while binding or comparing a generic key are printed and
							// the loop moves on, so one bad field does not stop the other cells
							// from updating.
							try {
								if (!columnKeys[i][j].equals("--")) {
									textView.setStkItemKey(columnKeys[i][j]);
									textView.setSTKItem(item);
									if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
											.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
										showChangeFlash(column.getChildAt(2));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						textView.invalidate();
					}
				}
			} else {
				if (debugEnabled)
					Log.d(TAG, "一般股票");
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < columnCount; j++) {
						final PercentRelativeLayout column =
								((PercentRelativeLayout) mainLayout.findViewWithTag(columnKeys[i][j]));
						if (column == null) continue;
						DratetoTextView textView = (DratetoTextView) column.getChildAt(1);
						textView.setText(null);
						// In the general renderer, when both the new and baseline values exist the
						// key picks its own handling; otherwise the generic path binds the item
						// and flashes when a value first appears, that is when the baseline is
						// null and the new value is not.
						if (StockItemUtil.getValue(item, columnKeys[i][j]) != null && previousStkItem != null
								&& StockItemUtil.getValue(previousStkItem, columnKeys[i][j]) != null) {
							if (columnKeys[i][j].equals("ADV_PRICE")) {
								if (debugEnabled)
									Log.d(TAG, "StkItemKey.ADV_PRICE");
								StockItemUtil.calcAveragePrice(item);
								StockItemUtil.calcAveragePrice(previousStkItem);
								textView.setText(item.averagePrice);
								// A placeholder average of "--" is drawn white and any real
								// average yellow.
								textView.setTextColor(item.averagePrice.equals("--") ? Color.WHITE : Color.YELLOW);
								if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
										.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
									showChangeFlash(column.getChildAt(2));
								}
							} else if (columnKeys[i][j].equals("NOFFSET")) {
								if (debugEnabled)
									Log.d(TAG, "StkItemKey.NOFFSET");
								textView.setStkItemKey(columnKeys[i][j]);
								textView.setSTKItem(item);
								if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
										.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
									showChangeFlash(column.getChildAt(2));
								}
							} else if (columnKeys[i][j].equals("RECKON")) {
								if (debugEnabled)
									Log.d(TAG, "StkItemKey.RECKON");
								textView.setStkItemKey(columnKeys[i][j]);
								textView.setSTKItem(item);
								if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
										.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
									showChangeFlash(column.getChildAt(2));
								}
							} else if (columnKeys[i][j].equals("CAPITAL")) {
								if (debugEnabled)
									Log.d(TAG, "StkItemKey.CAPITAL");
								textView.setText(PriceFormatUtil.formatVolume(activity, item.type, item.capital));
								if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
										.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
									showChangeFlash(column.getChildAt(2));
								}
							} else if (columnKeys[i][j].equals("INSIDE")) {
								if (debugEnabled)
									Log.d(TAG, "StkItemKey.INSIDE");
								// Both screen modes write the inside volume the same way; the
								// classic screen compares the raw inside fields directly, while
								// other screens compare through StockItemUtil.getValue.
								if (AppConfig.layoutType == 0 && !newStockDetail) {
									textView.setText(item.inside);
									textView.setTextColor(item.inside == null ? Color.WHITE : Color.GREEN);
									if (!(previousStkItem.inside.equals(item.inside))) {
										showChangeFlash(column.getChildAt(2));
									}
								} else {
									textView.setText(item.inside);
									textView.setTextColor(item.inside == null ? Color.WHITE : Color.GREEN);
									if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
											.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
										showChangeFlash(column.getChildAt(2));
									}
								}
							} else if (columnKeys[i][j].equals("OUTSIDE")) {
								if (debugEnabled)
									Log.d(TAG, "StkItemKey.OUTSIDE");
								StockItemUtil.calcOutside(item);
								StockItemUtil.calcOutside(previousStkItem);
								if (AppConfig.layoutType == 0 && !newStockDetail) {
									textView.setText(item.outside);
									// An outside volume of exactly "0" is drawn white and any
									// other value red, after calcOutside has run on both the item
									// and the baseline.
									textView.setTextColor(item.outside.equals("0") ? Color.WHITE : Color.RED);
									if (!(previousStkItem.outside.equals(item.outside))) {
										showChangeFlash(column.getChildAt(2));
									}
								} else {
									textView.setText(item.outside);
									textView.setTextColor(item.outside.equals("0") ? Color.WHITE : Color.RED);
									if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
											.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
										showChangeFlash(column.getChildAt(2));
									}
								}
							} else if (columnKeys[i][j].equals("STARTDAY")) {
								if (debugEnabled)
									Log.d(TAG, "StkItemKey.STARTDAY");
								textView.setStkItemKey(columnKeys[i][j]);
								textView.setSTKItem(item);
								if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
										.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
									showChangeFlash(column.getChildAt(2));
								}
							} else if (columnKeys[i][j].equals("UP_PRICE")) { // 漲停
								// Limit prices are read from the baseline and never flash; without
								// a price limit the cell shows "--".
								if (StockTypeUtil.hasPriceLimit(stkItem)) {
									textView.setText(
											PriceFormatUtil.formatPrice(previousStkItem.type, previousStkItem.upPrice));
								} else {
									textView.setText("--");
								}
								textView.setTextColor(Color.WHITE);
							} else if (columnKeys[i][j].equals("DOWN_PRICE")) { // 跌停
								if (StockTypeUtil.hasPriceLimit(stkItem)) {
									textView.setText(
											PriceFormatUtil.formatPrice(previousStkItem.type, previousStkItem.downPrice));
								} else {
									textView.setText("--");
								}
								textView.setTextColor(Color.WHITE);
							} else if (columnKeys[i][j].equals("YCLOSE_2")) {
								textView.setStkItemKey(columnKeys[i][j]);
								textView.setSTKItem(item);
							} else {
								// For the remaining keys with both values present, only the
								// classic screen checks for a change and flashes.
								if (AppConfig.layoutType == 0 && !newStockDetail) {
									if (!columnKeys[i][j].equals("--")) {
										if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
												.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
											showChangeFlash(column.getChildAt(2));
										}
									}
								}
							}
						} else {
							// "NO" cells hide their value view; any other key is bound to the
							// item.
							if (columnKeys[i][j].equals("NO")) {
								textView.setVisibility(View.INVISIBLE);
							} else if (!columnKeys[i][j].equals("--")) {
								if (debugEnabled) {
									Log.d(TAG, "!infoValue[i][j].equals(--)");
								}
								textView.setStkItemKey(columnKeys[i][j]);
								textView.setSTKItem(item);
								// A baseline value of null with a non-null new value counts as a
								// change and flashes, so a field that fills in for the first time
								// is still highlighted.
								if (StockItemUtil.getValue(previousStkItem, columnKeys[i][j]) == null) {
									if (StockItemUtil.getValue(item, columnKeys[i][j]) != null) {
										showChangeFlash(column.getChildAt(2));
									}
								} else if (!(StockItemUtil.getValue(previousStkItem, columnKeys[i][j])
										.equals(StockItemUtil.getValue(item, columnKeys[i][j])))) {
									showChangeFlash(column.getChildAt(2));
								}
							}
						}
						// A failure while invalidating one cell is printed and does not abort the
						// rest of the row.
						try {
							textView.invalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Row bar refresh, the same step as in the "070809" renderer, done after the
					// row's cells.
					if (i == inOutBarIndex) {
						View viewRoot = mainLayout.findViewWithTag("InOutBar" + i);
						if (viewRoot != null) {
							updateInOutBar(viewRoot);
						}
					}
				}
			}
		}
	}

	/**
	 * An item error hides the grid and shows the error text followed by the localized
	 * DETAIL_QUOTE_TEXT suffix. Otherwise the grid is shown, the notice hidden, and every cell
	 * redrawn, but only when the item has a type, because every table builder needs it.
	 */
	private void updateView() {
		if (stkItem == null) return;
		if (debugEnabled) Log.d(TAG, "updateView");
		if (stkItem.error != null) {
			errorMessage =
					stkItem.error + getProperties(activity).getProperty("DETAIL_QUOTE_TEXT");
			mainLayout.setVisibility(View.GONE);
			TextView result = (TextView) noticeLayout.findViewWithTag("Text");
			result.setText(errorMessage);
			noticeLayout.setVisibility(View.VISIBLE);
			noticeLayout.findViewWithTag("Text").setVisibility(View.VISIBLE);
			return;
		} else {
			mainLayout.setVisibility(View.VISIBLE);
			noticeLayout.setVisibility(View.GONE);
		}
		if (stkItem.type != null) renderRows();
	}
}
