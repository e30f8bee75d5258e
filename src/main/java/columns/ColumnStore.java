/*
 * Holds, as static references, the two column grids' adapters and item lists so the column setting
 * screen's parts can reach the same objects.
 */
package columns;

import com.drateto.widget.gridview.ChannelItem;

import java.util.ArrayList;

/** The column grids' adapters and items while the column setting screen is open. */
public class ColumnStore {

	/**
	 * Package-private and stored as given by the setters, not copied.
	 */
	static UserGridAdapter userAdapter;
	static OtherGridAdapter otherAdapter;
	static ArrayList<ChannelItem> userItems;
	static ArrayList<ChannelItem> otherItems;

	public static void setUserAdapter(UserGridAdapter adapter) {
		userAdapter = adapter;
	}

	public static void setOtherAdapter(OtherGridAdapter adapter) {
		otherAdapter = adapter;
	}

	public static void setUserItems(ArrayList<ChannelItem> items) {
		userItems = items;
	}

	public static void setOtherItems(ArrayList<ChannelItem> items) {
		otherItems = items;
	}
}
