package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class GoOrderLayout2 extends Fragment {
}
