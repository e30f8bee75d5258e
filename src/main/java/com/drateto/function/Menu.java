/*
 * Shows the app's home menu as a grid of icon-and-title cells read from configuration properties,
 * optionally headed by a full-width pager of HTML ads loaded from the app's private files.
 * onAttach captures the host activity and onCreate fills the menu codes and names. onCreateView
 * then reads the theme, builds the action bar (which also computes the grid metrics), may open a
 * stored start-up menu item, builds the ad pages and returns a RecyclerView whose GridAdapter
 * hands each bind back to overridable Menu methods. The ad pager imitates endless paging over 3000
 * positions starting at AppConfig.currentPage + 1500, and that static index is shared by the pager
 * listener, the expand and collapse callbacks, the back key and the refresh handler. Taps on menu
 * cells and on ad links all end in MenuClickHandler.handleMenuClick with the activity and the
 * IFunction host.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import action.ActionHub;
import app.ad.AdInterface;
import app.ad.AdStatus;
import app.ad.AdWebView;
import observer.ObserverHub;
import app.settings.SettingKeys;
import storage.PreferenceStore;
import app.ui.Analytics;
import app.ui.MarqueeNews;
import app.ui.MenuClickHandler;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;

import com.drateto.function.util.OnFinishService;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PrefKeys;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fragment for the grid menu; subclasses adjust it through the protected hooks (hasHeaderItem,
 * interceptItemClick, interceptBindItem, onItemBound, onContentCreated, bindActionBarViews and the
 * other template methods) instead of replacing the lifecycle methods.
 */
public class Menu extends BaseFragment {
    /**
     * Theme variants whose ordinal-like values are the integers stored under PrefKeys.THEME_MODE,
     * passed to AlertHelper.setBackgroundColorByIndex and switched on in loadDefaultIcon to pick
     * an icon file prefix.
     */
    public enum ThemeMode {
        original(0),
        rich(1),
        clear(2),
        simple(3);

        /**
         * Stored and compared value of the mode; onCreateView maps a stored 1, 2 or 3 back to
         * rich, clear or simple, and anything else to original.
         */
        private final int value;
        ThemeMode(int value) {
            this.value = value;
        }
    }


    // --- Fields (grouped) ----------------------------------------------------
    // Layout / views
    protected Activity activity;
    /**
     * Custom action bar view inflated in initActionBar; the action bar helpers look up their child
     * views in it, and onDestroyView clears its backgrounds.
     */
    protected View actionBarView;
    /**
     * Root vertical layout returned by createContentView, holding the RecyclerView and, when
     * configured, the marquee bar below it.
     */
    protected LinearLayout contentLayout;
    protected RecyclerView recyclerView;
    /**
     * Adapter currently attached to recyclerView; refreshMenu replaces it with a new instance
     * instead of notifying the old one.
     */
    protected GridAdapter gridAdapter;
    /**
     * Grid manager whose vertical scrolling is locked while a body ad is expanded and unlocked
     * when it collapses.
     */
    protected CustomGridLayoutManager gridLayoutManager;
    /**
     * Ad pager created in bindAdItem only when the header is bound with ads available; the ad
     * callbacks, the back key and the refresh handler all dereference it when adExpanded is true
     * or an adapter exists.
     */
    private DratetoViewPager viewPager;
    /**
     * Row of page indicator dots; it stays null when there are fewer than two effective ad pages,
     * and updateDotIndicator then does nothing.
     */
    private LinearLayout dotsLayout;

    // Menu data
    protected java.util.Properties properties;
    /**
     * Parallel to menuNames: the name at index i belongs to the code at index i, and both are
     * filled either by filterMenuItems or by splitting MENU_Code and MENU_Name directly.
     */
    protected String[] menuCodes;
    protected String[] menuNames;
    /**
     * Names of layered background images from MENU_Background, indexed by the same data position
     * as menuCodes.
     */
    protected String[] backgroundNames;
    /**
     * Lazy cache of menu icons indexed by data position, filled by bindMenuItemView; setting it to
     * null (refreshMenu, onDestroyView) makes every icon load again from file on the next bind.
     */
    protected Drawable[] iconDrawables;
    protected Drawable[] themeIconDrawables;

    // Grid layout metrics
    protected int spanCount = 3;
    /**
     * Per-gap height threshold used by computeGridLayout when deciding whether one more row fits.
     */
    protected int gridGap;
    /**
     * Width of a cell's icon area and title, as a fraction of screen width (0.2 on phones, 0.15 on
     * tablets).
     */
    protected int cellSize;
    /**
     * Rough height of one grid row, passed to computeGridLayout as the row size it divides the
     * list height by.
     */
    protected int estimatedCellSize;
    /**
     * Vertical gap between rows computed by computeGridLayout and handed to GridSpacingDecoration.
     */
    protected int gridSpacing;
    protected int cellHeight;
    /**
     * Requested width and height for bitmap subsampling in loadImageDrawable, 1.6 times the action
     * bar height.
     */
    protected int maxIconSize;
    protected int cellPadding;
    protected int sidePadding;
    protected int iconMargin;
    /**
     * Screen height minus the top of the window's visible frame, set in computeLayoutMetrics and
     * reused by loadAdsContent for the body ad height.
     */
    protected int screenHeight;
    protected int actionBarHeight;
    /**
     * Height left for the grid below the action bar, reduced by 45 dp when the marquee bar is
     * shown.
     */
    protected int listHeight;
    /**
     * Title size in dp; two-line titles use half of it with integer division, so 18 gives 9.
     */
    protected int textSize = 18;
    /**
     * Gift ids from GIFT_ID; only the first entry is compared when deciding whether to show the
     * new badge, and the array stays null when the property is absent.
     */
    protected String[] giftIds;

    // Ad paging
    private AdPagerAdapter adPagerAdapter;
    /**
     * One vertical layout per ad id, holding the top ad and, when present, the body ad; the pager
     * adapters index into this list modulo its size.
     */
    private ArrayList<View> pageViews;
    /**
     * Top and body ad views indexed by ad position k, sized to AppConfig.adIds.length; a body
     * entry stays null when that ad has no Body.html.
     */
    private AdWebView[] topAdViews;
    private AdWebView[] bodyAdViews;
    /**
     * Per-ad flags set when the ad's folder contains Title.html or Body.html; bindAdItem needs
     * every top flag set before it builds the pager.
     */
    private boolean[] topAdReady;
    private boolean[] bodyAdReady;
    private String[] topAdUrls;
    private String[] bodyAdUrls;
    /**
     * Collapsed pager height, derived from screen width in loadAdsContent.
     */
    protected int adHeight;
    /**
     * Extra height a body ad grows by when expanded, filling the rest of the screen below the
     * action bar and the top ad.
     */
    protected int bodyAdHeight;
    /**
     * True while the current body ad is expanded; paging and grid scrolling are disabled for as
     * long as it stays true, and the toggle, close, back key and refresh paths each reset it
     * together with both locks.
     */
    public boolean adExpanded = false;

    // Theme
    private ThemeMode themeMode = ThemeMode.original;

    // Callbacks from the ad views: open a link, expand/collapse the body ad, close it
    private final AdInterface adInterface = new AdInterface() {
        @Override
        public void onLinkClick(String url) {
            ((AppCompatActivity) activity).getSupportActionBar().show();
            // The ad's link target is treated as a menu code and opened with an empty name, the
            // same way as a tapped menu cell.
            MenuClickHandler.handleMenuClick(activity, url, "", functionHost, null);
        }

        @Override
        public int onToggle() {
            // Ads without a Body.html have no body view, so the toggle only reports NOT_AVAILABLE
            // for them.
            if (bodyAdViews[AppConfig.currentPage] != null) {
                if (adExpanded) {
                    adExpanded = false;
                    viewPager.setPagingEnabled(true);
                    bodyAdViews[AppConfig.currentPage].animateHeight(viewPager, DisplayUtil.getScreenWidth(activity), adHeight, 250L);
                    // Scrolling the grid back to the first item keeps the header, and with it the
                    // growing ad, at the top of the list before scrolling is locked or unlocked.
                    gridLayoutManager.scrollToPositionWithOffset(0, 0);
                    gridLayoutManager.setScrollEnabled(true);
                } else {
                    adExpanded = true;
                    viewPager.setPagingEnabled(false);
                    // The body page is only loaded when its file exists and the view is not
                    // already showing that URL, so expanding a second time does not reload it.
                    if (bodyAdReady[AppConfig.currentPage] && !(bodyAdUrls[AppConfig.currentPage].equals(bodyAdViews[AppConfig.currentPage].getUrl()))) {
                        bodyAdViews[AppConfig.currentPage].loadUrl(bodyAdUrls[AppConfig.currentPage]);
                    }
                    bodyAdViews[AppConfig.currentPage].animateHeight(viewPager, DisplayUtil.getScreenWidth(activity), adHeight + bodyAdHeight, 250L);
                    gridLayoutManager.scrollToPositionWithOffset(0, 0);
                    gridLayoutManager.setScrollEnabled(false);
                }
                return adExpanded ? AdStatus.EXPANDED : AdStatus.COLLAPSED;
            } else {
                return AdStatus.NOT_AVAILABLE;
            }
        }

        @Override
        public void onClose() {
            if (adExpanded) {
                adExpanded = false;
                viewPager.setPagingEnabled(true);
                bodyAdViews[AppConfig.currentPage].animateHeight(viewPager, DisplayUtil.getScreenWidth(activity), adHeight, 250L);
                gridLayoutManager.scrollToPositionWithOffset(0, 0);
                gridLayoutManager.setScrollEnabled(true);
            }
        }
    };
    
    /**
     * Message code for the ad refresh; as a final field with a constant initializer it can serve
     * as the case label in the handler's switch.
     */
    private final int refreshWhat = 1;

    /**
     * The host activity cast to IFunction in onAttach, so attaching to an activity that does not
     * implement IFunction throws ClassCastException.
     */
    protected IFunction functionHost;

    // --- Behavior ------------------------------------------------------------
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
           
            ((AppCompatActivity) activity).getSupportActionBar().show();
            // The clicked position indexes menuCodes and menuNames directly, with no header
            // offset.
            MenuClickHandler.handleMenuClick(activity, menuCodes[position], menuNames[position], functionHost, null);
        }
    };

    // Flag for circular paging
    protected boolean circularPaging = false;

    /**
     * Rebuilds the ad pager on the main thread when refreshWhat arrives: it collapses an expanded
     * body ad, reloads the ad files into new page views, swaps in a new adapter, re-centers on the
     * current ad and redraws the dots; returning true marks the message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    // A null adapter means the header pager was never built, so there is nothing
                    // to refresh.
                    if (adPagerAdapter != null) {
                        if (adExpanded) {
                            adExpanded = false;
                            viewPager.setPagingEnabled(true);
                            bodyAdViews[AppConfig.currentPage].animateHeight(viewPager, DisplayUtil.getScreenWidth(activity), adHeight, 250L);
                            gridLayoutManager.scrollToPositionWithOffset(0, 0);
                            gridLayoutManager.setScrollEnabled(true);
                        }
                        // loadAdsContent replaces pageViews and all ad arrays, so the old adapter
                        // would still point at the previous list and must be replaced.
                        loadAdsContent();
                        // Detaching the adapter first makes the pager drop its current page views
                        // before the new adapter supplies fresh ones.
                        viewPager.setAdapter(null);
                        adPagerAdapter = new AdPagerAdapter(pageViews);
                        viewPager.setAdapter(adPagerAdapter);
                        adPagerAdapter.notifyDataSetChanged();
                        // Adding 1500 puts the pager in the middle of the 3000 positions so the
                        // user can swipe far in both directions.
                        viewPager.setCurrentItem(AppConfig.currentPage + 1500);
                        viewPager.invalidate();
                        if (dotsLayout != null) {
                            dotsLayout.removeAllViews();
                            // With fewer than three ads and circularPaging on, one more dot is
                            // drawn; for example two ads give three dots, while three ads give
                            // three dots either way.
                            int effectiveAdCount = AppConfig.adCount < 3 && circularPaging ? AppConfig.adCount + 1 : AppConfig.adCount;
                            if (effectiveAdCount > 1) {
                                dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
                                dotsLayout.setGravity(Gravity.CENTER);
                                LinearLayout.LayoutParams dotsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(activity, 12));
                                dotsLayout.setLayoutParams(dotsParams);
                                for (int i = 0; i < effectiveAdCount; i++) {
                                    ImageView dot = new ImageView(activity);
                                    dot.setBackgroundResource(DrawableIds.ic_dot_gray);
                                    LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams((int) DisplayUtil.dpToPx(activity, 8), (int) DisplayUtil.dpToPx(activity, 8));
                                    dotParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 2);
                                    dotParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 2);
                                    dotParams.topMargin = (int) DisplayUtil.dpToPx(activity, 2);
                                    dotsLayout.addView(dot, dotParams);
                                }
                                updateDotIndicator(AppConfig.currentPage);
                            }
                        }
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Keeps the pager away from the ends of its 3000 positions and keeps AppConfig.currentPage,
     * the dots and the lazily loaded top ads in step with the visible page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
           
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Only a fully settled scroll (zero offset) on position 900 or 2100 triggers the jump
            // back to 1500, done without animation so the user sees no movement.
            if (arg1 == 0.0f) {
                if (arg0 == 900) {
                    viewPager.setCurrentItem(1500, false);
                } else if (arg0 == 2100) {
                    viewPager.setCurrentItem(1500, false);
                }
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // Maps the pager position to an ad index the same way the adapter picks the page,
            // modulo the number of pages. For 2 ads, position 1502 gives 1502 % 2 = 0.
            int effectivePosition = arg0 % pageViews.size();
            // An index without an ad view only updates the dots, and AppConfig.currentPage
            // keeps the last real ad.
            if (effectivePosition >= topAdViews.length) {
                updateDotIndicator(effectivePosition);
            } else if (topAdViews[effectivePosition] != null) {
                // Tells the ad view it became visible before its page may be loaded.
                topAdViews[effectivePosition].onPageShown();
                // The top page is loaded only when Title.html exists and the view is not already
                // on that URL, so swiping back and forth does not reload it.
                if (topAdReady[effectivePosition] && !(topAdUrls[effectivePosition].equals(topAdViews[effectivePosition].getUrl()))) {
                    topAdViews[effectivePosition].loadUrl(topAdUrls[effectivePosition]);
                }
                updateDotIndicator(effectivePosition);
                AppConfig.currentPage = effectivePosition;
            }
        }
    };


    // --- Lifecycle ------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       
        // When the session uses a toolbar inset, the flag container is pushed down by the toolbar
        // height while the toolbar is visible, or by 0 when the toolbar is gone or absent; the
        // other three sides are passed as -1.
        super.onActivityCreated(savedInstanceState);

        if (ActionHub.session.useToolbarInset()) {
            Object flagContainer = ActionHub.dispatcher.getTargetLayout(activity);
            if (ActionHub.dispatcher.isLayoutReady(flagContainer)) {
                int flagTop = 0;
                if (functionHost.getToolbar() != null) {
                    flagTop = (functionHost.getToolbar().getVisibility() == View.GONE) ? 0 : getResources().getDimensionPixelSize(DimenIds.toolbar_height);
                }
                ActionHub.dispatcher.setMargins(flagContainer, -1, flagTop, -1, -1);
            }
        }

        if (savedInstanceState != null) {
            String temp = AppConfig.appCode;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code triggers the ad refresh, and it is posted through the handler so
        // the rebuild runs after the result callback has returned.
        switch (requestCode) {
            case 900001:
                handler.sendEmptyMessage(refreshWhat);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
       
        super.onAttach(activity);
        // Every later step reads this field and functionHost, so onAttach has to run before
        // onCreate and onCreateView, as the fragment lifecycle ensures.
        this.activity = activity;
        functionHost = (IFunction) activity;

        // Requests a garbage collection from the runtime, which treats it only as a hint.
        System.gc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);

        // The dispatcher is set up with the activity before anything else in this fragment asks it
        // for layouts, anchors or backgrounds.
        ActionHub.dispatcher.setup(activity);

        if (ActionHub.session.isGuideEnabled()) {
            PreferenceStore prefStore = new PreferenceStore(activity);
            prefStore.load();
            // The guide is shown only while GUIDE_FIRST_SHOW is true (true when unset) and the
            // flag is then stored as false, so it appears once.
            if (prefStore.getBoolean(PrefKeys.GUIDE_FIRST_SHOW, true)) {
                // Inflate the guide view
                showGuideOverlay();
                prefStore.putBoolean(PrefKeys.GUIDE_FIRST_SHOW, false);
            }
        }

        // With QAC_Enable set to Y the menu goes through filterMenuItems; otherwise codes and
        // names are split as configured, and both properties must then be present or split throws
        // NullPointerException.
        if (ConfigLoader.getProperties(activity)
                .getProperty("QAC_Enable", "N").equals("Y")) {
            filterMenuItems();
        }
        else {
            menuCodes = ConfigLoader.getProperties(activity)
                    .getProperty("MENU_Code").split(",");
            menuNames = ConfigLoader.getProperties(activity)
                    .getProperty("MENU_Name").split(",");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
        // A stored theme of 1, 2 or 3 selects rich, clear or simple, and any other value,
        // including the default 0, selects original; if reading fails the stored value is reset to
        // original's 0.
        if(AppConfig.themeEnabled){
            PreferenceStore prefStore = new PreferenceStore(activity);
            prefStore.load();
            try{
                int temp = prefStore.getInt(PrefKeys.THEME_MODE, 0);
                if(temp==1){
                    themeMode = ThemeMode.rich;
                }else if(temp==2){
                    themeMode = ThemeMode.clear;
                }else if(temp==3) {
                    themeMode = ThemeMode.simple;
                }else {
                    themeMode = ThemeMode.original;
                }
            }catch (Exception e){
                e.printStackTrace();
                themeMode = ThemeMode.original;
                prefStore.putInt(PrefKeys.THEME_MODE, ThemeMode.original.value);
            }
        }

        // 取得properties
        properties = ConfigLoader.getProperties(activity);


        // initActionBar also runs computeLayoutMetrics, which sets screenHeight and
        // actionBarHeight; loadAdsContent below uses both for the body ad height, so this order
        // must stay.
        ActionBar actionBar = initActionBar(inflater, container);
        // In app mode 3 the first run opens MENU_I12 and marks IS_FIRST_RUN false, and later runs
        // open the stored start-up item; in other modes needExecuteCode is cleared, so
        // handleExecuteCode has nothing to do.
        if (AppConfig.appMode == 3) {
            String isFirstRun = PrefUtil.getString(activity, "IS_FIRST_RUN");
            if(isFirstRun != null && isFirstRun.equals("false")){
                handleExecuteCode();
            }else {
                PrefUtil.putString(activity, "IS_FIRST_RUN", "false");
                actionBar.show();
                MenuClickHandler.handleMenuClick(activity, "MENU_I12", "", functionHost, null);
            }
        } else {
            PrefUtil.putString(activity, "IS_FIRST_RUN", "false");
            AppConfig.needExecuteCode = false;
        }

        loadAdsContent();

        backgroundNames = ConfigLoader.getProperties(activity)
                .getProperty("MENU_Background", "")
                .split(",");

        // giftIds stays null without GIFT_ID, and bindMenuItemView checks for that before
        // comparing.
        if (properties.getProperty("GIFT_ID") != null) {
            giftIds =
                    properties.getProperty("GIFT_ID").split(",");
        }

        // Subclass hook that runs after menu data, ads and metrics are ready but before the
        // content view is built.
        onContentCreated();

        // 建立顯示內容畫面
        return createContentView(inflater, container);
    }

    @Override
    public void onDestroyView() {
       
        super.onDestroyView();

        // Dropping the icon caches makes the next onCreateView load all icons from file again.
        iconDrawables = null;
        themeIconDrawables = null;

        PreferenceStore prefStore = new PreferenceStore(activity);
        prefStore.load();
        // Resets the stored pager page to the first page each time this menu's view is destroyed.
        prefStore.putInt("FinanceListViewPagerCurrentPage", 0);

        // Clearing backgrounds leaves the destroyed views holding no drawables.
        if (contentLayout != null) contentLayout.setBackground(null);

        if (actionBarView != null) {
            actionBarView.findViewById(IdRes.actionbar_right).setBackground(null);
            actionBarView.setBackground(null);
        }

    }

    @Override
    public void onResume() {
       
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key only collapses an expanded body ad and consumes the event; the bounds and
        // null checks guard the current-page lookup, and every other case goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (properties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y")) {
                if (ObserverHub.settingsStore.getBoolean(SettingKeys.ADS_ENABLED, false)) {
                    if (bodyAdViews != null && bodyAdViews.length > AppConfig.currentPage && bodyAdViews[AppConfig.currentPage] != null && adExpanded) {
                        adExpanded = false;
                        viewPager.setPagingEnabled(true);
                        bodyAdViews[AppConfig.currentPage].animateHeight(viewPager, DisplayUtil.getScreenWidth(activity), adHeight, 250L);
                        gridLayoutManager.scrollToPositionWithOffset(0, 0);
                        gridLayoutManager.setScrollEnabled(true);
                        return true;
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
       
        String temp = AppConfig.appCode;
        super.onSaveInstanceState(savedInstanceState);
    }


    // --- GridAdapter inner class ---
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ItemViewHolder> {
        public String[] codes;
        public String[] names;
        public String[] backgroundNames;
        public Drawable[] layeredIcons;
        public Drawable[] defaultIcons;
        public RecyclerView recyclerView;
        public boolean hasHeader = true;
        /**
         * Most recent view inflated by onCreateViewHolder.
         */
        View lastView;

        public GridAdapter() {
            // The header setting is captured once when the adapter is created, so a subclass's
            // hasHeaderItem result must not change during the adapter's life.
            this.hasHeader = Menu.this.hasHeaderItem();
        }

        @Override
        public int getItemCount() {
            // Start with the number of menu items
            int itemCount = names.length;

            // If there's a header, increase the item count by 1
            if (hasHeader) {
                itemCount++;
            }

            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            return resolveViewType(position);
        }

        /**
         * Also used by the span lookup in createContentView, so the header row and the full-width
         * span stay in agreement.
         */
        public int resolveViewType(int position) {
            if (hasHeader && position == 0) {
                return 0; // ad header
            }
            return 1;     // menu item
        }

        public int toDataIndex(int adapterPosition) {
            // Reads hasHeaderItem() at call time rather than the captured hasHeader field; both
            // come from the same method.
            return hasHeaderItem() ? adapterPosition - 1 : adapterPosition;
        }

        @Override
        public void onBindViewHolder(GridAdapter.ItemViewHolder holder, int position) {
            // A subclass that returns true takes over the whole bind, and onItemBound is then
            // skipped as well.
            if (interceptBindItem(this, holder, position)) {
                return;
            }

            switch (holder.viewType) {
                case 0:
                    // The ad row's layout is invalidated after the pager and dots may have been
                    // added to it.
                    bindAdItem(this, holder, position).adsLayout.invalidate();
                    break;
                default:
                    bindMenuItemView(this, holder, position);
                    break;
            }

            // Runs after every default bind of either view type, letting subclasses adjust the
            // finished cell.
            onItemBound(this, holder, position);
        }

        @Override
        public GridAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types inflate the same layout; the holder then shows or hides its parts
            // according to the type.
            lastView = createItemView(parent, viewType);
            return new GridAdapter.ItemViewHolder(lastView, viewType);
        }

        /**
         * Stores the given arrays as they are; later changes to those arrays show up in this
         * adapter.
         */
        public void setData(String[] codes, String[] backgroundNames, String[] names) {
            this.codes = codes;
            this.backgroundNames = backgroundNames;
            this.names = names;
        }

        public void setDataWithRecycler(String[] codes, String[] backgroundNames, String[] names, RecyclerView recyclerView) {
            this.codes = codes;
            this.backgroundNames = backgroundNames;
            this.names = names;
            this.recyclerView = recyclerView;
        }

        /**
         * Gives the holder's listeners the enclosing Menu so they can call its overridable hooks.
         */
        final Menu getMenu() { return Menu.this; }

        /**
         * Holder for both the ad header and menu cells; the constructor looks up the shared
         * layout's views and sets their visibility for the type, and it also acts as the cell's
         * click and long-click listener.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            /**
             * Adapter position of the last bind, including the header offset.
             */
            public int position;
            public int viewType;
            public LinearLayout adsLayout;
            public LinearLayout itemLayout;
            public RelativeLayout iconLayout;
            public ImageView iconView;
            public DratetoTextView titleView;
            public DratetoTextView subtitleView;
            public ImageView newIconView;
            View itemRoot;

            public ItemViewHolder(View v, int viewType) {
                super(v);
                this.viewType = viewType;

                switch (viewType) {
                    case 0:
                        // The header row gets no click listeners, so taps reach only the pager and
                        // ad views inside it.
                        v.setOnClickListener(null);
                        v.setOnLongClickListener(null);

                        itemLayout = (LinearLayout) v.findViewById(IdRes.menu_item);
                        adsLayout = (LinearLayout) v.findViewById(IdRes.menu_ads_layout);
                        adsLayout.setVisibility(View.VISIBLE);

                        iconLayout = (RelativeLayout) v.findViewById(IdRes.menu_iconlayout);
                        iconLayout.setVisibility(View.GONE);
                        iconView = (ImageView) v.findViewById(IdRes.menu_iv);
                        iconView.setVisibility(View.GONE);
                        titleView = (DratetoTextView) v.findViewById(IdRes.menu_tv);
                        titleView.setVisibility(View.GONE);
                        subtitleView = (DratetoTextView) v.findViewById(IdRes.menu_tv_2);
                        if (subtitleView != null) subtitleView.setVisibility(View.GONE);
                        newIconView = (ImageView) v.findViewById(IdRes.menu_new_icon);

                        // The new badge is sized 26 by 13 dp with a 5 dp top margin and starts
                        // hidden for both types.
                        newIconView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 13);
                        newIconView.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 26);
                        ((RelativeLayout.LayoutParams) newIconView.getLayoutParams()).setMargins(0, (int) DisplayUtil.dpToPx(activity, 5), 0, 0);
                        newIconView.setVisibility(View.GONE);

                        v.setTag(this);
                        break;
                    case 1:
                        v.setOnClickListener(this);
                        v.setOnLongClickListener(this);

                        itemLayout = (LinearLayout) v.findViewById(IdRes.menu_item);
                        // Menu cells look up and hide the ads layout only when the adapter has a
                        // header.
                        if (hasHeader) {
                            adsLayout = (LinearLayout) v.findViewById(IdRes.menu_ads_layout);
                            adsLayout.setVisibility(View.GONE);
                        }

                        iconLayout = (RelativeLayout) v.findViewById(IdRes.menu_iconlayout);
                        iconLayout.setVisibility(View.VISIBLE);
                        iconView = (ImageView) v.findViewById(IdRes.menu_iv);
                        iconView.setVisibility(View.VISIBLE);
                        titleView = (DratetoTextView) v.findViewById(IdRes.menu_tv);
                        titleView.setVisibility(View.VISIBLE);
                        subtitleView = (DratetoTextView) v.findViewById(IdRes.menu_tv_2);
                        if (subtitleView != null) subtitleView.setVisibility(View.GONE);
                        newIconView = (ImageView) v.findViewById(IdRes.menu_new_icon);

                        newIconView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 13);
                        newIconView.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 26);
                        ((RelativeLayout.LayoutParams) newIconView.getLayoutParams()).setMargins(0, (int) DisplayUtil.dpToPx(activity, 5), 0, 0);
                        newIconView.setImageResource(DrawableIds.menu_icon_new);
                        newIconView.setVisibility(View.GONE);

                        v.setTag(this);

                        if(AppConfig.themeEnabled){
                            // In themed mode each cell is one 5.5th of the screen height tall, for
                            // example 2200 px gives 400 px.
                            v.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) / 5.5f);
                        }
                        // Only menu cells keep itemRoot; bindMenuItemView sets its background in
                        // themed mode.
                        itemRoot = v;
                        break;
                }
            }

            @Override
            public void onClick(View v) {
                // A subclass that returns true handles the tap itself and nothing else runs.
                if (getMenu().interceptItemClick(v, GridAdapter.this)) {
                    return;
                }
                RecyclerView.ViewHolder isViewHolder = Menu.this.recyclerView.getChildViewHolder(v);
                ((AppCompatActivity) activity).getSupportActionBar().show();
                // The header row is subtracted so the index matches codes and menuNames; for
                // example adapter position 4 with a header opens data item 3.
                int adapterPosition = GridAdapter.this.hasHeader ? isViewHolder.getAdapterPosition() - 1 : isViewHolder.getAdapterPosition();
                getMenu().trackMenuCode(codes[adapterPosition]);

                // The code comes from the adapter's array and the name from the Menu's array, so
                // both must list items in the same order.
                getMenu().openMenuItem(adapterPosition, codes[adapterPosition], getMenu().menuNames[adapterPosition], null);
            }

            @Override
            public boolean onLongClick(View v) {
                // The result of the subclass hook is returned directly; the default false leaves
                // the long click unhandled.
                return getMenu().interceptItemLongClick(v, GridAdapter.this);
            }
        }
    }

    /**
     * Gives every cell bottom spacing and the first row top spacing when there is no header; in
     * themed mode fixed small offsets on all four sides replace both.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        int itemSpacing;
        int columns;

        public GridSpacingDecoration(int columnSpacing, int cols) {
            super();
            // A spacing of -1 or less leaves itemSpacing at 0.
            if (columnSpacing > -1) itemSpacing = columnSpacing;
            columns = cols;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = itemSpacing;
            // Layout position divided by the column count gives the row, so with three columns
            // positions 0 to 2 form row 0.
            if (!hasHeaderItem() && parent.getChildLayoutPosition(view) / columns == 0) {
                outRect.top = itemSpacing; //top row spacing
            } else {
                outRect.top = 0;
            }

            if(AppConfig.themeEnabled){
                outRect.top = 2;
                outRect.bottom = 2;
                outRect.left = 4;
                outRect.right = 4;
            }
        }
    }

    @Override
    public void refreshMenu(String additional) {
        // Unlike onCreate, the refresh always runs filterMenuItems whatever QAC_Enable says, then
        // rebuilds the adapter so the icon cache restarts from the new list.
        super.refreshMenu(additional);

        filterMenuItems();
        iconDrawables = null;
        gridAdapter = new GridAdapter();
        gridAdapter.setData(menuCodes, backgroundNames, menuNames);
        recyclerView.setAdapter(gridAdapter);
    }

    protected void onContentCreated() {
    }

    /**
     * Default is to show the ad header row; subclasses can return false to start the grid with
     * menu cells.
     */
    protected boolean hasHeaderItem() {
        return true;
    }

    /**
     * Derives grid sizes from the screen. Example for a phone 1080 px wide: gridGap 108, cellSize
     * 216, three columns, cellPadding 54 and estimatedCellSize 216 + 71 = 287, which goes with
     * listHeight to computeGridLayout.
     */
    protected void computeLayoutMetrics() {
        int screenWidth = (int) DisplayUtil.getScreenWidth(activity);
        DisplayUtil.getScreenHeight(activity);

        Rect visibleRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);

        int isScreenHeight = (int) DisplayUtil.getScreenHeight(activity);
        // The top of the visible display frame is subtracted, for example a status bar area,
        // leaving the height the window can use.
        this.screenHeight = isScreenHeight - visibleRect.top;

        actionBarHeight = (int) activity.getResources().getDimension(DimenIds.actionbar_height);
        maxIconSize = (int) (actionBarHeight * 1.6);
        listHeight = this.screenHeight - actionBarHeight;

        // The marquee bar added under the grid takes 45 dp, so that much is removed from the
        // grid's height.
        if (properties.containsKey("USE_MARQUEE") && properties.getProperty("USE_MARQUEE").equals("Y")) {
            listHeight -= DisplayUtil.dpToPx(activity, 45);
        }

        // The is_pad boolean resource switches to smaller gaps and cells with four columns.
        if (activity.getResources().getBoolean(BoolRes.is_pad)) {
            gridGap = (int) (0.08 * screenWidth);
            cellSize = (int) (screenWidth * 0.15);
            spanCount = 4;
        } else {
            gridGap = (int) (0.1 * screenWidth);
            cellSize = (int) (screenWidth * 0.2);
            spanCount = 3;
        }

        sidePadding = 0;
        iconMargin = (int) (actionBarHeight * 0.5);

        cellPadding = cellSize / 4;
        estimatedCellSize = (cellSize - sidePadding) + (int) (cellPadding * 1.33f);
        computeGridLayout(estimatedCellSize, listHeight);
    }

    protected void trackMenuCode(String code) {
        // Overridable so subclasses can report menu taps differently.
        Analytics.getInstance().trackMenu(code);
    }

    /**
     * Default lets every tap go through; a subclass returns true to consume it.
     */
    protected boolean interceptItemClick(View view, GridAdapter adapter) {
        return false;
    }

    protected boolean interceptItemLongClick(View view, GridAdapter adapter) {
        return false;
    }

    // Opens the menu item stored as the app's start-up target, selecting the stored sub tab first
    protected void handleExecuteCode() {
        // The flag is cleared before any work so the stored item is opened at most once per
        // setting of needExecuteCode.
        if (true == AppConfig.needExecuteCode) {
            AppConfig.needExecuteCode = false;

            PreferenceStore prefStore = new PreferenceStore(activity);
            prefStore.load();

            String prefKey;
            String prefSubKey;

            // The stored start-up code is kept per app code and app variant.
            prefKey = "APP_EXCUTE_CODE_" + AppConfig.appCode + "_" + AppConfig.appVariant;
            String excuteCode = prefStore.getString(prefKey, "");

            // An empty code or MAIN means staying on the menu, so nothing is opened.
            if (excuteCode != null && !excuteCode.isEmpty() && !excuteCode.equals("MAIN")) {

                // For codes with sub tabs, the stored sub code is looked up case-insensitively in
                // that screen's configured code list, and the index of the first match is stored
                // for the screen; with no sub code or no match nothing is stored.
                if (excuteCode.equals("MENU_I2")
                        || excuteCode.equals("C_MENU_5")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    String[] classStrs;
                    if (subCode != null) {

                        // Brand 100002 takes its list from CN_Code, other brands from the first
                        // entry of the market code lists.
                        if (AppConfig.brandId == 100002) {
                            classStrs = ConfigLoader.getProperties(activity)
                                    .getProperty("CN_Code", "")
                                    .split(",");
                            ConfigLoader.getProperties(activity)
                                    .getProperty("CN_Name", "")
                                    .split(",");
                        } else {
                            classStrs = AlertHelper.getMarketCodes(activity)[0]
                                    .split(",");
                        }

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt("TypeQuoteThreeMarketClickPosition", i);
                                break;
                            }
                        }
                    }
                } else if (excuteCode.equals("C_MENU_3")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    String[] classStrs;
                    if (subCode != null) {

                        if (AppConfig.brandId == 100002) {
                            classStrs = ConfigLoader.getProperties(activity)
                                    .getProperty("HOT_Code", "")
                                    .split(",");
                            ConfigLoader.getProperties(activity)
                                    .getProperty("HOT_Name", "")
                                    .split(",");
                        } else {
                            classStrs = AlertHelper.getMarketCodes(activity)[0]
                                    .split(",");
                        }

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt("TypeQuoteThreeMarketClickPosition", i);
                                break;
                            }
                        }
                    }
                } else if (excuteCode.equals("MENU_I3")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    // MENU_I3 stores the sub code itself as a GID string, or 1 when no sub code is
                    // stored.
                    if (subCode == null) {
                        PrefUtil.putString(activity, "GID_" + AppConfig.appCode + "_" + AppConfig.appVariant, "1");
                    } else {
                        PrefUtil.putString(activity, "GID_" + AppConfig.appCode + "_" + AppConfig.appVariant, subCode);
                    }

                } else if (excuteCode.equalsIgnoreCase("MENU_I6")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    if (subCode != null) {

                        // Read without a default, so INTERNATIONAL_Code has to be configured
                        // whenever this code and a sub code are stored; the same holds for the
                        // other lists read without a default below.
                        String[] classStrs = ConfigLoader.getProperties(activity)
                                .getProperty("INTERNATIONAL_Code")
                                .split(",");

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt("INTERNATION_TAB_INDEX", i);
                                break;
                            }
                        }
                    }

                } else if (excuteCode.equalsIgnoreCase("MENU_I9")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;

                    String subCode = prefStore.getString(prefSubKey, null);
                    if (subCode != null) {

                        // After hours the sub code is matched against the after-hours code list
                        // instead of the market detail list.
                        String key = AppConfig.isAfterHours() ? "AFTER_HOUR_DATA_MENU_CODE" : "MARKET_DETAIL_MENU_Code";

                        String[] classStrs = ConfigLoader.getProperties(activity)
                                .getProperty(key)
                                .split(",");

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt("AFTER_MARKET_INFO_TAB_INDEX", i);
                                break;
                            }
                        }
                    }

                } else if (excuteCode.equalsIgnoreCase("MENU_I18")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    if (subCode != null) {

                        String[] classStrs = ConfigLoader.getProperties(activity)
                                .getProperty("MENU_I18_Code2")
                                .split(",");

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt("STOCK_OPTION_TAB_INDEX", i);
                                break;
                            }
                        }
                    }

                } else if (excuteCode.equalsIgnoreCase("MENU_I22")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    if (subCode != null) {

                        String[] classStrs = ConfigLoader.getProperties(activity)
                                .getProperty("MENU_I22_Code")
                                .split(",");

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt("FINANCE_TOOL_TAB_INDEX", i);
                                break;
                            }
                        }
                    }

                } else if (excuteCode.equalsIgnoreCase("MENU_I25")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    if (subCode != null) {

                        String[] classStrs = ConfigLoader.getProperties(activity)
                                .getProperty("SMART_ITEM_CODE")
                                .split(",");

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt("SMART_CHOOSE_STOCK_TAB_INDEX", i);
                                break;
                            }
                        }
                    }

                } else if (excuteCode.equalsIgnoreCase("MENU_I15")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    if (subCode != null) {

                        String[] classStrs = ConfigLoader.getProperties(activity)
                                .getProperty("MENU_I15_Code")
                                .split(",");

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt("DECISION_TAB_INDEX", i);
                                break;
                            }
                        }
                    }

                } else if (excuteCode.equalsIgnoreCase("MENU_I30")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    if (subCode != null) {

                        String[] classStrs = ConfigLoader.getProperties(activity)
                                .getProperty("Mail_Center_Code")
                                .split(",");

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt("PERSONAL_MESSAGE_TAB_INDEX", i);
                                break;
                            }
                        }
                    }
                } else if (excuteCode.equalsIgnoreCase("C_MENU_4")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    if (subCode != null) {

                        String[] classStrs = ConfigLoader.getProperties(activity)
                                .getProperty("MESSAGE_Code")
                                .split(",");

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt(PrefKeys.MESSAGE_TAB_INDEX, i);
                                break;
                            }
                        }
                    }

                }else if (excuteCode.equalsIgnoreCase("C_MENU_2")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    if (subCode != null) {

                        String[] classStrs = ConfigLoader.getProperties(activity)
                                .getProperty("CHARATERISTIC_Code")
                                .split(",");

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt(PrefKeys.CHARACTERISTIC_TAB_INDEX, i);
                                break;
                            }
                        }
                    }

                } else if (excuteCode.equalsIgnoreCase("MENU_I7")) {
                    prefSubKey = "APP_EXCUTE_SUB_CODE_" + AppConfig.appCode
                            + "_" + AppConfig.appVariant;
                    String subCode = prefStore.getString(prefSubKey, null);
                    if (subCode != null) {

                        String[] classStrs = ConfigLoader.getProperties(activity)
                                .getProperty("NEWS_Code")
                                .split(",");

                        for (int i = 0; i < classStrs.length; i++) {
                            if (classStrs[i].equalsIgnoreCase(subCode)) {
                                prefStore.putInt(PrefKeys.NEWS_TAB_INDEX, i);
                                break;
                            }
                        }
                    }

                }

                ((AppCompatActivity) activity).getSupportActionBar().show();
                // The action bar is shown first and the stored code is opened with an empty name,
                // even when no sub-tab index was found.
                MenuClickHandler.handleMenuClick(activity, excuteCode, "", functionHost, null);
            }
        }
    }

    protected void openMenuItem(int position, String code, String name, Bundle extras) {
        // The default ignores the position and forwards straight to MenuClickHandler; subclasses
        // receive it for their own use.
        MenuClickHandler.handleMenuClick(activity, code, name, functionHost, extras);
    }

    private void loadAdsContent() {

        // Ads are only built when the configuration allows ads, the user setting enables them,
        // AppConfig enables them and at least one ad is counted.
        if (properties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y")) {
            if (ObserverHub.settingsStore.getBoolean(SettingKeys.ADS_ENABLED, false)) {
                if (AppConfig.adsEnabled) {
                    if (AppConfig.adCount > 0) {
                        try {
                            // Load ads content.
                            String sdcardPath = activity.getFilesDir().getPath();
                            // All ad arrays are sized to the number of ad ids, not to adCount, and
                            // are replaced on each call.
                            topAdReady = new boolean[AppConfig.adIds.length];
                            bodyAdReady = new boolean[AppConfig.adIds.length];
                            topAdUrls = new String[AppConfig.adIds.length];
                            bodyAdUrls = new String[AppConfig.adIds.length];

                            // For each ad id the ads folder is scanned for a folder with that
                            // exact name; containing Title.html marks the top ad ready and
                            // containing Body.html marks the body ad ready.
                            for (int k = 0; k < AppConfig.adIds.length; k++) {
                                String adId = String.valueOf(AppConfig.adIds[k]);
                                File f = new File(sdcardPath + "/ads/");
                                if (f.exists() && f.isDirectory()) {
                                    boolean adPathExist = false;
                                    for (File subF : f.listFiles()) {
                                        if (subF.getName().equals(adId)) {
                                            for (File ff : subF.listFiles()) {
                                                if (ff.getName().equals("Title.html")) {
                                                    topAdReady[k] = true;
                                                    adPathExist = true;
                                                    break;
                                                }
                                            }
                                        }
                                        // Scanning stops at the first matching folder once the
                                        // file has been found.
                                        if (adPathExist) break;
                                    }
                                }
                                f = new File(sdcardPath + "/ads/");
                                if (f.exists() && f.isDirectory()) {
                                    boolean adPathExist = false;
                                    for (File subF : f.listFiles()) {
                                        if (subF.getName().equals(adId)) {
                                            for (File ff : subF.listFiles()) {
                                                if (ff.getName().equals("Body.html")) {
                                                    bodyAdReady[k] = true;
                                                    adPathExist = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (adPathExist) break;
                                    }
                                }
                            }

                            pageViews = new ArrayList<View>();
                            // The top ad keeps an 80 to 375 ratio to screen width plus one pixel;
                            // for a 1080 px wide screen that is 230 + 1 = 231 px.
                            adHeight = (int) (DisplayUtil.getScreenWidth(activity) * 80.0f / 375.0f) + 1;
                            Math.ceil(DisplayUtil.getScreenWidth(activity) * 100.0f / 375.0f);

                            // Uses screenHeight and actionBarHeight from computeLayoutMetrics; for
                            // example 2100 - 168 - 231 = 1701 px for the body ad.
                            bodyAdHeight = screenHeight - actionBarHeight - adHeight;

                            new File(sdcardPath + "/ads/");

                            topAdViews = new AdWebView[topAdReady.length];
                            bodyAdViews = new AdWebView[topAdReady.length];

                            // One page is built for every ad id whether or not its top file was
                            // found; bindAdItem checks readiness before showing the pager.
                            for (int k = 0; k < topAdReady.length; k++) {
                                LinearLayout layout = new LinearLayout(activity);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                topAdViews[k] = new AdWebView(activity);
                                LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity), adHeight);
                                topAdViews[k].setPadding(0, 0, 0, 0);
                                // Each view carries its ad id, its mid and its position k in the
                                // pager.
                                topAdViews[k].setId(AppConfig.adIds[k]);
                                topAdViews[k].setMId(AppConfig.adMids[k]);
                                topAdViews[k].setAdsPos(k);
                                topAdViews[k].setLayoutParams(adParams);
                                topAdViews[k].setBackgroundColor(Color.TRANSPARENT);

                                // Rebuilding the pages always starts with the body ad collapsed.
                                adExpanded = false;
                                topAdUrls[k] = "file://" + sdcardPath + "/ads/" + AppConfig.adIds[k] + "/Title.html";

                                layout.addView(topAdViews[k]);

                                if (bodyAdReady[k]) {
                                    bodyAdViews[k] = new AdWebView(activity);

                                    LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity), bodyAdHeight);
                                    bodyAdViews[k].setPadding(0, 0, 0, 0);
                                    bodyAdViews[k].setId(AppConfig.adIds[k]);
                                    bodyAdViews[k].setMId(AppConfig.adMids[k]);
                                    bodyAdViews[k].setAdsPos(k);
                                    bodyAdViews[k].setIsBody(true);

                                    // JavaScript is enabled only for body pages, not for the top
                                    // ad views.
                                    bodyAdViews[k].getSettings().setJavaScriptEnabled(true);
                                    bodyAdViews[k].setLayoutParams(bodyParams);
                                    bodyAdViews[k].setBackgroundColor(Color.TRANSPARENT);
                                    bodyAdUrls[k] = "file://" + sdcardPath + "/ads/" + AppConfig.adIds[k] + "/Body.html";

                                    layout.addView(bodyAdViews[k]);
                                    // The callbacks are attached only to ads that have a body
                                    // page, so link clicks and toggles from top-only ads are not
                                    // forwarded.
                                    if (topAdViews[k] != null) {
                                        topAdViews[k].setAdsInterface(adInterface);
                                    }
                                    if (bodyAdViews[k] != null) {
                                        bodyAdViews[k].setAdsInterface(adInterface);
                                    }

                                }
                                // The tag names each page Ads plus its position, for example Ads0.
                                layout.setTag("Ads" + k);
                                pageViews.add(layout);
                            }
                        } catch (Exception e) {
                            // Any failure while reading the folder or building views is printed
                            // and the rest of the setup is skipped, keeping whatever arrays were
                            // already assigned.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    // --- Template methods ------------------------------------------------------
    protected ActionBar initActionBar(LayoutInflater inflater, ViewGroup container) {
        // Switches the support action bar to a custom view with no home, title or background of
        // its own, then lets the host reset and refresh its action bar state.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);

        // Layout metrics are computed here because this runs before loadAdsContent and
        // createContentView, which depend on them.
        computeLayoutMetrics();
        functionHost.resetActionBar();
        functionHost.setHomeEnabled(false);
        functionHost.refreshActionBar();

        // Inflated against the container for layout parameters only, without attaching, since the
        // action bar takes it as its custom view.
        actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        bindActionBarViews(actionBarView);

        actionBar.setCustomView(actionBarView);
        return actionBar;
    }

    /**
     * Default action bar setup: header background, centered app name, hidden left view and the
     * exit button on the right; subclasses override it to change any part.
     */
    protected void bindActionBarViews(View customView) {
        applyActionBarBackground(DrawableIds.header_2px);
        setupActionBarTitle(IdRes.actionbar_title);
        hideActionBarView(IdRes.actionbar_left);
        setupExitButton(IdRes.actionbar_right);
    }

    /**
     * App mode 3 and the listed app codes get fixed colors, themed builds take the theme's color,
     * and only the remaining case uses the given drawable.
     */
    protected void applyActionBarBackground(int drawableId) {
        if (AppConfig.appMode == 3) {
            actionBarView.setBackgroundColor(0xFF0F1315);
        } else if (AppConfig.appCode.equals("FEA") || AppConfig.appCode.equals("FET") || AppConfig.appCode.equals("FE1")) {
            actionBarView.setBackgroundColor(0xFFC00000);
        } else if (AppConfig.appCode.equals("MTK")) {
            actionBarView.setBackgroundColor(0xFF1A2125);
        } else {
            if (AppConfig.themeEnabled) {
                actionBarView.setBackgroundColor(AlertHelper.setBackgroundColorByIndex(themeMode.value));
            } else {
                actionBarView.setBackgroundResource(drawableId);
            }
        }
    }

    protected void setupActionBarTitle(int titleViewId) {
        DratetoTextView actionBarTitle = (DratetoTextView) actionBarView.findViewById(titleViewId);
        actionBarTitle.setText(activity.getResources().getString(StringIds.app_name));
        // The size passed is 20 dp converted to pixels.
        actionBarTitle.setTextSize(DisplayUtil.dpToPx(activity, 20));
        actionBarTitle.setGravity(Gravity.CENTER);
    }

    protected void hideActionBarView(int viewId) {
        // INVISIBLE rather than GONE keeps the view's space, so the centered title does not shift.
        actionBarView.findViewById(viewId).setVisibility(View.INVISIBLE);
    }

    protected void setupExitButton(int exitButtonId) {

        // Brand 100002 gets its own exit button image; every other brand uses the default one.
        DratetoActionBarButton exitButton = (DratetoActionBarButton) actionBarView.findViewById(exitButtonId);
        exitButton.setVisibility(View.VISIBLE);

        if(AppConfig.brandId == 100002){
            exitButton.setBackgroundResource(DrawableIds.btn_actionbar_exit_cn);
        }else {
            exitButton.setBackgroundResource(DrawableIds.btn_actionbar_exit);
        }

        // Re-login when OPEN_RELOGIN is enabled, otherwise exit the app
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loader is reset before OPEN_RELOGIN is read, and any value other than absent
                // or N makes the button re-login instead of exiting.
                ConfigLoader.reset();
                if (ConfigLoader.getProperties(activity).getProperty("OPEN_RELOGIN") != null
                        && !ConfigLoader.getProperties(activity).getProperty("OPEN_RELOGIN").equals("N")) {
                    functionHost.relogin();
                } else {
                    Analytics.getInstance().endSession();
                    Analytics.getInstance().release();
                    AdStatus.getInstance().reset();
                    // When configured, a service is started to run finishing work before the
                    // activity finishes and System.exit ends the process.
                    if (AppConfig.stopServiceOnExit) activity.startService(new Intent(activity, OnFinishService.class));
                    activity.finish();
                    System.exit(0);
                }
            }
        });
    }

    // --- Layout / measurement helpers ----------------------------------------
    protected void computeGridLayout(int estimatedCellHeight, int availableHeight) {
        // Starts from three rows and adds rows while the space left under them exceeds one gap per
        // row boundary. Example: row 287, height 1700, gap 108 gives five rows, cellHeight 265 / 5
        // = 53 and gridSpacing 265 / 6 = 44.
        int rowCount = 3;

        while (true) {
            int totalRowsHeight = estimatedCellHeight * rowCount;
            int remainingHeight = availableHeight - totalRowsHeight;

            if (remainingHeight > gridGap * (rowCount + 1)) {
                rowCount++;
            } else {
                break;
            }
        }

        // When even three rows are taller than the available height both results come out
        // negative, and GridSpacingDecoration then keeps a spacing of 0 for values of -1 or less.
        cellHeight = (availableHeight - estimatedCellHeight * rowCount) / rowCount;
        gridSpacing = (availableHeight - estimatedCellHeight * rowCount) / (rowCount + 1);
    }

    protected void filterMenuItems() {
        //Standard menu filter
        String[] allCodes = ConfigLoader.getProperties(activity).getProperty("MENU_Code").split(",");
        String[] allNames = ConfigLoader.getProperties(activity).getProperty("MENU_Name").split(",");
        ArrayList<String> filteredCodes = new ArrayList<String>();
        ArrayList<String> filteredNames = new ArrayList<String>();
        for (int i = 0; i < allCodes.length; i++) {
            String temp = allCodes[i];
            if (("0".equals(AppConfig.flagI203) && temp.equals("MENU_I203"))
                    || ("0".equals(AppConfig.flagI202) && temp.equals("MENU_I202"))
                    || ("0".equals(AppConfig.flagI206) && temp.equals("MENU_I206"))) {
            } else {
                filteredCodes.add(temp);
                filteredNames.add(allNames[i]);
            }
        }
        menuCodes = filteredCodes.toArray(new String[0]);
        menuNames = filteredNames.toArray(new String[0]);
    }

    // --- Private helpers -----------------------------------------------------
    private void showGuideOverlay() {
        // The guide view is inflated without a parent and handed to the hint popup anchored on the
        // dispatcher's popup anchor.
        View guideView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.guide_view, null);
        View.OnClickListener guideView_Click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do
            }
        };
        StockPopup.showHintPopup(activity, ActionHub.dispatcher.getPopupAnchor(activity), guideView, guideView_Click, false);
    }

    public void updateDotIndicator(int position) {
        // Positions outside the dot row, for example an extra circular page when no dot exists for
        // it, leave the dots unchanged.
        if (dotsLayout == null || position < 0 || position >= dotsLayout.getChildCount()) {
            return;
        }

        // Reset all dots to gray
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            dotsLayout.getChildAt(i).setBackgroundResource(DrawableIds.ic_dot_gray);
        }

        // Set the current dot to white
        dotsLayout.getChildAt(position).setBackgroundResource(DrawableIds.ic_dot_white);
    }

    protected void applyPageBackground(View layout) {
        // These app codes read background.png from the app's private files and fall back to black
        // when the file is missing.
        if (AppConfig.appCode.equals("FEA") || AppConfig.appCode.equals("FET")
                || AppConfig.appCode.equals("FE1")
                || AppConfig.appCode.equals("CHT")) {
            InputStream is;
            try {
                is = activity.openFileInput("background.png");
                try {
                    layout.setBackground(Drawable.createFromStream(is, "background.png"));
                } finally {
                    closeQuietly(is);
                }
            } catch (FileNotFoundException e) {
                layout.setBackgroundColor(Color.BLACK);
            }
        } else if(AppConfig.themeEnabled) {
            // Themed screens use one color per theme, and the original theme stays black.
            int temp = Color.BLACK;
            switch (themeMode){
                case rich:
                    temp = 0xFFE1B8B8;
                    break;
                case clear:
                    temp = 0xFF002033;
                    break;
                case simple:
                    temp = 0xFF6693B0;
                    break;
                case original:
                    break;
            }
            layout.setBackgroundColor(temp);
        }else{
            // Other builds take the dispatcher's background and use black only when it returns
            // null.
            Drawable drawable = ActionHub.dispatcher.getBackgroundDrawable(activity, null);

            if(drawable != null){
                layout.setBackground(drawable);
            }else{
                layout.setBackgroundColor(Color.BLACK);
            }
        }
    }

    /**
     * Binds one menu cell: optional layered background image, cached icon, title colors, theme
     * colors, one or two title lines, the gift badge and sizes derived from cellSize, all looked
     * up by the data index that skips the header.
     */
    protected void bindMenuItemView(GridAdapter adapter, GridAdapter.ItemViewHolder holder, int position) {
        Drawable[] layeredIcons = adapter.layeredIcons;
        String[] names = adapter.names;
        int dataPos = adapter.toDataIndex(position);

        holder.iconView.setPadding(sidePadding, sidePadding, sidePadding, 0);

        // With Layered_MENU_Icon set to Y, the image named in MENU_Background for this item is
        // loaded from private files and drawn as the icon's background.
        if (ConfigLoader.getProperties(getContext()).getProperty("Layered_MENU_Icon", "N").equals("Y")) {
            if (layeredIcons == null) {
                layeredIcons = new Drawable[backgroundNames.length];
            }

            Drawable imageResource = layeredIcons[dataPos];
            if (imageResource == null) {
                imageResource = new WeakReference<Drawable>(loadImageDrawable(backgroundNames[dataPos] + ".png")).get();
                layeredIcons[dataPos] = imageResource;
            }

            holder.iconView.setBackground(imageResource);
        }

        // The cache is sized to menuCodes, so it must be reset whenever menuCodes changes length,
        // as refreshMenu does.
        if (iconDrawables == null) {
            iconDrawables = new Drawable[menuCodes.length];
        }

        Drawable icon = iconDrawables[dataPos];
        if (icon == null) {
            icon = loadDefaultIcon(dataPos);
            iconDrawables[dataPos] = icon;
        }

        holder.iconView.setImageDrawable(icon);

        // MENU_Color is a comma list indexed by data position; each entry goes through
        // Color.parseColor, which throws for a string it cannot parse.
        if(ConfigLoader.getProperties(getContext()).getProperty("MENU_Color") != null) {
            holder.titleView.setTextColor(Color.parseColor(ConfigLoader.getProperties(getContext()).getProperty("MENU_Color").split(",")[dataPos]));
            if(holder.subtitleView != null) holder.subtitleView.setTextColor(Color.parseColor(ConfigLoader.getProperties(getContext()).getProperty("MENU_Color").split(",")[dataPos]));
        }else {
            holder.titleView.setTextColor(Color.WHITE);
            if(holder.subtitleView != null) holder.subtitleView.setTextColor(Color.WHITE);
        }

        // In themed mode the theme's title color and cell background replace the configured
        // colors.
        if(AppConfig.themeEnabled){
            int color = 0xFFF2F2F2;
            int background = Color.BLACK;
            switch (themeMode){
                case rich:
                    color = 0xFFAF0000;
                    background = 0xFFEDEDED;
                    break;
                case clear:
                    background = 0xFF003A5E;
                    break;
                case simple:
                    color = 0xFF003E82;
                    background = 0xFFEDEDED;
                    break;
                case original:
                    break;
            }
            holder.titleView.setTextColor(color);
            holder.itemRoot.setBackgroundColor(background);
        }

        // Long maintenance-rate names are split over two centered lines
        if (menuCodes[dataPos].equals("MENU_MAINTENANCE_RATE") && names[dataPos].length() > 9) {
            holder.titleView.setGravity(Gravity.CENTER);
            holder.titleView.setTextSize(DisplayUtil.dpToPx(getContext(), textSize / 2));
            holder.titleView.setTextMargin(0);

            holder.subtitleView.setGravity(Gravity.CENTER);
            holder.subtitleView.setTextSize(DisplayUtil.dpToPx(getContext(), textSize / 2));
            holder.subtitleView.setTextMargin(0);

            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(names[dataPos].substring(0, 5));
            holder.subtitleView.setText(names[dataPos].substring(5, 10));

        } else {
            if(holder.subtitleView != null) holder.subtitleView.setVisibility(View.GONE);
            holder.titleView.setGravity(Gravity.CENTER);
            holder.titleView.setTextSize(DisplayUtil.dpToPx(getContext(), textSize));
            holder.titleView.setTextMargin(0);
            holder.titleView.setText(names[dataPos]);
        }

        // The badge is hidden on every bind first because holders are recycled between items.
        holder.newIconView.setVisibility(View.GONE);

        // 禮品活動顯示new字樣
        if (menuCodes[dataPos].equals("MENU_I42")) {
            PreferenceStore prefStore = new PreferenceStore(activity);
            prefStore.load();
            if (giftIds != null) {
                long notifyId = prefStore.getLong(PrefKeys.GIFT_READ_ID, 0L);

                if (notifyId < Long.valueOf(giftIds[0])) {
                    holder.newIconView.setVisibility(View.VISIBLE);
                }
            }
        }

        // The full name becomes the title's accessibility text even when it is split over two
        // lines.
        holder.titleView.setContentDescription(names[dataPos]);

        // 選單裡的元件大小
        if (menuCodes[dataPos].equals("MENU_MAINTENANCE_RATE") && names[dataPos].length() > 9) {
            holder.titleView.getLayoutParams().width = cellSize;
            holder.titleView.getLayoutParams().height = cellSize / 6;

            holder.subtitleView.getLayoutParams().width = cellSize;
            holder.subtitleView.getLayoutParams().height = cellSize / 6;
        } else {
            holder.titleView.getLayoutParams().width = cellSize;
            holder.titleView.getLayoutParams().height = cellSize / 3;
        }

        // The icon area is cellSize wide and cellSize minus sidePadding tall, and the parameters
        // are set again so the change is applied.
        holder.iconLayout.getLayoutParams().width = cellSize;
        holder.iconLayout.getLayoutParams().height = cellSize - sidePadding;
        holder.iconLayout.setLayoutParams(holder.iconLayout.getLayoutParams());

        holder.position = position;
        holder.iconView.invalidate();
        holder.titleView.invalidate();
    }

    /**
     * Returns the largest power of two that keeps both halved sides above the requested size.
     * Example: 1000 by 800 with 200 by 200 requested gives halves 500 and 400; 2 keeps both above
     * 200, 4 does not, so the result is 2.
     */
    public static int calculateSampleSize(BitmapFactory.Options imageOptions, int reqWidth, int reqHeight) {
		/* Get the original width/height to be adjusted */
        final int originalHeight = imageOptions.outHeight;
        final int originalWidth = imageOptions.outWidth;
        int scaleFactor = 1;

		/* If larger than needed, calculate scale factor */
        if ((originalHeight > reqHeight) || (originalWidth > reqWidth)) {

            final int halfHeight = originalHeight / 2;
            final int halfWidth = originalWidth / 2;

            /*
             * Calculate the largest inSampleSize value that is a power of 2 and
             * keeps both half height and half width larger than the requested
             * height/width.
             */
            while ((halfHeight / scaleFactor) > reqHeight
                    && (halfWidth / scaleFactor) > reqWidth) {
                // Doubling keeps the factor a power of two.
                scaleFactor *= 2;
            }
        }

        return scaleFactor;
    }

    protected Drawable loadImageDrawable(String filename) {
        try {
            // Decodes in two passes: the first reads only the image size, which sets the sample
            // size, and the second decodes the scaled bitmap.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = true;
            InputStream boundsStream = activity.openFileInput(filename);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                closeQuietly(boundsStream);
            }
            options.inSampleSize = calculateSampleSize(options, maxIconSize, maxIconSize);
            options.inJustDecodeBounds = false;

            // The file is opened again because the first pass has already read the first stream.
            InputStream imageStream = activity.openFileInput(filename);
            try {
                return new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(imageStream, null, options));
            } finally {
                closeQuietly(imageStream);
            }
        } catch (Exception e) {
            // Any failure, including a missing file, yields a plain black drawable instead of an
            // exception.
            return new ColorDrawable(Color.BLACK);
        }

    }

    /**
     * Closes a stream and ignores an IOException from close, so it can sit in finally blocks
     * without hiding the main result.
     */
    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    protected Drawable loadDefaultIcon(int position) {
        // The icon file name is the theme prefix plus the menu code plus .png; for example the
        // rich theme and MENU_I2 give RICH_MENU_I2.png, while the original theme uses the bare
        // code.
        String themePrefix = "";
        if(AppConfig.themeEnabled){
            switch (themeMode.value){
                case 1:
                    themePrefix = "RICH_";
                    break;
                case 2:
                    themePrefix = "CLEAR_";
                    break;
                case 3:
                    themePrefix = "SIMPLE_";
                    break;
                case 0:
                default:
                    break;
            }
        }
        // Positions beyond the menu codes get a transparent drawable instead of a file lookup.
        if (position < menuCodes.length) {
            return new WeakReference<Drawable>(loadImageDrawable(themePrefix+menuCodes[position]+".png")).get();
        } else {
            return new ColorDrawable(Color.TRANSPARENT);
        }
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(layoutParams);

        // 检查广告设置
        if (properties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y")) {
            if (ObserverHub.settingsStore.getBoolean(SettingKeys.ADS_ENABLED, false)) {
                if (AppConfig.adsEnabled) {
                    try {
                        int adPageCount = circularPaging ? AppConfig.adCount + 1 : AppConfig.adCount;
                        // A value of -2 first picks a random page in the range 0 to the page count
                        // minus one.
                        if (AppConfig.currentPage == -2) {
                            double num = (Math.random() * (adPageCount));
                            AppConfig.currentPage = (int) num;
                        }
                        activity.getFilesDir().getPath();
                        // Moves to the next page and wraps around; for example with three pages
                        // page 2 becomes 0. With a page count of 0 the remainder throws
                        // ArithmeticException, which the catch prints.
                        AppConfig.currentPage = (AppConfig.currentPage + 1) % adPageCount;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        recyclerView = new RecyclerView(activity);
        recyclerView.setContentDescription("GridSquare");

        // The adapter is created with the current menu arrays, so onCreate or filterMenuItems must
        // have filled them first.
        gridAdapter = new GridAdapter();
        gridAdapter.setData(menuCodes, backgroundNames, menuNames);
        recyclerView.setAdapter(gridAdapter);

        gridLayoutManager = new CustomGridLayoutManager(activity, spanCount);
        // The ad header spans all columns, so every other cell takes one column of the grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The ad header spans the whole row
                return gridAdapter.resolveViewType(position) == 0 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // gridSpacing was set by computeLayoutMetrics through computeGridLayout during
        // initActionBar.
        RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(gridSpacing, spanCount);
        recyclerView.addItemDecoration(itemDecoration);
        contentLayout.addView(recyclerView);

        applyPageBackground(contentLayout);

        // The marquee bar is added below the grid only when its configuration loaded, and
        // listHeight already excludes its 45 dp.
        if (properties.containsKey("USE_MARQUEE") && properties.getProperty("USE_MARQUEE").equals("Y")) {
            // show the marquee news bar
            MarqueeNews marqueeNews = new MarqueeNews(activity);
            if(marqueeNews.configLoaded) {
                contentLayout.addView(marqueeNews.getContainer());
            }
        }

        return contentLayout;
    }

    protected View createItemView(ViewGroup parent, int viewType) {
        // Both view types share the menuitem layout, inflated without attaching so the
        // RecyclerView can place it.
        return activity.getLayoutInflater()
                .inflate(LayoutIds.menuitem, parent, false);
    }

    protected GridAdapter.ItemViewHolder bindAdItem(GridAdapter adapter, GridAdapter.ItemViewHolder holder, int position) {
        holder.position = position;
        // Set once the ad pager was added (or already present); otherwise a plain pager may be added below
        boolean adsHandled = false;
        if (properties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y")) {
            if (ObserverHub.settingsStore.getBoolean(SettingKeys.ADS_ENABLED, false)) {
                if (AppConfig.adsEnabled) {
                    if (AppConfig.adCount > 0) {
                        // The pager is built only when the ads layout is still empty, so rebinding
                        // the recycled header does not add a second pager.
                        if (holder.adsLayout.getChildCount() == 0) {
                            try {
                                boolean ads = true;
                                // The pager is shown only if every ad has its Title.html; a single
                                // missing top page skips the whole pager.
                                for (int k = 0; k < topAdReady.length; k++) {
                                    if (!topAdReady[k]) {
                                        ads = false;
                                        break;
                                    }
                                }
                                if (ads) {
                                    adsHandled = true;
                                    viewPager = new DratetoViewPager(activity);
                                    adPagerAdapter = new AdPagerAdapter(pageViews);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity), adHeight);
                                    viewPager.setLayoutParams(params);
                                    // Only this pager gets the page change listener that recenters
                                    // the position and keeps the dots and AppConfig.currentPage in
                                    // sync.
                                    viewPager.addOnPageChangeListener(pageChangeListener);
                                    viewPager.setAdapter(adPagerAdapter);
                                    // Starts in the middle of the 3000 positions at the current
                                    // ad.
                                    viewPager.setCurrentItem(AppConfig.currentPage + 1500);
                                    holder.adsLayout.addView(viewPager);
                                    // 动态添加指示点
                                    int effectiveAdCount = AppConfig.adCount < 3 && circularPaging ? AppConfig.adCount + 1 : AppConfig.adCount;
                                    if (effectiveAdCount > 1) {
                                        dotsLayout = new LinearLayout(activity);
                                        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        dotsLayout.setGravity(Gravity.CENTER);
                                        LinearLayout.LayoutParams dotsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(activity, 12));
                                        dotsLayout.setLayoutParams(dotsParams);
                                        for (int i = 0; i < effectiveAdCount; i++) {
                                            ImageView dot = new ImageView(activity);
                                            dot.setBackgroundResource(DrawableIds.ic_dot_gray);
                                            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams((int) DisplayUtil.dpToPx(activity, 8), (int) DisplayUtil.dpToPx(activity, 8));
                                            dotParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 2);
                                            dotParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 2);
                                            dotParams.topMargin = (int) DisplayUtil.dpToPx(activity, 2);
                                            dotsLayout.addView(dot, dotParams);
                                        }
                                        updateDotIndicator(AppConfig.currentPage);
                                        holder.adsLayout.addView(dotsLayout);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            adsHandled = true;
                        }
                    }
                }
            }
        }

        // When ads are off but circularPaging is on, an empty header gets a bare pager with no
        // listener or dots; with no page views its adapter reports zero pages.
        if (!adsHandled && circularPaging && holder.adsLayout.getChildCount() == 0) {
            viewPager = new DratetoViewPager(activity);
            adPagerAdapter = new AdPagerAdapter(pageViews);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity), adHeight);
            viewPager.setLayoutParams(params);
            viewPager.setAdapter(adPagerAdapter);
            holder.adsLayout.addView(viewPager);
        }
        return holder;
    }

    /**
     * Empty hook called after each default bind.
     */
    protected void onItemBound(GridAdapter adapter, GridAdapter.ItemViewHolder holder, int position) {
    }

    /**
     * Empty hook; returning true skips the default bind for that position.
     */
    protected boolean interceptBindItem(GridAdapter adapter, GridAdapter.ItemViewHolder holder, int position) {
        return false;
    }

    // --- Inner classes -------------------------------------------------------
    private class AdPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;

        public AdPagerAdapter(ArrayList<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
			/*
			 * 实现页面的无限循环
			 */
            if (pageViews == null) {
                return 0;
            }
            // A single ad gets one page so it cannot be swiped; more ads get 3000 positions.
            if (pageViews.size() == 1)
                return 1;

            return 3000;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Pages are not removed here; instantiateItem moves a view out of its old parent when the
         * same view is needed again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
        /*
         * Must return POSITION_NONE; otherwise notifyDataSetChanged() does
         * not recreate the pages
         */
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            int value = position % pageViews.size();
            // Java's remainder keeps the sign of the dividend, so adding the size maps a negative
            // result into range.
            if (value < 0) {
                value = value + pageViews.size();
            }
            View v = pageViews.get(value);
            ViewParent vp = v.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(v);
            }

            container.addView(v);

            return v;
        }

    }

    /**
     * Grid manager whose vertical scrolling can be turned off; the ad callbacks turn it off while
     * a body ad is expanded.
     */
    public class CustomGridLayoutManager extends GridLayoutManager {
        private boolean scrollEnabled = true;

        public CustomGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public void setScrollEnabled(boolean scrollEnabled) {
            this.scrollEnabled = scrollEnabled;
        }

        @Override
        public boolean canScrollVertically() {
            // Scrolling needs both the flag and the base manager's own permission.
            return scrollEnabled && super.canScrollVertically();
        }
    }

    /** The activity the menu is shown in, as HomeEditMenu reads it. */
    protected Activity getMenuActivity() {
        return activity;
    }
}
