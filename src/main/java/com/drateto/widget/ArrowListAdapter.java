/*
 * Builds list rows for a BaseAdapter over a fixed array of strings, each row a white text label
 * followed by a right-hand arrow icon on a striped background. getCount, getItem and getItemId
 * read straight from the array, while getView builds a whole new row from the stored context on
 * every call.
 */
package com.drateto.widget;

import com.drateto.function.DrawableIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtil;
import app.util.SkinUtility;
import theme.ThemeColors2;

public class ArrowListAdapter extends BaseAdapter {

    /**
     * The array is held as given, so every position passed to getItem or getView must lie in 0 to
     * items.length - 1, and a null array fails in getCount.
     */
    private String[] items;

    /**
     * Every sizing call in getView casts this to Activity, so the adapter must be built with an
     * Activity, not a plain Context.
     */
    private Context context;

    public ArrowListAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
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
        // The id is the position itself, so an id points at the same string only while the array
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call allocates a fresh row and its child views.
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);

        TextView item = new TextView(context);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getPixelSize(((Activity) context), 18));
        item.setHeight((int) DisplayUtil.getPixelSize(((Activity) context), 48));
        item.setText(items[position]);
        // The content description repeats the label so accessibility services read the same words
        // that are shown.
        item.setContentDescription(items[position]);
        item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        item.setPadding(30, 0, 0, 0);
        int width = (int) DisplayUtil.getScreenWidth(((Activity) context));
        // The label takes eight ninths of the screen width and the arrow cell takes the remaining
        // ninth, so a 1080-pixel screen gives 960 and 120 pixels.
        item.setWidth(width * 8 / 9);
        view.addView(item);
        
        LinearLayout frameView = new LinearLayout(context);
        frameView.setGravity(Gravity.CENTER);
        width = (int) DisplayUtil.getScreenWidth(((Activity) context));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * 1 / 9, (int) DisplayUtil.getPixelSize(((Activity) context), 50));
        frameView.setLayoutParams(params);
        ImageView arrowItem = new ImageView(context);
        arrowItem.setBackgroundResource(DrawableIds.icon_function_next);
        // The arrow is a square sized by DisplayUtil.getPixelSize for 16 and is centred in its
        // cell, whose height uses 50 rather than the label's 48.
        int size_1 = (int) DisplayUtil.getPixelSize(((Activity) context), 16);
        arrowItem.setLayoutParams(new LinearLayout.LayoutParams(size_1,size_1));
        frameView.addView(arrowItem);
       
        view.addView(frameView);


        // Even positions (0, 2, 4) take evenRowBackground and odd ones take oddRowBackground from
        // the current skin, which gives alternating row colours.
        if (position % 2 == 0) {
            view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.evenRowBackground));
        } else {
            view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.oddRowBackground));
        }

        return view;
    }
}
