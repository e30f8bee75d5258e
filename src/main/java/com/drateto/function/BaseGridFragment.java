package com.drateto.function;

/** Base of the screens laid out as a grid of functions. */
public class BaseGridFragment extends BaseFragment {
}
