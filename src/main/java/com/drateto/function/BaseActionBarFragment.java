package com.drateto.function;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/** Base of the full-screen chart screens that hide and show the action bar themselves. */
public class BaseActionBarFragment extends BaseFragment {

    /** The screen's arguments. */
    protected Bundle args;
    /** The screen shows prices beside its chart. */
    protected boolean hasOtherPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = arguments;
    }

    public ActionBar obtainActionBar() {
        return getSupportActionBar();
    }

    /** Lays the screen out again, as after a turn of the device. */
    protected void refreshLayout() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }
}
