package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class StockOrderLayout3 extends Fragment {
}
