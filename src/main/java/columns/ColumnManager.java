package columns;

import android.content.Context;

import com.drateto.widget.gridview.ChannelItem;

import java.util.ArrayList;
import java.util.List;

import app.util.ConfigLoader;

/** The shown and hidden columns of the quote list, made from indices into the master column order. */
public class ColumnManager {

	private static final ColumnManager instance = new ColumnManager();

	private List<ChannelItem> userItems = new ArrayList<>();
	private List<ChannelItem> otherItems = new ArrayList<>();

	public static ColumnManager getInstance() {
		return instance;
	}

	/** The shown columns: one item per index, in the order given. */
	public List<ChannelItem> getUserItems(Context context, int[] indices, String[] columns) {
		userItems = toItems(context, indices, columns);
		return userItems;
	}

	/** The hidden columns: one item per index, in the order given. */
	public List<ChannelItem> getOtherItems(Context context, int[] indices, String[] columns) {
		otherItems = toItems(context, indices, columns);
		return otherItems;
	}

	public void setUserItems(List<ChannelItem> items) {
		userItems = items;
	}

	public void setOtherItems(List<ChannelItem> items) {
		otherItems = items;
	}

	private static ArrayList<ChannelItem> toItems(Context context, int[] indices, String[] columns) {
		ArrayList<ChannelItem> items = new ArrayList<>();
		if (indices == null) {
			return items;
		}
		for (int index : indices) {
			if (index >= 0 && index < columns.length) {
				String code = columns[index].trim();
				items.add(new ChannelItem(index, code, ConfigLoader.getProperties(context).getProperty(code, code)));
			}
		}
		return items;
	}
}
