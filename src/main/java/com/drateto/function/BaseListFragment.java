/*
 * Builds a ListView whose rows come from two setting arrays read in step, names and codes, taking
 * the after-hours pair when AppConfig reports after hours. Tapping a row passes that row's code to
 * openFunction with an empty Bundle. onCreateView reads the protected hooks (row colour, row
 * layout and size, divider, selector, header count and height) while it builds the list, so
 * subclasses change the look by overriding them. Both arrays are read again on each onCreateView,
 * so an after-hours switch shows only once the view is rebuilt.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;

/**
 * Base of the screens that show one list: the market detail menu (MARKET_DETAIL_MENU_Name / _Code, or
 * AFTER_HOUR_DATA_MENU_NAME / _CODE after hours); a row opens its function.
 */
public class BaseListFragment extends BaseFragment {
    /**
     * Paired by index: row i shows itemNames[i] and opens itemCodes[i]. If the lengths differ, the
     * longer array's extra entries are never shown.
     */
    protected String[] itemNames, itemCodes;
    protected ListView listView;

    /**
     * Called on every bind, with the row's adapter position (headers not counted), so a subclass
     * can stripe rows by position.
     */
    protected int getRowColor(int position) { return Color.WHITE; }

    /**
     * Applied only when a row is first inflated, not when a recycled row is rebound.
     */
    protected AbsListView.LayoutParams createRowLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The layout must hold a TextView with id IdRes.item, because getView casts that view and sets
     * its text.
     */
    protected int getItemLayout() { return LayoutIds.item_menu_common_v3; }

    protected int getDividerColor() { return Color.GRAY; }

    /** The list's selector, drawn over a touched row. */
    protected Drawable createRowBackground() { return new ColorDrawable(Color.LTGRAY); }

    /**
     * Height of each spacer header, in pixels. The default 0 leaves any added spacer with no
     * height.
     */
    protected int getHeaderHeight() { return 0; }

    /** How many empty header rows, of getHeaderHeight, stand above the rows at the route depth (0: the top list). */
    protected int getHeaderCount(int routeDepth) { return 0; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once per view creation, so the names and codes below always come from the same pair
        // of settings.
        boolean afterHours = AppConfig.isAfterHours();
        itemNames = getPropertyArray(afterHours ? "AFTER_HOUR_DATA_MENU_NAME" : "MARKET_DETAIL_MENU_Name");
        itemCodes = getPropertyArray(afterHours ? "AFTER_HOUR_DATA_MENU_CODE" : "MARKET_DETAIL_MENU_Code");
        listView = new ListView(activity);
        listView.setDivider(new ColorDrawable(getDividerColor()));
        listView.setDividerHeight(1);
        listView.setSelector(createRowBackground());
        // Draws the selector over the row; otherwise the opaque colour each row gets in getView
        // would hide it.
        listView.setDrawSelectorOnTop(true);
        // Depth 0 because this is the top list. getHeaderCount is called again on each pass of the
        // loop.
        for (int i = 0; i < getHeaderCount(0); i++) {
            View header = new View(activity);
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getHeaderHeight()));
            // A null data object and isSelectable false, so the spacer carries no item.
            listView.addHeaderView(header, null, false);
        }
        listView.setAdapter(new BaseAdapter() {
            // The shorter array decides the count: 5 names and 4 codes give 4 rows, so a tap never
            // indexes past itemCodes.
            public int getCount() { return Math.min(itemNames.length, itemCodes.length); }
            public Object getItem(int position) { return itemNames[position]; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View view, ViewGroup parent) {
                // Only new views are inflated. A recycled row keeps its layout and gets only its
                // text, colour and background reset below.
                if (view == null) {
                    view = LayoutInflater.from(activity).inflate(getItemLayout(), parent, false);
                    view.setLayoutParams(createRowLayoutParams());
                }
                ((TextView) view.findViewById(IdRes.item)).setText(itemNames[position]);
                // on the skin's rows (getRowColor)
                ((TextView) view.findViewById(IdRes.item)).setTextColor(app.util.SkinUtility.getSkinColor(theme.ThemeAttr.listItemText));
                // Set on every bind because a recycled row still holds the previous position's
                // colour.
                view.setBackgroundColor(getRowColor(position));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header views. With 2 spacers, a tap at position 3
                // is row 1 and opens itemCodes[1]; a negative row is a spacer and is ignored.
                int row = position - listView.getHeaderViewsCount();
                if (row >= 0) {
                    openFunction(itemCodes[row], new Bundle());
                }
            }
        });
        // The list itself is the fragment's whole view; the container is not inflated into.
        return listView;
    }
}
