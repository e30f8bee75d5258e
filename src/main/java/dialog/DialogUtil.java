package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;

import com.drateto.widget.StyledDialog;

import app.util.ConfigLoader;

/** The app's dialogs, built with StyledDialog: messages, confirmations, lists and custom views. */
public class DialogUtil {

	private static String text(Context context, String key, String defaultText) {
		return ConfigLoader.getProperties(context).getProperty(key, defaultText);
	}

	public static StyledDialog.DialogBuilder createBuilder(Context context) {
		return new StyledDialog.DialogBuilder(context);
	}

	/** A notice with one OK button. */
	public static StyledDialog createMessageDialog(Context context, String message) {
		return createMessageDialog(context, message, null, true);
	}

	public static StyledDialog createMessageDialog(Context context, String message, OnClickListener okListener) {
		return createMessageDialog(context, message, okListener, true);
	}

	public static StyledDialog createMessageDialog(Context context, String message, OnClickListener okListener, boolean cancelable) {
		return createAlertDialog(context, text(context, "MSG_NOTIFICATION", "訊息通知"), message, text(context, "OK", "確定"), okListener, cancelable);
	}

	public static void showMessage(Context context, String message) {
		createMessageDialog(context, message).show();
	}

	public static StyledDialog createAlertDialog(Context context, int icon, String title, String message, String okText, OnClickListener okListener, boolean cancelable) {
		return createAlertDialog(context, title, message, okText, okListener, cancelable);
	}

	public static StyledDialog createAlertDialog(Context context, String title, String message, String okText, OnClickListener okListener, boolean cancelable) {
		return (StyledDialog) createBuilder(context).setTitle(title).setMessage(message).setPositiveButton(okText, okListener)
				.setCancelable(cancelable).create();
	}

	/** A question with a positive and a negative button. */
	public static StyledDialog createConfirmDialog(Context context, String message, String positiveText, OnClickListener positiveListener,
			String negativeText, OnClickListener negativeListener) {
		return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, (OnCancelListener) null);
	}

	public static StyledDialog createConfirmDialog(Context context, String message, String positiveText, OnClickListener positiveListener,
			String negativeText, OnClickListener negativeListener, OnCancelListener cancelListener) {
		return (StyledDialog) confirmBuilder(context, text(context, "MSG_NOTIFICATION", "訊息通知"), message, positiveText, positiveListener,
				negativeText, negativeListener).setOnCancelListener(cancelListener).create();
	}

	/** The two flags tint the title bar as StyledDialog.DialogBuilder.createDialog does. */
	public static StyledDialog createConfirmDialog(Context context, String message, String positiveText, OnClickListener positiveListener,
			String negativeText, OnClickListener negativeListener, boolean isUpperRightCorner, boolean isPinkColorMode) {
		return (StyledDialog) confirmBuilder(context, text(context, "MSG_NOTIFICATION", "訊息通知"), message, positiveText, positiveListener,
				negativeText, negativeListener).createDialog(isUpperRightCorner, isPinkColorMode);
	}

	public static StyledDialog createConfirmDialog(Context context, int icon, String title, String message, String positiveText,
			OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
		return createConfirmDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
	}

	public static StyledDialog createConfirmDialog(Context context, int icon, String title, String message, String positiveText,
			OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, boolean cancelable) {
		return (StyledDialog) confirmBuilder(context, title, message, positiveText, positiveListener, negativeText, negativeListener)
				.setCancelable(cancelable).create();
	}

	/** Texts from the bundle: message, positive (default OK) and negative (default Cancel). */
	public static StyledDialog createConfirmDialog(Context context, Bundle texts, OnClickListener positiveListener, OnClickListener negativeListener) {
		return createConfirmDialog(context, texts.getString("message", ""), texts.getString("positive", text(context, "OK", "確定")),
				positiveListener, texts.getString("negative", text(context, "CANCEL", "取消")), negativeListener);
	}

	private static StyledDialog.DialogBuilder confirmBuilder(Context context, String title, String message, String positiveText,
			OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
		StyledDialog.DialogBuilder builder = createBuilder(context).setTitle(title).setMessage(message).setPositiveButton(positiveText, positiveListener);
		return negativeText == null ? builder : builder.setNegativeButton(negativeText, negativeListener);
	}

	public static StyledDialog createThreeButtonDialog(Context context, String message, String positiveText, OnClickListener positiveListener,
			String neutralText, OnClickListener neutralListener, String negativeText, OnClickListener negativeListener) {
		return (StyledDialog) confirmBuilder(context, text(context, "MSG_NOTIFICATION", "訊息通知"), message, positiveText, positiveListener,
				negativeText, negativeListener).setNeutralButton(neutralText, neutralListener).create();
	}

	/** A dialog that shows a view of the caller's under its title. */
	public static StyledDialog createCustomDialog(Context context, String title, View view, String positiveText, OnClickListener positiveListener,
			String negativeText, OnClickListener negativeListener) {
		return createCustomDialog(context, 0, title, view, positiveText, positiveListener, negativeText, negativeListener, true);
	}

	public static StyledDialog createCustomDialog(Context context, int icon, String title, View view, String positiveText,
			OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, boolean cancelable) {
		StyledDialog.DialogBuilder builder = createBuilder(context).setTitle(title).setCustomView(view).setPositiveButton(positiveText, positiveListener)
				.setCancelable(cancelable);
		if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener);
		return (StyledDialog) builder.create();
	}

	/** A list to choose from; a tap calls the listener. */
	public static StyledDialog createListDialog(Context context, String[] items, String title, boolean cancelable, OnItemClickListener listener) {
		return (StyledDialog) createBuilder(context).setTitle(title).setItems(items, listener).setCancelable(cancelable).create();
	}

	public static StyledDialog createListDialog(Context context, String[] items, String title, boolean cancelable, String negativeText,
			OnItemClickListener listener) {
		return (StyledDialog) createBuilder(context).setTitle(title).setItems(items, listener).setCancelable(cancelable)
				.setNegativeButton(negativeText, null).create();
	}

	/** Texts from the bundle: title, menu (the items) and back (a button that closes the list). */
	public static StyledDialog createListDialog(Context context, Bundle menu, OnItemClickListener listener) {
		return createListDialog(context, menu, listener, 0, 0);
	}

	public static StyledDialog createListDialog(Context context, Bundle menu, boolean cancelable, OnItemClickListener listener) {
		StyledDialog dialog = createListDialog(context, menu, listener, 0, 0);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static StyledDialog createListDialog(Context context, Bundle menu, OnItemClickListener listener, int selectedIndex) {
		return createListDialog(context, menu, listener, 1, selectedIndex);
	}

	/** choiceMode as AbsListView's; selectedIndex marks the current item. */
	public static StyledDialog createListDialog(Context context, Bundle menu, OnItemClickListener listener, int choiceMode, int selectedIndex) {
		StyledDialog.DialogBuilder builder = new StyledDialog.DialogBuilder(context, choiceMode).setTitle(menu.getString("title", ""))
				.setItems(menu.getStringArray("menu"), listener).setSelectedIndex(selectedIndex);
		String back = menu.getString("back", menu.getString("positive"));
		if (back != null) builder.setNegativeButton(back, null);
		return (StyledDialog) builder.create();
	}

	/** Shows a dialog over the given window background. */
	public static void showDialog(Dialog dialog, Drawable background) {
		dialog.getWindow().setBackgroundDrawable(background);
		dialog.show();
	}
}
