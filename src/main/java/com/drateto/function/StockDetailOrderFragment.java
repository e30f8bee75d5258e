/*
 * Shows a settings screen where the user reorders the functions of the stock detail page by
 * dragging rows, and stores the chosen order in preferences. onCreateView builds a custom action
 * bar (back, title, reset), a RecyclerView fed by FunctionOrderAdapter from the shared
 * functionList, and a hint popup, then fills functionList from the saved comma-separated string or
 * from defaultOrder. Drags start only from a row's handle through DragItemHolder.onTouch, are
 * applied to functionList by moveItem, and are saved when ItemTouchHelper calls clearView at the
 * end of each drag. The last row is fixed: it has no drag handle, nothing may be moved onto it, it
 * is left out when saving, and DealVolume is appended when a saved order is loaded.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.variable.object.PrefKeys;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import storage.PreferenceStore;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;

import java.util.ArrayList;
import java.util.Collections;

public class StockDetailOrderFragment extends BaseFragment {

    private View settingView;
    private View actionBarView;
    /**
     * Order used on first use and after reset; DealVolume is last so it lands in the fixed,
     * non-draggable last row.
     */
    private final String [] defaultOrder = {"RTDiagram", "DetailQuote", "TransactionDetail", "BestFive","StockInfoMenu","DealVolume"};

    private ItemTouchHelper itemTouchHelper;
    /**
     * The adapter reads this field on every call instead of keeping its own copy, so reset, drags
     * and saving all act on the same list that is shown.
     */
    private ArrayList<String> functionList;
    private FunctionOrderAdapter functionAdapter;
    /**
     * Raw comma-separated ids read when the view is created; an empty string means no order has
     * been stored.
     */
    private String savedOrder;

    /**
     * Created lazily on the first hint click and reused afterwards; the last hint page's button
     * dismisses it and sets it back to null so the next click builds a fresh pager.
     */
    private PopupWindow popupWindow;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setTitleBarVisible(false);

        // properties supplies the localized labels used for the action bar buttons, the title and
        // every row title in getFunctionTitle.
        properties =  ConfigLoader.getProperties(context);
        configProperties = ConfigLoader.getProperties(context);

        // Action Bar
        actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple,container,false);
        actionBarView.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.actionBarBackground));

        DratetoActionBarButton backButton = actionBarView.findViewById(IdRes.actionbar_left);
        backButton.setText(properties.getProperty("BACK",""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves this screen; the order needs no saving here because each drag
                // already saved it in clearView.
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView titleText = actionBarView.findViewById(IdRes.actionbar_title);
        titleText.setTextSize(DisplayUtil.scaledSize(context, 20));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(properties.getProperty("FUNCTION_ORDER"));

        DratetoActionBarButton resetButton = actionBarView.findViewById(IdRes.actionbar_right);
        resetButton.setText(properties.getProperty("RESET_SETTING"));
        resetButton.setVisibility(View.VISIBLE);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the shared list in place so the adapter, which reads functionList
                // directly, shows the six default rows after the full refresh.
                functionList.clear();
                Collections.addAll(functionList, defaultOrder);
                functionAdapter.notifyDataSetChanged();
                // clear saved order
                PreferenceStore store = new PreferenceStore(context);
                store.open();
                // Removing the stored value makes the next onCreateView take the empty-string
                // branch and load defaultOrder again.
                store.reset("StockDetailOrder");
            }
        });

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().show();


        settingView = inflater.inflate(LayoutIds.fragment_new_stock_detail_setting,container,false);
        settingView.setBackgroundColor(Color.BLACK);

        // Row heights and text sizes below go through DisplayUtil.scaledSize so the screen keeps
        // its proportions across displays.
        settingView.findViewById(IdRes.stock_detail_setting_title).getLayoutParams().height = (int)DisplayUtil.scaledSize(context,24);

        DratetoTextView title = settingView.findViewById(IdRes.stock_detail_setting_title_function);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(DisplayUtil.scaledSize(context,16));
        title.setText("功能名稱");
        title.invalidate();

        TextView title_move = settingView.findViewById(IdRes.stock_detail_setting_title_move);
        title_move.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.scaledSize(context,16));
        title_move.setText("移動");

        RecyclerView settingList = settingView.findViewById(IdRes.stock_detail_setting_list);
        settingList.setLayoutManager(new LinearLayoutManager(context));
        settingList.addItemDecoration(new ListDividerDecoration(context));
        functionAdapter = new FunctionOrderAdapter();
        settingList.setAdapter(functionAdapter);

        Button hintButton = settingView.findViewById(IdRes.stock_detail_setting_button);
        hintButton.getLayoutParams().height = (int)DisplayUtil.scaledSize(context, 30);
        hintButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.scaledSize(context,18));
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click builds the pager and popup; later clicks reshow the same popup
                // until the last hint page clears it.
                if (popupWindow == null){
                    ViewPager pager = new ViewPager(context);
                    pager.setBackgroundColor(Color.WHITE);
                    pager.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT));
                    pager.setAdapter(new HintPagerAdapter());
                    // Height is the screen height minus the status bar, so the popup covers the
                    // screen below the status bar from the bottom edge.
                    popupWindow = new PopupWindow(pager, ViewGroup.LayoutParams.MATCH_PARENT,(int)DisplayUtil.screenHeight(context)  - DisplayUtil.statusBarHeight(context));
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.showAtLocation(v, Gravity.BOTTOM,0,0);
                }
                else {
                    popupWindow.showAtLocation(v, Gravity.BOTTOM,0,0);
                }

            }
        });

        ItemTouchHelper.Callback dragCallback = new DragCallback(functionAdapter);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        // Attaching the helper lets DragItemHolder.onTouch call startDrag; long-press dragging is
        // disabled in DragCallback, so the handle is the only way to start a drag.
        itemTouchHelper.attachToRecyclerView(settingList);

        functionList = new ArrayList<>();
        PreferenceStore store = new PreferenceStore(context);
        store.open();
        savedOrder = store.getString("StockDetailOrder", "");

        // Example: a saved "RTDiagram,BestFive,DetailQuote,TransactionDetail," splits into four
        // ids, because String.split drops the trailing empty entry; StockInfoMenu is then added as
        // it is missing, and DealVolume makes six rows.
        if (savedOrder.equals("")){
            Collections.addAll(functionList, defaultOrder);
        }
        else {
            Collections.addAll(functionList, savedOrder.split(","));

            // compatible
            if (!functionList.contains("StockInfoMenu")){
                functionList.add("StockInfoMenu");
            }

            // Added on every load from a saved order, because saveFunctionOrder writes every row
            // except the last, which holds DealVolume.
            functionList.add("DealVolume");
        }

        return settingView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the hint popup is showing, Back only closes it and consumes the key; otherwise the
        // key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (popupWindow != null && popupWindow.isShowing())
            {
                popupWindow.dismiss();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private String getFunctionTitle(String function)
    {
        // Maps a function id to its localized title; an id not listed here yields an empty title
        // instead of failing.
        return function.equals("RTDiagram") ? properties.getProperty("STOCK_DETAIL_RT_DIAGRAM") :
                function.equals("TransactionDetail") ? properties.getProperty("STOCK_DETAIL_TRANSACTION") :
                        function.equals("BestFive") ? properties.getProperty("STOCK_DETAIL_BEST_FIVE") :
                        function.equals("DetailQuote") ? properties.getProperty("STOCK_DETAIL_DETAIL_QUOTE") :
                                function.equals("DealVolume") ? properties.getProperty("STOCK_DETAIL_DEAL_VOLUME") :
                                        function.equals("StockInfoMenu") ? properties.getProperty("STOCK_INFO_MENU") : "";
    }

    private void  saveFunctionOrder()
    {
        // Each id is written followed by a comma, e.g.
        // "DetailQuote,RTDiagram,BestFive,TransactionDetail,StockInfoMenu,"; the trailing comma is
        // harmless because split drops the empty last entry on load.
        StringBuilder stringBuilder = new StringBuilder();

        // the last item stays fixed and is not saved
        for (int i = 0; i < functionList.size() - 1; i++)
        {
            stringBuilder.append(functionList.get(i));
            stringBuilder.append(",");
        }

        PreferenceStore store = new PreferenceStore(context);
        store.open();
        // Called from clearView after every finished drag, so the stored order always matches the
        // list on screen at that moment.
        store.putString(PrefKeys.stockDetailOrder, stringBuilder.toString());

    }

    /**
     * Bridges ItemTouchHelper to the adapter: reorders on move, highlights the row while it is
     * held, and restores and saves when it is released.
     */
    private class DragCallback extends ItemTouchHelper.Callback{

        private final FunctionOrderAdapter adapter;

        DragCallback(FunctionOrderAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long press is off so drags only start from the handle in DragItemHolder.onTouch,
            // which the fixed last row does not have.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // Swipe flags are returned below, but with swiping disabled here no swipe ever starts,
            // so onSwiped stays empty.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int swipeFalgs = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeFalgs);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            // moveItem may ignore the move when the target is the fixed last row, leaving the list
            // unchanged.
            adapter.moveItem(source.getAdapterPosition(),target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            // Highlights only when a drag or swipe becomes active; the idle state is handled by
            // clearView.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragItemHolder){
                DragItemHolder dragViewHolder = (DragItemHolder)viewHolder;
                dragViewHolder.highlightBackground();
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof DragItemHolder){
                DragItemHolder dragViewHolder = (DragItemHolder)viewHolder;
                dragViewHolder.resetBackground();
            }

            // Saving here, once the drag ends, writes the final order once instead of on every
            // intermediate move.
            saveFunctionOrder();
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}
    }

    /**
     * Leaves a gap below every row except the last and paints a thin grey bar under each visible
     * child.
     */
    private class ListDividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider = new ColorDrawable(0xFF464D4F);
        private int dividerHeight;

        ListDividerDecoration(Activity activity) {
            dividerHeight = (int)DisplayUtil.scaledSize(activity, 1);
            // If scaling truncates one unit to zero pixels, the divider would vanish, so it is
            // kept at least one pixel high.
            if (dividerHeight == 0) {
                dividerHeight = 1;
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int totalItemCount = parent.getAdapter().getItemCount();
            int curPosition = parent.getChildAdapterPosition(view);

            // No space is reserved below the last row, so the list ends flush with its final item.
            if (curPosition != totalItemCount - 1) {
                outRect.set(0, 0, 0, dividerHeight);
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The bar starts right under the child's bottom margin and spans the list's padded
                // width.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerHeight;

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    /**
     * Row holder whose look is fixed at creation by view type; RecyclerView only reuses a holder
     * for rows of the same type, so the handle setup stays valid.
     */
    private class DragItemHolder extends RecyclerView.ViewHolder implements View.OnTouchListener{

        private View rowView;
        private TextView titleView;
        private ImageView dragHandle;

        public DragItemHolder(View itemView, int viewType) {
            super(itemView);

            rowView = itemView;
            titleView = itemView.findViewById(IdRes.text);
            dragHandle = itemView.findViewById(IdRes.image);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.scaledSize(context,16));
            dragHandle.getLayoutParams().width =  (int)DisplayUtil.scaledSize(context, 40);
            dragHandle.getLayoutParams().height =  (int)DisplayUtil.scaledSize(context, 40);

            // Type 1 rows are movable: white text and a visible handle that starts drags. Other
            // rows (the last) are grey with a hidden, inactive handle.
            if (viewType == 1 ){
                titleView.setTextColor(Color.WHITE);
                dragHandle.setOnTouchListener(this);
                dragHandle.setVisibility(View.VISIBLE);
            }
            else {
                titleView.setTextColor(Color.DKGRAY);
                dragHandle.setOnTouchListener(null);
                dragHandle.setVisibility(View.INVISIBLE);
            }
        }

        public void resetBackground(){
            rowView.setBackgroundColor(Color.TRANSPARENT);
        }

        public void highlightBackground(){
            rowView.setBackgroundColor(0xA010A010);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the handle, including the first down event, starts the drag at once;
            // returning true keeps the event from reaching the row.
            itemTouchHelper.startDrag(this);
            return true;
        }
    }

    private class FunctionOrderAdapter extends RecyclerView.Adapter<DragItemHolder>{

        /**
         * Type values match the check in DragItemHolder, where 1 means a draggable row.
         */
        final int normalViewType = 1;
        final int lastViewType = 2;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type depends on position, so whichever id is last in functionList is shown
            // as the fixed row.
            if (position == getItemCount() - 1)
                return lastViewType;

            return normalViewType;
        }

        @Override
        public int getItemCount() {
            return functionList.size() ;
        }

        @Override
        public void onBindViewHolder(DragItemHolder viewHolder, int position) {
            // Titles are looked up per bind, so a row keeps its localized name when swapped to
            // another position.
            viewHolder.titleView.setText(getFunctionTitle(functionList.get(position)));
        }

        @Override
        public DragItemHolder onCreateViewHolder(ViewGroup container, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(LayoutIds.list_stock_detail_edit, container, false);
            // Row height is forced after inflation so every row is the same scaled height whatever
            // the layout declares.
            view.getLayoutParams().height =  (int)DisplayUtil.scaledSize(context, 48);
            return new DragItemHolder(view,viewType);
        }


        public void moveItem(int oldPos, int newPos) {

            // Refuses any move onto the last position, which keeps the fixed row in place and out
            // of the saved order.
            if (newPos == getItemCount() - 1){
                return;
            }

            // ItemTouchHelper reports moves as the dragged row passes a neighbour; swapping e.g.
            // positions 0 and 1 turns RTDiagram, DetailQuote into DetailQuote, RTDiagram.
            Collections.swap(functionList, oldPos, newPos);
            notifyItemMoved(oldPos, newPos);
        }
    }

    /**
     * Three hint pages: two full-size images, then a layout with an image and a close button.
     */
    private class HintPagerAdapter extends PagerAdapter{

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position)
            {
                case 0:
                    ImageView view1 = new ImageView(context);
                    view1.setScaleType(ImageView.ScaleType.FIT_XY);
                    view1.setImageResource(DrawableIds.stock_detail_hint_1);

                    container.addView(view1, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    return view1;

                case 1:
                    ImageView view2 = new ImageView(context);
                    view2.setScaleType(ImageView.ScaleType.FIT_XY);
                    view2.setImageResource(DrawableIds.stock_detail_hint_2);

                    container.addView(view2, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    return view2;

                case 2:
                    View view3 = LayoutInflater.from(context).inflate(LayoutIds.stock_detail_hint_page_last, null);
                    ImageView img = view3.findViewById(IdRes.hint_img);
                    img.setImageResource(DrawableIds.stock_detail_hint_3);

                    Button hintButton = view3.findViewById(IdRes.stock_detail_hint_button);
                    hintButton.getLayoutParams().height = (int)DisplayUtil.scaledSize(context, 30);
                    // The close button is one quarter of the screen width and a scaled 30 units
                    // high.
                    hintButton.getLayoutParams().width = (int) DisplayUtil.screenWidth(context) / 4;

                    hintButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing and clearing the field makes the next hint click build a
                            // new pager starting again at the first page.
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    });

                    container.addView(view3, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    return view3;
                default:
                    // Positions other than 0 to 2 get an empty view so the pager still has a page
                    // to add and later remove.
                    View dummy = new View(context);

                    container.addView(dummy, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    return dummy;
            }
        }

        @Override
        public int getCount() {
            // Fixed at three to match the cases in instantiateItem.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is enough to match a page
            // to its key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, as the pager drops pages it no
            // longer keeps.
            container.removeView((View) object);
        }
    }

}
