/*
 * Restyles the deal-volume list in black and tags each row with a colored label naming which
 * session price its price equals. It also builds a header row whose columns 0 and 3 carry sort
 * indicators and change the sort order when tapped. A tap on those columns updates sortOrder,
 * re-sorts the rows, rebuilds the header so the indicator matches, and refreshes the list.
 * onCreateView assigns rootView from this class's layout before handing over to the superclass.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.PageIndicatorFactory;
import app.util.DisplayUtil;
import com.drateto.variable.object.DealRecord;
import com.drateto.widget.DratetoTextView;

public class DealVolumeFragment2 extends DealVolumeFragment3 {

	@Override
	void onInitLayout() {

		rootView.setBackgroundColor(Color.BLACK);
		mainLayout.setBackgroundColor(Color.BLACK);
	}

	@Override
	void updateStatusText(DealRecord row, DratetoTextView statusDiffTextView, int rowPosition) {

		String text = null;
		int color = Color.BLACK;
		// Checks run in this order and stop at the first match, so a price equal to several
		// session prices gets the earliest label: with close and high both 100, a row at 100 shows
		// the close label in white.
		if (row.price == closePrice) {
			text = properties.getProperty("DEAL_VOL_DEAL_NAME", "現");
			color = Color.WHITE;
		}
		else
		if (row.price == highPrice) {
			text = properties.getProperty("DEAL_VOL_HI_NAME", "高");
			color = Color.RED;
		}
		else
		if (row.price == lowPrice) {
			text = properties.getProperty("DEAL_VOL_LOW_NAME", "低");
			color = Color.GREEN;
		}
		else
		if (row.price == openPrice) {
			text = properties.getProperty("DEAL_VOL_OPEN_NAME", "開");
			color = Color.CYAN;
		}
		else
		if (row.price == referencePrice) {
			text = properties.getProperty("DEAL_VOL_CLOSE_NAME", "收");
			color = Color.YELLOW;
		}
		else {
			// No session price matches here, so the text set below stays null, which clears the
			// label, and the text color stays black.
			statusDiffTextView.setBackgroundColor(Color.BLACK);
		}

		statusDiffTextView.setText(text);
		statusDiffTextView.setTextColor(color);
		statusDiffTextView.invalidate();
	}

	@Override
	void setupHeaderColumns() {

		headerLayout = (LinearLayout)rootView.findViewById(IdRes.minute_price_title);
		headerLayout.setVisibility(View.VISIBLE);

		// The header is rebuilt after every sort tap, so old columns must be removed first or they
		// would pile up.
		headerLayout.removeAllViews();

		// 18 dp in pixels; it sizes each sort indicator, and a quarter of it becomes the
		// indicator's left margin.
		int size = (int)DisplayUtil.dpToPx(activity, 18);
		int textSize = 18;
		for (int i = 0; i < columnWidths.length; i++) {

			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// The column index is stored as the view id so the shared click handler can read it
			// back with getId().
			layout.setId(i);

			TextView text = DisplayUtil.createTextView(activity, headerTexts[i], textSize, true, Color.WHITE, false, -999,
					Gravity.CENTER);
			layout.addView(text);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.leftMargin = size / 4;

			// sort indicator for the sortable columns 0 and 3
			if (i == 0 && mItemHeight != null) {
				// Column 0 owns sortPriceDesc and sortPriceAsc; any other value means another column is sorted,
				// so the neutral indicator 0 is shown.
				if (sortOrder == sortPriceDesc) {
					layout.addView(PageIndicatorFactory.createIndicator(activity, 2, size), params);
				}
				else if (sortOrder == sortPriceAsc) {
					layout.addView(PageIndicatorFactory.createIndicator(activity, 1, size), params);
				}
				else {
					layout.addView(PageIndicatorFactory.createIndicator(activity, 0, size), params);
				}
			}
			else if (i == 3 && mItemHeight != null) {
				// Column 3 owns sortVolDesc and sortVolAsc, with the same neutral fallback.
				if (sortOrder == sortVolDesc) {
					layout.addView(PageIndicatorFactory.createIndicator(activity, 2, size), params);
				}
				else if (sortOrder == sortVolAsc) {
					layout.addView(PageIndicatorFactory.createIndicator(activity, 1, size), params);
				}
				else {
					layout.addView(PageIndicatorFactory.createIndicator(activity, 0, size), params);
				}
			}

			// Column 0 switches to price-descending unless it already is, in which case it
			// switches to ascending; column 3 does the same for volume. Starting from a volume
			// order, a tap on column 0 gives price-descending. Taps on other columns do nothing.
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int index = v.getId();
					if (index == 0) {
						sortOrder = (sortOrder == sortPriceDesc) ? sortPriceAsc : sortPriceDesc;
						sortRows();
						setupHeaderColumns();
						refreshList();
					}
					else
					if (index == 3) {
						sortOrder = (sortOrder != sortVolDesc) ? sortVolDesc : sortVolAsc;
						sortRows();
						setupHeaderColumns();
						refreshList();
					}
				}
			});

			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundResource(DrawableIds.title_bar);

			// Each column takes its width from columnWidths, with a 1-pixel gap on its left.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(columnWidths[i],
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.leftMargin = 1;
			headerLayout.addView(layout, params2);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The action bar is hidden only after super has run.
		getActionBar().hide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is set before super.onCreateView runs, so it is already in place there.
		rootView = inflater.inflate(LayoutIds.fragment_deal_vol, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
