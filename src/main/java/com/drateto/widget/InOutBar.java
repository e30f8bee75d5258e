package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;

/** Bar split by the share of volume dealt at the bid (inner, green, left) and at the ask (outer, red, right). */
public class InOutBar extends View {

	private float inside, outside;
	private final Paint paint = new Paint();

	public InOutBar(Context context) {
		super(context);
	}

	public InOutBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSTKItem(STKItem item) {
		try {
			inside = Float.parseFloat(item.inside);
			outside = Float.parseFloat(item.outside);
		} catch (RuntimeException e) {
			inside = outside = 0;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = inside + outside;
		if (total <= 0) {
			return;
		}
		float split = getWidth() * inside / total;
		paint.setColor(0xFF00C853);
		canvas.drawRect(0, 0, split, getHeight(), paint);
		paint.setColor(0xFFFF3B3B);
		canvas.drawRect(split, 0, getWidth(), getHeight(), paint);
	}
}
