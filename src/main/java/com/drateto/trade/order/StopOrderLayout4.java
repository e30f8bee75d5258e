package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class StopOrderLayout4 extends Fragment {
}
