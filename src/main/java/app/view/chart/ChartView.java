/*
 * Draws a chart of up to maxItemCount slots (twelve after resetLayout) across the screen width,
 * with bars or lines against a left value axis and an optional right one. Each setData overload
 * parses its input into per-series float arrays and visibility flags, both in reversed slot order,
 * and then calls setLeftData or setRightData. Those lay out the axis positions and build each axis
 * scale through computeAxisScale. onDraw then paints slot backgrounds, bars, line series and
 * labels in that order, all reading the same layout fields. getTouchedItem maps a touch x to a
 * slot, and the selection fields carry that slot into the next draw.
 */
package app.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import render.NumberFormatUtil;

/**
 * Layout fields are computed at construction from the screen size, not from the view's measured
 * size; only the right-axis text uses getWidth().
 */
public class ChartView extends View {

	/**
	 * Raw JSON items kept by setData(JSONObject); when non-null they let onDraw proceed even if
	 * hasRawData is false.
	 */
	protected JSONArray itemsArray;
	protected String[] itemLabels;
	
	protected int itemCount;
	/**
	 * Indexed [series][slot]. Slot 0 is the leftmost slot and holds the last data item, because
	 * every setData fills slot itemCount - 1 - i from data item i.
	 */
	protected float[][] leftValues;
	protected int leftSeriesCount;
	/**
	 * Series colours are taken by index modulo the array length, so three colours cycle over more
	 * series.
	 */
	protected int[] leftColors = new int[]{0xFF0C8BCF, 0xFFE64D3E, 0xFFFFAF00};
	protected float[][] rightValues;
	protected int rightSeriesCount;
	protected int[] rightColors = new int[]{0xFF0C8BCF, 0xFFE64D3E, 0xFFFFAF00};
	
	/**
	 * Per-series point counts read by getSelectLineItem and setSelectLineIndex; when null,
	 * setSelectLineIndex bounds the line by leftSeriesCount instead.
	 */
	protected int[] lineItemCounts;
	
	/**
	 * Number of slots laid out. resetLayout sets it to 12 before initLayout sizes the slots by it,
	 * and every setData caps itemCount at it.
	 */
	protected int maxItemCount;
	
	protected int chartWidth, chartHeight;
	protected float barAreaWidth, barAreaHeight;
	protected float sideMargin, labelSize, gapWidth, slotWidth;
	/**
	 * Y pixel of each horizontal axis position, top first; index k pairs with leftScale[k], so
	 * position 0 shows the maximum.
	 */
	protected float leftAxisPositions[];
	protected float rightAxisPositions[];
	/**
	 * Left x of each slot; a slot's centre, where line points sit, is slotStarts[j] + slotWidth /
	 * 2.
	 */
	protected float[] slotStarts;
	
	/**
	 * STACKED and SPLIT are drawn as bars in drawBars, MAX and SCALED as lines in drawLineSeries;
	 * SCALED also adds a tag with the selected value on its axis.
	 */
	final public int STYLE_STACKED = 0;
	final public int STYLE_SPLIT = 1;
	final public int STYLE_MAX = 2;
	final public int STYLE_SCALED = 3;
	
	//Formate
	final public int FORMAT_PLAIN = 0;
	/**
	 * Format types choose how drawLabels writes axis values and whether computeAxisScale pads the
	 * range (see isScaledType).
	 */
	final public int FORMAT_SIGNED = 1;
	final public int FORMAT_PERCENT = 2;
	final public int FORMAT_CURRENCY = 3;
	final public int FORMAT_DECIMAL = 4;
	final public int FORMAT_INTEGER = 5;
	final public int FORMAT_RATIO = 6;
	final public int FORMAT_TIME = 7;
	final public int FORMAT_CUSTOM = 8;
	
	
	//Colors
	final protected int backgroundColor = 0xFF171B1D;
	final protected int selectionColor = 0xFF283338;
	/**
	 * Two-decimal pattern for signed, integer, time and percent axis labels and for the selected
	 * value text.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	
	protected Context context;
	
	//left
	protected float[] leftScale = new float[7] ;
	/**
	 * leftScale above starts as seven zeros until setLeftData replaces it with position values,
	 * maximum first.
	 */
	protected int leftFormatType = FORMAT_PLAIN ;
	/**
	 * Read only when the left format is FORMAT_CUSTOM, one text per axis position.
	 */
	protected String[] leftLabels;
	/**
	 * Set by setLeftData; drawBars, drawLineSeries and drawLabels skip the left axis while false.
	 */
	protected boolean leftEnabled = false;
	protected String leftTitle = "";
	
	//right
	protected float[] rightScale = new float[7];
	protected int rightFormatType = FORMAT_PLAIN;
	protected String[] rightLabels;
	protected boolean rightEnabled = false;
	protected String rightTitle = "";
	
	//selection
	protected int selectedIndex = -1;
	/**
	 * selectedIndex above is a slot index, -1 for none; showSelection gates the highlighted slot
	 * and the value tag.
	 */
	protected boolean showSelection = true;
	
	/**
	 * Series index drawn thicker; leftHighlightFlag decides whether it refers to a left or a right
	 * series.
	 */
	protected int selectedLine = -1;
	protected boolean highlightEnabled = true;
	protected boolean leftHighlightFlag = true;
	/**
	 * Y and text of the selected slot's value, written by drawLineSeries and read by drawLabels in
	 * the same onDraw; -1 means no point was drawn in that slot.
	 */
	protected float leftSelectedY = -1;
	protected String leftSelectedText = "";
	protected float rightSelectedY = -1;
	protected String rightSelectedText = "";

	protected int leftStyle = STYLE_STACKED;
	protected int rightStyle = STYLE_STACKED;

	/**
	 * Layout is computed here, so the screen size at construction fixes slot and axis geometry.
	 */
	public ChartView(Context context) {
		super(context);
		this.context = context;
		resetLayout();
	}

	/**
	 * Order matters: drawLineSeries fills leftSelectedY and rightSelectedY, which drawLabels reads
	 * to place the value tag, and text is painted over bars and lines. Until a setData supplies
	 * data and a non-zero itemCount, only the background is drawn.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		drawBackground(canvas);
		if((itemsArray != null || hasRawData) && itemCount > 0){
			drawBars(canvas);
			
			drawLineSeries(canvas);
			drawLabels(canvas);
		}
	}
	
	/** Charts the items as lines, one per item over its values by period, the series at the index marked. */
	public void setData(List<NativeProfitLossItem> items, int[] lineColors, int selectedSeries){
		// Only the first item's data length sets the number of periods; a later item with fewer
		// values throws inside the try below, and those points stay hidden.
		if(items == null || items.isEmpty() || items.get(0).data == null){
			return;
		}
		// Example: maxItemCount 12 with 20 periods gives 12 slots; 5 periods gives 5.
		itemCount = Math.min(maxItemCount, items.get(0).data.length);
		leftSeriesCount = items.size();
		// Period labels are all blank for this input, so the bottom row shows no text.
		itemLabels = new String[itemCount];
		float[][] values = new float[leftSeriesCount][itemCount];
		leftVisible = new boolean[leftSeriesCount][itemCount];
		for(int line = 0; line < leftSeriesCount; line++){
			String[] data = items.get(line).data;
			for(int i = 0; i < itemCount; i++){
				// Slots run the other way from the data, as in setData(JSONObject): item i goes to
				// slot itemCount - 1 - i, which getTouchedItem maps back.
				itemLabels[i] = "";
				try{
					// Commas and percent signs are stripped before parsing, so "1,234.5%" becomes
					// 1234.5; a missing, null or unparsable value throws and leaves the point
					// hidden with value 0.
					values[line][itemCount - 1 - i] = Float.parseFloat(data[i].replace(",", "").replace("%", ""));
					leftVisible[line][itemCount - 1 - i] = true;
				}catch(RuntimeException e){
					// no value for this period: the point is not drawn
				}
			}
		}
		// Lets onDraw draw without itemsArray.
		hasRawData = true;
		// All items become lines against one left axis with five positions; null colours fall back
		// to the current left colours.
		setLeftData(values, lineColors != null ? lineColors : leftColors, STYLE_MAX, 5, FORMAT_PLAIN, "");
		// Runs after setLeftData so the index is checked against the new leftSeriesCount.
		setSelectLineIndex(selectedSeries);
	}

	public void setData(List<NativeProfitLossItem> items, int[] lineColors){
		// -1 selects no line.
		setData(items, lineColors, -1);
	}

	/** Sets the series colours (null keeps them) and then the data. */
	public void setData(JSONObject input, int[] leftLineColors, int[] rightLineColors){
		if(leftLineColors != null) leftColors = leftLineColors;
		if(rightLineColors != null) rightColors = rightLineColors;
		setData(input);
	}

	public void setData(JSONObject input){
		try{
			// Expects {"root":{"item":[...]}}; any other shape leaves the chart as it was.
			if(input==null || !input.has("root") || !input.getJSONObject("root").has("item")){
				return; 
			}
			JSONArray items = input.getJSONObject("root").getJSONArray("item");
			// At most maxItemCount items are read; later items are ignored.
			int count = items.length()<=maxItemCount?items.length():maxItemCount;
			String[] labels = new String[count];
			for(int i=0;i< count; i++){
				// The label is field "a" without its first three characters, stored reversed like
				// the values; with 5 items, item 0's label goes to slot 4.
				labels[count-1-i] = items.getJSONObject(i).getString("a").substring(3);
			}
			itemsArray = items;
			itemCount = count;
			itemLabels = labels;
			// Fixed shape: three left series and one right series.
			leftSeriesCount = 3;
			rightSeriesCount = 1;
			float[][] leftRawValues = new float[leftSeriesCount][itemCount];
			leftVisible = new boolean[leftSeriesCount][itemCount];
			float[][] rightRawValues = new float[rightSeriesCount][itemCount];
			rightVisible = new boolean[rightSeriesCount][itemCount];
			for(int i=0; i < itemCount;i++){
				// Fields "b" to "d" are the left series and "e" the right one; "-" leaves a point out.
				JSONObject item = itemsArray.getJSONObject(i);
				for(int line = 0; line < leftSeriesCount + rightSeriesCount; line++){
					String value = optValidString(item, String.valueOf((char) ('b' + line)));
					if(!value.equals("-")){
						try{
							float number = Float.parseFloat(value.replace(",", "").replace("%", ""));
							if(line < leftSeriesCount){
								leftRawValues[line][itemCount-1-i] = number;
								leftVisible[line][itemCount-1-i] = true;
							}else{
								rightRawValues[line - leftSeriesCount][itemCount-1-i] = number;
								rightVisible[line - leftSeriesCount][itemCount-1-i] = true;
							}
						}catch(NumberFormatException e){
							// not a number: the point is left out
						}
					}
				}
			}
			hasRawData = true;
			// Left series become split bars around a middle zero line; the right series becomes a
			// line on its own axis.
			setLeftData(leftRawValues, leftColors, STYLE_SPLIT, 5, FORMAT_PLAIN, "");
			setRightData(rightRawValues, rightColors, STYLE_MAX, 5, FORMAT_PLAIN, "");
		}catch(JSONException e){
			// Parse errors are printed and swallowed, so fields assigned before the failure keep
			// their new values.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Maps a value linearly from leftScale's last (minimum) at the bottom position to its first
	 * (maximum) at the top, then lifts it by 5dp. Example: positions 10 to 110, scale 6 to 0,
	 * value 3 gives 110 - 100 * 3 / 6 = 60, minus 5dp.
	 */
	private float leftValueToY(float value){
		return leftAxisPositions[leftAxisPositions.length-1] 
					- (leftAxisPositions[leftAxisPositions.length-1] - leftAxisPositions[0]) * (value - leftScale[leftScale.length-1]) 
					/ (leftScale[0] - leftScale[leftScale.length-1]) 
						- DisplayUtil.dpToPx(context, 5);
	}
	/**
	 * Same mapping as leftValueToY, against the right axis positions and scale.
	 */
	private float rightValueToY(float value){
		return rightAxisPositions[rightAxisPositions.length-1] 
				- (rightAxisPositions[rightAxisPositions.length-1] - rightAxisPositions[0]) * (value - rightScale[rightScale.length-1]) 
				/ (rightScale[0] - rightScale[rightScale.length-1]) 
						- DisplayUtil.dpToPx(context, 5);
	}
	/**
	 * Draws each MAX or SCALED series as dots at slot centres joined by segments, with a segment
	 * only between two adjacent visible slots, so a hidden value breaks the line. It also records
	 * the Y and two-decimal text of the value in the selected slot; with several series, the last
	 * visible one wins.
	 */
	private void drawLineSeries(Canvas canvas){
		if(leftEnabled && (leftStyle == STYLE_MAX || leftStyle == STYLE_SCALED)){
			// Cleared on each draw so no old tag is shown when the selected slot has no visible
			// point.
			leftSelectedY = -1;
			leftSelectedText = "";
			rightSelectedY = -1;
			rightSelectedText = "";
			for(int i = 0; i < leftValues.length; i++){
				Paint linePaint = new Paint();
				linePaint.setColor(leftColors[i % leftColors.length]);
				linePaint.setStyle(Style.FILL_AND_STROKE);
				linePaint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));
				Paint labelPaint = new Paint();
				labelPaint.setColor(leftColors[i % leftColors.length]);
				labelPaint.setStyle(Style.FILL_AND_STROKE);
				labelPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 1));
				// The highlighted series uses 4dp dots and 3dp segments instead of 2dp and 1dp.
				if(i == selectedLine && highlightEnabled && leftHighlightFlag){
					linePaint.setStrokeWidth(DisplayUtil.dpToPx(context, 4));
					labelPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 3));
				}
				// lastY starts at slot 0 even if that slot is hidden; it is only used for a
				// segment whose previous slot is visible, and by then that slot has set it.
				float lastY = leftValueToY(leftValues[i][0]);
				float currentY = leftValueToY(leftValues[i][0]);
				
				if(leftVisible[i][0]){
					canvas.drawCircle(slotStarts[0] + slotWidth / 2, currentY, 4, linePaint);
					if(selectedIndex == 0){
						leftSelectedY = currentY;
						leftSelectedText = decimalFormat.format(leftValues[i][0]);
					}
				}
				// Stops at the shorter of the series and the slot array, so values past
				// maxItemCount are never drawn.
				for(int j = 1; j < Math.min(leftValues[i].length,slotStarts.length); j++ ){
					if(leftVisible[i][j]){
						currentY = leftValueToY(leftValues[i][j]);
						if(j == selectedIndex){
							leftSelectedY = currentY;
							leftSelectedText = decimalFormat.format(leftValues[i][j]);
						}
						canvas.drawCircle(slotStarts[j] + slotWidth / 2, currentY, 4, linePaint);
						if(leftVisible[i][j-1]){
							canvas.drawLine(slotStarts[j-1] + slotWidth / 2, lastY, slotStarts[j] + slotWidth / 2, currentY, labelPaint);
						}
						// Updated only on visible slots; after a hidden slot it is stale, but the
						// next segment is skipped because its previous slot is hidden.
						lastY = currentY;
					}
				}
			}
		}
		// Right series use the same drawing and are highlighted only when leftHighlightFlag is
		// false.
		if(rightEnabled && (rightStyle == STYLE_MAX || rightStyle == STYLE_SCALED)){
			
			for(int i = 0; i < rightValues.length; i++){
				Paint linePaint = new Paint();
				linePaint.setColor(rightColors[i % rightColors.length]);
				linePaint.setStyle(Style.FILL_AND_STROKE);
				linePaint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));
				Paint labelPaint = new Paint();
				labelPaint.setColor(rightColors[i % rightColors.length]);
				labelPaint.setStyle(Style.FILL_AND_STROKE);
				labelPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 1));
				if(i == selectedLine && highlightEnabled && !leftHighlightFlag){
					linePaint.setStrokeWidth(DisplayUtil.dpToPx(context, 4));
					labelPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 3));
				}
				float lastY = rightValueToY(rightValues[i][0]);
				float currentY = rightValueToY(rightValues[i][0]);
				
				if(rightVisible[i][0]){
					canvas.drawCircle(slotStarts[0] + slotWidth / 2, currentY, 4, linePaint);
					if(selectedIndex == 0){
						rightSelectedY = currentY;
						rightSelectedText = decimalFormat.format(rightValues[i][0]);
					}
				}
				for(int j = 1; j < Math.min(rightValues[i].length, slotStarts.length); j++ ){
					if(rightVisible[i][j]){
						currentY = rightValueToY(rightValues[i][j]);
						if(j == selectedIndex){
							rightSelectedY = currentY;
							rightSelectedText = decimalFormat.format(rightValues[i][j]);
						}
						canvas.drawCircle(slotStarts[j] + slotWidth / 2, currentY, 4, linePaint);
						if(rightVisible[i][j-1]){
							canvas.drawLine(slotStarts[j-1] + slotWidth / 2, lastY, slotStarts[j] + slotWidth / 2, currentY, labelPaint);
						}
						lastY = currentY;
					}
				}
			}
		}
		
	}
	/**
	 * False only for FORMAT_INTEGER and FORMAT_DECIMAL, which keep their exact range in
	 * computeAxisScale; every other format is padded.
	 */
	private boolean isScaledType(int format){
		if(FORMAT_INTEGER == format || FORMAT_DECIMAL == format){
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * Height is a third of the screen minus 28dp and width is the full screen. The width between
	 * two 40dp side margins is split into maxItemCount equal slots, with a 5dp gap before, between
	 * and after them.
	 */
	protected void initLayout(){
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		chartHeight = (int) DisplayUtil.getScreenHeight(context) / 3 - (int) DisplayUtil.dpToPx(context, 14) * 2;
		chartWidth = (int)(DisplayUtil.getScreenWidth(context));
		sideMargin = (int)(DisplayUtil.dpToPx(context, 10))*4;
		labelSize = (int)(DisplayUtil.dpToPx(context, 12))+6;
		//grid area
		barAreaHeight = chartHeight - labelSize + 0; 
		barAreaWidth = chartWidth - (sideMargin * 2);
		gapWidth = DisplayUtil.dpToPx(context, 5);
		// Example: barAreaWidth 1000px, gap 15px, 12 slots gives (1000 - 15 * 13) / 12 = 67.08px
		// per slot.
		slotWidth = (barAreaWidth - (gapWidth * (maxItemCount + 1))) / maxItemCount; 
		
		slotStarts = new float[maxItemCount];
		for(int i = 0; i < maxItemCount; i++){
			if(i == 0){
				// Each slot starts one gap after the previous slot ends, so the last slot ends one
				// gap before the right margin.
				slotStarts[0] = sideMargin + gapWidth;
			}else{
				slotStarts[i] = slotStarts[i-1] + slotWidth + gapWidth;
			}
		}
	}
	/**
	 * Pads the range according to style and format, then fills axisPositions values from max down
	 * to min in equal steps.
	 */
	protected float[] computeAxisScale(float maxValue, float minValue, int axisPositions,  int style, int format){
		float[] scale = new float[axisPositions];
		switch(style){
		case STYLE_STACKED:
			// Stacked axes always start at 0; a padded format with max under 7 gets 7 added, so
			// max 3 becomes 10.
			if(isScaledType(format) && maxValue < 7){
				maxValue += 7;
				minValue = 0;
			}else{
				minValue = 0;
			}
			break;
		case STYLE_SPLIT:
			// The split range from setLeftData is symmetric; a range under 6 is widened by 3 each
			// way, so ±2 becomes ±5.
			if(isScaledType(format) && maxValue - minValue < 6){
				maxValue +=3;
				minValue -=3;
			}
			break;
		case STYLE_MAX:
		case STYLE_SCALED:
			if(isScaledType(format) && ( style == STYLE_MAX|| style == STYLE_SCALED)){
				if(maxValue - minValue < 6){
					// Narrow ratio or time ranges with a minimum under 3 become a fixed 0 to 6;
					// other narrow ranges get 3 added each way, so 4 to 2 becomes 7 to -1.
					if (( format ==  FORMAT_RATIO|| format == FORMAT_TIME) && minValue<3) {
						maxValue = 6;
						minValue = 0;
					} else {
						maxValue += 3;
						minValue -=3;
					}
				}
			}
			break;
		}
		// Currency axes reach at least 100; ratio axes never start above 0.
		if(format == FORMAT_CURRENCY)
			if(maxValue<100f){maxValue =100f;}
		if(format == FORMAT_RATIO && minValue>0){
			minValue = 0;
		}
		
		scale[0] = maxValue;
		scale[axisPositions - 1] = minValue;
		// Example: max 7, min -1, five positions gives step 2 and the scale 7, 5, 3, 1, -1. With
		// two positions the loop is skipped.
		float step = (scale[0] - scale[axisPositions -1]) / ((float)(axisPositions - 1));
		for(int i = 1; i < axisPositions -1  ; i++){
			scale[i] = maxValue - i * step;
		}
		return scale;
	}
	
	
	/**
	 * Returns "-" for a missing key or a value of "", "-" or "--", so callers test one marker;
	 * otherwise it returns the stored string.
	 */
	protected String optValidString(JSONObject input, String key){
		if( input.optString(key,"-").equals( "-") || input.optString(key).equals("") || input.optString(key).equals("--"))return "-";
		
		return input.optString(key);
	}
	
	/**
	 * Per [series][slot] flags that a value parsed. Hidden slots keep the value 0 and are skipped
	 * by line drawing and by the MAX/SCALED min-max search.
	 */
	protected boolean[][] leftVisible, rightVisible;
	/**
	 * Set by the setData overloads; together with itemsArray it gates drawing in onDraw.
	 */
	protected boolean hasRawData = false;
	/**
	 * Divides the distance from the first slot start by the slot pitch to find the slot, stores it
	 * as the selection and returns the matching data index. A touch in a gap counts for the slot
	 * before it. Example: itemCount 5, touch in slot 1 gives selectedIndex 1 and returns 3. A
	 * touch left of the first slot or past the last item keeps the previous selection, or returns
	 * -1 if there was none.
	 */
	public int getTouchedItem(MotionEvent event){
		if(itemLabels == null) return -1;
		float OffsetWidth = event.getX() - slotStarts[0] ;
		int prevIndex = selectedIndex;
		selectedIndex =(int)( OffsetWidth  / (slotWidth + gapWidth ));
		if(OffsetWidth <= 0 || selectedIndex >= itemCount){
			if(prevIndex == -1){
				selectedIndex = -1;
				return -1;
			}else{
				selectedIndex = prevIndex;
			}
		}
		return (itemCount - selectedIndex - 1);
	}
	/**
	 * Paints a rounded panel for all maxItemCount slots even when there are fewer items, then
	 * repaints the selected slot in selectionColor.
	 */
	protected void drawBackground(Canvas canvas){
		Paint paint = new Paint();
		paint.setColor(backgroundColor);
		paint.setStyle(Style.FILL);
		float bottom = barAreaHeight + 0;
		for(int i=0; i< maxItemCount; i++){
			float right = (slotStarts[i] + slotWidth );
			canvas.drawRoundRect(new RectF((int)slotStarts[i],0, (int)right, (int)bottom), 8, 8, paint);
		}
		if(selectedIndex != -1 && showSelection){
			paint.setColor(selectionColor);
			float right = (slotStarts[selectedIndex] + slotWidth );
			canvas.drawRoundRect(new RectF((int)slotStarts[selectedIndex],0, (int)right, (int)bottom), 8, 8, paint);
		}
	}
	/**
	 * Stacked segment height is |value| divided by the top scale value, times the full axis span,
	 * with a floor of 2% of the span so tiny non-zero values stay visible; 0 gives 0. Example:
	 * span 200px, top 100, value 1 gives 2px, raised to 4px.
	 */
	protected float scaledBarHeight(float[] axisPosition, float[] scale, float value){
		if(value == 0){
			return 0;
		}
		float maxHeight = axisPosition[axisPosition.length - 1] - axisPosition[0];
		float minScale = scale[0];
		float minHeight = maxHeight * 0.02f;
		return  Math.abs(value) / minScale * maxHeight < minHeight ? minHeight: (Math.abs(value) / minScale * maxHeight);
	}
	/**
	 * Split-bar height scales against half the span, since bars grow both ways from the middle,
	 * with a floor of 4% of that half. Example: span 200px, top 10, value 5 gives 5 / 10 * 100 =
	 * 50px.
	 */
	protected float scaledLineOffset(float[] axisPosition, float[] scale, float value){
		if(value == 0){
			return 0;
		}
		float maxOffset = (axisPosition[axisPosition.length-1] - axisPosition[0]) / 2;
		float minScale = scale[0];
		float minOffset = maxOffset * 0.04f;
		return  Math.abs(value) / minScale * maxOffset < minOffset ? minOffset: (Math.abs(value) / minScale * maxOffset);
	}
	
	/**
	 * Only STACKED and SPLIT axes are drawn here. Stacked bars grow up from the bottom of the bar
	 * area; split bars grow up for values of 0 or more and down for negatives, from a white zero
	 * line at mid-height.
	 */
	protected void drawBars(Canvas canvas){
		if(leftEnabled){
			if(leftStyle == STYLE_STACKED){
				Paint[] barFillPaints = new Paint[leftSeriesCount];
				for(int i=0; i < leftSeriesCount; i++){
					barFillPaints[i] = new Paint();
					barFillPaints[i].setColor(leftColors[ i % leftColors.length]);
					barFillPaints[i].setStyle(Style.FILL);
				}
				Path path = new Path();
				// Corner rounding needs the first and last non-zero series in each slot: the first
				// sits at the bottom of the stack, the last on top.
				for(int j = 0; j < itemCount; j++){
					//skip zero in the series item
					int last_none_zro_lable_index = -1 ;
					int first_none_zro_lable_index = -1 ;
					for(int i = 0;i<leftSeriesCount ;i++){
						if (leftValues[i][j] != 0) {
							first_none_zro_lable_index = i;
							break;
						}
					}
					for(int i = leftSeriesCount - 1;i> -1;i--){
						if (leftValues[i][j] != 0) {
							last_none_zro_lable_index = i;
							break;
						}
					}
					//draw declare the last_none_zro x position
					float last = (barAreaHeight);
					// Only positive values are stacked; zero and negative values add nothing.
					for(int i=0; i<leftSeriesCount; i++){
						if(leftValues[i][j]>0){
							float height = scaledBarHeight(leftAxisPositions, leftScale, leftValues[i][j]);	
							RectF barRect = new RectF(slotStarts[j],last-height, (int)slotStarts[j] + slotWidth, last);
							// Radii run top-left, top-right, bottom-right, bottom-left in x,y
							// pairs. A lone segment is rounded on all four corners, the top
							// segment on its top corners and the bottom segment on its bottom
							// corners.
							if(i==last_none_zro_lable_index && i== first_none_zro_lable_index){
								float rx=8.0f, ry=8.0f;
								float[] radius = {rx,ry,rx,ry,rx , ry ,rx,ry};
								path.reset();
								path.addRoundRect(barRect,radius, Path.Direction.CCW);
								canvas.drawPath(path, barFillPaints[i]);
							}//round the up corner;
							else if(i==last_none_zro_lable_index){
								float rx=8.0f, ry=8.0f;
								float[] radius = {rx,ry,rx,ry,0 , 0 ,0,0};
								path.reset();
								path.addRoundRect(barRect,radius, Path.Direction.CCW);
								canvas.drawPath(path, barFillPaints[i]);
							}//round the down corner
							else if(i==first_none_zro_lable_index){
								float rx=0.0f, ry=0.0f;
								float[] radius = {rx,ry,rx,ry,8 , 8 ,8,8};
								path.reset();
								path.addRoundRect(barRect,radius, Path.Direction.CCW);
								canvas.drawPath(path, barFillPaints[i]);
							}//round is not require
							else{
								canvas.drawRect(barRect, barFillPaints[i]);
							}
							// The next segment starts where this one ended.
							last -= height;
							
						}
					}
				}
			}else if(leftStyle == STYLE_SPLIT){
				Paint[] barFillPaints = new Paint[leftSeriesCount];
				for(int i=0; i < leftSeriesCount; i++){
					barFillPaints[i] = new Paint();
					barFillPaints[i].setColor(leftColors[ i % leftColors.length]);
					barFillPaints[i].setStyle(Style.FILL);
				}
				Path path = new Path();
				for(int j = 0; j < itemCount; j++){
					//if item is all zero then skip this
					boolean isZero = true;
					for(int i = 0;i<leftSeriesCount ;i++){
						if (leftValues[i][j] !=0) {
							isZero = false;
							break;
						}
					}
					if (isZero) {
						continue;
					}
					int last_none_zro_label_index_p = -1 ;
					int last_none_zro_label_index_n = -1 ;
					// Scanning from the last series finds the outermost positive and the outermost
					// negative segment, which get the rounded ends.
					for(int i = leftSeriesCount - 1;i> -1;i--){
						
						//Positive label
						if ( last_none_zro_label_index_p == -1 && leftValues[i][j] >0) {
							last_none_zro_label_index_p = i;
						}
						//Negative label
						if ( last_none_zro_label_index_n == -1 && leftValues[i][j] <0) {
							last_none_zro_label_index_n = i;
						}
					}
					
					//draw zero label
					float f0posy = barAreaHeight / 2.f - 1;
					float f0negy = barAreaHeight / 2.f +1;
					RectF barRectp = new RectF(slotStarts[j], f0posy  , (int)slotStarts[j] + slotWidth, f0negy );
					Paint zeropnt = new Paint();
					zeropnt.setColor(Color.WHITE);
					zeropnt.setStyle(Style.FILL);
					canvas.drawRect(barRectp, zeropnt);
					
					//draw single label from declare f0posy f0negposy 
					float last_positive_y =barAreaHeight / 2.f  - 1 ;
					float last_negative_y =barAreaHeight / 2.f + 1;
					for(int i = 0;i<leftSeriesCount ;i++){
						
						// A zero value takes the positive branch with height 0, so nothing visible
						// is drawn for it.
						float height = scaledLineOffset(leftAxisPositions, leftScale, leftValues[i][j]);	
						//positive
						if (leftValues[i][j] >= 0) {
							barRectp = new RectF(slotStarts[j], last_positive_y-height, (int)slotStarts[j] + slotWidth, last_positive_y);
							//round
							if(i == last_none_zro_label_index_p){
								float rx=8.0f, ry=8.0f;
								float[] radius = {rx,ry,rx,ry,0 , 0 ,0,0};
								path.reset();
								path.addRoundRect(barRectp,radius, Path.Direction.CCW);
								canvas.drawPath(path, barFillPaints[i]);
							}else{
								canvas.drawRect(barRectp, barFillPaints[i]);
							}
							last_positive_y -=height;
						}else{
						//negative
							barRectp = new RectF(slotStarts[j], last_negative_y, (int)slotStarts[j] + slotWidth, last_negative_y +height);
							//round
							if(i == last_none_zro_label_index_n){
								float rx=0.0f, ry=0.0f;
								float[] radius = {rx,ry,rx,ry,8 , 8 ,8,8};
								path.reset();
								path.addRoundRect(barRectp,radius, Path.Direction.CCW);
								canvas.drawPath(path, barFillPaints[i]);
							}else{
								canvas.drawRect(barRectp, barFillPaints[i]);
							}
							last_negative_y += height;
						}
						
						
					}
					
				}
			}
		}
		
		// Right-axis bars repeat the left logic with rightValues, rightScale and rightColors in
		// the same slots, so left and right bars drawn together overlap.
		if(rightEnabled){
			if(rightStyle == STYLE_STACKED){
				Paint[] barFillPaints = new Paint[rightSeriesCount];
				for(int i=0; i < rightSeriesCount; i++){
					barFillPaints[i] = new Paint();
					barFillPaints[i].setColor(rightColors[ i % rightColors.length]);
					barFillPaints[i].setStyle(Style.FILL);
				}
				Path path = new Path();
				for(int j = 0; j < itemCount; j++){
					int last_none_zro_label_index = -1 ;
					int first_none_zro_label_index = -1 ;
					for(int i = 0;i< rightSeriesCount ;i++){
						if (rightValues[i][j] != 0) {
							first_none_zro_label_index = i;
							break;
						}
					}
					for(int i = rightSeriesCount - 1;i> -1;i--){
						if (rightValues[i][j] != 0) {
							last_none_zro_label_index = i;
							break;
						}
					}
					float last = (barAreaHeight);
					
					for(int i=0; i<rightSeriesCount; i++){
						if(rightValues[i][j]>0){
							float height = scaledBarHeight(rightAxisPositions, rightScale, rightValues[i][j]);	
							RectF barRect = new RectF(slotStarts[j],last-height, (int)slotStarts[j] + slotWidth, last);
							
							if(i ==  last_none_zro_label_index && i == first_none_zro_label_index){
								float rx=8.0f, ry=8.0f;
								float[] radius = {rx,ry,rx,ry,rx , ry ,rx,ry};
								path.reset();
								path.addRoundRect(barRect,radius, Path.Direction.CCW);
								canvas.drawPath(path, barFillPaints[i]);
							}else if(i==last_none_zro_label_index){
								float rx=8.0f, ry=8.0f;
								float[] radius = {rx,ry,rx,ry,0 , 0 ,0,0};
								path.reset();
								path.addRoundRect(barRect,radius, Path.Direction.CCW);
								canvas.drawPath(path, barFillPaints[i]);
							}else if(i==first_none_zro_label_index){
								float rx=0.0f, ry=0.0f;
								float[] radius = {rx,ry,rx,ry,8 , 8 ,8,8};
								path.reset();
								path.addRoundRect(barRect,radius, Path.Direction.CCW);
								canvas.drawPath(path, barFillPaints[i]);
							}else{
								canvas.drawRect(barRect, barFillPaints[i]);
							}
							last -= height;
							
						}
					}
				}
				
			}else if(rightStyle == STYLE_SPLIT){
				Paint[] barFillPaints = new Paint[rightSeriesCount];
				for(int i=0; i < rightSeriesCount; i++){
					barFillPaints[i] = new Paint();
					barFillPaints[i].setColor(rightColors[ i % rightColors.length]);
					barFillPaints[i].setStyle(Style.FILL);
				}
				Path path = new Path();
				for(int j = 0; j < itemCount; j++){
					boolean isZero = true;
					for(int i = 0;i<rightSeriesCount ;i++){
						if (rightValues[i][j] !=0) {
							isZero = false;
							break;
						}
					}
					if (isZero) {
						continue;
					}
					int last_none_zro_label_index_p = -1 ;
					int last_none_zro_label_index_n = -1 ;
					for(int i = rightSeriesCount - 1;i> -1;i--){
						
						if ( last_none_zro_label_index_p == -1 && rightValues[i][j] >0) {
							last_none_zro_label_index_p = i;
						}
						
						if ( last_none_zro_label_index_n == -1 && rightValues[i][j] <0) {
							last_none_zro_label_index_n = i;
						}
					}
					
					float f0posy = barAreaHeight / 2.f - 1;
					float f0negy = barAreaHeight / 2.f + 1;
					RectF barRectp = new RectF(slotStarts[j], f0posy  , (int)slotStarts[j] + slotWidth, f0negy );
					Paint zeropnt = new Paint();
					zeropnt.setColor(Color.WHITE);
					zeropnt.setStyle(Style.FILL);
					canvas.drawRect(barRectp, zeropnt);
					

					
					float last_positive_y =barAreaHeight / 2.f  - 1 ;
					float last_negative_y =barAreaHeight / 2.f + 1;
					for(int i = 0;i<rightSeriesCount ;i++){
						float height = scaledLineOffset(rightAxisPositions, rightScale, rightValues[i][j]);	
						//Positive label
						if (rightValues[i][j] >= 0) {
							barRectp = new RectF(slotStarts[j], last_positive_y-height, (int)slotStarts[j] + slotWidth, last_positive_y);
							
							if(i == last_none_zro_label_index_p){
								float rx=8.0f, ry=8.0f;
								float[] radius = {rx,ry,rx,ry,0 , 0 ,0,0};
								path.reset();
								path.addRoundRect(barRectp,radius, Path.Direction.CCW);
								canvas.drawPath(path, barFillPaints[i]);
							}else{
								canvas.drawRect(barRectp, barFillPaints[i]);
							}
							last_positive_y -=height;
						}else{
						//Negative label
							barRectp = new RectF(slotStarts[j], last_negative_y, (int)slotStarts[j] + slotWidth, last_negative_y +height);
							
							if(i == last_none_zro_label_index_n){
								float rx=0.0f, ry=0.0f;
								float[] radius = {rx,ry,rx,ry,8 , 8 ,8,8};
								path.reset();
								path.addRoundRect(barRectp,radius, Path.Direction.CCW);
								canvas.drawPath(path, barFillPaints[i]);
							}else{
								canvas.drawRect(barRectp, barFillPaints[i]);
							}
							last_negative_y += height;
						}
						
						
					}
					
					
					
				}
			}
			
		}
	}
	
	/**
	 * drawLabels sets the paint back to leftLabelColor before the right axis, because
	 * FORMAT_CUSTOM recolours the paint for each label.
	 */
	protected int leftLabelColor = 0xFFE1E1E1;
	protected int leftTitleColor = 0xFFE1E1E1;
	protected int rightTitleColor = 0xFFE1E1E1;
	/**
	 * Writes axis values beside each position, the axis titles and a row of item labels at the
	 * bottom. Left-axis text is right-aligned against the left margin; right-axis text is
	 * left-aligned from the right margin.
	 */
	protected void drawLabels(Canvas canvas){
		int fontSize = (int)DisplayUtil.dpToPx(context, 12);
		Paint bgpnt = new Paint();
		bgpnt.setColor(leftLabelColor);
		bgpnt.setTextSize(fontSize);
		if(leftEnabled){
			fontSize = (int)DisplayUtil.dpToPx(context, 10);
			bgpnt.setTextSize(fontSize);
			for(int i = 0; i < leftAxisPositions.length; i++){
				bgpnt.setTextSize(fontSize);
				String sText = "";
				// FORMAT_CUSTOM takes its text from leftLabels and the matching series colour.
				// Signed, integer, time and percent use two decimals, so 3.5 gives "3.50". The
				// other formats pass the value's integer part to ConfigLoader.formatValue and
				// replace "--" with "0".
				switch(leftFormatType){
				case FORMAT_SIGNED:
				case FORMAT_INTEGER:
				case FORMAT_TIME:
				case FORMAT_PERCENT:
					sText = decimalFormat.format(leftScale[i]);
					break;
				case FORMAT_CUSTOM:
					sText = leftLabels[i];
					bgpnt.setColor(leftColors[i % leftColors.length]);
					break;
				case FORMAT_CURRENCY:
				case FORMAT_RATIO:
				case FORMAT_PLAIN:
				case FORMAT_DECIMAL:
					sText = ConfigLoader.formatValue("01", String.valueOf((int)leftScale[i])).replace("--", "0");
					break;
				}
				// The size comes from NumberFormatUtil.fitTextSize, given the margin width and the
				// spacing between two positions as bounds and fontSize as the start; with a single
				// position, 999 is passed as the height.
				if(leftAxisPositions.length > 1)
					bgpnt.setTextSize(NumberFormatUtil.fitTextSize(sText, bgpnt, (int)(sideMargin - gapWidth), (int)(leftAxisPositions[1]-leftAxisPositions[0]), fontSize));
				else
					bgpnt.setTextSize(NumberFormatUtil.fitTextSize(sText, bgpnt, (int)(sideMargin - gapWidth), 999, fontSize));
				bgpnt.setTextAlign(Align.RIGHT);
				canvas.drawText(sText, sideMargin, leftAxisPositions[i], bgpnt);

			}
			bgpnt.setColor(leftTitleColor);
			// The title sits on the bottom label row, at the item labels' baseline.
			canvas.drawText(leftTitle, sideMargin, chartHeight - fontSize/2 + 10, bgpnt);
			// The tag appears only for the SCALED style with a selected slot whose point
			// drawLineSeries drew: an amber box 14sp tall over the left margin, with text placed
			// by the point's Y.
			if(leftStyle == STYLE_SCALED && selectedIndex != -1 && leftSelectedY != -1 && showSelection){
				RectF r = new RectF(gapWidth, leftSelectedY - DisplayUtil.spToPx(context,7), sideMargin + gapWidth / 2, leftSelectedY + DisplayUtil.spToPx(context,7));
				Paint rectBgPaint = new Paint();
				rectBgPaint.setColor(0xFFFFAF00);
				rectBgPaint.setStyle(Style.FILL);
				canvas.drawRect(r, rectBgPaint);
				
				bgpnt.setColor(0xFF111416);
				canvas.drawText(leftSelectedText, sideMargin, leftSelectedY + fontSize/2, bgpnt);
			}
		}
		if(rightEnabled){
			bgpnt.setColor(leftLabelColor);
			fontSize = (int)DisplayUtil.dpToPx(context, 10);
			bgpnt.setTextSize(fontSize);
			for(int i = 0; i < rightAxisPositions.length; i++){
				bgpnt.setTextSize(fontSize);
				String sText = "";
				switch(rightFormatType){
				case FORMAT_SIGNED:
				case FORMAT_INTEGER:
				case FORMAT_TIME:
				case FORMAT_PERCENT:
					sText = decimalFormat.format(rightScale[i]);
					break;
				case FORMAT_CUSTOM:
					sText = rightLabels[i];
					bgpnt.setColor(rightColors[i % rightColors.length]);
					break;
				case FORMAT_CURRENCY:
				case FORMAT_RATIO:
				case FORMAT_PLAIN:
				case FORMAT_DECIMAL:
					sText = ConfigLoader.formatValue("01", String.valueOf((int)rightScale[i])).replace("--", "0");
					break;
				}
				if(rightAxisPositions.length > 1)
					bgpnt.setTextSize(NumberFormatUtil.fitTextSize(sText, bgpnt, (int)(sideMargin - gapWidth), (int)(rightAxisPositions[1]-rightAxisPositions[0]), fontSize));
				else
					bgpnt.setTextSize(NumberFormatUtil.fitTextSize(sText, bgpnt, (int)(sideMargin - gapWidth), 999, fontSize));
				bgpnt.setTextAlign(Align.LEFT);
				canvas.drawText(sText, getWidth() - sideMargin, rightAxisPositions[i], bgpnt);

			}
			bgpnt.setColor(rightTitleColor);
			canvas.drawText(rightTitle, getWidth() - sideMargin, chartHeight - fontSize/2 + 10, bgpnt);
			if(rightStyle == STYLE_SCALED && selectedIndex != -1 && rightSelectedY != -1 && showSelection){
				RectF r = new RectF(getWidth()-sideMargin - gapWidth / 2, 	rightSelectedY - DisplayUtil.spToPx(context,7), 
											getWidth() - gapWidth,
										rightSelectedY + DisplayUtil.spToPx(context,7));
				Paint rectBgPaint = new Paint();
				rectBgPaint.setColor(0xFFFFAF00);
				rectBgPaint.setStyle(Style.FILL);
				canvas.drawRect(r, rectBgPaint);
				bgpnt.setColor(0xFF111416);
				canvas.drawText(rightSelectedText, getWidth() - sideMargin, rightSelectedY + fontSize / 2, bgpnt);
			}
		}
		bgpnt.setColor(0xFFE1E1E1);
		bgpnt.setTextAlign(Align.LEFT);
		String lablTE = null;
		// Each item label is fitted to the slot width and label row height, measured by summing
		// its glyph widths, then centred in its slot. fontSize here is whatever the last axis
		// block set, or 12dp if no axis is enabled.
		for(int i = 0; i < Math.min(itemCount,slotStarts.length); i++){
			
			lablTE =itemLabels[i];
			bgpnt.setTextSize(NumberFormatUtil.fitTextSize(lablTE, bgpnt, (int)slotWidth, (int)labelSize, fontSize));
			float[] widths = new float[lablTE.length()];
			float textwidth = 0;
			for(int w = 0; w < bgpnt.getTextWidths(lablTE, widths); w++){textwidth += widths[w];}
			canvas.drawText(itemLabels[i], slotStarts[i] + (slotWidth - textwidth) / 2, chartHeight - fontSize / 2 + 10, bgpnt);
		}
	}

	/**
	 * maxItemCount must be set before initLayout, which sizes slotStarts and slotWidth from it.
	 */
	protected void resetLayout(){
		maxItemCount = 12;
		initLayout();
	}

	/**
	 * Stores the series and settings, lays out the axis positions, finds the data range for the
	 * style and builds leftScale. Needs itemCount and leftSeriesCount to match leftValues, and
	 * leftVisible for MAX and SCALED. Any exception is printed and swallowed, leaving the fields
	 * set before it.
	 */
	public void setLeftData(float[][] leftValues,
			int[] leftLineColors, int leftStyle, int leftLinesNumber, int leftFormatType,
			String leftTitle) {
		try {
			leftEnabled = true;
			this.leftValues = leftValues;
			this.leftFormatType = leftFormatType;
			leftColors = leftLineColors;
			this.leftStyle = leftStyle;
			// At least two positions, because the step divides by count - 1.
			leftLinesNumber = Math.max(leftLinesNumber, 2);
			leftAxisPositions = new float[leftLinesNumber];
			// This step makes the last position land exactly on barAreaHeight. Example: n 5, 10dp
			// = 30px, barAreaHeight 450 gives 30 + 300 / 4 = 105, so the positions are 30, 135,
			// 240, 345, 450.
			float step = DisplayUtil.dpToPx(context, 10)
					+ (barAreaHeight - DisplayUtil.dpToPx(context, 10) * leftLinesNumber) / (leftLinesNumber - 1);
			for (int i = 0; i < leftAxisPositions.length; i++) {
				if (i == 0) {
					leftAxisPositions[i] = DisplayUtil.dpToPx(context, 10);
				} else {
					leftAxisPositions[i] = leftAxisPositions[i - 1] + step;
				}
			}
			float max = 0;
			float min = 0;
			switch (this.leftStyle) {
			// The largest per-slot sum of positives, or of negatives, sets a symmetric range.
			// Example: slots 4, -1, 3 and 2, -6, 0 give sums 7/-1 and 2/-6, so the range is -7 to
			// 7.
			case STYLE_SPLIT:
				float maxPosVal = 0;
				float maxNegVal = 0;
				for (int i = 0; i < itemCount; i++) {
					float postorate = 0;
					float negtorate = 0;
					for (int line = 0; line < leftSeriesCount; line++) {
						if (this.leftValues[line][itemCount - 1 - i] >= 0) {
							postorate += this.leftValues[line][itemCount - 1 - i];
						} else {
							negtorate += this.leftValues[line][itemCount - 1
									- i];
						}
					}
					maxPosVal = Math.max(maxPosVal, postorate);
					maxNegVal = Math.min(maxNegVal, negtorate);
				}
				max = Math.max(Math.abs(maxPosVal), Math.abs(maxNegVal));
				min = -1 * max;

				break;
			// Max is the largest per-slot total of all series, negatives included, and the axis
			// starts at 0; if no total is above 0, max stays 0.
			case STYLE_STACKED:
				max = 0;
				for (int i = 0; i < itemCount; i++) {
					float total = 0;
					for (int bar = 0; bar < leftSeriesCount; bar++) {
						total += this.leftValues[bar][i];
					}
					max = total > max ? total : max;
				}
				min = 0;
				break;
			case STYLE_MAX:
			case STYLE_SCALED:
				// Min and max start from the first visible value, so all-negative data is not
				// pulled to zero.
				boolean found = false;
				for (int i = 0; i < itemCount; i++) {
					for (int line = 0; line < leftSeriesCount; line++) {
						if (!leftVisible[line][i]) continue;
						float val = this.leftValues[line][i];
						max = !found || val > max ? val : max;
						min = !found || val < min ? val : min;
						found = true;
					}
				}
				break;
			}
			// Scale values follow the same top-first order as leftAxisPositions.
			leftScale = computeAxisScale(max, min, leftLinesNumber,
					this.leftStyle, leftFormatType);
			this.leftTitle = leftTitle;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Right-axis counterpart of setLeftData, reading rightSeriesCount and rightVisible.
	 */
	public void setRightData(float[][] rightValues, int[] rightLineColors,
			int rightStyle, int rightLinesNumber, int rightFormatType, String rightTitle){
		try{
			rightEnabled = true;
			this.rightValues = rightValues;
			this.rightFormatType = rightFormatType;
			rightColors = rightLineColors;
			this.rightStyle = rightStyle;
			rightLinesNumber = Math.max(rightLinesNumber, 2);
			rightAxisPositions = new float[rightLinesNumber];
			float step = DisplayUtil.dpToPx(context,10) + (barAreaHeight - DisplayUtil.dpToPx(context, 10) * rightLinesNumber) / (rightLinesNumber - 1);
			for(int i = 0; i < rightAxisPositions.length; i++){
				if(i== 0 ){
					rightAxisPositions[i] = DisplayUtil.dpToPx(context, 10);
				}else{
					rightAxisPositions[i] = rightAxisPositions[i-1] + step;
				}
			}
			float max = 0;
			float min = 0;
			switch(this.rightStyle){
			case STYLE_SPLIT:
				float maxPosVal = 0;
				float maxNegVal = 0;
				for(int i = 0;i < itemCount;i++){
					float postorate = 0;
					float negtorate = 0;
					for(int bar = 0; bar < rightSeriesCount; bar++){
						if(this.rightValues[bar][itemCount-1-i] >= 0){
							postorate += this.rightValues[bar][itemCount-1-i];
						}else{
							negtorate += this.rightValues[bar][itemCount-1-i];
						}
					}
					maxPosVal = Math.max(maxPosVal, postorate);
					maxNegVal = Math.min(maxNegVal, negtorate);
				}
				max = Math.max(Math.abs(maxPosVal), Math.abs(maxNegVal));
				min = -1 * max;
				break;
			case STYLE_STACKED:
				max = 0;
				for(int i=0;i< itemCount;i++){
					float total = 0;					
					for(int bar = 0; bar < rightSeriesCount; bar++){
						total += this.rightValues[bar][i];
					}
					max = total > max ? total:max;
				}
				min = 0;
				break;
			case STYLE_MAX:
			case STYLE_SCALED:
				boolean found = false;
				for(int i=0; i< itemCount; i++){
					for(int line = 0; line< rightSeriesCount;line++){
						if (!rightVisible[line][i]) continue;
						float val = this.rightValues[line][i];
						max = !found || val>max?val:max;
						min = !found || val<min?val:min; 
						found = true;
					}
				}
				break;
			}
			this.rightScale = computeAxisScale(max, min, rightLinesNumber, this.rightStyle, rightFormatType);
			this.rightTitle = rightTitle; 
		}catch(Exception e){ e.printStackTrace();}
	}
	/**
	 * Gives the right axis fixed text labels with their own colours and no value scale. The
	 * position count is the shorter of labels and colours. Positions start at 20dp and step so the
	 * last lands at barAreaHeight - 10dp. drawLabels shows these texts only under FORMAT_CUSTOM.
	 */
	public void setRightLabels(String[] labels, int[] colors, int rightFormatType, String title) {
		rightEnabled = true;
		this.rightLabels = labels;
		this.rightColors = colors;
		this.rightFormatType = rightFormatType;
		this.rightTitle = title;
		if (labels != null && colors != null) {
			int rightAxisPositionCount = Math.min(labels.length,
					colors.length);
			rightAxisPositions = new float[rightAxisPositionCount];
			float step = DisplayUtil.dpToPx(context, 10)
					+ (barAreaHeight - DisplayUtil.dpToPx(context, 10)
					* (rightAxisPositionCount + 2))
					/ (rightAxisPositionCount - 1);
			for (int i = 0; i < rightAxisPositions.length; i++) {
				if (i == 0) {
					rightAxisPositions[i] = DisplayUtil.dpToPx(context, 10) * 2;
				} else {
					rightAxisPositions[i] = rightAxisPositions[i - 1] + step;
				}
			}
		}
	}
	/**
	 * Converts the selected slot back to its data index (slot 0 of 5 is item 4), or -1 when
	 * nothing is selected.
	 */
	public int getSelectBarItem() {
		return (selectedIndex != -1 ? (itemCount - selectedIndex - 1)
				: selectedIndex);
	}

	public int getSelectLineIndex() {
		return selectedLine;
	}

	/**
	 * Maps the selected slot to an index within the selected line's point count, but only if that
	 * slot is visible for the line; a caught out-of-range index yields -1.
	 */
	public int getSelectLineItem() {
		try {
			if (selectedIndex >= 0
					&& selectedIndex < lineItemCounts[selectedLine]
					&& leftVisible[selectedLine][selectedIndex]) {

				return lineItemCounts[selectedLine] - selectedIndex - 1;
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * Inverse of getSelectBarItem: data index k becomes slot itemCount - 1 - k, and any index
	 * outside 0 to itemCount - 1 clears the selection.
	 */
	public void setSelectBarItem(int selectedItem) {
		if (selectedItem == -1) {
			selectedIndex = selectedItem;
		} else if (itemCount - selectedItem - 1 >= 0
				&& itemCount - selectedItem - 1 < itemCount) {
			selectedIndex = itemCount - selectedItem - 1;
		} else {
			selectedIndex = -1;
		}
	}

	/**
	 * Indices at or beyond the line count become -1; negative indices are stored as given.
	 */
	public void setSelectLineIndex(int selectedLine) {
		if (lineItemCounts != null) {
			if (selectedLine >= lineItemCounts.length) {
				this.selectedLine = -1;
			} else {
				this.selectedLine = selectedLine;
			}
		} else if (selectedLine >= leftSeriesCount) {
			this.selectedLine = -1;

		} else {
			this.selectedLine = selectedLine;
		}
	}
	

	/** Bars of each row's last column (a percentage), labelled by its first column; row i goes to slot itemCount-1-i as in setData(JSONObject). */
	public void setData(String[][] rows){
		// Null rows give zero items; rows beyond maxItemCount are dropped.
		itemCount = rows == null ? 0 : Math.min(maxItemCount, rows.length);
		itemLabels = new String[itemCount];
		leftSeriesCount = 1;
		float[][] bars = new float[1][itemCount];
		leftVisible = new boolean[1][itemCount];
		for(int i = 0; i < itemCount; i++){
			String[] row = rows[i];
			itemLabels[itemCount-1-i] = row.length > 0 ? row[0] : "";
			try{
				// The last column is parsed after stripping commas and percent signs; an empty row
				// or unparsable text leaves no bar.
				bars[0][itemCount-1-i] = Float.parseFloat(row[row.length-1].replace(",", "").replace("%", ""));
				leftVisible[0][itemCount-1-i] = true;
			}catch(RuntimeException e){
				// not a number: no bar
			}
		}
		// Only non-empty input marks data present and sets the axis, as one stacked bar series
		// with percent-formatted labels.
		hasRawData = itemCount > 0;
		if(hasRawData) setLeftData(bars, leftColors, STYLE_STACKED, 5, FORMAT_PERCENT, "");
	}
}
