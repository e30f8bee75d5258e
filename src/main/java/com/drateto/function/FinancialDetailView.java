/*
 * Shows a stock's financial figures as a table: a fixed row-title column on the left and a block
 * of value columns that scrolls sideways, under a header row that scrolls with it. Each
 * constructor loads settings and labels, sizes the columns in initScale, and then calls
 * initLayout, which inflates the layout, sets up the menu text and wires the list; subclasses
 * supply the header, request string, row titles and menu handling by overriding hooks. requestData
 * sends the request string. telegramCallback turns the reply into a Handler message, and
 * messageHandler rebuilds the adapter on the thread that built this view, first splitting the
 * items by type when they carry one. All horizontal scrolling shares one ScrollerCompat and the
 * scrollOffset field, and is applied to the title row and to the right_data view of each visible
 * row.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;


import app.net.ByteCodec;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;
import com.drateto.widget.FinanceTextView_V3;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.StyledDialog;

import dialog.DialogUtil;
import network.QueryCallback;
import network.QueryResult;
import app.parser.FinancialParser;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The class extends View but builds its whole UI inside rootView; getView hands that tree out, and
 * every findViewById below searches inside it.
 */
public class FinancialDetailView extends View{

	protected View rootView;
	/**
	 * Replaced with a fresh instance from getAdapter on every reply, whether it succeeds or fails,
	 * so no adapter state carries over between requests.
	 */
	protected FinancialExpandableAdapter adapter;
	
	protected Activity activity;
	/**
	 * stringLabels supplies UI text by key, such as "CLOSE" for the close button and
	 * "COMBINE_TITLE" for the menu dialog title.
	 */
	protected Properties stringLabels,appSettings;
	/**
	 * setupSpinner reads menuItems.length and menuItems[0] while the constructor runs, so this
	 * array must be non-empty before initLayout; the base class assigns it nowhere.
	 */
	protected String[] menuItems;
	/**
	 * Index of the chosen menu entry; when a reply is split by type, 0 shows the type "A" items
	 * and any other value shows the rest.
	 */
	protected int selectedMenuIndex=0;
	/**
	 * Group to scroll to once the next reply is shown; it acts only when it is above 0 and below
	 * the group count, and is then reset to 0.
	 */
	protected int pendingSelection;
	protected StyledDialog menuDialog;
	protected TextView spinnerText;
	protected FinanceDataLayout titleDataLayout;
	protected TextView titleNameView;
	/**
	 * A quarter of the screen width, set in initScale; the row title plus three value columns fill
	 * the screen. A 1080 px screen gives 270 px.
	 */
	protected int columnWidth;
	protected String[] columnNames;
	protected int visibleColumns;
	/**
	 * Number of value columns visible at once; the header row is columnWidth times this wide, for
	 * example 270 * 3 = 810 px.
	 */
	protected int visibleColumnCount = 3;
	/**
	 * Horizontal scroll position in pixels that the header and rows share; drags and flings update
	 * it, and getGroupView compares it with the scroller when it binds a row.
	 */
	protected int scrollOffset=0;	
	protected FinanceListExpanableListView listView;
	/**
	 * One scroller, given to the header layout and to every row's right_data layout, so a fling
	 * moves them all together.
	 */
	protected ScrollerCompat scroller;
	/**
	 * Number of columns that can scroll out of view; times columnWidth it gives the right limit
	 * for drags and flings.
	 */
	protected int maxScrollColumns=0;
	protected CustomClickListener customClickListener;

	protected Drawable arrowOpen, arrowClose, emptyDrawableV, emptyDrawableW;
	protected PopupWindow parentPopup;
	protected String stockCode;
	/**
	 * Filled by messageHandler when a reply carries item types: type "A" items in the first array,
	 * every other item in the second.
	 */
	protected FinancialItem[] typeAItems, typeBItems;
	/**
	 * Fixed ARGB colours for the header labels and the menu text view in its normal and open
	 * states.
	 */
	protected final int colorBackground = 0xFF182125;
	protected final int colorText = 0xFFA3AEB2;
	protected final int colorSpinner = 0xFF2C3235;
	protected final int colorSpinnerText = 0xFFE1E1E1;
	protected final int colorSpinnerSelected = 0xFF0C8BCF;
	private final int modeFirst = 1;
	private final int modeSecond = 2;
	/**
	 * When true, every reply is shown as one list, even if its items carry a type.
	 */
	protected boolean forceSingleList=false;
	/**
	 * While true, drag and fling handling in scrollListener does nothing; its value is also passed
	 * to the list on touch-down.
	 */
	private boolean isTouchName=false;
	
	/**
	 * The context must be an Activity because of the cast below. initScale runs before initLayout
	 * because bindViews sizes views from columnWidth.
	 */
	public FinancialDetailView(Context context, String code){
		super(context);
		activity =(Activity)context;
		stockCode = code;
		appSettings = LanguageManager.loadAppSettings(context);
		stringLabels = LanguageManager.loadStringLabels(context);
		initScale();
		initLayout();
	}
	
	/**
	 * setBundle runs after initScale and before initLayout, so an override can set fields such as
	 * menuItems before the layout reads them.
	 */
	public FinancialDetailView(Context context, String code, Bundle bundle){
		super(context);
		activity =(Activity)context;
		stockCode = code;
		appSettings = LanguageManager.loadAppSettings(context);
		stringLabels = LanguageManager.loadStringLabels(context);
		initScale();
		setBundle(bundle);
		initLayout();
	}

	/**
	 * Same order as the Bundle constructor, with setIntent as the hook that runs before the layout
	 * is built.
	 */
	public FinancialDetailView(Context context, String code, Intent intent){
		super(context);
		activity =(Activity)context;
		stockCode = code;
		appSettings = LanguageManager.loadAppSettings(context);
		stringLabels = LanguageManager.loadStringLabels(context);
		initScale();
		setIntent(intent);
		initLayout();
	}

	/**
	 * Sets the horizontal scroll limit to every column beyond the first three visible ones. With 7
	 * column names and columnWidth 270, maxScrollColumns is 4 and the widest scroll is 4 * 270 =
	 * 1080 px. columnNames must be set first. Each reply's labels replace the last reply's.
	 */
	protected void addColumnViews(FinancialItem[] items) {
		this.maxScrollColumns = this.columnNames.length - 3;
		// Reuses the header height that bindViews set (20 scaled units), so every label matches
		// the header row.
		int height = this.titleDataLayout.getLayoutParams().height;
		this.titleDataLayout.removeAllViews();
		// One label per column name. Each is columnWidth wide, right-aligned, and tagged with its
		// own name so it can be found by tag later.
		for(int i = 0; i< columnNames.length; i++) {
			TextView label = new TextView(this.activity);
			label.setTextColor (colorText);
			label.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			label.setBackgroundColor (colorBackground);
			// setFitText fits the name into one column width, starting from a scaled size of 12.
			ViewUtil.setFitText(label, columnNames[i], this.columnWidth, ViewUtil.getScaled(this.activity, 12));
			label.setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth, height));
			label.setTag(columnNames[i]);
			this.titleDataLayout.addView(label);
		}
	
	}
	
	/**
	 * Hook called only on the single-list path of messageHandler, just before addColumnViews, so
	 * an override can fill columnNames from the parsed reply.
	 */
	protected void onFinancialData(StockinfoFinancialObject obj) {
	}

	 /**
	  * Creates the shared scroller only once, then gives it to the header layout before the header
	  * and list fields are assigned.
	  */
	 protected void bindViews() {
	      if(this.scroller == null) {
	         this.scroller = ScrollerCompat.create(this.activity);
	      }

	      ((FinanceDataLayout)this.rootView.findViewById(R.id.title_column_data)).setScroller(this.scroller);
	      this.titleNameView = (TextView)this.rootView.findViewById(R.id.title_column_name);
	      this.titleDataLayout = (FinanceDataLayout)this.rootView.findViewById(R.id.title_column_data);
	      // Sizes the header to exactly the visible value columns. Anything wider is reached by
	      // scrolling it with scrollTo or scrollBy.
	      this.titleDataLayout.getLayoutParams().width = this.columnWidth * this.visibleColumnCount;
	      this.titleDataLayout.getLayoutParams().height = (int)ViewUtil.getScaled(this.activity, 20);
	      this.listView = (FinanceListExpanableListView)this.rootView.findViewById(R.id.expanablelistview);
	      this.listView.setColumnNameWidth(this.columnWidth);
	      // Passes scrollListener to the list, which reports touches, drags and flings to it;
	      // these drive all horizontal sync.
	      this.listView.initScrollListener(this.activity, this.scrollListener);
	      this.listView.setSelected(false);
	      this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	         }

	         public void onScrollStateChanged(AbsListView view, int scrollState) {
	            if(FinancialDetailView.this.listView != null && FinancialDetailView.this.listView.getChildAt(0) == null);

	         }
	      });
	      // Pull-down is switched off, so the pull-down callbacks in scrollListener stay empty.
	      this.listView.setMaxPullDownDistance(0);
	      this.listView.setPullDownEnable(false);
	      // Groups here are single rows with no children (getChildrenCount returns 0), so no
	      // expand indicator is drawn.
	      this.listView.setGroupIndicator(null);
	      this.listView.setCacheColorHint(0);
	      this.listView.setOnGroupExpandListener(null);
	   }

	   /**
	    * With more than one menu item, the text view acts as a drop-down that opens a menu dialog;
	    * with exactly one, it is a plain label showing that item.
	    */
	   protected void setupSpinner() {
	      // Reloads both arrows at 12 by 12 scaled units, replacing the drawables and bounds set
	      // just before in initLayout, so these are the ones in use.
	      this.arrowOpen = this.getResources().getDrawable(R.drawable.stockinfo_btn_open);
	      this.arrowOpen.setBounds(0, 0, (int) ViewUtil.getScaled(this.activity, 12), (int)ViewUtil.getScaled(this.activity, 12));
	      this.arrowClose = this.getResources().getDrawable(R.drawable.stockinfo_btn_close);
	      this.arrowClose.setBounds(0, 0, (int)ViewUtil.getScaled(this.activity, 12), (int)ViewUtil.getScaled(this.activity, 12));
	      
	      if(this.menuItems.length > 1) {
	         int padding = (int)ViewUtil.getScaled(this.activity, 5);
	         this.spinnerText.setPadding(padding, 0, padding, 0);
	         this.spinnerText.setBackgroundColor (colorSpinner);
	         this.spinnerText.setTextColor (colorSpinnerText);
	         this.spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.getScaled(this.activity, 12));
	         this.spinnerText.setText(this.menuItems[this.selectedMenuIndex]);
	         this.spinnerText.setCompoundDrawables(null, null, this.arrowOpen, null);
	         // Thirty percent of the screen width; on a 1080 px screen that is 1080 * 3 / 10 = 324
	         // px.
	         this.spinnerText.getLayoutParams().width = (int)ViewUtil.getScreenWidth(this.activity) * 3 / 10;
	         this.spinnerText.setOnClickListener(new OnClickListener() {
	            public void onClick(View clickedView) {
	               Bundle args = new Bundle();
	               args.putString("title", FinancialDetailView.this.stringLabels.getProperty("COMBINE_TITLE", ""));
	               args.putStringArray("menu", FinancialDetailView.this.menuItems);
	               // A tap on a menu row closes the dialog, shows the chosen text, stores the
	               // index and calls onMenuSelected. The table is not rebuilt here, so an override
	               // has to reload or re-show the data.
	               FinancialDetailView.this.menuDialog = DialogUtil.showMenuDialog(FinancialDetailView.this.activity, args, true, new AdapterView.OnItemClickListener() {
	                  public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
	                     FinancialDetailView.this.menuDialog.dismiss();
	                     FinancialDetailView.this.spinnerText.setText(FinancialDetailView.this.menuItems[position]);
	                     FinancialDetailView.this.selectedMenuIndex = position;
	                     FinancialDetailView.this.onMenuSelected(position);
	                  }
	               });
	               FinancialDetailView.this.menuDialog.show();
	               // The dismiss listener is set after show and runs on any close, whether a row
	               // was picked or the dialog was cancelled. It puts back the open arrow and the
	               // normal text colour.
	               FinancialDetailView.this.menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                  public void onDismiss(DialogInterface dialog) {
	                     FinancialDetailView.this.spinnerText.setCompoundDrawables(null, null, FinancialDetailView.this.arrowOpen, null);
	                     FinancialDetailView.this.spinnerText.setTextColor (colorSpinnerText);
	                  }
	               });
	               // While the dialog is open, the text view shows the close arrow and the
	               // highlight colour.
	               FinancialDetailView.this.spinnerText.setCompoundDrawables(null, null, FinancialDetailView.this.arrowClose, null);
	               FinancialDetailView.this.spinnerText.setTextColor(colorSpinnerSelected);
	            }
	         });
	      } else {
	         this.spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.getScaled(this.activity, 12));
	         this.spinnerText.setText(this.menuItems[0]);
	         this.spinnerText.setTextColor(colorSpinnerText);
	         this.spinnerText.getLayoutParams().width = (int)ViewUtil.getScreenWidth(this.activity) * 3 / 10;
	      }

	   }

	   public void initScale() {
	      float screenWidth = ViewUtil.getScreenWidth(this.activity);
	      float screenHeight = ViewUtil.getScreenHeight(this.activity);
	      // Passes the screen size to the widget classes through static setters, so every widget
	      // of those kinds shares these values. visibleColumnCount is already 3 here because field
	      // initializers run before the constructor body.
	      FinanceRowLayout.setScreenSize(this.activity, screenWidth, screenHeight);
	      FinanceDataLayout.setScreenSize(this.activity, screenWidth, screenHeight);
	      FinanceTextView_V2.setScreenSize(this.activity, screenWidth, screenHeight, this.visibleColumnCount);
	      this.columnWidth = (int)(ViewUtil.getScreenWidth(this.activity) / 4.0F);
	   }

	   /**
	    * Called on every reply to get a new adapter; a subclass can override it to return its own
	    * adapter subclass.
	    */
	   protected FinancialDetailView.FinancialExpandableAdapter getAdapter() {
	      return new FinancialDetailView.FinancialExpandableAdapter();
	   }

	   /**
	    * getGroupView indexes this array by group position, so an override needs one title for
	    * each column key the adapter uses.
	    */
	   protected String[] getRowtitle() {
	      return new String[0];
	   }

	   public View getView() {
	      return this.rootView;
	   }

	   /**
	    * Text for the headerName view, read once in initLayout.
	    */
	   protected String get_header() {
	      return "";
	   }

	   /**
	    * Request string sent by both requestOnline and requestSnapshot.
	    */
	   protected String getcommend() {
	      return "";
	   }

	   /**
	    * The order matters: spinnerText is looked up before setupSpinner uses it, and bindViews
	    * comes last. The close button only gets its label here; no click handler is set.
	    */
	   public void initLayout() {
	      this.rootView = this.activity.getLayoutInflater().inflate(R.layout.stockinfo_financial_base, null);
	      DratetoButton closeButton = (DratetoButton)this.rootView.findViewById(R.id.BtnRight);
	      closeButton.setText(this.stringLabels.getProperty("CLOSE"));
	      ((TextView)this.rootView.findViewById(R.id.headerName)).setText(this.get_header());
	      this.spinnerText = (TextView)this.rootView.findViewById(R.id.spinner_item_text);
	      this.arrowOpen = this.getResources().getDrawable(R.drawable.stockinfo_btn_open);
	      this.arrowOpen.setBounds(0, 0, (int)ViewUtil.getScaled(this.activity, 15), (int)ViewUtil.getScaled(this.activity, 12));
	      this.arrowClose = this.getResources().getDrawable(R.drawable.stockinfo_btn_close);
	      this.arrowClose.setBounds(0, 0, (int)ViewUtil.getScaled(this.activity, 15), (int)ViewUtil.getScaled(this.activity, 12));
	      this.setupSpinner();
	      this.bindViews();
	   }

	   protected void onMenuSelected(int position) {
	   }

	   /**
	    * Runs when a reply arrives and only packages it: parsing happens here, while every view
	    * change happens in messageHandler through a Message (what 1 carries the parsed object,
	    * what 2 carries error text).
	    */
	   protected QueryCallback telegramCallback = new QueryCallback() {
	      public void onClosed() {
	      }

	      public void onResponse(QueryResult result) {
	         // The return code is read before the success check, so it can also go into the error
	         // text on failure.
	         String returnCode = ParserTelegram.getReturnCode(LanguageManager.bytesToString(result.data));
	         // A reply counts as success only when resultCode and errorCode are both 0 and the
	         // return code is exactly "000".
	         if(result.resultCode == 0 && result.errorCode == 0 && returnCode.equals("000")) {
	              StockinfoFinancialObject financialObject = FinancialParser.parse(LanguageManager.bytesToString(result.data));
	              Message dataMessage = FinancialDetailView.this.messageHandler.obtainMessage();
	              dataMessage.obj = financialObject;
	              dataMessage.what = 1;
	              FinancialDetailView.this.messageHandler.sendMessage(dataMessage);
	         } else {
	            Message errorMessage = FinancialDetailView.this.messageHandler.obtainMessage();
	            // Error text is the return code, a space, then the result's message;
	            // messageHandler adds it after its fixed toast prefix.
	            errorMessage.obj = returnCode + " " + result.message;
	            errorMessage.what = 2;
	            FinancialDetailView.this.messageHandler.sendMessage(errorMessage);
	         }

	      }
	   };

	   /**
	    * Chooses between a live request and a snapshot request from AppConfig.isOnline; both send
	    * the same request string through the same callback.
	    */
	   public void requestData() {
	      if(AppConfig.isOnline()) {
	         this.requestOnline();
	      } else {
	         this.requestSnapshot();
	      }

	   }

	   public void requestOnline() {
	      int result = PublishTelegram.getInstance().send(this.getcommend(), this.telegramCallback);
	      // A negative return means the send itself failed; AlertHelper maps that code to a
	      // message, which is shown as a toast.
	      if(result < 0) {
	         ToastUtil.show(this.activity, AlertHelper.getErrorMessage(this.activity, result));
	      }

	   }

	   public void requestSnapshot() {
	      // Same as requestOnline, but sent with type "S".
	      int result = PublishTelegram.getInstance().sendWithType("S", this.getcommend(), this.telegramCallback);
	      if(result < 0) {
	         ToastUtil.show(this.activity, AlertHelper.getErrorMessage(this.activity, result));
	      }

	   }

	   /**
	    * Hook with no effect here; only the Bundle constructor calls it, before initLayout.
	    */
	   public void setBundle(Bundle bundle) {
	   }

	   public void setCustomOnClickListener(FinancialDetailView.CustomClickListener listener) {
	      this.customClickListener = listener;
	   }

	   /**
	    * Hook with no effect here; only the Intent constructor calls it, before initLayout.
	    */
	   public void setIntent(Intent intent) {
	   }

	   public void setParentPopup(PopupWindow window) {
	      this.parentPopup = window;
	   }

	   public void setRcErrorListener(FinancialDetailView.RcErrorListener listener) {
	   }

	   // Keeps the title row and every visible data row scrolled horizontally in step
	   protected FinanceListExpanableListView.OnListScrollListener scrollListener = new FinanceListExpanableListView.OnListScrollListener() {
	      // A touch while a fling is still running stops the fling and snaps the header and every
	      // visible row to the scroller's current x, so all stop at the same point.
	      public void onTouchDown(float x, float y) {
	         if(FinancialDetailView.this.scroller.computeScrollOffset()) {
	            FinancialDetailView.this.scroller.abortAnimation();

	            // Only rows that are attached now are moved; rows attached later get their
	            // position in getGroupView.
	            for(int row = 0; row < FinancialDetailView.this.listView.getChildCount(); ++row) {
	               View child = FinancialDetailView.this.listView.getChildAt(row);
	               int rightDataId = R.id.right_data;
	               // Children with no right_data view are skipped.
	               if(child.findViewById(rightDataId) != null) {
	                  FinancialDetailView.this.listView.getChildAt(row).findViewById(rightDataId).scrollTo(FinancialDetailView.this.scroller.getCurrX(), 0);
	                  FinancialDetailView.this.listView.getChildAt(row).findViewById(rightDataId).invalidate();
	               }
	            }

	            FinancialDetailView host = FinancialDetailView.this;
	            host.titleDataLayout.scrollTo(host.scroller.getCurrX(), 0);
	            FinancialDetailView.this.titleDataLayout.invalidate();
	           // Passes isTouchName to the list whenever a running fling is stopped.
	           FinancialDetailView.this.listView.setIsTouchName(isTouchName);
	         }

	      }

	      // A positive distanceX scrolls toward later columns. The header's scrollX decides the
	      // case: at or before the left edge and moving left, everything is pinned to 0; past the
	      // right limit and moving right, everything is pinned to the limit; otherwise everything
	      // moves by distanceX.
	      public void onHorizontalScroll(int distanceX) {
	         if(!FinancialDetailView.this.isTouchName) {
	            // The pin happens only once scrollX has reached 0 or gone below it. From scrollX
	            // 10, a drag of -30 first moves to -20, and the next leftward event pins to 0.
	            if(FinancialDetailView.this.titleDataLayout.getScrollX() <= 0 && distanceX < 0) {
	                for(int row = 0; row < FinancialDetailView.this.listView.getChildCount(); ++row) {
	                   View child = FinancialDetailView.this.listView.getChildAt(row);
	                   int rightDataId = R.id.right_data;
	                   if(child.findViewById(rightDataId) != null) {
	                      FinancialDetailView.this.listView.getChildAt(row).findViewById(rightDataId).scrollTo(0, 0);
	                   }
	                }

	                FinancialDetailView.this.titleDataLayout.scrollTo(0, 0);
	                FinancialDetailView.this.scrollOffset = 0;
	             } else if(FinancialDetailView.this.titleDataLayout.getScrollX() > FinancialDetailView.this.maxScrollColumns * FinancialDetailView.this.columnWidth && distanceX > 0) {
	                for(int row = 0; row < FinancialDetailView.this.listView.getChildCount(); ++row) {
	                   View child = FinancialDetailView.this.listView.getChildAt(row);
	                   int rightDataId = R.id.right_data;
	                   if(child.findViewById(rightDataId) != null) {
	                      View rightData = FinancialDetailView.this.listView.getChildAt(row).findViewById(rightDataId);
	                      FinancialDetailView host = FinancialDetailView.this;
	                      rightData.scrollTo(host.maxScrollColumns * host.columnWidth, 0);
	                   }
	                }

	                FinancialDetailView host = FinancialDetailView.this;
	                host.titleDataLayout.scrollTo(host.maxScrollColumns * host.columnWidth, 0);
	                host = FinancialDetailView.this;
	                host.scrollOffset = host.maxScrollColumns * host.columnWidth;
	             } else {
	                for(int row = 0; row < FinancialDetailView.this.listView.getChildCount(); ++row) {
	                   View child = FinancialDetailView.this.listView.getChildAt(row);
	                   int rightDataId = R.id.right_data;
	                   if(child.findViewById(rightDataId) != null) {
	                      FinancialDetailView.this.listView.getChildAt(row).findViewById(rightDataId).scrollBy(distanceX, 0);
	                   }
	                }

	                FinancialDetailView.this.titleDataLayout.scrollBy(distanceX, 0);
	                FinancialDetailView host = FinancialDetailView.this;
	                // Keeps scrollOffset equal to the distance scrolled so far, the value
	                // getGroupView compares with the scroller.
	                host.scrollOffset += distanceX;
	             }
	         }

	      }

	      public void onTouchUp() {
	      }

	      public void onTouchMove(float x, float y) {
	      }

	      // The fling starts from the header's current scrollX, not from startX, and its right
	      // bound is maxScrollColumns * columnWidth, so a fling cannot go past the last column.
	      public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
	         if(!FinancialDetailView.this.isTouchName) {
	            FinancialDetailView host = FinancialDetailView.this;
	            ScrollerCompat flingScroller = host.scroller;
	            int currentScrollX = host.titleDataLayout.getScrollX();
	            FinancialDetailView target = FinancialDetailView.this;
	            flingScroller.fling(currentScrollX, startY, velocityX, velocityY, minX, target.maxScrollColumns * target.columnWidth, minY, maxY, overX, overY);
	            // Invalidating the header and each row lets them redraw while the shared scroller
	            // runs.
	            FinancialDetailView.this.titleDataLayout.invalidate();

	            for(int row = 0; row < FinancialDetailView.this.listView.getChildCount(); ++row) {
	               View child = FinancialDetailView.this.listView.getChildAt(row);
	               int rightDataId = R.id.right_data;
	               if(child.findViewById(rightDataId) != null) {
	                  FinancialDetailView.this.listView.getChildAt(row).findViewById(rightDataId).invalidate();
	               }
	            }

	            FinancialDetailView finalHost = FinancialDetailView.this;
	            // Sets scrollOffset to where the fling will end, before the animation finishes.
	            finalHost.scrollOffset = finalHost.scroller.getFinalX();
	         }

	      }

	      public void onPullDownStart() {
	      }

	      public void onNameClick(int position, String name) {
	      }

	      public void onNameLongClick(int position, String name) {
	      }

	      public void onPullDownEnd() {
	      }
	   };
	   
	   /**
	    * Created with no Looper argument, so it runs on the thread that built this view. It
	    * returns false for any message other than 1 (data) or 2 (error).
	    */
	   private Handler messageHandler = new Handler(new Handler.Callback() {
	      public boolean handleMessage(Message message) {
	         int what = message.what;
	         if(what != 1) {
	            if(what != 2) {
	               return false;
	            } else {
	               // On error it shows a fixed toast text followed by the code and message, then
	               // installs an empty adapter (no setItems, so 0 groups), which clears the table.
	               String errorText = (String)message.obj;
	               ToastUtil.show(FinancialDetailView.this.activity, "\u67e5\u7121\u8cc7\u6599 " + errorText);
	               FinancialDetailView.this.adapter = FinancialDetailView.this.getAdapter();
	               FinancialDetailView.this.listView.setAdapter(FinancialDetailView.this.adapter);
	               FinancialDetailView.this.listView.setOnGroupClickListener(null);
	               return true;
	            }
	         } else {
	            StockinfoFinancialObject financialObject = (StockinfoFinancialObject)message.obj;
	            FinancialItem[] items;
	            // A null parsed object leaves items null, which leads to a toast and an adapter
	            // with no groups.
	            if(financialObject != null) {
	               items = financialObject.item;
	            } else {
	               items = null;
	            }

	            FinancialDetailView.this.adapter = FinancialDetailView.this.getAdapter();
	            if(items != null) {
	               ArrayList typeAList = new ArrayList();
	               ArrayList typeBList = new ArrayList();
	               // The type of the first item alone decides for the whole reply: if it is null,
	               // or forceSingleList is set, all items go into one list.
	               if(items[0].type == null || FinancialDetailView.this.forceSingleList) {
	                  FinancialDetailView.this.onFinancialData(financialObject);
	                  FinancialDetailView.this.addColumnViews(items);
	                  FinancialDetailView.this.adapter.setItems(items);
	               } else {
	                  // Items of type "A" go to the first menu entry, all others to the second
	                  for(int index = 0; index < items.length; ++index) {
	                     if(items[index].type.equals("A")) {
	                        typeAList.add(items[index]);
	                     } else {
	                        typeBList.add(items[index]);
	                     }
	                  }

	                  // Each list is copied into an array of exactly its size, so typeAItems and
	                  // typeBItems hold only their own items.
	                  FinancialDetailView.this.typeAItems = new FinancialItem[typeAList.size()];
	                  FinancialDetailView.this.typeAItems = (FinancialItem[])typeAList.toArray(FinancialDetailView.this.typeAItems);
	                  FinancialDetailView.this.typeBItems = new FinancialItem[typeBList.size()];
	                  FinancialDetailView.this.typeBItems = (FinancialItem[])typeBList.toArray(FinancialDetailView.this.typeBItems);
	                  // Both arrays are kept in fields, but only the one matching the current menu
	                  // index is put in the header and the adapter now.
	                  if(FinancialDetailView.this.selectedMenuIndex == 0) {
	                     FinancialDetailView host = FinancialDetailView.this;
	                     host.addColumnViews(host.typeAItems);
	                     FinancialDetailView target = FinancialDetailView.this;
	                     target.adapter.setItems(target.typeAItems);
	                  } else {
	                     FinancialDetailView host = FinancialDetailView.this;
	                     host.addColumnViews(host.typeBItems);
	                     FinancialDetailView target = FinancialDetailView.this;
	                     target.adapter.setItems(target.typeBItems);
	                  }
	               }
	            } else {
	               ToastUtil.show(FinancialDetailView.this.activity, "\u67e5\u7121\u8cc7\u6599");
	            }

	            // Clears the group click listener while every group is expanded, then installs one
	            // that returns true. Consuming the click stops a tap on a row from collapsing it.
	            FinancialDetailView.this.listView.setAdapter(FinancialDetailView.this.adapter);
	            FinancialDetailView.this.listView.setOnGroupClickListener(null);

	            for(int group = 0; group < FinancialDetailView.this.adapter.getGroupCount(); ++group) {
	               FinancialDetailView.this.listView.expandGroup(group);
	            }

	            FinancialDetailView.this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	               public boolean onGroupClick(ExpandableListView parent, View groupView, int groupPosition, long id) {
	                  groupView.setClickable(true);
	                  return true;
	               }
	            });
	            FinancialDetailView host = FinancialDetailView.this;
	            // A one-shot jump to a row. With pendingSelection 3 and 10 groups, the list
	            // selects group 3 after layout and the field goes back to 0; with 10 or more it is
	            // ignored but not reset.
	            if(host.pendingSelection > 0) {
	               int groupCount = FinancialDetailView.this.adapter.getGroupCount();
	               FinancialDetailView target = FinancialDetailView.this;
	               if(groupCount > target.pendingSelection) {
	                  // Posted so the selection runs after the list has laid out the new adapter.
	                  target.listView.post(new Runnable() {
	                     public void run() {
	                        FinancialDetailView outer = FinancialDetailView.this;
	                        outer.listView.setSelection(outer.pendingSelection);
	                        FinancialDetailView.this.pendingSelection = 0;
	                     }
	                  });
	               }
	            }

	            return true;
	         }
	      }
	   });

	   public interface CustomClickListener {
	      /**
	       * Three-int callback, stored by setCustomOnClickListener.
	       */
	      void onCustomClick(int first, int second, int third);
	   }

	   public interface RcErrorListener {
	   }
	   
	   /**
	    * Builds the table turned sideways: each column key becomes one group (a table row), and
	    * that row holds the key's value from every item in order, so the items become the columns.
	    * Seven items with the 10 default keys give 10 rows of 7 cells. Groups have no children, so
	    * the list shows flat rows.
	    */
	   public class FinancialExpandableAdapter extends BaseExpandableListAdapter {
		      /**
		       * The order of the keys sets the row order on screen; setColumnKeys can replace
		       * them.
		       */
		      private String[] columnKeys = new String[]{"a", "b", "c", "e", "f", "g", "h", "i", "j", "k"};
		      private ArrayList groupRows;

		      /**
		       * Reuses the row list by clearing it, so getGroupCount reflects only the latest
		       * items.
		       */
		      private void buildGroups(FinancialItem[] items) {
		         if(this.groupRows == null) {
		            this.groupRows = new ArrayList();
		         } else {
		            this.groupRows.clear();
		         }

		         for(int keyIndex = 0; keyIndex < this.columnKeys.length; ++keyIndex) {
		             ArrayList row = new ArrayList();

		             for(int itemIndex = 0; itemIndex < items.length; ++itemIndex) {
		                String value;
		                if(this.columnKeys[keyIndex].equals("a")) {
		                   value = items[itemIndex].a;
		                } else if(this.columnKeys[keyIndex].equals("b")) {
		                   value = items[itemIndex].b;
		                } else if(this.columnKeys[keyIndex].equals("c")) {
		                   value = items[itemIndex].c;
		                } else if(this.columnKeys[keyIndex].equals("d")) {
		                   value = items[itemIndex].d;
		                } else if(this.columnKeys[keyIndex].equals("e")) {
		                   value = items[itemIndex].e;
		                } else if(this.columnKeys[keyIndex].equals("f")) {
		                   value = items[itemIndex].f;
		                } else if(this.columnKeys[keyIndex].equals("g")) {
		                   value = items[itemIndex].g;
		                } else if(this.columnKeys[keyIndex].equals("h")) {
		                   value = items[itemIndex].h;
		                } else if(this.columnKeys[keyIndex].equals("i")) {
		                   value = items[itemIndex].i;
		                } else if(this.columnKeys[keyIndex].equals("j")) {
		                   value = items[itemIndex].j;
		                } else if(this.columnKeys[keyIndex].equals("k")) {
		                   value = items[itemIndex].k;
		                } else if(this.columnKeys[keyIndex].equals("l")) {
		                   value = items[itemIndex].l;
		                } else if(this.columnKeys[keyIndex].equals("m")) {
		                   value = items[itemIndex].m;
		                } else if(this.columnKeys[keyIndex].equals("n")) {
		                   value = items[itemIndex].n;
		                } else if(this.columnKeys[keyIndex].equals("o")) {
		                   value = items[itemIndex].o;
		                } else if(this.columnKeys[keyIndex].equals("p")) {
		                   value = items[itemIndex].p;
		                } else if(this.columnKeys[keyIndex].equals("q")) {
		                   value = items[itemIndex].q;
		                } else if(this.columnKeys[keyIndex].equals("r")) {
		                   value = items[itemIndex].r;
		                } else {
		                   value = "";
		                }

		                row.add(value);
		             }

		             this.groupRows.add(row);
		         }

		      }

		      public void setItems(FinancialItem[] items) {
		         this.buildGroups(items);
		      }

		      /**
		       * New keys take effect only at the next setItems, which rebuilds the rows.
		       */
		      public void setColumnKeys(String[] keys) {
		         this.columnKeys = keys;
		      }

		      /**
		       * Children are never shown (getChildrenCount is 0), so these child methods return
		       * fixed values.
		       */
		      public Object getChild(int groupPosition, int childPosition) {
		         return 0;
		      }

		      public long getChildId(int groupPosition, int childPosition) {
		         return 0L;
		      }

		      public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		         return convertView;
		      }

		      public int getChildrenCount(int groupPosition) {
		         return 0;
		      }

		      public Object getGroup(int groupPosition) {
		         // Returns null until setItems has built the rows.
		         return this.groupRows == null?null:this.groupRows.get(groupPosition);
		      }

		      public int getGroupCount() {
		         // Is 0 until setItems runs, which is how a fresh error adapter shows an empty
		         // table.
		         return this.groupRows == null?0:this.groupRows.size();
		      }

		      public long getGroupId(int groupPosition) {
		         return 0L;
		      }

		      /**
		       * Inflates and sizes a row only when no recycled view is given; otherwise it reuses
		       * the holder stored in the view's tag.
		       */
		      public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		         RowHolder holder;
		         ArrayList row = (ArrayList)this.getGroup(groupPosition);
		         if(convertView == null) {
		            convertView = FinancialDetailView.this.activity.getLayoutInflater().inflate(R.layout.list_item_finance_v2, parent, false);
		            convertView.setContentDescription("Column" + groupPosition);
		            FinanceRowLayout rowLayout = (FinanceRowLayout)convertView.findViewById(R.id.finance_list_item_row_layout);
		            // Row width is columnWidth * (row.size() + 1): the title column plus one
		            // column per value. Seven values at 270 px give 270 * 8 = 2160 px.
		            rowLayout.getLayoutParams().width = convertView.getLayoutParams().width = FinancialDetailView.this.columnWidth * (2 + row.size() - 1);
		            rowLayout.getLayoutParams().height = convertView.getLayoutParams().height = (int)ViewUtil.getScaled(FinancialDetailView.this.activity, 40);
		            holder = new RowHolder();
		            holder.titleView = (TextView)convertView.findViewById(R.id.text_name);
		            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)holder.titleView.getLayoutParams();
		            titleParams.width = FinancialDetailView.this.columnWidth;
		            holder.titleView.setLayoutParams(titleParams);
		            holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.getScaled(FinancialDetailView.this.activity, 14));
		            FinanceDataLayout dataLayout = (FinanceDataLayout)convertView.findViewById(R.id.right_data);
		            dataLayout.setContentDescription("RightColumn" + groupPosition);
		            // Each row's data layout gets the same scroller as the header, so a fling
		            // moves it too.
		            dataLayout.setScroller(FinancialDetailView.this.scroller);
		            dataLayout.getLayoutParams().height = (int)ViewUtil.getScaled(FinancialDetailView.this.activity, 40);
		            holder.dataView = (FinanceTextView_V3)dataLayout.findViewById(R.id.right_data_textview);
		            holder.dataView.setColumnWidth(FinancialDetailView.this.columnWidth);
		            convertView.setTag(holder);
		         } else {
		            holder = (RowHolder)convertView.getTag();
		         }

		         // Odd and even rows get two different background colours, set on every bind
		         // because recycled views may come from a row of the other parity.
		         if(groupPosition % 2 > 0) {
		            holder.titleView.setBackgroundColor(0xFF171B1E);
		            holder.dataView.setBackgroundColor(0xFF171B1E);
		         } else {
		            holder.titleView.setBackgroundColor(0xFF111416);
		            holder.dataView.setBackgroundColor(0xFF111416);
		         }

		         // Tags the title and data views with the group position, then gives the data view
		         // the whole row of values to draw.
		         holder.titleView.setText(FinancialDetailView.this.getRowtitle()[groupPosition]);
		         holder.titleView.setTag(Integer.valueOf(groupPosition));
		         holder.titleView.invalidate();
		         holder.dataView.setTag(Integer.valueOf(groupPosition));
		         holder.dataView.setColumn(row);
		         holder.dataView.invalidate();
		         // Sets the row's horizontal position on every bind, because a recycled row may
		         // keep an old position. It uses the scroller's current x, unless scrollOffset
		         // equals that value, in which case it uses scrollOffset.
		         if(FinancialDetailView.this.scrollOffset == 0) {
		            convertView.findViewById(R.id.right_data).scrollTo(FinancialDetailView.this.scroller.getCurrX(), 0);
		         } else if(FinancialDetailView.this.scrollOffset != FinancialDetailView.this.scroller.getCurrX()) {
		            convertView.findViewById(R.id.right_data).scrollTo(FinancialDetailView.this.scroller.getCurrX(), 0);
		         } else {
		            convertView.findViewById(R.id.right_data).scrollTo(FinancialDetailView.this.scrollOffset, 0);
		         }

			      return convertView;
		      }

		      /**
		       * All ids are 0, so none are stable.
		       */
		      public boolean hasStableIds() {
		         return false;
		      }

		      public boolean isChildSelectable(int groupPosition, int childPosition) {
		         return true;
		      }
		}

	   /**
	    * Keeps the title and data views looked up for one row, so a recycled row needs no
	    * findViewById calls.
	    */
	   private class RowHolder {
		      TextView titleView;
		      FinanceTextView_V3 dataView;
		}

}
