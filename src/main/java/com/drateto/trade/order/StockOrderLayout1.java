package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class StockOrderLayout1 extends Fragment {
}
