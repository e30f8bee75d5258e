/*
 * Supplies list rows that show one black label each, using the list_cht_ui_item1 layout. A row is
 * inflated only when no recycled view is given, and its text and image views are kept in an
 * ItemViewHolder stored as the view's tag. Recycled rows get their label, color and size set again
 * on every bind. getCount and getItem read items, while the shown text comes from labels at the
 * same position, so labels needs at least as many entries as items. The cast to Activity runs only
 * on screens with density 1.0 or lower.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import app.util.DisplayUtil;

public class TextListAdapter extends BaseAdapter {
    private final int defaultTextSize = 18;
    private Context context;
    private int screenWidth;
    private float fontScale;
    private String[] items;
    private String[] labels;

    public TextListAdapter(final Context context, final String[] labels, final String[] items) {
        this.labels = labels;
        this.items = items;
        this.context = context;
        this.screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        this.fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    }

    public int getCount() {
        return this.items.length;
    }

    public Object getItem(final int position) {
        return this.items[position];
    }

    public long getItemId(final int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        ItemViewHolder tag;
        if (convertView == null) {
            // The parameter is reassigned so that both the new and the recycled path return the
            // same variable.
            convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.list_cht_ui_item1, null);
            tag = new ItemViewHolder();
            tag.textView = (TextView)convertView.findViewById(IdRes.androidcht_ui_listitem1_text);
            tag.imageView = (ImageView)convertView.findViewById(IdRes.androidcht_ui_listitem1_image);
            // The tag stored here is what the recycled path reads back, so every view this adapter
            // inflates carries a holder.
            convertView.setTag(tag);
        }
        else {
            tag = (ItemViewHolder)convertView.getTag();
        }
        tag.textView.setText(this.labels[position]);
        // The color is set on every bind, so a recycled row never keeps a color set somewhere
        // else.
        tag.textView.setTextColor(Color.BLACK);
        // Low-density screens get a size scaled from 16, others a fixed 18sp
        if (this.context.getResources().getDisplayMetrics().density <= 1.0f) {
            // The dpToPx result is truncated to an int and then used as an sp value.
            tag.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)DisplayUtil.dpToPx((Activity)this.context, 16)));
        }
        else {
            tag.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        }
        return convertView;
    }

    /**
     * Caches the row's text and image views so that findViewById runs only once per inflated row.
     */
    class ItemViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
