/*
 * Draws a price-and-volume chart on an Android canvas from a Chart2Data set and an STKItem. The
 * chart has a filled price curve inside a box ruled with five horizontal price lines, month or
 * year labels along the bottom, and volume bars either inside the price box or in a separate box
 * below it. setItem fixes decimalScale and the reference price, and setChartData truncates the
 * top, middle and bottom prices to that decimalScale. onDraw measures label text once per data
 * set, guarded by layoutDone. drawBoxes then stores the rectangles and edges in fields, and every
 * later drawing step reads them. With no data the view only centers emptyText, and a double tap is
 * forwarded to the DoubleClickListener.
 */
package com.drateto.widget;

import app.util.NumberUtil;


import util.PriceFormatUtil;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import render.NumberFormatUtil;
import measure.TextMetrics;
import app.util.ConfigLoader;

import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * A single linePaint, textPaint, Path and Rect are shared by all drawing steps, and each step
 * resets them. A step must therefore set every paint attribute it relies on, and it cannot count
 * on state left by an earlier step.
 */
public class DiagramChart extends View {
	private Paint linePaint;
	private Paint textPaint;
	private TextMetrics textMeasure;
	private String emptyText;

	/**
	 * lineColor strokes the borders and grid lines; fillColor fills the box backgrounds.
	 */
	private final int lineColor = 0xFF343434;
	private final int fillColor = 0xFF040505;

	private Bounds priceRect; // 價量圖四個角所包圍的矩形
	private Bounds volumeRect; // 成交量圖四個角所包圍的矩形
	/**
	 * In VOLUME_OUT mode this also covers the max-volume label. It sets the left margin of both
	 * boxes, because priceRect.x1 is padding + labelWidth + gapX.
	 */
	private int labelWidth; // 價量圖價格座標標籤的最大寬
	private int labelHeight; // 價量圖價格座標標籤的最大高
	private String volumeUnitText; // 單位文字
	private long volumeUnit; // 預設為 1
	private String rangeText; // 左上角顯示的文字
	private final boolean interactive = false;

	private VolumeType volumeType; // default
	private TimeType timeType; // default

	private STKItem item; // stockInfo
	private Chart2Data chartData; // 由主類設置價量圖資料。
	private GestureDetector gestureDetector;

	private String zeroPercentText = "0.00%";
	/**
	 * zero is the fallback reference price in setItem; hundred turns a ratio into a percentage in
	 * drawPriceLabels.
	 */
	private BigDecimal zero = BigDecimal.valueOf(0);
	private BigDecimal two = BigDecimal.valueOf(2);
	private BigDecimal hundred = BigDecimal.valueOf(100);
	/**
	 * Base price for the percentage column beside the price lines; while it is zero, that column
	 * is not drawn.
	 */
	private BigDecimal referenceValue;
	private Rect textBounds;// 儲存 getTextBounds 的結果
	private float padding = 5; // view 左右上下所預留的空間
	private int gapX = 5; // horizontal space between the price labels and the price box
	private int gapTop = 5; // vertical space between the boxes and the time labels
	private int gapRight = 5; // space between the boxes and the labels beside them
	/**
	 * Recomputed as box width / totalCount by drawPriceCurve and drawTimeLabels.
	 */
	private float xStep;
	private float textSize = 12.0f;
	private LinearGradient fillGradient; // 漸層色
	private float gradientKey;
	private Path path;
	private DoubleClickListener doubleClickListener;

	/**
	 * setChartData sets this to false, and measureText sets it to true, so label sizes are
	 * measured once per data set.
	 */
	private boolean layoutDone; // true 表示已經測量過文字所佔空間
	private boolean isSpecial; // true 時以 NumberFormatUtil 繪製價格標籤

	private BigDecimal topValue; // 價量圖最上面 (第一條線) 所對應的價格
	private BigDecimal bottomValue; // 最後一條線的價格
	/**
	 * The middle value is derived from the average of chartData.topPrice and bottomPrice
	 * (doubles), not from the two price texts.
	 */
	private BigDecimal midValueBig; // 價量圖第三條線的價格
	private BigDecimal midValue; // 測量時取自 midValueBig
	private BigDecimal upperValue; // 測量時取自 topValue
	private BigDecimal lowerValue; // 測量時取自 bottomValue
	/**
	 * drawPriceCurve uses these to map a price to a y position. floatValue rounds to float
	 * precision first, so they are approximate for long values.
	 */
	private double upperFloat; // upperValue 的 double 值，計算用
	private double lowerFloat; // lowerValue 的 double 值，計算用
	private double midFloat;

	/**
	 * In drawTimeLabels, this width also sets the minimum spacing between time labels.
	 */
	private int periodWidth; // 底部座標軸標籤“xx”或“xxxx”最大的寬
	private int periodHeight; // 底部座標軸標籤“xx”或“xxxx”最大的高
	private float rangeTextWidth;
	private int viewWidth; // view 的寬
	private int viewHeight; // view 的高
	/**
	 * In both layouts, the filled background and outer border run from volumeTop to volumeBottom.
	 * The top and bottom price lines of priceRect lie inside that span, inset by label heights.
	 */
	private float volumeTop, volumeBottom; // 價量圖外框上下緣的 y 座標
	/**
	 * Scale of the formatted lastPrice, set in setItem; it is 0 when the item is null or the price
	 * does not parse.
	 */
	private int decimalScale; // info.price scale
	private boolean showPeriod; // true to show rangeText on top left corner
	private boolean showRange; // 是否顯示振幅
	private float lineWidth = 1.0f;
	private float emptyTextSize = 16f;

	/**
	 * Only a Context constructor exists, so the view is built from code; layout inflation would
	 * also need a constructor taking an AttributeSet.
	 */
	public DiagramChart(Context context) {
		super(context);
		this.emptyText = "";
		initialize();
	}

	/**
	 * Fills labelWidth and labelHeight with the larger of the formatted top and bottom price
	 * labels, and with the max-volume label in VOLUME_OUT mode. It also sets periodWidth and
	 * periodHeight from a sample time label, and rangeTextWidth from a sample percentage. It
	 * requires item and the three price values from setChartData to be non-null.
	 */
	private void measureText() {
		layoutDone = true;
		// Reset so alignment, color or size left by an earlier draw does not change the
		// measurements.
		textPaint.reset();
		textPaint.setTextSize(textSize);

		upperValue = topValue;
		lowerValue = bottomValue;
		midValue = midValueBig;
		midFloat = midValue.floatValue();
		upperFloat = upperValue.floatValue();
		lowerFloat = lowerValue.floatValue();

		// NumberFormatUtil first measures the formatted label at the full text size. The label is
		// then shrunk so the special-item labels take less height than plain ones.
		if (isSpecial) {
			float textSize = this.textSize;
			NumberFormatUtil.measure(NumberUtil.formatPrice(item.marketType, upperValue.toPlainString()), item, this.textSize, textPaint, textMeasure, null);
			labelWidth = textMeasure.width;
			labelHeight = textMeasure.height;
			// 縮小字級直到高度不超過原本的 3/4
			int maxHeight = (labelHeight * 3) / 4;
			// Each pass lowers the size by one and remeasures upperValue's plain string, not the
			// formatted one. For example, a full-size height of 16 gives maxHeight 12, and the
			// loop stops at the first size whose height is 12 or less.
			while (labelHeight > maxHeight) {
				textSize = textSize - 1;
				NumberFormatUtil.measure(upperValue.toPlainString(), item, textSize, textPaint, textMeasure, null);
				labelWidth = textMeasure.width;
				labelHeight = textMeasure.height;
			}
			// Keeps the top label's final size, because measuring the bottom label overwrites the
			// same fields.
			int labelHeight1 = labelHeight;
			int labelWidth1 = labelWidth;

			// The bottom label starts again from the full text size, not from the size the top
			// label shrank to.
			textSize = this.textSize;
			NumberFormatUtil.measure(NumberUtil.formatPrice(item.marketType, lowerValue.toPlainString()), item, this.textSize, textPaint, textMeasure, null);
			labelWidth = textMeasure.width;
			labelHeight = textMeasure.height;
			maxHeight = (labelHeight * 3) / 4;
			while (labelHeight > maxHeight) {
				textSize = textSize - 1;
				NumberFormatUtil.measure(lowerValue.toPlainString(), item, textSize, textPaint, textMeasure, null);
				labelWidth = textMeasure.width;
				labelHeight = textMeasure.height;
			}

			// Each dimension keeps the larger of the two labels, so one column width fits both.
			labelWidth = labelWidth1 > labelWidth ? labelWidth1 : labelWidth;
			labelHeight = labelHeight1 > labelHeight ? labelHeight1 : labelHeight;
		} else {
			String text;
			// For market types "03" and "04", the top label is measured as the plain number; the
			// bottom label below always goes through formatPrice.
			if (item.marketType != null && (item.marketType.equals("03") || item.marketType.equals("04"))) {
				text = upperValue.toPlainString();
			} else {
				text = NumberUtil.formatPrice(item.marketType, upperValue.toPlainString());
			}
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			labelWidth = textBounds.width();
			labelHeight = textBounds.height();
			text = NumberUtil.formatPrice(item.marketType, lowerValue.toPlainString());
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			if (textBounds.width() > labelWidth) {
				labelWidth = textBounds.width();
			}
			if (textBounds.height() > labelHeight) {
				labelHeight = textBounds.height();
			}
		}
		if (textBounds.height() > labelHeight) {
			labelHeight = textBounds.height();
		}

		// In VOLUME_OUT mode the max-volume label shares the left label column, so it may widen
		// labelWidth.
		if (volumeType == VolumeType.VOLUME_OUT) {
			String temp = NumberUtil.formatVolume(getContext(), item.marketType, String.valueOf(chartData.maxVolume));
			textPaint.getTextBounds(temp, 0, temp.length(), textBounds);
			if (textBounds.width() > labelWidth) {
				labelWidth = textBounds.width();
			}
			if (textBounds.height() > labelHeight) {
				labelHeight = textBounds.height();
			}
		}

		textPaint.setTextSize(textSize);
		String temp;
		// "00" stands in for month numbers and "0000" for years, as the widest expected label for
		// each time type.
		if (timeType == TimeType.MONTH) {
			temp = "00";
			textPaint.getTextBounds(temp, 0, temp.length(), textBounds);
		} else {
			temp = "0000";
			textPaint.getTextBounds(temp, 0, temp.length(), textBounds);
		}
		periodWidth = textBounds.width();
		periodHeight = textBounds.height();

		// "+999.99%" sizes the column that showRange reserves to the right of the price box.
		temp = "+999.99%";
		textPaint.getTextBounds(temp, 0, temp.length(), textBounds);
		rangeTextWidth = textBounds.width();
	}

	/**
	 * 畫外框及上下邊線，有成交量圖時另畫成交量外框。
	 * 
	 * @param canvas
	 */
	private void drawBoxes(Canvas canvas) {
		linePaint.reset();
		linePaint.setColor(lineColor);
		linePaint.setStyle(Paint.Style.STROKE);

		// This is the height left for the boxes after padding above and below, the time-label row
		// and two gaps. For example, with viewHeight 300, periodHeight 10 and the default gaps and
		// padding of 5: 300-5-10-5-10 = 270. VOLUME_OUT then splits this into graphHeight 180 and
		// volumeHeight 90.
		float minusHeight = viewHeight - gapRight - periodHeight - gapTop - padding * 2;
		// A separate volume box is laid out only when VOLUME_OUT is set and maxVolume is nonzero,
		// the same test onDraw uses before drawVolumeLabels.
		if (volumeType == VolumeType.VOLUME_OUT && chartData.maxVolume != 0) {
			float graphHeight = minusHeight * 2.0f / 3;
			float volumeHeight = minusHeight / 3.0f;
			volumeTop = padding;
			volumeBottom = padding + graphHeight;

			// 1. price
			priceRect.x1 = padding + labelWidth + gapX;
			// The top price line is inset one label height below the outer border at volumeTop.
			priceRect.y1 = padding + labelHeight;

			// With showRange, rangeTextWidth is taken from the right side for the percentage
			// column.
			if (showRange) {
				priceRect.x2 = viewWidth - padding - rangeTextWidth;
			} else {
				priceRect.x2 = viewWidth - padding;
			}
			priceRect.y2 = priceRect.y1;

			priceRect.x4 = priceRect.x1;
			// The bottom price line sits two label heights above the bottom of the graph area,
			// using 3/4 label height for special items. For example: y1 = 5+16 = 21, graphHeight
			// 180 and labelHeight 16 give y4 = 21+180-32 = 169, while volumeBottom is 185.
			priceRect.y4 = priceRect.y1 + graphHeight - (isSpecial ? ((labelHeight * 3) / 4) : labelHeight) * 2;
			priceRect.x3 = priceRect.x2;
			priceRect.y3 = priceRect.y4;

			// 2. draw graph space
			linePaint.setColor(fillColor);
			linePaint.setStyle(Paint.Style.FILL);
			// The background spans the whole outer box from volumeTop to volumeBottom, not only
			// the area between the price lines.
			canvas.drawRect(priceRect.x4, volumeTop, priceRect.x3, volumeBottom, linePaint);

			// 3. draw graph border
			linePaint.setColor(lineColor);
			linePaint.setStyle(Paint.Style.STROKE);
			path.reset();
			path.moveTo(priceRect.x1, volumeTop); // 左上
			path.lineTo(priceRect.x2, volumeTop); // 右上
			path.lineTo(priceRect.x3, volumeBottom); // 右下
			path.lineTo(priceRect.x4, volumeBottom); // 左下
			path.close();
			canvas.drawPath(path, linePaint);

			// 4. volume
			volumeRect.x1 = priceRect.x4;
			// The volume box starts gapRight plus one label height below the bottom price line.
			// Continuing the example: 169+5+16 = 190 for the top, and 190+5+90 = 285 for the
			// bottom.
			volumeRect.y1 = priceRect.y4 + gapRight + (isSpecial ? ((labelHeight * 3) / 4) : labelHeight);
			volumeRect.x2 = priceRect.x3;
			volumeRect.y2 = volumeRect.y1;
			volumeRect.x4 = volumeRect.x1;
			volumeRect.y4 = volumeRect.y1 + gapRight + volumeHeight;
			volumeRect.x3 = volumeRect.x2;
			volumeRect.y3 = volumeRect.y4;
			// 5. draw volume space
			linePaint.setColor(fillColor);
			linePaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(volumeRect.x4, volumeRect.y1, volumeRect.x3, volumeRect.y3, linePaint);

			// 6. draw volume border
			linePaint.setColor(lineColor);
			linePaint.setStyle(Paint.Style.STROKE);
			path.reset();
			path.moveTo(volumeRect.x1, volumeRect.y1);
			path.lineTo(volumeRect.x2, volumeRect.y2);
			path.lineTo(volumeRect.x3, volumeRect.y3);
			path.lineTo(volumeRect.x4, volumeRect.y4);
			path.close();
			canvas.drawPath(path, linePaint);
		} else { // 沒有獨立的成交量圖
			volumeTop = padding;
			// Leaves the bottom strip for time labels. For example, viewHeight 300 gives 300-10-5
			// = 285, and the bottom price line is at 285-16 = 269.
			volumeBottom = viewHeight - periodHeight - padding;

			// 1. calculate
			priceRect.x1 = padding + labelWidth + gapX;
			priceRect.y1 = padding + labelHeight;
			if (showRange) {
				priceRect.x2 = viewWidth - padding - rangeTextWidth;
			} else {
				priceRect.x2 = viewWidth - padding;
			}
			priceRect.y2 = priceRect.y1;

			priceRect.x4 = priceRect.x1;
			priceRect.y4 = volumeBottom - labelHeight;
			priceRect.x3 = priceRect.x2;
			priceRect.y3 = priceRect.y4;

			// 2. draw area
			linePaint.setColor(fillColor);
			linePaint.setStyle(Paint.Style.FILL);

			canvas.drawRect(priceRect.x4, volumeTop, priceRect.x3, volumeBottom, linePaint);
			// 3. draw border
			linePaint.setColor(lineColor);
			linePaint.setStyle(Paint.Style.STROKE);
			path.reset();
			path.moveTo(priceRect.x1, volumeTop);
			path.lineTo(priceRect.x2, volumeTop);
			path.lineTo(priceRect.x3, volumeBottom);
			path.lineTo(priceRect.x4, volumeBottom);
			path.close();
			canvas.drawPath(path, linePaint);
		}

		// draw top border
		canvas.drawLine(priceRect.x1, priceRect.y1, priceRect.x2, priceRect.y2, linePaint);
		// draw bottom border
		canvas.drawLine(priceRect.x4, priceRect.y4, priceRect.x3, priceRect.y3, linePaint);

		// The gradient runs from the top price line to volumeBottom and is kept between draws. A
		// new one is built when fillGradient is null or when gradientKey no longer equals
		// volumeBottom - priceRect.y1.
		if (fillGradient == null || (volumeBottom - priceRect.y1) != gradientKey) {
			gradientKey = priceRect.y3 - priceRect.y1;
			fillGradient = new LinearGradient(0, priceRect.y1, 0, volumeBottom, new int[] {
					Color.argb(0x99, 0xEA, 0x60, 0x00), Color.argb(0x19, 0xEA, 0x60, 0x00) }, new float[] { 0.0f,
					1.0f }, Shader.TileMode.CLAMP);
		}
	}

	/**
	 * 畫價格標籤及橫線。
	 * 
	 * @param canvas
	 */
	private void drawPriceLabels(Canvas canvas) {
		linePaint.reset();
		// Right alignment makes every price label end at priceRect.x1 - gapX, next to the box.
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setTextSize(textSize);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		// 最上面一條線
		String scrText = "";
		if (isSpecial) {
			scrText = NumberUtil.formatPrice(item.marketType, upperValue.toPlainString());
			NumberFormatUtil.drawText(canvas, scrText, item, priceRect.x1 - labelWidth - gapX, priceRect.y1, labelWidth,
					labelHeight, textSize, textPaint, 5);
		} else {
			scrText = NumberUtil.formatPrice(item.marketType, upperValue.toPlainString());
			// The baseline is one label height below the top line, so the text hangs just under
			// it.
			canvas.drawText(scrText, priceRect.x1 - gapX, priceRect.y1 + labelHeight, textPaint);
		}
		// The percentage column needs a nonzero reference price, because referenceValue is the
		// divisor below.
		if (showRange && referenceValue.compareTo(BigDecimal.ZERO) != 0) {
			textPaint.setTextSize(textSize);
			textPaint.setColor(Color.WHITE);
			if (upperValue.compareTo(referenceValue) > 0) {
				BigDecimal scrDecimal;
				int gData = 4;
				// The ratio to the reference is truncated to 4 decimals, times 100, then cut to 2
				// decimals. For example, 103.456 against 100 gives 0.0345, then 3.4500, then
				// "+3.45%". The branch below uses reference minus value, so both signs truncate
				// toward zero.
				scrDecimal = upperValue.subtract(referenceValue).divide(referenceValue, gData, RoundingMode.DOWN);
				scrDecimal = scrDecimal.multiply(hundred);
				scrDecimal = scrDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				scrText = "+" + scrDecimal.toPlainString() + "%";
			} else if (upperValue.compareTo(referenceValue) < 0) {
				BigDecimal scrDecimal;
				int gData = 4;
				scrDecimal = referenceValue.subtract(upperValue).divide(referenceValue, gData, RoundingMode.DOWN);
				scrDecimal = scrDecimal.multiply(hundred);
				scrDecimal = scrDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				scrText = "-" + scrDecimal.toPlainString() + "%";
			} else {
				scrText = zeroPercentText;
			}
			if (scrText != null) {
				scrText = NumberUtil.formatPrice(item.marketType, scrText);
				NumberFormatUtil.drawTextInRect(getContext(), priceRect.x2 + gapRight, priceRect.y2 - 2,
						priceRect.x2 + rangeTextWidth + gapRight, priceRect.y2 + (labelHeight) + 2, canvas, textSize,
						textPaint, scrText, 5);
			}
		}
		// 橫線1
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(lineColor);
		// The second line's price is the top price minus half of (top - middle), truncated to the
		// top price's scale. For example, top 110 and middle 100 give ly 5 and a label of 105.
		BigDecimal ly = upperValue.subtract(midValue);
		ly = ly.divide(BigDecimal.valueOf(2), upperValue.scale(), RoundingMode.DOWN);
		// This is a quarter of the distance between the top and bottom price lines. The second
		// line is one quarter below the top, and the fourth line is one quarter below the middle.
		float y1 = (priceRect.y4 - priceRect.y1) / 2.0f / 2;
		BigDecimal bt = upperValue;
		textPaint.setTextSize(textSize);
		bt = bt.subtract(ly);
		float y_ = priceRect.y1 + y1;
		if (isSpecial) {
			scrText = NumberUtil.formatPrice(item.marketType, bt.toPlainString());
			NumberFormatUtil.drawText(canvas, scrText, item, priceRect.x1 - labelWidth - gapX, y_ - labelHeight / 2,
					labelWidth, labelHeight, textSize, textPaint, 5);
		} else {
			// Here the label is the plain number of bt, without formatPrice, unlike the top and
			// bottom labels.
			canvas.drawText(bt.toPlainString(), priceRect.x1 - gapX, y_ + labelHeight / 2, textPaint);
		}
		canvas.drawLine(priceRect.x1, y_, priceRect.x2, y_, linePaint);
		if (showRange && referenceValue.compareTo(BigDecimal.ZERO) != 0) {
			textPaint.setTextSize(textSize);
			textPaint.setColor(Color.WHITE);
			if (bt.compareTo(referenceValue) > 0) {
				BigDecimal scrDecimal;
				int gData = 4;
				scrDecimal = bt.subtract(referenceValue).divide(referenceValue, gData, RoundingMode.DOWN);
				scrDecimal = scrDecimal.multiply(hundred);
				scrDecimal = scrDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				scrText = "+" + scrDecimal.toPlainString() + "%";
			} else if (bt.compareTo(referenceValue) < 0) {
				BigDecimal scrDecimal;
				int gData = 4;
				scrDecimal = referenceValue.subtract(bt).divide(referenceValue, gData, RoundingMode.DOWN);
				scrDecimal = scrDecimal.multiply(hundred);
				scrDecimal = scrDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				scrText = "-" + scrDecimal.toPlainString() + "%";
			} else {
				scrText = zeroPercentText;
			}
			if (scrText != null) {
				scrText = NumberUtil.formatPrice(item.marketType, scrText);
				NumberFormatUtil.drawTextInRect(getContext(), priceRect.x2 + gapRight, y_ - labelHeight / 2, priceRect.x2
						+ rangeTextWidth + gapRight, y_ + (labelHeight / 2), canvas, textSize, textPaint, scrText,
						5);
			}
		}
		// 橫線2 middle
		textPaint.setTextSize(textSize);
		// The middle line is halfway between the top and bottom lines and carries midValue.
		y_ = (priceRect.y1 + priceRect.y4) / 2;
		if (isSpecial) {
			scrText = NumberUtil.formatPrice(item.marketType, midValue.toPlainString());
			NumberFormatUtil.drawText(canvas, scrText, item, priceRect.x1 - labelWidth - gapX, y_ - (labelHeight / 2),
					labelWidth, labelHeight, textSize, textPaint, 5);
		} else {
			canvas.drawText(midValue.toPlainString(), priceRect.x1 - gapX, y_ + (labelHeight / 2), textPaint);
		}
		canvas.drawLine(priceRect.x1, y_, priceRect.x2, y_, linePaint);
		if (showRange && referenceValue.compareTo(BigDecimal.ZERO) != 0) {
			textPaint.setTextSize(textSize);
			textPaint.setColor(Color.WHITE);
			if (midValue.compareTo(referenceValue) > 0) {
				BigDecimal scrDecimal;
				int gData = 4;
				scrDecimal = midValue.subtract(referenceValue).divide(referenceValue, gData, RoundingMode.DOWN);
				scrDecimal = scrDecimal.multiply(hundred);
				scrDecimal = scrDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				scrText = "+" + scrDecimal.toPlainString() + "%";
			} else if (midValue.compareTo(referenceValue) < 0) {
				BigDecimal scrDecimal;
				int gData = 4;
				scrDecimal = referenceValue.subtract(midValue).divide(referenceValue, gData, RoundingMode.DOWN);
				scrDecimal = scrDecimal.multiply(hundred);
				scrDecimal = scrDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				scrText = "-" + scrDecimal.toPlainString() + "%";
			} else {
				scrText = zeroPercentText;
			}
			if (scrText != null) {
				scrText = NumberUtil.formatPrice(item.marketType, scrText);
				NumberFormatUtil.drawTextInRect(getContext(), priceRect.x2 + gapRight, y_ - labelHeight / 2, priceRect.x2
						+ rangeTextWidth + gapRight, y_ + (labelHeight / 2), canvas, textSize, textPaint, scrText,
						5);
			}
		}
		// 橫線3
		ly = midValue.subtract(lowerValue);
		ly = ly.divide(BigDecimal.valueOf(2), midValue.scale(), RoundingMode.DOWN);
		bt = midValue;
		y_ = (priceRect.y1 + priceRect.y4) / 2;
		textPaint.setTextSize(textSize);
		bt = bt.subtract(ly);
		y_ = y_ + y1;
		if (isSpecial) {
			scrText = NumberUtil.formatPrice(item.marketType, bt.toPlainString());
			NumberFormatUtil.drawText(canvas, scrText, item, priceRect.x1 - labelWidth - gapX, y_ - labelHeight / 2,
					labelWidth, labelHeight, textSize, textPaint, 5);
		} else {
			canvas.drawText(bt.toPlainString(), priceRect.x1 - gapX, y_ + labelHeight / 2, textPaint);
		}
		canvas.drawLine(priceRect.x1, y_, priceRect.x2, y_, linePaint);

		if (showRange && referenceValue.compareTo(BigDecimal.ZERO) != 0) {
			textPaint.setTextSize(textSize);
			textPaint.setColor(Color.WHITE);
			if (bt.compareTo(referenceValue) > 0) {
				BigDecimal scrDecimal;
				int gData = 4;
				scrDecimal = bt.subtract(referenceValue).divide(referenceValue, gData, RoundingMode.DOWN);
				scrDecimal = scrDecimal.multiply(hundred);
				scrDecimal = scrDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				scrText = "+" + scrDecimal.toPlainString() + "%";
			} else if (bt.compareTo(referenceValue) < 0) {
				BigDecimal scrDecimal;
				int gData = 4;
				scrDecimal = referenceValue.subtract(bt).divide(referenceValue, gData, RoundingMode.DOWN);
				scrDecimal = scrDecimal.multiply(hundred);
				scrDecimal = scrDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				scrText = "-" + scrDecimal.toPlainString() + "%";
			} else {
				scrText = zeroPercentText;
			}
			if (scrText != null) {
				scrText = NumberUtil.formatPrice(item.marketType, scrText);
				NumberFormatUtil.drawTextInRect(getContext(), priceRect.x2 + gapRight, y_ - labelHeight / 2, priceRect.x2
						+ rangeTextWidth + gapRight, y_ + (labelHeight / 2), canvas, textSize, textPaint, scrText,
						5);
			}
		}
		// 橫線4
		textPaint.setTextSize(textSize);
		if (isSpecial) {
			scrText = NumberUtil.formatPrice(item.marketType, lowerValue.toPlainString());
			NumberFormatUtil.drawText(canvas, scrText, item, priceRect.x4 - labelWidth - gapX, priceRect.y4 - labelHeight,
					labelWidth, labelHeight, textSize, textPaint, 5);
		} else {
			scrText = NumberUtil.formatPrice(item.marketType, lowerValue.toPlainString());
			// The baseline is on the bottom line itself, so this label sits just above it,
			// mirroring the top label.
			canvas.drawText(scrText, priceRect.x4 - gapX, priceRect.y4, textPaint);
		}

		if (showRange && referenceValue.compareTo(BigDecimal.ZERO) != 0) {
			textPaint.setTextSize(textSize);
			textPaint.setColor(Color.WHITE);
			if (lowerValue.compareTo(referenceValue) > 0) {
				BigDecimal scrDecimal;
				// Like the other lines, this division keeps 4 digits. For example, a ratio of
				// 0.0345 gives "3.45%".
				int gData = 4;
				scrDecimal = lowerValue.subtract(referenceValue).divide(referenceValue, gData, RoundingMode.DOWN);
				scrDecimal = scrDecimal.multiply(hundred);
				scrDecimal = scrDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				scrText = "+" + scrDecimal.toPlainString() + "%";
			} else if (lowerValue.compareTo(referenceValue) < 0) {
				BigDecimal scrDecimal;
				int gData = 4;
				scrDecimal = referenceValue.subtract(lowerValue).divide(referenceValue, gData, RoundingMode.DOWN);
				scrDecimal = scrDecimal.multiply(hundred);
				scrDecimal = scrDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				scrText = "-" + scrDecimal.toPlainString() + "%";
			} else {
				scrText = zeroPercentText;
			}
			if (scrText != null) {
				scrText = NumberUtil.formatPrice(item.marketType, scrText);
				NumberFormatUtil.drawTextInRect(getContext(), priceRect.x3 + gapRight, priceRect.y4 - labelHeight, priceRect.x3
						+ gapX + rangeTextWidth, priceRect.y4 + 2, canvas, textSize, textPaint, scrText,
						5);
			}
		}
	}

	/**
	 * draw price curve with fill color. region between the curve and minimum
	 * 
	 * @param canvas
	 */
	private void drawPriceCurve(Canvas canvas) {
		linePaint.reset();
		path.reset();
		linePaint.setColor(0xFFEA6000);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(lineWidth);

		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.YELLOW);

		float graphWidth = priceRect.x2 - priceRect.x1;
		float graphHeight = priceRect.y4 - priceRect.y1;
		// Point i is placed at i/totalCount of the width. If there are fewer prices than
		// totalCount, the right part of the box stays empty.
		xStep = graphWidth / chartData.totalCount;

		float x = 0;
		float y = 0;
		float baseX = 0;
		int i = 0;
		for (double temp : chartData.prices) {
			x = priceRect.x1 + i / (float) chartData.totalCount * graphWidth;
			// upperFloat maps to the top line and lowerFloat to the bottom line. For example, with
			// upper 110, lower 90 and height 200, a price of 105 lands 50 below priceRect.y1.
			// Prices outside that range plot outside the lines.
			y = priceRect.y1 + (float) ((upperFloat - temp) / (upperFloat - lowerFloat) * graphHeight);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			// The x of the last point is kept so the fill can drop straight down from the end of
			// the curve.
			if (i == chartData.prices.size() - 1) {
				baseX = x;
			}
			// chartData.labels must hold at least as many entries as prices, or get(i) throws.
			textPaint.getTextBounds(chartData.labels.get(i), 0, chartData.labels.get(i).length(), textBounds);
			i += 1;
		}
		canvas.drawPath(path, linePaint); // draw curve

		// The same path, already stroked as the curve, is extended down to the bottom line and
		// back to x4, then closed. This fills the area under the curve with the gradient.
		linePaint.setShader(fillGradient);
		path.lineTo(baseX, priceRect.y3);
		path.lineTo(priceRect.x4, priceRect.y3);
		linePaint.setStyle(Paint.Style.FILL);
		path.close();
		canvas.drawPath(path, linePaint);
	}

	/**
	 * Walks monthCounts or yearCounts, where each entry is the number of data slots in one period.
	 * The first label comes from the first months or years entry and rises by one per period;
	 * month numbers wrap from 12 to 1. At each period start it draws a vertical grid line and a
	 * centered label. A period is skipped when it starts too close to the last label drawn.
	 */
	private void drawTimeLabels(Canvas canvas) {
		textPaint.reset();
		linePaint.reset();
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.WHITE);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(lineColor);

		float graphWidth = priceRect.x2 - priceRect.x1;
		xStep = graphWidth / chartData.totalCount;
		ArrayList<Integer> dataList;
		int month;
		if (timeType == TimeType.MONTH) {
			dataList = chartData.monthCounts;
			month = Integer.parseInt(chartData.months.get(0));
		} else {
			dataList = chartData.yearCounts;
			month = Integer.parseInt(chartData.years.get(0));
		}
		int width_pixel;
		if (timeType == TimeType.MONTH) {
			// This margin is used only in the test of whether the first label fits inside its own
			// period.
			width_pixel = periodWidth / 2;
		} else {
			width_pixel = periodWidth / 4;
		}
		float baseX = 0;
		int i = 0;
		int dataCount = 0;
		boolean bLeft = true; // false 表示第一個標籤因空間不足而未繪製
		for (int dataPass : dataList) {
			float x = priceRect.x1 + dataCount / (float) chartData.totalCount * graphWidth;
			if (i != 0) {
				// 與前一個標籤太接近時略過
				if ((baseX + (bLeft ? (periodWidth / 2) : 0)) > (x - periodWidth / 2)) {
					dataCount += dataPass;
					month += 1;
					if (timeType == TimeType.MONTH) {
						if (month > 12) {
							month -= 12;
						}
					}
					i++;
					bLeft = true;
					continue;
				}
				bLeft = true;
			}

			// The first period starts at priceRect.x1, where the box border already stands.
			if (i != 0) {
				canvas.drawLine(x, volumeTop, x, volumeBottom, linePaint);
			}
			if (volumeType == VolumeType.VOLUME_OUT && chartData.maxVolume != 0) {
				// In the volume box, the grid line is drawn for the first period as well.
				canvas.drawLine(x, volumeRect.y1, x, volumeRect.y4, linePaint);
				if (i != 0) {
					// A label is dropped when its right half would pass the view's right edge.
					if ((x + periodWidth / 2) <= viewWidth) {
						canvas.drawText(String.valueOf(month), x, volumeRect.y4 + periodHeight + gapTop, textPaint);
					}
				} else if ((periodWidth) < ((((float) (dataCount + dataPass)) / chartData.totalCount * graphWidth) - width_pixel)) {
					canvas.drawText(String.valueOf(month), x, volumeRect.y4 + periodHeight + gapTop, textPaint);
				} else {
					bLeft = false;
				}
			} else if (i != 0) {
				if ((x + periodWidth / 2) <= viewWidth) {
					canvas.drawText(String.valueOf(month), x, volumeBottom + periodHeight + gapTop, textPaint);
				}
			} else if ((periodWidth) < ((((float) (dataCount + dataPass)) / chartData.totalCount * graphWidth) - width_pixel)) {
				canvas.drawText(String.valueOf(month), x, volumeBottom + periodHeight + gapTop, textPaint);
			} else {
				bLeft = false;
			}
			dataCount += dataPass;
			month += 1;
			if (timeType == TimeType.MONTH) {
				if (month > 12) {
					month -= 12;
				}
			}
			i++;
			baseX = x;
		}
	}

	/**
	 * 畫成交量標籤
	 * 
	 * @param canvas
	 */
	private void drawVolumeLabels(Canvas canvas) {
		// Called only in VOLUME_OUT mode with a nonzero maxVolume. The max volume is labelled at
		// the top of the volume box, with one grid line at half height.
		linePaint.reset();

		long step = 0;
		float stepY = (volumeRect.y4 - volumeRect.y1) / 2.0f;
		textPaint.setColor(0xFFF9F9F8);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setTextSize(textSize);
		linePaint.setColor(lineColor);

		long vol;
		if (chartData.maxVolume > 0) {
			// The middle volume line is labelled with max minus a half, e.g. maxVolume 1000
			// gives step 500 and a label of 500. A maxVolume below 2 gives step 0, and the middle
			// label is then left out.
			step = chartData.maxVolume / 2;
			vol = chartData.maxVolume;

			String temp = NumberUtil.formatVolume(getContext(), item.marketType, String.valueOf(chartData.maxVolume));
			// This label box fills the left label column, level with the top edge of the volume
			// box.
			NumberFormatUtil.drawTextInRect(getContext(), volumeRect.x1 - gapRight - labelWidth, volumeRect.y1, volumeRect.x1
					- gapRight, volumeRect.y1 + labelHeight, canvas, textSize, textPaint, temp, 5);
		} else {
			vol = 0;
		}
		canvas.drawLine(volumeRect.x1, volumeRect.y1 + stepY, volumeRect.x2, volumeRect.y1 + stepY, linePaint);
		if (step != 0) {
			NumberFormatUtil.drawTextInRect(getContext(), volumeRect.x1 - gapRight - labelWidth, volumeRect.y1 + stepY
					- (labelHeight / 2), volumeRect.x1 - gapRight, volumeRect.y1 + stepY + (labelHeight / 2), canvas,
					textSize, textPaint, NumberUtil.formatVolume(getContext(), item.marketType, String.valueOf(vol - step)),
					5);
		}
	}

	/**
	 * 畫 volume bars。
	 * 
	 * @param canvas
	 */
	private void drawVolumeBars(Canvas canvas) {
		// Each volume is drawn as a vertical line at the same x as the matching price point,
		// scaled by volume / maxVolume.
		linePaint.reset();
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		float width = priceRect.x2 - priceRect.x1;
		float height, baseY;
		if (volumeType == VolumeType.VOLUME_IN) {
			// With VOLUME_IN, bars rise from the outer bottom edge, and the maximum volume reaches
			// half the height between the top and bottom price lines.
			height = (priceRect.y4 - priceRect.y1) / 2.0f;
			baseY = volumeBottom;
			linePaint.setColor(0xFF094F65);
		} else {
			baseY = volumeRect.y4;
			height = baseY - volumeRect.y1;
			linePaint.setColor(0xFF00B3EE);
		}

		float xStart;
		int i = 0;
		for (long volume : chartData.volumes) {
			xStart = priceRect.x1 + i / (float) chartData.totalCount * width;

			canvas.drawLine(xStart, baseY, xStart, baseY - (float) ((double) (float) volume / chartData.maxVolume) * height, linePaint);
			i++;
		}

	}

	/**
	 * Allocates the reusable paints, path, rects and detector once. The defaults are VOLUME_IN and
	 * MONTH.
	 */
	private void initialize() {
		linePaint = new Paint();
		textPaint = new Paint();
		textBounds = new Rect();
		textMeasure = new TextMetrics();
		path = new Path();
		priceRect = new Bounds();
		volumeRect = new Bounds();

		volumeUnit = 1;
		volumeType = VolumeType.VOLUME_IN; // default
		timeType = TimeType.MONTH; // default

		gestureDetector = new GestureDetector(getContext(), new DoubleTapDetector());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		linePaint.setShader(null);

		// isSpecial is read on every draw, while label sizes are remeasured only after
		// setChartData.
		isSpecial = ConfigLoader.isSpecialItem(getContext(), item);
		viewWidth = getWidth();
		viewHeight = getHeight();

		if (chartData == null) { // draw emptyText
			textPaint.reset();
			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(emptyTextSize);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(Color.WHITE);
			canvas.drawText(emptyText, viewWidth / 2, viewHeight / 2, textPaint);
			return;
		} else if (layoutDone == false) {
			measureText();
		}

		// drawBoxes must run first, because it fills priceRect, volumeRect, volumeTop,
		// volumeBottom and fillGradient for every later step. The bars are drawn before the curve
		// so the curve lies on top.
		drawBoxes(canvas); // 畫外框及上下邊線

		// 繪製價格標籤及橫線
		drawPriceLabels(canvas);

		if (volumeType == VolumeType.VOLUME_OUT) {
			if (chartData.maxVolume != 0) {
				drawVolumeLabels(canvas);
			}
		}

		// 繪製時間標籤
		drawTimeLabels(canvas);

		if (chartData.volumes != null && !chartData.volumes.isEmpty()) {
			drawVolumeBars(canvas);
		}

		// 繪製價量線
		drawPriceCurve(canvas);

		// rangeText is drawn in the top-left corner inside the price box.
		if (showPeriod && rangeText != null) {
			textPaint.reset();
			textPaint.setColor(Color.WHITE);
			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(textSize);
			textPaint.getTextBounds(rangeText, 0, rangeText.length(), textBounds);
			canvas.drawText(rangeText, priceRect.x1 + 5, volumeTop + textBounds.height() + 5, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, and its result decides whether the view
		// consumes the event.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * The price texts are parsed with the BigDecimal string constructor, and null text leaves that
	 * value null. All three values are truncated to decimalScale. For example, topPrice 110.5 and
	 * bottomPrice 100.25 give "105.375", which becomes 105.37 at scale 2. Clearing layoutDone
	 * makes the next draw remeasure the labels.
	 */
	public void setChartData(Chart2Data data) {
		int scale = 0;
		layoutDone = false;
		chartData = data;

		if (chartData == null) {
			topValue = null;
			bottomValue = null;
			midValueBig = null;
		} else {
			topValue = data.topPriceText == null ? null : new BigDecimal(data.topPriceText);
			if (topValue != null && topValue.scale() > 0) {
				scale = topValue.scale();
			}
			bottomValue = data.bottomPriceText == null ? null : new BigDecimal(data.bottomPriceText);
			if (bottomValue != null && bottomValue.scale() > scale) {
				scale = bottomValue.scale();
			}
			midValueBig = new BigDecimal(String.valueOf((chartData.topPrice + chartData.bottomPrice) / 2.0));
			midValueBig = midValueBig.setScale(decimalScale, RoundingMode.DOWN);
			if (topValue != null) {
				topValue = topValue.setScale(decimalScale, RoundingMode.DOWN);
			}
			if (bottomValue != null) {
				bottomValue = bottomValue.setScale(decimalScale, RoundingMode.DOWN);
			}
		}
		invalidate();
	}

	public void setEmptyText(String s) {
		emptyText = s;
	}

	public void setEmptyTextSize(float size) {
		emptyTextSize = size;
	}

	/**
	 * Does not redraw. The reference price applies at the next draw, and decimalScale applies at
	 * the next setChartData.
	 */
	public void setItem(STKItem info) {
		item = info;
		decimalScale = 0;

		if (info == null) {
			referenceValue = zero;
		} else {
			try {
				String temp = NumberUtil.formatPrice(info.marketType, info.lastPrice);
				BigDecimal bigDecimal = new BigDecimal(temp);
				// The scale comes from the formatted last price; for example, "23.45" gives 2.
				decimalScale = bigDecimal.scale();
			} catch (Exception e) {
				decimalScale = 0;
			}
			try {
				// 參考價為空或為 0 時改用 lastPrice
				String reference;
				// A null or zero reference price falls back to lastPrice. If neither parses,
				// referenceValue becomes zero, which hides the percentage column.
				if (info.referencePrice == null) {
					reference = info.lastPrice;
				} else if (new BigDecimal(info.referencePrice).compareTo(zero) == 0) {
					reference = info.lastPrice;
				} else {
					reference = info.referencePrice;
				}
				referenceValue = new BigDecimal(reference);
			} catch (Exception e) {
				referenceValue = zero;
			}
		}
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setOnDoubleClick(DoubleClickListener listener) {
		this.doubleClickListener = listener;
	}

	public void setRangeText(String text) {
		rangeText = text;
		invalidate();
	}

	public void setShowPeriod(boolean show) {
		showPeriod = show;
		invalidate();
	}

	public void setShowRange(boolean show) {
		// Does not redraw, and takes effect at the next draw.
		showRange = show;
	}

	public void setTextSize(float size) {
		// Redraws only on a change. Label sizes stay as last measured until setChartData clears
		// layoutDone.
		if (textSize != size) {
			textSize = size;
			invalidate();
		}
	}

	public void setTimeType(TimeType type) {
		// A null type or the current type is ignored. periodWidth for the new type is measured
		// only after the next setChartData.
		if (type == null || timeType == type) {
		} else {
			timeType = type;
			invalidate();
		}
	}

	public void setVolumeType(VolumeType type) {
		if (type == null || volumeType == type) {
		} else {
			volumeType = type;
			// Redraws only when there is data with a nonzero maxVolume, the only case in which
			// drawBoxes and onDraw treat the two types differently.
			if (chartData != null && chartData.maxVolume != 0) {
				invalidate();
			}
		}
	}

	public void setVolumeUnit(long unitShares) {
		// Values of zero or less are ignored, and the previous unit is kept.
		if (unitShares > 0) {
			volumeUnit = unitShares;
		}
	}

	public void setVolumeUnitText(String text) {
		volumeUnitText = text;
	}

	/**
	 * Forwards double taps to the listener set by setOnDoubleClick.
	 */
	private class DoubleTapDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (doubleClickListener != null) {
				doubleClickListener.onDoubleClick();
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}

	/**
	 * Corners are numbered clockwise from the top-left: 1 top-left, 2 top-right, 3 bottom-right, 4
	 * bottom-left. drawBoxes keeps y2 = y1, y3 = y4, x4 = x1 and x3 = x2.
	 */
	class Bounds {
	    public float x1;
		public float y1;
		public float x2;
		public float y2;

	public float x3;
		public float y3;
		public float x4;
		public float y4;
	}

	public static interface DoubleClickListener {
		public void onDoubleClick();
	}

	/**
	 * MONTH labels count up and wrap from 12 to 1; YEAR labels count up without wrapping.
	 */
	public static enum TimeType {
		YEAR, 		
		MONTH 
	}

	/**
	 * VOLUME_IN draws the bars inside the price box; VOLUME_OUT draws them in a separate box below
	 * it when maxVolume is nonzero.
	 */
	public static enum VolumeType {
		VOLUME_IN, 
		VOLUME_OUT 
	}
}
