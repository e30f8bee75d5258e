/*
 * Builds a cancelable list-selection dialog. DialogBuilder collects a title, string items and a
 * click listener; create() then inflates the dialog layout, sets its title and, when items were
 * given, adds a ListView backed by ListItemAdapter to the layout's container. The finished view is
 * handed over through setContentLayout and only attached in onCreate, so it must be stored before
 * the dialog is first shown. ListItemAdapter reuses row views through ItemViewHolder tags and can
 * apply a font file from the app's private fonts directory.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.StyleIds;
import com.drateto.function.IdRes;
import com.drateto.function.DrawableIds;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class DratetoDialog extends Dialog {
    /**
     * Stays null until setContentLayout runs; onCreate passes it straight to setContentView.
     */
    private View contentView;

    public DratetoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Must be called before the dialog is shown, because onCreate reads the field when the dialog
     * is created.
     */
    void setContentLayout(View view) {
        contentView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        setContentView(contentView);
    }

    public static class DialogBuilder{
        private Context context;
        private String title;
        private String[] items;
        private AdapterView.OnItemClickListener itemClickListener;
        /**
         * Private and never changed from 0 in this class, so the list always opens at its first
         * row.
         */
        private int selectedIndex = 0;
        private ListItemAdapter adapter;
        private boolean useCustomFont = false;
        private DialogInterface.OnKeyListener keyListener;
        private View dialogView;

        public DialogBuilder(Context context){
            this.context = context;
        }

        /**
         * Each call inflates a new layout, builds a new dialog and replaces the builder's adapter
         * and dialogView. Title, items and the font flag are read only here, so their setters must
         * be called first.
         */
        public Dialog create(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DratetoDialog dialog = new DratetoDialog(context, StyleIds.DratetoDialogStyle);
            // Inflated with no parent; the view is attached later, when onCreate calls
            // setContentView.
            View view = inflater.inflate(LayoutIds.select_accounts_dialog,null);
            TextView titleTextView = (TextView) view.findViewById(IdRes.drateto_dialog_title);
            titleTextView.setText(title);
            this.dialogView = view;

            // Without items the dialog shows only the inflated layout, and no adapter or ListView
            // is made.
            if(items != null){
                adapter = new ListItemAdapter(context, items, useCustomFont);
                ListView listView = new ListView(context);

                Drawable dividerDrawable = context.getResources().getDrawable(DrawableIds.list_divider);
                // Dividers are set only for two or more rows; a single row keeps the ListView's
                // default divider.
                if(items.length > 1){
                    listView.setDivider(dividerDrawable);
                    listView.setDividerHeight(1);
                }
                listView.setContentDescription("ListView");

                listView.setAdapter(adapter);
                listView.setSelection(selectedIndex);
                listView.setOnItemClickListener(itemClickListener);

                // The layout must contain this LinearLayout, or the cast or addView fails; the
                // ListView fills it in both directions.
                LinearLayout dialogLayout = (LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context);
                dialogLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The dialog closes on the back key or on a touch outside its window.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            dialog.setContentLayout(dialogView);

            return dialog;
        }

        public DialogBuilder setTitle(String title){
            this.title = title;
            return this;
        }

        /**
         * The array is stored as given, and the adapter reads it when rows are bound. The click
         * position the listener gets equals the array index.
         */
        public DialogBuilder setItems(String items[], AdapterView.OnItemClickListener listener){
            this.items = items;
            this.itemClickListener = listener;
            return this;
        }

        /**
         * Read only by create() when it builds the adapter, so call it before create(); unlike the
         * other setters it does not return the builder.
         */
        public void setUseCustomFont(boolean needed){
            useCustomFont = needed;
        }
    }

    public static class ListItemAdapter extends BaseAdapter {
        private Context context;
        private String[] items;
        private LayoutInflater inflater;
        private boolean useCustomFont = false;

        public ListItemAdapter(Context context, String[] items, boolean useCustomFont){
            this.context = context;
            this.items = items;
            this.useCustomFont = useCustomFont;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount(){
            // create() builds the adapter only with a non-null array.
            return items.length;
        }

        @Override
        public Object getItem(int idx){
            return items[idx];
        }

        @Override
        public long getItemId(int idx){
            // The row position doubles as its id.
            return idx;
        }

        @Override
        public View getView(int idx, View view, ViewGroup parent){
            ItemViewHolder holder;
            // A new row is inflated once and its TextView cached in the tag; a recycled row reuses
            // the cached TextView.
            if(view == null){
                view = inflater.inflate(LayoutIds.drateto_dialog_listview_item,null);
                holder = new ItemViewHolder();
                holder.textView = (TextView) view.findViewById(IdRes.textview_item);
                view.setTag(holder);
            }
            else{
                holder = (ItemViewHolder) view.getTag();
            }
            holder.textView.setText(items[idx]);

            // The font lookup runs on every bind. When the file is missing, a recycled row keeps
            // whatever typeface it had before.
            if(useCustomFont){
                String strPath;
                ContextWrapper contextWrapper = new ContextWrapper(context);
                // getDir creates the private directory if it does not exist yet.
                File dirFile = contextWrapper.getDir("fonts", Context.MODE_PRIVATE);
                File fontFile = new File(dirFile.getAbsolutePath() + "/CBS_custom_font.tte");

                if(fontFile.exists()) {
                    strPath = dirFile.getAbsolutePath() + "/CBS_custom_font.tte";
                    Typeface customFont = Typeface.createFromFile(strPath);
                    holder.textView.setTypeface(customFont);
                }
            }

            return view;
        }
    }

    static class ItemViewHolder {
        TextView textView;
    }
}
