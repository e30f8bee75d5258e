package com.drateto.function;

/** Base of the screens that show one list. */
public class BaseListFragment extends BaseFragment {
}
