/*
 * A drag-to-reorder edit list of names: each row has a select checkbox, a tap target that moves
 * the row to the top, and a handle for dragging it up or down. Column widths are worked out once
 * from the screen width in onCreate and shared by the header labels and every row cell, so the two
 * line up. Reordering rewrites the itemNames array in place and then refreshes the adapter, which
 * reads that array for both the row count and the row content. Checked rows are kept in the
 * deleteSet Bundle keyed by name, and that Bundle is what survives instance-state saving. The
 * scroll position is recorded on scroll and on view teardown and reapplied when the view is
 * rebuilt.
 */
package app.quotes;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ManagerEditFragment extends BaseFragment {
    LinearLayout editLayout;
    Button confirmButton;
    Button deleteButton;
    private View rootView;
    private TextView chooseText;
    private TextView productText;
    private TextView voiceText;
    private TextView noticeText;
    private TextView sortText;
    private TouchInterceptorListView listView;

    /**
     * First visible adapter position and that row's pixel offset from the list top, written by the
     * scroll listener and onDestroyView and reapplied by setSelectionFromTop in onCreateView.
     */
    private int scrollPosition = 0;
    private int scrollTop = 0;

    /**
     * Pixel widths derived from screen width: delete 15%, name 25%, alert 23%, top 22%; the sort
     * header and the row move cell reuse deleteColumnWidth, so the five columns add up to 100%.
     */
    private int deleteColumnWidth;
    private int alertColumnWidth;
    private int nameColumnWidth;
    private int topColumnWidth;

    /**
     * Maps an item name to true while its checkbox is ticked; an absent key reads as false, and
     * two rows with the same name share one entry.
     */
    private Bundle deleteSet;
    private DeleteListAdapter adapter;
    /**
     * Row names in display order; drag and move-to-top reorder this array in place, and getCount
     * treats null or an empty first name as no rows.
     */
    private String[] itemNames;

    private final boolean enabled = false;

    /**
     * Set by any drag move, top move or checkbox tap and never cleared here, so once set every
     * later drop triggers a refresh.
     */
    private boolean changed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start the selection is empty; after recreation the Bundle stored under
        // "DeleteSet" in onSaveInstanceState restores which names were ticked.
        if(savedInstanceState == null) {
            deleteSet = new Bundle();
        } else {
            deleteSet = savedInstanceState.getBundle("DeleteSet");
        }

        // Casting to int truncates: on a 1080px screen this gives 162, then 270, 248 (from 248.4)
        // and 237 (from 237.6), so the columns total 1079px.
        deleteColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 15 / 100f);
        nameColumnWidth  = (int)(DisplayUtil.getScreenWidth(activity)/4f);

        alertColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 23 / 100f);
        topColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 22 / 100f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        rootView = inflater.inflate(LayoutIds.editmanager_mainlayout, container, false);
        // The black root background shows through the rows, which set their own dark colours in
        // getView.
        rootView.setBackgroundColor(Color.BLACK);

        ((FinanceRowLayout) rootView.findViewById(IdRes.quotes_edit_title)).setIsTitle(true);

        chooseText = (TextView) rootView.findViewById(IdRes.quotes_edit_column_choose);
        productText = (TextView) rootView.findViewById(IdRes.quotes_edit_column_product);
        voiceText = (TextView) rootView.findViewById(IdRes.quotes_edit_column_voice);
        // The alert header is forced visible whatever visibility the layout gives it.
        voiceText.setVisibility(View.VISIBLE);
        noticeText = (TextView) rootView.findViewById(IdRes.quotes_edit_column_notice);
        sortText = (TextView) rootView.findViewById(IdRes.quotes_edit_column_sort);

        // Each header label comes from the loaded properties, with the built-in text as fallback,
        // and is fitted to the width of the row column beneath it with a 12dp size cap.
        DisplayUtil.fitText(chooseText, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT",
                "選取"), deleteColumnWidth, DisplayUtil.dpToPx(activity, 12));

        DisplayUtil.fitText(productText, properties.getProperty("EASY_LIST_MANAGER_EDIT_PRONAME",
                "類別名稱"), nameColumnWidth, DisplayUtil.dpToPx(activity, 12));

        DisplayUtil.fitText(voiceText, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT",
                "警示"), alertColumnWidth, DisplayUtil.dpToPx(activity, 12));

        DisplayUtil.fitText(noticeText, properties.getProperty("EASY_LIST_MANAGER_EDIT_TOP",
                "置頂"), topColumnWidth, DisplayUtil.dpToPx(activity, 12));

        DisplayUtil.fitText(sortText, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT",
                "排序"), deleteColumnWidth, DisplayUtil.dpToPx(activity, 12));

        // The list is found by its tag rather than by id; its drag and drop callbacks are wired
        // below.
        listView = (TouchInterceptorListView) rootView.findViewWithTag("ListviewDrag");
        listView.setDividerHeight(0);

        adapter = new DeleteListAdapter();


        listView.setAdapter(adapter);

        // At first creation both values are 0, so the list opens at the top; after a view rebuild
        // it returns to the saved row and offset.
        listView.setSelectionFromTop(scrollPosition, scrollTop);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first child's top is negative when that row is partly scrolled off; if no
                // child exists, the previous values are kept.
                View v = view.getChildAt(0);
                if(v != null) {
                    scrollPosition = view.getFirstVisiblePosition();
                    scrollTop = v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        listView.setDropListener(new TouchInterceptorListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Sets a value that matches no row position, so the next getView shows the row
                // that was hidden while dragging.
                adapter.dragPosition = -100;

                // A refresh is needed when the row landed elsewhere, or when earlier edits left
                // the list changed.
                if(from != to || changed) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setDragListener(new TouchInterceptorListView.DragListener() {
            @Override
            public void drag(int from, int to) {
                // Called each time the dragged row crosses into another slot, so each call shifts
                // it by a small step rather than to its final place.
                if(from != to) {
                    changed = true;
                    moveItem(itemNames, from, to);

                    // Hides the row now at the target slot, leaving a gap where the floating
                    // dragged row is drawn.
                    adapter.dragPosition = to;

                    adapter.notifyDataSetChanged();
                }
            }

            // Removes the element at from and reinserts it at to, shifting the ones between by
            // one: [A,B,C,D] with from 0 and to 2 becomes [B,C,A,D]. Both indexes must lie within
            // the array or the list throws.
            private void moveItem(Object[] array, int from, int to) {
                List<Object> tempList = new ArrayList<Object>();

                for(int i = 0; i < array.length; i++) {
                    tempList.add(array[i]);
                }

                tempList.add(to, tempList.remove(from));

                for(int i = 0; i < array.length; i++) {
                    array[i] = tempList.get(i);
                }
            }
        });

        editLayout = (LinearLayout) rootView.findViewById(IdRes.androidcht_ui_finance_edit_layout);
        editLayout.setVisibility(View.VISIBLE);

        confirmButton = (Button) rootView.findViewById(IdRes.left_edit_confirm_button);
        deleteButton = (Button) rootView.findViewById(IdRes.right_edit_delete_button);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only deleteSet goes into outState, so this saved position lasts while the fragment
        // instance lives but not through a process restart.
        scrollPosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        if (v != null) {
            scrollTop = v.getTop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the ticked names across recreation; onCreate reads them back under the same key.
        outState.putBundle("DeleteSet", deleteSet);
    }

    /**
     * Reads itemNames, deleteSet and the column widths straight from the enclosing fragment, so
     * any change to them shows up at the next refresh.
     */
    public class DeleteListAdapter extends BaseAdapter {
        /**
         * Position of the row drawn invisible during a drag; -1 matches no row.
         */
        private int dragPosition = -1;
        private int topIconSize = (int)DisplayUtil.dpToPx(activity,30);
        private int checkBoxSize = (int)DisplayUtil.dpToPx(activity,25);

        @Override
        public int getCount() {
            if (itemNames == null || itemNames[0].isEmpty())
                return 0;

            return itemNames.length;
        }

        @Override
        public Object getItem(int position) {
            return itemNames[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids follow the slots, not the names, when rows are
            // reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeleteRowHolder holder;

            // Sizing and view lookups happen only when a row is first inflated; recycled rows
            // reuse the holder stored in the view tag.
            if (convertView == null) {
                holder = new DeleteRowHolder();

                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(LayoutIds.easyedit_adapter_layout, parent, false);

                holder.deleteCheck = (DratetoCheckBox) convertView.findViewWithTag("ImageDelete");
                holder.moveIcon = (ImageView) convertView.findViewWithTag("ImageMove");
                holder.nameView = (TextView) convertView.findViewWithTag("TextName");
                holder.topView = (TextView) convertView.findViewWithTag("TextTop");

                View deleteViewLayout = convertView.findViewWithTag("ViewDelete");
                // Each cell gets the same fixed width as its header column, so rows and header
                // line up.
                LinearLayout.LayoutParams deleteViewLayoutParams = new LinearLayout.LayoutParams(
                        deleteColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                deleteViewLayout.setLayoutParams(deleteViewLayoutParams);

                View nameViewLayout = convertView.findViewWithTag("ViewName");
                LinearLayout.LayoutParams nameViewLayoutParams = new LinearLayout.LayoutParams(
                        nameColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT);

                nameViewLayout.setLayoutParams(nameViewLayoutParams);

                View alertViewLayout = convertView.findViewWithTag("ViewAlert");
                LinearLayout.LayoutParams alertViewLayoutParams = new LinearLayout.LayoutParams(
                        alertColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                alertViewLayout.setLayoutParams(alertViewLayoutParams);

                View topViewLayout = convertView.findViewWithTag("ViewTop");

                LinearLayout.LayoutParams topViewLayoutParams= new LinearLayout.LayoutParams(
                        topColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                topViewLayout.setLayoutParams(topViewLayoutParams);

                View moveViewLayout = convertView.findViewWithTag("ViewMove");
                LinearLayout.LayoutParams moveViewLayoutParams = new LinearLayout.LayoutParams(
                        deleteColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                moveViewLayout.setLayoutParams(moveViewLayoutParams);

                holder.moveIcon.setBackgroundResource(DrawableIds.ic_move_v3);

                ViewGroup.LayoutParams checkboxParams = holder.deleteCheck.getLayoutParams();
                checkboxParams.width = checkboxParams.height = checkBoxSize;
                holder.deleteCheck.setLayoutParams(checkboxParams);

                ViewGroup.LayoutParams mvParams = holder.moveIcon.getLayoutParams();
                mvParams.width = (int)DisplayUtil.dpToPx(activity,25);
                mvParams.height = (int)DisplayUtil.dpToPx(activity,10);
                holder.moveIcon.setLayoutParams(mvParams);

                ViewGroup.LayoutParams topParams = holder.topView.getLayoutParams();
                topParams.width = topParams.height = topIconSize;
                holder.topView.setLayoutParams(topParams);


                // Every row is 48dp tall, overriding whatever height the row layout declares.
                AbsListView.LayoutParams adapperParam = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.dpToPx(activity,48));
                convertView.setLayoutParams(adapperParam);
                convertView.setTag(holder);
            } else {
                holder = (DeleteRowHolder) convertView.getTag();
            }

            // Colours alternate by current position and are set on every bind, because a recycled
            // view still carries the colour of its previous row.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(0xFF111416);
            } else {
                convertView.setBackgroundColor(0xFF090A0B);
            }

            // The listener is replaced on every bind so that it captures this row's current
            // position rather than a stale one from a recycled view.
            holder.deleteCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changed = true;
                    // Toggles the stored flag for this name; since a missing key reads as false,
                    // the first tap stores true.
                    deleteSet.putBoolean(itemNames[position], !deleteSet.getBoolean(itemNames[position],false));
                }

            });
            // Sets the checkbox from deleteSet on every bind, so a recycled row does not keep
            // another row's tick.
            holder.deleteCheck.setChecked(deleteSet.getBoolean(itemNames[position],false));
            // The name is fitted to the name column width, at most 14dp.
            DisplayUtil.setAutoSizeText(holder.nameView,itemNames[position],nameColumnWidth,
                    (int)DisplayUtil.dpToPx(activity,14));
            holder.nameView.invalidate();

            // Visibility is set both ways because a recycled view may be the one hidden during an
            // earlier drag.
            if (dragPosition == position) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

            // Tapping the top cell moves this row to position 0 and refreshes; tapping the first
            // row does nothing.
            convertView.findViewWithTag("TextTop").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != 0) {
                        changed = true;
                        moveItem(itemNames, position, 0);
                        adapter.notifyDataSetChanged();
                    }
                }

                // Same remove-and-insert move as the drag helper: [A,B,C] with from 2 and to 0
                // becomes [C,A,B].
                private void moveItem(Object[] array, int from, int to) {
                    List<Object> tempList = new ArrayList<Object>();

                    for(int i = 0; i < array.length; i++) {
                        tempList.add(array[i]);
                    }

                    tempList.add(to, tempList.remove(from));

                    for(int i = 0; i < array.length; i++) {
                        array[i] = tempList.get(i);
                    }
                }
            });

            return convertView;
        }
    }

    private class DeleteRowHolder {
        DratetoCheckBox deleteCheck;
        ImageView moveIcon;
        TextView nameView;
        TextView topView;
    }
}
