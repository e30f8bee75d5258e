/*
 * Edits the order of a list of column keys by drag and drop and stores it per user in preferences.
 * onCreate loads the default sort list and the current keys; ColumnAdapter shows each key's label
 * from messages. Dragging rearranges columnKeys in place and marks the screen changed. Saving
 * writes each key as its index in the default sort list, then puts the keys back. Restore-default
 * replaces the keys with the default list and saves. Leaving with unsaved drags, by the left
 * button or the back key, asks whether to save first.
 */
package com.drateto.function;

import util.LanguageManager;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptor;

import java.util.ArrayList;

import dialog.DialogUtil;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.util.DisplayUtil;
import app.util.ConfigLoader;
import app.util.PrefUtil;
import app.util.SkinUtility;

public class UnrealizeColumnFragment extends BaseFragment {

    private TouchInterceptor columnList;
    private ColumnAdapter columnAdapter;
    /**
     * Current order shown by the list; drags rearrange it in place, and saveColumnSetting briefly
     * overwrites its entries with index strings.
     */
    private String[] columnKeys;
    /**
     * Copy taken at save time so the keys can be put back after being replaced by indices; it is
     * allocated on the first save.
     */
    private String[] columnKeysBackup;
    /**
     * Reference order from messages; a key's position in this array is the number that gets saved.
     */
    private String[] defaultColumnKeys;
    private DratetoButton recoveryButton;
    private final boolean reserved = false;
    private View contentView = null;
    private View actionBarView = null;
    private View leftButton;
    private View rightButton;
    private View titleView;
    /**
     * Set by any drag and cleared by saveColumnSetting; it decides whether leaving shows the
     * unsaved-changes prompt.
     */
    private boolean columnsChanged = false;

    /**
     * Lists the column keys by their message labels and hides the row at highlightPosition while a
     * drag is in progress.
     */
    private class ColumnAdapter extends BaseAdapter {
        /**
         * -1 hides no row; drag sets it to the target row, and drop sets -100 so that no row index
         * matches.
         */
        private int highlightPosition = -1;
        private int columnWidth = 7;
        private final LayoutInflater layoutInflater = LayoutInflater.from(UnrealizeColumnFragment.this.activity);
        private final int itemLayoutId;

        public ColumnAdapter() {
            // Large screens use the second item layout; all others use the standard one.
            if (AlertHelper.isLargeScreen(UnrealizeColumnFragment.this.activity)) {
                this.itemLayoutId = R.layout.fragment_finance_list_col_item2;
            } else {
                this.itemLayoutId = R.layout.fragment_finance_list_col_item;
            }
            // Converts the base value of 7 from dp to pixels, so density 2.0 gives 14.
            this.columnWidth = (int) (this.columnWidth * UnrealizeColumnFragment.this.activity.getResources().getDisplayMetrics().density);
        }

        @Override
        public int getCount() {
            return UnrealizeColumnFragment.this.columnKeys.length;
        }

        @Override
        public Object getItem(int i) {
            return UnrealizeColumnFragment.this.columnKeys[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on each call without reusing the passed view, so the
            // visibility set below always starts from a new row.
            View rowView = this.layoutInflater.inflate(this.itemLayoutId, null);
            TextView textView = (TextView) rowView.findViewById(R.id.text);
            DisplayUtil.setTextWithWidthAndColor(textView, UnrealizeColumnFragment.this.messages.getProperty(UnrealizeColumnFragment.this.columnKeys[i], ""), (int) (DisplayUtil.getScreenWidth(UnrealizeColumnFragment.this.activity) / 2.0f), DisplayUtil.getScaledSize(UnrealizeColumnFragment.this.activity, UnrealizeColumnFragment.this.getResources().getInteger(R.integer.list_font_size)), -1);
            // INVISIBLE rather than GONE keeps the row's space, so the rows around the drag target
            // do not shift.
            if (this.highlightPosition == i) {
                rowView.setVisibility(View.INVISIBLE);
            } else {
                rowView.setVisibility(View.VISIBLE);
            }
            return rowView;
        }
    }

    private void saveColumnSetting() {
        int i;
        // Cleared first so that leaving right after a save shows no prompt.
        this.columnsChanged = false;
        for (int column = 0; column < this.columnKeys.length; column++) {
            // Created only when no backup exists yet, and then filled with the current keys.
            if (this.columnKeysBackup == null) {
                this.columnKeysBackup = new String[this.columnKeys.length];
            }
            this.columnKeysBackup[column] = this.columnKeys[column];
        }
        // Each column is stored as its index in the default sort order
        for (int column = 0; column < this.columnKeys.length; column++) {
            for (int sortIndex = 0; sortIndex < this.defaultColumnKeys.length; sortIndex++) {
                if (this.columnKeys[column].equals(this.defaultColumnKeys[sortIndex])) {
                    // Example: with default sort a,b,c and columnKeys c,a, the entries become
                    // "2","0"; a key not found in the default list is left unchanged.
                    this.columnKeys[column] = Integer.toString(sortIndex);
                }
            }
        }
        // Indices are joined by "," with a ";" after every third one
        StringBuffer stringBuffer = new StringBuffer();
        for (int column = 0; column < this.columnKeys.length; column++) {
            if (column != 0) {
                // Example: six indices 2,0,1,3,5,4 are stored as "2,0,1;3,5,4".
                if (column % 3 == 0) {
                    stringBuffer.append(";");
                } else {
                    stringBuffer.append(",");
                }
            }
            stringBuffer.append(this.columnKeys[column]);
        }
        // The preference key is the user id, an underscore, then the setting name, so each user
        // keeps a separate order.
        PrefUtil.putString(this.activity, AppConfig.userId + "_" + "UnrealizeColumnSetting", stringBuffer.toString());
        Toast.makeText(this.activity, this.messages.getProperty("INVESTCALCULATING_UNREALIZE_SAVE_OK"), Toast.LENGTH_SHORT).show();
        // Puts the keys back from the backup so the adapter shows labels again instead of index
        // strings.
        for (i = 0; i < this.columnKeys.length; i++) {
            this.columnKeys[i] = this.columnKeysBackup[i];
        }
        this.columnAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Loaded before the keys because saveColumnSetting looks each key up in this array.
        this.defaultColumnKeys = this.messages.getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT", "").split(",");
        // On re-creation with saved state, columnKeys is reloaded only if it is not already set.
        if (bundle == null || this.columnKeys == null) {
            this.columnKeys = LanguageManager.getUnrealizeColumns(this.activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout type 3 uses the long-button action bar with a back drawable; other layouts use
        // the simple bar with text buttons and a centered title at scaled size 20.
        if (AppConfig.layoutType == 3) {
            this.actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
            this.leftButton = this.actionBarView.findViewById(R.id.left);
            this.leftButton.setBackgroundResource(R.drawable.btn_back_2);
            this.titleView = this.actionBarView.findViewById(R.id.text);
            this.rightButton = this.actionBarView.findViewById(R.id.right);
            ((Button) this.rightButton).setText(this.messages.getProperty("SAVE", "儲存"));
            ((TextView) this.titleView).setText(this.messages.getProperty("INVESTCALCULATING_UNREALIZE_TITLE", ""));
        } else {
            this.actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            this.leftButton = this.actionBarView.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) this.leftButton).setText(this.messages.getProperty("BACK", ""));
            this.rightButton = this.actionBarView.findViewById(R.id.actionbar_right);
            ((DratetoActionBarButton) this.rightButton).setText(this.messages.getProperty("SAVE", "儲存"));
            this.rightButton.setVisibility(View.VISIBLE);
            this.titleView = this.actionBarView.findViewById(R.id.actionbar_title);
            ((DratetoTextView) this.titleView).setTextSize(DisplayUtil.getScaledSize(this.activity, 20));
            ((DratetoTextView) this.titleView).setGravity(Gravity.CENTER);
            ((DratetoTextView) this.titleView).setText(this.messages.getProperty("INVESTCALCULATING_UNREALIZE_TITLE", ""));
        }
        // Save writes at once, with no confirmation.
        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveColumnSetting();
            }
        });
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only unsaved drags bring up the prompt: Yes saves and pops, while No or
                // cancelling pops without saving.
                if (columnsChanged) {
                    DialogUtil.createConfirmDialog(activity, messages.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), messages.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveColumnSetting();
                            getFragmentManager().popBackStack();
                        }
                    }, messages.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    }).show();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        // Shows only the custom view in the action bar, which carries the title and both buttons.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(this.actionBarView);
        this.contentView = inflater.inflate(R.layout.fragment_finance_list_col_edit_view, container, false);
        DisplayUtil.setTextWithWidth((TextView) this.contentView.findViewById(R.id.title_0), this.messages.getProperty("COLUMN_NAME"), (int) DisplayUtil.getScreenWidth(this.activity), DisplayUtil.getScaledSize(this.activity, 18));
        DisplayUtil.setTextWithWidth((TextView) this.contentView.findViewById(R.id.title_1), this.messages.getProperty("MOVE"), (int) DisplayUtil.getScreenWidth(this.activity), DisplayUtil.getScaledSize(this.activity, 18));
        ViewGroup.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.recoveryButton = (DratetoButton) this.contentView.findViewById(R.id.btnRecovery);
        DisplayUtil.setTextWithWidth(this.recoveryButton, this.messages.getProperty("RECOVERY_DEFAULT"), ((int) DisplayUtil.getScreenWidth(this.activity)) / 4, DisplayUtil.getScaledSize(this.activity, 12));
        // Button height is 36 scaled units, and its width is fitted to a quarter of the screen
        // above.
        this.recoveryButton.getLayoutParams().height = (int) DisplayUtil.getScaledSize(this.activity, 36);
        this.recoveryButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.buttonTextColor));
        this.recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogUtil.createConfirmDialog(activity, messages.getProperty("INVESTCALCULATING_CONFIGM_RECOVERY"), messages.getProperty("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Restoring replaces the keys with the default column list and saves at
                        // once, so columnsChanged is cleared and no prompt follows.
                        columnKeys = null;
                        columnKeys = messages.getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN", "").split(",");
                        saveColumnSetting();
                    }
                }, messages.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        this.columnList = (TouchInterceptor) this.contentView.findViewById(android.R.id.list);
        this.columnList.setCacheColorHint(Color.TRANSPARENT);
        this.columnAdapter = new ColumnAdapter();
        this.columnList.setAdapter(this.columnAdapter);
        this.columnList.setDropListener(new TouchInterceptor.DropListener() {
            @Override
            public void drop(int from, int to) {
                // -100 matches no row, so every row becomes visible again after the drop.
                columnAdapter.highlightPosition = -100;
                columnAdapter.notifyDataSetChanged();
            }
        });
        this.columnList.setDragListener(new TouchInterceptor.DragListener() {

            // Moves one element by removing and reinserting it in a list, then copying back;
            // [a,b,c,d] moved from 0 to 2 gives [b,c,a,d].
            private void moveItem(String[] array, int startPosition, int newPosition) {
                ArrayList items = new ArrayList<>();
                for (int i = 0; i < array.length; i++) {
                    items.add(array[i]);
                }
                items.add(newPosition, items.remove(startPosition));
                for (int i = 0; i < array.length; i++) {
                    array[i] = (String) items.get(i);
                }
            }

            @Override
            public void drag(int from, int to) {
                // Any drag marks the order as unsaved, even if it ends where it started.
                columnsChanged = true;
                moveItem(columnKeys, from, to);
                // Hides the row at the target position until the drop.
                columnAdapter.highlightPosition = to;
                columnAdapter.notifyDataSetChanged();
            }
        });
        this.contentView.setBackgroundColor(Color.BLACK);
        return this.contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is dropped with the view and rebuilt by the next onCreateView.
        if (this.columnAdapter != null) {
            this.columnAdapter = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The back key mirrors the left button's prompt logic; true is returned for every key code,
     * including ones this method otherwise ignores.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.columnsChanged) {
                DialogUtil.createConfirmDialog(this.activity, this.messages.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), this.messages.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveColumnSetting();
                        getFragmentManager().popBackStack();
                    }
                }, this.messages.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getFragmentManager().popBackStack();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        getFragmentManager().popBackStack();
                    }
                }).show();
            } else {
                getFragmentManager().popBackStack();
            }
        }
        return true;
    }
}
