/*
 * Builds a commission-order popup for one STKItem: a header with a label and the item's name,
 * sell-out and buy-in buttons, a list of menu entries read from config, and a cancel button. The
 * constructor loads the config and message properties before it inflates and styles the layout,
 * because the layout code reads labels and the menu arrays. Subclasses set only the colours and
 * backgrounds, through the abstract getters; structure and text come from here. The inflated tree
 * is kept in rootView and is not attached to this View.
 */
package app.popup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

import java.util.Properties;

import theme.ThemeColors2;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;

public abstract class BaseCommissionOrderPopup extends View
{
    private final String tagName = "BaseCommonCommissionOrder";
    private final boolean debugFlag = false;

    private Activity activity = null;
    private STKItem item = null;
    private IFunction function = null;
    private Bundle args = null;

    /**
     * Config supplies the menu lists and labels supplies every visible string; both are filled
     * before buildLayout runs.
     */
    protected Properties config = null;
    protected Properties labels = null;

    protected View rootView = null;
    protected DratetoTextView headText = null;
    protected DratetoButton sellOutButton = null;
    protected DratetoButton buyInButton = null;
    protected ListView listView = null;
    private MenuAdapter menuAdapter = null;
    protected DratetoButton closeButton = null;

    /**
     * These are parallel comma-split arrays. The adapter counts rows by menuCode but displays
     * menuName, so menuName must have at least as many entries as menuCode.
     */
    private String[] menuName = null;
    private String[] menuCode = null;

    public BaseCommissionOrderPopup(Activity activity, STKItem item, IFunction function, Bundle args)
    {
        super(activity);
        this.activity = activity;
        this.item = item;
        this.function = function;
        this.args = args;

        loadConfig();
        buildLayout();
    }

    private void loadConfig()
    {
        config = ConfigLoader.getConfigProperties(activity);
        labels = ConfigLoader.getMessageProperties(activity);

        // Both values are split on commas, so three comma-separated entries give three menu rows,
        // matched by index between name and code.
        menuName = config.getProperty("SUBSCRIPTION_PREFECTURE_MENU_NAME", "").split(",");
        menuCode = config.getProperty("SUBSCRIPTION_PREFECTURE_MENU_CODE", "").split(",");
    }

    /**
     * These getters run from the base constructor, before a subclass's own field initializers and
     * constructor body. Implementations should return values that do not depend on subclass
     * instance fields.
     */
    protected abstract int getBackgroundColor();
    protected abstract int getBuyInBackground();
    protected abstract int getSellOutBackground();
    protected abstract int getListBackground();
    protected abstract int getMenuTextColor();
    protected abstract int getMenuItemBackground();
    protected abstract int getCloseButtonBackground();

    private void buildLayout()
    {
        // The layout is inflated with no parent, so its root's layout attributes are not applied;
        // the tree is held in rootView.
        rootView = activity.getLayoutInflater().inflate(LayoutIds.popupwindow_common_commission_order_view, null);

        rootView.findViewById(IdRes.background_color_layout).setBackgroundColor(getBackgroundColor());

        headText = (DratetoTextView) rootView.findViewById(IdRes.head_text);
        // The header text is the order label followed directly by the item's name, with no
        // separator.
        headText.setText(labels.getProperty("SUBSCRIPTION_PREFECTURE_COMISSIOTN_ORDER") + item.name);
        headText.setTextSize(DisplayUtil.dpToPixel(activity, 18));
        headText.setGravity(Gravity.CENTER);
        headText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.primaryTextColor));
        headText.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 48);
        headText.invalidate();

        sellOutButton = (DratetoButton) rootView.findViewById(IdRes.head_sell_out);
        sellOutButton.setBackgroundResource(getSellOutBackground());
        // Each header button's label is auto-fitted to a quarter of the screen width at a 14dp
        // base size; on a 1080-pixel-wide screen that is 270 pixels.
        DisplayUtil.setAutoFitButtonText
                (sellOutButton,
                        labels.getProperty("SUBSCRIPTION_PREFECTURE_SELL_OUT"),
                        (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                        DisplayUtil.dpToPixel(activity, 14));

        buyInButton = (DratetoButton) rootView.findViewById(IdRes.head_buy_in);
        buyInButton.setBackgroundResource(getBuyInBackground());
        DisplayUtil.setAutoFitButtonText
                (buyInButton,
                        labels.getProperty("SUBSCRIPTION_PREFECTURE_BUY_IN"),
                        (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                        DisplayUtil.dpToPixel(activity, 14));

        listView = (ListView) rootView.findViewById(IdRes.listview);
        // The adapter reads menuName and menuCode through the outer instance, so it has to be
        // created after loadConfig.
        menuAdapter = new MenuAdapter();
        listView.setBackgroundResource(getListBackground());
        listView.setDividerHeight(1);
        listView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        listView.setAdapter(menuAdapter);

        closeButton = (DratetoButton) rootView.findViewById(IdRes.bottom_close_button);
        closeButton.setText(labels.getProperty("CANCEL"));
        closeButton.setBackgroundResource(getCloseButtonBackground());
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip findViewById.
     */
    class MenuViewHolder
    {
        private TextView label;
        private ImageView vocalIcon;
    }

    private class MenuAdapter extends BaseAdapter
    {
        private MenuViewHolder holder;

        @Override
        public int getCount()
        {
            // The row count follows menuCode, and a null array gives an empty list.
            return menuCode != null ? menuCode.length : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return menuName[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated and given its 48dp height, background and hidden icon once;
            // recycled rows reuse that setup from the tag.
            if (convertView == null)
            {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_common_menu, parent, false);
                convertView.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 48);

                convertView.setBackgroundResource(getMenuItemBackground());

                holder = new MenuViewHolder();

                holder.label = (TextView)convertView.findViewById(IdRes.text);

                holder.vocalIcon = (ImageView)convertView.findViewById(IdRes.vocal);
                holder.vocalIcon.setVisibility(View.GONE);

                convertView.setTag(holder);
            }
            else
            {
                holder = (MenuViewHolder)convertView.getTag();
            }

            // The text is cleared before refitting so a recycled row does not keep its previous
            // entry. The label fits within the screen width minus 10dp at a 20dp base size, in the
            // subclass's menu text colour.
            holder.label.setText("");
            DisplayUtil.setAutoFitText
                    (holder.label, menuName[position],
                            (int)(DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPixel(activity, 10)),
                            DisplayUtil.dpToPixel(activity, 20), getMenuTextColor());

            convertView.setContentDescription(menuName[position]);

            return convertView;
        }
    }
}
