/*
 * Makes each dialog through a new StyledDialog.DialogBuilder. The core creators are
 * createAlertDialog for one button; confirmBuilder and the creators built on it for two or three
 * buttons; createCustomDialog; and the createListDialog variants for lists. The long run of
 * one-line methods at the end only forwards to these under other names. Default titles and button
 * labels come from text(). showMessage is the only method that switches threads. The class keeps
 * no state, so all settings live in the returned builder or dialog.
 */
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

	/**
	 * Looks up the key in the properties that ConfigLoader gives for this context, and falls back
	 * to the built-in text when the key is absent.
	 */
	private static String text(Context context, String key, String defaultText) {
		return ConfigLoader.getProperties(context).getProperty(key, defaultText);
	}

	/**
	 * A new builder for each call, so a title or button set for one dialog never carries over to
	 * the next.
	 */
	public static StyledDialog.DialogBuilder createBuilder(Context context) {
		return new StyledDialog.DialogBuilder(context);
	}

	/** A notice with one OK button. */
	public static StyledDialog createMessageDialog(Context context, String message) {
		// No listener for OK, and the dialog can be cancelled.
		return createMessageDialog(context, message, null, true);
	}

	public static StyledDialog createMessageDialog(Context context, String message, OnClickListener okListener) {
		return createMessageDialog(context, message, okListener, true);
	}

	public static StyledDialog createMessageDialog(Context context, String message, OnClickListener okListener, boolean cancelable) {
		// The title is always the MSG_NOTIFICATION text and the single button is labelled with the
		// OK text.
		return createAlertDialog(context, text(context, "MSG_NOTIFICATION", "訊息通知"), message, text(context, "OK", "確定"), okListener, cancelable);
	}

	/** Shown on the main thread, as a reply's callback on the network thread asks it too. */
	public static void showMessage(Context context, String message) {
		// On the main thread the dialog is built and shown at once. From any other thread it is
		// built and shown later through a Handler on the main looper, so this returns before it
		// appears and the context must still be usable then.
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) createMessageDialog(context, message).show();
		else new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> createMessageDialog(context, message).show());
	}

	public static StyledDialog createAlertDialog(Context context, int icon, String title, String message, String okText, OnClickListener okListener, boolean cancelable) {
		// Forwards to the overload with a String title and no icon.
		return createAlertDialog(context, title, message, okText, okListener, cancelable);
	}

	public static StyledDialog createAlertDialog(Context context, String title, String message, String okText, OnClickListener okListener, boolean cancelable) {
		// The steps run in order: title, message, positive button, then cancelable. The cast means
		// create() must give a StyledDialog.
		return (StyledDialog) createBuilder(context).setTitle(title).setMessage(message).setPositiveButton(okText, okListener)
				.setCancelable(cancelable).create();
	}

	/** A question with a positive and a negative button. */
	public static StyledDialog createConfirmDialog(Context context, String message, String positiveText, OnClickListener positiveListener,
			String negativeText, OnClickListener negativeListener) {
		// The cast sends the null to the overload that takes a cancel listener, so no cancel
		// listener is set.
		return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, (OnCancelListener) null);
	}

	public static StyledDialog createConfirmDialog(Context context, String message, String positiveText, OnClickListener positiveListener,
			String negativeText, OnClickListener negativeListener, OnCancelListener cancelListener) {
		// The title is the MSG_NOTIFICATION text, and cancelable keeps the builder's own default.
		return (StyledDialog) confirmBuilder(context, text(context, "MSG_NOTIFICATION", "訊息通知"), message, positiveText, positiveListener,
				negativeText, negativeListener).setOnCancelListener(cancelListener).create();
	}

	/** The two flags tint the title bar as StyledDialog.DialogBuilder.createDialog does. */
	public static StyledDialog createConfirmDialog(Context context, String message, String positiveText, OnClickListener positiveListener,
			String negativeText, OnClickListener negativeListener, boolean isUpperRightCorner, boolean isPinkColorMode) {
		// Finishes with createDialog and the two flags instead of create(), and sets no cancel
		// listener or cancelable.
		return (StyledDialog) confirmBuilder(context, text(context, "MSG_NOTIFICATION", "訊息通知"), message, positiveText, positiveListener,
				negativeText, negativeListener).createDialog(isUpperRightCorner, isPinkColorMode);
	}

	public static StyledDialog createConfirmDialog(Context context, int icon, String title, String message, String positiveText,
			OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
		// Cancelable by default.
		return createConfirmDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
	}

	public static StyledDialog createConfirmDialog(Context context, int icon, String title, String message, String positiveText,
			OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, boolean cancelable) {
		// Unlike the message-only overloads, the caller gives the title here.
		return (StyledDialog) confirmBuilder(context, title, message, positiveText, positiveListener, negativeText, negativeListener)
				.setCancelable(cancelable).create();
	}

	/** Texts from the bundle: message, positive (default OK) and negative (default Cancel). */
	public static StyledDialog createConfirmDialog(Context context, Bundle texts, OnClickListener positiveListener, OnClickListener negativeListener) {
		// Keys missing from the bundle fall back: message to "", positive to the OK text and
		// negative to the CANCEL text. A bundle holding only "message" gets OK and Cancel buttons.
		return createConfirmDialog(context, texts.getString("message", ""), texts.getString("positive", text(context, "OK", "確定")),
				positiveListener, texts.getString("negative", text(context, "CANCEL", "取消")), negativeListener);
	}

	private static StyledDialog.DialogBuilder confirmBuilder(Context context, String title, String message, String positiveText,
			OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
		StyledDialog.DialogBuilder builder = createBuilder(context).setTitle(title).setMessage(message).setPositiveButton(positiveText, positiveListener);
		// A null negativeText leaves out the negative button and ignores negativeListener, giving
		// a one-button dialog.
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
		// Icon 0, and cancelable by default.
		return createCustomDialog(context, 0, title, view, positiveText, positiveListener, negativeText, negativeListener, true);
	}

	public static StyledDialog createCustomDialog(Context context, int icon, String title, View view, String positiveText,
			OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, boolean cancelable) {
		// The caller's view takes the place of a message.
		StyledDialog.DialogBuilder builder = createBuilder(context).setTitle(title).setCustomView(view).setPositiveButton(positiveText, positiveListener)
				.setCancelable(cancelable);
		// Same rule as confirmBuilder: with no negative text there is no second button.
		if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener);
		return (StyledDialog) builder.create();
	}

	/** A list to choose from; a tap calls the listener. */
	public static StyledDialog createListDialog(Context context, String[] items, String title, boolean cancelable, OnItemClickListener listener) {
		// No buttons, so the dialog closes by cancelling or through the listener.
		return (StyledDialog) createBuilder(context).setTitle(title).setItems(items, listener).setCancelable(cancelable).create();
	}

	public static StyledDialog createListDialog(Context context, String[] items, String title, boolean cancelable, String negativeText,
			OnItemClickListener listener) {
		// The negative button has no listener of its own.
		return (StyledDialog) createBuilder(context).setTitle(title).setItems(items, listener).setCancelable(cancelable)
				.setNegativeButton(negativeText, null).create();
	}

	/** Texts from the bundle: title, menu (the items) and back (a button that closes the list). */
	public static StyledDialog createListDialog(Context context, Bundle menu, OnItemClickListener listener) {
		// choiceMode 0 is AbsListView's CHOICE_MODE_NONE, so no item is marked and selectedIndex 0
		// has no visible effect.
		return createListDialog(context, menu, listener, 0, 0);
	}

	public static StyledDialog createListDialog(Context context, Bundle menu, boolean cancelable, OnItemClickListener listener) {
		// cancelable is set on the finished dialog, not on the builder.
		StyledDialog dialog = createListDialog(context, menu, listener, 0, 0);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static StyledDialog createListDialog(Context context, Bundle menu, OnItemClickListener listener, int selectedIndex) {
		// choiceMode 1 is CHOICE_MODE_SINGLE, so the item at selectedIndex shows as chosen.
		return createListDialog(context, menu, listener, 1, selectedIndex);
	}

	/** choiceMode as AbsListView's; selectedIndex marks the current item. */
	public static StyledDialog createListDialog(Context context, Bundle menu, OnItemClickListener listener, int choiceMode, int selectedIndex) {
		// A missing title gives an empty title, and the items are whatever array "menu" holds.
		StyledDialog.DialogBuilder builder = new StyledDialog.DialogBuilder(context, choiceMode).setTitle(menu.getString("title", ""))
				.setItems(menu.getStringArray("menu"), listener).setSelectedIndex(selectedIndex);
		// The button label comes from "back", or from "positive" when "back" is absent; with
		// neither key there is no button. A bundle holding only "positive" set to "Close" gets a
		// Close button.
		String back = menu.getString("back", menu.getString("positive"));
		if (back != null) builder.setNegativeButton(back, null);
		return (StyledDialog) builder.create();
	}

	/** Shows a dialog over the given window background. */
	public static void showDialog(Dialog dialog, Drawable background) {
		// The background is set before show() so the dialog first appears with it.
		dialog.getWindow().setBackgroundDrawable(background);
		dialog.show();
	}

	// The names the screens call these by.
	public static StyledDialog createAlert(Context context, String message) { return createMessageDialog(context, message); }
	/**
	 * Each of these message-only forms gives a one-OK notice, the same as
	 * createMessageDialog(context, message).
	 */
	public static StyledDialog createAlertDialog(Context context, String message) { return createMessageDialog(context, message); }
	public static StyledDialog createMessage(Context context, String message) { return createMessageDialog(context, message); }
	public static StyledDialog createDialog(Context context, String message) { return createMessageDialog(context, message); }
	public static StyledDialog showMessageDialog(Context context, String message) { return createMessageDialog(context, message); }
	/**
	 * Each of these forms passes the OK listener on, and the dialog stays cancelable.
	 */
	public static StyledDialog createAlert(Context context, String message, OnClickListener okListener) { return createMessageDialog(context, message, okListener); }
	public static StyledDialog createAlertDialog(Context context, String message, OnClickListener okListener) { return createMessageDialog(context, message, okListener); }
	public static StyledDialog createMessage(Context context, String message, OnClickListener okListener) { return createMessageDialog(context, message, okListener); }
	public static StyledDialog createDialog(Context context, String message, OnClickListener okListener) { return createMessageDialog(context, message, okListener); }
	public static StyledDialog createSimpleDialog(Context context, String message, OnClickListener okListener) { return createMessageDialog(context, message, okListener); }
	public static StyledDialog showMessage(Context context, String message, OnClickListener okListener) { return createMessageDialog(context, message, okListener); }
	/**
	 * Despite the confirm names, each of these gives the one-button notice with the given
	 * cancelable flag.
	 */
	public static StyledDialog createAlertDialog(Context context, String message, OnClickListener okListener, boolean cancelable) { return createMessageDialog(context, message, okListener, cancelable); }
	public static StyledDialog createConfirm(Context context, String message, OnClickListener okListener, boolean cancelable) { return createMessageDialog(context, message, okListener, cancelable); }
	public static StyledDialog createConfirmDialog(Context context, String message, OnClickListener okListener, boolean cancelable) { return createMessageDialog(context, message, okListener, cancelable); }
	public static StyledDialog showMessage(Context context, String message, OnClickListener okListener, boolean cancelable) { return createMessageDialog(context, message, okListener, cancelable); }
	/**
	 * Both go through showMessage, so they may be called off the main thread and return before the
	 * dialog shows.
	 */
	public static void show(Context context, String message) { showMessage(context, message); }
	public static void showAlert(Context context, String message) { showMessage(context, message); }
	/**
	 * Each forwards to the icon overload of createAlertDialog, which builds a single-button dialog
	 * with the caller's title.
	 */
	public static StyledDialog createAlert(Context context, int icon, String title, String message, String okText, OnClickListener okListener, boolean cancelable) { return createAlertDialog(context, icon, title, message, okText, okListener, cancelable); }
	public static StyledDialog createActionDialog(Context context, int icon, String title, String message, String okText, OnClickListener okListener, boolean cancelable) { return createAlertDialog(context, icon, title, message, okText, okListener, cancelable); }
	public static StyledDialog createIconAlert(Context context, int icon, String title, String message, String okText, OnClickListener okListener, boolean cancelable) { return createAlertDialog(context, icon, title, message, okText, okListener, cancelable); }
	public static StyledDialog createTitledDialog(Context context, int icon, String title, String message, String okText, OnClickListener okListener, boolean cancelable) { return createAlertDialog(context, icon, title, message, okText, okListener, cancelable); }
	public static StyledDialog showAlertDialog(Context context, int icon, String title, String message, String okText, OnClickListener okListener, boolean cancelable) { return createAlertDialog(context, icon, title, message, okText, okListener, cancelable); }
	/**
	 * Two-button forms with the notice title; a null negativeText drops the second button.
	 */
	public static StyledDialog createAlertDialog(Context context, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) { return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener); }
	public static StyledDialog createConfirm(Context context, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) { return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener); }
	public static StyledDialog createChoiceDialog(Context context, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) { return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener); }
	public static StyledDialog createOkCancelDialog(Context context, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) { return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener); }
	public static StyledDialog showConfirmDialog(Context context, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) { return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener); }
	/**
	 * These set a cancel listener, and leave cancelable at the builder's default.
	 */
	public static StyledDialog createCancelableConfirmDialog(Context context, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, OnCancelListener cancelListener) { return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, cancelListener); }
	public static StyledDialog showDialogWithCancel(Context context, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, OnCancelListener cancelListener) { return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, cancelListener); }
	public static StyledDialog showConfirmDialog(Context context, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, OnCancelListener cancelListener) { return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, cancelListener); }
	/**
	 * The two flags go through to createDialog on the builder.
	 */
	public static StyledDialog createDialog(Context context, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, boolean isUpperRightCorner, boolean isPinkColorMode) { return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, isUpperRightCorner, isPinkColorMode); }
	/**
	 * Two-button forms with the caller's title, cancelable by default.
	 */
	public static StyledDialog createAlertDialog(Context context, int icon, String title, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) { return createConfirmDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener); }
	public static StyledDialog showAlertDialog(Context context, int icon, String title, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) { return createConfirmDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener); }
	public static StyledDialog showConfirmDialog(Context context, int icon, String title, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) { return createConfirmDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener); }
	/**
	 * The caller sets cancelable here.
	 */
	public static StyledDialog createConfirm(Context context, int icon, String title, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, boolean cancelable) { return createConfirmDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable); }
	public static StyledDialog createCancelableDialog(Context context, int icon, String title, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, boolean cancelable) { return createConfirmDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable); }
	/**
	 * Builds the dialog directly with the caller's title and a cancel listener, instead of a
	 * cancelable flag.
	 */
	public static StyledDialog createCancelableDialog(Context context, int icon, String title, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, OnCancelListener cancelListener) { return (StyledDialog) confirmBuilder(context, title, message, positiveText, positiveListener, negativeText, negativeListener).setOnCancelListener(cancelListener).create(); }
	/**
	 * Three buttons: positive, neutral and negative.
	 */
	public static StyledDialog showExitDialog(Context context, String message, String positiveText, OnClickListener positiveListener, String neutralText, OnClickListener neutralListener, String negativeText, OnClickListener negativeListener) { return createThreeButtonDialog(context, message, positiveText, positiveListener, neutralText, neutralListener, negativeText, negativeListener); }
	/**
	 * Custom-view forms with icon 0 that can be cancelled.
	 */
	public static StyledDialog createDialog(Context context, String title, View view, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) { return createCustomDialog(context, title, view, positiveText, positiveListener, negativeText, negativeListener); }
	public static StyledDialog showCustomViewDialog(Context context, String title, View view, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) { return createCustomDialog(context, title, view, positiveText, positiveListener, negativeText, negativeListener); }
	/**
	 * Both take a view of the caller's and set cancelable; the view is added as given.
	 */
	public static StyledDialog createViewDialog(Context context, int icon, String title, View view, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, boolean cancelable) { return createCustomDialog(context, icon, title, view, positiveText, positiveListener, negativeText, negativeListener, cancelable); }
	public static StyledDialog createWebDialog(Context context, int icon, String title, View view, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, boolean cancelable) { return createCustomDialog(context, icon, title, view, positiveText, positiveListener, negativeText, negativeListener, cancelable); }
	/**
	 * Plain lists with no buttons.
	 */
	public static StyledDialog showListDialog(Context context, String[] items, String title, boolean cancelable, OnItemClickListener listener) { return createListDialog(context, items, title, cancelable, listener); }
	public static StyledDialog showSingleChoiceDialog(Context context, String[] items, String title, boolean cancelable, OnItemClickListener listener) { return createListDialog(context, items, title, cancelable, listener); }
	/**
	 * Takes the title before the items, then passes them on in createListDialog's order.
	 */
	public static StyledDialog createListDialog(Context context, String title, String[] items, boolean cancelable, OnItemClickListener listener) { return createListDialog(context, items, title, cancelable, listener); }
	/**
	 * Adds a negative button with no listener of its own.
	 */
	public static StyledDialog showListDialog(Context context, String[] items, String title, boolean cancelable, String negativeText, OnItemClickListener listener) { return createListDialog(context, items, title, cancelable, negativeText, listener); }
	/**
	 * Bundle forms use the keys "title", "menu" and "back" or "positive"; this one has no choice
	 * mode.
	 */
	public static StyledDialog createMenu(Context context, Bundle menu, OnItemClickListener listener) { return createListDialog(context, menu, listener); }
	public static StyledDialog showListDialog(Context context, Bundle menu, boolean cancelable, OnItemClickListener listener) { return createListDialog(context, menu, cancelable, listener); }
	public static StyledDialog createMenuDialog(Context context, Bundle menu, boolean cancelable, OnItemClickListener listener) { return createListDialog(context, menu, cancelable, listener); }
	public static StyledDialog showMenuDialog(Context context, Bundle menu, boolean cancelable, OnItemClickListener listener) { return createListDialog(context, menu, cancelable, listener); }
	/**
	 * Marks the item at selectedIndex in single-choice mode.
	 */
	public static StyledDialog createMenuDialog(Context context, Bundle menu, OnItemClickListener listener, int selectedIndex) { return createListDialog(context, menu, listener, selectedIndex); }
	/**
	 * The caller chooses the choice mode.
	 */
	public static StyledDialog createSelectMenu(Context context, Bundle menu, OnItemClickListener listener, int choiceMode, int selectedIndex) { return createListDialog(context, menu, listener, choiceMode, selectedIndex); }
	public static StyledDialog createSingleChoiceDialog(Context context, Bundle menu, OnItemClickListener listener, int choiceMode, int selectedIndex) { return createListDialog(context, menu, listener, choiceMode, selectedIndex); }
	/**
	 * Both return a new, empty builder, just as createBuilder does.
	 */
	public static StyledDialog.DialogBuilder builder(Context context) { return createBuilder(context); }

	public static StyledDialog.DialogBuilder create(Context context) {
		return createBuilder(context);
	}

	/**
	 * Same as createListDialog with the title before the items.
	 */
	public static StyledDialog showListDialog(Context context, String title, String[] items, boolean cancelable, OnItemClickListener listener) { return createListDialog(context, items, title, cancelable, listener); }

	/** listId names the list among the app's dialogs (DialogIds); no caller looks the list up by it. */
	public static StyledDialog showListDialog(Context context, String title, String[] items, boolean cancelable, OnItemClickListener listener, int listId) { return showListDialog(context, title, items, cancelable, listener); }
}
