package com.drateto.variable.object;

import android.view.View;

/** What a news screen written in Kotlin asks of its host activity: to take the action bar's back button view. */
public interface IVariableFunction {
	void setActionBarBackButton(View button);
}
