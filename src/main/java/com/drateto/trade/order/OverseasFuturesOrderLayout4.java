package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class OverseasFuturesOrderLayout4 extends Fragment {
}
