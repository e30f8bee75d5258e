/*
 * Builds themed dialogs. A DialogBuilder collects titles, a message, custom view or item list, and
 * up to three buttons. createDialog then inflates one of two layouts, fills in or hides each part,
 * and hands the finished view and button listeners to a new StyledDialog. The dialog only stores
 * those listeners; its onCreate attaches them to the buttons and sets the content view, so
 * setDialogView must have run before the dialog is shown. The sync button's listener is static, so
 * one listener is shared by every StyledDialog.
 */
package com.drateto.widget;

import com.drateto.function.StyleIds;
import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;
import com.drateto.function.DrawableIds;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import theme.ThemeColors2;

public class StyledDialog extends Dialog {

    /**
     * Button listeners copied from the builder at build time; onCreate attaches them to the
     * buttons.
     */
    protected DialogInterface.OnClickListener negativeListener;

    protected DialogInterface.OnClickListener neutralListener;

    protected DialogInterface.OnClickListener positiveListener;

    /**
     * Root view produced by DialogBuilder.createDialog; onCreate and setTitleDescription
     * dereference it, so it must be set before either runs.
     */
    protected View dialogView;

    /**
     * Static: the last setSyncListener call on any dialog replaces it for all of them, and the
     * sync button reads it at click time, not at build time.
     */
    protected static ButtonClickListener syncListener;

    public interface ButtonClickListener {
        void onClick(Button button);
    }

    /** The sync button's listener, under the names the sync callers use. */
    public interface SyncClickListener extends ButtonClickListener {
    }

    public interface OnSyncClickListener extends SyncClickListener {
    }

    /** The same listener as syncListener, for the dialogs that read it under this name. */
    static SyncClickListener syncClickListener;

    /**
     * Row adapter for item lists that are not single-choice. Each row is one TextView, reused
     * through a ViewHolder kept in the view's tag.
     */
    public static class ChoiceItemAdapter extends BaseAdapter {

        private Context context;

        private LayoutInflater inflater;

        private String[] items;

        private boolean useCustomFont;

        public ChoiceItemAdapter(Context context, String[] items, boolean useCustomFont) {
            this.context = context;
            this.items = items;
            this.useCustomFont = useCustomFont;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemViews.ViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent, so the row uses default layout params rather than
                // those declared on the item layout's root.
                convertView = inflater.inflate(LayoutIds.drateto_dialog_listview_item, null);
                holder = new ListItemViews.ViewHolder();
                holder.textView = (TextView) convertView.findViewById(IdRes.textview_item);
                convertView.setTag(holder);
            } else {
                holder = (ListItemViews.ViewHolder) convertView.getTag();
            }
            holder.textView.setText(items[position]);

            // The font file is looked up in the app's private "fonts" directory each time a row is
            // bound. If the file is absent, the row keeps its current typeface.
            if (useCustomFont) {
                ContextWrapper cw = new ContextWrapper(context);
                File directory = cw.getDir("fonts", Context.MODE_PRIVATE);

                String fontFilePath = directory.getAbsolutePath() + "/CBS_custom_font.tte";
                File file = new File(fontFilePath);

                if (file.exists()) {
                    String fontPath = directory.getAbsolutePath() + "/CBS_custom_font.tte";
                    Typeface tf = Typeface.createFromFile(fontPath);

                    if (tf.isBold()) {

                    }

                    holder.textView.setTypeface(tf);
                }
            }

            return convertView;
        }
    }

    /**
     * Collects dialog options through setters and turns them into a StyledDialog in createDialog.
     * Most setters return the builder for chaining, but setGravity, setLayoutVersion,
     * setCustomFontEnabled and the two background setters return void.
     */
    public static class DialogBuilder {

        protected boolean cancelable;

        protected OnCancelListener cancelListener;

        protected Context context;

        protected View customView;

        protected String message;

        protected AdapterView.OnItemClickListener itemClickListener;

        protected String[] items;

        protected BaseAdapter adapter;

        protected String negativeText;

        protected DialogInterface.OnClickListener negativeListener;

        // center button
        protected SpannableStringBuilder neutralText;

        protected DialogInterface.OnClickListener neutralListener;

        protected String positiveText;

        protected DialogInterface.OnClickListener positiveListener;

        protected OnKeyListener keyListener;

        protected String title;

        protected int choiceMode;

        protected boolean syncButtonEnabled;

        /**
         * 2 selects the v2 layout with the v2 skin title color; any other value uses the standard
         * layout.
         */
        protected int layoutVersion;

        /**
         * Row to pre-check in single-choice mode, or to scroll to otherwise.
         */
        protected int selectedIndex;

        protected int gravity;

        /**
         * -1 means keep the layout's own text color.
         */
        protected int messageColor;

        protected boolean upperRightButtonEnabled;

        protected View.OnClickListener upperRightButtonListener;

        protected String upperRightButtonText;

        protected boolean closeButtonEnabled;

        private boolean extraFlag;

        protected View.OnClickListener closeListener;

        /**
         * -1 means use the skin's confirm-button value instead of a caller-given resource.
         */
        private int positiveBackgroundRes = -1;

        private int negativeBackgroundRes = -1;

        protected SpannableStringBuilder spannedMessage;

        protected boolean customFontEnabled;

        protected String titleLeft;

        protected String titleRight;

        protected String title3Left;

        protected String title3Center;

        protected String title3Right;

        protected View dialogView;

        /**
         * The split-title fields start as empty strings because createDialog calls equals on them
         * directly. choiceMode 0 is not CHOICE_MODE_SINGLE, so item lists use ChoiceItemAdapter.
         */
        public DialogBuilder(Context context) {
            cancelable = true;
            selectedIndex = 0;

            syncButtonEnabled = false;
            closeButtonEnabled = false;
            extraFlag = false;
            customFontEnabled = false;

            titleLeft = "";
            titleRight = "";

            title3Right = "";
            title3Center = "";
            title3Left = "";

            choiceMode = 0;
            layoutVersion = 0;
            gravity = Gravity.CENTER;
            messageColor = -1;

            this.context = context;
        }

        /**
         * Same defaults as the other constructor, except for the choice mode. Passing
         * AbsListView.CHOICE_MODE_SINGLE gives radio-style rows backed by an ArrayAdapter.
         */
        public DialogBuilder(Context context, int choiceMode) {
            cancelable = true;
            selectedIndex = 0;
            syncButtonEnabled = false;
            closeButtonEnabled = false;
            extraFlag = false;
            customFontEnabled = false;
            titleLeft = "";
            titleRight = "";

            title3Right = "";
            title3Center = "";
            title3Left = "";

            layoutVersion = 0;
            gravity = Gravity.CENTER;
            messageColor = -1;

            this.choiceMode = choiceMode;

            this.context = context;
        }

        /**
         * Standard title coloring, with no upper-right or pink mode.
         */
        public Dialog create() {
            return createDialog(false, false);
        }

        /**
         * Parts are resolved in a fixed order: layout and title bar color, title form, sync and
         * upper-right buttons, body content, cancel behavior, then the three bottom buttons. The
         * result always carries the view set through setDialogView, so it can be shown directly.
         */
        public Dialog createDialog(boolean isUpperRightCorner, boolean isPinkColorMode) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final StyledDialog styledDialog = new StyledDialog(context,
                    StyleIds.DratetoDialogStyle);
            // In the v2 layout, both flags are ignored and the title bar takes the v2 skin color.
            if (layoutVersion == 2) {
                dialogView = inflater.inflate(LayoutIds.drateto_dialog_v2, null);
                View layout= dialogView.findViewById(IdRes.drateto_dialog_layout_title);

                layout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.DIALOG_TITLE_V2_BACKGROUND));
            } else {
                dialogView = inflater.inflate(LayoutIds.drateto_dialog, null);
                // isPinkColorMode only has an effect together with isUpperRightCorner; each picks
                // a fixed title-bar color instead of the skin color.
                if (isUpperRightCorner) {
                    if (isPinkColorMode) {
                        dialogView.findViewById(IdRes.drateto_dialog_layout_title)
                                .setBackgroundColor(-7667712);
                    } else {
                        dialogView.findViewById(IdRes.drateto_dialog_layout_title)
                                .setBackgroundColor(-16754432);
                    }
                } else {
                    dialogView.findViewById(IdRes.drateto_dialog_layout_title).setBackgroundColor(
                            SkinUtility.getSkinColor(ThemeColors2.DIALOG_TITLE_BACKGROUND));
                }
            }
            // Gives the root focus first; a visible confirm button takes focus from it further
            // down.
            dialogView.setFocusable(true);
            dialogView.requestFocus();

            // Title precedence: a left/right pair wins, then the three-part title, then the single
            // title, else the title bar is hidden. For example, setTitle("A") plus
            // setTitleLeftRight("L", "") shows the two-part bar with "L" and ignores "A". The
            // split-title strings must not be null, because equals is called on them.
            if (!titleLeft.equals("") || !titleRight.equals("")) {
                ((LinearLayout) dialogView.findViewById(IdRes.layout_dialog_title_one))
                        .setVisibility(View.GONE);
                ((LinearLayout) dialogView.findViewById(IdRes.layout_dialog_title_two))
                        .setVisibility(View.VISIBLE);
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title2_left))
                        .setText(titleLeft);
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title2_right))
                        .setText(titleRight);
            } else if (!title3Left.equals("") || !title3Right.equals("") || !title3Center.equals("")) {
                ((LinearLayout) dialogView.findViewById(IdRes.layout_dialog_title_one))
                        .setVisibility(View.GONE);
                ((LinearLayout) dialogView.findViewById(IdRes.layout_dialog_title_three))
                        .setVisibility(View.VISIBLE);

                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title3_left))
                        .setText(title3Left);
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title3_right))
                        .setText(title3Right);
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title3_center))
                        .setText(title3Center);
            } else if (title != null && !title.equals("")) {
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title)).setText(title);
                dialogView.findViewById(IdRes.drateto_dialog_title).setContentDescription(title);
                // The close button is only offered with the single-title form; its size is set to
                // 25 dp square.
                if (closeButtonEnabled) {
                    ImageView closeButton = (ImageView) dialogView.findViewById(IdRes.close_btn);
                    if (closeButton != null) {
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.getLayoutParams().width = closeButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(context, 25);
                        closeButton.setOnClickListener(closeListener);
                    }
                }
            } else {
                // With no title, the bar is hidden and the content area takes the title background
                // drawable instead.
                dialogView.findViewById(IdRes.drateto_dialog_layout_title).setVisibility(View.GONE);
                ((LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context))
                        .setBackgroundResource(DrawableIds.drateto_dialog_title_bg);
            }

            // sync button
            if (syncButtonEnabled) {
                dialogView.findViewById(IdRes.sync_button_layout).setVisibility(View.VISIBLE);
                final Button syncButton = (Button) dialogView.findViewById(IdRes.sync_button);
                // Label comes from the "SYNC_FINANCELIST" config property; a click calls whatever
                // static syncListener is set at that moment.
                syncButton.setText(ConfigLoader.getProperties(context).getProperty("SYNC_FINANCELIST"));
                syncButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (syncListener != null) {
                            syncListener.onClick(syncButton);
                        }
                    }
                });
            }

            // upper right button
            if (upperRightButtonEnabled) {
                dialogView.findViewById(IdRes.UpperRightCorner_button_layout).setVisibility(
                        View.VISIBLE);
                Button UpperRightCornerButton = (Button) dialogView
                        .findViewById(IdRes.UpperRightCorner_button);
                UpperRightCornerButton.setText(upperRightButtonText);
                UpperRightCornerButton.setOnClickListener(upperRightButtonListener);
            }

            final LinearLayout buttonLayout = (LinearLayout) dialogView
                    .findViewById(IdRes.drateto_dialog_layout_button);
            final ImageView contentDivider = (ImageView) dialogView
                    .findViewById(IdRes.drateto_dialog_context_divider);
            final ImageView buttonDivider = (ImageView) dialogView
                    .findViewById(IdRes.dialog_button_divider);

            // Only one body is used: a message, else a custom view, else an item list. A message
            // set together with items means the list is never built.
            if (message != null) {
                // message
                TextView contentView = (TextView) dialogView
                        .findViewById(IdRes.drateto_dialog_context_message);
                contentView.setVisibility(View.VISIBLE);
                contentView.setGravity(gravity);
                contentView.setText(message);
                if (messageColor != -1) {
                    contentView.setTextColor(messageColor);
                }
            } else if (customView != null) {
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_context_message))
                        .setVisibility(View.GONE);
                ((LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context)).addView(
                        customView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (items != null) {
                // Single choice uses a plain ArrayAdapter over a radio-style row layout; other
                // modes use ChoiceItemAdapter with the custom-font option.
                if(this.choiceMode == AbsListView.CHOICE_MODE_SINGLE){
                    adapter = new ArrayAdapter<String>(context, LayoutIds.list_item_single_choice_view, items);
                } else {
                    adapter = new ChoiceItemAdapter(this.context, items, customFontEnabled);
                }

                ListView listView = new ListView(this.context);

                // Also applied again after setAdapter below, since setting an adapter clears the
                // list's checked states.
                if(this.choiceMode == AbsListView.CHOICE_MODE_SINGLE){
                    listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    listView.setItemChecked(selectedIndex, true);
                } else {
                    listView.setSelection(selectedIndex);
                }

                ColorDrawable divider = new ColorDrawable(context.getResources().getColor(WidgetColors.DIALOG_DIVIDER_COLOR));

                // Divider only between two or more rows; the height stays 1 px either way.
                if(items.length > 1) listView.setDivider(divider);
                listView.setDividerHeight(1);
                listView.setContentDescription("ListView");
                listView.setAdapter(adapter);

                if(this.choiceMode == AbsListView.CHOICE_MODE_SINGLE){
                    listView.setItemChecked(selectedIndex, true);
                } else {
                    listView.setSelection(selectedIndex);
                }

                listView.setOnItemClickListener(itemClickListener);

                // A non-cancelable list hides the whole button bar and content divider and rounds
                // the content's lower edge. A cancelable one only hides the divider between
                // buttons.
                if (!cancelable) {
                    contentDivider.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);

                    ((LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context))
                            .setBackgroundResource(DrawableIds.drateto_dialog_button_bg);
                } else {
                    buttonDivider.setVisibility(View.GONE);
                }

                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_context_message))
                        .setVisibility(View.GONE);
                ((LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context)).addView(
                        listView,new ViewGroup.LayoutParams((int)(DisplayUtil.getScreenWidth(context) * 0.8f),ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The spanned message only shows when the plain message is null or empty. For example,
            // setMessage("  ") trims to "", which first shows an empty text and is then replaced
            // here. It also appears next to a custom view when message is null.
            if (TextUtils.isEmpty(message) && !TextUtils.isEmpty(spannedMessage)) {
                // message
                TextView contentView = (TextView) dialogView
                        .findViewById(IdRes.drateto_dialog_context_message);
                contentView.setVisibility(View.VISIBLE);
                contentView.setGravity(gravity);
                contentView.setText(spannedMessage);
            }

            // Cancelable dialogs also cancel on an outside touch.
            styledDialog.setCancelable(cancelable);
            if (cancelable) {
                styledDialog.setCanceledOnTouchOutside(true);
            }

            if (cancelListener != null) {
                styledDialog.setOnCancelListener(cancelListener);// Dialog Cancel Listener
            }
            if (keyListener != null) {
                styledDialog.setOnKeyListener(keyListener);
            }

            // A null positive text hides the confirm button. Otherwise it gets its label, a
            // caller-given background or the skin value, and focus.
            if (positiveText != null) {
                ((Button) dialogView.findViewById(IdRes.dialog_button_confirm))
                        .setText(positiveText);
                dialogView.findViewById(IdRes.dialog_button_confirm)
                        .setContentDescription(positiveText);
                if (positiveBackgroundRes != -1) {
                    ((Button) dialogView.findViewById(IdRes.dialog_button_confirm))
                            .setBackgroundResource(positiveBackgroundRes);
                } else {
                    ((Button) dialogView.findViewById(IdRes.dialog_button_confirm))
                            .setBackgroundResource(SkinUtility
                                    .getSkinColor(ThemeColors2.DIALOG_CONFIRM_BUTTON_BACKGROUND));
                }
                ((Button) dialogView.findViewById(IdRes.dialog_button_confirm)).requestFocus();

                if (positiveListener != null) {
                    // Only stored on the dialog here; onCreate attaches it to the button.
                    styledDialog.setPositiveListener(positiveListener);
                }
            } else {
                dialogView.findViewById(IdRes.dialog_button_confirm).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((Button) dialogView.findViewById(IdRes.dialog_button_cancel))
                        .setText(negativeText);
                dialogView.findViewById(IdRes.dialog_button_cancel).setContentDescription(
                        negativeText);
                if (negativeBackgroundRes != -1) {
                    ((Button) dialogView.findViewById(IdRes.dialog_button_cancel))
                            .setBackgroundResource(negativeBackgroundRes);
                } else {
                    ((Button) dialogView.findViewById(IdRes.dialog_button_cancel))
                            .setBackgroundResource(SkinUtility
                                    .getSkinColor(ThemeColors2.DIALOG_CANCEL_BUTTON_BACKGROUND));
                }
                if (negativeListener != null) {
                    styledDialog.setNegativeListener(negativeListener);
                }
            } else {
                dialogView.findViewById(IdRes.dialog_button_cancel).setVisibility(View.GONE);
            }

            // The center button and its divider are shown or hidden together.
            if (neutralText != null) {
                ((Button) dialogView.findViewById(IdRes.dialog_button_center)).setVisibility(View.VISIBLE);
                ((ImageView) dialogView.findViewById(IdRes.dialog_button_divider2)).setVisibility(View.VISIBLE);
                ((Button) dialogView.findViewById(IdRes.dialog_button_center))
                        .setText(neutralText);
                if (neutralListener != null) {
                    styledDialog.setNeutralListener(neutralListener);
                }
            } else {
                dialogView.findViewById(IdRes.dialog_button_center).setVisibility(View.GONE);
                ((ImageView) dialogView.findViewById(IdRes.dialog_button_divider2)).setVisibility(View.GONE);
            }

            // Must come before show, because onCreate reads this view.
            styledDialog.setDialogView(dialogView);
            return styledDialog;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public DialogBuilder setItems(String[] items, AdapterView.OnItemClickListener listener) {
            this.items = items;
            this.itemClickListener = listener;
            return this;
        }

        /**
         * Trims the text, so a null message throws here; "  Hi\n" becomes "Hi".
         */
        public DialogBuilder setMessage(String message) {
            this.message = message.trim();
            return this;
        }

        public DialogBuilder setNegativeButton(CharSequence text,
                                               DialogInterface.OnClickListener listener) {
            // Text must not be null, because toString is called on it.
            this.negativeText = text.toString();
            this.negativeListener = listener;
            return this;
        }

        public void setNegativeButtonBackground(int backgroundId) {
            negativeBackgroundRes = backgroundId;
        }

        public DialogBuilder setNeutralButton(CharSequence text,
                                              DialogInterface.OnClickListener listener) {

            this.neutralText = new SpannableStringBuilder(text.toString());
            this.neutralListener = listener;
            return this;
        }

        public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public DialogBuilder setOnKeyListener(OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public DialogBuilder setSelectedIndex(int index) {
            this.selectedIndex = index;
            return this;
        }

        public DialogBuilder setPositiveButton(CharSequence text,
                                               DialogInterface.OnClickListener listener) {
            this.positiveText = text.toString();
            this.positiveListener = listener;
            return this;
        }

        public void setPositiveButtonBackground(int backgroundId) {
            positiveBackgroundRes = backgroundId;
        }

        public DialogBuilder setCloseButton(boolean closeButtonEnabled,
                                            View.OnClickListener closeListener) {
            this.closeButtonEnabled = closeButtonEnabled;
            this.closeListener = closeListener;
            return this;
        }

        public DialogBuilder setSyncButton(boolean syncButtonEnabled) {
            this.syncButtonEnabled = syncButtonEnabled;
            return this;
        }

        public void setLayoutVersion(int layoutVersion) {
            this.layoutVersion = layoutVersion;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitleLeftRight(String left, String right) {
            this.titleLeft = left;
            this.titleRight = right;
            return this;
        }

        public DialogBuilder setThreePartTitle(String left, String center, String right) {
            this.title3Left = left;
            this.title3Center = center;
            this.title3Right = right;

            return this;
        }

        public void setCustomFontEnabled(boolean customFontEnabled) {
            this.customFontEnabled = customFontEnabled;
        }

        public DialogBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Alias of setCustomView.
         */
        public DialogBuilder setView(View view) {
            return setCustomView(view);
        }

        /** The one button of the dialog. */
        public DialogBuilder setButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Goes through the confirm button, so dismissOnConfirm applies to it.
            return setPositiveButton(text, listener);
        }

        public StyledDialog build() {
            // The cast holds, because createDialog always constructs a StyledDialog.
            return (StyledDialog) create();
        }

        public Dialog show() {
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    public StyledDialog(Context context) {
        super(context);
    }

    public StyledDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * True by default; false keeps the dialog open after the positive listener runs, so the
     * listener must dismiss it itself.
     */
    private boolean dismissOnConfirm = true;

    public void setDismissOnConfirm(boolean dismiss) {
        this.dismissOnConfirm = dismiss;
    }

    /**
     * Sets the dialog view.
     *
     * @param view the view
     */
    void setDialogView(View view) {
        this.dialogView = view;
    }

    void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    void setNeutralListener(DialogInterface.OnClickListener listener) {
        neutralListener = listener;
    }

    void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setSyncListener(ButtonClickListener listener) {
        syncListener = listener;
        // Keeps both static fields in step. A plain ButtonClickListener is wrapped into a
        // SyncClickListener by method reference, and null clears both.
        syncClickListener = listener == null || listener instanceof SyncClickListener ? (SyncClickListener) listener : listener::onClick;
    }

    /**
     * Returns false when the layout has no title view. dialogView must already be set, or this
     * throws.
     */
    public boolean setTitleDescription(String title) {
        if (dialogView.findViewById(IdRes.drateto_dialog_title) != null) {
            dialogView.findViewById(IdRes.drateto_dialog_title).setContentDescription(title);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Positive click: listener first, then dismiss unless dismissOnConfirm is false.
        if (dialogView.findViewById(IdRes.dialog_button_confirm) != null) {
            ((Button) dialogView.findViewById(IdRes.dialog_button_confirm))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (positiveListener != null) {
                                positiveListener.onClick(StyledDialog.this,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                            if (dismissOnConfirm) {
                                dismiss();
                            }
                        }
                    });
        }

        if (dialogView.findViewById(IdRes.dialog_button_cancel) != null) {
            ((Button) dialogView.findViewById(IdRes.dialog_button_cancel))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Negative click always dismisses after the listener runs.
                            if (negativeListener != null) {
                                negativeListener.onClick(StyledDialog.this,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                            dismiss();
                        }
                    });
        }

        if (dialogView.findViewById(IdRes.dialog_button_center) != null) {
            ((Button) dialogView.findViewById(IdRes.dialog_button_center))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Neutral click never dismisses; the listener must do so if needed.
                            if (neutralListener != null) {
                                neutralListener.onClick(StyledDialog.this,
                                        DialogInterface.BUTTON_NEUTRAL);
                            }
                        }
                    });
        }

        // Content view is set after the buttons are wired; all of them live inside dialogView.
        setContentView(dialogView);
    }
}
