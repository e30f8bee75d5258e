/*
 * Builds an alert dialog from a subclass's title and content. OK goes through onConfirm and cancel
 * through onDialogCancel, and each result is reported to the login helper under the request code.
 * getView must run before finish can close anything. The nested wrapper gives views the helper's
 * activity as context and its toast for messages.
 */
package com.drateto.securities.phone.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.FingerTouchHelper;
import com.drateto.securities.object.UserInfo;

/** A trade login dialog: its content, an OK that submits it and a cancel. */
public abstract class LoginView {
	/** The login helper as the views use it. */
	public static class LoginHelper {
		private final ITPLoginHelper helper;

		LoginHelper(ITPLoginHelper helper) {
			this.helper = helper;
		}

		public Context getContext() {
			return helper.getActivity();
		}

		public void showMessage(String message) {
			helper.showToast(message);
		}

		public ITPLoginHelper getHelper() {
			return helper;
		}
	}

	protected final LoginHelper loginHelper;
	protected final TPLoginInfo loginInfo;
	protected final UserInfo user;
	protected final FingerTouchHelper fingerTouchHelper;
	/**
	 * Stays 0 until setRequestCode is called; every notifyStatus from this view passes it.
	 */
	protected int requestCode;
	/**
	 * Assigned in getView; while it is null, finish only notifies.
	 */
	protected Dialog dialog;

	public LoginView(ITPLoginHelper helper, TPLoginInfo loginInfo, UserInfo user, FingerTouchHelper fingerTouchHelper) {
		this.loginHelper = new LoginHelper(helper);
		this.loginInfo = loginInfo;
		this.user = user;
		this.fingerTouchHelper = fingerTouchHelper;
	}

	protected abstract View createContentView(Context context);

	/** Called by OK; true closes the dialog. */
	protected abstract boolean onConfirm();

	protected abstract String getTitle();

	/** The code the login helper is told the result under. */
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/** Tells the login helper this view's work is done. */
	protected void finish(Object data) {
		// The helper is notified before the dismiss, so it hears the result even when no dialog
		// was ever shown.
		loginHelper.getHelper().notifyStatus(requestCode, TPLoginAction.Status.loginCallbackFinish, data);
		if (dialog != null)
			dialog.dismiss();
	}

	protected void onDialogCancel(DialogInterface dialogInterface) {
		// A cancel reports loginCallback with null data, not loginCallbackFinish.
		loginHelper.getHelper().notifyStatus(requestCode, TPLoginAction.Status.loginCallback, null);
	}

	/** Builds and shows the dialog; returns it. */
	public Dialog getView() {
		Context context = loginHelper.getContext();
		// The builder gets null listeners so that it only adds the buttons. An Android builder
		// listener always dismisses, and getButton works only after show, so the real handlers are
		// attached in onShow.
		final AlertDialog alert = new AlertDialog.Builder(context).setTitle(getTitle()).setView(createContentView(context))
				.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface di) {
						onDialogCancel(di);
					}
				}).create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface di) {
				alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A false from onConfirm keeps the dialog open so the input can be
						// corrected.
						if (onConfirm())
							alert.dismiss();
					}
				});
				alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// cancel rather than dismiss, so the OnCancelListener runs and the helper
						// is told.
						alert.cancel();
					}
				});
			}
		});
		dialog = alert;
		alert.show();
		return alert;
	}
}
