package com.drateto.variable.object;

import com.drateto.widget.DratetoActionBarButton;

/** What a news screen asks of its host activity: to take the action bar's back button. */
public interface ActivityCallbacks {
	void setupBackButton(DratetoActionBarButton button);
}
