package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class OverseasOptionOrderLayout4 extends Fragment {
}
