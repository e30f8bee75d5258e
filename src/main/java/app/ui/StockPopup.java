/*
 * Builds, sizes and shows the PopupWindow instances of the stock screens: guide and hint image
 * pagers, action-sheet menus, add-to-group and order-choice dialogs, full-height search and trade
 * pages, and financial report views. Each show method gets its content view from a helper view
 * class, creates a PopupWindow around it, positions it with showAtLocation and wires the back,
 * close and list clicks, most of them passing the view to ConfigLoader.releaseView when the window
 * goes away. The static fields form shared state: the last built view of each kind, mainPopup, the
 * stock menu's codes and the dismiss and close callbacks, so every call overwrites what an earlier
 * call stored. Several methods register a dismiss callback that back buttons and dismissAll later
 * invoke, and the hint popup stays cached until its last page's button clears it. All methods
 * create and touch views, so they run on the main thread.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.drateto.function.BalanceSheetView;
import com.drateto.function.CashFlowSheet;
import com.drateto.function.ChipRankPage;
import com.drateto.function.DrawableIds;
import com.drateto.function.FinanceDetailFragment;
import com.drateto.function.FinanceManageFragment;
import com.drateto.function.FinancialDetailView;
import com.drateto.function.IdRes;
import com.drateto.function.IncomeStatementView;
import com.drateto.function.LayoutIds;
import com.drateto.function.MonthIncomeFragment;
import com.drateto.function.ProfitabilityView;
import com.drateto.function.SolvencyView;
import com.drateto.function.StyleIds;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchCallback;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.StyledDialog;

import action.ActionHub;
import dialog.DialogUtil;
import app.login.LoginPopupView;
import app.observer.DismissCallback;
import app.listener.IndexSelectListener;
import app.observer.ItemClickListener;
import observer.ObserverHub;
import app.popup.AddCustomPopupV2;
import app.popup.AddCustomPopupV4;
import app.popup.AdJornalPopup;
import app.popup.BottomMenuView;
import app.popup.CommonInterrelatedView;
import app.popup.CommonSearchViewV3;
import app.popup.FinanceMenuView;
import app.popup.ProfitLossView;
import app.popup.StockMenuPhoneView;
import app.popup.StockMenuView;
import app.stocksearch.StockSearchPageView;
import app.stocksearch.StockSearchView;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PhoneDialer;
import app.util.PrefUtil;
import customlist.view.CustomListSearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Static factory methods for the popup windows used by the stock screens.
 */
public class StockPopup extends PopupWindow {
    /**
     * The content view of the latest showSearchPopup call; the close callback registered there
     * reads this field, not a captured copy, when it releases the view.
     */
    private static View stockView;
    /**
     * Window of the latest showJornalPopup, showProfitLossPopup or showSearchPopup call; each call
     * overwrites it, and dismissAll dismisses whatever it holds last. It is never reset to null
     * here, so a window already closed may still be referenced.
     */
    private static PopupWindow mainPopup;
    /**
     * Receives each row tap of the stock menu as its menu code and list position. It is read when
     * the row is tapped, so a listener set after showStockMenu is still the one called.
     */
    private static ItemClickListener itemClickListener;
    /**
     * One shared slot: showChartPopup, showPagePopup, showTradePopup and showPopupWithView each
     * replace it with a callback that closes their own window. Back and close buttons of several
     * popups and dismissAll call whichever callback is stored at that moment, which may belong to
     * a different window than the one tapped.
     */
    private static DismissCallback dismissCallback;
    /**
     * Set only by showSearchPopup; dismissAll calls it after the dismiss callback. Like the
     * dismiss callback it is never cleared after use.
     */
    private static DismissCallback closeCallback;
    /**
     * Copied from the bundle's "isStock" flag on every showStockMenu call; it steers the menu code
     * choice and is passed on to StockMenuView.
     */
    private static boolean isStock;

    /**
     * Content view of showActionPopup. Several other methods pass this field as the initial
     * content of a new PopupWindow, and each of them then replaces it with setContentView before
     * the window is shown.
     */
    private static View financeView;
    /**
     * Holds the content view of the latest journal, profit/loss or search-list popup. Click
     * handlers read this field when tapped, so a later popup of one of those kinds changes which
     * view an earlier window's handler releases.
     */
    private static View jornalView;
    /**
     * Shared by showFinanceDetail, showDetailWindow and showOrderPopup. Their dismiss listeners
     * read the field when the window closes, so opening another of these before the first closes
     * makes both listeners release the newer view.
     */
    private static View detailView;
    /**
     * Content view of showTradePopup or showPopupWithView, whichever ran last; their back buttons
     * and dismiss callbacks read it at click time.
     */
    private static View orderView;
    /**
     * Content view of the latest showSubscriptionMenu call, read by that menu's dismiss listener
     * when the window closes.
     */
    private static View subscriptionView;
    /**
     * Content view of the latest showStockMenu call, read by that menu's dismiss listener and
     * button lookups.
     */
    private static View priceView;
    /**
     * The login-popup view shown by showChartPopup; only assigned here, and not handed to
     * releaseView by that method.
     */
    private static View historyView;
    /**
     * Order-choice list dialog of the subscription menu's buy and sell buttons. Its item handler
     * cancels it through this field, so opening a second dialog before tapping the first makes the
     * first handler cancel the second.
     */
    private static StyledDialog orderDialog;

    /**
     * Codes of the rows of the latest stock menu, indexed by list position. Each showStockMenu
     * call replaces the array before its window is built, and the row handler reads it at tap
     * time.
     */
    private static String[] menuCodes;
    /**
     * The single cached hint window. showHintPopup builds it once and reshows it after that; only
     * the start button on the hint's last page sets it back to null.
     */
    public static PopupWindow hintPopup;

    /**
     * Show a guide image popup without page dots.
     *
     * @param activity the hosting activity
     * @param drawId   the drawable resource IDs of the guide images
     * @return the guide popup window
     */
    public static PopupWindow showGuide(Activity activity, int[] drawId) {
        // Passing false means a guide with several images shows no page dots: the dot row is
        // hidden and only the pager and the final OK button remain.
        return showGuideWithDots(activity, drawId, false);
    }

    /**
     * Show a guide image popup; multiple images are shown in a swipeable pager.
     *
     * @param activity       the hosting activity
     * @param drawIds        array of drawable resource IDs
     * @param isDarkTheme    if true, show dark page dots below the pager
     * @return the guide popup window
     */
    public static PopupWindow showGuideWithDots(Activity activity, final int[] drawIds, boolean isDarkTheme) {
        // Inflated with no parent, so the popup created next supplies the full-screen size.
        View view = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutIds.guide_view, null);
        // The -1 values are MATCH_PARENT for width and height, and true makes the window focusable
        // at creation, so it covers the whole screen and takes key input.
        final PopupWindow window = new PopupWindow(view, -1, -1, true);
        window.setFocusable(true);
        // With a full-screen window nothing lies outside it; the OK button wired below is the only
        // close control this method adds.
        window.setOutsideTouchable(false);

        final TextView okBtn = (TextView) view.findViewById(IdRes.guide_tv);
        ImageView imageView = (ImageView) view.findViewById(IdRes.content);
        final ViewPager viewPager = (ViewPager) view.findViewById(IdRes.viewpager);

        // More than one image uses the swipeable pager; otherwise the single ImageView shows
        // drawIds[0], so the array must hold at least one ID or that index throws.
        if (drawIds.length > 1) {
            // Dots are built only for the dark theme; the light theme hides the dot row further
            // down.
            if (isDarkTheme) {
                LinearLayout pointLayout = (LinearLayout) view.findViewById(IdRes.ll_point_root);
                pointLayout.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) pointLayout.getLayoutParams())
                        .setMargins(0, 0, 0, DisplayUtil.dpToPxInt(activity, 5));

                // One dot per image; the first is drawn as the focused dot because the pager opens
                // on page 0.
                for (int i = 0; i < drawIds.length; i++) {
                    View dot = new View(activity);
                    if (i == 0) dot.setBackgroundResource(DrawableIds.page_dot_f_dark);
                    else dot.setBackgroundResource(DrawableIds.page_dot_n_dark);

                    // The dot is added before its size is set, because a fresh View has no layout
                    // params until addView gives it default LinearLayout params, which the next
                    // lines then edit.
                    pointLayout.addView(dot);
                    // Each dot is an 8 dp square; the 5 dp margins on both sides leave 10 dp
                    // between neighbouring dots.
                    dot.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 8);
                    dot.getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 8);

                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) dot.getLayoutParams();
                    params.setMargins(DisplayUtil.dpToPxInt(activity, 5), 0,
                            DisplayUtil.dpToPxInt(activity, 5), 0);
                }
            } else {
                // Light theme: the dot row is removed from layout, leaving only the pager.
                view.findViewById(IdRes.ll_point_root).setVisibility(View.GONE);
            }

            // In pager mode the single ImageView and the OK button start hidden; the page listener
            // shows OK once the last page is reached.
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new GuideImageAdapter(activity, drawIds));
            imageView.setVisibility(View.GONE);
            okBtn.setVisibility(View.GONE);

            // Only page selection matters here; scroll progress and scroll state callbacks do
            // nothing.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int i) {
                    // Example with three images: pages 0 and 1 hide OK, page 2 shows it, and
                    // swiping back to page 1 hides it again.
                    if (i == drawIds.length - 1) {
                        okBtn.setVisibility(View.VISIBLE);
                    } else {
                        okBtn.setVisibility(View.GONE);
                    }

                    // Every dot is repainted on each selection, so exactly one dot, the one at the
                    // selected index, shows the focused drawable.
                    if (isDarkTheme) {
                        // The dot row is looked up again from the inflated view; its children are
                        // the dots added above, in page order.
                        LinearLayout root = (LinearLayout) view.findViewById(IdRes.ll_point_root);
                        for (int pos = 0; pos < drawIds.length; pos++) {
                            if (i == pos) {
                                root.getChildAt(pos).setBackgroundResource(DrawableIds.page_dot_f_dark);
                            } else {
                                root.getChildAt(pos).setBackgroundResource(DrawableIds.page_dot_n_dark);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) { }
            });
        } else {
            viewPager.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // Glide loads the drawable resource into the single ImageView; the OK button keeps its
            // layout visibility and is set up below.
            Glide.with(activity).load(drawIds[0]).into(imageView);
        }

        // The size is given in pixels, so the value already converted from 18 sp is
        // applied as raw pixels, not scaled again.
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.spToPx(activity, 18));
        // These params are cast to RelativeLayout's, so the OK button must sit directly in a
        // RelativeLayout in the guide layout.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) okBtn.getLayoutParams();
        // The button is a quarter of the screen width and sits a 24th of the screen height above
        // the bottom; on a 1080 by 1920 screen that is 270 px wide with an 80 px margin.
        layoutParams.width = (int) DisplayUtil.screenWidth(activity) / 4;
        layoutParams.bottomMargin = (int) DisplayUtil.screenHeight(activity) / 24;
        // The label comes from the strings properties under "OK"; no default text is given.
        okBtn.setText(ConfigLoader.getStrings(activity).getProperty("OK"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        // No gravity with zero offsets places the full-screen window at the top-left corner.
        window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        // The window is returned so the caller can also dismiss it; the OK button dismisses it
        // from inside.
        return window;
    }

    /** Get the current dismiss callback. */
    public static DismissCallback getDismissCallback() {
        // Returns whatever the latest setDismissCallback stored, which may be null or a callback
        // belonging to another popup.
        return dismissCallback;
    }

    /**
     * Show a hint popup with a view pager; an existing hint popup is shown again.
     */
    public static PopupWindow showHintPopup(Activity activity, int[] drawIds,
            View anchorView, View.OnClickListener clickListener, boolean isDarkTheme) {
        // Only the first call builds the pager and window. Later calls reshow the cached window,
        // so drawIds, clickListener and isDarkTheme passed to them are ignored until the last
        // page's start button clears hintPopup.
        if (hintPopup == null) {
            ViewPager viewPager = new ViewPager(activity);
            // A white pager background so nothing behind shows through the images.
            viewPager.setBackgroundColor(Color.WHITE);
            viewPager.setLayoutParams(new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT));
            // The adapter draws ordinary hint pages, then a last page whose start button closes
            // this window and calls clickListener.
            viewPager.setAdapter(new HintPagerAdapter(
                    activity, drawIds, clickListener, isDarkTheme));

            // MATCH_PARENT in both directions; this constructor leaves the window not focusable.
            hintPopup = new PopupWindow(viewPager,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // A transparent background drawable gives the window a background while leaving the
            // pager's white fill visible.
            hintPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Bottom gravity with zero offsets; with a full-size window this covers the screen,
            // placed using the anchor view's window.
            hintPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        } else {
            hintPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
        return hintPopup;
    }

    /**
     * Show the finance action sheet popup.
     */
    public static PopupWindow showFinanceMenu(final Activity activity, final STKItem stkItem,
            final IFunction function, final Bundle extras, final ItemClickListener listener) {
        // A local array that shadows the static menuCodes: with a finance group one configured
        // list is used, otherwise the odd-finance list. A missing key yields the default "", and
        // splitting "" gives one empty code.
        final String[] menuCodes;
        if (stkItem.financeGroup != null) {
            menuCodes = ConfigLoader.getConfig(activity).getProperty(
                    "FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE", "").split(",");
        } else {
            menuCodes = ConfigLoader.getConfig(activity).getProperty(
                    "ODD_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
        }

        final String[] codes;
        // The other-group flag overrides the choice above with the plain long-click list; a
        // missing key reads as false, so the override needs the key present and set to true.
        if (extras.containsKey("isOtherGroup") && extras.getBoolean("isOtherGroup")) {
            codes = ConfigLoader.getConfig(activity).getProperty(
                    "FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",");
        } else {
            codes = menuCodes;
        }

        // Created from the context without size; width and height are set below before showing.
        final PopupWindow window = new PopupWindow(activity);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        // FinanceMenuView builds the header and list; only its root view is used here.
        FinanceMenuView menuView = new FinanceMenuView(
                activity, stkItem, function, extras, false);
        final View rootView = menuView.getView();

        // Device type 3 gets a full-width window that slides in at the bottom; other types get a
        // centered window narrower than the screen by 20 sp converted to pixels.
        if (AppConfig.deviceType == 3) {
            window.setWidth((int) DisplayUtil.screenWidth(activity));
        } else {
            // Example: on a 1080 px wide screen where 20 sp converts to 60 px, the window is 1020
            // px wide.
            window.setWidth((int) (DisplayUtil.screenWidth(activity) - DisplayUtil.spToPx(activity, 20)));
        }

        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(rootView);

        if (AppConfig.deviceType == 3) {
            window.setAnimationStyle(StyleIds.phone_Animation_Dialog_BottomIn300);
            window.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else {
            window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }

        // Focus is requested after showing so key events go to the menu's root view.
        rootView.setFocusable(true);
        rootView.requestFocus();

        // Runs on every way the window closes, so the view is passed to releaseView once per
        // dismissal.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ConfigLoader.releaseView(activity, rootView);
            }
        });

        // Close button
        rootView.findViewById(IdRes.head_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissal here triggers the release listener above.
                        window.dismiss();
                    }
                });

        // Custom add button
        rootView.findViewById(IdRes.head_add_custom).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu closes first, then the add-to-group popup opens in menu mode,
                        // whose back button leads back to a menu.
                        window.dismiss();
                        showFinanceDetail(activity, function, extras, stkItem, listener, true);
                    }
                });

        // List box
        ListView listView = (ListView) rootView.findViewById(IdRes.listview);
        // Row positions index the codes array, so the list's row order must match the configured
        // codes; a row past the array's end would throw.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Without a listener a tap only closes the menu; with one, the code and its
                // position are reported before closing.
                if (listener != null) {
                    listener.onItemSelected(codes[position], position);
                }
                window.dismiss();
            }
        });

        return window;
    }

    /**
     * Show finance detail popup.
     */
    public static PopupWindow showFinanceDetail(final Activity activity, IFunction function,
            Bundle config, final STKItem stkItem, ItemClickListener itemListener, boolean isMenuMode) {
        // Built from the context without size; the detail view decides the height through
        // WRAP_CONTENT.
        final PopupWindow window = new PopupWindow(activity);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        // Writes the shared detailView field; the dismiss listener below reads that field when it
        // runs.
        detailView = null;
        // Device type 3 uses AddCustomPopupV4 and every other type AddCustomPopupV2; both get the
        // same width and centered placement here.
        if (AppConfig.deviceType == 3) {
            detailView = new AddCustomPopupV4(
                    activity, function, config, stkItem).getView();
        } else {
            detailView = new AddCustomPopupV2(
                    activity, function, config, stkItem).getView();
        }

        // Screen width minus 20 sp converted to pixels, the same rule as the non-bottom menus.
        window.setWidth((int) (DisplayUtil.screenWidth(activity) - DisplayUtil.spToPx(activity, 20)));
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(detailView);
        detailView.setFocusable(true);
        // Focus is requested before showing, so the view has it as soon as the window appears.
        detailView.requestFocus();
        window.showAtLocation(detailView, Gravity.CENTER, 0, 0);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ConfigLoader.releaseView(activity, detailView);
            }
        });

        detailView.findViewById(IdRes.head_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                    }
                });

        // Header and bottom close buttons do the same thing; both go through dismiss, so the
        // release listener runs either way.
        detailView.findViewById(IdRes.bottom_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                    }
                });

        // In menu mode the back button is shown; it closes this popup and reopens the menu the
        // user came from.
        if (isMenuMode) {
            detailView.findViewById(IdRes.head_back_button).setVisibility(View.VISIBLE);
            detailView.findViewById(IdRes.head_back_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            window.dismiss();
                            // The bundle's "isOddFinanceList" flag, false when missing, picks the
                            // finance menu, which keeps the item listener; otherwise the stock
                            // menu, which uses the static listener instead.
                            if (config.getBoolean("isOddFinanceList", false)) {
                                showFinanceMenu(activity, stkItem, function, config, itemListener);
                            } else {
                                showStockMenu(activity, stkItem, function, config);
                            }
                        }
                    });
        } else {
            // GONE rather than INVISIBLE, so outside menu mode the header closes up the space of
            // the back button.
            detailView.findViewById(IdRes.head_back_button).setVisibility(View.GONE);
        }

        return window;
    }

    /**
     * Show chart popup.
     */
    public static PopupWindow showChartPopup(Activity activity, IFunction function,
            Bundle config, LoginPopupView.LoginCallback callback) {
        // The login popup view becomes the window content; the callback goes to that view, not to
        // this class.
        LoginPopupView popupView = new LoginPopupView(activity, function, config, callback);
        historyView = popupView.getView();

        // The window height is the full screen height, and it is shown lower by the status bar
        // height.
        int screenHeight = (int) DisplayUtil.screenHeight(activity);
        final PopupWindow window = new PopupWindow(
                historyView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight,
                true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // A new 1 by 1 ARGB_8888 bitmap has all pixels zero, so this is a non-null, fully
        // transparent background.
        window.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // ADJUST_PAN lets the soft keyboard pan the window so a focused field stays visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.showAtLocation(historyView, Gravity.NO_GRAVITY, 0, DisplayUtil.statusBarHeight(activity));

        // Replaces the shared dismiss callback, so dismissAll or another popup's back button
        // closes this window. historyView is not released on this path.
        setDismissCallback(new DismissCallback() {
            @Override
            public void onDismissed() {
                window.dismiss();
            }
        });

        return window;
    }

    /**
     * Show guide scroll popup.
     */
    public static PopupWindow showGuideScroll(final Activity activity,
            int[] drawIds, String titleText) {
        // Inflates the scrolling guide layout: a title bar with a close button above a vertical
        // list of guide images.
        View view = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutIds.guide_scroll_view, null);
        // Full screen and focusable, like the paged guide.
        final PopupWindow window = new PopupWindow(view, -1, -1, true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        View titleBar = view.findViewById(IdRes.title_layout);
        // The title bar is fixed at 36 dp regardless of the layout's own height.
        titleBar.getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 36);

        ImageView closeBtn = (ImageView) view.findViewById(IdRes.close_btn);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
        // The close icon is set to a 20 dp square; the params are RelativeLayout's, so the icon
        // must sit directly in a RelativeLayout.
        params.width = DisplayUtil.dpToPxInt(activity, 20);
        params.height = DisplayUtil.dpToPxInt(activity, 20);
        closeBtn.setLayoutParams(params);
        closeBtn.setImageResource(DrawableIds.b_btn_clear_n);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before closing, every child of the guide list has its drawable cleared so the
                // images are no longer held by the views.
                if (window != null) {
                    try {
                        // Each child is cast to ImageView; a child of another type throws, the
                        // exception is only printed, and the window is still dismissed below.
                        if (view.findViewById(IdRes.guide_layout) != null) {
                            LinearLayout layout = (LinearLayout) view.findViewById(IdRes.guide_layout);
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                ((ImageView) layout.getChildAt(i)).setImageDrawable(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    window.dismiss();
                }
            }
        });

        TextView title = (TextView) view.findViewById(IdRes.title);
        RelativeLayout.LayoutParams titleParams =
                (RelativeLayout.LayoutParams) title.getLayoutParams();
        // Title text height is fixed at 17 dp.
        titleParams.height = DisplayUtil.dpToPxInt(activity, 17);
        title.setLayoutParams(titleParams);
        // The size is given in pixels, so the 14 sp size converted here is not scaled twice.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.spToPx(activity, 14));
        // The caller's title text is shown as given.
        title.setText(titleText);

        LinearLayout guideLayout = (LinearLayout) view.findViewById(IdRes.guide_layout);
        // One ImageView per drawable, stacked top to bottom in array order; an empty array leaves
        // the list empty.
        for (int i = 0; i < drawIds.length; i++) {
            ImageView imageView = new ImageView(activity);
            // Full width with wrap-content height, together with adjustViewBounds, makes each
            // image scale to the screen width and keep its aspect ratio.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(drawIds[i]);
            guideLayout.addView(imageView);
        }

        // Shown at the top-left with no gravity, covering the screen.
        window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        return window;
    }

    /**
     * Show a detail window popup that hides the back button.
     */
    public static PopupWindow showDetailWindow(final Activity activity, IFunction function,
            Bundle config, STKItem stkItem, boolean useV2) {
        // Same centered, narrower window as the detail popup, but always built from
        // AddCustomPopupV2 whatever the device type.
        final PopupWindow window = new PopupWindow(activity);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        // Overwrites the shared detailView; the dismiss listener reads the field when the window
        // closes.
        detailView = null;
        detailView = new AddCustomPopupV2(activity, function, config, stkItem).getView();

        window.setWidth((int) (DisplayUtil.screenWidth(activity) - DisplayUtil.spToPx(activity, 20)));
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(detailView);
        // The window is shown before its listeners are attached; taps cannot arrive until this
        // method returns on the main thread.
        window.showAtLocation(detailView, Gravity.CENTER, 0, 0);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ConfigLoader.releaseView(activity, detailView);
            }
        });

        detailView.findViewById(IdRes.head_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                    }
                });

        detailView.findViewById(IdRes.bottom_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                    }
                });

        // INVISIBLE keeps the back button's space in the header while hiding it, unlike the GONE
        // used outside menu mode elsewhere.
        detailView.findViewById(IdRes.head_back_button).setVisibility(View.INVISIBLE);

        return window;
    }

    /**
     * Show menu popup.
     */
    public static PopupWindow showMenuPopup(final Activity activity, IFunction function,
            Bundle config, SearchCallback searchCallback, final DismissCallback dismiss) {
        // StockSearchView builds the full-screen search content that receives the search callback.
        View view = new StockSearchView(activity, function, config, searchCallback).getView();

        DisplayUtil.screenHeight(activity);
        DisplayUtil.statusBarHeight(activity);

        // MATCH_PARENT both ways and focusable, so the soft keyboard can type into the search
        // view.
        final PopupWindow window = new PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // ADJUST_NOTHING lets the keyboard cover the content instead of resizing or panning it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        window.setContentView(view);
        // Placed below the status bar by offsetting y by its height.
        window.showAtLocation(view, Gravity.NO_GRAVITY, 0, DisplayUtil.statusBarHeight(activity));

        DratetoButton backBtn = (DratetoButton) view.findViewById(IdRes.actionbar_back);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ConfigLoader.releaseView(activity, view);
            }
        });

        // The dismiss listener above releases the view however the window closes. Back
        // closes quietly. Close notifies the caller's dismiss callback first.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        // The close path uses the dismiss argument of this call, not the shared static callback.
        DratetoButton closeBtn = (DratetoButton) view.findViewById(IdRes.actionbar_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismiss != null) {
                    dismiss.onDismissed();
                }
                window.dismiss();
            }
        });

        return window;
    }

    /**
     * Show page popup.
     */
    public static PopupWindow showPagePopup(final Activity activity, IFunction function,
            final Bundle config, SearchCallback searchCallback, String category,
            int offset, View anchor) {
        // StockSearchPageView receives the category and offset, and learns its parent view before
        // its root view is read.
        StockSearchPageView searchView = new StockSearchPageView(
                activity, function, config, searchCallback, category, offset);
        searchView.setParentView(anchor);
        View view = searchView.getView();

        // These two calls discard their results; sizes are computed again where they are used.
        DisplayUtil.screenHeight(activity);
        DisplayUtil.statusBarHeight(activity);

        final PopupWindow window = new PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The content is set again even though the constructor already received the same view.
        window.setContentView(view);

        // With no anchor the window is shown using its own content view; otherwise the anchor's
        // window is used. Either way it sits at y equal to the status bar height.
        if (anchor == null) {
            window.showAtLocation(view, Gravity.NO_GRAVITY, 0, DisplayUtil.statusBarHeight(activity));
        } else {
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, DisplayUtil.statusBarHeight(activity));
        }

        // Back closes and releases the view, then calls the shared dismiss callback as it stands
        // at tap time, which is this popup's own callback from below unless another popup replaced
        // it.
        DratetoButton backBtn = (DratetoButton) view.findViewById(IdRes.actionbar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                ConfigLoader.releaseView(activity, view);
                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                }
            }
        });

        // Stored after the back listener is set but before any tap. Besides closing and releasing,
        // it sets ObserverHub.suppressed back to false.
        setDismissCallback(new DismissCallback() {
            @Override
            public void onDismissed() {
                ObserverHub.suppressed = false;
                window.dismiss();
                ConfigLoader.releaseView(activity, view);
            }
        });

        return window;
    }

    /**
     * Show a financial report detail popup for the given report type.
     */
    public static PopupWindow showFinancialReport(final Activity activity,
            final STKItem stkItem, String stockCode, String reportType,
            FinancialDetailView.CustomClickListener clickListener,
            Intent extras) {
        // This local variable shadows the static detailView field; its class is chosen by the
        // report type string.
        FinancialDetailView detailView;

        // The nine listed type strings are matched exactly; any other string leaves the view null,
        // and the listener and getView steps below need a non-null view.
        if (reportType.equals("Stockinfo_financial_monthincome")) {
            detailView = new MonthIncomeFragment(activity, stockCode);
        } else if (reportType.equals("Stockinfo_financial_income_statement")) {
            detailView = new IncomeStatementView(activity, stockCode);
        } else if (reportType.equals("Stockinfo_financial_balance_sheet")) {
            detailView = new BalanceSheetView(activity, stockCode);
        } else if (reportType.equals("Stockinfo_financial_cashflow_sheet")) {
            detailView = new CashFlowSheet(activity, stockCode);
        } else if (reportType.equals("Stockinfo_financial_profitablity")) {
            detailView = new ProfitabilityView(activity, stockCode);
        } else if (reportType.equals("Stockinfo_financial_solvency")) {
            detailView = new SolvencyView(activity, stockCode);
        } else if (reportType.equals("Stockinfo_financial_management_capacity")) {
            detailView = new FinanceManageFragment(activity, stockCode);
        } else if (reportType.equals("Stockinfo_financial_cm_point")) {
            // Only the cm_point and chip-trend types receive the extras, and only cm_point
            // receives the stock item, which is null when called through the simple overloads.
            detailView = new FinanceDetailFragment(activity, stkItem, stockCode, extras);
        } else if (reportType.equals("Stockinfo_financial_cm_chip_trend")) {
            detailView = new ChipRankPage(activity, stockCode, extras);
        } else {
            detailView = null;
        }

        // The custom click listener is optional; without it the view keeps its own behavior.
        if (clickListener != null) {
            detailView.setCustomOnClickListener(clickListener);
        }

        View view = detailView.getView();
        // Full screen and focusable, like the guides.
        final PopupWindow window = new PopupWindow(view, -1, -1, true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setContentView(view);

        // Only SCREEN_ORIENTATION_LANDSCAPE is checked; other landscape request modes are left as
        // they are.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Return to portrait if switched to landscape
                if (activity.getRequestedOrientation() ==
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        // The view receives its window before data is requested, so it already has the window when
        // requestData runs.
        detailView.setParentPopup(window);
        detailView.requestData();

        // The right-hand action bar button is the close control of every report type, so each
        // report layout must contain BtnRight.
        DratetoButton closeBtn = (DratetoButton) view.findViewById(IdRes.BtnRight);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        // Shown last, after the data request has started.
        window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        return window;
    }

    /**
     * Show financial report (simple version, no extras).
     */
    public static PopupWindow showFinancialReportSimple(Activity activity,
            String stockCode, String reportType) {
        // Passes no click listener and no extras; the next method adds a null stock item.
        return showFinancialReportWithIntent(activity, stockCode, reportType, null, null);
    }

    /**
     * Show financial report with Intent extras.
     */
    public static PopupWindow showFinancialReportWithIntent(Activity activity,
            String stockCode, String reportType,
            FinancialDetailView.CustomClickListener clickListener,
            Intent extras) {
        // The stock item is always null on this path, so cm_point reports get no item.
        return showFinancialReport(activity, null, stockCode,
                reportType, clickListener, extras);
    }

    /** Set the item click listener. */
    public static void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Set the dismiss callback. */
    public static void setDismissCallback(DismissCallback callback) {
        // Overwrites any earlier callback; only one dismiss callback exists for all popups.
        dismissCallback = callback;
    }

    /** Set the close callback. */
    public static void setCloseCallback(DismissCallback callback) {
        closeCallback = callback;
    }

    /** Dismiss all popups. */
    public static void dismissAll() {
        // Order matters: the shared window closes first, then the dismiss callback, then the close
        // callback. Neither field is cleared, so a second call runs the same callbacks again.
        if (mainPopup != null) mainPopup.dismiss();
        if (dismissCallback != null) dismissCallback.onDismissed();
        if (closeCallback != null) closeCallback.onDismissed();
    }

    /** Adds the stock to a custom group: the add popup of showOrderPopup. */
    public static PopupWindow addCustomItem(Activity activity, IFunction function, Bundle config, STKItem stkItem,
            boolean isMenuMode) {
        // Opens the add-to-group popup directly, with the back button shown only when isMenuMode
        // is true.
        return showOrderPopup(activity, function, config, stkItem, isMenuMode);
    }

    /** The products related to a stock: the action popup. */
    public static PopupWindow showInterrelated(Activity activity, IFunction function, Bundle config,
            SearchCallback searchCallback) {
        // Same full-height window as showActionPopup, built from CommonInterrelatedView.
        return showActionPopup(activity, function, config, searchCallback);
    }

    /** Show order popup window. */
    public static PopupWindow showOrderPopup(final Activity activity, IFunction function,
            Bundle config, final STKItem stkItem, boolean isMenuMode) {
        // Same centered window and device type choice as showFinanceDetail; the difference is that
        // its back button always returns to the stock menu.
        final PopupWindow window = new PopupWindow(activity);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        // Writes the shared detailView field that the dismiss listener reads later.
        detailView = null;
        if (AppConfig.deviceType == 3) {
            detailView = new AddCustomPopupV4(
                    activity, function, config, stkItem).getView();
        } else {
            detailView = new AddCustomPopupV2(
                    activity, function, config, stkItem).getView();
        }

        window.setWidth((int) (DisplayUtil.screenWidth(activity) - DisplayUtil.spToPx(activity, 20)));
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(detailView);
        detailView.setFocusable(true);
        detailView.requestFocus();
        // Centered with zero offsets.
        window.showAtLocation(detailView, Gravity.CENTER, 0, 0);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ConfigLoader.releaseView(activity, detailView);
            }
        });

        detailView.findViewById(IdRes.head_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                    }
                });

        detailView.findViewById(IdRes.bottom_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                    }
                });

        if (isMenuMode) {
            detailView.findViewById(IdRes.head_back_button).setVisibility(View.VISIBLE);
            detailView.findViewById(IdRes.head_back_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            window.dismiss();
                            // The menu is reopened with the same bundle, so its menu code choice
                            // repeats that of the first opening.
                            showStockMenu(activity, stkItem, function, config);
                        }
                    });
        } else {
            detailView.findViewById(IdRes.head_back_button).setVisibility(View.GONE);
        }

        return window;
    }

    /** Show subscription menu. */
    public static PopupWindow showSubscriptionMenu(final Activity activity,
            final STKItem stkItem, final IFunction function, final Bundle config) {
        // A local code array from the subscription key that shadows the static field; list row
        // positions index it.
        final String[] menuCodes = ConfigLoader.getConfig(activity).getProperty(
                "SUBSCRIPTION_PREFECTURE_MENU_CODE", "").split(",");

        final PopupWindow window = new PopupWindow(activity);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        subscriptionView = null;
        // BottomMenuView builds the buy and sell header and the list of actions.
        BottomMenuView menuView = new BottomMenuView(
                activity, stkItem, function, config);
        subscriptionView = menuView.getView();

        // Always full width, at the bottom, with the slide-in animation, whatever the device type.
        window.setWidth((int) DisplayUtil.screenWidth(activity));
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(subscriptionView);
        window.setAnimationStyle(StyleIds.phone_Animation_Dialog_BottomIn300);
        window.showAtLocation(subscriptionView, Gravity.BOTTOM, 0, 0);
        subscriptionView.setFocusable(true);
        subscriptionView.requestFocus();

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ConfigLoader.releaseView(activity, subscriptionView);
            }
        });

        // Only a bottom close button is wired; this menu has no header close button.
        subscriptionView.findViewById(IdRes.bottom_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                    }
                });

        // Buy: closes the menu, then one of four paths. Broker type "MTK" opens a list of order
        // kinds; broker code 100003 without login goes to the BUTTOM_B51 menu action; any account
        // at index 0 sends a buy order event for this stock; otherwise a no-account message is
        // shown.
        subscriptionView.findViewById(IdRes.head_buy_in).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();

                        if (ActionHub.session.getBrokerType().equals("MTK")) {
                            // Declared outside the dialog handler so several branches can fill and
                            // send the same bundle.
                            final Bundle eventBundle = new Bundle();
                            String dialogTitle = ConfigLoader.getStrings(activity).getProperty(
                                    "ORDER_DIALOG_TITLE", "下單選擇");
                            // The tapped label is compared with configured labels in order and the
                            // first match wins. Labels with a default fall back to that text when
                            // the key is missing; a missing key without a default gives null, and
                            // equals(null) is false, so that branch never matches.
                            String[] menuNames = ActionHub.orders.getOrderOptions(activity);

                            orderDialog = DialogUtil.showListDialog(
                                    activity, menuNames, dialogTitle, true,
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view,
                                                int position, long id) {
                                            if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty(
                                                            "ORDER_VOICE", "語音下單"))) {
                                                // The stored number under "OrderTel" is dialed; a
                                                // null or empty number shows the configured alert
                                                // message instead.
                                                String tel = PrefUtil.getString(
                                                        activity, "OrderTel");
                                                if (tel != null && !tel.equals("")) {
                                                    PhoneDialer.dial(activity, tel);
                                                } else {
                                                    AlertHelper.showMessageDialog(
                                                            activity, ConfigLoader.getStrings(activity)
                                                            .getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                                }
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty(
                                                            "ORDER_SALES", "營業員電話下單"))) {
                                                // The same pattern with the "SaleTel" number and its
                                                // own alert message.
                                                String tel = PrefUtil.getString(
                                                        activity, "SaleTel");
                                                if (tel != null && !tel.equals("")) {
                                                    PhoneDialer.dial(activity, tel);
                                                } else {
                                                    AlertHelper.showMessageDialog(
                                                            activity, ConfigLoader.getStrings(activity)
                                                            .getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                                }
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("SO_ORDER"))) {
                                                // Each order branch sends a bundle with FunctionType
                                                // "EventManager" and the chosen FunctionEvent
                                                // through the caller's function object.
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "SO_Order");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("ODDLOT_Order"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "ODDLOT_Order");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("FO_ORDER_FUTURE"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "FO_Order_Future");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("FO_ORDER_OPTION"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "FO_Order_Option");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("FO_ORDER_STOP"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "FO_Order_Stop");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty(
                                                            "FO_ORDER_TOUCH", "期權條件下單"))) {
                                                // This branch fills a new bundle instead of the
                                                // shared one; the fields sent are the same kind.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("FunctionType", "EventManager");
                                                bundle.putString("FunctionEvent", "FO_Order_Touch");
                                                function.doFunctionEvent(bundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("GO_ORDER"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "GO_Order");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                if (AppConfig.isOverseasOrder) {
                                                    eventBundle.putString("FunctionEvent", "EO_Order_Future");
                                                } else {
                                                    eventBundle.putString("FunctionEvent", "EO_Order");
                                                }
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "EO_Order_Option");
                                                function.doFunctionEvent(eventBundle);
                                            }
                                            // The dialog is cancelled after every tap, including a
                                            // label that matched no branch.
                                            orderDialog.cancel();
                                        }
                                    });
                            orderDialog.show();

                        } else if (AppConfig.brokerCode == 100003 && !AppConfig.hasLogin) {
                            MenuClickHandler.handleMenuClick(activity,
                                    "BUTTOM_B51", null, function, null);
                        } else if (ActionHub.session.getAccountCount(0) > 0) {
                            Bundle eventBundle = new Bundle();
                            Bundle configBundle = new Bundle();
                            eventBundle.putString("FunctionType", "EventManager");
                            eventBundle.putString("FunctionEvent", "SO_Order");
                            // SODATA is six strings: the stock code first, the side "B" at index 4
                            // and empty strings elsewhere. The sell path sends "S" at the same
                            // index.
                            configBundle.putStringArray("SODATA", new String[]{
                                    stkItem.code, "", "", "", "B", ""});
                            eventBundle.putBundle("Config", configBundle);
                            function.doFunctionEvent(eventBundle);
                        } else {
                            AlertHelper.showMessageDialog(activity,
                                    ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    }
                });

        // Sell mirrors the buy handler; the order dialog branches are identical and only the
        // direct order's side differs.
        subscriptionView.findViewById(IdRes.head_sell_out).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();

                        if (ActionHub.session.getBrokerType().equals("MTK")) {
                            final Bundle eventBundle = new Bundle();
                            String dialogTitle = ConfigLoader.getStrings(activity).getProperty(
                                    "ORDER_DIALOG_TITLE", "下單選擇");
                            final String[] menuNames = ActionHub.orders.getOrderOptions(activity);

                            orderDialog = DialogUtil.showListDialog(
                                    activity, menuNames, dialogTitle, true,
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view,
                                                int position, long id) {
                                            if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty(
                                                            "ORDER_VOICE", "語音下單"))) {
                                                String tel = PrefUtil.getString(
                                                        activity, "OrderTel");
                                                if (tel != null && !tel.equals("")) {
                                                    PhoneDialer.dial(activity, tel);
                                                } else {
                                                    AlertHelper.showMessageDialog(
                                                            activity, ConfigLoader.getStrings(activity)
                                                            .getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                                }
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty(
                                                            "ORDER_SALES", "營業員電話下單"))) {
                                                String tel = PrefUtil.getString(
                                                        activity, "SaleTel");
                                                if (tel != null && !tel.equals("")) {
                                                    PhoneDialer.dial(activity, tel);
                                                } else {
                                                    AlertHelper.showMessageDialog(
                                                            activity, ConfigLoader.getStrings(activity)
                                                            .getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                                }
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("SO_ORDER"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "SO_Order");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("ODDLOT_Order"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "ODDLOT_Order");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("FO_ORDER_FUTURE"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "FO_Order_Future");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("FO_ORDER_OPTION"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "FO_Order_Option");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("FO_ORDER_STOP"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "FO_Order_Stop");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty(
                                                            "FO_ORDER_TOUCH", "期權條件下單"))) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("FunctionType", "EventManager");
                                                bundle.putString("FunctionEvent", "FO_Order_Touch");
                                                function.doFunctionEvent(bundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("GO_ORDER"))) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "GO_Order");
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                if (AppConfig.isOverseasOrder) {
                                                    eventBundle.putString("FunctionEvent", "EO_Order_Future");
                                                } else {
                                                    eventBundle.putString("FunctionEvent", "EO_Order");
                                                }
                                                function.doFunctionEvent(eventBundle);
                                            } else if (menuNames[position].equals(
                                                    ConfigLoader.getStrings(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                                eventBundle.putString("FunctionType", "EventManager");
                                                eventBundle.putString("FunctionEvent", "EO_Order_Option");
                                                function.doFunctionEvent(eventBundle);
                                            }
                                            orderDialog.cancel();
                                        }
                                    });
                            orderDialog.show();

                        } else if (AppConfig.brokerCode == 100003 && !AppConfig.hasLogin) {
                            MenuClickHandler.handleMenuClick(activity,
                                    "BUTTOM_B51", null, function, null);
                        } else if (ActionHub.session.getAccountCount(0) > 0) {
                            Bundle eventBundle = new Bundle();
                            Bundle configBundle = new Bundle();
                            eventBundle.putString("FunctionType", "EventManager");
                            eventBundle.putString("FunctionEvent", "SO_Order");
                            // The same six-string layout as buy, with "S" as the side at index 4.
                            configBundle.putStringArray("SODATA", new String[]{
                                    stkItem.code, "", "", "", "S", ""});
                            eventBundle.putBundle("Config", configBundle);
                            function.doFunctionEvent(eventBundle);
                        } else {
                            AlertHelper.showMessageDialog(activity,
                                    ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    }
                });

        // Rows map to the configured subscription codes by position.
        ListView listView = (ListView) subscriptionView.findViewById(IdRes.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ADD_CUSTOM opens the add-to-group popup without a back button; any other code
                // opens the stock detail for just this item.
                if (menuCodes[position].equals("ADD_CUSTOM")) {
                    showOrderPopup(activity, function, config, stkItem, false);
                } else {
                    Bundle eventBundle = new Bundle();
                    eventBundle.putString("FunctionType", "EventManager");
                    eventBundle.putString("FunctionEvent", "StockDetail");

                    Bundle configBundle = new Bundle();
                    // A one-item list with position 0, so the detail screen starts on this stock.
                    ArrayList<STKItem> items = new ArrayList<STKItem>();
                    items.add(stkItem);
                    configBundle.putParcelableArrayList("ItemSet", items);
                    configBundle.putInt("ItemPosition", 0);
                    eventBundle.putBundle("Config", configBundle);

                    function.doFunctionEvent(eventBundle);
                }
                // This runs after the add popup is already shown, closing only the menu.
                window.dismiss();
            }
        });

        // Requests a redraw of the content after all listeners are attached.
        window.getContentView().invalidate();
        return window;
    }

    /** Show action popup (generic). */
    public static PopupWindow showActionPopup(final Activity activity, IFunction function,
            Bundle config, SearchCallback searchCallback) {
        // CommonInterrelatedView builds the related-products content; the field financeView keeps
        // it for the button handlers.
        CommonInterrelatedView view = new CommonInterrelatedView(
                activity, function, config, searchCallback);
        financeView = view.getView();

        // Screen height minus the status bar, shown at y equal to the status bar height, so the
        // bottom edge meets the screen bottom; for example 1920 minus 72 gives 1848.
        int screenHeight = (int) (DisplayUtil.screenHeight(activity) - DisplayUtil.statusBarHeight(activity));
        final PopupWindow window = new PopupWindow(
                financeView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight,
                true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // The keyboard overlays the content without moving it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        window.setContentView(financeView);
        window.showAtLocation(financeView, Gravity.NO_GRAVITY, 0, DisplayUtil.statusBarHeight(activity));

        DratetoButton backBtn = (DratetoButton) financeView.findViewById(IdRes.actionbar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes quietly; the close button below first calls the shared dismiss
                // callback.
                window.dismiss();
                ConfigLoader.releaseView(activity, financeView);
            }
        });

        DratetoButton closeBtn = (DratetoButton) financeView.findViewById(IdRes.actionbar_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before this window closes.
                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                }
                window.dismiss();
                ConfigLoader.releaseView(activity, financeView);
            }
        });

        return window;
    }

    /** Show the journal popup. */
    public static PopupWindow showJornalPopup(final Activity activity, IFunction function,
            final Bundle config, final ADJornal adJornal) {
        // This first window is replaced a few lines down; the second one is configured, shown and
        // returned.
        mainPopup = new PopupWindow(activity);
        mainPopup.setFocusable(true);
        mainPopup.setOutsideTouchable(false);

        // AdJornalPopup builds the journal content from the ADJornal data; the field jornalView
        // keeps it.
        jornalView = new AdJornalPopup(activity, function, config, adJornal).getView();

        DisplayUtil.screenHeight(activity);
        DisplayUtil.spToPx(activity, 20);
        // Full screen size and focusable through the last argument; the initial content is
        // replaced by the journal view before showing.
        mainPopup = new PopupWindow(
                financeView,
                (int) DisplayUtil.screenWidth(activity),
                (int) DisplayUtil.screenHeight(activity),
                true);

        // Same transparent 1 by 1 background as the other full-screen popups.
        mainPopup.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        mainPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mainPopup.setContentView(jornalView);
        // Centered; with a full-screen size this covers the screen.
        mainPopup.showAtLocation(jornalView, Gravity.CENTER, 0, 0);

        // Close calls the shared dismiss callback first, then closes the shared window and
        // releases the shared journal view, both read at tap time.
        jornalView.findViewById(IdRes.img_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dismissCallback != null) {
                            dismissCallback.onDismissed();
                        }
                        mainPopup.dismiss();
                        ConfigLoader.releaseView(activity, jornalView);
                    }
                });

        return mainPopup;
    }

    /**
     * Show the main stock detail action sheet menu.
     * The menu codes are chosen from the configuration depending on the
     * item, the delay and custom flags of the bundle, and alert support.
     */
    public static PopupWindow showStockMenu(final Activity activity, final STKItem stkItem,
            final IFunction function, Bundle config) {

        // Missing keys read as false for both the delay and stock flags.
        final boolean isDelayed = config.getBoolean("isDelay");
        isStock = config.getBoolean("isStock");

        // Alert support is checked per item; it only picks between alert and no-alert code lists.
        final boolean hasAlert = AlertHelper.isAlertSupported(activity, stkItem);

        // Custom lists apply only when the bundle sets "Custom" and the item is not a stock.
        // Example: custom, no finance group, not smart, alert supported, broker code not 100003,
        // not delayed gives FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE.
        if (config.getBoolean("Custom") && !isStock) {
            // With a finance group, alert support is ignored and only the delay flag picks the
            // list.
            if (stkItem.financeGroup != null) {
                if (isDelayed) {
                    menuCodes = ConfigLoader.getConfig(activity).getProperty(
                            "FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE_DELAY"
                            , "").split(",");
                } else {
                    menuCodes = ConfigLoader.getConfig(activity).getProperty(
                            "FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE"
                            , "").split(",");
                }
            } else if (config.getBoolean("isSmart")) {
                // The alert list needs both alert support and a broker code other than 100003.
                if (hasAlert && AppConfig.brokerCode != 100003) {
                    menuCodes = ConfigLoader.getConfig(activity).getProperty(
                            "SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE"
                            , "").split(",");
                } else {
                    menuCodes = ConfigLoader.getConfig(activity).getProperty(
                            "SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE"
                            , "").split(",");
                }
            } else {
                if (hasAlert && AppConfig.brokerCode != 100003) {
                    if (isDelayed) {
                        menuCodes = ConfigLoader.getConfig(activity).getProperty(
                                "FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE_DELAY"
                                , "").split(",");
                    } else {
                        menuCodes = ConfigLoader.getConfig(activity).getProperty(
                                "FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE"
                                , "").split(",");
                    }
                } else {
                    if (isDelayed) {
                        menuCodes = ConfigLoader.getConfig(activity).getProperty(
                                "FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE_DELAY"
                                , "").split(",");
                    } else {
                        menuCodes = ConfigLoader.getConfig(activity).getProperty(
                                "FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE"
                                , "").split(",");
                    }
                }
            }
        } else {
            if (hasAlert && AppConfig.brokerCode != 100003) {
                if (isDelayed) {
                    menuCodes = ConfigLoader.getConfig(activity).getProperty(
                            "FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE_DELAY"
                            , "").split(",");
                } else {
                    menuCodes = ConfigLoader.getConfig(activity).getProperty(
                            "FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE"
                            , "").split(",");
                }
            } else {
                if (isDelayed) {
                    menuCodes = ConfigLoader.getConfig(activity).getProperty(
                            "FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE_DELAY"
                            , "").split(",");
                } else {
                    menuCodes = ConfigLoader.getConfig(activity).getProperty(
                            "FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE"
                            , "").split(",");
                }
            }
        }

        // The other-group flag overrides every choice above with the plain long-click list.
        if (config.containsKey("isOtherGroup") && config.getBoolean("isOtherGroup")) {
            menuCodes = ConfigLoader.getConfig(activity).getProperty(
                    "FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE"
                    , "").split(",");
        }

        // Remove voice setting for futures/options
        if (STKItem.isFutures(stkItem) || STKItem.isOption(stkItem)) {
            List<String> codes = new ArrayList<String>();
            for (String code : menuCodes) {
                if (!code.equals("VOCAL_SETTING")) {
                    codes.add(code);
                }
            }
            // The filtered array replaces the static field that the row handler reads by position.
            menuCodes = codes.toArray(new String[codes.size()]);
        }

        final PopupWindow window = new PopupWindow(activity);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        priceView = null;
        // Device type 3 uses StockMenuPhoneView, which does not receive isStock; other types use
        // StockMenuView with it.
        if (AppConfig.deviceType == 3) {
            StockMenuPhoneView menuView = new StockMenuPhoneView(
                    activity, stkItem, function, config);
            priceView = menuView.getView();
        } else {
            StockMenuView menuView = new StockMenuView(
                    activity, stkItem, function, config, isStock);
            priceView = menuView.getView();
        }

        // Same width and placement rule as the finance menu: full width at the bottom for device
        // type 3, centered and narrower otherwise.
        if (AppConfig.deviceType == 3) {
            window.setWidth((int) DisplayUtil.screenWidth(activity));
        } else {
            window.setWidth((int) (DisplayUtil.screenWidth(activity)
                    - DisplayUtil.spToPx(activity, 20)));
        }

        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(priceView);

        if (AppConfig.deviceType == 3) {
            window.setAnimationStyle(StyleIds.phone_Animation_Dialog_BottomIn300);
            window.showAtLocation(priceView, Gravity.BOTTOM, 0, 0);
        } else {
            window.showAtLocation(priceView, Gravity.CENTER, 0, 0);
        }

        priceView.setFocusable(true);
        priceView.requestFocus();

        // Reads the shared priceView field when the window closes.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ConfigLoader.releaseView(activity, priceView);
            }
        });

        priceView.findViewById(IdRes.head_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                    }
                });

        // The add button opens the add-to-group popup in menu mode, whose back button reopens this
        // menu with the same bundle.
        priceView.findViewById(IdRes.head_add_custom).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Custom add button popup
                        window.dismiss();
                        showOrderPopup(activity, function, config, stkItem, true);
                    }
                });

        ListView listView = (ListView) priceView.findViewById(IdRes.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Both the listener and the codes are the static fields at tap time, so another
                // showStockMenu call in between changes which codes are reported.
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(menuCodes[position], position);
                }
                window.dismiss();
            }
        });

        return window;
    }

    /** Show the profit/loss action sheet. */
    public static PopupWindow showProfitLossPopup(final Activity activity, IFunction function,
            Bundle config, ArrayList<NativeProfitLossItem> profitLossList,
            int[] typeArray, int selectedType, IndexSelectListener indexListener) {
        // A null or empty list returns null and shows nothing; callers must handle a null window.
        if (profitLossList == null || profitLossList.size() == 0) {
            return null;
        }

        // This first window is replaced below; the second is the one shown and returned.
        mainPopup = new PopupWindow(activity);
        mainPopup.setFocusable(true);
        mainPopup.setOutsideTouchable(false);

        ProfitLossView profitLossView;
        DisplayUtil.screenHeight(activity);

        // Full width and two fifths of the screen height; for example 1920 px gives 768 px.
        mainPopup = new PopupWindow(
                financeView,
                (int) DisplayUtil.screenWidth(activity),
                (int) (DisplayUtil.screenHeight(activity) * 2f / 5f),
                true);

        // The view is built after the window exists because it receives that window; it also gets
        // the type array, selected type and index listener.
        profitLossView = new ProfitLossView(activity, function, config, profitLossList,
                typeArray, selectedType, mainPopup, indexListener);
        // Stored in the shared jornalView field, overwriting any journal or search view held
        // there.
        jornalView = profitLossView.getView();

        mainPopup.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        mainPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mainPopup.setContentView(jornalView);
        // Anchored at the bottom, so the picker fills the lower two fifths of the screen.
        mainPopup.showAtLocation(jornalView, Gravity.BOTTOM, 0, 0);

        return mainPopup;
    }

    /**
     * Show the default trade popup.
     */
    public static PopupWindow showDefaultPopup(final Activity activity, IFunction function,
            Bundle config, SearchCallback searchCallback) {
        // Same as type 0 of showPopupByType.
        return showTradePopup(activity, function, config, searchCallback);
    }

    /**
     * Show a popup with configurable behavior based on type code.
     */
    public static PopupWindow showPopupByType(Activity activity, IFunction function,
            Bundle config, SearchCallback searchCallback,
            String title, int type, View anchorView) {
        // Type 0 gives the trade popup, type 6 gives the page popup with the title used as its
        // category and offset 1, and every other type goes to the configurable view with that
        // type.
        if (type == 0) {
            return showTradePopup(activity, function, config, searchCallback);
        }
        if (type == 6) {
            return showPagePopup(activity, function, config, searchCallback,
                    title, 1, anchorView);
        }
        return showPopupWithView(activity, function, config, searchCallback,
                title, type, anchorView);
    }

    /**
     * Show a standard trade popup window.
     */
    public static PopupWindow showTradePopup(final Activity activity, IFunction function,
            Bundle config, SearchCallback searchCallback) {
        // CommonSearchViewV3 without title or type builds the standard trade content.
        CommonSearchViewV3 searchView = new CommonSearchViewV3(
                activity, function, config, searchCallback);
        orderView = searchView.getView();
        orderView.setFocusable(true);
        orderView.requestFocus();

        // getRealSize reports the full display including system bars, so both bars are subtracted.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        // Example: real height 2340, navigation bar 126 and status bar 72 give a 2142 px window.
        int screenHeight = size.y
                - DisplayUtil.navigationBarHeight(activity)
                - DisplayUtil.statusBarHeight(activity);

        final PopupWindow window = new PopupWindow(
                financeView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight,
                true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // An opaque dark background color, its alpha byte being FF, unlike the transparent bitmap
        // used elsewhere.
        window.setBackgroundDrawable(new ColorDrawable(0xFF111416));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setContentView(orderView);

        // Shown below the status bar; with the height above it ends at the navigation bar.
        window.showAtLocation(orderView, Gravity.NO_GRAVITY, 0, DisplayUtil.statusBarHeight(activity));

        // Back closes, releases and then runs the shared dismiss callback, normally the one
        // registered below.
        DratetoButton backBtn = (DratetoButton) orderView.findViewById(IdRes.actionbar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                ConfigLoader.releaseView(activity, orderView);
                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                }
            }
        });

        // Replaces the shared dismiss callback; it resets ObserverHub.suppressed to false before
        // closing and releasing.
        setDismissCallback(new DismissCallback() {
            @Override
            public void onDismissed() {
                ObserverHub.suppressed = false;
                window.dismiss();
                ConfigLoader.releaseView(activity, orderView);
            }
        });

        return window;
    }

    /**
     * Show a popup with a configurable view.
     */
    public static PopupWindow showPopupWithView(final Activity activity, IFunction function,
            Bundle config, SearchCallback searchCallback,
            String title, int type, View anchorView) {
        // The title and type go to the search view; the window setup matches the action popup.
        CommonSearchViewV3 searchView = new CommonSearchViewV3(
                activity, function, config, searchCallback, title, type);
        orderView = searchView.getView();

        // Screen height minus the status bar, placed at the status bar's height.
        int screenHeight = (int) (DisplayUtil.screenHeight(activity)
                - DisplayUtil.statusBarHeight(activity));

        final PopupWindow window = new PopupWindow(
                financeView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight,
                true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setContentView(orderView);

        // Same anchor rule as the page popup: without an anchor the window is shown using its own
        // content view.
        if (anchorView == null) {
            window.showAtLocation(orderView, Gravity.NO_GRAVITY, 0,
                    DisplayUtil.statusBarHeight(activity));
        } else {
            window.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0,
                    DisplayUtil.statusBarHeight(activity));
        }

        // Back follows the trade popup's order: close, release, then the shared callback.
        DratetoButton backBtn = (DratetoButton) orderView.findViewById(IdRes.actionbar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                ConfigLoader.releaseView(activity, orderView);
                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                }
            }
        });

        // Registered after the back listener; it resets ObserverHub.suppressed before closing.
        setDismissCallback(new DismissCallback() {
            @Override
            public void onDismissed() {
                ObserverHub.suppressed = false;
                window.dismiss();
                ConfigLoader.releaseView(activity, orderView);
            }
        });

        return window;
    }

    /**
     * Show a search popup with two item arrays.
     */
    public static PopupWindow showSearchPopup(final Activity activity, IFunction function,
            Bundle config, String[] codes, String[] names, int selectedIndex, boolean isPreset) {
        // Screen height minus the status bar, shown below it.
        int screenHeight = (int) (DisplayUtil.screenHeight(activity)
                - DisplayUtil.statusBarHeight(activity));
        // The shared window is created before its content; setContentView below replaces the
        // initial view.
        mainPopup = new PopupWindow(
                financeView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight,
                true);
        mainPopup.setFocusable(true);
        mainPopup.setOutsideTouchable(false);

        // CustomListSearchView gets both arrays, the preselected index and the preset flag.
        CustomListSearchView searchView = new CustomListSearchView(
                activity, function, config, codes, names, selectedIndex, isPreset);
        jornalView = searchView.getView();
        // The same view is stored twice: jornalView for the button handlers and stockView for the
        // close callback.
        stockView = jornalView;

        mainPopup.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        mainPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mainPopup.setContentView(jornalView);
        mainPopup.showAtLocation(jornalView, Gravity.NO_GRAVITY, 0,
                DisplayUtil.statusBarHeight(activity));

        jornalView.findViewById(IdRes.actionbar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The static readiness check gates closing; while it is false a back tap
                        // does nothing.
                        if (CustomListSearchView.isReadyToClose()) {
                            // Back notifies the shared dismiss callback; the icon button below
                            // closes without it.
                            if (dismissCallback != null) {
                                dismissCallback.onDismissed();
                            }
                            mainPopup.dismiss();
                            ConfigLoader.releaseView(activity, jornalView);
                        }
                    }
                });

        jornalView.findViewById(IdRes.actionbar_icon).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CustomListSearchView.isReadyToClose()) {
                            mainPopup.dismiss();
                            ConfigLoader.releaseView(activity, jornalView);
                        }
                    }
                });

        // Registered so dismissAll also closes this list; it reads mainPopup and stockView at call
        // time.
        setCloseCallback(new DismissCallback() {
            @Override
            public void onDismissed() {
                mainPopup.dismiss();
                ConfigLoader.releaseView(activity, stockView);
            }
        });

        return mainPopup;
    }

    /**
     * Show a simple image guide popup.
     */
    public static PopupWindow showImageGuide(Activity activity, Bitmap bitmap) {
        // Reuses the paged guide's layout but shows a caller-supplied bitmap in the single
        // ImageView.
        View view = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutIds.guide_view, null);
        final PopupWindow window = new PopupWindow(view, -1, -1, true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        ImageView imageView = (ImageView) view.findViewById(IdRes.content);
        imageView.setImageBitmap(bitmap);

        TextView okBtn = (TextView) view.findViewById(IdRes.guide_tv);
        // The 18 sp size is converted to pixels and applied as pixels, as in the paged guide.
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.spToPx(activity, 18));
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) okBtn.getLayoutParams();
        params.width = (int) DisplayUtil.screenWidth(activity) / 4;
        // A 16th of the screen height as bottom margin instead of the paged guide's 24th; 1920 px
        // gives 120 px.
        params.bottomMargin = (int) DisplayUtil.screenHeight(activity) / 16;
        okBtn.setText(ConfigLoader.getStrings(activity).getProperty("OK"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        // Top-left, full screen; only the OK button closes it.
        window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        return window;
    }

    // ========================================================================
    // INNER CLASSES
    // ========================================================================

    /**
     * PagerAdapter for guide images with the original drawable resources.
     */
    private static class GuideImageAdapter extends PagerAdapter {
        /**
         * The adapter keeps the array it was given, so changes to that array show on pages created
         * later.
         */
        Context context;
        int[] drawIds;

        public GuideImageAdapter(Context ctx, int[] ids) {
            this.context = ctx;
            this.drawIds = ids;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view the pager no longer needs.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null array gives zero pages instead of an exception.
            return this.drawIds == null ? 0 : this.drawIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(this.context);
            // FIT_XY stretches each image to the page size without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this.context).load(this.drawIds[position]).into(imageView);
            // The -1 values make the image fill the page in both directions.
            container.addView(imageView, -1, -1);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity is the match rule.
            return view == object;
        }
    }

    /**
     * PagerAdapter for hint images with optional dot indicators.
     */
    private static class HintPagerAdapter extends PagerAdapter {
        private Activity activity;
        private View.OnClickListener clickListener;
        private int[] drawIds;
        private int pageCount = 0;
        private boolean isDarkTheme = false;

        public HintPagerAdapter(Activity act, int[] ids,
                View.OnClickListener listener, boolean dark) {
            this.activity = act;
            this.drawIds = ids;
            // The page count is fixed here; a null array gives zero pages.
            this.pageCount = ids != null ? ids.length : 0;
            this.clickListener = listener;
            this.isDarkTheme = dark;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Clears the drawable of plain image pages before removal; inflated pages are
                // removed as they are. An exception is only printed, and removal still happens.
                if (object != null && object instanceof ImageView) {
                    ImageView iv = (ImageView) object;
                    iv.setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page before the last is a hint image; the last page adds the start button.
            if (position < pageCount - 1) {
                // Regular hint images (not last page)
                if (isDarkTheme) {
                    View itemView = LayoutInflater.from(activity)
                            .inflate(LayoutIds.stock_detail_hint_page, null);
                    ImageView img = (ImageView) itemView.findViewById(IdRes.hint_img);
                    img.setImageResource(drawIds[position]);

                    ViewGroup dotGroup = (LinearLayout) itemView.findViewById(IdRes.hint_dot_layout);
                    // One dot per page, with the current page white and the rest gray; for four
                    // pages at position 1 the dots read gray, white, gray, gray. The last page
                    // carries no dots.
                    for (int i = 0; i < pageCount; i++) {
                        View dot = new ImageView(activity);
                        if (i == position) {
                            dot.setBackgroundResource(DrawableIds.ic_dot_white);
                        } else {
                            dot.setBackgroundResource(DrawableIds.ic_dot_gray);
                        }
                        // Dots are 8 sp converted to pixels with 2 sp margins left, right and on
                        // top.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                (int) DisplayUtil.spToPx(activity, 8),
                                (int) DisplayUtil.spToPx(activity, 8));
                        params.leftMargin = (int) DisplayUtil.spToPx(activity, 2);
                        params.rightMargin = (int) DisplayUtil.spToPx(activity, 2);
                        params.topMargin = (int) DisplayUtil.spToPx(activity, 2);
                        dotGroup.addView(dot, params);
                    }

                    container.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    return itemView;
                }

                ImageView img = new ImageView(activity);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setImageResource(drawIds[position]);
                container.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return img;
            }

            // The last page uses its own layout with the image and the start button.
            if (position == pageCount - 1) {
                // Last page with start button
                View itemView = LayoutInflater.from(activity)
                        .inflate(LayoutIds.stock_detail_hint_page_last, null);
                ImageView img = (ImageView) itemView.findViewById(IdRes.hint_img);
                img.setImageResource(drawIds[position]);

                Button startBtn = (Button) itemView.findViewById(IdRes.stock_detail_hint_button);
                // Button height is 30 sp converted to pixels and width a quarter of the screen.
                startBtn.getLayoutParams().height =
                        (int) DisplayUtil.spToPx(activity, 30);
                startBtn.getLayoutParams().width =
                        (int) DisplayUtil.screenWidth(activity) / 4;
                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button works only while the hint window is cached: it closes it,
                        // clears the cache so the next showHintPopup builds afresh, then calls the
                        // caller's listener with the button view.
                        if (hintPopup != null) {
                            hintPopup.dismiss();
                            hintPopup = null;
                            if (clickListener != null) {
                                clickListener.onClick(view);
                            }
                        }
                    }
                });

                container.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return itemView;
            }

            // Empty page for positions past the last one
            View spacer = new View(activity);
            container.addView(spacer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return spacer;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /** The stock's menu (showStockMenu) under the name the stock list calls. */
    public static PopupWindow show(Activity activity, STKItem stkItem, IFunction function, Bundle config) {
        // Differs from the other show overload by taking an item, function and bundle, so it opens
        // the stock menu rather than a report.
        return showStockMenu(activity, stkItem, function, config);
    }

    /** The financial report of a stock, under the names the brokerage screens call it by. */
    public static PopupWindow showAllPopup(Activity activity, String stockCode, String reportType) {
        // Same as showFinancialReportSimple: no click listener, extras or stock item.
        return showFinancialReportSimple(activity, stockCode, reportType);
    }

    /**
     * Overload resolved by the two String parameters; it opens a report, not the stock menu.
     */
    public static PopupWindow show(Activity activity, String stockCode, String reportType) {
        return showFinancialReportSimple(activity, stockCode, reportType);
    }

    /** The item picker of a finance screen's columns, under the name the operating capacity screen calls it by. */
    public static PopupWindow showItemSelectPopup(Activity activity, IFunction function, Bundle config,
            ArrayList<NativeProfitLossItem> items, int[] typeArray, int selectedType, IndexSelectListener indexListener) {
        // Inherits the null return for a null or empty item list.
        return showProfitLossPopup(activity, function, config, items, typeArray, selectedType, indexListener);
    }
}
