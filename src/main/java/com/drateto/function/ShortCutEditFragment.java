/*
 * Lets the user edit the shortcut toolbar. A CellToolBarV2 in edit mode shows the current shortcut
 * slots, and a menu CellLayout lists every configured menu code; long-pressing a cell starts a
 * drag through the shared DragLayer. The slot list lives in cellList, which the toolbar replaces
 * through onCellListChanged as the user edits. Slots are stored as one comma-separated string
 * under SHORT_CUT_LIST_2, where the word Empty marks an unused slot; Finish writes that string
 * back and Cancel leaves it untouched. Tapping the MENU_I3 cell fills a second CellLayout with the
 * custom list groups and toggles a popup over a touch-swallowing mask.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import com.drateto.variable.object.EnumSet;
import com.drateto.widget.CellLayout;
import com.drateto.widget.CellToolBar;
import com.drateto.widget.CellToolBarV2;
import com.drateto.widget.DragLayer;
import com.drateto.widget.DratetoTextView;
import theme.ThemeColors2;
import storage.PreferenceStore;

import java.util.ArrayList;

public class ShortCutEditFragment extends BaseFragment {
    /**
     * Current toolbar slots in display order; a null code marks an empty slot. The Finish button
     * reads this list to build the saved string.
     */
    private ArrayList<CellToolBar.CellItem> cellList;
    private View contentView;
    private View actionBarView;
    private View popupView;
    private View maskView;
    private CellLayout menuCellLayout;
    private CellLayout selectedCellLayout;
    private DragLayer dragLayer;
    private CellToolBarV2 cellToolBar;

    private String[] menuCodes;
    private String[] menuNames;

    /**
     * Long-press on the menu grid. The listener may receive the CellLayout itself or one of its
     * cells, so a cell climbs one level to the layout that carries the CellLayout.TouchState tag.
     */
    private View.OnLongClickListener menuLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            View parent = null;
            if (!(view instanceof CellLayout))
                parent = (View) view.getParent();
            else
                parent = view;

            CellLayout.TouchState tag = (CellLayout.TouchState) parent.getTag();

            // With no touch state the press is still consumed, so nothing else reacts to it.
            if (tag == null)
                return true;

            // Returning false when no cell was under the finger reports the long-press as
            // unhandled.
            if (tag.touchedView == null)
                return false;

            // The cell is tinted while beginDrag runs, then reset to popupBackground, the colour
            // these menu cells are given when inflated.
            tag.touchedView.setBackgroundColor(0xA010A010);
            menuCellLayout.beginDrag(tag);
            tag.touchedView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.popupBackground));
            return true;
        }
    };

    /**
     * Long-press on the group grid; here a cell climbs two parent levels to reach the view holding
     * the TouchState tag.
     */
    private View.OnLongClickListener selectedLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            View parent = null;
            if (!(view instanceof CellLayout))
                parent = (View) view.getParent().getParent();
            else
                parent = view;

            CellLayout.TouchState tag = (CellLayout.TouchState) parent.getTag();
            if (tag == null)
                return true;

            if (tag.touchedView == null)
                return false;

            tag.touchedView.setBackgroundColor(0xA010A010);
            menuCellLayout.beginDrag(tag);
            // Reset to itemBackground, the colour the group cells are given when inflated.
            tag.touchedView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.itemBackground));
            return true;
        }
    };

    /**
     * Tap on the menu grid. The touched cell's tag is its menu code; only MENU_I3 opens the popup,
     * and other codes do nothing here.
     */
    private View.OnClickListener cellClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean showPopup = false;

            CellLayout.TouchState tag = (CellLayout.TouchState) view.getTag();
            if (tag == null)
                return;

            if (tag.touchedView == null)
                return;

            String gid = (String) tag.touchedView.getTag();
            // gid must be non-null; every menu cell gets its code as its tag when inflated in
            // onCreateView.
            if (gid.equals("MENU_I3")) {
                showPopup = true;
                ArrayList<String> dataList = customListStore.listGroups(activity, EnumSet.CustomListType.ALL);
                // The group grid is cleared and rebuilt on each tap, so it reflects the current
                // groups and no duplicate cells pile up.
                selectedCellLayout.removeAllViews();
                for (int i = 0; i < dataList.size(); i++) {
                    View v = activity.getLayoutInflater().inflate(
                            LayoutIds.include_short_cut, selectedCellLayout, false);
                    v.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.itemBackground));
                    // Group cells use a GID_ prefix, e.g. a group named Tech becomes GID_Tech, and
                    // the same key selects its icon and label.
                    v.setTag("GID_" + dataList.get(i));

                    ImageView image = (ImageView) v.findViewById(IdRes.image);
                    DratetoTextView text = (DratetoTextView) v.findViewById(IdRes.text);
                    ViewGroup.MarginLayoutParams mlpImage = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
                    mlpImage.width = (int) DisplayUtil.toPixel(activity, 25);
                    mlpImage.height = (int) DisplayUtil.toPixel(activity, 25);
                    ViewGroup.MarginLayoutParams mlpText = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                    mlpText.height = (int) DisplayUtil.toPixel(activity, 20);

                    image.setImageResource(AlertHelper.getMenuIconPressed("GID_"
                            + dataList.get(i)));
                    text.setText(AlertHelper.getShortcutName(activity, "GID_"
                            + dataList.get(i)));
                    text.setTextSize(DisplayUtil.toPixel(activity, 12));
                    text.setGravity(Gravity.CENTER);

                    selectedCellLayout.addView(v);
                }
            }

            if (showPopup) {
                TextView title = (TextView) popupView
                        .findViewById(IdRes.short_cut_edit_popup_title);
                title.setText(AlertHelper.getShortcutName(activity, gid));
                // The same tap both opens and closes the popup; mask and popup are switched
                // together here and in the close button, so their visibility stays in step.
                if (maskView.getVisibility() == View.INVISIBLE) {
                    maskView.setVisibility(View.VISIBLE);
                    popupView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.INVISIBLE);
                    popupView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start is the list rebuilt from SHORT_CUT_LIST_2 into exactly ten slots;
        // onCreateView later replaces cellList with the list it builds for the toolbar.
        if (savedInstanceState == null) {
            /*- load data -*/
            cellList = new ArrayList<CellToolBar.CellItem>();
            PreferenceStore pref = new PreferenceStore(activity);
            pref.open();
            String shortCutList = pref.getString("SHORT_CUT_LIST_2", "");
            if (shortCutList.length() > 0) {
                String[] splits = shortCutList.split(",");
                // Reads the first ten comma-separated entries; an Empty entry leaves the slot's
                // code, icon and label unset.
                for (int i = 0; i < 10; i++) {
                    CellToolBar.CellItem item = new CellToolBar.CellItem();
                    if (!splits[i].equals("Empty")) {
                        item.code = splits[i];
                        item.icon = activity.getResources().getDrawable(
                                AlertHelper.getMenuIconPressed(splits[i]));
                        item.label = AlertHelper.getShortcutName(activity, splits[i]);
                    }
                    cellList.add(item);
                }
            } else {
                // With no saved string, the list gets ten blank slots.
                for (int i = 0; i < 10; i++) {
                    CellToolBar.CellItem item = new CellToolBar.CellItem();
                    cellList.add(item);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingIndicator.setEnabledLoading(false);
        // menuCodes decides which cells appear in the menu grid built at the end of this method.
        menuCodes = ConfigLoader.loadConfig(activity).getProperty("MENU_Code").split(",");
        menuNames = ConfigLoader.loadConfig(activity).getProperty("MENU_Name").split(",");

        /*- set action bar -*/
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
        Button left = (Button) actionBarView.findViewWithTag("BtnLeft");
        left.setText(properties.getProperty("SHORT_CUT_EDIT_MANAGER_CANCEL"));
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel discards edits by leaving without writing preferences.
                getFragmentManager().popBackStack();
            }
        });

        Button right = (Button) actionBarView.findViewWithTag("BtnRight");
        right.setText(properties.getProperty("SHORT_CUT_EDIT_MANAGER_FINISH"));
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Serialises the slots in the format they are loaded from, with null codes written
                // as Empty; e.g. codes A, null, More give A,Empty,More.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < cellList.size(); i++) {
                    String code = cellList.get(i).code;
                    if(code == null)
                        sb.append("Empty");
                    else
                        sb.append(code);
                    if (i < cellList.size() - 1)
                        sb.append(",");
                }

                PreferenceStore pref = new PreferenceStore(activity);
                pref.open();
                pref.putString("SHORT_CUT_LIST_2", sb.toString());

                // The new string is stored before refresh and popBackStack run.
                loadingIndicator.refresh();
                getFragmentManager().popBackStack();
            }
        });

        TextView titleText = (TextView) actionBarView.findViewWithTag("Text");
        titleText.setText(properties.getProperty("SHORT_CUT_EDIT_MANAGER_TITLE"));
        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);

        /*- set content view -*/
        contentView = inflater.inflate(LayoutIds.fragment_short_cut_edit_manager_2, container, false);
        contentView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.fragmentBackground));

        /*- set cell tool bar -*/
        cellToolBar = (CellToolBarV2) contentView.findViewById(IdRes.main_cell_toolbar);
        // Edits made on the toolbar come back through onCellListChanged; onCellClick is left
        // empty.
        cellToolBar.setViewMode(CellToolBarV2.ViewMode.EDIT);
        cellToolBar.setTextSize(DisplayUtil.toPixel(activity, 12));
        cellToolBar.setCellSize((int) DisplayUtil.toPixel(activity, 35),
                (int) DisplayUtil.toPixel(activity, 20));
        cellToolBar.setClickListener(new CellToolBarV2.OnCellClickListener() {

            @Override
            public void onCellClick(View v, int position, CellToolBar.CellItem item) {

            }

            @Override
            public void onCellListChanged(ArrayList<CellToolBar.CellItem> cellList) {
                // Keeps cellList pointing at the toolbar's latest list so Finish saves the edited
                // order.
                ShortCutEditFragment.this.cellList = cellList;
            }
        });

        popupView = contentView.findViewById(IdRes.popupView);
        popupView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.popupBackground));
        ((TextView) popupView.findViewById(IdRes.short_cut_edit_popup_title))
                .setTextColor(Color.WHITE);
        ((TextView) popupView.findViewById(IdRes.short_cut_edit_popup_title)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 12));
        ((ImageView) popupView.findViewById(IdRes.short_cut_edit_popup_colse)).getLayoutParams().width = (int) DisplayUtil
                .toPixel(activity, 15);
        ((ImageView) popupView.findViewById(IdRes.short_cut_edit_popup_colse)).getLayoutParams().height = (int) DisplayUtil
                .toPixel(activity, 15);
        ((ImageView) popupView.findViewById(IdRes.short_cut_edit_popup_colse)).setImageResource(DrawableIds.btn_close);
        ((ImageView) popupView.findViewById(IdRes.short_cut_edit_popup_colse)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupView.setVisibility(View.INVISIBLE);
                maskView.setVisibility(View.INVISIBLE);
            }
        });

        maskView = contentView.findViewById(IdRes.empty);
        // Returning true consumes every touch on the mask, so while it is visible the views
        // beneath it get no input.
        maskView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        dragLayer = (DragLayer) contentView.findViewById(IdRes.dragLayer);
        cellToolBar.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.itemBackground));
        menuCellLayout = (CellLayout) contentView.findViewById(IdRes.cell_layout);
        menuCellLayout.setPadding((int) DisplayUtil.toPixel(activity, 5));
        menuCellLayout.setDragger(dragLayer);
        menuCellLayout.setOnClickListener(cellClickListener);
        menuCellLayout.setOnLongClickListener(menuLongClickListener);

        selectedCellLayout = (CellLayout) contentView.findViewById(IdRes.cell_layout_2);
        selectedCellLayout.setPadding((int) DisplayUtil.toPixel(activity, 5));
        selectedCellLayout.setDragger(dragLayer);
        // The group grid gets no click listener, only long-press dragging.
        selectedCellLayout.setOnLongClickListener(selectedLongClickListener);


        // The popup is inset by DisplayUtil.toPixel(activity, 5) on all four sides.
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) contentView.findViewById(
                IdRes.popupView).getLayoutParams();
        mlp.topMargin = (int) DisplayUtil.toPixel(activity, 5);
        mlp.bottomMargin = (int) DisplayUtil.toPixel(activity, 5);
        mlp.rightMargin = (int) DisplayUtil.toPixel(activity, 5);
        mlp.leftMargin = (int) DisplayUtil.toPixel(activity, 5);

        PreferenceStore pref = new PreferenceStore(activity);
        pref.open();
        String[] shortCuts = null;
        // Without a saved list, the SHORT_CUT_TOOLBAR default is shown and also written to
        // preferences, so later loads find the key.
        if (pref.contains("SHORT_CUT_LIST_2")) {
            shortCuts = pref.getString("SHORT_CUT_LIST_2", "").split(",");
        } else {
            shortCuts = ConfigLoader.loadConfig(activity).getProperty("SHORT_CUT_TOOLBAR").split(",");
            pref.putString("SHORT_CUT_LIST_2",
                    ConfigLoader.loadConfig(activity).getProperty("SHORT_CUT_TOOLBAR"));
        }

        ArrayList<CellToolBar.CellItem> itemList = new ArrayList<CellToolBar.CellItem>();
        // Unlike onCreate, this keeps however many entries the string has. More takes the normal
        // icon of More_Down, Empty becomes a null code with no icon, and any other code takes its
        // pressed icon; each slot's label comes from the raw entry.
        for (int i = 0; i < shortCuts.length; i++) {
            CellToolBar.CellItem item = new CellToolBar.CellItem();
            item.code = shortCuts[i];
            if (item.code.equals("More")) {
                item.icon = getResources().getDrawable(
                        AlertHelper.getMenuIconNormal(shortCuts[i] + "_Down"));
            } else if (item.code.equals("Empty")) {
                item.code = null;
            } else {
                item.icon = getResources().getDrawable(
                        AlertHelper.getMenuIconPressed(shortCuts[i]));
            }
            item.label = AlertHelper.getShortcutName(activity, shortCuts[i]);
            itemList.add(item);
        }

        cellToolBar.setCellList(itemList);
        cellToolBar.refreshCells();
        // The toolbar and cellList start out as the same list object until onCellListChanged
        // replaces it.
        cellList = itemList;
        // Each menu cell is tagged with its code so cellClickListener can tell which one was
        // tapped.
        for (int i = 0; i < menuCodes.length; i++) {
            View v = inflater.inflate(LayoutIds.include_short_cut, menuCellLayout, false);
            v.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.popupBackground));
            v.setTag(menuCodes[i]);

            ImageView image = (ImageView) v.findViewById(IdRes.image);
            DratetoTextView text = (DratetoTextView) v.findViewById(IdRes.text);
            ViewGroup.MarginLayoutParams mlpImage = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
            mlpImage.width = (int) DisplayUtil.toPixel(activity, 25);
            mlpImage.height = (int) DisplayUtil.toPixel(activity, 25);
            ViewGroup.MarginLayoutParams mlpText = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
            mlpText.height = (int) DisplayUtil.toPixel(activity, 20);

            image.setImageResource(AlertHelper.getMenuIconPressed(menuCodes[i]));
            text.setText(AlertHelper.getShortcutName(activity, menuCodes[i]));
            text.setTextSize(DisplayUtil.toPixel(activity, 12));
            text.setGravity(Gravity.CENTER);

            menuCellLayout.addView(v);
        }

        return contentView;
    }
}
