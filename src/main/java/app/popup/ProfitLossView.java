/*
 * Builds a scrolling vertical list of tappable text rows, one per entry of the first item's data
 * array. Tapping a row writes its period into columnIndexes in place, passes that same array to
 * the listener, and dismisses the popup. The caller therefore sees the new period even when the
 * listener is null.
 */
package app.popup;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

import app.listener.IndexSelectListener;

/**
 * Period picker of a financial table column: one row per period of the items; the chosen period replaces the
 * edited column's entry in the column indexes, which go to the listener, and the popup closes.
 */
public class ProfitLossView {

	private final ScrollView view;

	public ProfitLossView(Activity activity, IFunction function, Bundle config, ArrayList<NativeProfitLossItem> items,
			final int[] columnIndexes, final int editedColumn, final PopupWindow popup, final IndexSelectListener listener) {
		view = new ScrollView(activity);
		LinearLayout rows = new LinearLayout(activity);
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setBackgroundColor(0xFF111416);
		view.addView(rows);
		// Only the first item sets the row count and labels, so items must hold at least one
		// element.
		NativeProfitLossItem first = items.get(0);
		// A first item without data gives no rows and an empty popup.
		int count = first.data == null ? 0 : first.data.length;
		for (int i = 0; i < count; i++) {
			// Copies the loop counter into a final so that each click handler keeps its own
			// period.
			final int period = i;
			TextView row = new TextView(activity);
			row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			row.setPadding(32, 24, 32, 24);
			// A row uses its dataUnitStr label, or its 1-based number when the labels run short:
			// period 2 without a label shows "3".
			row.setText(first.dataUnitStr != null && first.dataUnitStr.length > i ? first.dataUnitStr[i] : String.valueOf(i + 1));
			// When editedColumn is past the end of the array, no row is highlighted, and a click
			// changes no index but still notifies the listener and closes the popup.
			boolean chosen = editedColumn < columnIndexes.length && columnIndexes[editedColumn] == i;
			row.setTextColor(chosen ? 0xFFFFAF00 : 0xFFE1E1E1);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editedColumn < columnIndexes.length) {
						columnIndexes[editedColumn] = period;
					}
					if (listener != null) {
						listener.onIndexSelected(columnIndexes);
					}
					popup.dismiss();
				}
			});
			rows.addView(row);
		}
	}

	public View getView() {
		return view;
	}
}
