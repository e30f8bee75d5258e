/*
 * Int resource identifiers under fixed names, so widget code can use them without reaching into
 * the resource class directly. Most entries are literal numbers fixed when this class is compiled.
 * The rest copy R.id fields from com.drateto.function.
 */
package com.drateto.widget;

import com.drateto.function.R;

public final class WidgetResourceIds {
    /**
     * Literal values do not follow a rebuilt resource table. If the generated ids shift, these
     * numbers keep their old values and have to be brought back in line by hand, while the R.id
     * entries pick up new values on recompilation.
     */
    public static final int Circle = 2131689476;
    public static final int Phone_Style = 2131689485;
    public static final int TriangleDown = 2131689491;
    public static final int TriangleUp = 2131689492;
    /**
     * The abc_ entries run without gaps: 27 names on 27 consecutive values, from 2131689494 up to
     * 2131689520. The literals throughout rise in the same order as the names, with uppercase
     * names first.
     */
    public static final int abc_action_bar_home_description = 2131689494;
    public static final int abc_action_bar_up_description = 2131689495;
    public static final int abc_action_menu_overflow_description = 2131689496;
    public static final int abc_action_mode_done = 2131689497;
    public static final int abc_activity_chooser_view_see_all = 2131689498;
    public static final int abc_activitychooserview_choose_application = 2131689499;
    public static final int abc_capital_off = 2131689500;
    public static final int abc_capital_on = 2131689501;
    public static final int abc_menu_alt_shortcut_label = 2131689502;
    public static final int abc_menu_ctrl_shortcut_label = 2131689503;
    public static final int abc_menu_delete_shortcut_label = 2131689504;
    public static final int abc_menu_enter_shortcut_label = 2131689505;
    public static final int abc_menu_function_shortcut_label = 2131689506;
    public static final int abc_menu_meta_shortcut_label = 2131689507;
    public static final int abc_menu_shift_shortcut_label = 2131689508;
    public static final int abc_menu_space_shortcut_label = 2131689509;
    public static final int abc_menu_sym_shortcut_label = 2131689510;
    public static final int abc_prepend_shortcut_label = 2131689511;
    public static final int abc_search_hint = 2131689512;
    public static final int abc_searchview_description_clear = 2131689513;
    public static final int abc_searchview_description_query = 2131689514;
    public static final int abc_searchview_description_search = 2131689515;
    public static final int abc_searchview_description_submit = 2131689516;
    public static final int abc_searchview_description_voice = 2131689517;
    public static final int abc_shareactionprovider_share_with = 2131689518;
    public static final int abc_shareactionprovider_share_with_application = 2131689519;
    public static final int abc_toolbar_collapse_description = 2131689520;
    /**
     * Unlike the literals, these four and the xlistview header entries that cite R.id take their
     * values from the generated class each time this class is compiled.
     */
    public static final int action_menu_linearlayout = R.id.action_menu_linearlayout;
    public static final int action_menu_listview1 = R.id.action_menu_listview1;
    public static final int androidcht_ui_calculating_tabcontent2_listitem_result = R.id.androidcht_ui_calculating_tabcontent2_listitem_result;
    public static final int androidcht_ui_calculating_tabcontent2_listitem_title = R.id.androidcht_ui_calculating_tabcontent2_listitem_title;
    /**
     * The literal sequence jumps here from 2131689520 to 2131689532, a gap of 12, so the ids in
     * between are not listed in this class.
     */
    public static final int app_name = 2131689532;
    public static final int appbar_scrolling_view_behavior = 2131689537;
    public static final int bottom_sheet_behavior = 2131689593;
    public static final int character_counter_content_description = 2131689611;
    public static final int character_counter_overflowed_content_description = 2131689612;
    public static final int character_counter_pattern = 2131689613;
    public static final int chip_text = 2131689614;
    public static final int clear_text_end_icon_content_description = 2131689619;
    public static final int common_google_play_services_unknown_issue = 2131689653;
    public static final int error_icon_content_description = 2131689721;
    public static final int exposed_dropdown_menu_content_description = 2131689722;
    public static final int fab_transformation_scrim_behavior = 2131689723;
    public static final int fab_transformation_sheet_behavior = 2131689724;
    public static final int hello = 2131689835;
    public static final int hide_bottom_view_on_scroll_behavior = 2131689837;
    public static final int icon_content_description = 2131689840;
    public static final int isOnline = 2131689844;
    public static final int item_view_role_description = 2131689845;
    public static final int material_slider_range_end = 2131689857;
    public static final int material_slider_range_start = 2131689858;
    public static final int mtrl_badge_numberless_content_description = 2131689869;
    public static final int mtrl_chip_close_icon_content_description = 2131689870;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131689871;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131689872;
    /**
     * The mtrl_picker entries are 31 names on consecutive values from 2131689873 to 2131689903. A
     * name added inside this run has no free value unless the whole run is renumbered.
     */
    public static final int mtrl_picker_a11y_next_month = 2131689873;
    public static final int mtrl_picker_a11y_prev_month = 2131689874;
    public static final int mtrl_picker_announce_current_selection = 2131689875;
    public static final int mtrl_picker_cancel = 2131689876;
    public static final int mtrl_picker_confirm = 2131689877;
    public static final int mtrl_picker_date_header_selected = 2131689878;
    public static final int mtrl_picker_date_header_title = 2131689879;
    public static final int mtrl_picker_date_header_unselected = 2131689880;
    public static final int mtrl_picker_day_of_week_column_header = 2131689881;
    public static final int mtrl_picker_invalid_format = 2131689882;
    public static final int mtrl_picker_invalid_format_example = 2131689883;
    public static final int mtrl_picker_invalid_format_use = 2131689884;
    public static final int mtrl_picker_invalid_range = 2131689885;
    public static final int mtrl_picker_navigate_to_year_description = 2131689886;
    public static final int mtrl_picker_out_of_range = 2131689887;
    public static final int mtrl_picker_range_header_only_end_selected = 2131689888;
    public static final int mtrl_picker_range_header_only_start_selected = 2131689889;
    public static final int mtrl_picker_range_header_selected = 2131689890;
    public static final int mtrl_picker_range_header_title = 2131689891;
    public static final int mtrl_picker_range_header_unselected = 2131689892;
    public static final int mtrl_picker_save = 2131689893;
    public static final int mtrl_picker_text_input_date_hint = 2131689894;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131689895;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131689896;
    public static final int mtrl_picker_text_input_day_abbr = 2131689897;
    public static final int mtrl_picker_text_input_month_abbr = 2131689898;
    public static final int mtrl_picker_text_input_year_abbr = 2131689899;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131689900;
    public static final int mtrl_picker_toggle_to_day_selection = 2131689901;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131689902;
    public static final int mtrl_picker_toggle_to_year_selection = 2131689903;
    public static final int not_updated_yet = 2131689907;
    /**
     * Another unbroken run: password_toggle_content_description and the four path_password names
     * take 2131689960 through 2131689964.
     */
    public static final int password_toggle_content_description = 2131689960;
    public static final int path_password_eye = 2131689961;
    public static final int path_password_eye_mask_strike_through = 2131689962;
    public static final int path_password_eye_mask_visible = 2131689963;
    public static final int path_password_strike_through = 2131689964;
    /**
     * These three are not consecutive. pull_to_refresh is 2131689975, and refreshing and
     * release_to_refresh follow at 2131689980 and 2131689981.
     */
    public static final int pull_to_refresh = 2131689975;
    public static final int refreshing = 2131689980;
    public static final int release_to_refresh = 2131689981;
    public static final int search_menu_title = 2131689988;
    public static final int so_name = 2131690001;
    public static final int so_ver = 2131690005;
    public static final int status_bar_notification_info_overflow = 2131690006;
    public static final int switching_notice = 2131690019;
    public static final int time_error = 2131690059;
    public static final int updated_at = 2131690079;
    public static final int updated_just_now = 2131690080;
    /**
     * From here the literals continue without gaps from 2131690190 to 2131690197, interleaved with
     * R.id entries. widget_cancel and widget_ok take 190 and 191, and the footer hints take 192
     * and 193.
     */
    public static final int widget_cancel = 2131690190;
    public static final int widget_ok = 2131690191;
    public static final int xlistview_footer_hint_normal = 2131690192;
    public static final int xlistview_footer_hint_ready = 2131690193;
    public static final int xlistview_header_arrow = R.id.xlistview_header_arrow;
    public static final int xlistview_header_content = R.id.xlistview_header_content;
    /**
     * The header hint literals take 2131690194 to 2131690196, and xlistview_header_last_time takes
     * 2131690197. The R.id entries around them are outside this numbering.
     */
    public static final int xlistview_header_hint_loading = 2131690194;
    public static final int xlistview_header_hint_normal = 2131690195;
    public static final int xlistview_header_hint_ready = 2131690196;
    public static final int xlistview_header_hint_textview = R.id.xlistview_header_hint_textview;
    public static final int xlistview_header_last_time = 2131690197;
    public static final int xlistview_header_progressbar = R.id.xlistview_header_progressbar;
    public static final int xlistview_header_time = R.id.xlistview_header_time;
}
