/*
 * Draws a pie chart as a ring on a dark background, fed from a PMPortfolio. setdata copies the
 * rates of the first item's list into percents and keeps the month growth rate, date and total
 * amount as strings for the labels. onDraw starts at 12 o'clock and draws each positive rate as a
 * clockwise wedge in one of 30 colours. It outlines the wedge at selectedItem, then
 * drawCenterLabel covers the centre with a dark disc and writes the fixed caption with
 * monthAddRate there, plus date and totalMoney at the top-left. Neither setter redraws, so callers
 * must invalidate afterwards.
 */
package app.view.chart;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.drateto.variable.object.nativeafter.PMPortfolio;

import app.util.DisplayUtil;

public class PortfolioPieView extends View {
	/**
	 * Percent values from the portfolio rates; a wedge spans value × 3.6 degrees.
	 */
	private float[] percents; // 各個分割區塊的百分比
	private int pieAreaWidth; // 圓餅圖可繪區域的寬
	private int pieAreaHeight; // 圓餅圖可繪區域的高
	private Paint[] slicePaints; // 繪製圓餅圖的畫筆
	private Context context; // Context
	private Paint textPaint = null; // 圓餅圖內字型的畫筆

	/**
	 * These three strings default to empty, so labels draw blank until setdata supplies them.
	 */
	private String monthAddRate = "";
	private String date = "";
	private String totalMoney = "";
	
	/**
	 * -1 matches no index, so no wedge is outlined.
	 */
	private int selectedItem = -1; // 目前被點選的圓餅區塊所在的陣列索引值

	// 圓餅區塊顏色
	private final int[] sliceColors = new int[] { -20736, -15954993, -1684162, -8761180,
			-5651437, -43512, -5627830, -16727878, -14894269, -10132517, -1516223,
			-11479785, -15754556, -14266675, -5540864, -3332435, -10587506, -5570560,
			-4153698, -3332514, -2904463, -2918799, -9317441, -4886061, -7573037,
			-2897039, -2920028, -9317505, -9328173, -6571326};
	
	/**
	 * The disc of radius 3/5 r is filled in the background colour and turns the pie into a ring.
	 */
	private void drawCenterLabel(Canvas canvas, float centerX, float centerY, float radius){
		RectF rectF = new RectF(centerX - radius * 3/5, centerY - radius * 3/5, centerX + radius * 3/5, centerY + radius * 3/5);
		Path path = new Path();
		path.addCircle(centerX, centerY, radius * 3/5, Path.Direction.CW);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xff111416);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(DisplayUtil.dpToPx(context, 4));
		paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER));
		
		canvas.drawPath(path, paint);
		canvas.drawArc(rectF, 0.0f, 360.0f, true, paint);

		int textSize = (int) (DisplayUtil.dpToPx(context, 14) * 1.5);

		// The fixed caption and the rate below it start 1.5 × 14 dp left of the centre, one 14 dp
		// line apart.
		canvas.drawText("月增率", centerX - textSize, centerY, textPaint);

		canvas.drawText(monthAddRate, centerX - textSize, centerY + (int) DisplayUtil.dpToPx(context, 14), textPaint);

		textPaint.setTextSize((int) DisplayUtil.dpToPx(context, 10));
		textPaint.setColor(0xffffb600);
		canvas.drawText(date, pieAreaWidth / 50, pieAreaHeight / 200 + (int) DisplayUtil.dpToPx(context, 10), textPaint);

		// Restoring 14 dp white leaves textPaint ready for the next frame's centre text.
		textPaint.setTextSize((int) DisplayUtil.dpToPx(context, 14));
		textPaint.setColor(0xffffffff);
		canvas.drawText(totalMoney, pieAreaWidth / 50,
				pieAreaHeight / 200 + (int) DisplayUtil.dpToPx(context, 10)
						+ (int) DisplayUtil.dpToPx(context, 14), textPaint);
	}
	
	// 建構子
	public PortfolioPieView(Context context) {
		super(context);

		this.context = context;

		this.initView();
	}

	/**
	 * <p>
	 * Description : 圓餅圖初始化
	 * </p>
	 */
	private void initView() {
		// 使用軟體繪製圖層
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// 可繪區域定義
		this.pieAreaHeight = (int) DisplayUtil.getScreenHeight(context) / 3
				- (int) DisplayUtil.dpToPx(context, 14) * 2;
		// Width and height come from the screen once, at construction, not from the view's
		// measured size.
		this.pieAreaWidth = (int) DisplayUtil.getScreenWidth(context);

		// 建立各區塊畫筆
		BlurMaskFilter filter = new BlurMaskFilter(2, BlurMaskFilter.Blur.INNER);

		// Wedge i uses slicePaints[i]; a drawn rate's index must be below 30, the colour count.
		this.slicePaints = new Paint[this.sliceColors.length];
		for (int i = 0; i < this.slicePaints.length; i++) {
			this.slicePaints[i] = new Paint();
			this.slicePaints[i].setColor(this.sliceColors[i]);
			this.slicePaints[i].setStyle(Paint.Style.FILL);
			this.slicePaints[i]
					.setStrokeWidth(DisplayUtil.dpToPx(context, 2));
			this.slicePaints[i].setMaskFilter(filter);
		}

		// 建立文字顯示畫筆
		this.textPaint = new Paint();
		this.textPaint.setColor(0xffffffff);
		this.textPaint
				.setTextSize(DisplayUtil.dpToPx(context, 14));
	}

	// 取得目前被點選的圓餅區塊所在的陣列索引
	public int getSelectItem() {
		return this.selectedItem;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 清除畫面
		canvas.drawColor(0xff111416);

		float startX = 0.0f; // 各個圓餅切割區塊起始角度
		float sweepAngle = 0.0f; // 各個圓餅切割區塊所佔角度

		// 圓餅圖繪製可繪區間
		float x = this.pieAreaWidth / 2;
		float y = this.pieAreaHeight / 2;
		// For an area height of 556 and 14 dp = 42 px, r = 222 + 14 = 236, centred at (width / 2,
		// 278).
		float r = this.pieAreaHeight * 4 / 10
				+ DisplayUtil.dpToPx(context, 14) / 3.0f;

		// Basic
		if (this.percents == null) {
			// Before setdata, only a white outline is drawn and no labels appear.
			Path path = new Path();
			path.addCircle(x, y, r + 1, Path.Direction.CW);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setColor(0xffffffff);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(DisplayUtil.dpToPx(context, 1));

			canvas.drawPath(path, paint);
			return;
		}

		RectF rectF = new RectF(x - r, y - r, x + r, y + r);

		// Basic
		Path path = new Path();
		path.addCircle(x, y, r + 1, Path.Direction.CW);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DisplayUtil.dpToPx(context, 1));

		canvas.drawPath(path, paint);

		// Slice
		startX = 270.0f;
		// Every entry becomes a slice, in order.
		for (int i = 0; i < this.percents.length; i++) {
			// Rates at or below zero, including "-" entries left at 0, are skipped without
			// advancing startX.
			if (this.percents[i] <= 0)
				continue;
			// Degrees with two decimals: a rate of 25 gives 90.0.
			sweepAngle = Math.round(this.percents[i] / 100 * 360 * 100) / 100f;
			
			canvas.drawArc(rectF, startX, sweepAngle, true, this.slicePaints[i]);
			// The white outline inside the selected wedge is 2 dp for the arcs and 4 dp for the
			// radial edges, inset 1.2° from each side.
			if (i == this.selectedItem) {
				float d = r * 3/5 + 3;
				// 選取區塊起始邊的內外端點
				float x1 = (float) (d * Math.cos(Math.toRadians(startX + 1.2f))) + x;
				float y1 = (float) (d * Math.sin(Math.toRadians(startX + 1.2f))) + y;
				float x2 = (float) ((r - 6) * Math.cos(Math.toRadians(startX + 1.2f))) + x;
				float y2 = (float) ((r - 6) * Math.sin(Math.toRadians(startX + 1.2f))) + y;

				// 選取區塊結束邊的內外端點
				float x3 = (float) (d * Math.cos(Math.toRadians(startX + sweepAngle - 1.2f))) + x;
				float y3 = (float) (d * Math.sin(Math.toRadians(startX + sweepAngle - 1.2f))) + y;
				float x4 = (float) ((r - 6) * Math.cos(Math.toRadians(startX + sweepAngle - 1.2f))) + x;
				float y4 = (float) ((r - 6) * Math.sin(Math.toRadians(startX + sweepAngle - 1.2f))) + y;

				paint.reset();
				paint.setAntiAlias(true);
				paint.setDither(true);
				paint.setColor(0xffffffff);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));

				RectF outRectF = new RectF(x - r + 6, y - r + 6, x + r - 6, y + r - 6);
				RectF inRectF = new RectF(x - d, y - d, x + d, y + d);
				Path path2 = new Path();
				// Both arcs start 1.2° after the wedge and sweep 2.4° less, so a 90° wedge is
				// traced from 271.2° over 87.6°.
				path2.addArc(outRectF, startX + 1.2f, sweepAngle - 2.4f);
				path2.addArc(inRectF, startX + 1.2f, sweepAngle - 2.4f);

				canvas.drawPath(path2, paint);

				paint.setStrokeWidth(DisplayUtil.dpToPx(context, 4));

				path2.moveTo(x1, y1);
				path2.lineTo(x2, y2);
				canvas.drawPath(path2, paint);

				path2.moveTo(x3, y3);
				path2.lineTo(x4, y4);
				canvas.drawPath(path2, paint);
			}
			// Reset to a black 2 dp stroke for the wedge border, since the highlight branch
			// changed colour and width.
			paint.reset();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setColor(0xff000000);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));

			canvas.drawArc(rectF, startX, sweepAngle, true, paint);
			// The next wedge starts where this one ended.
			startX += sweepAngle;
		}
		
		// Drawn after the wedges so the disc covers their centres.
		drawCenterLabel(canvas, x, y, r);
	}

	/**
	 * <p>
	 * 描述 : 設定被選取的圓餅圖區塊
	 * </p>
	 * 
	 * @param selected
	 *            被點選的圓餅圖陣列索引
	 */
	public void setSelectItem(int selected) {
		this.selectedItem = selected;
	}

	public void setdata(PMPortfolio pmPortfolio){
		if(pmPortfolio == null){
			return;
		}
		
		// Assumes items has at least one element; the first item's list length fixes the number of
		// wedge slots.
		this.percents = new float[pmPortfolio.items.get(0).list.size()];
		
		for(int i = 0; i < pmPortfolio.items.get(0).list.size(); i++){
			// A "-" rate keeps the array default of 0 and so draws no wedge. Any other value must
			// parse as a float, as no exception is caught.
			if(!pmPortfolio.items.get(0).list.get(i).rate.equals("-")){
				this.percents[i] = Float.parseFloat(pmPortfolio.items.get(0).list.get(i).rate);
			}
		}
		
		// The label strings are copied as they are. No redraw is requested here.
		this.monthAddRate = pmPortfolio.monthAddRate;
		this.date = pmPortfolio.date;
		this.totalMoney = pmPortfolio.totalMoney;
	}
}
