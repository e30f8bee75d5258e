package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class OverseasFuturesOrderLayout3 extends Fragment {
}
