package render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;

import com.drateto.variable.object.STKItem;

import com.drateto.widget.DratetoTextView;

import measure.TextMetrics;

/** Colours, fits and draws the numbers of lists and charts. */
public class NumberFormatUtil {

	private static final int COLOR_UP = 0xFFFF3B3B;
	private static final int COLOR_DOWN = 0xFF00C853;
	private static final int COLOR_EVEN = 0xFFFFFFFF;

	/** Red when the value is above the reference, green when below, white when even or not a number. */
	public static int getCompareColor(String reference, String value) {
		try {
			int c = Double.compare(Double.parseDouble(value.trim()), Double.parseDouble(reference.trim()));
			return c > 0 ? COLOR_UP : c < 0 ? COLOR_DOWN : COLOR_EVEN;
		} catch (RuntimeException e) {
			return COLOR_EVEN;
		}
	}

	/** The largest text size, at most the given one, at which the text fits the width and height. */
	public static float fitTextSize(String text, Paint paint, int maxWidth, int maxHeight, float textSize) {
		Paint p = new Paint(paint);
		float size = textSize;
		while (size > 1) {
			p.setTextSize(size);
			Paint.FontMetrics fm = p.getFontMetrics();
			if (p.measureText(text == null ? "" : text) <= maxWidth && fm.descent - fm.ascent <= maxHeight) {
				break;
			}
			size--;
		}
		return size;
	}

	/** Measures the text at the given size into the metrics, and into the bounds when given. */
	public static void measure(String text, STKItem item, float textSize, Paint paint, TextMetrics metrics, Rect bounds) {
		Paint p = new Paint(paint);
		p.setTextSize(textSize);
		Rect r = bounds != null ? bounds : new Rect();
		p.getTextBounds(text, 0, text.length(), r);
		metrics.width = (int) Math.ceil(p.measureText(text));
		Paint.FontMetrics fm = p.getFontMetrics();
		metrics.height = (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** Draws the field of the item that the key names (see DratetoTextView) in the rectangle, in the paint's colour. */
	public static void drawStockItem(Context context, STKItem item, Paint paint, String key, int left, int top, int right,
			int bottom, Canvas canvas, float textSize, int gravity, Rect bounds) {
		Paint p = paint != null ? paint : new Paint(Paint.ANTI_ALIAS_FLAG);
		if (paint == null) {
			p.setColor(COLOR_EVEN);
		}
		drawTextInRect(context, left, top, right, bottom, canvas, textSize, p, DratetoTextView.itemValue(item, key), gravity);
	}

	/** Draws the text in the box at x, y of the width and height, shrunk to fit, placed by the gravity. */
	public static void drawText(Canvas canvas, String text, STKItem item, float x, float y, float width, float height,
			float textSize, Paint paint, int gravity) {
		drawTextInRect(null, x, y, x + width, y + height, canvas, textSize, paint, text, gravity);
	}

	/** Draws the text in the rectangle, shrunk to fit, placed by the gravity (left, right or centred). */
	public static void drawTextInRect(Context context, float left, float top, float right, float bottom, Canvas canvas,
			float textSize, Paint paint, String text, int gravity) {
		if (text == null) {
			return;
		}
		Paint p = new Paint(paint);
		p.setTextSize(fitTextSize(text, paint, (int) (right - left), (int) Math.max(1, bottom - top), textSize));
		float width = p.measureText(text);
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		float x = horizontal == Gravity.RIGHT ? right - width
				: horizontal == Gravity.CENTER_HORIZONTAL ? left + (right - left - width) / 2 : left;
		Paint.FontMetrics fm = p.getFontMetrics();
		float y = top + (bottom - top - (fm.descent - fm.ascent)) / 2 - fm.ascent;
		p.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, x, y, p);
	}
}
