package app.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;

import java.util.ArrayList;

/** Rows of the yearly revenue chart: one year each from the start index; a tapped year is selected and reported. */
public class BarChartAdapter extends BaseAdapter {

	public interface OnSelectListener {
		void onSelect(int selectIndex);
	}

	private final Activity activity;
	private ArrayList<NativeMISMonthIncome> statements = new ArrayList<>();
	private int startIndex;
	private int selectedIndex = -1;
	private OnSelectListener listener;

	/** The chart is the one the rows go with; it is drawn by its own view. */
	public BarChartAdapter(Activity activity, View chart) {
		this.activity = activity;
	}

	/** The statements, one a year; the function index is the figure the chart shows of them. */
	public void setData(ArrayList<NativeMISMonthIncome> statements, int functionIndex) {
		this.statements = statements == null ? new ArrayList<NativeMISMonthIncome>() : statements;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	/** The years of all the statements, latest first: the page's first three columns and, from the start index on, its fourth's choices. */
	public String[] getLabels() {
		String[] labels = new String[statements.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = statements.get(i).year;
		}
		return labels;
	}

	@Override
	public int getCount() {
		return Math.max(0, statements.size() - startIndex);
	}

	@Override
	public Object getItem(int position) {
		return statements.get(startIndex + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		row.setPadding(16, 12, 16, 12);
		row.setText(statements.get(startIndex + position).year);
		row.setTextColor(0xFFE1E1E1);
		row.setBackgroundColor(position == selectedIndex ? 0xFF283337 : 0xFF111416);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = position;
				if (listener != null) {
					listener.onSelect(position);
				}
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
