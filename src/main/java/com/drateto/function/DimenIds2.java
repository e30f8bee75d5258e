/*
 * Holds a flat table of named int constants for the com.drateto.function package, with no methods
 * or logic of its own. Most fields get their value where they are declared, while a subset is
 * declared blank and assigned once in the static initializer at the bottom. Read in declaration
 * order, the values run without gaps from 2131361792 up to 2131361874, one per field, so all 83
 * are distinct. Inline values are compile-time constants that javac copies into the classes that
 * use them, while the statically assigned ones are read from this class at run time, which first
 * triggers its initialization.
 */
package com.drateto.function;

/**
 * Declared final so no subclass can add fields; every member shown is static, so callers read the
 * values through the class name and need no instance.
 */
public final class DimenIds2 {
    /**
     * Values climb by one per field, e.g. 2131361792 here and 2131361793 next, which is what keeps
     * every number in the class different from every other.
     */
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    /**
     * This is a blank final, so Java requires the static block to assign it exactly once, and a
     * missing or second assignment fails to compile; it gets 2131361794 there. It is not a
     * constant expression, so unlike the inline fields it cannot serve as a switch case label or
     * an annotation value.
     */
    public static final int alert_condition_setting_btn_num;
    public static final int alert_condition_setting_no_item_text_size;
    public static final int alert_condition_setting_stk_name_text_size;
    public static final int alert_condition_setting_subtitle_text_size;
    public static final int alert_condition_setting_tab_text_size;
    /**
     * Sits right after the five blank alert_condition fields, whose values 2131361794 to
     * 2131361798 fill the gap before this inline 2131361799.
     */
    public static final int alert_condition_setting_title_text_size = 2131361799;
    public static final int app_bar_elevation_anim_duration = 2131361800;
    public static final int bottom_sheet_slide_duration = 2131361801;
    public static final int cancel_button_image_alpha = 2131361802;
    /**
     * These three are blank like the alert_condition group; the static block fills them with
     * 2131361803 to 2131361805, between 2131361802 above and 2131361806 below.
     */
    public static final int charge_setting_frame_choice_title_text_size;
    public static final int charge_setting_frame_content_text_size;
    public static final int charge_setting_frame_spinner_text_size;
    public static final int config_tooltipAnimTime = 2131361806;
    public static final int deal_vol_frame_deal_status_single_vol_text_size = 2131361807;
    public static final int deal_vol_frame_title_text_size = 2131361808;
    public static final int design_snackbar_text_max_lines = 2131361809;
    public static final int design_tab_indicator_anim_duration_ms = 2131361810;
    /**
     * A single blank field in an otherwise inline run; its 2131361811 from the static block fills
     * the gap between 2131361810 and 2131361812.
     */
    public static final int detail_quote_text_size;
    public static final int dmn_chart_jdk1_textsize = 2131361812;
    public static final int finance_list_viewpager_column_text_size = 2131361813;
    public static final int finance_list_viewpager_name_text_size = 2131361814;
    public static final int finance_list_viewpager_sub_name_text_size = 2131361815;
    public static final int finance_list_viewpager_title_text_size = 2131361816;
    public static final int google_play_services_version = 2131361817;
    public static final int hide_password_duration = 2131361818;
    /**
     * The six list fields and the eight mobile_authorize fields after them are all blank, and the
     * static block gives them the unbroken run 2131361819 to 2131361832.
     */
    public static final int list_Alert_Pic_size;
    public static final int list_data_height;
    public static final int list_data_height2;
    public static final int list_font_size;
    public static final int list_title_height;
    public static final int list_two_line_font_size;
    public static final int mobile_authorize_change_edittext_text_size;
    public static final int mobile_authorize_change_number_button_text_size;
    public static final int mobile_authorize_change_number_sample_text_size;
    public static final int mobile_authorize_change_number_subtitle_text_size;
    public static final int mobile_authorize_setting_button_text_size;
    public static final int mobile_authorize_setting_content_text_size;
    public static final int mobile_authorize_setting_decription_title_text_size;
    public static final int mobile_authorize_setting_title_text_size;
    public static final int mtrl_badge_max_character_count = 2131361833;
    public static final int mtrl_btn_anim_delay_ms = 2131361834;
    public static final int mtrl_btn_anim_duration_ms = 2131361835;
    public static final int mtrl_calendar_header_orientation = 2131361836;
    public static final int mtrl_calendar_selection_text_lines = 2131361837;
    public static final int mtrl_calendar_year_selector_span = 2131361838;
    public static final int mtrl_card_anim_delay_ms = 2131361839;
    public static final int mtrl_card_anim_duration_ms = 2131361840;
    public static final int mtrl_chip_anim_duration = 2131361841;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361842;
    /**
     * This one is blank; the static block gives it 2131361843, the number between the mtrl_ run
     * and the inline 2131361844 on the next line.
     */
    public static final int offline_push_description_context_text_size;
    public static final int option_t_frame_call_put_text_size = 2131361844;
    public static final int option_t_frame_flash_time = 2131361845;
    public static final int option_t_frame_horizontal_column_num = 2131361846;
    public static final int option_t_frame_horizontal_column_text_size = 2131361847;
    public static final int option_t_frame_horizontal_subtitle_rotate_btn_size = 2131361848;
    public static final int option_t_frame_horizontal_subtitle_text_size = 2131361849;
    public static final int option_t_frame_horizontal_title_price_balance_text_size = 2131361850;
    public static final int option_t_frame_horizontal_title_text_size = 2131361851;
    public static final int option_t_frame_horizontal_up_dn_size = 2131361852;
    public static final int option_t_frame_time_price_up_dn_text_size = 2131361853;
    public static final int option_t_frame_vertical_column_num = 2131361854;
    public static final int option_t_frame_vertical_column_text_size = 2131361855;
    public static final int option_t_frame_vertical_subtitle_rotate_btn_size = 2131361856;
    public static final int option_t_frame_vertical_subtitle_text_size = 2131361857;
    public static final int option_t_frame_vertical_title_price_balance_text_size = 2131361858;
    public static final int option_t_frame_vertical_title_text_size = 2131361859;
    public static final int option_t_frame_vertical_up_dn_size = 2131361860;
    /**
     * This one is blank and is assigned 2131361861 below, one past 2131361860 above and one before
     * the inline 2131361862 on the next line.
     */
    public static final int patent_frame_context_text_size;
    public static final int preference_fragment_scrollbarStyle = 2131361862;
    /**
     * These five font-size fields are blank and receive 2131361863 to 2131361867 in the static
     * block, in the same order they are declared.
     */
    public static final int quote_price_frame_font_size;
    public static final int quote_price_frame_font_size_2;
    public static final int quote_price_frame_font_size_3;
    public static final int quote_price_frame_font_size_4;
    public static final int quote_price_frame_font_size_5;
    public static final int show_password_duration = 2131361868;
    public static final int status_bar_notification_info_maxnum = 2131361869;
    public static final int stock_detail_layout_edit_item_font_size = 2131361870;
    /**
     * The last four fields are all blank and close the sequence at 2131361871 to 2131361874.
     */
    public static final int system_setting_custom_hint_text_size;
    public static final int system_setting_custom_main_text_size;
    public static final int system_version_frame_context_text_size;
    public static final int title_height;

    static {
        // Assignments follow the field declaration order, so each value fills the gap its field
        // leaves among the inline numbers. They run once during class initialization, before any
        // other class can read these fields.
        alert_condition_setting_btn_num = 2131361794;
        alert_condition_setting_no_item_text_size = 2131361795;
        alert_condition_setting_stk_name_text_size = 2131361796;
        alert_condition_setting_subtitle_text_size = 2131361797;
        alert_condition_setting_tab_text_size = 2131361798;
        charge_setting_frame_choice_title_text_size = 2131361803;
        charge_setting_frame_content_text_size = 2131361804;
        charge_setting_frame_spinner_text_size = 2131361805;
        detail_quote_text_size = 2131361811;
        list_Alert_Pic_size = 2131361819;
        list_data_height = 2131361820;
        list_data_height2 = 2131361821;
        list_font_size = 2131361822;
        list_title_height = 2131361823;
        list_two_line_font_size = 2131361824;
        mobile_authorize_change_edittext_text_size = 2131361825;
        mobile_authorize_change_number_button_text_size = 2131361826;
        mobile_authorize_change_number_sample_text_size = 2131361827;
        mobile_authorize_change_number_subtitle_text_size = 2131361828;
        mobile_authorize_setting_button_text_size = 2131361829;
        mobile_authorize_setting_content_text_size = 2131361830;
        mobile_authorize_setting_decription_title_text_size = 2131361831;
        mobile_authorize_setting_title_text_size = 2131361832;
        offline_push_description_context_text_size = 2131361843;
        patent_frame_context_text_size = 2131361861;
        quote_price_frame_font_size = 2131361863;
        quote_price_frame_font_size_2 = 2131361864;
        quote_price_frame_font_size_3 = 2131361865;
        quote_price_frame_font_size_4 = 2131361866;
        quote_price_frame_font_size_5 = 2131361867;
        system_setting_custom_hint_text_size = 2131361871;
        system_setting_custom_main_text_size = 2131361872;
        system_version_frame_context_text_size = 2131361873;
        // This is the highest value in the class; 2131361875 is the first number no field uses.
        title_height = 2131361874;
    }
}
