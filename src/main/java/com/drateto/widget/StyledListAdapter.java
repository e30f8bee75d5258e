package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;
import com.drateto.function.DrawableIds;

import android.app.Activity;
import android.content.Context;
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

/**
 * Uses the same labels/items contract and the same Activity cast as TextListAdapter, with white
 * text on the skin background and a next-arrow icon.
 */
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
        screenWidth = ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getWidth();
        fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(final int n) {
        return items[n];
    }

    public long getItemId(final int n) {
        return n;
    }

    public View getView(final int n, final View inflate2, final ViewGroup viewGroup) {
        StyledItemViewHolder tag;
        View inflate;
        if (inflate2 == null) {
            inflate = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(LayoutIds.list_cht_ui_item1_widget_v3, null);
            tag = new StyledItemViewHolder();
            tag.textView = (TextView)inflate.findViewById(IdRes.androidcht_ui_listitem1_text);
            tag.textView.setTextColor(-1);
            // Unit 0 is pixels. The sp size set on every bind below replaces this size.
            tag.textView.setTextSize(0, DisplayUtil.dpToPx((Activity) context, 18));
            // Row height and icon size are set only on first inflation. Recycled views keep them.
            tag.textView.getLayoutParams().height = (int) DisplayUtil.dpToPx((Activity) context, 48);
            tag.imageView = (ImageView)inflate.findViewById(IdRes.androidcht_ui_listitem1_image);
            tag.imageView.getLayoutParams().height = (int) DisplayUtil.dpToPx((Activity) context, 16);
            tag.imageView.getLayoutParams().width = (int) DisplayUtil.dpToPx((Activity) context, 16);
            tag.imageView.setImageResource(DrawableIds.icon_function_next);
            inflate.setTag(tag);
        }
        else{
            inflate = inflate2;
            tag = (StyledItemViewHolder)inflate.getTag();
        }
        // Set on every bind so recycled rows pick up the current skin color.
        inflate.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.LIST_ITEM_BACKGROUND));
        tag.textView.setText(labels[n]);
        tag.textView.setTextColor(-1);
        final int n2 = 18;
        // Low-density screens convert 18 through dpToPx and apply the truncated result as sp.
        // Other screens use a fixed 18sp.
        if (context.getResources().getDisplayMetrics().density <= 1.0f) {
            tag.textView.setTextSize(2, (float)((int)DisplayUtil.dpToPx((Activity)context, 18)));
        }
        else {
            tag.textView.setTextSize(2, (float)n2);
        }
        return inflate;
    }

    /**
     * Caches the row's views so lookups and one-time sizing happen only on inflation.
     */
    class StyledItemViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
