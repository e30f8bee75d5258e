/*
 * Supplies list rows that show a white label over a background taken from the skin, with a 16dp
 * icon. A row is inflated only when no recycled view is passed in, and its child views are kept in
 * a holder stored as the view's tag. Every bind resets the background, label, color and text size.
 * getCount and getItem read items, while the shown text is read from labels at the same position,
 * so labels needs at least as many entries as items. The context is cast to Activity for dp
 * conversion, so it must be an Activity.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;
import com.drateto.function.DrawableIds;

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
import theme.ThemeColors2;
import app.util.DisplayUtil;
import app.util.SkinUtility;

public class StyledListAdapter extends BaseAdapter {
    private final int defaultTextSize = 18;
    private Context context;
    private int screenWidth;
    private float fontScale;
    private String[] items;
    private String[] labels;

    public StyledListAdapter(final Context context, final String[] labels, final String[] items) {
        this.labels = labels;
        this.items = items;
        this.context = context;
        screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(final int position) {
        return items[position];
    }

    public long getItemId(final int position) {
        return position;
    }

    public View getView(final int position, final View convertView, final ViewGroup viewGroup) {
        StyledItemViewHolder tag;
        View inflate;
        if (convertView == null) {
            inflate = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.list_cht_ui_item1_widget_v3, null);
            tag = new StyledItemViewHolder();
            tag.textView = (TextView)inflate.findViewById(IdRes.androidcht_ui_listitem1_text);
            tag.textView.setTextColor(Color.WHITE);
            // The sp size set on every bind below replaces this size.
            tag.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx((Activity) context, 18));
            // Heights and widths are written straight into the existing layout params before the
            // row is laid out, so the 48dp row height and the 16dp square icon apply from the
            // first layout.
            tag.textView.getLayoutParams().height = (int) DisplayUtil.dpToPx((Activity) context, 48);
            tag.imageView = (ImageView)inflate.findViewById(IdRes.androidcht_ui_listitem1_image);
            tag.imageView.getLayoutParams().height = (int) DisplayUtil.dpToPx((Activity) context, 16);
            tag.imageView.getLayoutParams().width = (int) DisplayUtil.dpToPx((Activity) context, 16);
            tag.imageView.setImageResource(DrawableIds.icon_function_next);
            // Storing the holder as the tag lets a recycled view skip findViewById and the sizing
            // above.
            inflate.setTag(tag);
        }
        else{
            inflate = convertView;
            tag = (StyledItemViewHolder)inflate.getTag();
        }
        // The background is applied on every bind, not just at inflation, so recycled rows also
        // take the current skin color.
        inflate.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.LIST_ITEM_BACKGROUND));
        tag.textView.setText(labels[position]);
        tag.textView.setTextColor(Color.WHITE);
        // On screens with density 1.0 or lower, the pixel value for 18dp is truncated to an int
        // and then passed as an sp size. Other screens get a fixed 18sp.
        if (context.getResources().getDisplayMetrics().density <= 1.0f) {
            tag.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)DisplayUtil.dpToPx((Activity)context, 18)));
        }
        else {
            tag.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        }
        return inflate;
    }

    /**
     * Holds the row's label and icon views so that findViewById runs only once per inflated row.
     */
    class StyledItemViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
