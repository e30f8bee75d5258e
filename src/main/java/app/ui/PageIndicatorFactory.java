/*
 * Builds a vertical column of two yellow triangle arrows sized from htmlHeight; orient 1 hides the
 * second arrow and 2 hides the first, while any other value shows both.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.drateto.widget.TriangleView;

/**
 * 走頁標記工廠。
 *
 */
public class PageIndicatorFactory {

	/**
	 * 建立方向標記(三角形)
	 */
	public static View createIndicator(Context context, int orient, int htmlHeight) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Each arrow is a quarter of htmlHeight with an eighth above and below: htmlHeight 80
		// gives 20-pixel squares and 10-pixel margins, 80 pixels in all.
		int offset = htmlHeight / 8;
		int dimension = htmlHeight / 4;
		TriangleView left = new TriangleView(context);
		left.setArrow(dimension, 0, Color.YELLOW, true);
		if (orient == 2) {
			left.setVisibility(View.INVISIBLE);
		}
		LinearLayout.LayoutParams leftparams = new LinearLayout.LayoutParams(dimension, dimension);
		leftparams.setMargins(0, offset, 0, offset);
		layout.addView(left, leftparams);

		TriangleView right = new TriangleView(context);
		right.setArrow(dimension, 1,	Color.YELLOW, true);
		if (orient == 1) {
			right.setVisibility(View.INVISIBLE);
		}
		LinearLayout.LayoutParams rightparams = new LinearLayout.LayoutParams(dimension, dimension);
		rightparams.setMargins(0, offset, 0, offset);
		layout.addView(right, rightparams);

		return layout;
	}
}
