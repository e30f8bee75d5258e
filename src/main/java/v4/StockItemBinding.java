/*
 * Inflates stock_item and holds its check image, name and code views for one row, so a list can
 * show a stock by setting these fields. The layout's root must be a LinearLayout.
 */
package v4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavia.R;
import com.drateto.widget.DratetoTextView;

/** The views of layout stock_item: one stock of the news subscription editor, with its check mark. */
public class StockItemBinding {
	private final LinearLayout rootView;
	public final ImageView checkBox;
	public final DratetoTextView name;
	public final TextView code;

	private StockItemBinding(View root) {
		rootView = (LinearLayout) root;
		checkBox = root.findViewById(R.id.check_box);
		name = root.findViewById(R.id.name);
		code = root.findViewById(R.id.code);
	}

	public LinearLayout getRoot() {
		return rootView;
	}

	/**
	 * In a list, pass the list as parent with attachToParent false. The row's root then takes the
	 * parent's layout params and is itself returned, ready for the cast.
	 */
	public static StockItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new StockItemBinding(inflater.inflate(R.layout.stock_item, parent, attachToParent));
	}
}
