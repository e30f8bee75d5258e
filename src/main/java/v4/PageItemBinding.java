/*
 * Inflates page_item once and keeps its select-all row, check image, label and stock list as
 * fields, so a page can be filled without searching the view tree again. The root must be a
 * LinearLayout for the cast to succeed.
 */
package v4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dralavia.R;

/** The views of layout page_item: one page of the news subscription editor. */
public class PageItemBinding {
	private final LinearLayout rootView;
	public final LinearLayout selectAllRow;
	public final ImageView selectAllCheck;
	public final TextView selectAllText;
	public final RecyclerView stockList;

	private PageItemBinding(View root) {
		rootView = (LinearLayout) root;
		// Each lookup searches the inflated tree; if an id is absent from the layout, its field
		// stays null.
		selectAllRow = root.findViewById(R.id.select_all_row);
		selectAllCheck = root.findViewById(R.id.select_all_check);
		selectAllText = root.findViewById(R.id.select_all_text);
		stockList = root.findViewById(R.id.stock_list);
	}

	public LinearLayout getRoot() {
		return rootView;
	}

	/**
	 * Pass attachToParent false when a pager or list adds the page itself; otherwise the returned
	 * parent is what gets cast.
	 */
	public static PageItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new PageItemBinding(inflater.inflate(R.layout.page_item, parent, attachToParent));
	}
}
