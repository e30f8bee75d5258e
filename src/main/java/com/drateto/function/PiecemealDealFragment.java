/*
 * Displays the piecemeal buy, sell, deal price and deal count fields of one STKItem, plus its
 * time, each cell fitted to half the screen width. The item arrives through onItemChanged, which
 * stores it and binds it only once the view exists. onCreateView binds whatever item is stored, so
 * the order of the two calls does not matter. onItemUpdated and refreshView rebind the cells, and
 * a double tap on the root view reports back to the parent fragment through onActivityResult.
 */
package com.drateto.function;

import theme.ThemeColors;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import theme.ThemeAttr;
import app.util.DisplayUtil;
import app.util.SkinUtility;

public class PiecemealDealFragment extends BaseFragment
{

    private View rootView;
    private TextView dateView;
    private TextView leftHeadView;
    private TextView leftContentView;
    private TextView rightHeadView;
    private TextView rightContentView;
    private TextView dealPriceTitleView;
    private TextView dealPriceView;
    private TextView dealCountTitleView;
    private TextView dealCountView;
    private STKItem currentItem;
    private final boolean simpleMode = false;
    private final String title = "PiecemealDeal";

    /**
     * Fills every cell from the item, or with "-" placeholders when it is null. Each call looks up
     * the cell views again from rootView, so rootView must already be inflated; only dateView is
     * looked up once, in onCreateView. The buy and sell values use a scaled size of 24 and every
     * other cell uses 16.
     */
    private void bindItem(STKItem r)
    {
        String month, day, hour, minute;
        String buyText, sellText;

        if (r == null)
        {
            // Null item: the time shows "-/- -:-" and every value cell shows "-", while the
            // headers and titles still get their labels.
            DisplayUtil.fitText(dateView, "-/- -:-", (int) (DisplayUtil.getScreenWidth(context) / 2.0f), DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            leftHeadView = (TextView) rootView.findViewById(IdRes.left_head);
            leftHeadView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_HEADER));
            DisplayUtil.fitText(leftHeadView, properties.getProperty("PIECEMEAL_DEAL_BUY"), (int) (DisplayUtil.getScreenWidth(context) / 2.0f), DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            leftContentView = (TextView) rootView.findViewById(IdRes.left_content);
            leftContentView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_CONTENT));
            DisplayUtil.fitText(leftContentView, "-", (int) (DisplayUtil.getScreenWidth(context) / 2.0f), DisplayUtil.getScaledSize(context, 24), SkinUtility.getSkinColor(ThemeAttr.BUY_TEXT));

            rightHeadView = (TextView) rootView.findViewById(IdRes.right_head);
            rightHeadView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_HEADER));
            DisplayUtil.fitText(rightHeadView, properties.getProperty("PIECEMEAL_DEAL_SELL"), (int) (DisplayUtil.getScreenWidth(context) / 2.0f), DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            rightContentView = (TextView) rootView.findViewById(IdRes.right_content);
            rightContentView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_CONTENT));
            DisplayUtil.fitText(rightContentView, "-", (int) (DisplayUtil.getScreenWidth(context) / 2.0f), DisplayUtil.getScaledSize(context, 24), SkinUtility.getSkinColor(ThemeAttr.SELL_TEXT));

            dealPriceTitleView = (TextView) rootView.findViewById(IdRes.deal_price_title);
            DisplayUtil.fitText(dealPriceTitleView, properties.getProperty("PIECEMEAL_DEAL_PRICE_TITLE"), (int) DisplayUtil.getScreenWidth(context) / 2, (int) DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            dealPriceView = (TextView) rootView.findViewById(IdRes.deal_price);
            DisplayUtil.fitText(dealPriceView, "-", (int) DisplayUtil.getScreenWidth(context) / 2, (int) DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            dealCountTitleView = (TextView) rootView.findViewById(IdRes.deal_count_title);
            DisplayUtil.fitText(dealCountTitleView, properties.getProperty("PIECEMEAL_DEAL_COUNT_TITLE"), (int) DisplayUtil.getScreenWidth(context) / 2, (int) DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            dealCountView = (TextView) rootView.findViewById(IdRes.deal_count);
            DisplayUtil.fitText(dealCountView, "-", (int) DisplayUtil.getScreenWidth(context) / 2, (int) DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));
        }
        else
        {
            month = r.month;
            day = r.day;
            hour = r.hour;
            minute = r.minute;
            // Builds the time as month/day hour:minute from the item's text fields, so "3", "15",
            // "09", "05" becomes "3/15 09:05". This branch uses setStyledText with a ThemeColors
            // color rather than fitText.
            DisplayUtil.setStyledText(dateView, (month + "/" + day + " " + hour + ":" + minute),
                    (int) (DisplayUtil.getScreenWidth(context) / 2.0f), DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));

            leftHeadView = (TextView) rootView.findViewById(IdRes.left_head);
            leftHeadView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_HEADER));
            DisplayUtil.fitText(leftHeadView, properties.getProperty("PIECEMEAL_DEAL_BUY"), (int) (DisplayUtil.getScreenWidth(context) / 2.0f), DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            // A value of "0" or "-" is shown as "-"; anything else is shown as it stands. For
            // example, "0" gives "-" and "1200" gives "1200".
            buyText = ((!r.piecemealBuy.equals("0") && !r.piecemealBuy.equals("-")) ? r.piecemealBuy : "-");
            leftContentView = (TextView) rootView.findViewById(IdRes.left_content);
            leftContentView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_CONTENT));
            DisplayUtil.fitText(leftContentView, buyText, (int) (DisplayUtil.getScreenWidth(context) / 2.0f), DisplayUtil.getScaledSize(context, 24), SkinUtility.getSkinColor(ThemeAttr.BUY_TEXT));

            rightHeadView = (TextView) rootView.findViewById(IdRes.right_head);
            rightHeadView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_HEADER));
            DisplayUtil.fitText(rightHeadView, properties.getProperty("PIECEMEAL_DEAL_SELL"), (int) (DisplayUtil.getScreenWidth(context) / 2.0f), DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            sellText = ((!r.piecemealSell.equals("0") && !r.piecemealSell.equals("-")) ? r.piecemealSell : "-");
            rightContentView = (TextView) rootView.findViewById(IdRes.right_content);
            rightContentView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_CONTENT));
            DisplayUtil.fitText(rightContentView, sellText, (int) (DisplayUtil.getScreenWidth(context) / 2.0f), DisplayUtil.getScaledSize(context, 24), SkinUtility.getSkinColor(ThemeAttr.SELL_TEXT));

            dealPriceTitleView = (TextView) rootView.findViewById(IdRes.deal_price_title);
            DisplayUtil.fitText(dealPriceTitleView, properties.getProperty("PIECEMEAL_DEAL_PRICE_TITLE"), (int) DisplayUtil.getScreenWidth(context) / 2, (int) DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            String price;
            // Only the deal price is checked for null before the same "0"/"-" rule is applied; a
            // null price also shows "-".
            if (r.piecemealDealPrice != null)
            {
                price = (((!r.piecemealDealPrice.equals("0") && !r.piecemealDealPrice.equals("-")) ? r.piecemealDealPrice : "-"));
            }
            else
            {
                price = "-";
            }

            dealPriceView = (TextView) rootView.findViewById(IdRes.deal_price);
            DisplayUtil.fitText(dealPriceView, price, (int) DisplayUtil.getScreenWidth(context) / 2, (int) DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            dealCountTitleView = (TextView) rootView.findViewById(IdRes.deal_count_title);
            DisplayUtil.fitText(dealCountTitleView, properties.getProperty("PIECEMEAL_DEAL_COUNT_TITLE"), (int) DisplayUtil.getScreenWidth(context) / 2, (int) DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));

            String count = (((!r.piecemealDealCount.equals("0") && !r.piecemealDealCount.equals("-")) ? r.piecemealDealCount : "-"));
            dealCountView = (TextView) rootView.findViewById(IdRes.deal_count);
            DisplayUtil.fitText(dealCountView, count, (int) DisplayUtil.getScreenWidth(context) / 2, (int) DisplayUtil.getScaledSize(context, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_PRIMARY));
        }
    }

    @Override
    public void onItemChanged(STKItem r)
    {
        // The item is kept even when no view exists yet, so onCreateView and refreshView can bind
        // it later.
        currentItem = r;
        if (rootView != null)
        {
            bindItem(r);
        }
    }

    @Override
    public void onItemUpdated(STKItem r, STKItem r1)
    {
        // Binds the second argument only. currentItem is not replaced, so a later refreshView
        // shows the item last given to onItemChanged.
        bindItem(r1);
    }

    @Override
    public void refreshView()
    {
        bindItem(currentItem);
        // Schedules a redraw of the root view after the cells are refilled.
        rootView.postInvalidate();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The report happens only when the fragment is active, the app type is 3 and the "Medium"
        // argument is true. It passes the "FunctionCode" argument to the parent fragment with
        // request code 1 and result code 0.
        if (active && (AppConfig.appType == 3))
        {
            if (arguments.getBoolean("Medium"))
            {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds.fragment_piecemeal_deal, container, false);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_HEADER));

        // Every touch on the root view goes to this detector, which turns a double tap into a
        // report to the parent fragment.
        final GestureDetector gd = new GestureDetector(context, new PiecemealGestureListener());
        rootView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return gd.onTouchEvent(event);
            }
        });
        dateView = (TextView) rootView.findViewById(IdRes.date);
        dateView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_HEADER));
        // Binds the item stored by an earlier onItemChanged, or the placeholders if none has
        // arrived.
        bindItem(currentItem);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Closes the loading indicator held by the base fragment when the view is torn down.
        loadingIndicator.close();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    private class PiecemealGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true from onDown lets the detector keep receiving the rest of the gesture;
            // without it no double tap would be detected.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // With the "Simple" argument, the parent gets request code 100 and the "Area" argument
            // as result code. Otherwise it gets request code 101 with result code 0. No Intent is
            // passed in either case.
            if (arguments.getBoolean("Simple"))
            {
                getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
            }
            else
            {
                getParentFragment().onActivityResult(101, 0, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            // Consumes the follow-up events of the double tap.
            return true;
        }
    }
}
