/*
 * Plain String constants whose values are the stored key texts, so a writer and reader of a value
 * must use the same constant. Most key texts equal their constant names. Four are taken from
 * BundleKeys, and stockDetailOrder's text starts with a capital letter.
 */
package com.drateto.variable.object;

/**
 * Keys of the values the screens keep in preferences and in the settings store; the last-stock bundle's keys are the
 * ones its readers name (BundleKeys).
 */
public class PrefKeys {
	/**
	 * Constant String values are inlined into the code that uses them, so after a key text
	 * changes, every user must be recompiled together.
	 */
	public static final String ALERT_LIST_REG_TIME = "ALERT_LIST_REG_TIME";
	public static final String ARROW_HINT = "ARROW_HINT";
	public static final String A_TAB_INDEX = "A_TAB_INDEX";
	public static final String BUY_SELL_ABILITY_SPINNER_INDEX = "BUY_SELL_ABILITY_SPINNER_INDEX";
	public static final String BUY_SELL_ABILITY_TAB_INDEX = "BUY_SELL_ABILITY_TAB_INDEX";
	public static final String CERTIFICATION_NOTICE_MODE = "CERTIFICATION_NOTICE_MODE";
	public static final String CHARACTERISTIC_TAB_INDEX = "CHARACTERISTIC_TAB_INDEX";
	public static final String CODE_STRING = "CODE_STRING";
	public static final String CUSTOM_TAB_SCROLL = "CUSTOM_TAB_SCROLL";
	public static final String C_TAB_INDEX = "C_TAB_INDEX";
	public static final String D_TAB_INDEX = "D_TAB_INDEX";
	public static final String FAVORITE_SECURITIES = "FAVORITE_SECURITIES";
	public static final String FRAME_DOWN = "FRAME_DOWN";
	public static final String FRAME_UP = "FRAME_UP";
	public static final String GIFT_READ_ID = "GIFT_READ_ID";
	public static final String GUIDE_FIRST_SHOW = "GUIDE_FIRST_SHOW";
	/**
	 * INDEX_MAP, ITEM_LIST, POSITION and STK_ITEM reuse BundleKeys texts, so a stored value and a
	 * Bundle entry read through BundleKeys share one key. Changing those BundleKeys constants
	 * changes these stored keys as well.
	 */
	public static final String INDEX_MAP = keys.BundleKeys.STOCK_INDEX_BUNDLE;
	public static final String ITEM_LIST = keys.BundleKeys.ITEM_SET;
	public static final String KEY_RELOGIN_INTERVAL = "KEY_RELOGIN_INTERVAL";
	public static final String KEY_SCREENSHOT_SETTING_V2 = "KEY_SCREENSHOT_SETTING_V2";
	public static final String LABELS = "LABELS";
	public static final String LEGAL_PERSON_LEFT_TAB_INDEX = "LEGAL_PERSON_LEFT_TAB_INDEX";
	public static final String LEGAL_PERSON_RIGHT_TAB_INDEX = "LEGAL_PERSON_RIGHT_TAB_INDEX";
	public static final String LEGAL_PERSON_TAB_INDEX = "LEGAL_PERSON_TAB_INDEX";
	public static final String MAIL_CENTER_KEY = "MAIL_CENTER_KEY";
	public static final String MESSAGE_TAB_INDEX = "MESSAGE_TAB_INDEX";
	public static final String MOBILE_AUTHORIZED = "MOBILE_AUTHORIZED";
	public static final String NEWS_LIGHT_THEME = "NEWS_LIGHT_THEME";
	public static final String NEWS_TAB_INDEX = "NEWS_TAB_INDEX";
	public static final String ODD_LOT_COLUMN_SET = "ODD_LOT_COLUMN_SET";
	public static final String ODD_SHOW_MAIN_DEAL = "ODD_SHOW_MAIN_DEAL";
	public static final String ODD_SHOW_SPREAD = "ODD_SHOW_SPREAD";
	public static final String OFFLINE_AUTO_LOGOUT_TIME = "OFFLINE_AUTO_LOGOUT_TIME";
	public static final String OPTION_TAB_INDEX = "OPTION_TAB_INDEX";
	public static final String POSITION = keys.BundleKeys.ITEM_POSITION;
	public static final String SCROLL_POSITION_X = "SCROLL_POSITION_X";
	public static final String SEARCH_RECORD = "SEARCH_RECORD";
	public static final String SECURITIES_A_TAB_INDEX = "SECURITIES_A_TAB_INDEX";
	public static final String SECURITIES_B_TAB_INDEX = "SECURITIES_B_TAB_INDEX";
	public static final String SECURITIES_C_TAB_INDEX = "SECURITIES_C_TAB_INDEX";
	public static final String SECURITIES_D_TAB_INDEX = "SECURITIES_D_TAB_INDEX";
	public static final String SECURITIES_TAB_INDEX = "SECURITIES_TAB_INDEX";
	public static final String SHOW_SKIN_SETTING = "SHOW_SKIN_SETTING";
	public static final String STACK = "STACK";
	/**
	 * STK_ITEM takes its text from BundleKeys, while STOCK_ITEM_KEY below is its own literal; the
	 * two are different keys unless the texts happen to match.
	 */
	public static final String STK_ITEM = keys.BundleKeys.STOCK_ITEM;
	public static final String STOCK_ITEM_KEY = "STOCK_ITEM_KEY";
	public static final String TAB_INDEX = "TAB_INDEX";
	public static final String THEME_MODE = "THEME_MODE";
	public static final String defaultTabKey = "defaultTabKey";
	public static final String groupNames = "groupNames";
	public static final String listSettingKey = "listSettingKey";
	public static final String messageCenterKey = "messageCenterKey";
	public static final String scrollPosition = "scrollPosition";
	public static final String selectedTabKey = "selectedTabKey";
	/**
	 * The key text is StockDetailOrder with a capital S, unlike the constant's name.
	 */
	public static final String stockDetailOrder = "StockDetailOrder";
	/**
	 * Four tab keys by position, 0 to 3.
	 */
	public static final String tab0Key = "tab0Key";
	public static final String tab1Key = "tab1Key";
	public static final String tab2Key = "tab2Key";
	public static final String tab3Key = "tab3Key";
	public static final String tabIndexKey = "tabIndexKey";
}
