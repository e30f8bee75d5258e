/*
 * Builds a styled Android dialog from an inflated layout, filling its title area, an optional sync
 * button, a body, and up to three buttons. The body is a message, a custom view, or an expandable
 * list of groups and children. Callers chain setters on Builder and then call create, which reads
 * every field in one pass, so all setters must run before create. The list body uses
 * GroupListAdapter, which finds each group's children by the group's name in the childItems map.
 * Click handlers send group clicks to a single listener and child clicks to per-group listeners
 * keyed by that same name.
 */
package com.drateto.widget;

import com.drateto.function.StyleIds;
import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;
import com.drateto.function.DrawableIds;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;

import theme.ThemeColors2;

import com.drateto.variable.object.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DratetoDialog2 extends StyledDialog {
    public DratetoDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects dialog options in mutable fields. Fields not changed through the chained setters
     * keep their initial values when create runs: null message and confirm or center text, empty
     * side titles, style 0 and centered gravity.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        private String centerText;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener centerListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnKeyListener onKeyListener;
        /**
         * Defaults to true. When true, create also turns on cancel-on-touch-outside, and the list
         * body keeps its button row and hides only the button divider.
         */
        private boolean cancelable = true;
        private boolean showSyncButton = false;
        private String titleLeft = "";
        private String titleRight = "";
        private String titleRight3 = "";
        private String titleCenter3 = "";
        private String titleLeft3 = "";
        /**
         * Only the value 2 selects the v2 layout and its title colour; any other value uses the
         * default layout.
         */
        private int style = 0;
        private int gravity = Gravity.CENTER;
        private View contentView;
        private DratetoDialog2 dialog;
        private View customView;
        private String[] items;
        private HashMap<String, ArrayList<String>> childItems;
        private GroupListAdapter adapter;
        private GroupClickListener groupClickListener;
        private Map<String, GroupClickListener> childClickListeners;

        /**
         * Row that the group list checks in single-choice mode, or scrolls to in other modes.
         * Defaults to the first group.
         */
        private int selectedIndex = 0;

        /**
         * Compared only against AbsListView.CHOICE_MODE_SINGLE, both here and in the adapter. Any
         * other value gives the plain row layout and selection by scrolling.
         */
        private int choiceMode = 0;//default choiceMode is None

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The map keys must equal the group names passed to setGroupItems. The adapter finds
         * children by group name, and a child click looks up its listener by the same name.
         */
        public Builder setChildItems(HashMap<String, ArrayList<String>> childItems, Map<String, GroupClickListener> childListeners) {
            this.childItems = childItems;
            this.childClickListeners = childListeners;
            return this;
        }

        /**
         * Groups become the dialog body only when neither a message nor a custom view is set,
         * because create checks those first.
         */
        public Builder setGroupItems(String[] items, GroupClickListener groupClickListener) {
            this.items = items;
            this.groupClickListener = groupClickListener;
            return this;
        }

        /**
         * Calls toString on text, so a null text throws NullPointerException. A null listener
         * still shows the button but registers no negative listener on the dialog.
         */
        public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener cancelListener) {
            this.cancelText = text.toString();
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setSyncButton(boolean show) {
            this.showSyncButton = show;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Each call inflates a new content view and creates a new dialog, stored in the dialog
         * field that the child-click handler later dismisses. For the title, the two-part titles
         * win over the three-part titles, which win over the single title. With no title text at
         * all, the title bar is hidden.
         */
        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new DratetoDialog2(context, StyleIds.DratetoDialogStyle);
            // The layout choice and the title bar colour follow style together, so the v2 layout
            // always gets the v2 colour.
            if (style == 2) {
                contentView = inflater.inflate(LayoutIds.drateto_dialog_v2, null);
                contentView.findViewById(IdRes.drateto_dialog_layout_title).setBackgroundColor(
                        SkinUtility.getSkinColor(ThemeColors2.dialogTitleBackgroundV2));
            } else {
                contentView = inflater.inflate(LayoutIds.drateto_dialog, null);
                contentView.findViewById(IdRes.drateto_dialog_layout_title).setBackgroundColor(
                        SkinUtility.getSkinColor(ThemeColors2.dialogTitleBackground));
            }
            // set title
            if (!titleLeft.equals("") || !titleRight.equals("")) {
                // 使用兩個title
                ((LinearLayout) contentView.findViewById(IdRes.layout_dialog_title_one)).setVisibility(View.GONE);
                ((LinearLayout) contentView.findViewById(IdRes.layout_dialog_title_two)).setVisibility(View.VISIBLE);
                ((TextView) contentView.findViewById(IdRes.drateto_dialog_title2_left)).setText(titleLeft);
                ((TextView) contentView.findViewById(IdRes.drateto_dialog_title2_right)).setText(titleRight);
            } else if (!titleLeft3.equals("") || !titleRight3.equals("") || !titleCenter3.equals("")) {
                // use three title
                ((LinearLayout) contentView.findViewById(IdRes.layout_dialog_title_one)).setVisibility(View.GONE);
                ((LinearLayout) contentView.findViewById(IdRes.layout_dialog_title_three)).setVisibility(View.VISIBLE);
                ((TextView) contentView.findViewById(IdRes.drateto_dialog_title3_left)).setText(titleLeft3);
                ((TextView) contentView.findViewById(IdRes.drateto_dialog_title3_right)).setText(titleRight3);
                ((TextView) contentView.findViewById(IdRes.drateto_dialog_title3_center)).setText(titleCenter3);
            } else if (title == null || title.equals("")) {
                // With the title bar gone, the body takes the title background drawable instead.
                contentView.findViewById(IdRes.drateto_dialog_layout_title).setVisibility(View.GONE);
                ((LinearLayout) contentView.findViewById(IdRes.drateto_dialog_context)).setBackgroundResource(DrawableIds.drateto_dialog_title_bg);
            } else {
                // 使用一個title
                ((TextView) contentView.findViewById(IdRes.drateto_dialog_title)).setText(title);
            }
            // set sync button
            if (showSyncButton) {
                // The button row is shown only when setSyncButton(true) was called. Its label is
                // the SYNC_FINANCELIST property read through ConfigLoader.
                contentView.findViewById(IdRes.sync_button_layout).setVisibility(View.VISIBLE);
                final Button syncButton = (Button) contentView.findViewById(IdRes.sync_button);
                syncButton.setText(ConfigLoader.getProperties(context).getProperty("SYNC_FINANCELIST"));
                syncButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the shared static listener when clicked, not when created, so a
                        // listener assigned after create is still used. A null listener makes the
                        // click do nothing.
                        StyledDialog.SyncClickListener syncListener = StyledDialog.syncClickListener;
                        if (syncListener != null)
                            syncListener.onClick(syncButton);
                    }
                });
                // The border drawable and the 15 px right margin apply only when enableSyncBorder
                // is on and either productType differs from 100003 or forceSyncBorder is set.
                if (AppConfig.enableSyncBorder &&
                        (AppConfig.productType != 100003 || AppConfig.forceSyncBorder)) {
                    syncButton.setBackgroundDrawable(context.getResources().getDrawable(
                            DrawableIds.btn_sync_border));
                    ((ViewGroup.MarginLayoutParams) syncButton.getLayoutParams()).setMargins(0, 0, 15, 0);
                }
            }

            // Looked up here because the list body below changes their visibility depending on
            // cancelable.
            LinearLayout layoutButton = (LinearLayout) contentView.findViewById(IdRes.drateto_dialog_layout_button);
            ImageView contextDivider = (ImageView) contentView.findViewById(IdRes.drateto_dialog_context_divider);
            ImageView buttonDivider = (ImageView) contentView.findViewById(IdRes.dialog_button_divider);
            // Body precedence is message, then custom view, then group items, and only the first
            // non-null one is used. With none of them set, the message view stays as inflated.
            if (message != null) {
                TextView tvMsg = (TextView) contentView.findViewById(IdRes.drateto_dialog_context_message);
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setGravity(gravity);
                tvMsg.setText(message);
            } else if (customView != null) {
                contentView.findViewById(IdRes.drateto_dialog_context_message).setVisibility(View.GONE);
                ((LinearLayout) contentView.findViewById(IdRes.drateto_dialog_context)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (items != null) {
                // The four-argument adapter is used only for a non-empty child map. Otherwise the
                // adapter has no map, and every group reports zero children.
                if (childItems != null && childItems.size() > 0) {
                    adapter = new GroupListAdapter(context, items, choiceMode, childItems);
                } else {
                    adapter = new GroupListAdapter(context, items, choiceMode);
                }
                ExpandableListView groupListView = new ExpandableListView(context);
                // Single-choice mode marks the selectedIndex row as checked; other modes only
                // scroll to that row.
                if (choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
                    groupListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    groupListView.setItemChecked(selectedIndex, true);
                } else {
                    groupListView.setSelection(selectedIndex);
                }
                ColorDrawable devider = new ColorDrawable(context.getResources().getColor(WidgetColors.DIALOG_DIVIDER_COLOR));
                if (items.length > 1) {//add divider if more than one item
                    groupListView.setDivider(devider);
                }
                groupListView.setDividerHeight(1);
                groupListView.setContentDescription("ListView");
                groupListView.setAdapter(adapter);
                if (choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
                    groupListView.setItemChecked(selectedIndex, true);
                } else {
                    groupListView.setSelection(selectedIndex);
                }
                // A non-cancelable list dialog hides the divider and the whole button row, and the
                // body takes the button background drawable in their place.
                if (!cancelable) {
                    contextDivider.setVisibility(View.GONE);
                    layoutButton.setVisibility(View.GONE);
                    contentView.findViewById(IdRes.drateto_dialog_context).setBackgroundResource(DrawableIds.drateto_dialog_button_bg);
                } else {
                    buttonDivider.setVisibility(View.GONE);
                }
                // Removes the expand and collapse arrow from group rows.
                groupListView.setGroupIndicator(null);
                // The listener's result decides what happens to the group. True stops
                // ExpandableListView from expanding or collapsing it, while false lets it toggle.
                // Without a listener, the group always toggles.
                groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        if (groupClickListener != null) {
                            return groupClickListener.onGroupSelected(groupPosition);
                        } else {
                            return false;
                        }
                    }
                });
                // The child's listener is found by the name of its group. For example, a click on
                // child 2 under group "A" calls childClickListeners.get("A").onGroupSelected(2).
                // The dialog is then dismissed whether or not a listener was found.
                groupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        if (childClickListeners != null && childClickListeners.get(items[groupPosition]) != null) {
                            childClickListeners.get(items[groupPosition]).onGroupSelected(childPosition);
                        }
                        if (dialog != null) dialog.dismiss();
                        return false;
                    }
                });

                // The list replaces the message view and is sized to 80% of the screen width, for
                // example 864 px on a 1080 px wide screen.
                contentView.findViewById(IdRes.drateto_dialog_context_message).setVisibility(View.GONE);
                ((LinearLayout) contentView.findViewById(IdRes.drateto_dialog_context))
                        .addView(groupListView, new ViewGroup.LayoutParams((int) (DisplayUtil.getScreenWidth(context) * 0.8F), ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Outside-touch cancelling is switched on only for cancelable dialogs.
            dialog.setCancelable(cancelable);
            if (cancelable) dialog.setCanceledOnTouchOutside(true);
            // Cancel and key listeners are attached only when they were set.
            if (onCancelListener != null) dialog.setOnCancelListener(onCancelListener);
            if (onKeyListener != null) dialog.setOnKeyListener(onKeyListener);

            // set positive/confirm button text and listener
            if (confirmText != null) {
                ((Button) contentView.findViewById(IdRes.dialog_button_confirm)).setText(confirmText);
                contentView.findViewById(IdRes.dialog_button_confirm).setBackgroundResource(
                        SkinUtility.getSkinColor(ThemeColors2.dialogConfirmButtonBackground));
                // When shown, the confirm button takes the initial focus.
                contentView.findViewById(IdRes.dialog_button_confirm).requestFocus();
                // The listener is handed to the dialog through setPositiveListener and is not set
                // on the button view here.
                if (confirmListener != null) {
                    dialog.setPositiveListener(confirmListener);
                }
            } else {
                // A null confirmText hides the button, even if a confirm listener exists.
                contentView.findViewById(IdRes.dialog_button_confirm).setVisibility(View.GONE);
            }
            // set negative/cancel button text and listener
            if (cancelText != null) {
                ((Button) contentView.findViewById(IdRes.dialog_button_cancel)).setText(cancelText);
                contentView.findViewById(IdRes.dialog_button_cancel).setBackgroundResource(
                        SkinUtility.getSkinColor(ThemeColors2.dialogCancelButtonBackground));
                if (cancelListener != null) {
                    dialog.setNegativeListener(cancelListener);
                }
            } else {
                contentView.findViewById(IdRes.dialog_button_cancel).setVisibility(View.GONE);
            }
            // set neutral button text and listener
            if (centerText != null) {
                // The center button and its divider are shown and hidden together, so no lone
                // divider is left when the button is absent.
                contentView.findViewById(IdRes.dialog_button_center).setVisibility(View.VISIBLE);
                contentView.findViewById(IdRes.dialog_button_divider2).setVisibility(View.VISIBLE);
                ((Button) contentView.findViewById(IdRes.dialog_button_center))
                        .setText(centerText);
                if (centerListener != null) {
                    dialog.setNeutralListener(centerListener);
                }
            } else {
                contentView.findViewById(IdRes.dialog_button_center).setVisibility(View.GONE);
                contentView.findViewById(IdRes.dialog_button_divider2).setVisibility(View.GONE);
            }

            // The layout is handed to the dialog only after every section is configured, and the
            // same dialog instance is returned.
            dialog.setDialogView(contentView);
            return dialog;
        }

        /**
         * Serves both group and child clicks. For a group, the argument is the group position and
         * the return value decides whether the click is consumed. For a child, the argument is the
         * position within its group and the return value is ignored.
         */
        public interface GroupClickListener {
            boolean onGroupSelected(int position);
        }
    }

    //region GroupListAdapter
    public static class GroupListAdapter extends BaseExpandableListAdapter {

        /**
         * Group names are copied into a list in array order. childItems stays null when the
         * three-argument constructor is used.
         */
        private Context context;
        private List<String> groupNames;
        private HashMap<String, ArrayList<String>> childItems;
        /**
         * Equal to CHOICE_MODE_SINGLE selects the single-choice row layout for both groups and
         * children; otherwise the plain dialog row is used.
         */
        private int mode;

        /**
         * Copies each entry of datas, so later changes to the array do not reach the adapter. A
         * null array throws NullPointerException.
         */
        public GroupListAdapter(Context context, String[] datas, int mode) {
            this.context = context;
            this.mode = mode;
            this.groupNames = new ArrayList<String>();
            for (int i = 0; i < datas.length; i++) {
                this.groupNames.add(datas[i]);
            }
        }

        /**
         * Finds the child list by group name. ExpandableListView only asks for positions below
         * getChildrenCount, so the list exists when this is reached.
         */
        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return this.childItems.get(this.groupNames.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are their positions, unique only within one group.
            // BaseExpandableListAdapter combines them with the group id into a list-wide id.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            // Inflates a row only when no recycled view is offered. A recycled row carries its
            // holder in its tag, which saves repeating the lookup.
            if (convertView == null) {
                convertView = (mode == AbsListView.CHOICE_MODE_SINGLE) ?
                        LayoutInflater.from(context).inflate(LayoutIds.list_item_single_choice_view, null) :
                        LayoutInflater.from(context).inflate(LayoutIds.drateto_dialog_listview_item, null);
                holder = new ChildHolder();
                // The row layout's root must itself be a TextView, because the inflated view is
                // cast directly.
                holder.label = (TextView) convertView;
                // Child rows get dark grey text once, at inflation. Group rows keep the layout's
                // own colour.
                holder.label.setTextColor(Color.DKGRAY);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.label.setText(this.childItems.get(this.groupNames.get(groupPosition)).get(childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 when there is no child map or no entry for the group's name. For example,
            // a group "B" missing from the map shows no children.
            if (childItems == null || childItems.get(groupNames.get(groupPosition)) == null) {
                return 0;
            } else {
                return this.childItems.get(this.groupNames.get(groupPosition)).size();
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groupNames.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupNames.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = (mode == AbsListView.CHOICE_MODE_SINGLE) ?
                        LayoutInflater.from(context).inflate(LayoutIds.list_item_single_choice_view, null) :
                        LayoutInflater.from(context).inflate(LayoutIds.drateto_dialog_listview_item, null);
                holder = new GroupHolder();
                holder.label = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.label.setText(groupNames.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        class GroupHolder {
            public TextView label;
        }

        class ChildHolder {
            public TextView label;
        }

        /**
         * Keeps the child map by reference, so getChildrenCount and getChildView read its current
         * contents each time they run.
         */
        public GroupListAdapter(Context context, String[] datas, int mode, HashMap<String, ArrayList<String>> childItems) {
            this.context = context;
            this.mode = mode;
            this.groupNames = new ArrayList<String>();
            for (int i = 0; i < datas.length; i++) {
                this.groupNames.add(datas[i]);
            }
            this.childItems = childItems;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    //endregion
}
