package com.drateto.function;

/** Base of the full-screen chart screens that hide and show the action bar themselves. */
public class BaseActionBarFragment extends BaseFragment {

    /** The screen shows prices beside its chart. */
    protected boolean hasOtherPrice;

    /** Lays the screen out again, as after a turn of the device. */
    protected void refreshLayout() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }
}
