package app.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/** One row of the chip trend list: name, value and, on the right, the rank ("c"), which reports a tap. */
public class TrendItemView extends StrengthItemView {

	public interface OnRankClickListener {
		void onRankClick();
	}

	private OnRankClickListener rankListener;

	public TrendItemView(Context context) {
		super(context);
	}

	/** The kind of list (buy or sell side); rows of either kind are drawn alike. */
	public void setType(int type) {
	}

	/** The selected date of the list; the row shows the data it was given for it. */
	public void setIndex(int index) {
	}

	public void setOnRankClickListener(OnRankClickListener listener) {
		rankListener = listener;
	}

	@Override
	protected float valueRight() {
		return getWidth() * 3 / 4f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data != null) {
			paint.setColor(0xFFFFAF00);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(data.optString("c", ""), getWidth() * 7 / 8f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (rankListener != null && event.getX() > getWidth() * 3 / 4f) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				rankListener.onRankClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
