/*
 * Shows a deal-volume list whose status cell names the session price a deal matches: close, high,
 * low, open or reference. colorizeDealPrice stores the stock item it handled so that
 * updateStatusText can read the price multiplier from that item's extra data. For a given row,
 * colorize must run before the status update, or the multiplier comes from an earlier item or
 * defaults to 1. onCreate reads the odd-lot flag, and onCreateView uses it to add a header row.
 * When the fragment is embedded, onActivityCreated reports its container id to the parent
 * fragment.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.Analytics;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import com.drateto.variable.object.DealRecord;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;

public class DealVolumeFragment extends DealVolumeFragment3
{
    /**
     * Tag sent with each recorded request result in onActivityResult.
     */
    private final String tabName = "MinutePrice";
    protected final boolean showOddLot = false;

    /**
     * Written by colorizeDealPrice and read by updateStatusText, so the multiplier for a row comes
     * from the item colorized last; while it is null the multiplier stays 1.
     */
    private STKItem lastColorizedItem;

    @Override
    void onInitLayout()
    {
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setBackgroundResource(DrawableIds.shape_black);
    }

    @Override
    protected void colorizeDealPrice(STKItem stockItem, DealRecord record, DratetoTextView textView)
    {
        super.colorizeDealPrice(stockItem, record, textView);

        this.lastColorizedItem = stockItem;
    }

    @Override
    void updateStatusText(DealRecord record, DratetoTextView textView, int i)
    {
        // Labels and settings are fetched lazily, once each, the first time this runs while they
        // are still null.
        if (labels == null)
        {
            labels = LanguageManager.getLabels(activity);
        }
        if (settings == null)
        {
            settings = LanguageManager.getSettings(activity);
        }

        String status;
        int dotDigit = 1;
        int textColor;

        // The price multiplier is carried in the stock's extra data under "I_E3"
        if (lastColorizedItem != null && lastColorizedItem.extraData != null && lastColorizedItem.extraData.get("I_E3") != null)
        {
            // The stored string is parsed as a float and then truncated, so "100" and "100.9" both
            // give 100; a non-numeric string makes Float.parseFloat throw NumberFormatException.
            dotDigit = (int) Float.parseFloat(lastColorizedItem.extraData.getString("I_E3"));
        }

        // The scaled price is tested against the session prices in a fixed order, and the first
        // match wins. With price 50 and multiplier 100, a value of 5000 that equals both
        // closePrice and highPrice is tagged as close in yellow and never as high.
        if ((record.price * dotDigit) == closePrice)
        {
            textColor = Color.YELLOW;
            status = labels.getProperty("DEAL_VOL_DEAL_NAME", "\u73fe"); // 現
        }
        else if (record.price * dotDigit == highPrice)
        {
            textColor = Color.RED;
            status = labels.getProperty("DEAL_VOL_HI_NAME", "\u9ad8"); // 高
        }
        else if (record.price * dotDigit == lowPrice)
        {
            textColor = Color.GREEN;
            status = labels.getProperty("DEAL_VOL_LOW_NAME", "\u4f4e"); // 低
        }
        else if (record.price * dotDigit == openPrice)
        {
            textColor = Color.WHITE;
            status = labels.getProperty("DEAL_VOL_OPEN_NAME", "\u958b"); // 開
        }
        else if (record.price * dotDigit == referencePrice)
        {
            textColor = Color.YELLOW;
            status = labels.getProperty("DEAL_VOL_CLOSE_NAME", "\u6628"); // 昨
        }
        else
        {
            // Only this no-match branch resets the background; the status text is null, so the
            // cell shows empty.
            textView.setBackgroundColor(Color.TRANSPARENT);
            textColor = Color.BLACK;
            status = null;
        }

        textView.setText(status);
        textView.setTextColor(textColor);
        textView.invalidate();
    }

    /**
     * Builds the odd-lot header: a price caption on the left, a zero-width spacer with weight 1
     * that takes the remaining width, and a units caption pushed to the right edge. removeAllViews
     * runs first so repeated calls, such as after view recreation, do not stack duplicate
     * captions.
     */
    void addTitleRow()
    {
        headerLayout = (LinearLayout) rootView.findViewById(IdRes.minute_price_title);
        headerLayout.setVisibility(View.VISIBLE);

        headerLayout.removeAllViews();

        // Both captions share this height and margin, taken from ViewUtil.toPixels of 18 and 5, so
        // they line up.
        int height = (int) ViewUtil.toPixels(activity, 18);
        int padding = (int) ViewUtil.toPixels(activity, 5);

        TextView priceView = new TextView(activity);
        LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        priceParams.setMargins(padding, 0, padding, 0);
        priceView.setLayoutParams(priceParams);
        priceView.setGravity(Gravity.CENTER);
        priceView.setTextColor(0xFFA3AEB2);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.toScaledPixels(activity, 12));
        priceView.setText("價格");
        headerLayout.addView(priceView);

        View paddingView = new TextView(activity);
        paddingView.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
        headerLayout.addView(paddingView);

        TextView unitsView = new TextView(activity);
        LinearLayout.LayoutParams unitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        unitParams.setMargins(padding, 0, padding, 0);
        unitsView.setLayoutParams(unitParams);
        unitsView.setGravity(Gravity.CENTER);
        unitsView.setTextColor(0xFFA3AEB2);
        unitsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.toScaledPixels(activity, 12));
        unitsView.setText("單位(股)");
        headerLayout.addView(unitsView);
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);

        // The parent is told which container holds this view through a direct onActivityResult
        // call with request code 1003 and the parent view's id under "container_id". getView()
        // returns rootView here, because onCreateView has already returned it.
        if (embedded)
        {
            Intent intent = new Intent();

            intent.putExtra("container_id", ((ViewGroup) getView().getParent()).getId());

            getParentFragment().onActivityResult(1003, 0, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the two Analytics request codes are recorded; every other code goes only to super.
        if (requestCode == Analytics.REQUEST_CODE_FIRST
                || requestCode == Analytics.REQUEST_CODE_SECOND)
        {
            Analytics.getInstance().recordResult(activity, tabName, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On first creation the odd-lot flag comes from the fragment arguments, and after
        // recreation it comes from the saved state; both default to false when the key is absent.
        if (savedInstanceState == null)
        {
            isOddLot = arguments.getBoolean("IsOddLotView", false);
        }
        else
        {
            isOddLot = savedInstanceState.getBoolean("IsOddLotView", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView is assigned before super.onCreateView runs, so that call sees this inflated
        // layout. The superclass's return value is ignored, and rootView is returned instead.
        rootView = inflater.inflate(LayoutIds.fragment_deal_vol, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        // The header row is added only in odd-lot mode, after the superclass has set up the view.
        if (isOddLot)
        {
            addTitleRow();
        }

        return rootView;
    }
}
