package com.drateto.function;

/** The tablet layout's main stock screen, made when a stock news page closes on a tablet. */
public class StockMainFragment extends BaseFragment {
}
