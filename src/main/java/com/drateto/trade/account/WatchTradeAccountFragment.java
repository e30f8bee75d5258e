package com.drateto.trade.account;

/** An accounts screen; it lists the user's trade accounts. */
public class WatchTradeAccountFragment extends AccountsListFragment {
}
