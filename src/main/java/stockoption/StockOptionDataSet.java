/*
 * Keeps warrant rows as Items in the order they were added. Callers read the rows by index and can
 * sort the list in place by one column. Each Item holds its column texts in one array, and each
 * getter reads a fixed slot of that array. clone copies the list but shares the Item objects, so
 * sorting the copy leaves this list's order unchanged.
 */
package stockoption;

import java.util.ArrayList;
import java.util.Collections;

/** The rows of a warrant list reply, sortable by any column. */
public class StockOptionDataSet implements Cloneable {
	/** One warrant: its code and the 18 column texts (0 name, 1 type, 7 underlying name, the others numbers or dates). */
	public static class Item {
		final String code, displayName, underlyingCode;
		final String[] values;

		public Item(String code, String displayName, String underlyingCode, String[] values) {
			this.code = code;
			this.displayName = displayName;
			this.underlyingCode = underlyingCode;
			// The array is kept as passed, not copied. It needs at least 18 entries, or the higher
			// column getters throw.
			this.values = values;
		}

		public String getCode() { return code; }
		public String getUnderlyingCode() { return underlyingCode; }
		public String getUnderlyingName() { return values[7]; }
		public String getColumn2() { return values[2]; }
		public String getColumn3() { return values[3]; }
		public String getColumn4() { return values[4]; }
		public String getColumn5() { return values[5]; }
		public String getColumn6() { return values[6]; }
		public String getColumn8() { return values[8]; }
		public String getColumn9() { return values[9]; }
		public String getColumn10() { return values[10]; }
		public String getColumn11() { return values[11]; }
		public String getColumn12() { return values[12]; }
		public String getColumn13() { return values[13]; }
		public String getColumn14() { return values[14]; }
		public String getColumn15() { return values[15]; }
		public String getColumn16() { return values[16]; }
		public String getColumn17() { return values[17]; }
	}

	private ArrayList<Item> items = new ArrayList<>();

	public void add(Item item) { items.add(item); }
	public int getCount() { return items.size(); }
	public Item getItem(int index) { return items.get(index); }
	public String getName(int index) { return items.get(index).values[0]; }
	public String getDisplayName(int index) { return items.get(index).displayName; }
	public String getWarrantType(int index) { return items.get(index).values[1]; }

	/** Sorts by the column (0 the name, as in Item), descending when order is 1; numbers by value, texts by text. */
	public void sort(final int column, final int order) {
		Collections.sort(items, (a, b) -> {
			// A null cell counts as the empty string. That fails to parse as a number, so any pair
			// that includes a null compares as text.
			String x = a.values[column] == null ? "" : a.values[column], y = b.values[column] == null ? "" : b.values[column];
			int result;
			try {
				// Commas and percent signs are stripped first, so "1,250" against "98.5%" compares
				// 1250 with 98.5. If either side still fails to parse, the whole pair falls back
				// to text order.
				result = Double.compare(Double.parseDouble(x.replace(",", "").replace("%", "")), Double.parseDouble(y.replace(",", "").replace("%", "")));
			} catch (NumberFormatException e) {
				result = x.compareTo(y);
			}
			// Any order other than 1 sorts ascending.
			return order == 1 ? -result : result;
		});
	}

	@Override
	public StockOptionDataSet clone() {
		StockOptionDataSet copy = new StockOptionDataSet();
		// The copy is a new list over the same Item objects.
		copy.items = new ArrayList<>(items);
		return copy;
	}
}
