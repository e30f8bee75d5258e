package com.drateto.function;

/** More of the app's drawables, as the code names them. */
public final class DrawableRes2 {

	public static final int btn_back_2 = R.drawable.btn_back_2;
	public static final int btn_close = R.drawable.btn_close;
	public static final int btn_menu = R.drawable.btn_menu;
	public static final int btn_system_setting_custom_v2 = R.drawable.btn_system_setting_custom_v2;
	public static final int btn_system_setting_custom_v2_pressed = R.drawable.btn_system_setting_custom_v2_pressed;
	public static final int ic_alert_delete_disabled = R.drawable.ic_alert_delete_disabled;
	public static final int ic_alert_delete_normal = R.drawable.ic_alert_delete_normal;
	public static final int ic_alert_off = R.drawable.ic_alert_off;
	public static final int ic_alert_on_empty = R.drawable.ic_alert_on_empty;
	public static final int ic_arrow_toward_down = R.drawable.ic_arrow_toward_down;
	public static final int ic_arrow_toward_up = R.drawable.ic_arrow_toward_up;
	public static final int ic_dot_gray = R.drawable.ic_dot_gray;
	public static final int ic_dot_white = R.drawable.ic_dot_white;
	public static final int ic_horn_off = R.drawable.ic_horn_off;
	public static final int ic_horn_on = R.drawable.ic_horn_on;
	public static final int ic_phone_alarm_disabled = R.drawable.ic_phone_alarm_disabled;
	public static final int ic_phone_alarm_normal = R.drawable.ic_phone_alarm_normal;
	public static final int icon_diagram = R.drawable.icon_diagram;
	public static final int icon_list = R.drawable.icon_list;
	public static final int img_news_subscribe_disable = R.drawable.img_news_subscribe_disable;
	public static final int img_news_subscribe_normal = R.drawable.img_news_subscribe_normal;
	public static final int img_news_subscribe_pressed = R.drawable.img_news_subscribe_pressed;
	public static final int item_list_cross_exchange = R.drawable.item_list_cross_exchange;
	public static final int phone_alarm_d = R.drawable.phone_alarm_d;
	public static final int stockinfo_back_btn = R.drawable.stockinfo_back_btn;
}
