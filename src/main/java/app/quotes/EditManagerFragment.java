/*
 * Lets the user reorder and mark a list of info category codes. The order comes from the
 * "InfoSort" argument or a six-code default and is split into newsCodes. On recreation, both the
 * order and the per-code check states are restored from saved instance state. EditAdapter draws
 * one row per code in a TouchInterceptorListView. The list's drag listener and each row's top
 * button reorder newsCodes in place and refresh the adapter, while each row's checkbox flips a
 * boolean in deleteSet keyed by the code. The scroll position is kept in fields so a rebuilt view
 * returns to the same spot.
 */
package app.quotes;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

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

public class EditManagerFragment extends BaseFragment {
    private View actionBarView, editView;
    private Button leftButton;
    private RelativeLayout rightContainer;
    private TextView centerTitle, chooseColumn, productColumn, noticeColumn, sortColumn;
    /**
     * Pixel widths of the row columns, fixed once in onCreate from the screen width; the move
     * column and the sort header reuse deleteColumnWidth.
     */
    private int deleteColumnWidth, nameColumnWidth, alertColumnWidth, topColumnWidth;
    private EditAdapter editAdapter;
    /**
     * Check state per code: the key is the code string and the value is true when marked, so codes
     * that repeat share one entry.
     */
    private Bundle deleteSet;
    private TouchInterceptorListView dragListView;
    /**
     * Current display order; drags and the top button permute this array in place, so its length
     * stays as it was after onCreate.
     */
    private String[] newsCodes;
    private String sortCodes;
    private final boolean isReady = false;
    /**
     * Set by any drag step, top move or checkbox tap; the drop listener reads it to refresh even
     * when a drop lands where it started.
     */
    private boolean changed = false;
    /**
     * First visible row and its top offset in px, written on scroll-state changes and in
     * onDestroyView and read back in onCreateView.
     */
    private int scrollPosition = 0, scrollOffset = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments are copied here because onAttach runs before onCreate, which reads them.
        this.activity = (FragmentActivity) activity;
        if (this.getArguments() != null)
            arguments = getArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            // With arguments present but no "InfoSort" key, the same six-code default is used as
            // when there are no arguments.
            sortCodes = arguments.getString("InfoSort", "N1,N2,N3,N4,N5,N6");
        }else{
            sortCodes = "N1,N2,N3,N4,N5,N6";
        }

        // Saved state takes priority over the argument order, so a reorder made before a
        // configuration change survives it; deleteSet comes from the same saved bundle.
        if (savedInstanceState == null) {
            newsCodes = sortCodes.split(",");
            deleteSet = new Bundle();
        } else {
            newsCodes = savedInstanceState.getStringArray("NewsCode");
            deleteSet = savedInstanceState.getBundle("DeleteSet");
        }

        //顯示欄位長度百分比計算
        deleteColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 15.0f / 100.0f);
        nameColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0f);
        alertColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 23.0f / 100.0f);
        topColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 22.0f / 100.0f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getProperties(activity);

        actionBarView = inflater.inflate(LayoutIds.easy_homepage_actionbar_layout, container, false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);

        leftButton = (Button) actionBarView.findViewById(IdRes.easy_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack, the same action the back key takes in onKeyDown.
                getFragmentManager().popBackStack();
            }
        });

        centerTitle = (TextView) actionBarView.findViewById(IdRes.easy_action_center_title);
        DisplayUtil.setFittedText(centerTitle, "資訊管理", (int) DisplayUtil.getScreenWidth(activity) / 3, (int) DisplayUtil.dpToPx(activity, 18));

        rightContainer = (RelativeLayout) actionBarView.findViewById(IdRes.easy_right);
        // INVISIBLE hides the right slot while it still takes up its layout space.
        rightContainer.setVisibility(View.INVISIBLE);

        editView = inflater.inflate(LayoutIds.editmanager_mainlayout, container, false);
        editView.setBackgroundColor(Color.BLACK);

        FinanceRowLayout title = (FinanceRowLayout) editView.findViewById(IdRes.quotes_edit_title);
        title.setIsTitle(true);

        //準備標題鈕
        chooseColumn = (TextView) editView.findViewById(IdRes.quotes_edit_column_choose);
        productColumn = (TextView)editView.findViewById(IdRes.quotes_edit_column_product);
        noticeColumn = (TextView)editView.findViewById(IdRes.quotes_edit_column_notice);
        sortColumn = (TextView)editView.findViewById(IdRes.quotes_edit_column_sort);

        // Header labels come from the loaded properties, with built-in fallbacks, each fitted to a
        // column width at a 12dp base size.
        DisplayUtil.fitText(chooseColumn, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT","選取"), deleteColumnWidth, DisplayUtil.dpToPx(activity, 12));
        DisplayUtil.fitText(productColumn, properties.getProperty("EASY_LIST_MANAGER_EDIT_PRONAME","類別名稱"), nameColumnWidth, DisplayUtil.dpToPx(activity, 12));
        DisplayUtil.fitText(noticeColumn, properties.getProperty("EASY_LIST_MANAGER_EDIT_TOP","置頂"), topColumnWidth, DisplayUtil.dpToPx(activity, 12));
        DisplayUtil.fitText(sortColumn, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT","排序"), deleteColumnWidth, DisplayUtil.dpToPx(activity, 12));

        //準備ListView
        dragListView = (TouchInterceptorListView) editView.findViewWithTag("ListviewDrag");
        dragListView.setDividerHeight(0);

        editAdapter = new EditAdapter();
        dragListView.setAdapter(editAdapter);
        // Restores the position saved by the scroll listener or onDestroyView; on first creation
        // both fields are 0, so the list starts at the top.
        dragListView.setSelectionFromTop(scrollPosition, scrollOffset);
        dragListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int view) {
                // An empty list has no child 0, and the saved values are then left unchanged.
                View v = listView.getChildAt(0);
                if (v != null) {
                    scrollPosition = listView.getFirstVisiblePosition();
                    scrollOffset = v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        dragListView.setDropListener(new TouchInterceptorListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                // -100 matches no row position, so the row hidden during the drag is drawn again.
                editAdapter.highlightPosition = -100;
                if(from != to || changed){
                    editAdapter.notifyDataSetChanged();
                }
            }
        });
        dragListView.setDragListener(new TouchInterceptorListView.DragListener() {

            // Removes the item at a and inserts it at b, shifting the items between by one.
            // Example: [N1..N6] with a=3, b=0 gives [N4,N1,N2,N3,N5,N6]; with a=0, b=3 it gives
            // [N2,N3,N4,N1,N5,N6]. An index outside the array throws IndexOutOfBoundsException.
            public void moveElement(Object[] arr,int a,int b)
            {
                ArrayList<Object> arr_list = new ArrayList<Object>();
                for(int i = 0;i < arr.length;i++)
                {
                    arr_list.add(arr[i]);
                }

                arr_list.add(b,arr_list.remove(a));

                for(int i = 0;i < arr.length;i++)
                {
                    arr[i] = arr_list.get(i);
                }
            }
            @Override
            public void drag(int from, int to) {

                // Moves the code from the old slot to the new one and hides the row now at "to"
                // until the drop clears highlightPosition.
                if(from != to) {
                    changed = true;
                    moveElement(newsCodes, from, to);

                    editAdapter.highlightPosition = to;
                    editAdapter.notifyDataSetChanged();
                }
            }
        });

        return editView;
    }

    /**
     * Captures the scroll position when the view is torn down; the fields outlive the view, so the
     * next onCreateView restores it.
     */
    public void onDestroyView() {
        super.onDestroyView();
        scrollPosition = dragListView.getFirstVisiblePosition();
        View v = dragListView.getChildAt(0);
        if (v != null) {
            scrollOffset = v.getTop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getFragmentManager().popBackStack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys onCreate reads back.
        outState.putStringArray("NewsCode", newsCodes);
        outState.putBundle("DeleteSet", deleteSet);
    }

    public class EditAdapter extends BaseAdapter {
        /**
         * Sizes in px, computed once when the adapter is built.
         */
        private int topButtonSize = (int)DisplayUtil.dpToPx(activity, 30);
        private int checkBoxSize = (int)DisplayUtil.dpToPx(activity, 25);
        /**
         * Position of the row to hide while dragging; it starts at -1 and is reset to -100 on
         * drop, and neither matches a real row.
         */
        private int highlightPosition = -1;

        @Override
        public int getCount() {
            // Gives 0 rows for a null array or an empty first code, which split returns when
            // InfoSort is an empty string.
            if (newsCodes == null || newsCodes[0].isEmpty()) {
                return 0;
            } else {
                return newsCodes.length;
            }
        }

        @Override
        public Object getItem(int position) {
            return newsCodes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            EditViewHolder holder;
            // Inflation, lookups and sizing happen once per new row view; recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new EditViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.easyedit_adapter_layout, parent, false);

                holder.checkBox = (DratetoCheckBox) convertView.findViewWithTag("ImageDelete");
                holder.moveIcon = (ImageView) convertView.findViewWithTag("ImageMove");
                holder.nameView = (TextView) convertView.findViewWithTag("TextName");
                holder.topView = (TextView) convertView.findViewWithTag("TextTop");

                View deleteLayout = convertView.findViewWithTag("ViewDelete");
                deleteLayout.setLayoutParams(new LinearLayout.LayoutParams(deleteColumnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                View nameLayout = convertView.findViewWithTag("ViewName");
                nameLayout.setLayoutParams(new LinearLayout.LayoutParams(nameColumnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                View alertLayout = convertView.findViewWithTag("ViewAlert");
                alertLayout.setLayoutParams(new LinearLayout.LayoutParams(alertColumnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                View topLayout = convertView.findViewWithTag("ViewTop");
                topLayout.setLayoutParams(new LinearLayout.LayoutParams(topColumnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                View moveLayout = convertView.findViewWithTag("ViewMove");
                moveLayout.setLayoutParams(new LinearLayout.LayoutParams(deleteColumnWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                holder.moveIcon.setBackgroundResource(DrawableIds.ic_move_v3);

                ViewGroup.LayoutParams lp = holder.checkBox.getLayoutParams();
                lp.height = lp.width = checkBoxSize;
                holder.checkBox.setLayoutParams(lp);

                ViewGroup.LayoutParams moveParams = holder.moveIcon.getLayoutParams();
                moveParams.width = (int)DisplayUtil.dpToPx(activity, 25);
                moveParams.height = (int)DisplayUtil.dpToPx(activity, 10);
                holder.moveIcon.setLayoutParams(moveParams);

                lp = holder.topView.getLayoutParams();
                lp.height = lp.width = topButtonSize;
                holder.topView.setLayoutParams(lp);

                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.dpToPx(activity, 48)));
                convertView.setTag(holder);
                } else {
                holder = (EditViewHolder) convertView.getTag();
            }

            // Even and odd positions get alternating dark backgrounds.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(0xFF111416);
            } else {
                convertView.setBackgroundColor(0xFF090A0B);
            }

            // Set on every bind because it captures this row's position; a recycled view would
            // otherwise toggle the code it showed before. A missing key counts as false, so the
            // first tap stores true.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changed = true;
                    deleteSet.putBoolean(newsCodes[position], !deleteSet.getBoolean(newsCodes[position], false));
                }
            });

            // Shows the stored state for this code.
            holder.checkBox.setChecked(deleteSet.getBoolean(newsCodes[position], false));
            DisplayUtil.setFittedText(holder.nameView, newsCodes[position], (int) DisplayUtil.getScreenWidth(activity) * 2 / 5, (int) DisplayUtil.dpToPx(activity, 14));
            holder.nameView.invalidate();

            // Blanks the row at highlightPosition while a drag is in progress.
            if (highlightPosition == position)
                convertView.setVisibility(View.INVISIBLE);
            else
                convertView.setVisibility(View.VISIBLE);

            convertView.findViewWithTag("TextTop").setOnClickListener(new View.OnClickListener() {

                // Same move as the drag listener's moveElement: remove at a, insert at b.
                public void moveElement(Object[] arr,int a,int b)
                {
                    ArrayList<Object> arr_list = new ArrayList<Object>();
                    for(int i = 0;i < arr.length;i++)
                    {
                        arr_list.add(arr[i]);
                    }

                    arr_list.add(b,arr_list.remove(a));

                    for(int i = 0;i < arr.length;i++)
                    {
                        arr[i] = arr_list.get(i);
                    }
                }
                @Override
                public void onClick(View v) {
                    // Moves this code to the top; a tap on row 0 does nothing. Example: position 2
                    // on [N1..N6] gives [N3,N1,N2,N4,N5,N6].
                    if(position != 0) {
                        changed = true;
                        moveElement(newsCodes, position, 0);

                        editAdapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

    }

     /**
      * Views of one row, cached in the row's tag by getView.
      */
     private class EditViewHolder {
        DratetoCheckBox checkBox;
        ImageView moveIcon;
        TextView nameView;
        TextView topView;
    }
}
