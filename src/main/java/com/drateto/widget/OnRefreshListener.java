/*
 * Single-method callback with no arguments; callers decide when onRefresh fires.
 */
package com.drateto.widget;

public interface OnRefreshListener {
    void onRefresh();
}
