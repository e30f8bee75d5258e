package com.drateto.widget;

/** Told of a scroll view's new offset. */
public interface ScrollListener {
}
