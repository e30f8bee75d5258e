/*
 * Draws the intraday chart from the item's reference price and the data's deal values, times and
 * volumes. The top 72% of the height holds the price lines and the rest holds the volume bars.
 * Every series shares one slot count, so points, bars and the cross line line up. The gesture
 * detector toggles the price scale on a single tap and starts the cross line on a long press;
 * onTouchEvent then drags the cross while the finger moves. The setters store values without
 * redrawing.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import app.util.ByteUtil;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * Intraday diagram of a stock: the deal price line over the day against the reference price (scaled to the
 * day's high and low, or to the widest move up or down), the volume bars under it, and optionally a second
 * (board-lot) price line. A tap switches the price scale, a long press shows a cross line at the touched minute.
 */
public class DiagramNC extends View {

	public enum PriceType { PRICE_HIGH_LOW, PRICE_UP_DOWN }

	public enum VolumeType { VOLUME_IN, VOLUME_OUT }

	public enum OddViewType { ODD_FULL, ODD_SMALL }

	public interface OnDoubleClickListener {
		void onDoubleClick();
	}

	public interface OnSingleClickListener {
		void onSingleClick();
	}

	public interface OnViewMoveListener {
		void onViewMove(boolean isScroll);
	}

	public interface OnDiagramLongClickListener {
		void onLongClick(View view);
	}

	private STKItem item;
	private NCData data, data2;
	private PriceType priceType = PriceType.PRICE_HIGH_LOW;
	private boolean showPrice = true, showMaxMin, showSpread, showMainDeal = true;
	private long volumeUnit = 1;
	private String volumeUnitText = "";
	private float lineWidth = 2, textSize = 24, emptyTextSize = 32;
	private int timeTextColor = 0xFFE1E1E1;
	/**
	 * -1 means no cross line; any other value is an index into the deal values.
	 */
	private int crossIndex = -1;
	private OnDoubleClickListener doubleClickListener;
	private OnSingleClickListener singleClickListener;
	private OnViewMoveListener moveListener;
	private OnDiagramLongClickListener longClickListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector detector;

	public DiagramNC(Context context) {
		this(context, null);
	}

	public DiagramNC(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A confirmed single tap comes only after a double tap is ruled out, so a double
				// tap does not switch the scale.
				priceType = priceType == PriceType.PRICE_HIGH_LOW ? PriceType.PRICE_UP_DOWN : PriceType.PRICE_HIGH_LOW;
				invalidate();
				if (singleClickListener != null) singleClickListener.onSingleClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleClickListener != null) doubleClickListener.onDoubleClick();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// The listeners hear of the press before the cross appears at the press position.
				if (longClickListener != null) longClickListener.onLongClick(DiagramNC.this);
				if (moveListener != null) moveListener.onViewMove(false);
				moveCross(e.getX());
			}
		});
	}

	public void setItem(STKItem item) {
		this.item = item;
	}

	public void setNCData(NCData data) {
		this.data = data;
	}

	/** The board-lot data drawn beside the odd-lot line. */
	public void setNCData2(NCData data) {
		this.data2 = data;
	}

	public void setPriceType(PriceType type) {
		priceType = type;
	}

	public PriceType getPriceType() {
		return priceType;
	}

	/** Volume bars show the inner volume; the other kind is drawn alike. */
	public void setVolumeType(VolumeType type) {
	}

	/** The odd-lot view is drawn alike at full and small size. */
	public void setOddViewType(OddViewType type) {
	}

	public void setIsOddView(boolean oddView) {
	}

	public void setIsNormalDiagramNC(boolean normal) {
	}

	public void setIsDrawClassical(boolean classical) {
	}

	public void setIsShowOddViewMainDeal(boolean show) {
		showMainDeal = show;
	}

	public void setShowPrice(boolean show) {
		showPrice = show;
	}

	public void setShowSpread(boolean show) {
		showSpread = show;
	}

	public void setShowMaxMin(boolean show) {
		showMaxMin = show;
	}

	public void setVolumeUnit(long unit) {
		// A zero or negative unit falls back to 1, so the cross text never divides by zero.
		volumeUnit = unit <= 0 ? 1 : unit;
	}

	public void setVolumeUnitText(String text) {
		volumeUnitText = text == null ? "" : text;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setEmptyTextSize(float size) {
		emptyTextSize = size;
	}

	public void setTimeTextColor(int color) {
		timeTextColor = color;
	}

	public void setOnDoubleClick(OnDoubleClickListener listener) {
		doubleClickListener = listener;
	}

	public void setOnSingleClick(OnSingleClickListener listener) {
		singleClickListener = listener;
	}

	public void setOnViewMove(OnViewMoveListener listener) {
		moveListener = listener;
	}

	public void setOnLongClick(OnDiagramLongClickListener listener) {
		longClickListener = listener;
	}

	/** Takes the cross line away. */
	public void resetState() {
		crossIndex = -1;
		invalidate();
	}

	/**
	 * Maps x across the whole day's slots, not just the deals so far, and clamps the result to the
	 * last deal. Example: width 600, 270 times and 100 deals, x 300 gives 300 / 600 * 270 = 135,
	 * clamped to 99. With no deals the cross is taken away.
	 */
	private void moveCross(float x) {
		int count = data == null || data.dealValues == null ? 0 : data.dealValues.size();
		int slots = data == null ? 0 : Math.max(count, data.times == null ? 0 : data.times.size());
		crossIndex = count == 0 ? -1 : Math.min(count - 1, Math.max(0, (int) (x / getWidth() * slots)));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so taps and long presses are still recognised. The
		// cross stays after the finger lifts, until resetState.
		detector.onTouchEvent(event);
		if (crossIndex >= 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
			moveCross(event.getX());
		} else if (event.getAction() == MotionEvent.ACTION_UP && crossIndex >= 0 && moveListener != null) {
			moveListener.onViewMove(true);
		}
		return true;
	}

	private static float number(Number value) {
		return value == null ? Float.NaN : value.floatValue();
	}

	/**
	 * Commas are removed before parsing; null or unparsable text gives NaN, which marks a missing
	 * value.
	 */
	private static float number(String text) {
		try {
			return Float.parseFloat(text.replace(",", ""));
		} catch (RuntimeException e) {
			return Float.NaN;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), priceBottom = h * 0.72f;
		// With no deal values or no item there is nothing to scale, so only a centred "--" is
		// drawn.
		if (data == null || data.dealValues == null || data.dealValues.isEmpty() || item == null) {
			paint.setColor(timeTextColor);
			paint.setTextSize(emptyTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("--", w / 2, h / 2, paint);
			return;
		}
		paint.setTextAlign(Paint.Align.LEFT);
		float reference = number(item.yClose != null ? item.yClose : item.refPrice);
		// Seeding high and low with the reference keeps the reference line inside the scale. A NaN
		// reference is replaced by the first valid deal value.
		float high = reference, low = reference;
		for (Double value : data.dealValues) {
			float v = number(value);
			if (!Float.isNaN(v)) {
				high = Float.isNaN(high) ? v : Math.max(high, v);
				low = Float.isNaN(low) ? v : Math.min(low, v);
			}
		}
		// Makes the scale symmetric about the reference: reference 100, high 103 and low 99 give a
		// move of 3, so the scale runs from 97 to 103 and the reference sits at mid-height.
		if (priceType == PriceType.PRICE_UP_DOWN && !Float.isNaN(reference)) {
			float move = Math.max(high - reference, reference - low);
			high = reference + move;
			low = reference - move;
		}
		// A flat day would give a zero range; using 1 avoids dividing by zero.
		float range = high - low == 0 ? 1 : high - low;
		paint.setColor(0xFF555555);
		paint.setStrokeWidth(1);
		float refY = priceBottom - (reference - low) / range * priceBottom;
		canvas.drawLine(0, refY, w, refY, paint);
		// The slot count is the longer of the deals and the day's times, so a partial day fills
		// only the left part of the width.
		int slots = Math.max(data.dealValues.size(), data.times == null ? 0 : data.times.size());
		drawLine(canvas, data.dealValues, slots, low, range, priceBottom, 0xFFFFAF00);
		if (data2 != null && data2.dealValues != null && showMainDeal) {
			drawLine(canvas, data2.dealValues, slots, low, range, priceBottom, 0xFF0C8BCF);
		}
		if (data.volumes != null) {
			// Starting at 1 keeps zero volumes from dividing by zero. Bars rise from the bottom to
			// at most 90% of the band under the price area.
			float maxVolume = 1;
			for (Float volume : data.volumes) if (!Float.isNaN(number(volume))) maxVolume = Math.max(maxVolume, number(volume));
			// Each bar is 60% of a slot wide, and at least 1 pixel.
			paint.setStrokeWidth(Math.max(1, w / slots * 0.6f));
			paint.setColor(0xFF7A50A4);
			for (int i = 0; i < data.volumes.size(); i++) {
				float v = number(data.volumes.get(i));
				if (!Float.isNaN(v)) {
					float x = w * (i + 0.5f) / slots;
					canvas.drawLine(x, h, x, h - v / maxVolume * (h - priceBottom) * 0.9f, paint);
				}
			}
		}
		paint.setTextSize(textSize);
		// Either flag draws the scale's high at the top left and its low at the bottom of the
		// price area.
		if (showPrice || showMaxMin) {
			paint.setColor(ByteUtil.skinColor(1, 0xFFFF3B3B));
			canvas.drawText(String.valueOf(high), 2, textSize, paint);
			paint.setColor(ByteUtil.skinColor(-1, 0xFF00C853));
			canvas.drawText(String.valueOf(low), 2, priceBottom - 2, paint);
		}
		if (showSpread && !Float.isNaN(reference)) {
			paint.setColor(timeTextColor);
			canvas.drawText(item.yClose != null ? item.yClose : "", 2, refY - 2, paint);
		}
		// Checked again here because the data may have been replaced by a shorter list since the
		// cross last moved.
		if (crossIndex >= 0 && crossIndex < data.dealValues.size()) {
			float x = w * (crossIndex + 0.5f) / slots;
			paint.setColor(timeTextColor);
			paint.setStrokeWidth(1);
			canvas.drawLine(x, 0, x, h, paint);
			// The text is the slot's time, its deal value and its volume in units. A volume of
			// 12500 with unit 1000 shows 12, because the long cast drops the fraction.
			String text = (data.times != null && crossIndex < data.times.size() ? data.times.get(crossIndex) + " " : "")
					+ data.dealValues.get(crossIndex)
					+ (data.volumes != null && crossIndex < data.volumes.size() ? " " + (long) (number(data.volumes.get(crossIndex)) / volumeUnit) + volumeUnitText : "");
			// Shifts the text left so that it ends inside the right edge.
			canvas.drawText(text, Math.min(x, w - paint.measureText(text)), textSize * 2, paint);
		}
	}

	private void drawLine(Canvas canvas, ArrayList<Double> values, int slots, float low, float range, float bottom, int color) {
		paint.setColor(color);
		paint.setStrokeWidth(lineWidth);
		float lastX = -1, lastY = 0;
		for (int i = 0; i < values.size(); i++) {
			float v = number(values.get(i));
			// Missing values are skipped, and the line joins the valid points on either side of a
			// gap.
			if (Float.isNaN(v)) continue;
			float x = getWidth() * (i + 0.5f) / slots;
			float y = bottom - (v - low) / range * bottom;
			if (lastX >= 0) canvas.drawLine(lastX, lastY, x, y, paint);
			lastX = x;
			lastY = y;
		}
	}
}
