/*
 * Single-method callback that receives the View that was clicked.
 */
package com.drateto.widget;

import android.view.View;

public interface OnViewClickListener {
    void onViewClicked(View view);
}
