package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class FuturesOrderLayout4 extends Fragment {
}
