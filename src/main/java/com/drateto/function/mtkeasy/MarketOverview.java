package com.drateto.function.mtkeasy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/** A bar of one day's volume, as long against the view's width as the volume is against the largest of the days; red up, green down. */
public class MarketOverview extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double value, max;

	public MarketOverview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The day shown and the volumes of all days. */
	public void setData(STKItem item, ArrayList<Double> values) {
		value = Math.abs(Double.parseDouble(item.volume));
		max = 0;
		for (Double v : values) {
			max = Math.max(max, Math.abs(v));
		}
		invalidate();
	}

	public void setUpperOrDown(boolean up) {
		paint.setColor(up ? 0xFFFF3B3B : 0xFF00C853);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (max > 0) {
			canvas.drawRect(0, getHeight() / 4f, (float) (getWidth() * value / max), getHeight() * 3 / 4f, paint);
		}
	}
}
