package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class OverseasFuturesOrderLayout2 extends Fragment {
}
