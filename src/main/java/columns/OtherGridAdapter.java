package columns;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.widget.gridview.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a column grid. An item being moved in is added at once but hidden (setVisible(false)) until its
 * animation ends; an item moved out is marked and removed when the move ends.
 */
public class OtherGridAdapter extends BaseAdapter {

	protected final Context context;
	protected final List<ChannelItem> items;
	private boolean visible = true;
	private boolean listChanged;
	private int removePosition = -1;

	public OtherGridAdapter(Context context, List<ChannelItem> items) {
		this.context = context;
		this.items = items == null ? new ArrayList<ChannelItem>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// the setting screen finds a cell's title by this id
		view.setId(IdRes.text_item);
		view.setGravity(Gravity.CENTER);
		view.setText(items.get(position).name);
		view.setPadding(8, 16, 8, 16);
		view.setBackgroundColor(0xFF2A3236);
		view.setTextColor(0xFFFFFFFF);
		view.setVisibility(!visible && position == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);
		return view;
	}

	public ArrayList<ChannelItem> getItems() {
		return new ArrayList<>(items);
	}

	/** The items' places in the master order, joined with commas, e.g. "3,7". */
	public String getIndexString() {
		StringBuilder text = new StringBuilder();
		for (ChannelItem item : items) {
			text.append(text.length() > 0 ? "," : "").append(item.id);
		}
		return text.toString();
	}

	public void addItem(ChannelItem item) {
		items.add(item);
		listChanged = true;
		notifyDataSetChanged();
	}

	public void setRemovePosition(int position) {
		removePosition = position;
	}

	/** Removes the item marked by setRemovePosition. */
	public void removeMarkedItem() {
		if (removePosition >= 0 && removePosition < items.size()) {
			items.remove(removePosition);
			listChanged = true;
		}
		removePosition = -1;
		notifyDataSetChanged();
	}

	/** False hides the last item, which is still moving in. */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isListChanged() {
		return listChanged;
	}

	public void setListChanged(boolean changed) {
		listChanged = changed;
	}
}
