package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class StopOrderLayout1 extends Fragment {
}
