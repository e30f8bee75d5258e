package com.drateto.widget;

import android.widget.PopupWindow;

/** Drop-down list in a popup window. */
public class DropDownList extends PopupWindow {
}
