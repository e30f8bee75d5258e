package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class FuturesOrderLayout1 extends Fragment {
}
