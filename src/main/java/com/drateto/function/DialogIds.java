package com.drateto.function;

/** The app's dialog ids, as the code names them. */
public final class DialogIds {

	public static final int groupMenuDialog = R.id.groupMenuDialog;
	public static final int groupMenuList = R.id.groupMenuList;
}
