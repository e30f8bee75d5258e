package theme;

/** Names of the colours that screens ask SkinUtility.getSkinColor for, each standing for one of the ThemeColors2 keys. */
public class ThemeAttr {
	public static final String BACKGROUND = ThemeColors2.themeKeye;
	public static final String BACKGROUND_COLOR = ThemeColors2.themeKeye;
	public static final String BG = ThemeColors2.themeKeye;
	public static final String PAGE_BACKGROUND = ThemeColors2.themeKeye;
	public static final String background = ThemeColors2.themeKeye;
	public static final String backgroundColor = ThemeColors2.themeKeye;
	public static final String editTextBackground = ThemeColors2.themeKeye;
	public static final String moreBackgroundColor = ThemeColors2.themeKeye;
	public static final String newsDetailBackground = ThemeColors2.themeKeye;
	public static final String pageBackground = ThemeColors2.themeKeye;
	public static final String recoveryBgColor = ThemeColors2.themeKeye;
	public static final String ITEM_BACKGROUND = ThemeColors2.themeKeyf;
	public static final String LIST_BACKGROUND = ThemeColors2.themeKeyf;
	public static final String LIST_ROW_EVEN = ThemeColors2.themeKeyf;
	public static final String evenRowBackground = ThemeColors2.themeKeyf;
	public static final String itemBackgroundColor = ThemeColors2.themeKeyf;
	public static final String listBackground = ThemeColors2.themeKeyf;
	public static final String listEvenRow = ThemeColors2.themeKeyf;
	public static final String listItemBackground = ThemeColors2.themeKeyf;
	public static final String listItemEvenBackground = ThemeColors2.themeKeyf;
	public static final String listRowEven = ThemeColors2.themeKeyf;
	public static final String topItemBackgroundColor = ThemeColors2.themeKeyf;
	public static final String LIST_ROW_ODD = ThemeColors2.themeKeyg;
	public static final String alternateBackground = ThemeColors2.themeKeyg;
	public static final String listBackgroundAlt = ThemeColors2.themeKeyg;
	public static final String listItemBackgroundAlt = ThemeColors2.themeKeyg;
	public static final String listItemOddBackground = ThemeColors2.themeKeyg;
	public static final String listOddRow = ThemeColors2.themeKeyg;
	public static final String listRowOdd = ThemeColors2.themeKeyg;
	public static final String oddRowBackground = ThemeColors2.themeKeyg;
	public static final String FIRST_LINE = ThemeColors2.themeKeyh;
	public static final String ITEM_TEXT = ThemeColors2.themeKeyh;
	public static final String LINE_PRIMARY = ThemeColors2.themeKeyh;
	public static final String LIST_TEXT_COLOR = ThemeColors2.themeKeyh;
	public static final String NAME_TEXT = ThemeColors2.themeKeyh;
	public static final String NORMAL_TEXT = ThemeColors2.themeKeyh;
	public static final String TEXT = ThemeColors2.themeKeyh;
	public static final String TEXT_COLOR = ThemeColors2.themeKeyh;
	public static final String TEXT_NORMAL = ThemeColors2.themeKeyh;
	public static final String TEXT_PRICE = ThemeColors2.themeKeyh;
	public static final String TEXT_PRIMARY = ThemeColors2.themeKeyh;
	public static final String VALUE_TEXT = ThemeColors2.themeKeyh;
	public static final String contentText = ThemeColors2.themeKeyh;
	public static final String itemText = ThemeColors2.themeKeyh;
	public static final String listItemText = ThemeColors2.themeKeyh;
	public static final String listItemTextColor = ThemeColors2.themeKeyh;
	public static final String nameText = ThemeColors2.themeKeyh;
	public static final String normalTextColor = ThemeColors2.themeKeyh;
	public static final String primaryLine = ThemeColors2.themeKeyh;
	public static final String textColor = ThemeColors2.themeKeyh;
	public static final String textPrimary = ThemeColors2.themeKeyh;
	/** The IPO detail's row titles, on the rows' colour. */
	public static final String itemTitleColor = ThemeColors2.themeKeyh;
	public static final String themecolor2_h1_textcolor = ThemeColors2.themeKeyh;
	public static final String DATE_TEXT = ThemeColors2.themeKeyi;
	public static final String LINE_SECONDARY = ThemeColors2.themeKeyi;
	public static final String OPTION_MENU_TEXT = ThemeColors2.themeKeyi;
	public static final String SECOND_LINE = ThemeColors2.themeKeyi;
	public static final String TEXT_SECONDARY = ThemeColors2.themeKeyi;
	public static final String THIRD_LINE = ThemeColors2.themeKeyi;
	public static final String VOLUME_TEXT = ThemeColors2.themeKeyi;
	public static final String dateColor = ThemeColors2.themeKeyi;
	public static final String leftRangeText = ThemeColors2.themeKeyi;
	public static final String menuTextColor = ThemeColors2.themeKeyi;
	public static final String moreTextColor = ThemeColors2.themeKeyi;
	public static final String rightRangeText = ThemeColors2.themeKeyi;
	public static final String secondaryLine = ThemeColors2.themeKeyi;
	public static final String tabText = ThemeColors2.themeKeyi;
	public static final String TITLE_TEXT = ThemeColors2.themeKeyj;
	/** The words of a tab not chosen on the tab art (btn_system_setting_custom_v2), dark in both skins: white in both, as the titles. */
	public static final String normalText = ThemeColors2.themeKeyj;
	/** The margin tab's tabs not chosen (SecuritiesStockFragment), on the same art: as normalText. */
	public static final String textNormal = ThemeColors2.themeKeyj;
	public static final String actionbarTextColor = ThemeColors2.themeKeyj;
	public static final String headerText = ThemeColors2.themeKeyj;
	public static final String themecolor2_b1_fontcolor = ThemeColors2.themeKeyj;
	public static final String titleText = ThemeColors2.themeKeyj;
	public static final String ACCENT_COLOR = ThemeColors2.themeKeyk;
	public static final String HIGHLIGHT_TEXT = ThemeColors2.themeKeyk;
	public static final String PRICE_HIGHLIGHT = ThemeColors2.themeKeyk;
	public static final String SELECTED_TEXT = ThemeColors2.themeKeyk;
	public static final String TAB_HIGHLIGHT = ThemeColors2.themeKeyk;
	public static final String TAB_SELECTED = ThemeColors2.themeKeyk;
	public static final String TEXT_HIGHLIGHT = ThemeColors2.themeKeyk;
	public static final String highlightColor = ThemeColors2.themeKeyk;
	public static final String selectedText = ThemeColors2.themeKeyk;
	public static final String tabTextSelected = ThemeColors2.themeKeyk;
	public static final String textHighlight = ThemeColors2.themeKeyk;
	public static final String BUY_TEXT = ThemeColors2.themeKeyl;
	public static final String PRICE_UP = ThemeColors2.themeKeyl;
	public static final String upColor = ThemeColors2.themeKeyl;
	public static final String PRICE_DOWN = ThemeColors2.themeKeym;
	public static final String SELL_TEXT = ThemeColors2.themeKeym;
	public static final String downColor = ThemeColors2.themeKeym;
	/** The IPO list's and detail's status labels, under the label's text (TEXT_NORMAL): one colour a state. */
	public static final String BUY_NOT_STARTED = ThemeColors2.themeKeyz;
	public static final String notStartedColor = ThemeColors2.themeKeyz;
	public static final String BUY_AVAILABLE = ThemeColors2.themeKeyA;
	public static final String buyingColor = ThemeColors2.themeKeyA;
	public static final String BUY_ENDED = ThemeColors2.themeKeyB;
	public static final String endedColor = ThemeColors2.themeKeyB;
	/** An IPO detail's date that still takes an alarm, on the rows' colour: amber, dark amber in the white skin. */
	public static final String DATE_HIGHLIGHT = ThemeColors2.themeKeyK;
	/** The words of the menus whose rows are light grey (期貨's, 選擇權's, 港股報價's, 陸股報價's), dark in both skins. */
	public static final String itemTextColor = ThemeColors2.themeKeyC;
	public static final String MENU_TEXT = ThemeColors2.themeKeyC;
	/** The bar of the watch list and the hot lists, under their white titles (and 買賣力's tab row, under its period's): black as their page in the black skin, the bars' dark grey in the white one. */
	public static final String LIST_BAR_BACKGROUND = ThemeColors2.themeKeyD;
	/** The message page's patent line, over its light grey words: as the list bar. */
	public static final String patentBackground = ThemeColors2.themeKeyD;
	/** A band under words that are white in both skins (the column settings' titles, DratetoTabLayout's tabs): the header colour, dark slate in the white skin. */
	public static final String titleBgColor = ThemeColors2.themeKeyH;
	public static final String DARK_TAB_BACKGROUND = ThemeColors2.themeKeyH;
	/** Highlighted words on a ground that is dark in both skins (a button): as the selected text, light blue in the white skin. */
	public static final String BUTTON_HIGHLIGHT_TEXT = ThemeColors2.themeKeyI;
	/** The IPO calendars' dates, on their dark art (start, puchase, end) in both skins: light in both. */
	public static final String CALENDAR_AVAILABLE = ThemeColors2.themeKeyG;
	public static final String CALENDAR_ENDED = ThemeColors2.themeKeyG;
	public static final String CALENDAR_NOT_STARTED = ThemeColors2.themeKeyG;
	public static final String calendarEndedColor = ThemeColors2.themeKeyG;
	public static final String calendarNotStartedColor = ThemeColors2.themeKeyG;
	/** A stock page's side menu's 搜尋商品, on the menu's dark blue in both skins: as the calendars' dates. */
	public static final String sideMenuSearchText = ThemeColors2.themeKeyG;
	/** The up colour on a ground that is dark in both skins (the alert list's chosen tab on the button art, an open IPO's calendar): red, light red in the white skin. */
	public static final String calendarBuyingColor = ThemeColors2.themeKeyF;
	public static final String themecolor2_o1_buycolor = ThemeColors2.themeKeyF;
	/** The chosen tab of a stock page's tab strips (SlidingTabLayout), on the header colour: as the selected text, a dark blue on the white skin's light grey. */
	public static final String TAB_STRIP_SELECTED = ThemeColors2.themeKeyE;
	public static final String BUTTON_BACKGROUND = ThemeColors2.themeKeyo;
	public static final String CANCEL_BUTTON_BG = ThemeColors2.themeKeyo;
	public static final String CONFIRM_BUTTON_BG = ThemeColors2.themeKeyo;
	public static final String addButtonBackground = ThemeColors2.themeKeyo;
	public static final String agreeButtonBackground = ThemeColors2.themeKeyo;
	public static final String backButtonBackground = ThemeColors2.themeKeyo;
	public static final String borderColor = ThemeColors2.themeKeyo;
	public static final String bottomBackground = ThemeColors2.themeKeyo;
	public static final String buttonBackground = ThemeColors2.themeKeyo;
	public static final String buttonBackgroundAttr = ThemeColors2.themeKeyo;
	public static final String buttonColor = ThemeColors2.themeKeyo;
	public static final String delete_button_background = ThemeColors2.themeKeyo;
	public static final String searchButtonBackground = ThemeColors2.themeKeyo;
	public static final String selfChooseBackground = ThemeColors2.themeKeyo;
	public static final String settingBackground = ThemeColors2.themeKeyo;
	public static final String speakButtonBackground = ThemeColors2.themeKeyo;
	public static final String themecolor2_h1_backgrandcolor = ThemeColors2.themeKeyo;
	public static final String themecolor2_o2_sellcolor = ThemeColors2.themeKeyo;
	public static final String BUTTON_TEXT = ThemeColors2.themeKeyp;
	public static final String backButtonTextColor = ThemeColors2.themeKeyp;
	public static final String buttonTextAttr = ThemeColors2.themeKeyp;
	public static final String buttonTextColor = ThemeColors2.themeKeyp;
	public static final String searchButtonTextColor = ThemeColors2.themeKeyp;
	public static final String BG_HEADER = ThemeColors2.themeKeyq;
	public static final String GROUP_BACKGROUND = ThemeColors2.themeKeyq;
	public static final String HEADER_BACKGROUND = ThemeColors2.themeKeyq;
	public static final String SECTION_BACKGROUND = ThemeColors2.themeKeyq;
	public static final String SUB_TAB_BACKGROUND = ThemeColors2.themeKeyq;
	public static final String TAB_BACKGROUND = ThemeColors2.themeKeyq;
	public static final String actionBarBackground = ThemeColors2.themeKeyq;
	public static final String headerBackground = ThemeColors2.themeKeyq;
	public static final String tabBackground = ThemeColors2.themeKeyq;
	public static final String tabBarBackground = ThemeColors2.themeKeyq;
	public static final String titleBackground = ThemeColors2.themeKeyq;
	public static final String editTextColor = ThemeColors2.themeKeys;
	/** 類股報價's search box's words when a key is typed after an invalid one: as the box's own (DratetoEditText, EDIT_TEXT). */
	public static final String searchTextColor = ThemeColors2.themeKeys;
	public static final String errorColorAttr = ThemeColors2.themeKeyt;
	public static final String errorTextColor = ThemeColors2.themeKeyt;
	public static final String searchErrorColor = ThemeColors2.themeKeyt;
	public static final String DIAGRAM_GRID = ThemeColors2.themeKeyu;
	public static final String DIAGRAM_OUTLINE = ThemeColors2.themeKeyu;
	public static final String LINE_DASH = ThemeColors2.themeKeyu;
	public static final String dashLine = ThemeColors2.themeKeyu;
	public static final String lineColor = ThemeColors2.themeKeyu;
	public static final String listDivider = ThemeColors2.themeKeyu;
	public static final String themecolor2_o2_outlinecolor = ThemeColors2.themeKeyu;
	public static final String underlineColor = ThemeColors2.themeKeyu;
	public static final String BG_CONTENT = ThemeColors2.themeKeyw;
	public static final String CONTENT_BACKGROUND = ThemeColors2.themeKeyw;
	public static final String PANEL = ThemeColors2.themeKeyw;
	public static final String cardBackgroundColor = ThemeColors2.themeKeyw;
	public static final String contentBackground = ThemeColors2.themeKeyw;
	public static final String DIAGRAM_FILL = ThemeColors2.themeKeyx;
	public static final String defaultColorAttr = ThemeColors2.themeKeyy;
	public static final String mainColor = ThemeColors2.themeKeyy;
	public static final String primaryColor = ThemeColors2.themeKeyy;
}
