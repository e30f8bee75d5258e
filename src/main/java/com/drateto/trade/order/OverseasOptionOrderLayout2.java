package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class OverseasOptionOrderLayout2 extends Fragment {
}
