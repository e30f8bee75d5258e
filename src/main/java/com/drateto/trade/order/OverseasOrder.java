package com.drateto.trade.order;

import androidx.fragment.app.Fragment;

public class OverseasOrder extends Fragment {
}
