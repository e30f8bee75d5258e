/*
 * Builds the content of a journal detail popup from an `ADJornal`. The constructor loads config,
 * derives pixel sizes from the screen, then inflates the layout. The layout shows the journal
 * event as a title and its items as key/content rows through the inner adapter. `getView` returns
 * the inflated content view, not this `View` itself, so callers place that view in their popup.
 * The sizes are computed before the layout is built because the title and rows read them.
 */
package app.popup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.ADJornalItem;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

import java.util.Properties;

public class AdJornalPopup extends View {

    private final String tag = "CommonJornalView";

    private final boolean autoShow = false;

    private final int zeroValue = 0;

    private ADJornal data;
    private PopupWindow popupWindow;
    private int titleHeight;
    private int titleTextSize;

    private View contentView;

    protected Properties settings;

    private Activity activity;

    private IFunction functionHost;

    private Bundle arguments;

    private String[] popupItems;

    private int contentColumnWidth;
    private int keyColumnWidth;

    private int popupWidth;
    private int popupHeight;
    private int itemTextSize;

    private final int oneValue = 1;

    private final String textColorValue = "#ff5c6265";
    private final int popupColorValue = -1668091;
    private final int sixteenValue = 16;
    private final int fourteenValue = 14;

    public AdJornalPopup(Activity act, IFunction function, Bundle info, ADJornal jornal) {
        super(act);
        this.activity = act;
        this.popupWindow = popupWindow;
        this.arguments = info;
        this.functionHost = function;
        this.data = jornal;

        settings = ConfigLoader.getConfig(act);
        // Split on commas. A missing property yields "", which splits into a one-element array
        // holding "".
        popupItems = settings.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");
        // `initLayout` reads the title height, text sizes and column widths, so sizes must be set
        // first.
        initSizes();
        initLayout();
    }


    /**
     * For a 1080x1920 screen, popupWidth is 720 and popupHeight is 960. The key column width is
     * 1080*0.6-10 = 638 and the content column width is 1080*0.4-10 = 422. At density 2, the final
     * titleHeight is 32*3 = 96 px.
     */
    private void initSizes() {

        titleHeight = (int) DisplayUtil.dpToPx(activity, 16);
        popupWidth = (int) (DisplayUtil.getScreenWidth(activity) * 2.0f / 3.0f);
        popupHeight = (int) (DisplayUtil.getScreenHeight(activity) * 1.0f / 2.0f);
        titleHeight = (int) DisplayUtil.dpToPx(activity, 16) * 3;
        titleTextSize = (int) DisplayUtil.dpToPx(activity, 16);
        itemTextSize = (int) DisplayUtil.dpToPx(activity, 14);
        keyColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 6.0f / 10.0f) - 10;
        contentColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 4.0f / 10.0f) - 10;
    }

    private void initLayout() {

        // Inflated with a null parent, so the root's layout attributes are not applied. The title
        // height is instead set explicitly below.
        contentView = activity.getLayoutInflater().inflate(LayoutIds.native_jornal_popuview, null);
        contentView.setBackgroundColor(-16184821);

        // title
        RelativeLayout layout = contentView.findViewById(IdRes.title_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(-15657962);
        TextView textView = contentView.findViewById(IdRes.title);
        // `data` must be non-null here, unlike in the adapter's `getCount`, which tolerates null.
        textView.setText(data.event);
        // The pixel size from dpToPx is used as is and not scaled again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        textView.setTextColor(-2434342);

        TextView courseView = contentView.findViewById(IdRes.img_close);
        courseView.setText("關閉");

        ListView listView = contentView.findViewById(IdRes.jornal_list);
        // The adapter reads `data` and the size fields of this enclosing instance.
        BaseAdapter adapter = new JornalAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    public View getView() {
        return contentView;
    }

    public class JornalItemHolder {
        TextView keyView;
        TextView contentView;
    }

    private class JornalAdapter extends BaseAdapter {

        private int selectedIndex = 0;
        private int itemHeight;

        public int getCount() {
            // A null journal or a null item list gives an empty list, not an error.
            return (data != null && data.item != null) ? data.item.size() : zeroValue;
        }

        public Object getItem(int position) {
            return data.item.get(position);
        }

        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return zeroValue;
        }

        /**
         * View holder pattern: children are looked up and their widths set only when a row is
         * first inflated. Recycled rows get their holder back from the tag. The key view takes the
         * 40% width and the content view takes the 60% width.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            JornalItemHolder holder = null;

            if (convertView == null) {
                holder = new JornalItemHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.native_jornalview_list_item, parent, false);

                holder.keyView = convertView.findViewById(IdRes.item);
                // This white is replaced on every bind further down. The content view keeps its
                // white.
                holder.keyView.setTextColor(Color.WHITE);
                ViewGroup.LayoutParams keyParams = holder.keyView.getLayoutParams();
                keyParams.width = contentColumnWidth;

                holder.contentView = convertView.findViewById(IdRes.content);
                ViewGroup.LayoutParams contentParams = holder.contentView.getLayoutParams();
                contentParams.width = keyColumnWidth;
                holder.contentView.setTextColor(Color.WHITE);

                convertView.setTag(holder);
            } else {
                holder = (JornalItemHolder) convertView.getTag();
            }
            // Background, row height and text sizes are reapplied on each bind, whether or not the
            // row was recycled. The row height comes from the adapter's `itemHeight`.
            convertView.setBackgroundColor(-16184821);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            holder.keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            // Each field fetches the item again through `getItem` and casts it to `ADJornalItem`.
            holder.keyView.setText(((ADJornalItem) getItem(position)).key);
            holder.keyView.setTextColor(-6050126);

            holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            holder.contentView.setText(((ADJornalItem) getItem(position)).content);

            return convertView;
        }

    }

}
