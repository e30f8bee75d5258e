package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import callback.PushCallback;
import callback.RequestCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.ListOptionView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import helper.ListHelper;
import callback.PageCallback;

import java.util.ArrayList;

/**
 * Fragment whose state lives entirely in fields. Non-final fields start at Java defaults (null, 0,
 * 0.0, false) until assigned, so flags such as firstLoad, dataLoaded and busy begin false and
 * every array and list begins null.
 */
public class StockListFragment extends BaseFragment implements PageCallback {
    private DratetoButton leftButton;
    private String[] columnCodes;
    private DratetoButton rightButton;
    private Handler refreshHandler;
    private ScrollerCompat headerScroller;
    private ScrollerCompat bodyScroller;
    private FinanceListExpanableListView dratetoExpListView;
    private ListHelper listHelper;
    private FinanceListAdapter financeAdapter;
    private TextView titleText;
    private TextView descriptText;
    private FinanceDataLayout financeDataLayout;
    private LinearLayout contentLayout;
    private MultipleOrientationSlidingDrawer drawer;
    private boolean isDragging;
    private String[] groupNames;
    private boolean isPulling;
    private String[] groupIds;
    private boolean isExpanded;
    private String marketType;
    private String customGroupText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private int currentColumn;
    private RelativeLayout titleContainer;
    private String[] fieldCodes;
    private Bundle positionTwBundle;
    private Bundle nameTwBundle;
    private String groupId;
    private Bundle itemIndexBundle;
    private ArrayList<STKItem> stockItems;
    private String selectedText;
    private String customGroupSpec;
    private String[] fieldLabels;
    private Bundle checkedStates;
    private String[] currentItemCodes;
    /**
     * This is a jagged array: rows may differ in length, so check the length of a row before
     * indexing into it.
     */
    private String[][] groupTextArray;
    private String[] internationalCodes;
    private String[] internationalNames;
    private LinearLayout bottomLayout;
    private int currentPage;
    private String[] columnNames;
    private String[] groupCodes;
    private ArrayList<STKItem> backupItems;
    private View rootView;
    private ArrayList<STKItem> customItems;
    private View headerView;
    private ArrayList<STKItem> itemSnapshot;
    private TextView counterView;
    private ArrayList<STKItem> itemsCopy;
    private ListOptionView optionView;
    private int totalCount;
    private ExpandableListView listView;
    private Bundle extraBundle;
    private HorizontalScrollView scrollView;
    private StockListAdapter listAdapter;
    private String accumulatedText;
    /**
     * These final fields have no initializer, so every constructor must assign each one exactly
     * once, and they cannot change afterwards.
     */
    private final String tag;
    private final boolean debug;
    private final int codeZero;
    private final int codeOne;
    private final int codeTwo;
    private final int codeThree;
    private final int codeFour;
    private final int codeFive;
    private final int codeSix;
    private final int codeSeven;
    private final int codeEight;
    private final int codeNine;
    private final int codeTen;
    private final int codeEleven;
    private final int codeTwelve;
    private final int codeThirteen;
    private final int codeFourteen;
    private final int codeFifteen;
    private final int codeSixteen;
    private final int codeSeventeen;
    private final int codeEighteen;
    private final int codeNineteen;
    private final int codeTwenty;
    private final int codeTwentyOne;
    private final int codeTwentyTwo;
    private final int codeTwentyThree;
    private final int codeTwentyFour;
    private final int codeTwentyFive;
    private final int codeTwentySix;
    private final int codeTwentySeven;
    private int pageCount;
    private boolean isCacheValid;
    private final int pollInterval;
    private boolean groupManageChanged;
    private boolean dataLoaded;
    private int maxPullDownDistance;
    private int lastTopPosition;
    private final int chartPointLimit;
    private int pageIndex;
    private int savedListTop;
    private int savedListItemOffset;
    private int extraColumnCount;
    private boolean isRefreshRequested;
    private String counterText;
    private boolean firstLoad;
    /**
     * Both start at 0.0, which looks like a real price, so a zero here does not by itself mean no
     * data has arrived.
     */
    private double highPrice;
    private double lowPrice;
    private boolean isFutures;
    private int defaultTabColor;
    private boolean isOption;
    private TextView[] groupViews;
    private final int decimalDigits;
    private final int dividerHeight;
    private boolean dataReady;
    private boolean secondDataReady;
    private boolean dataChanged;
    private boolean hasCustomGroup;
    private boolean enableSwipe;
    private boolean fadeEnabled;
    private boolean hotTabActive;
    private boolean crossExchangeEnabled;
    private int currentListKey;
    private int columnWidth;
    private int lastSortColumn;
    private boolean isCNQuote;
    private boolean isFavorite;
    private boolean detached;
    private boolean isOptOrFut;
    private int actionBarType;
    private boolean isLandscape;
    private int actionBarHeight;
    private int pageSize;
    private int totalPages;
    private int customGroupIndex;
    private int lastClickedRow;
    private boolean busy;
    /**
     * These two are package-private, unlike the other fields, so any class in com.drateto.function
     * can read or replace these arrays.
     */
    String[] checkedCodes;
    String[] filterCodes;
    private String customGroupKey;
    private boolean autoRefresh;
    private boolean isScrolling;
    private boolean headerExpanded;
    private boolean hasInternationalList;
    private boolean isRefreshing;
    private boolean isTaiwanData;
    private int currentSortedPrg;
    private int currentSortedRow;
    private String pendingGroupName;
    private int lastDrawerViewId;
    private RequestCallback quoteCallback;
    private RequestCallback listCallback;
    private PushCallback pushCallback;
    /**
     * Each Handler delivers messages on the Looper it was bound to. Messages still queued when the
     * fragment goes away will still run unless they are removed.
     */
    private Handler pushHandler;
    private Handler hotListHandler;
    private Handler autoRefreshHandler;
    /**
     * When onGroupClick returns true, ExpandableListView treats the click as handled and skips its
     * own expand or collapse of that group.
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener;
    private ExpandableListView.OnChildClickListener onChildClickListener;
    private Handler manageHandler;
    /**
     * A listener added to a ViewTreeObserver runs on every global layout pass until it is removed.
     * Keeping the reference here is what makes removing it possible.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
}
