/*
 * Constants that hold the app's R.string ids under the same names, so code can refer to strings
 * through this class. Each value is a resource id, not the text; the text is still looked up from
 * the resources.
 */
package com.drateto.function;

/** The app's strings, as the code names them. */
public final class StringIds {

	/**
	 * A string removed from the resources makes this class fail to compile.
	 */
	public static final int BtnPageDown = R.string.BtnPageDown;
	public static final int BtnPageUp = R.string.BtnPageUp;
	public static final int BtnZoomDown = R.string.BtnZoomDown;
	public static final int BtnZoomUp = R.string.BtnZoomUp;
	public static final int Circle = R.string.Circle;
	public static final int Dash = R.string.Dash;
	public static final int Square = R.string.Square;
	public static final int TriangleDown = R.string.TriangleDown;
	public static final int TriangleUp = R.string.TriangleUp;
	public static final int app_name = R.string.app_name;
	public static final int app_pid = R.string.app_pid;
	public static final int default_function = R.string.default_function;
	public static final int develop_show_mode = R.string.develop_show_mode;
	public static final int unique_id = R.string.unique_id;
	public static final int xlistview_header_hint_loading = R.string.xlistview_header_hint_loading;
	public static final int xlistview_header_hint_normal = R.string.xlistview_header_hint_normal;
	public static final int xlistview_header_hint_ready = R.string.xlistview_header_hint_ready;
}
