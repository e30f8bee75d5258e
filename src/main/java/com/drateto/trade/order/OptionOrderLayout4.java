package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class OptionOrderLayout4 extends Fragment {
}
