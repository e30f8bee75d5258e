/*
 * Shows one stock out of a list of stocks. The page has a header quote fragment, four swipeable
 * page areas, a right drawer menu of functions and a stock chooser, and it can also open a single
 * page or a full-screen page over the areas. onAttach pushes the arguments onto a shared stack of
 * stock bundles, and onCreateView reads the stock list, the current index and a code-to-index map
 * from the last bundle on that stack; onDetach pops the bundle again. onActivityCreated adds the
 * header and builds the page lists, then requestQuote sends a query. Its reply merges the fresh
 * data into stockItems, rebuilds every area for the stock on the UI thread and subscribes to
 * pushes. Each push is merged the same way and sent to the visible pages through uiHandler. Child
 * pages steer this page through onActivityResult request codes, and every way of switching stock
 * writes the new index back into the shared bundle and asks for a new quote.
 */
package com.drateto.function;

import util.StockItemUtil;

import config.ConfigManager;



import app.util.ByteUtil;
import app.util.ViewUtil;
import app.util.ThemeColor;
import app.net.ByteCodec;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import action.ActionHub;
import request.RequestBuilder;
import connection.ConnectionManager;
import detail.StockDetailState;
import dialog.DialogUtil;
import keys.BundleKeys;
import app.net.PushListener;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import parse.ParseResult;
import app.popup.ListenerView;
import com.drateto.widget.ScrollListener;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.MarketFragment;
import app.net.NetworkManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchCallback;
import com.drateto.variable.object.StockRow2;
import com.drateto.widget.DrawerController;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.ObservableHorizontalScrollView;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.SlidingTabLayout;
import com.drateto.widget.StockCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class StockDetailFragment extends BaseFragment {
    /**
     * Stocks the page can switch between, taken from the last stock bundle in onCreateView. Quote
     * replies and pushes merge fresh data into these items in place, and every method reads the
     * shown stock as stockItems.get(currentIndex).
     */
    protected ArrayList<STKItem> stockItems;
    /** The stock bundle this page pushed, which it takes off the stack as it goes. */
    private Bundle stockBundle;
    /**
     * Position in stockItems of the shown stock. nextStock and previousStock wrap it at both ends,
     * and every switch writes it back into the shared bundle under KEY_INDEX.
     */
    protected int currentIndex;
    /**
     * Maps a stock code to its position in stockItems, so replies and pushes can find their item
     * by code. A code missing from the map gives 0 from getInt(code), or -1 where the push
     * listener passes a default.
     */
    protected Bundle indexBundle;

    /**
     * True while the title's stock chooser is open. It is saved as IsClickName in
     * onSaveInstanceState and restored in onCreate, so onCreateView can reopen the chooser after
     * recreation.
     */
    private boolean titleClicked;
    /**
     * Set when the bottom menu button hides this page's bottom bar and shows the navigator's bar
     * instead. It is saved as IsMenuOpen and cleared by request code 108.
     */
    private boolean menuOpen;
    /**
     * Read from the isCMENU1 argument. While it is set, the next quote request asks for every
     * stock's code in one query, and then the flag is cleared, so only one such batch request is
     * ever sent.
     */
    private boolean customMenuFlag;
    /**
     * Read from the isLongClickTechDiagram argument. After a quote reply, message 8 then clicks
     * the TechniqueDiagram menu row; pageListClickListener clears the flag on that click and
     * leaves the drawer as it is.
     */
    private boolean longClickTechDiagram;
    private View actionBarView;
    private Button backButton;
    private TextView titleView;
    private Button menuButton;
    private View contentView;

    /**
     * Holds the four page areas and their tabs. It is shown only while neither contentContainer
     * nor fullContainer holds a page.
     */
    private ObservableScrollView scrollView;
    private StockCardView stockCardView;

    /**
     * layout_content holds one page opened over the areas, and layout_full_content holds a
     * full-screen page. Their visibility and the scroll view's are switched together wherever a
     * page opens or closes.
     */
    private View contentContainer;
    private View fullContainer;

    /**
     * One pager per area. Each area shows the pages of its function codes, with a SlidingTabLayout
     * above it.
     */
    private DratetoViewPager pager1;
    private DratetoViewPager pager2;
    private DratetoViewPager pager3;
    private DratetoViewPager pager4;
    private final int area4Code = 4;
    private final int area5Code = 5;
    private final int area6Code = 6;
    private final int area7Code = 7;
    private final int area8Code = 8;

    private SlidingTabLayout tabs1;
    private SlidingTabLayout tabs2;
    private SlidingTabLayout tabs3;
    private SlidingTabLayout tabs4;

    private DratetoViewPager listPager;
    private SlidingTabLayout listTabs;
    private StockCardPagerAdapter stockCardAdapter;

    private ViewPager.OnPageChangeListener area1PageListener;
    private ViewPager.OnPageChangeListener area2PageListener;
    private ViewPager.OnPageChangeListener area3PageListener;
    private ViewPager.OnPageChangeListener area4PageListener;
    private ViewPager.OnPageChangeListener listPageListener;

    private BaseFragment headerFragment;
    /**
     * Page fragments per area, built by createPageFragment from that area's function codes.
     * loadPageLists clears and rebuilds them for the current stock; each PagesAdapter keeps its
     * own copy, which only resetPages replaces.
     */
    private ArrayList<MarketFragment> area1Pages = new ArrayList<MarketFragment>();
    private ArrayList<MarketFragment> area2Pages = new ArrayList<MarketFragment>();
    private ArrayList<MarketFragment> area3Pages = new ArrayList<MarketFragment>();
    private ArrayList<MarketFragment> area4Pages = new ArrayList<MarketFragment>();
    /**
     * Function codes per area, from AlertHelper.getLayoutEditRegionFunctions for the current
     * stock. Index i is the code of page i, which gives the tab titles and maps a menu choice to
     * an area and position.
     */
    private String[] area1Functions;
    private String[] area2Functions;
    private String[] area3Functions;
    private String[] area4Functions;

    private Button layoutBottomMenuButton;
    private Button layoutBottomShareButton;
    private Button layoutBottomAddButton;
    private Button layoutBottomPinButton;

    /**
     * Computed in onCreateView as 30dp times 21 plus 20 pixels. Pager 3 takes this height for two
     * particular index codes.
     */
    private int fullPageHeight;
    /**
     * Pager positions captured in onStop and restored in onActivityCreated and onResume.
     */
    private int area1SavedPosition;
    private int area2SavedPosition;
    private int area3SavedPosition;
    private int area4SavedPosition;

    private Drawable moreUpDrawable;
    private Drawable moreUpPressedDrawable;
    private Drawable moreDownDrawable;
    private ListView stockListView;
    private ArrayList<ViewGroup> cardViews = new ArrayList<ViewGroup>();
    private TextView[] titleTextViews = new TextView[5];

    private TextView moreTextView;
    private HorizontalScrollView topItemScroll;

    private StockListAdapter stockListAdapter;
    private PopupWindow stockListPopup;

    /**
     * Menu code of the page opened from the drawer. RightMenuAdapter highlights its row, and it is
     * set back to null whenever the page closes back to the areas.
     */
    private String currentFunction;

    /**
     * Market types whose stocks show their code after the name in the title. updateTitle fills it
     * lazily from the config key STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE.
     */
    private HashSet<String> showItemCodeSet;

    /**
     * Filled in onCreate from the comma-separated config key
     * STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS.
     */
    private HashSet<String> defaultFunctionSet;

    /**
     * Search popup opened from the drawer's search row. Both search callbacks dismiss it once a
     * stock is chosen.
     */
    private PopupWindow searchPopup;

    /**
     * Receives the stock chosen in the search popup. It replaces this page with a new stock detail
     * page that holds only that stock.
     */
    private SearchCallback searchCallback = new SearchCallback() {

        @Override
        public void onItemSelected(STKItem stockItem, int accountIndex) {
            // This page is popped from the parent back stack first, so the new detail page
            // replaces it rather than stacking on it.
            getFragmentManager().popBackStack();
            Bundle b = new Bundle();
            b.putString("FunctionType", "EventManager");
            b.putString("FunctionEvent", "StockDetail");
            Bundle config = new Bundle();
            ArrayList<STKItem> set = new ArrayList<STKItem>();
            set.add(stockItem);
            config.putParcelableArrayList("ItemSet", set);
            config.putInt("ItemPosition", 0);
            b.putBundle("Config", config);
            // The new page gets a one-item ItemSet at ItemPosition 0, so its chooser has a single
            // stock.
            pageNavigator.navigateTo(b);

            searchPopup.dismiss();
            ((DrawerController) pageNavigator.getDrawerController()).close();
        }

        // No item action is handled here, so it reports false.
        @Override
        public boolean onItemAction(STKItem stockItem, StockRow2 stockScan, int accountIndex) {
            return false;
        }

    };


    /**************************************  target for push   *****************************/

    private PushListener pushListener = new PushListener() {

        @Override
        public void onPushMessage(String topic, String status) {

        }

        // Parses the pushed bytes and uses only their first item. The data is merged only when
        // that item's code matches the shown stock; the page refresh then goes through uiHandler
        // message 5.
        @Override
        public void onPushData(String topic, String key, byte[] data) {
            STKItem currentItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);

            if (stockItems != null && stockItems.get(currentIndex).code.equals(currentItem.code)) {

                // Finds the stored item by code and merges the pushed fields into it in place, so
                // later reads of stockItems see the pushed values.
                STKItem apiItem = stockItems.get(indexBundle.getInt(currentItem.code));

                StockItemUtil.updateStockItem(apiItem, currentItem);

                stockItems.set(indexBundle.getInt(currentItem.code), apiItem);

                // Passes -1 as the default, so a code missing from indexBundle posts no refresh.
                // Only a push for the stock at currentIndex refreshes the pages.
                if (indexBundle.getInt(currentItem.code, -1) == currentIndex) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = currentItem;
                    uiHandler.sendMessage(msg);

                }
            }
        }

    };

    /**
     * Runs the work that touches views. Message 4 shows an error dialog with the text in obj, 5
     * passes a pushed item to the header and the visible pages, 6 redraws the right menu, 7 loads
     * the menu codes and attaches the adapter, and 8 clicks the TechniqueDiagram row after a
     * reply. onDestroyView removes any pending messages.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String[] codes = null;

            switch (msg.what) {
                case 4:
                    DialogUtil.createMessageDialog(activity, (String) msg.obj).show();

                    return true;

                case 5:
                    // This is the page in layout_content, the one opened over the areas. When
                    // there is none, the area pages get the push instead.
                    BaseFragment full = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);

                    STKItem obj = stockItems.get(currentIndex);

                    // The header gets both the stored item, with the push already merged in, and
                    // the raw pushed item.
                    headerFragment.onStockChanged(obj, (STKItem) msg.obj);

                    if (full == null) {
                        // the pages shown: those that a view made anew has listed wait for its quote's reply
                        if (!area1Pages.isEmpty() && area1Pages.get(pager1.getCurrentItem()).getFragment().isAdded())
                            area1Pages.get(pager1.getCurrentItem()).onStockChanged(obj, (STKItem) msg.obj);

                        if (!area2Pages.isEmpty() && area2Pages.get(pager2.getCurrentItem()).getFragment().isAdded())
                            area2Pages.get(pager2.getCurrentItem()).onStockChanged(obj, (STKItem) msg.obj);

                        if (!area3Pages.isEmpty() && area3Pages.get(pager3.getCurrentItem()).getFragment().isAdded())
                            area3Pages.get(pager3.getCurrentItem()).onStockChanged(obj, (STKItem) msg.obj);

                        if (!area4Pages.isEmpty() && area4Pages.get(pager4.getCurrentItem()).getFragment().isAdded())
                            area4Pages.get(pager4.getCurrentItem()).onStockChanged(obj, (STKItem) msg.obj);

                    } else {
                        full.onStockChanged(obj, (STKItem) msg.obj);
                    }

                    return true;

                case 6:

                    // Message 6 only redraws the menu. Callers set the codes first, so getView
                    // reads the new codes and currentFunction.
                    rightMenuAdapter.notifyDataSetChanged();

                    return true;

                case 7:

                    // Message 7 sets the codes and attaches the adapter in one step.
                    // setupRightMenu posts it right after it creates the adapter.
                    rightMenuAdapter.setMenuItems(AlertHelper.getStockDetailV3RightMenuCodes(activity, stockItems.get(currentIndex)));

                    rightMenuList.setAdapter(rightMenuAdapter);

                    return true;

                case 8:

                    // Only acts when the page was opened with the long-click flag. The row is
                    // clicked with performItemClick, so pageListClickListener runs as it does for
                    // a tap.
                    if (longClickTechDiagram) {
                        codes = ((RightMenuAdapter) rightMenuList.getAdapter()).getMenuItems();
                        int index = -1;

                        for (int i = 0; i < codes.length; i++) {
                            if (codes[i].equals("TechniqueDiagram")) {
                                index = i;
                                break;
                            }
                        }

                        // If TechniqueDiagram is not among the menu codes, index stays -1 and no
                        // click is made.
                        if (index > -1)
                            rightMenuList.performItemClick(rightMenuList.getChildAt(index), index, rightMenuList.getAdapter().getItemId(index));

                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Id returned by the last PublishTelegram.send. Replies carrying a different id are ignored,
     * both in onResponse and again on the UI thread.
     */
    private int quoteRequestId;
    private QueryCallback quoteCallback;

    private ListView rightMenuList;
    /**
     * Lists the function codes of the current stock in the drawer. It is created in setupRightMenu
     * before message 7 uses it.
     */
    private RightMenuAdapter rightMenuAdapter;

    /**
     * Gives the current stock to the shown page of each area that has pages, and refreshes that
     * page. Callers use it after closing a page over the areas.
     */
    private void refreshPages() {
        STKItem obj = stockItems.get(currentIndex);

        if (!area1Pages.isEmpty()) {
            area1Pages.get(pager1.getCurrentItem()).setStockItem(obj);
            area1Pages.get(pager1.getCurrentItem()).onRefresh();
        }

        if (!area2Pages.isEmpty()) {
            area2Pages.get(pager2.getCurrentItem()).setStockItem(obj);
            area2Pages.get(pager2.getCurrentItem()).onRefresh();
        }

        // Area 3 uses the fragment its adapter last made primary instead of the page at pager3's
        // position. It is skipped while primaryFragment is null, which is the case right after
        // loadPageLists or resetPages until the pager sets a primary item again.
        if (!area3Pages.isEmpty() && area3Adapter.primaryFragment != null) {
            area3Adapter.primaryFragment.setStockItem(obj);
            area3Adapter.primaryFragment.onRefresh();
        }

        if (!area4Pages.isEmpty()) {
            area4Pages.get(pager4.getCurrentItem()).setStockItem(obj);
            area4Pages.get(pager4.getCurrentItem()).onRefresh();
        }
    }

    /**
     * Reloads the drawer menu codes for the current stock on the UI thread. Every stock switch
     * calls it, because the codes depend on the stock.
     */
    private void refreshItemInfo() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String type = stockItems.get(currentIndex).marketType;
                String itemCode = stockItems.get(currentIndex).subType;

                rightMenuAdapter.setMenuItems(AlertHelper.getStockDetailV3RightMenuCodes(activity, stockItems.get(currentIndex)));
                rightMenuAdapter.notifyDataSetChanged();
            }
        });
    }



    private ScrollListener scrollListener = new ScrollListener() {

        @Override
        public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
            // show the bottom bar only at the top or the bottom of the scroll range
            if (y == 0) {
                // Visibility is changed only when it differs. Example: with a content height of
                // 2000 and a view height of 800, y 0 or 1200 shows the bar, and y 600 hides it.
                if (contentView.findViewById(R.id.layout_bottom).getVisibility() != View.VISIBLE) {
                    contentView.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
                }
            } else if (y == view.getChildAt(0).getHeight() - view.getHeight()) {
                if (contentView.findViewById(R.id.layout_bottom).getVisibility() != View.VISIBLE) {
                    contentView.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
                }
            } else {
                if (contentView.findViewById(R.id.layout_bottom).getVisibility() != View.GONE) {
                    contentView.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onScrollEnded(ObservableHorizontalScrollView view, int x, int y, int oldX, int oldY) {
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself at once, so the sizes are set a single time, on the
            // first layout that gives the scroll view a height.
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int visiblePageNum = 2;
            // Each tab strip is 24dp high, and each pager gets half the scroll view's height minus
            // one strip, so two tab-and-pager pairs fill one screen. Example: a height of 1600px
            // at 3x density gives 72px strips and pagers of 800 - 72 = 728px.
            int pagingHeight = (int) (ViewUtil.dpToPx(activity, 24));

            int pageHeight = ((scrollView.getHeight()) / visiblePageNum) - pagingHeight;

            ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) tabs1.getLayoutParams();
            lp1.height = pagingHeight;
            tabs1.setLayoutParams(lp1);

            ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) pager1.getLayoutParams();
            lp2.height = pageHeight;
            pager1.setLayoutParams(lp2);

            ViewGroup.MarginLayoutParams lp3 = (ViewGroup.MarginLayoutParams) tabs2.getLayoutParams();
            lp3.height = pagingHeight;
            tabs2.setLayoutParams(lp3);

            ViewGroup.MarginLayoutParams lp4 = (ViewGroup.MarginLayoutParams) pager2.getLayoutParams();
            lp4.height = pageHeight;
            pager2.setLayoutParams(lp4);

            // Area 3's strip height is set on its layout_tab_3 container rather than on tabs3. A
            // quote reply later replaces pager3's height with its own value.
            ViewGroup.MarginLayoutParams lp5 = (ViewGroup.MarginLayoutParams) contentView.findViewById(R.id.layout_tab_3).getLayoutParams();
            lp5.height = pagingHeight;
            contentView.findViewById(R.id.layout_tab_3).setLayoutParams(lp5);

            ViewGroup.MarginLayoutParams lp6 = (ViewGroup.MarginLayoutParams) pager3.getLayoutParams();
            lp6.height = pageHeight;
            pager3.setLayoutParams(lp6);

            ViewGroup.MarginLayoutParams lp7 = (ViewGroup.MarginLayoutParams) tabs4.getLayoutParams();
            lp7.height = pagingHeight;
            tabs4.setLayoutParams(lp7);

            ViewGroup.MarginLayoutParams lp8 = (ViewGroup.MarginLayoutParams) pager4.getLayoutParams();
            lp8.height = pageHeight;
            pager4.setLayoutParams(lp8);
        }
    };

    /**
     * Builds an area's pages only when its list is empty. loadPageLists clears the lists first, so
     * each of its calls rebuilds them. An area without pages is hidden. The adapter is created
     * once and attached once, and the adapter keeps the functions passed on that first call; later
     * stocks reach the adapter through resetPages in the quote reply.
     */
    private void setupPageArea(String[] functions, int area) {
        if (area == 1) {
            // A null function array leaves the list empty, and the area is then hidden.
            if (area1Pages.isEmpty() && functions != null) {
                for (String s : functions) {
                    area1Pages.add(createPageFragment(s, 1));
                }
            }

            if (area1Pages.isEmpty()) {
                pager1.setVisibility(View.GONE);
                tabs1.setVisibility(View.GONE);
            } else {
                pager1.setVisibility(View.VISIBLE);
                tabs1.setVisibility(View.VISIBLE);

                // An existing adapter is kept, because the pager and its tabs are already bound to
                // it.
                if (area1Adapter == null)
                    area1Adapter = new PagesAdapter(getChildFragmentManager(), area1Pages, functions);

                if (pager1.getAdapter() == null) {
                    pager1.setAdapter(area1Adapter);

                    tabs1.setViewPager(pager1);
                }
            }

        } else if (area == 2) {
            if (area2Pages.isEmpty() && functions != null) {
                for (String s : functions) {
                    area2Pages.add(createPageFragment(s, 2));
                }
            }

            if (area2Pages.isEmpty()) {
                pager2.setVisibility(View.GONE);
                tabs2.setVisibility(View.GONE);
            } else {
                pager2.setVisibility(View.VISIBLE);
                tabs2.setVisibility(View.VISIBLE);

                if (area2Adapter == null)
                    area2Adapter = new PagesAdapter(getChildFragmentManager(), area2Pages, functions);

                if (pager2.getAdapter() == null) {
                    pager2.setAdapter(area2Adapter);

                    tabs2.setViewPager(pager2);
                }
            }

        } else if (area == 3) {
            if (area3Pages.isEmpty() && functions != null) {
                for (String s : functions) {
                    area3Pages.add(createPageFragment(s, 3));
                }
            }

            if (area3Pages.isEmpty()) {
                pager3.setVisibility(View.GONE);
                tabs3.setVisibility(View.GONE);

                // Area 3 gets an adapter even with no pages, so area3Adapter is never null for
                // refreshPages or the reply code. An adapter built empty keeps null functions.
                if (area3Adapter == null)
                    area3Adapter = new PagesAdapter(getChildFragmentManager(), null, null);

                if (pager3.getAdapter() == null) {
                    pager3.setAdapter(area3Adapter);

                    tabs3.setViewPager(pager3);
                }

            } else {
                pager3.setVisibility(View.VISIBLE);
                tabs3.setVisibility(View.VISIBLE);

                if (area3Adapter == null)
                    area3Adapter = new PagesAdapter(getChildFragmentManager(), area3Pages, functions);

                if (pager3.getAdapter() == null) {
                    pager3.setAdapter(area3Adapter);

                    tabs3.setViewPager(pager3);
                }
            }

            // Runs after the visibility set above and overrides it. For market types 09 and 05,
            // the whole of area 3 and the "more" text are hidden.
            if (stockItems != null && stockItems.get(currentIndex) != null && stockItems.get(currentIndex).marketType != null
                && (stockItems.get(currentIndex).marketType.equals("09") || stockItems.get(currentIndex).marketType.equals("05"))) {
                contentView.findViewById(R.id.layout_tab_3).setVisibility(View.GONE);
                moreTextView.setVisibility(View.GONE);
                tabs3.setVisibility(View.GONE);
                pager3.setVisibility(View.GONE);
            }

        } else if (area == 4) {
            if (area4Pages.isEmpty() && functions != null) {
                for (String s : functions) {
                    area4Pages.add(createPageFragment(s, 4));
                }
            }

            if (area4Pages.isEmpty()) {
                pager4.setVisibility(View.GONE);
                tabs4.setVisibility(View.GONE);
            } else {
                pager4.setVisibility(View.VISIBLE);
                tabs4.setVisibility(View.VISIBLE);

                if (area4Adapter == null)
                    area4Adapter = new PagesAdapter(getChildFragmentManager(), area4Pages, functions);

                if (pager4.getAdapter() == null) {
                    pager4.setAdapter(area4Adapter);

                    tabs4.setViewPager(pager4);
                }
            }

        }

    }

    /**
     * Sizes and fills the drawer menu. It needs actionBarView, for the back button's width, and
     * stockItems, so onCreateView calls it only after both are set.
     */
    private void setupRightMenu() {
        View root = ((DrawerController) loadingIndicator.getDrawerController()).getMenuView(LayoutIds.sliding_menu_stock_detail);

        ViewGroup.LayoutParams lp = root.getLayoutParams();

        // The drawer width is the screen width minus the left button's width and 5dp. Example:
        // 1080px - 150px - 15px at 3x density gives 915px.
        lp.width = (int) (ViewUtil.getScreenWidth(activity) - actionBarView.findViewById(R.id.left).getLayoutParams().width - ViewUtil.dpToPx(activity, 5));

        root.setLayoutParams(lp);

        loadingIndicator.getDrawerController().requestLayout();

        // The list is found by its tag "ListView" inside the drawer's menu view. Taps on it go to
        // pageListClickListener.
        rightMenuList = (ListView) root.findViewWithTag("ListView");

        rightMenuList.setBackgroundColor(getResources().getColor(ColorRes.actionbar_normal_v2_bg));

        rightMenuList.setDivider(activity.getApplication().getResources().getDrawable(DrawableIds.bg_sepa_hori));

        rightMenuList.setOnItemClickListener(pageListClickListener);

        String type = stockItems.get(currentIndex).marketType;
        String itemCode = stockItems.get(currentIndex).subType;

        root.findViewById(R.id.search_icon).getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 32);
        root.findViewById(R.id.search_icon).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);

        // The search label's width is the screen width less 40dp, and its size is 20dp.
        ViewUtil.setTextStyled(
            (TextView) root.findViewById(R.id.search_text),
            properties.getProperty("SEARCH"),
            (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 40)),
            ViewUtil.dpToPx(activity, 20),
            ThemeColor.getSkinColor(ThemeAttr.sideMenuSearchText));

        root.findViewById(R.id.search_layout).setOnClickListener(searchClickListener);

        rightMenuAdapter = new RightMenuAdapter();

        // Posted rather than run directly, so the codes are set and the list is filled when the
        // handler next runs.
        uiHandler.sendEmptyMessage(7);
    }


    /**
     * Sets the title to the stock name, with the code appended for market types in
     * showItemCodeSet, and fits it to a width. A null name gives an empty title.
     */
    private void updateTitle() {

        // Built on first use and kept, so the config key is read a single time per fragment.
        if (showItemCodeSet == null) {
            showItemCodeSet = new HashSet<String>();
            String[] showCodes = configProperties.getProperty("STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE", "").split(",");
            for (int i = 0; i < showCodes.length; i++)
                showItemCodeSet.add(showCodes[i]);
        }

        STKItem currentItem = stockItems.get(currentIndex);
        // Example: a name "Alpha" and code "1234" in a listed market type give "Alpha1234"; other
        // market types give "Alpha".
        titleView.setText(currentItem.name == null ? "" : currentItem.name
            + ((currentItem.marketType != null && showItemCodeSet.contains(currentItem.marketType))? currentItem.code : ""));

        // The width is five times the space between the two action-bar buttons less 25dp. Example:
        // (1080 - 2 * 144 - 75) * 5 = 3585px at 3x density.
        int maxTextWidth = (int) (ViewUtil.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(DimenIds.actionbar_button_width) * 2 - ViewUtil
            .dpToPx(activity, 25)) * 5;

        ViewUtil.setTextFitWidth(
            titleView,
            currentItem.name == null ? "" : currentItem.name + ((currentItem.marketType != null && showItemCodeSet.contains(currentItem.marketType))? currentItem.code : ""),
            maxTextWidth,
            activity.getResources().getDimensionPixelSize(DimenIds.actionbar_title_name_text_size));

    }

    /**
     * Sets the codes for the current stock at once, but posts the redraw as message 6, because the
     * quote reply calls it from its own callback.
     */
    private void refreshRightMenu() {
        String type = stockItems.get(currentIndex).marketType;
        String itemCode = stockItems.get(currentIndex).subType;

        rightMenuAdapter.setMenuItems(AlertHelper.getStockDetailV3RightMenuCodes(activity, stockItems.get(currentIndex)));

        uiHandler.sendEmptyMessage(6);
    }

    /**
     * Opens a function into layout_content, the container over the areas.
     */
    private void openPage(String functionCode, int area, int position) {
        openFullPage(functionCode, area, position, R.id.layout_content);
    }

    /**
     * Maps a function code to an EventType and launches that page into fragId. A code without a
     * mapping leaves type null, and nothing opens.
     */
    private void openFullPage(String functionCode, int area, int position, int fragId) {
        Bundle config = new Bundle();
        EventType type = null;

        // Codes of the form FullOpen_<category> use the part after the first underscore. Only F10
        // is handled, and only when AlertHelper returns at least one F10 code.
        if (functionCode.startsWith("FullOpen")) {
            String category = functionCode.split("_")[1];

            if (category.equals("F10")) {
                String[] codes = AlertHelper.getF10Functions(activity, stockItems.get(currentIndex));

                // Each F10 code gets its label from the key StockNewsList_ plus the code. Both
                // arrays go into the page's arguments in the same order.
                if (codes != null && codes.length > 0) {
                    type = EventType.F10;
                    String[] labels = new String[codes.length];

                    for (int i = 0; i < codes.length; i++)
                        labels[i] = this.labels.getProperty("StockNewsList_" + codes[i]);

                    config.putStringArray("F10_Code", codes);
                    config.putStringArray("F10_Name", labels);
                }
            }

        } else if (functionCode.equals("DetailQuoteFrame")) {
            type = EventType.DETAIL_QUOTE_FRAME;
        } else if (functionCode.equals("RTDiagram")) {
            type = EventType.RT_DIAGRAM;
        } else if (functionCode.equals("TechniqueDiagram")) {
            type = EventType.TECHNIQUE_DIAGRAM;
        } else if (functionCode.equals("AlertNotification")) {
            type = EventType.ALERT_NOTIFICATION;
        } else if (functionCode.equals("TransactionDetail")) {
            type = EventType.TRANSACTIONDETAIL;
        } else if (functionCode.equals("DealVolFrame")) {
            type = EventType.MINUTE_PRICE;
        } else if (functionCode.equals("BestFiveFrame")) {
            type = EventType.BEST_FIVE_FRAME;
        } else if (functionCode.equals("NewsList")) {
            type = EventType.STOCK_NEWS_LIST;
        } else if (functionCode.equals("TrendAnalysis")) {
            type = EventType.TREND_ANALYSIS;
        } else if (functionCode.equals("FinanceAnalysis")) {
            type = EventType.FINANCE_ANALYSIS;
        } else if (functionCode.equals("NoteBook")) {
            type = EventType.STOCK_NOTE;
        } else if (functionCode.equals("ViewPage")) {
            type = EventType.STOCK_DETAIL_V3_PAGE;
        }

        if (type != null) {
            config.putBoolean("Composite", true);
            config.putString("FunctionCode", functionCode);

            // A full-screen page hides both the content container and the scroll view, and it is
            // told so through Full.
            if (fragId == R.id.layout_full_content) {
                fullContainer.setVisibility(View.VISIBLE);

                contentContainer.setVisibility(View.INVISIBLE);

                scrollView.setVisibility(View.INVISIBLE);

                config.putBoolean("Full", true);
            } else {
                // A ViewPage opened over the areas gets the area's function codes, the page
                // position, the area and Medium, so it can show the same pages as that area.
                contentContainer.setVisibility(View.VISIBLE);

                scrollView.setVisibility(View.INVISIBLE);

                if (functionCode.equals("ViewPage")) {

                    if (area == 1)
                        config.putStringArray("FunctionArray", area1Functions);
                    else if (area == 2)
                        config.putStringArray("FunctionArray", area2Functions);
                    else if (area == 3)
                        config.putStringArray("FunctionArray", area3Functions);
                    else if (area == 4)
                        config.putStringArray("FunctionArray", area4Functions);
                    config.putInt("ViewPagerPosition", position);
                    config.putInt("Area", area);
                    config.putBoolean("Medium", true);
                }
            }

            // AddFragment is set when the container is empty. When a page already fills it, Back
            // false is set instead.
            BaseFragment base = (BaseFragment) getChildFragmentManager().findFragmentById(fragId);

            if (base == null) {
                config.putBoolean("AddFragment", true);
            } else {
                config.putBoolean("Back", false);
            }

            // The launch is made through the child fragment manager, so back handling counts these
            // pages in getChildFragmentManager().getBackStackEntryCount().
            FragmentLauncher.launch(activity, getChildFragmentManager(), type, config, fragId);
        }
    }

    /**
     * Maps an area function code to a new page fragment. StockNewsList_<sub> passes the part after
     * the underscore as SubClass. DealVolFrame chooses its class by AppConfig.deviceType. The two
     * ranking codes share one class and pass their code as RankTabCode. Any unknown code gives a
     * plain BaseFragment.
     */
    static BaseFragment createPageFragment(String code, int area) {
        BaseFragment frag;
        Bundle config = new Bundle();

        if (code.startsWith("StockNewsList")) {
            frag = new StockNewsFragment();

            String[] cut = code.split("_");
            String subClass = cut[1];

            config.putString("SubClass", subClass);
        } else if (code.equals("DetailQuoteFrame")) {
            frag = new DetailQuoteFragment();
        } else if (code.equals("AlertNotification")) {
            frag = new AlertNotificationFragment2();
        } else if (code.equals("TransactionDetail")) {
            frag = new TransactionDetailFragment();
        } else if (code.equals("DealVolFrame")) {
            if (AppConfig.deviceType == 3)
                frag = new MinutePriceStage3Fragment();
            else
                frag = new DealVolumeFragment();
        } else if (code.equals("BestFiveFrame")) {
            frag = new BestFiveFragment();
        } else if (code.equals("NewsList")) {
            frag = new StockNewsFragment();
        } else if (code.equals("TrendAnalysis")) {
            frag = new TrendAnalysisFragment();
        } else if (code.equals("FinanceAnalysis")) {
            frag = new FinanceAnalysisFragment();
        } else if (code.equals("Fund")) {
            frag = new FundTabFragment();
        } else if (code.equals("SecuritiesStock")) {
            frag = new SecuritiesStockFragment();
        } else if (code.equals("SecuritiesIndex")) {
            frag = new SecuritiesIndexFragment();
        } else if (code.equals("LegalPerson")) {
            frag = new LegalPersonFragment();
        } else if (code.equals("BuySellAbility")) {
            frag = new BuySellAbilityFragment();
        } else if (code.equals("TechniqueDiagram")) {
            frag = new TechniqueDiagramFragment();
        } else if (code.equals("RTDiagram")) {
            frag = new RtDiagramFragment();
        } else if (code.equals("NoteBook")) {
            frag = new NoteBookFragment();
        } else if (code.equals("PiecemealDeal")) {
            frag = new PiecemealDealFragment();
        } else if (code.equals("UpDownRank")) {
            frag = new RankingFragment();
            config.putString("RankTabCode", code);
        } else if (code.equals("UpDownFiveMinute")) {
            frag = new RankingFragment();
            config.putString("RankTabCode", code);
        } else if (code.equals("StockInfoMenu")) {
            frag = new StockInfoMenuFragment();
        } else
            frag = new BaseFragment();

        // Every page gets these four arguments, so a page knows it sits in an area (Composite,
        // Simple), which area, and its own code.
        config.putBoolean("Composite", true);
        config.putBoolean("Simple", true);
        config.putInt("Area", area);
        config.putString("FunctionCode", code);

        frag.setArguments(config);

        return frag;
    }

    /**   **********************************   previous and next stock function *************************************   **/
    private void nextStock() {
        // With a single stock nothing happens. Otherwise the index wraps: with 3 stocks, index 2
        // moves to 0.
        if (stockItems.size() > 1) {

            currentIndex++;

            if (currentIndex >= stockItems.size())
                currentIndex = 0;

            switchStock();
        }
    }

    private void previousStock() {
        // Wraps the other way: with 3 stocks, index 0 moves to 2.
        if (stockItems.size() > 1) {

            currentIndex--;

            if (currentIndex < 0)
                currentIndex = stockItems.size() - 1;

            switchStock();
        }
    }

    /**
     * Shows the stock at the new currentIndex. It updates the shared bundle, the title, the
     * chooser list and the menu codes, then requests a quote for this stock alone; the pages are
     * rebuilt when that reply arrives.
     */
    private void switchStock() {
        // update current stock item
        Bundle b = AlertHelper.getLastStockBundle();

        // Writes into the bundle that onCreateView reads stockItems and currentIndex from, so a
        // view made anew opens on the same stock.
        b.putInt(BundleKeys.KEY_INDEX, currentIndex);
        STKItem item = stockItems.get(currentIndex);
        b.putParcelable(BundleKeys.KEY_ITEM, item);

        updateTitle();

        stockListAdapter.notifyDataSetChanged();

        refreshItemInfo();

        requestQuote(false);
    }

    /**
     * Rebuilds all four page lists for the current stock. The adapters keep their previous pages
     * until resetPages is called.
     */
    private void loadPageLists() {

        area1Pages.clear();
        area2Pages.clear();
        area3Pages.clear();
        area4Pages.clear();
        // The old primary fragment belongs to pages that are about to be replaced, so refreshPages
        // must not use it.
        if (area3Adapter != null) {
            area3Adapter.primaryFragment = null;
        }

        STKItem item = stockItems.get(currentIndex);

        area1Functions = AlertHelper.getLayoutEditRegionFunctions(activity, 1, item);
        setupPageArea(area1Functions, 1);

        area2Functions = AlertHelper.getLayoutEditRegionFunctions(activity, 2, item);
        setupPageArea(area2Functions, 2);

        area3Functions = AlertHelper.getLayoutEditRegionFunctions(activity, 3, item);
        setupPageArea(area3Functions, 3);

        area4Functions = AlertHelper.getLayoutEditRegionFunctions(activity, 4, item);
        setupPageArea(area4Functions, 4);
    }

    /**
     * Opens the default search popup with searchCallback, and also registers a second callback
     * with ListenerView that does the same navigation.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            searchPopup = StockPopup.showDefaultPopup(activity, pageNavigator, arguments, searchCallback);

            ListenerView.setListener(new SearchCallback() {

                @Override
                public void onItemSelected(STKItem stockItem, int accountIndex) {
                    getFragmentManager().popBackStack();
                    Bundle b = new Bundle();
                    b.putString("FunctionType", "EventManager");
                    b.putString("FunctionEvent", "StockDetail");
                    Bundle config = new Bundle();
                    ArrayList<STKItem> set = new ArrayList<STKItem>();
                    set.add(stockItem);
                    config.putParcelableArrayList("ItemSet", set);
                    config.putInt("ItemPosition", 0);
                    b.putBundle("Config", config);
                    pageNavigator.navigateTo(b);

                    searchPopup.dismiss();
                    ((DrawerController) pageNavigator.getDrawerController()).close();
                }

                @Override
                public boolean onItemAction(STKItem stockItem, StockRow2 stockScan, int accountIndex) {
                    return false;
                }
            });
        }
    };

    /**       *****************************   request quote   *****************************       **/

    private void requestQuote(boolean flag) {
        // Builds the query for one stock or for all of them, sends it, and keeps the returned id.
        // The callback merges the reply into stockItems, rebuilds the page areas, refreshes the
        // menu and subscribes to pushes. Example: with flag set and codes A, B and C, the query
        // carries "A,B,C".
        String itemString = "";

        if (flag) {

            for (int i = 0; i < stockItems.size(); i++) {

                if (i == 0)
                    itemString = stockItems.get(i).code;
                else
                    itemString = itemString + "," + stockItems.get(i).code;
            }

        } else {
            itemString = stockItems.get(currentIndex).code;
        }

        // ConfigManager turns the code list into the query parameters sent by PublishTelegram.
        String param = ConfigManager.getInstance().buildQueryParams(itemString);

        // A progress dialog is shown for each request. Both onResponse and onClosed hide the
        // loading state.
        loadingIndicator.showProgressDialog();

        quoteCallback = new QueryCallback() {

            @Override
            public void onResponse(final QueryResult result) {
                // A reply for any request other than the last one is dropped. The id is checked
                // again on the UI thread, because a newer request can be sent in between.
                if (result.requestId != quoteRequestId)
                    return;

                // Only a reply with both result code and error code 0 is parsed. Any other reply
                // shows errorMessage through message 4.
                if (result.resultCode == 0 && result.errorCode == 0) {
                    ParseResult parsedResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(result.payload));

                    // Each parsed item is merged into the stored item that has the same code, so a
                    // batch reply updates every stock in the list.
                    for (int i = 0; i < parsedResult.count; i++) {
                        STKItem itemSimple = parsedResult.items.get(i);

                        StockItemUtil.updateStockItem(
                            stockItems.get(indexBundle.getInt(itemSimple.code)),
                            itemSimple);
                    }

                    // The page follows the stored item matching the reply's first item. For a
                    // single-code request this is the current stock.
                    final STKItem item = stockItems.get(indexBundle.getInt(parsedResult.items.get(0).code));

                    stockItems.set(indexBundle.getInt(item.code), item);

                    Bundle b = new Bundle();
                    b.putBoolean("IsStockDetailFrame", true);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The page may have been left, or have asked again (its view made anew), while the
                            // reply was on its way: only the newest request's reply rebuilds the pages.
                            if (!isAdded() || result.requestId != quoteRequestId)
                                return;

                            // Only for this broker id: the "more" text is shown, except for market
                            // types 07 and 08 with sub type ZZ and for market type 09. It is
                            // hidden when there is no item or market type.
                            if (AppConfig.brokerId == 100002) {
                                if (item != null && item.marketType != null) {
                                    if ((item.marketType.equals("07") || item.marketType.equals("08"))
                                        && item.subType != null && item.subType.equals("ZZ")) {
                                        moreTextView.setVisibility(View.GONE);
                                    } else
                                        moreTextView.setVisibility(View.VISIBLE);

                                    if (item.marketType.equals("09"))
                                        moreTextView.setVisibility(View.GONE);
                                } else
                                    moreTextView.setVisibility(View.GONE);
                            }

                            // Pager 3 gets fullPageHeight only for the two codes checked below,
                            // and 192dp in every other case. Example at 3x density: 192dp is
                            // 576px, and fullPageHeight is 90 * 21 + 20 = 1910px.
                            if (AppConfig.brokerId == 100002) {
                                ViewGroup.MarginLayoutParams lp6 = (ViewGroup.MarginLayoutParams) pager3.getLayoutParams();

                                if (stockItems.get(currentIndex) != null && stockItems.get(currentIndex).marketType != null
                                    && (stockItems.get(currentIndex).marketType.equals("07") || stockItems.get(currentIndex).marketType.equals("08"))
                                    && stockItems.get(currentIndex).subType != null && stockItems.get(currentIndex).subType.equals("ZZ")) {

                                    if (stockItems.get(currentIndex).marketType.equals("07") && stockItems.get(currentIndex).code.equals("000001.SH")) {
                                        lp6.height = fullPageHeight;
                                    } else if (stockItems.get(currentIndex).marketType.equals("08") && stockItems.get(currentIndex).code.equals("399001.SZ")) {
                                        lp6.height = fullPageHeight;
                                    } else {
                                        lp6.height = (int) (ViewUtil.dpToPx(activity, 192));
                                    }

                                } else {
                                    lp6.height = (int) (ViewUtil.dpToPx(activity, 192));
                                }

                                pager3.setLayoutParams(lp6);
                            } else {
                                ViewGroup.MarginLayoutParams lp6 = (ViewGroup.MarginLayoutParams) pager3.getLayoutParams();

                                lp6.height = (int) (ViewUtil.dpToPx(activity, 192));

                                pager3.setLayoutParams(lp6);
                            }

                            // The title and header are updated before the areas are rebuilt.
                            updateTitle();

                            headerFragment.setStockItem(item);
                            headerFragment.onRefresh();

                            // The full-screen page is looked up before loadPageLists touches the
                            // child fragments.
                            BaseFragment full = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_full_content);

                            loadPageLists();

                            // resetPages removes the old fragments, tabs are rebound and
                            // notifyDataSetChanged makes the pager ask again for every page, since
                            // getItemPosition returns POSITION_NONE.
                            if (!area1Pages.isEmpty()) {
                                area1Adapter.resetPages(area1Pages, area1Functions);
                                tabs1.setViewPager(pager1);

                                tabs1.setViewPager(pager1);
                                area1Adapter.notifyDataSetChanged();
                            }

                            if (!area2Pages.isEmpty()) {
                                area2Adapter.resetPages(area2Pages, area2Functions);
                                tabs2.setViewPager(pager2);

                                area2Adapter.notifyDataSetChanged();
                            }

                            // When area 3 is empty for the new stock, the adapter is reset only if
                            // it still holds pages from the previous stock, so those pages are
                            // removed.
                            if (area3Pages.isEmpty()) {
                                if (area3Adapter != null && area3Adapter.pages.size() > 0) {
                                    area3Adapter.resetPages(area3Pages, area3Functions);
                                    tabs3.setViewPager(pager3);

                                    area3Adapter.notifyDataSetChanged();
                                }
                            } else {
                                area3Adapter.resetPages(area3Pages, area3Functions);
                                tabs3.setViewPager(pager3);

                                area3Adapter.notifyDataSetChanged();
                            }

                            if (!area4Pages.isEmpty()) {
                                area4Adapter.resetPages(area4Pages, area4Functions);
                                tabs4.setViewPager(pager4);

                                area4Adapter.notifyDataSetChanged();
                            }

                            // The item goes to the topmost page: the full-screen page, else the
                            // page over the areas, else the area pages through refreshPages.
                            if (full == null) {
                                BaseFragment content = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
                                if (content == null) {
                                    refreshPages();
                                } else {
                                    content.setStockItem(item);
                                    content.onRefresh();
                                }
                            } else {
                                full.setStockItem(item);
                                full.onRefresh();
                            }
                        }
                    });

                    // Runs on the callback's thread: the codes are set here and the redraw is
                    // posted as message 6.
                    refreshRightMenu();
                    // The push listener is registered at most once, however many replies arrive,
                    // and not once the page has been left (onDestroyView removed it).
                    // The subscription is renewed for the first item of each reply.
                    if (isAdded() && !PushManager.getInstance().hasPushListener(pushListener)) {
                        PushManager.getInstance().addPushListener(pushListener);
                    }

                    // Subscribes to pushes for the first item's key built with false. A batch
                    // reply therefore subscribes only that item.
                    PublishTelegram tel = PublishTelegram.getInstance();

                    String topicKey = tel.getTelegramKey(item.code, false);
                    tel.subscribe(topicKey, item.code);

                } else {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = result.errorMessage;
                    uiHandler.sendMessage(msg);
                }
                // Loading is hidden after success and error alike.
                pageNavigator.hideLoading();

                // Posted after the UI runnable queued above, so a long-click TechniqueDiagram row
                // is clicked only after the menu codes are in place.
                uiHandler.sendEmptyMessageDelayed(8, 0);
            }

            @Override
            public void onClosed() {
                pageNavigator.hideLoading();
            }
        };

        // send returns the id that onResponse compares against quoteRequestId.
        PublishTelegram tel = PublishTelegram.getInstance();
        quoteRequestId = tel.send(param, quoteCallback);
    }

    /**          *********************************   right menu click   *****************************        **/
    private AdapterView.OnItemClickListener pageListClickListener = new AdapterView.OnItemClickListener() {

        // Handles a tap on a drawer menu row. An open full-screen page is closed first. A FullOpen
        // code opens a full-screen page and stops there. Any other code is highlighted and looked
        // up in the area function lists in order 1 to 4, and the first match moves that area's
        // pager and opens the area's pages over the areas at that position. A code in no area only
        // changes the highlight.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the full-screen container and pops its entry from the child back stack before
            // opening anything else.
            if (getChildFragmentManager().findFragmentById(R.id.layout_full_content) != null) {
                fullContainer.setVisibility(View.INVISIBLE);
                getChildFragmentManager().popBackStack();
            }

            // A click made by message 8 clears the flag and keeps the drawer as it is. Taps close
            // the drawer.
            if (longClickTechDiagram) {
                longClickTechDiagram = false;
            } else {
                ((DrawerController) pageNavigator.getDrawerController()).close();
            }

            // The row position indexes the adapter's current codes. The codes change with each
            // stock.
            String functionCode = rightMenuAdapter.getMenuItems()[position];

            if (functionCode.startsWith("FullOpen")) {
                openFullPage(functionCode, 0, 0, R.id.layout_full_content);

                return;
            }

            // Recorded before the redraw, so getView highlights the chosen row.
            currentFunction = functionCode;

            rightMenuAdapter.notifyDataSetChanged();

            int area = 0;
            int areaPosition = 0;

            // Example: a code that is page 2 of area 3 but in no earlier area gives area 3 and
            // position 2.
            for (int i = 0; i < area1Functions.length; i++) {
                if (area1Functions[i].equals(currentFunction)) {
                    area = 1;
                    areaPosition = i;
                    break;
                }
            }

            if (area == 0) {
                for (int i = 0; i < area2Functions.length; i++) {
                    if (area2Functions[i].equals(currentFunction)) {
                        area = 2;
                        areaPosition = i;
                        break;
                    }
                }
            }

            if (area == 0) {
                for (int i = 0; i < area3Functions.length; i++) {
                    if (area3Functions[i].equals(currentFunction)) {
                        area = 3;
                        areaPosition = i;
                        break;
                    }
                }
            }

            if (area == 0) {
                for (int i = 0; i < area4Functions.length; i++) {
                    if (area4Functions[i].equals(currentFunction)) {
                        area = 4;
                        areaPosition = i;
                        break;
                    }
                }
            }

            if (area != 0) {

                if (area == 1)
                    pager1.setCurrentItem(areaPosition);
                else if (area == 2)
                    pager2.setCurrentItem(areaPosition);
                else if (area == 3)
                    pager3.setCurrentItem(areaPosition);
                else if (area == 4)
                    pager4.setCurrentItem(areaPosition);

                // Opens the area's whole page set in layout_content, starting at the chosen
                // position.
                openPage("ViewPage", area, areaPosition);
            }
        }
    };

    /**
     * Lists the drawer function codes. Each row shows the label stored under the code and the
     * code's icon, and the row equal to currentFunction gets a fixed highlight color.
     */
    private class RightMenuAdapter extends BaseAdapter {
        private String[] menuItems;

        public String[] getMenuItems() {
            return menuItems;
        }

        public void setMenuItems(String[] menuItems) {
            this.menuItems = menuItems;
        }

        /**
         * A null code array gives an empty list.
         */
        @Override
        public int getCount() {
            if (menuItems == null)
                return 0;
            else
                return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return menuItems[position];
        }

        /**
         * Rows have no ids. Menu clicks read the code by position.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Sizes are set only when a row is inflated. Reused rows keep them, and only their
            // text, icon and background change.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_stock_detail_right_menu, parent, false);

                TextView text = (TextView) convertView.findViewWithTag("Text");

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) text.getLayoutParams();
                lp.leftMargin = (int) ViewUtil.dpToPx(activity, 10);
                text.setLayoutParams(lp);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 20));

                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                icon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 20);
                icon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);
                icon.setVisibility(View.VISIBLE);
                convertView
                    .setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
            }

            // Reloads both property sets if either is missing, because the labels are read from
            // properties below.
            if (configProperties == null || properties == null) {
                configProperties = ConfigLoader.getProperties(activity);
                properties = ConfigLoader.getProperties(activity);
            }
            TextView label = (TextView) convertView.findViewWithTag("Text");
            label.setText(properties.getProperty(String.valueOf(getItem(position))));

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setImageResource(AlertHelper.getFunctionIconResId(String.valueOf(getItem(position))));

            if (currentFunction != null && currentFunction.equals((String) getItem(position))) {
                convertView.setBackgroundColor(0xff0c233a);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }
    }

    private PagesAdapter area1Adapter;
    private PagesAdapter area2Adapter;
    private PagesAdapter area3Adapter;
    private PagesAdapter area4Adapter;

    /**
     * Page adapter for one area. It keeps its own copy of the area's page list, replaces its pages
     * through resetPages, and remembers the fragment the pager last made primary, which
     * refreshPages uses for area 3.
     */
    private class PagesAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private ArrayList<MarketFragment> pages;
        private String[] functions;
        /**
         * The fragment the pager last made primary. It is set to null on reset and set again by
         * setPrimaryItem.
         */
        private BaseFragment primaryFragment;

        public PagesAdapter(FragmentManager fm, ArrayList<MarketFragment> pages, String[] functions) {
            super(fm);

            fragmentManager = fm;

            // The list is copied, so clearing the area list in loadPageLists does not change what
            // the pager shows.
            this.pages = new ArrayList<MarketFragment>();

            if (pages != null) {
                for (MarketFragment frag : pages) {
                    this.pages.add(frag);
                }
            }

            this.functions = functions;
        }

        /**
         * Replaces the pages and functions. The old fragments are removed from the fragment
         * manager first, in a transaction that runs at once.
         */
        public void resetPages(ArrayList<MarketFragment> pages, String[] functions) {
            this.functions = functions;

            if (this.pages != null) {
                FragmentTransaction trans = fragmentManager.beginTransaction();
                for (MarketFragment page : this.pages) {

                    trans.remove(page.getFragment());
                }
                // FragmentPagerAdapter looks up an existing fragment for a position before calling
                // getItem. If the old fragments were still added, the pager would show them again
                // instead of the new pages, so they are removed and the removal is executed before
                // the caller notifies the pager.
                trans.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }

            this.pages.clear();
            this.pages.addAll(pages);

            primaryFragment = null;
        }

        @Override
        public int getCount() {
            if (pages == null)
                return 0;
            else
                return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (pages == null)
                return null;
            else
                return pages.get(position).getFragment();
        }

        /**
         * POSITION_NONE makes the pager drop and re-request every page on notifyDataSetChanged,
         * which a page swap through resetPages needs.
         */
        @Override
        public int getItemPosition(Object object) {
            return FragmentPagerAdapter.POSITION_NONE;
        }

        /**
         * Tab titles come from the key Simple_ plus the function code; a missing key gives an
         * empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return properties.getProperty("Simple_" + functions[position], "");
        }

        /**
         * The cast assumes every page fragment is a BaseFragment, as createPageFragment returns.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            if (primaryFragment != object)
                primaryFragment = (BaseFragment) object;
        }
    }

    /**
     * Sets the header image's icon and opens the dispatcher for the shown stock's code on tap. The
     * window is placed at the top right, 960 pixels down.
     */
    @Override
    protected void onSetupHeaderImage() {
        tendyImage.setImageResource(DrawableIds.tendy_info);
        tendyImage.setAlpha(120);
        tendyImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String stockCode = stockItems.get(currentIndex).code;
                ActionHub.dispatcher.open(activity, 1, stockCode);
            }
        });

        windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        windowParams.y = 960;
    }

    /**
     * Handles connection results for the shown stock. A successful result for its key built with
     * true requests a quote, a batch one if customMenuFlag is still set; a result for its key
     * built with false renews the push subscription.
     */
    @Override
    protected void onTelegramResult(TelegramEvent result) {
        PublishTelegram tel = PublishTelegram.getInstance();
        if (result.code == 0) {
            STKItem dratetoItem = stockItems.get(currentIndex);
            if (result.key.equals(tel.getTelegramKey(dratetoItem.code, true))) {

                if (customMenuFlag) {
                    this.requestQuote(true);
                    customMenuFlag = false;
                } else {
                    this.requestQuote(false);
                }

            } else if (result.key.equals(tel.getTelegramKey(dratetoItem.code, false))) {
                String topicKey = tel.getTelegramKey(dratetoItem.code, false);
                tel.subscribe(topicKey, dratetoItem.code);
            }
        }
    }

    /********************************   life cycle   **********************************/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Adds the header fragment, builds the page lists, restores pager positions and requests a
        // quote. onCreateView may already have sent a request, and only the reply to the last one
        // is used.
        super.onActivityCreated(savedInstanceState);

        // The header gets the whole stock list, the current position and the Custom flag.
        Bundle config = new Bundle();
        config.putSerializable("stkItem", stockItems);
        config.putInt("currentPosition", currentIndex);

        if(arguments.getBoolean("Custom")){
            config.putBoolean("Custom", true);
        }else{
            config.putBoolean("Custom", false);
        }

        // The header is found by its class-name tag, so a recreated page keeps the one already
        // added instead of adding a second.
        headerFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(QuotePriceAlertFragment.class.getName());
        if (headerFragment == null) {
            headerFragment = new QuotePriceAlertFragment();
            headerFragment.setArguments(config);
            getChildFragmentManager()
                .beginTransaction()
                .add(R.id.layout_top, headerFragment, headerFragment.getClass().getName())
                .commitAllowingStateLoss();
        } else
            Fragment.instantiate(activity, headerFragment.getClass().getName(), config);

        // The lists must exist before the saved positions are restored below, because
        // setCurrentItem needs the pages.
        loadPageLists();

        if (!area1Pages.isEmpty()) {
            pager1.setCurrentItem(area1SavedPosition);
        }

        if (!area2Pages.isEmpty()) {
            pager2.setCurrentItem(area2SavedPosition);
        }

        if (!area3Pages.isEmpty()) {
            pager3.setCurrentItem(area3SavedPosition);
        }

        if (!area4Pages.isEmpty()) {
            pager4.setCurrentItem(area4SavedPosition);
        }

        // The same batch-once rule as in onTelegramResult and the card selection.
        if (customMenuFlag) {
            requestQuote(true);
            customMenuFlag = false;
        } else {
            requestQuote(false);
        }
    }

    /**
     * Request codes from child pages steer this page. Each branch is described below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 100: the result code names an area from 1 to 4, whose shown page is opened over the
        // areas and highlighted in the menu.
        if (requestCode == 100) {
            if (resultCode == 1) {
                currentFunction = area1Functions[pager1.getCurrentItem()];

                uiHandler.sendEmptyMessage(6);

                openPage("ViewPage", 1, pager1.getCurrentItem());
            } else if (resultCode == 2) {
                currentFunction = area2Functions[pager2.getCurrentItem()];

                uiHandler.sendEmptyMessage(6);

                openPage("ViewPage", 2, pager2.getCurrentItem());
            } else if (resultCode == 3) {
                currentFunction = area3Functions[pager3.getCurrentItem()];

                uiHandler.sendEmptyMessage(6);

                openPage("ViewPage", 3, pager3.getCurrentItem());
            } else if (resultCode == 4) {
                currentFunction = area4Functions[pager4.getCurrentItem()];

                uiHandler.sendEmptyMessage(6);

                openPage("ViewPage", 4, pager4.getCurrentItem());
            }
        } else if (requestCode == 101) {
            // Code 101 closes the page over the areas and shows the areas again.
            getChildFragmentManager().popBackStack();
            contentContainer.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.VISIBLE);

            refreshPages();

        } else if (requestCode == 102) {
            // Code 102 turns paging on or off for the given area. It defaults to on when
            // ScrollStatus is missing.
            int area = data.getIntExtra("Area", 0);

            boolean scrollEnabled = data.getBooleanExtra("ScrollStatus", true);

            if (area == 1)
                pager1.setPagingEnabled(scrollEnabled);
            else if (area == 2)
                pager2.setPagingEnabled(scrollEnabled);
            else if (area == 3)
                pager3.setPagingEnabled(scrollEnabled);
            else if (area == 4)
                pager4.setPagingEnabled(scrollEnabled);
        } else if (requestCode == 103) {
            // Code 103 opens the technique diagram as a full-screen page.
            openFullPage("TechniqueDiagram", 0, 0, R.id.layout_full_content);
        } else if (requestCode == 104) {
            // Code 104 closes the full-screen page. The page over the areas is refreshed if one
            // exists; otherwise the areas are shown again.
            fullContainer.setVisibility(View.INVISIBLE);
            BaseFragment full = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);

            if (full == null) {
                currentFunction = null;
                uiHandler.sendEmptyMessage(6);

                refreshPages();

                contentContainer.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.VISIBLE);
            } else {
                full.setStockItem(stockItems.get(currentIndex));
                full.onRefresh();
                contentContainer.setVisibility(View.VISIBLE);
            }

            getChildFragmentManager().popBackStack();
        } else if (requestCode == 105) {
            // Codes 105 and 106 step to the next and the previous stock, wrapping at the ends.
            nextStock();
        } else if (requestCode == 106) {
            previousStock();
        } else if (requestCode == 107) {
            // Code 107 carries the new stock index in the result code.
            if (currentIndex != resultCode) {
                currentIndex = resultCode;

                switchStock();
            }
        } else if (requestCode == 108) {
            // Code 108 shows this page's bottom bar again.
            menuOpen = false;

            contentView.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        } else if (requestCode == 109) {

            // Code 109 moves an area's pager; both extras must be present.
            if (data.hasExtra("Area") && data.hasExtra("ViewPagerPosition")) {
                int area = data.getIntExtra("Area", 0);
                int position = data.getIntExtra("ViewPagerPosition", 0);

                if (area == 1) {
                    pager1.setCurrentItem(position);
                    area1Adapter.notifyDataSetChanged();
                } else if (area == 2) {
                    pager2.setCurrentItem(position);
                    area2Adapter.notifyDataSetChanged();
                } else if (area == 3) {
                    pager3.setCurrentItem(position);
                    area3Adapter.notifyDataSetChanged();
                } else if (area == 4) {
                    pager4.setCurrentItem(position);
                    area4Adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 110) {
            // Code 110 is passed on to every area page as request 11 while a page is open over the
            // areas or full screen, and to the page in layout_content when the full-screen
            // container is visible.
            if (contentContainer.getVisibility() == View.VISIBLE || fullContainer.getVisibility() == View.VISIBLE) {

                if (!area1Pages.isEmpty()) {
                    for (int i = 0; i < area1Pages.size(); i++) {
                        MarketFragment page = area1Pages.get(i);
                        page.getFragment().onActivityResult(11, resultCode, data);
                    }
                }

                if (!area2Pages.isEmpty()) {
                    for (int i = 0; i < area2Pages.size(); i++) {
                        MarketFragment page = area2Pages.get(i);
                        page.getFragment().onActivityResult(11, resultCode, data);
                    }
                }

                if (!area3Pages.isEmpty()) {
                    for (int i = 0; i < area3Pages.size(); i++) {
                        MarketFragment page = area3Pages.get(i);
                        page.getFragment().onActivityResult(11, resultCode, data);
                    }
                }

                if (!area4Pages.isEmpty()) {
                    for (int i = 0; i < area4Pages.size(); i++) {
                        MarketFragment page = area4Pages.get(i);
                        page.getFragment().onActivityResult(11, resultCode, data);
                    }
                }

            }

            if (fullContainer.getVisibility() == View.VISIBLE) {
                BaseFragment full = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
                if (full != null) {
                    full.onActivityResult(11, resultCode, data);
                }
            }
        } else if (requestCode == 111) {
            // Code 111 refreshes area 3's primary page only when the result code is 3 and its
            // FunctionCode matches area 3's shown page.
            STKItem currentItem = stockItems.get(currentIndex);

            if (resultCode == 3 && data.getStringExtra("FunctionCode").equals(area3Functions[pager3.getCurrentItem()])) {
                if (area3Adapter.primaryFragment != null) {
                    area3Adapter.primaryFragment.setStockItem(currentItem);
                    area3Adapter.primaryFragment.onRefresh();
                }

            }
        }else if(requestCode == 112){
            // Code 112 closes the stock chooser: the top card strip for Custom pages, the popup
            // list otherwise.
            if(titleClicked){
                titleClicked = !titleClicked;
                if(arguments.getBoolean("Custom")){
                    topItemScroll.setVisibility(View.GONE);
                    titleView.setCompoundDrawables(null, null, moreDownDrawable, null);
                    titleView.setTextColor(Color.WHITE);
                }else{
                    stockListPopup.dismiss();
                }
            }

        } else if(requestCode == 113){
            // Code 113 opens the stock chooser when it is closed.
            if(!titleClicked){
                titleClicked = !titleClicked;
                titleView.setTextColor(0xff00aeff);
                titleView.setCompoundDrawables(null, null, moreUpDrawable, null);
                if(arguments.getBoolean("Custom")){
                    // The card strip scrolls to the current card; cards are a quarter of the
                    // screen wide. Example: index 5 on a 1080px screen scrolls to 1350px.
                    topItemScroll.scrollTo((int) (currentIndex * ViewUtil.getScreenWidth(activity) / 4f), 0);
                    topItemScroll.setVisibility(View.VISIBLE);
                }else{
                    stockListView.setSelection(currentIndex);
                    stockListPopup.showAsDropDown(actionBarView, 0, 0);
                    stockListPopup.update((int) (ViewUtil.getScreenWidth(activity) / 3f), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        } else if (requestCode == 1000) {
            // the condition an alert tab asked for: the page is its condition page's target (see FragmentLauncher.show)
            for (Fragment page : getChildFragmentManager().getFragments()) page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * For STOCK_DETAIL events, the arguments are pushed as the newest stock bundle, and that
     * bundle is kept, so onDetach pops the same one under the same condition.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (arguments.getInt("EventType") == EventType.STOCK_DETAIL.ordinal()) {
            AlertHelper.pushStockItemBundle(arguments);
            stockBundle = AlertHelper.getLastStockBundle();
        }

        // Set once from the arguments; pageListClickListener clears it.
        if (arguments.getBoolean("isLongClickTechDiagram", false))
            longClickTechDiagram = true;
    }

    /**
     * Reads the flags and the config, restores the chooser and menu state, and prepares the title
     * arrows. Both property sets are loaded from ConfigLoader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customMenuFlag = arguments.getBoolean("isCMENU1");

        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getProperties(activity);

        // An absent key yields an empty config string before splitting.
        String[] codes = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS", "").split(",");
        defaultFunctionSet = new HashSet<String>();

        if (codes.length > 0)
            Collections.addAll(defaultFunctionSet, codes);

        // Only these two flags survive recreation. The pager positions live in fields instead.
        if (savedInstanceState != null) {
            titleClicked = savedInstanceState.getBoolean("IsClickName");
            menuOpen = savedInstanceState.getBoolean("IsMenuOpen");
        }


        // Each title arrow is given fixed 15 by 10 dp bounds, which setCompoundDrawables needs.
        moreUpDrawable = getResources().getDrawable(DrawableIds.btn_more_up_v3);
        moreUpDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 10));
        moreUpPressedDrawable = getResources().getDrawable(DrawableIds.btn_more_up_v3_p);
        moreUpPressedDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 10));
        moreDownDrawable = getResources().getDrawable(DrawableIds.btn_more_down_v3);
        moreDownDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 10));
    }

    /**
     * Builds the action bar and the page, and reads the stock list from the shared bundle. It also
     * wires every button and list, sets which container is visible from the existing child pages,
     * and requests a quote when the socket for the current stock is connected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Example at 3x density: 90 * 21 + 20 = 1910 pixels.
        fullPageHeight = (int) (ViewUtil.dpToPx(activity, 30)) * 21 + 20;

        // This is the bundle onAttach pushed for a STOCK_DETAIL event. stockItems, currentIndex
        // and indexBundle all come from it.
        Bundle b = AlertHelper.getLastStockBundle();
        stockItems = b.getParcelableArrayList(BundleKeys.KEY_ITEM_LIST);
        currentIndex = b.getInt(BundleKeys.KEY_INDEX);
        indexBundle = b.getBundle(BundleKeys.KEY_INDEX_BUNDLE);

        // After any change to the child back stack, the topmost remaining page (full screen first,
        // then the one over the areas) gets the current stock and refreshes.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {

                BaseFragment full = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_full_content);

                if (full != null) {

                    STKItem item = stockItems.get(currentIndex);

                    full.setStockItem(item);
                    full.onRefresh();
                } else {
                    BaseFragment content = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);

                    if (content != null) {

                        STKItem item = stockItems.get(currentIndex);

                        content.setStockItem(item);
                        content.onRefresh();
                    }
                }
            }
        });

        // Swiping is turned off for the navigator while this page is shown.
        loadingIndicator.setSwipeEnabled(false);
        // setup action bar
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);

        backButton = (Button) actionBarView.findViewById(R.id.left);

        backButton.setBackgroundResource(DrawableIds.btn_back_2);
        // Back in the action bar. With child pages open, the full-screen page gets the first
        // chance to handle back, then the page over the areas; the page left on top is refreshed
        // or the areas are shown again. With no child pages, the parent back stack is popped, or
        // the menu opens when it is empty.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    if (fullContainer.getVisibility() == View.VISIBLE) {
                        BaseFragment full = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_full_content);

                        if (full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0)))
                            return;

                        full = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);

                        // When the page over the areas does not handle back, the full-screen
                        // container closes and that page is refreshed and shown.
                        if (full != null && !full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0))) {
                            fullContainer.setVisibility(View.INVISIBLE);

                            full = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);

                            if (full == null) {
                                currentFunction = null;
                                rightMenuAdapter.notifyDataSetChanged();

                                refreshPages();

                                contentContainer.setVisibility(View.INVISIBLE);
                                scrollView.setVisibility(View.VISIBLE);
                            } else {
                                full.setStockItem(stockItems.get(currentIndex));
                                full.onRefresh();
                                contentContainer.setVisibility(View.VISIBLE);
                            }

                            getChildFragmentManager().popBackStack();
                        }
                        else {
                            // Reached when the page over the areas is missing or handled back
                            // itself: all child pages close back to the areas.
                            fullContainer.setVisibility(View.INVISIBLE);
                            currentFunction = null;
                            rightMenuAdapter.notifyDataSetChanged();
                            getChildFragmentManager().popBackStack();

                            refreshPages();

                            contentContainer.setVisibility(View.INVISIBLE);
                            scrollView.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // Only a page over the areas is open: it is popped and the areas are
                        // refreshed.
                        currentFunction = null;
                        rightMenuAdapter.notifyDataSetChanged();
                        getChildFragmentManager().popBackStack();

                        refreshPages();

                        contentContainer.setVisibility(View.INVISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(getFragmentManager().getBackStackEntryCount() == 0){
                        // back to menu fragment
                        Bundle b = new Bundle();
                        b.putBoolean("Back", false);

                        openFunction("Menu", b);

                    }else{
                        getFragmentManager().popBackStack();
                    }

                }
            }
        });

        titleView = (TextView) actionBarView.findViewById(R.id.text);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(DimenIds.actionbar_title_name_text_size));

        // The chooser arrow and clicks are enabled only when there is more than one stock.
        if (stockItems.size() > 1) {
            titleView.setCompoundDrawables(null, null, moreDownDrawable, null);
            titleView.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 10));
            titleView.setEnabled(true);
        } else {
            titleView.setCompoundDrawables(null, null, null, null);
            titleView.setEnabled(false);
        }

        // Toggles the card strip under the action bar and gives the title and back button their
        // pressed look while it is open.
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                titleClicked = !titleClicked;

                if (titleClicked) {
                    titleView.setTextColor(0xff00aeff);
                    titleView.setCompoundDrawables(null, null, moreUpPressedDrawable, null);

                    backButton.setBackgroundResource(DrawableIds.btn_back_2_p);

                    listPager.setVisibility(View.VISIBLE);
                    listTabs.setVisibility(View.VISIBLE);

                } else {
                    backButton.setBackgroundResource(DrawableIds.btn_back_2);

                    titleView.setCompoundDrawables(null, null, moreDownDrawable, null);
                    titleView.setTextColor(Color.WHITE);

                    listPager.setVisibility(View.GONE);
                    listTabs.setVisibility(View.GONE);
                }
            }
        });

        menuButton = (Button) actionBarView.findViewById(R.id.right);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setBackgroundResource(DrawableIds.btn_actionbar_menu);

        // Opens or closes the drawer only when the stock has right-menu codes; otherwise a toast
        // is shown.
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                STKItem item = stockItems.get(currentIndex);

                // check stock detail options is empty or not
                String[] codes = AlertHelper.getStockDetailRightMenuCodes(activity, item.marketType, item.subType, item.code);
                if (codes == null) {
                    ToastUtil.showToast(activity, labels.getProperty("FUNCTION_NOT_SUPPORT_2", ""));
                } else {
                    if (((DrawerController) pageNavigator.getDrawerController()).isOpen())
                        ((DrawerController) pageNavigator.getDrawerController()).close();
                    else
                        ((DrawerController) pageNavigator.getDrawerController()).open();
                }
            }
        });

        contentView = inflater.inflate(LayoutIds.fragment_stock_detail_frame_v3, container, false);

        scrollView = (ObservableScrollView) contentView.findViewById(R.id.layout_body);
        // scrollListener shows the bottom bar only at the ends of the scroll range.
        scrollView.setScrollViewListener(scrollListener);

        topItemScroll = (HorizontalScrollView) contentView.findViewById(R.id.layout_top_item);
        topItemScroll.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.topItemBackgroundColor));

        stockCardView = (StockCardView) contentView.findViewById(R.id.stock_card_view);
        stockCardView.setStkItem(stockItems);
        stockCardView.setTextSizeName(ViewUtil.dpToPx(activity, 14));
        stockCardView.setTextSizePrice(ViewUtil.dpToPx(activity, 18));
        // Cards are a quarter of the screen wide, which the chooser's scroll offset in request 113
        // relies on.
        stockCardView.setCardWidth((int) (ViewUtil.getScreenWidth(activity) / 4f));
        // Choosing another card switches stock like switchStock. It also closes the chooser
        // through performClick and keeps the batch-once rule for the quote.
        stockCardView.setOnSelectListener(new StockCardView.OnSelectListener() {
            @Override
            public void onItemSelected(int position) {
                if (currentIndex != position) {
                    currentIndex = position;
                    Bundle b = AlertHelper.getLastStockBundle();

                    b.putInt(BundleKeys.KEY_INDEX, currentIndex);
                    STKItem item = stockItems.get(currentIndex);
                    b.putParcelable(BundleKeys.KEY_ITEM, item);

                    updateTitle();

                    stockListAdapter.notifyDataSetChanged();

                    refreshItemInfo();

                    // performClick flips titleClicked, so an open chooser closes.
                    titleView.performClick();

                    if (customMenuFlag) {
                        requestQuote(true);
                        customMenuFlag = false;
                    } else {
                        requestQuote(false);
                    }
                }
            }
        });

        contentContainer = contentView.findViewById(R.id.layout_content);
        fullContainer = contentView.findViewById(R.id.layout_full_content);

        pager1 = (DratetoViewPager) contentView.findViewById(R.id.viewpager1);
        tabs1 = (SlidingTabLayout) contentView.findViewById(R.id.tabs1);
        tabs1.setIsFillScreen(true);
        tabs1.setTabViewTextSize(ViewUtil.dpToPx(activity, 14));
        pager2 = (DratetoViewPager) contentView.findViewById(R.id.viewpager2);
        tabs2 = (SlidingTabLayout) contentView.findViewById(R.id.tabs2);
        tabs2.setIsFillScreen(true);
        tabs2.setTabViewTextSize(ViewUtil.dpToPx(activity, 14));
        pager3 = (DratetoViewPager) contentView.findViewById(R.id.viewpager3);
        tabs3 = (SlidingTabLayout) contentView.findViewById(R.id.tabs3);
        tabs3.setIsFillScreen(true);
        tabs3.setTabViewTextSize(ViewUtil.dpToPx(activity, 14));
        pager4 = (DratetoViewPager) contentView.findViewById(R.id.viewpager4);
        tabs4 = (SlidingTabLayout) contentView.findViewById(R.id.tabs4);
        tabs4.setIsFillScreen(true);
        tabs4.setTabViewTextSize(ViewUtil.dpToPx(activity, 14));

        listPager = (DratetoViewPager) contentView.findViewById(R.id.viewpager_list);
        listTabs = (SlidingTabLayout) contentView.findViewById(R.id.tabs_list);
        listTabs.setTabViewTextSize(ViewUtil.dpToPx(activity, 16));
        // Created once and kept across view recreation. It reads stockItems live.
        if (stockCardAdapter == null) {
            stockCardAdapter = new StockCardPagerAdapter();
        }
        listPager.setAdapter(stockCardAdapter);
        listTabs.setViewPager(listPager);
        // Refilled with four null slots every time the view is made.
        cardViews.clear();
        for (int i = 0; i < 4; i++) {
            cardViews.add(null);
        }

        // The header area is 72dp high and the line under it is 1dp.
        View topLayout = contentView.findViewById(R.id.layout_top);
        ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
        topParams.height = (int) ViewUtil.dpToPx(activity, 72);
        topLayout.setLayoutParams(topParams);

        View line = contentView.findViewById(R.id.line);
        ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
        lineParams.height = (int) ViewUtil.dpToPx(activity, 1);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.lineColor));

        ViewGroup.MarginLayoutParams listTabsParams = (ViewGroup.MarginLayoutParams) listTabs.getLayoutParams();
        listTabsParams.height = (int) ViewUtil.dpToPx(activity, 36);
        listTabs.setLayoutParams(listTabsParams);
        ViewGroup.MarginLayoutParams listPagerParams = (ViewGroup.MarginLayoutParams) listPager.getLayoutParams();
        listPagerParams.height = (int) ViewUtil.dpToPx(activity, 36);
        listPager.setLayoutParams(listPagerParams);

        moreTextView = (TextView) contentView.findViewById(R.id.text_more);
        moreTextView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.moreTextColor));
        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
        moreTextView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.moreBackgroundColor));
        moreTextView.setText(properties.getProperty("MORE"));
        // The "more" text opens the F10 full-screen page, and only for this broker id.
        if (AppConfig.brokerId == 100002) {
            moreTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFullPage("FullOpen_F10", 0, 0, R.id.layout_full_content);
                }
            });
        }

        // Sizes the area tabs and pagers once the scroll view has a height.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The local bottom bar and the navigator's bar follow menuOpen, so only one of them shows.
        contentView.findViewById(R.id.layout_bottom).setVisibility(menuOpen ? View.GONE : View.VISIBLE);

        loadingIndicator.setBottomBarVisible(menuOpen);
        layoutBottomMenuButton = (Button) contentView.findViewById(R.id.layout_bottom_menu);
        // Swaps the local bottom bar for the navigator's and records it in menuOpen.
        layoutBottomMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuOpen = true;
                contentView.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
                pageNavigator.setBottomBarVisible(true);
            }
        });

        layoutBottomShareButton = (Button) contentView.findViewById(R.id.layout_bottom_share);
        layoutBottomShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The visible page is saved as an image named "screenshot" and shared; if saving
                // fails, a confirm dialog reports it.
                if (true == AlertHelper.saveViewScreenshot(contentView, "screenshot")) {

                    AlertHelper.shareScreenshotImage(activity, labels.getProperty("SHARE_DIALOG_TITLE"), "screenshot");

                } else {
                    DialogUtil.createConfirmDialog(activity, labels.getProperty("SCREENSHOT_FAIL"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, false).show();
                }
            }
        });

        layoutBottomAddButton = (Button) contentView.findViewById(R.id.layout_bottom_add);

        layoutBottomPinButton = (Button) contentView.findViewById(R.id.layout_bottom_pin);

        updateTitle();

        // Opens the order popup for the shown stock.
        layoutBottomAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                StockPopup.showOrderPopup(activity, pageNavigator, arguments, stockItems.get(currentIndex), false);
            }
        });

        // List used by the chooser popup on non-Custom pages; taps go to stockListClickListener.
        stockListView = new ListView(activity);
        stockListView.setPadding((int) ViewUtil.dpToPx(activity, 5), 0, (int) ViewUtil.dpToPx(activity, 5), 0);
        stockListView.setDivider(new ColorDrawable(0xff000000));
        stockListView.setDividerHeight((int) ViewUtil.dpToPx(activity, 1));
        stockListView.setCacheColorHint(Color.TRANSPARENT);
        stockListView.setSelection(currentIndex);
        stockListView.setOnItemClickListener(stockListClickListener);

        stockListAdapter = new StockListAdapter();
        stockListView.setAdapter(stockListAdapter);

        // Runs after actionBarView and stockItems are set, since it needs both.
        setupRightMenu();

        stockListPopup = new PopupWindow(stockListView);
        stockListPopup.setFocusable(true);
        stockListPopup.setOutsideTouchable(false);
        // However the popup closes, the title returns to its closed look and titleClicked is
        // cleared.
        stockListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                titleClicked = false;

                titleView.setCompoundDrawables(null, null, moreDownDrawable, null);
                titleView.setTextColor(Color.WHITE);
            }
        });

        ColorDrawable drawable = new ColorDrawable(0xf0505050);
        stockListPopup.setBackgroundDrawable(drawable);

        // Each area listener gives the newly selected page the current stock and refreshes it.
        // onResume attaches them through the tab strips.
        area1PageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                if (!area1Pages.isEmpty()) {
                    area1Pages.get(position).setStockItem(stockItems.get(currentIndex));
                    area1Pages.get(position).onRefresh();
                }
            }

        };

        area2PageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!area2Pages.isEmpty()) {
                    area2Pages.get(position).setStockItem(stockItems.get(currentIndex));
                    area2Pages.get(position).onRefresh();
                }
            }

        };

        area3PageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!area3Pages.isEmpty()) {
                    area3Pages.get(position).setStockItem(stockItems.get(currentIndex));
                    area3Pages.get(position).onRefresh();
                }
            }

        };

        area4PageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!area4Pages.isEmpty()) {
                    area4Pages.get(position).setStockItem(stockItems.get(currentIndex));
                    area4Pages.get(position).onRefresh();
                }
            }
        };

        // Swiping the card strip switches stock: index, shared bundle, title, chooser list and
        // menu codes. No quote request is sent here.
        listPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The card position is used as the stock index directly, since the strip has one
                // card per stock.
                currentIndex = position;
                Bundle b = AlertHelper.getLastStockBundle();

                b.putInt(BundleKeys.KEY_INDEX, currentIndex);
                STKItem item = stockItems.get(currentIndex);
                b.putParcelable(BundleKeys.KEY_ITEM, item);

                updateTitle();

                stockListAdapter.notifyDataSetChanged();

                refreshItemInfo();
            }
        };

        // refresh view if the child fragment exist
        if (getChildFragmentManager().findFragmentById(R.id.layout_full_content) == null) {
            fullContainer.setVisibility(View.INVISIBLE);

            if (getChildFragmentManager().findFragmentById(R.id.layout_content) == null) {
                contentContainer.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.VISIBLE);
            } else {
                contentContainer.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
            }
        } else {
            fullContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
        }

        // Reopens the chooser when it was open before recreation.
        if (titleClicked) {
            titleView.setTextColor(0xff00aeff);
            titleView.setCompoundDrawables(null, null, moreUpDrawable, null);

            if(arguments.getBoolean("Custom")){
                topItemScroll.setVisibility(View.VISIBLE);
            }else{
                stockListView.setSelection(currentIndex);
                stockListPopup.showAsDropDown(actionBarView, 0, 0);
                stockListPopup.update((int) (ViewUtil.getScreenWidth(activity) / 3f), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        NetworkManager socket = NetworkManager.getInstance();
        PublishTelegram tel = PublishTelegram.getInstance();

        // Requests the quote only when the socket for the current stock's key built with true is
        // connected. A later connection result reaches onTelegramResult instead.
        if (socket.isSocketConnected(tel.getTelegramKey(stockItems.get(currentIndex).code, true))) {

            if (customMenuFlag) {
                requestQuote(true);
                customMenuFlag = false;
            } else {
                requestQuote(false);
            }

        }

        // The action bar views live in the support action bar; only the page body is returned.
        return contentView;
    }

    /**
     * Cleans up when the view goes: the bottom bar is hidden, pending handler messages are dropped
     * so none touch old views, push listeners are removed, and the shared stock detail cache is
     * cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        loadingIndicator.setBottomBarVisible(false);

        // A null token removes every pending message and callback of this handler.
        uiHandler.removeCallbacksAndMessages(null);

        // Removes this page's listener, then every listener registered with PushManager.
        PushManager.getInstance().removePushListener(pushListener);
        PushManager.getInstance().removeAllPushListeners();

        StockDetailState.cachedStock = null;
        StockDetailState.cachedCode = null;
        StockDetailState.cachedName = null;
        StockDetailState.cachedFlag = false;
        StockDetailState.cachedData = null;
    }

    /**
     * Pops the bundle pushed in onAttach, under the same EventType condition, so pushes and pops
     * stay paired.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (arguments.getInt("EventType") == EventType.STOCK_DETAIL.ordinal())
            AlertHelper.popStockBundle(stockBundle);
    }

    /**
     * Back closes the drawer first, then child pages, then this page. Unlike the action-bar
     * button, only the full-screen page is asked to handle back. Every back press is consumed;
     * other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                if (((DrawerController) loadingIndicator.getDrawerController()).isOpen()) {
                    ((DrawerController) loadingIndicator.getDrawerController()).close();
                } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {

                    if (fullContainer.getVisibility() == View.VISIBLE) {
                        BaseFragment full = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_full_content);

                        // The full-screen page handled back itself, so nothing else changes.
                        if (full.onKeyDown(keyCode, event)) {
                            return true;
                        } else {
                            fullContainer.setVisibility(View.INVISIBLE);

                            full = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);

                            if (full == null) {
                                currentFunction = null;
                                rightMenuAdapter.notifyDataSetChanged();

                                refreshPages();

                                contentContainer.setVisibility(View.INVISIBLE);
                                scrollView.setVisibility(View.VISIBLE);
                            } else {
                                full.setStockItem(stockItems.get(currentIndex));
                                full.onRefresh();
                                contentContainer.setVisibility(View.VISIBLE);
                            }

                            getChildFragmentManager().popBackStack();

                        }
                    } else {
                        // Only a page over the areas is open: it is popped, and the areas are
                        // refreshed and shown.
                        currentFunction = null;
                        rightMenuAdapter.notifyDataSetChanged();
                        getChildFragmentManager().popBackStack();

                        refreshPages();

                        contentContainer.setVisibility(View.INVISIBLE);
                        scrollView.setVisibility(View.VISIBLE);

                    }
                } else {
                    // With no parent entries left, the menu opens in place of popping.
                    if(getFragmentManager().getBackStackEntryCount() == 0){
                        Bundle b = new Bundle();
                        b.putBoolean("Back", false);
                        openFunction("Menu", b);
                    }else{
                        getFragmentManager().popBackStack();
                    }

                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Marks the connection inactive while the page is paused; onResume marks it active again.
        ConnectionManager.getInstance().setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        ConnectionManager.getInstance().setActive(true);

        // Page listeners go on the tab strips, which pass page changes on to them.
        tabs1.setOnPageChangeListener(area1PageListener);
        tabs2.setOnPageChangeListener(area2PageListener);
        tabs3.setOnPageChangeListener(area3PageListener);
        tabs4.setOnPageChangeListener(area4PageListener);
        listTabs.setOnPageChangeListener(listPageListener);

        // Restores the positions saved in onStop, and moves the card strip to the current stock.
        pager1.setCurrentItem(area1SavedPosition);
        pager2.setCurrentItem(area2SavedPosition);
        pager3.setCurrentItem(area3SavedPosition);
        pager4.setCurrentItem(area4SavedPosition);
        listPager.setCurrentItem(currentIndex);

        // Runs refreshFrame only while the session is enabled.
        if (ActionHub.session.isEnabled()) {
            refreshFrame();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the chooser and menu flags are saved, and onCreate reads them back.
        outState.putBoolean("IsClickName", titleClicked);
        outState.putBoolean("IsMenuOpen", menuOpen);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pager positions are kept in fields across stop and start, and onResume restores them.
        area1SavedPosition = pager1.getCurrentItem();
        area2SavedPosition = pager2.getCurrentItem();
        area3SavedPosition = pager3.getCurrentItem();
        area4SavedPosition = pager4.getCurrentItem();
    }

    /**
     * Rows for the chooser popup: one per stock, with the current stock in a different text color.
     * A holder keeps the name view for reused rows.
     */
    private class StockListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stockItems == null ? 0 : stockItems.size();
        }

        @Override
        public Object getItem(int position) {
            return stockItems == null ? null : stockItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StockListHolder holder;

            if (convertView == null) {
                holder = new StockListHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_stock_detail_popup, parent, false);

                holder.nameView = (DratetoTextView) convertView.findViewWithTag("TextName");
                holder.nameView.setTextSize(ViewUtil.dpToPx(activity, 16));
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setStkItemKey("NAME");
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil
                        .dpToPx(activity, 48)));

                convertView.setTag(holder);
            } else
                holder = (StockListHolder) convertView.getTag();

            // The current stock's row gets one color and all others another.
            holder.nameView.setTextColor(position == currentIndex ? 0xffffff00 : 0xffffffff, true);

            holder.nameView.setSTKItem((STKItem) getItem(position));

            holder.nameView.invalidate();

            return convertView;
        }

        class StockListHolder {
            DratetoTextView nameView;
        }
    }

    /**
     * One card per stock for the card strip. Each card is titled with the stock name and shows
     * three stock fields.
     */
    private class StockCardPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // One card per stock, read live from stockItems.
            return stockItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (stockItems != null && stockItems.size() != 0) {
                return stockItems.get(position).name;
            }
            return "";
        }

        /**
         * Inflates a new card for each position, so the card views are not reused.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup cardView = (ViewGroup) LayoutInflater.from(activity).inflate(LayoutIds.include_card_view_v2, null);
            cardView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.cardBackgroundColor));
            container.addView(cardView);

            // Every child of the card layout must be a DratetoTextView. The first three get fixed
            // keys, and any further child keeps its own key.
            for (int i = 0; i < cardView.getChildCount(); i++) {
                DratetoTextView child = (DratetoTextView) cardView.getChildAt(i);

                if (i == 0) {
                    child.setStkItemKey("DEAL");
                } else if (i == 1) {
                    child.setStkItemKey("TRIANGLE_AND_UPDN_PRICE");
                } else if (i == 2) {
                    child.setStkItemKey("RANGE");
                }

                // Every child shows the stock at this position and is centered at 20dp.
                child.setSTKItem(stockItems.get(position));
                child.setGravity(Gravity.CENTER);
                child.setTextSize(ViewUtil.dpToPx(activity, 20));
                child.invalidate();
            }

            return cardView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Choosing another stock switches to it and closes the popup; tapping the current stock leaves
     * the popup open.
     */
    private AdapterView.OnItemClickListener stockListClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentIndex != position) {
                currentIndex = position;

                switchStock();

                stockListPopup.dismiss();
            }
        }
    };


}
