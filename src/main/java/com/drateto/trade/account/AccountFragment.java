/*
 * Builds a screen in code: a message line over an OK button and a Cancel button. The message is
 * filled from a trade server reply handed to onDataReceived. Every view is created by initViews
 * when the view is made, so the fields stay null until onCreateView has run.
 */
package com.drateto.trade.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.securities.tpparser.TPTelegramData;

/** An account screen: the trade server's message for the account and two action buttons. */
public class AccountFragment extends Fragment {
	protected LinearLayout rootView;
	protected TextView messageView;
	protected Button leftButton;
	protected Button rightButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews has to run first, because it is what creates rootView; a subclass may override
		// it to build other views.
		initViews();
		return rootView;
	}

	protected void initViews() {
		rootView = new LinearLayout(requireContext());
		rootView.setOrientation(LinearLayout.VERTICAL);
		messageView = new TextView(requireContext());
		leftButton = new Button(requireContext());
		leftButton.setText(android.R.string.ok);
		rightButton = new Button(requireContext());
		rightButton.setText(android.R.string.cancel);
		rootView.addView(messageView);
		rootView.addView(leftButton);
		rootView.addView(rightButton);
	}

	/** Shows the message of a trade server reply. */
	public void onDataReceived(Object data) {
		// A reply that arrives before the view exists, or any object that is not a TPTelegramData,
		// is ignored.
		if (messageView != null && data instanceof TPTelegramData)
			messageView.setText(((TPTelegramData) data).message);
	}
}
