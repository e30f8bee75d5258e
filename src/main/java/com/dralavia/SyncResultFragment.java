package com.dralavia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.BaseFragment;

/** The outcome of a watch-list sync with the trade server: the message in the config's MSG. */
public class SyncResultFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(requireContext());
		text.setText(arguments.getString("MSG", ""));
		return text;
	}
}
