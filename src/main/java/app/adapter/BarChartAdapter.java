package app.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;

import java.util.ArrayList;

/**
 * Rows of the year trend's list: one a month, December first as the chart's bars from the right, each the month and
 * its figure in the page's four year columns (the first three statements and the one at the start index); a tapped
 * month is selected and reported.
 */
public class BarChartAdapter extends BaseAdapter {

	public interface OnSelectListener {
		void onSelect(int selectIndex);
	}

	private final Activity activity;
	private ArrayList<NativeMISMonthIncome> statements = new ArrayList<>();
	private int functionIndex;
	private int startIndex;
	private int selectedIndex = -1;
	private OnSelectListener listener;

	/** The chart is the one the rows go with; it is drawn by its own view. */
	public BarChartAdapter(Activity activity, View chart) {
		this.activity = activity;
	}

	/** The statements, one a year, latest first; the function index is the figure shown: 0 the month's revenue and its growth, 1 the year's total to that month. */
	public void setData(ArrayList<NativeMISMonthIncome> statements, int functionIndex) {
		this.statements = statements == null ? new ArrayList<NativeMISMonthIncome>() : statements;
		this.functionIndex = functionIndex;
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
		return statements.isEmpty() ? 0 : 12;
	}

	@Override
	public Object getItem(int position) {
		return position + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(activity);
		if (row.getChildCount() == 0) {
			for (int i = 0; i < 5; i++) {
				TextView cell = new TextView(activity);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 12, 0, 12);
				row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		((TextView) row.getChildAt(0)).setText((12 - position) + "月");
		((TextView) row.getChildAt(0)).setTextColor(0xFFA3AEB2);
		int[] years = {0, 1, 2, startIndex};
		for (int i = 0; i < years.length; i++) {
			((TextView) row.getChildAt(i + 1)).setText(figure(years[i], 12 - position));
			((TextView) row.getChildAt(i + 1)).setTextColor(0xFFE1E1E1);
		}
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

	/** The year's figure of the month (1 to 12), "--" where the year has no such month. */
	private String figure(int year, int month) {
		if (year < statements.size()) {
			for (NativeMISMonthIncomeItem item : statements.get(year).items) {
				if (item.date.endsWith(String.format("/%02d", month))) {
					if (functionIndex != 0) return item.total_income == null ? "--" : item.total_income;
					String rate = item.add_rate == null || item.add_rate.equals("--") ? "--" : item.add_rate + "%";
					return (item.income == null ? "--" : item.income) + "\n(" + rate + ")";
				}
			}
		}
		return "--";
	}
}
