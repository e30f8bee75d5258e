package theme;

/** Names of the colours that screens ask SkinUtility.getSkinColor for, each standing for one of the ThemeColors2 keys. */
public class ThemeAttr {
	public static final String BACKGROUND = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String BACKGROUND_COLOR = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String BG = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String PAGE_BACKGROUND = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String background = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String backgroundColor = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String editTextBackground = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String moreBackgroundColor = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String newsDetailBackground = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String pageBackground = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String recoveryBgColor = ThemeColors2.PAGE_BACKGROUND_KEY;
	public static final String ITEM_BACKGROUND = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String LIST_BACKGROUND = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String LIST_ROW_EVEN = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String evenRowBackground = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String itemBackgroundColor = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String listBackground = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String listEvenRow = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String listItemBackground = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String listItemEvenBackground = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String listRowEven = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String topItemBackgroundColor = ThemeColors2.EVEN_ROW_BACKGROUND_KEY;
	public static final String LIST_ROW_ODD = ThemeColors2.ODD_ROW_BACKGROUND_KEY;
	public static final String alternateBackground = ThemeColors2.ODD_ROW_BACKGROUND_KEY;
	public static final String listBackgroundAlt = ThemeColors2.ODD_ROW_BACKGROUND_KEY;
	public static final String listItemBackgroundAlt = ThemeColors2.ODD_ROW_BACKGROUND_KEY;
	public static final String listItemOddBackground = ThemeColors2.ODD_ROW_BACKGROUND_KEY;
	public static final String listOddRow = ThemeColors2.ODD_ROW_BACKGROUND_KEY;
	public static final String listRowOdd = ThemeColors2.ODD_ROW_BACKGROUND_KEY;
	public static final String oddRowBackground = ThemeColors2.ODD_ROW_BACKGROUND_KEY;
	public static final String FIRST_LINE = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String ITEM_TEXT = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String LINE_PRIMARY = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String LIST_TEXT_COLOR = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String NAME_TEXT = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String NORMAL_TEXT = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String TEXT = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String TEXT_COLOR = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String TEXT_NORMAL = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String TEXT_PRICE = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String TEXT_PRIMARY = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String VALUE_TEXT = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String contentText = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String itemText = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String listItemText = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String listItemTextColor = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String nameText = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String normalTextColor = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String primaryLine = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String textColor = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String textPrimary = ThemeColors2.PRIMARY_TEXT_KEY;
	/** The IPO detail's row titles, on the rows' colour. */
	public static final String itemTitleColor = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String themecolor2_h1_textcolor = ThemeColors2.PRIMARY_TEXT_KEY;
	public static final String DATE_TEXT = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String LINE_SECONDARY = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String OPTION_MENU_TEXT = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String SECOND_LINE = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String TEXT_SECONDARY = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String THIRD_LINE = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String VOLUME_TEXT = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String dateColor = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String leftRangeText = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String menuTextColor = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String moreTextColor = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String rightRangeText = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String secondaryLine = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String tabText = ThemeColors2.SECONDARY_TEXT_KEY;
	public static final String TITLE_TEXT = ThemeColors2.TITLE_TEXT_KEY;
	/** The words of a tab not chosen on the tab art (btn_system_setting_custom_v2), dark in both skins: white in both, as the titles. */
	public static final String normalText = ThemeColors2.TITLE_TEXT_KEY;
	/** The margin tab's tabs not chosen (SecuritiesStockFragment), on the same art: as normalText. */
	public static final String textNormal = ThemeColors2.TITLE_TEXT_KEY;
	public static final String actionbarTextColor = ThemeColors2.TITLE_TEXT_KEY;
	public static final String headerText = ThemeColors2.TITLE_TEXT_KEY;
	public static final String themecolor2_b1_fontcolor = ThemeColors2.TITLE_TEXT_KEY;
	public static final String titleText = ThemeColors2.TITLE_TEXT_KEY;
	public static final String ACCENT_COLOR = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String HIGHLIGHT_TEXT = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String PRICE_HIGHLIGHT = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String SELECTED_TEXT = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String TAB_HIGHLIGHT = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String TAB_SELECTED = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String TEXT_HIGHLIGHT = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String highlightColor = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String selectedText = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String tabTextSelected = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String textHighlight = ThemeColors2.SELECTED_TEXT_KEY;
	public static final String BUY_TEXT = ThemeColors2.PRICE_UP_KEY;
	public static final String PRICE_UP = ThemeColors2.PRICE_UP_KEY;
	public static final String upColor = ThemeColors2.PRICE_UP_KEY;
	public static final String PRICE_DOWN = ThemeColors2.PRICE_DOWN_KEY;
	public static final String SELL_TEXT = ThemeColors2.PRICE_DOWN_KEY;
	public static final String downColor = ThemeColors2.PRICE_DOWN_KEY;
	/** The IPO list's and detail's status labels, under the label's text (TEXT_NORMAL): one colour a state. */
	public static final String BUY_NOT_STARTED = ThemeColors2.IPO_NOT_STARTED_KEY;
	public static final String notStartedColor = ThemeColors2.IPO_NOT_STARTED_KEY;
	public static final String BUY_AVAILABLE = ThemeColors2.IPO_BUYING_KEY;
	public static final String buyingColor = ThemeColors2.IPO_BUYING_KEY;
	public static final String BUY_ENDED = ThemeColors2.IPO_ENDED_KEY;
	public static final String endedColor = ThemeColors2.IPO_ENDED_KEY;
	/** An IPO detail's date that still takes an alarm, on the rows' colour: amber, dark amber in the white skin. */
	public static final String DATE_HIGHLIGHT = ThemeColors2.DATE_HIGHLIGHT_KEY;
	/** The words of the menus whose rows are light grey (期貨's, 選擇權's, 港股報價's, 陸股報價's), dark in both skins. */
	public static final String itemTextColor = ThemeColors2.TEXT_ON_LIGHT_KEY;
	public static final String MENU_TEXT = ThemeColors2.TEXT_ON_LIGHT_KEY;
	/** The bar of the watch list and the hot lists, under their white titles (and 買賣力's tab row, under its period's): black as their page in the black skin, the bars' dark grey in the white one. */
	public static final String LIST_BAR_BACKGROUND = ThemeColors2.LIST_BAR_BACKGROUND_KEY;
	/** The message page's patent line, over its light grey words: as the list bar. */
	public static final String patentBackground = ThemeColors2.LIST_BAR_BACKGROUND_KEY;
	/** A band under words that are white in both skins (the column settings' titles, DratetoTabLayout's tabs): the header colour, dark slate in the white skin. */
	public static final String titleBgColor = ThemeColors2.DARK_BAND_BACKGROUND_KEY;
	public static final String DARK_TAB_BACKGROUND = ThemeColors2.DARK_BAND_BACKGROUND_KEY;
	/** Highlighted words on a ground that is dark in both skins (a button): as the selected text, light blue in the white skin. */
	public static final String BUTTON_HIGHLIGHT_TEXT = ThemeColors2.HIGHLIGHT_ON_DARK_KEY;
	/** The IPO calendars' dates, on their dark art (start, puchase, end) in both skins: light in both. */
	public static final String CALENDAR_AVAILABLE = ThemeColors2.TEXT_ON_DARK_KEY;
	public static final String CALENDAR_ENDED = ThemeColors2.TEXT_ON_DARK_KEY;
	public static final String CALENDAR_NOT_STARTED = ThemeColors2.TEXT_ON_DARK_KEY;
	public static final String calendarEndedColor = ThemeColors2.TEXT_ON_DARK_KEY;
	public static final String calendarNotStartedColor = ThemeColors2.TEXT_ON_DARK_KEY;
	/** A stock page's side menu's 搜尋商品, on the menu's dark blue in both skins: as the calendars' dates. */
	public static final String sideMenuSearchText = ThemeColors2.TEXT_ON_DARK_KEY;
	/** The up colour on a ground that is dark in both skins (the alert list's chosen tab on the button art, an open IPO's calendar): red, light red in the white skin. */
	public static final String calendarBuyingColor = ThemeColors2.UP_ON_DARK_KEY;
	public static final String themecolor2_o1_buycolor = ThemeColors2.UP_ON_DARK_KEY;
	/** The chosen tab of a stock page's tab strips (SlidingTabLayout), on the header colour: as the selected text, a dark blue on the white skin's light grey. */
	public static final String TAB_STRIP_SELECTED = ThemeColors2.TAB_STRIP_SELECTED_KEY;
	public static final String BUTTON_BACKGROUND = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String CANCEL_BUTTON_BG = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String CONFIRM_BUTTON_BG = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String addButtonBackground = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String agreeButtonBackground = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String backButtonBackground = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String borderColor = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String bottomBackground = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String buttonBackground = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String buttonBackgroundAttr = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String buttonColor = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String delete_button_background = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String searchButtonBackground = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String selfChooseBackground = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String settingBackground = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String speakButtonBackground = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String themecolor2_h1_backgrandcolor = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String themecolor2_o2_sellcolor = ThemeColors2.BUTTON_BACKGROUND_KEY;
	public static final String BUTTON_TEXT = ThemeColors2.BUTTON_TEXT_KEY;
	public static final String backButtonTextColor = ThemeColors2.BUTTON_TEXT_KEY;
	public static final String buttonTextAttr = ThemeColors2.BUTTON_TEXT_KEY;
	public static final String buttonTextColor = ThemeColors2.BUTTON_TEXT_KEY;
	public static final String searchButtonTextColor = ThemeColors2.BUTTON_TEXT_KEY;
	public static final String BG_HEADER = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String GROUP_BACKGROUND = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String HEADER_BACKGROUND = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String SECTION_BACKGROUND = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String SUB_TAB_BACKGROUND = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String TAB_BACKGROUND = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String actionBarBackground = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String headerBackground = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String tabBackground = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String tabBarBackground = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String titleBackground = ThemeColors2.HEADER_BACKGROUND_KEY;
	public static final String editTextColor = ThemeColors2.EDIT_TEXT_KEY;
	/** 類股報價's search box's words when a key is typed after an invalid one: as the box's own (DratetoEditText, EDIT_TEXT). */
	public static final String searchTextColor = ThemeColors2.EDIT_TEXT_KEY;
	public static final String errorColorAttr = ThemeColors2.ERROR_TEXT_KEY;
	public static final String errorTextColor = ThemeColors2.ERROR_TEXT_KEY;
	public static final String searchErrorColor = ThemeColors2.ERROR_TEXT_KEY;
	public static final String DIAGRAM_GRID = ThemeColors2.DIVIDER_LINE_KEY;
	public static final String DIAGRAM_OUTLINE = ThemeColors2.DIVIDER_LINE_KEY;
	public static final String LINE_DASH = ThemeColors2.DIVIDER_LINE_KEY;
	public static final String dashLine = ThemeColors2.DIVIDER_LINE_KEY;
	public static final String lineColor = ThemeColors2.DIVIDER_LINE_KEY;
	public static final String listDivider = ThemeColors2.DIVIDER_LINE_KEY;
	public static final String themecolor2_o2_outlinecolor = ThemeColors2.DIVIDER_LINE_KEY;
	public static final String underlineColor = ThemeColors2.DIVIDER_LINE_KEY;
	public static final String BG_CONTENT = ThemeColors2.CONTENT_BACKGROUND_KEY;
	public static final String CONTENT_BACKGROUND = ThemeColors2.CONTENT_BACKGROUND_KEY;
	public static final String PANEL = ThemeColors2.CONTENT_BACKGROUND_KEY;
	public static final String cardBackgroundColor = ThemeColors2.CONTENT_BACKGROUND_KEY;
	public static final String contentBackground = ThemeColors2.CONTENT_BACKGROUND_KEY;
	public static final String DIAGRAM_FILL = ThemeColors2.HINT_TEXT_KEY;
	public static final String defaultColorAttr = ThemeColors2.ACCENT_COLOR_KEY;
	public static final String mainColor = ThemeColors2.ACCENT_COLOR_KEY;
	public static final String primaryColor = ThemeColors2.ACCENT_COLOR_KEY;
}
