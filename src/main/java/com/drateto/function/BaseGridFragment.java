/*
 * Builds a grid of function entries from two comma-separated settings, one for names and one for
 * function events, and opens the event of a tapped entry through the host. onCreateView reads both
 * arrays and makes a GridView whose column count, item layout, item layout params and colours come
 * from overridable hooks. Each cell gets its name, then its row colour, then the subclass's own
 * binding. The 1-pixel spacing lets the colour behind the items show between cells as dividers.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/** Base of the screens laid out as a grid of functions. */
public class BaseGridFragment extends BaseFragment {
    /** Whether the custom action bar is attached to its parent and the home area shown. */
    protected boolean flagEnabled;
    /** The grid's items: names and function events from the config (MENU_I15_Name / MENU_I15_Code). */
    protected String[] itemNames, itemCodes;
    protected GridView gridView;

    public int getNumColumns() { return 1; }

    public AbsListView.LayoutParams createItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    public int getItemLayoutId() { return getItemLayoutResId(); }

    public int getItemLayoutResId() { return LayoutIds.item_menu_common_v3; }

    /** The background colour of the item at the position. */
    public int getItemViewType(int position) { return getDefaultRowColor(); }

    protected void bindItemView(View view, int position) {}

    /** The colour behind the items. */
    public int getItemBackground() { return getDividerColor(); }

    protected int getDividerColor() { return Color.GRAY; }

    protected void applyRowBackground(View itemView, int position) {
        itemView.setBackgroundColor(getItemViewType(position));
    }

    protected int getDefaultRowColor() { return Color.WHITE; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing setting gives an empty array, so the grid then shows no entries.
        itemNames = getPropertyArray("MENU_I15_Name");
        itemCodes = getPropertyArray("MENU_I15_Code");
        gridView = new GridView(activity);
        gridView.setNumColumns(getNumColumns());
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(1);
        gridView.setBackgroundColor(getItemBackground());
        gridView.setAdapter(new BaseAdapter() {
            // The shorter array sets the count, so every shown position has both a name and a
            // code; with 5 names and 4 codes, 4 entries show.
            public int getCount() { return Math.min(itemNames.length, itemCodes.length); }
            public Object getItem(int position) { return itemNames[position]; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View view, ViewGroup parent) {
                // Only a new cell is inflated and given layout params; a recycled cell keeps its
                // own.
                if (view == null) {
                    view = LayoutInflater.from(activity).inflate(getItemLayoutId(), parent, false);
                    view.setLayoutParams(createItemLayoutParams());
                }
                ((TextView) view.findViewById(IdRes.item)).setText(itemNames[position]);
                // The row colour is set before bindItemView, so a subclass can override it there.
                applyRowBackground(view, position);
                bindItemView(view, position);
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry's function event opens with empty arguments as an "EventManager" event
                // of the host.
                openFunction(itemCodes[position], new Bundle());
            }
        });
        return gridView;
    }
}
