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

    /** The market the screen charts ("01ZZ" the listed market, else the OTC market), from the arguments' MarketType. */
    protected String marketType;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marketType = arguments.getString("MarketType");
    }
}
