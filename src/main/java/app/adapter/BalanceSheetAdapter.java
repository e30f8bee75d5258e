package app.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

/**
 * Legend rows under a financial chart: one row per charted item, in its line colour, with its value (and its
 * percentage when given) for the chosen season. A tapped row is selected and reported, so the chart marks it too.
 */
public class BalanceSheetAdapter extends BaseAdapter {

	public interface BarSelectListener {
		void onBarSelected(int index);
	}

	private static final int[] COLORS = {0xFF0C8BCF, 0xFFE64D3E, 0xFFFFAF00, 0xFF7A50A4, 0xFFA9C413};

	private final Activity activity;
	private ArrayList<NativeProfitLossItem> items = new ArrayList<>();
	private ArrayList<NativeProfitLossItem> percentItems;
	private int seasonIndex;
	private boolean percent;
	private int selectedIndex = -1;
	private BarSelectListener listener;

	/** The chart is the one the rows explain; it is drawn by its own view. */
	public BalanceSheetAdapter(Activity activity, View chart) {
		this.activity = activity;
	}

	public void setItems(ArrayList<NativeProfitLossItem> items) {
		this.items = items == null ? new ArrayList<NativeProfitLossItem>() : items;
	}

	/** The items, whose values are percentages when percent is true. */
	public void setItems(ArrayList<NativeProfitLossItem> items, boolean percent) {
		setItems(items);
		this.percent = percent;
	}

	/** Percentages shown beside the values, when show is true. */
	public void setPercentItems(ArrayList<NativeProfitLossItem> items, boolean show) {
		percentItems = show ? items : null;
	}

	public void setSeasonIndex(int seasonIndex) {
		this.seasonIndex = seasonIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setBarSelectListener(BarSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		row.setPadding(16, 12, 16, 12);
		String text = "■ " + valueAt(items, position) + (percent ? "%" : "");
		if (percentItems != null) {
			text += " (" + valueAt(percentItems, position) + "%)";
		}
		row.setText(text);
		row.setTextColor(COLORS[position % COLORS.length]);
		row.setBackgroundColor(position == selectedIndex ? 0xFF283337 : 0xFF111416);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = position;
				if (listener != null) {
					listener.onBarSelected(position);
				}
				notifyDataSetChanged();
			}
		});
		return row;
	}

	private String valueAt(ArrayList<NativeProfitLossItem> list, int position) {
		if (list == null || position >= list.size() || list.get(position).data == null
				|| seasonIndex < 0 || seasonIndex >= list.get(position).data.length) {
			return "--";
		}
		String[] units = list.get(position).dataUnitStr;
		return list.get(position).data[seasonIndex] + (units != null && units.length > seasonIndex && units[seasonIndex] != null ? units[seasonIndex] : "");
	}
}
