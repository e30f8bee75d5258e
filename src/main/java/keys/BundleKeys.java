/*
 * Holds string constants used as Bundle and settings keys. Many names are aliases for one of a few
 * literal strings, so code using different names reads and writes the same entry.
 */
package keys;

/** Keys of the stock bundle that opens a stock detail, and of the runtime settings in ObserverHub.settingsStore. */
public class BundleKeys {
	public static final String STOCK_ITEM = "stkItem";
	/**
	 * STK_ITEM, KEY_ITEM and KEY_FIRST_ITEM all equal "stkItem", so a value stored under one is
	 * found under another.
	 */
	public static final String STK_ITEM = STOCK_ITEM;
	public static final String KEY_ITEM = STOCK_ITEM;
	public static final String KEY_FIRST_ITEM = STOCK_ITEM;
	public static final String ITEM_SET = "ItemSet";
	public static final String ITEM_LIST = ITEM_SET;
	public static final String KEY_ITEM_LIST = ITEM_SET;
	public static final String STOCK_ARRAYLIST = ITEM_SET;
	public static final String KEY_STOCK_ITEMS = ITEM_SET;
	public static final String ITEM_POSITION = "ItemPosition";
	public static final String STOCK_POSITION = ITEM_POSITION;
	public static final String KEY_INDEX = ITEM_POSITION;
	/**
	 * "Position" is a separate key from ITEM_POSITION's "ItemPosition", so these two alias groups
	 * are not interchangeable.
	 */
	public static final String STOCK_INDEX_BUNDLE = "Position";
	public static final String KEY_INDEX_BUNDLE = STOCK_INDEX_BUNDLE;
	/**
	 * "stkItemString" is a different key from STOCK_ITEM's "stkItem".
	 */
	public static final String KEY_FIRST_STOCK = "stkItemString";
	public static final String KEY_ITEM_STRING = "ItemSetString";
	public static final String KEY_STOCK_STRINGS = KEY_ITEM_STRING;
	public static final String TECHNIQUE_DIAGRAM_FLAG = "isLongClickTechDiagram";
	public static final String WINDOW_STATE = "WINDOW_STATE";
	public static final String WINDOW_STATUS = WINDOW_STATE;
	public static final String DETAIL_WINDOW_STATUS = WINDOW_STATE;
	public static final String WINDOW_HEIGHT = "WINDOW_HEIGHT";
	public static final String FRAME_STATE = "FRAME_STATE";
	public static final String ODD_LOT_STATUS = "ODD_LOT_STATUS";
	public static final String KEY_APP_INFO_COMPOSITE = "APP_INFO_COMPOSITE";
	public static final String KEY_IS_INITIALIZED = "IS_INITIALIZED";
	public static final String KEY_PENDING_MESSAGE = "PENDING_MESSAGE";
}
