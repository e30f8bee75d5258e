package com.drateto.function;

/** A screen that holds other screens as its pages and shows them again on request. */
public abstract class ParentFragment extends BaseFragment {

    public abstract void refreshView();
}
