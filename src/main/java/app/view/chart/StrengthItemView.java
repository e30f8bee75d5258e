/*
 * setData stores the row's JSON and redraws; onDraw puts the name a twentieth of the width in from
 * the left and the value right-aligned at valueRight, which subclasses override to move the value
 * column.
 */
package app.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.json.JSONObject;

import render.NumberFormatUtil;

/** One row of a chip list: the name ("a") on the left and the value ("b") on the right, coloured by its sign. */
public class StrengthItemView extends View {

	protected JSONObject data;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StrengthItemView(Context context) {
		super(context);
	}

	public void setData(JSONObject data) {
		this.data = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null) {
			return;
		}
		// A third of the row height, capped at 16 dp: height 60 px at density 2 gives min(20, 32)
		// = 20.
		paint.setTextSize(Math.min(getHeight() / 3f, 16 * getResources().getDisplayMetrics().density));
		// ascent is negative, so this centres the text vertically in the row.
		float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
		paint.setColor(0xFFE1E1E1);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(data.optString("a", ""), getWidth() / 20f, baseline, paint);
		String value = data.optString("b", "");
		// The value, without commas, is compared with "0" to pick its colour.
		paint.setColor(NumberFormatUtil.getCompareColor("0", value.replace(",", "")));
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(value, valueRight(), baseline, paint);
	}

	protected float valueRight() {
		return getWidth() * 19 / 20f;
	}
}
