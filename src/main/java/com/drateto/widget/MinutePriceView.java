/*
 * Horizontal volume chart with one bar per price row, drawn top to bottom. Each bar's width is
 * scaled against the largest volume. setAllData stores the stock and its row list, and
 * refreshIndexes finds the largest volume and the row at the latest deal price. It also finds the
 * heaviest row above that price (pressure) and the heaviest row below it (support). onDraw then
 * redraws everything from those cached values. Pressure, current and support rows get their own
 * skin colours and, when showTriangle is set, a marker in a left strip. Touches go to a gesture
 * detector that claims every gesture and takes no other action.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.SkinUtility;

import com.drateto.variable.object.STKItem;

import theme.ThemeColors2;

import java.util.ArrayList;

import com.drateto.variable.object.DealRecord;

public class MinutePriceView extends View {
    private boolean debug = false;
    private Paint basePaint, barPaint, highlightPaint;
    private Context context;
    private Path trianglePath;
    private int viewWidth;
    private int viewHeight;
    private ArrayList<DealRecord> volumeList;
    private STKItem stkItem;
    private float barMaxWidth;
    /**
     * Width of the left marker strip. Bars and their tracks start at this x, so it is 0 whenever
     * showTriangle is false.
     */
    private float triangleWidth;
    private float barGap;
    private float barHeight;
    /**
     * Row count used for bar height when the list has fewer rows. This keeps a short list from
     * being stretched into very tall bars.
     */
    private int minBarCount = 10;
    private GestureDetector gestureDetector;

    /**
     * Parsed from the stock's deal price. It is NaN when the price is null, and NaN equals
     * nothing, so no current row is found then.
     */
    private double latestPrice = -1;
    /**
     * Cached by refreshIndexes and used as the divisor for every bar width in onDraw.
     */
    private Long maxVolume = -1L;
    private int currentIndex = -1;
    private int pressureIndex = -1;     //壓力區域
    private int supportIndex = -1;      //支撐區域
    private boolean showTriangle = false;

    public MinutePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        this.context = context;
        this.stkItem = new STKItem();
        this.volumeList = new ArrayList<>();

        barPaint = new Paint();
        basePaint = new Paint();
        highlightPaint = new Paint();
        trianglePath = new Path();
        gestureDetector = new GestureDetector(context, new GestureListener());
    }
    /**
     * Every index goes back to -1, and -1 means "no such row". If dealPrice is null only
     * maxVolume is recomputed and every index stays -1.
     */
    public void refreshIndexes(STKItem mSTKItem) {
        maxVolume = -1L;
        currentIndex = -1;
        pressureIndex = -1;     //壓力區域
        supportIndex = -1;      //支撐區域
        // Double.parseDouble throws NumberFormatException for a non-numeric dealPrice, before any
        // index is computed.
        latestPrice = mSTKItem.dealPrice == null ? Double.NaN : Double.parseDouble(mSTKItem.dealPrice);

        for (int i = 0; i < volumeList.size(); i++) {

            //記錄最大成交量
            if (maxVolume < volumeList.get(i).volume) {
                maxVolume = volumeList.get(i).volume;
            }

            //計算現價bar
            if (ConfigLoader.needsPriceFormat(context, stkItem)) {
                // Rows are compared to the price by exact double equality. After formatting, a raw
                // price must give exactly the same double as the deal price text to match.
                if (Double.parseDouble(ByteUtil.formatPrice(stkItem.priceFormat, volumeList.get(i).rawPrice)) == latestPrice) {
                    currentIndex = i;
                }
            } else {
                if (volumeList.get(i).price == latestPrice) {
                    currentIndex = i;
                }
            }

        }
        if (mSTKItem.dealPrice == null) return;
        //利用currentIndex 計算壓力支撐區域
        Long maxVolume2 = 0L;   //有現價的話去掉現價後計算

        //從currentIndex 向上 找到最大的成交量
        if (currentIndex == 0) {
            pressureIndex = -1;
        } else {
            for (int i = 0; i < (currentIndex); i++) {
                if (maxVolume2 < volumeList.get(i).volume) {
                    maxVolume2 = volumeList.get(i).volume;
                    pressureIndex = i;
                }
            }
        }
        // The support scan starts one row below the current row. With currentIndex -1 it starts at
        // row 0, so support becomes the heaviest row in the whole list. Rows with volume 0 are
        // never chosen, because the scan starts at 0 with strict <. Example: volumes 5,9,9,3,7,2
        // with current 3 give pressure 1 and support 4.
        maxVolume2 = 0L;
        if (currentIndex == volumeList.size()) {
            supportIndex = -1;
        } else {
            //從currentIndex 向下找到最大的成交量
            for (int i = currentIndex + 1; i < volumeList.size(); i++) {
                if (maxVolume2 < volumeList.get(i).volume) {
                    maxVolume2 = volumeList.get(i).volume;
                    supportIndex = i;
                }
            }
        }

    }


    public void setAllData(STKItem newSTKItem, ArrayList<DealRecord> volumeList) {
        if (debug)
            Log.d("MinutePriceView", "setAllData:");
        stkItem = newSTKItem;
        // The caller's list object itself is stored, so changes made to it later show up at the
        // next draw, but the indexes are not recomputed.
        this.volumeList = volumeList;
        refreshIndexes(newSTKItem);
        invalidate();
    }

    /**
     * Returns a new array each call, in the order pressure, current, support, with -1 for any row
     * that is absent.
     */
    public int[] getAllLinePositions() {
        int[] pos = new int[3];
        pos[0] = pressureIndex;
        pos[1] = currentIndex;
        pos[2] = supportIndex;
        return pos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (debug)
            Log.d("MinutePriceView", "onDraw");

        viewWidth = getWidth();
        viewHeight = getHeight();
        // A 2px gap is taken from the bottom of each row, so bars stay apart.
        barGap = 2;

        if (showTriangle) {
            // viewWidth is an int, so the division truncates before the float store; for example a
            // width of 260 gives a strip 10 wide.
            triangleWidth = viewWidth / 25;
        } else {
            triangleWidth = 0;
        }
        barMaxWidth = viewWidth-triangleWidth;

        /*****計算bar高度*****/
        boolean needPadding = false;
        //當委價小於最低要求，以最低要求計算
        if (volumeList.size() < minBarCount) {
            // Example: a height of 300 with 4 rows gives 30px per row, and 6 empty tracks are
            // drawn after the real bars.
            barHeight = (float) viewHeight / minBarCount;  //bar數量
            needPadding = true;
        } else {
            barHeight = (float) viewHeight / volumeList.size();  //bar數量
            needPadding = false;
        }
        //比例
        long totalVol = maxVolume;
        if (debug){
            Log.i("MinutePriceView", "Width:" + viewWidth);
            Log.i("MinutePriceView", "Height:" + viewHeight);
            Log.i("MinutePriceView", "leftTriangleWidth:" + (triangleWidth));
            Log.i("MinutePriceView", "barHeight:" + barHeight);
            Log.i("MinutePriceView", "barWidth:" + barMaxWidth);
            Log.i("MinutePriceView", "mVolumeList.size():" + volumeList.size());
        }

        // reset drops any flags set earlier, so the bar paint starts plain on every draw;
        // highlightPaint is not reset and keeps its settings.
        barPaint.reset();
        barPaint.setColor(SkinUtility.getSkinColor(ThemeColors2.BAR_NORMAL));
        basePaint.setColor(SkinUtility.getSkinColor(ThemeColors2.BAR_BACKGROUND));
        float positionY = 0;  //已畫的高度
        for (int i = 0; i < volumeList.size(); i++) {
            // Example: barMaxWidth 250, volume 50 and maxVolume 200 give a bar 62.5 wide; the row
            // with the largest volume fills the whole width.
            float barWidth = barMaxWidth * volumeList.get(i).volume / totalVol;
            boolean isDraw = false;
            if (debug)
                Log.i("MinutePriceView", "bar百分比:: " + barWidth / barMaxWidth);
            //壓力bar 支撐bar
            if (i == currentIndex) {
                if (debug)
                    Log.i("MinutePriceView", "現價bar " + i);
                barPaint.setColor(SkinUtility.getSkinColor(ThemeColors2.BAR_CURRENT_PRICE));
                highlightPaint.setColor(SkinUtility.getSkinColor(ThemeColors2.BAR_CURRENT_PRICE));
                highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                highlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                isDraw = true;
            } else if (i == pressureIndex) {
                if (debug)
                    Log.i("MinutePriceView", "壓力bar " + i);
                barPaint.setColor(SkinUtility.getSkinColor(ThemeColors2.BAR_PRESSURE));
                highlightPaint.setColor(SkinUtility.getSkinColor(ThemeColors2.BAR_PRESSURE));
                highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                highlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                isDraw = true;
            } else if (i == supportIndex) {
                if (debug)
                    Log.i("MinutePriceView", "支撐bar " + i);
                barPaint.setColor(SkinUtility.getSkinColor(ThemeColors2.BAR_SUPPORT));
                highlightPaint.setColor(SkinUtility.getSkinColor(ThemeColors2.BAR_SUPPORT));
                highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                highlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                isDraw = true;
            } else {
                if (debug)
                    Log.i("MinutePriceView", "基本bar " + i);
                barPaint.setColor(SkinUtility.getSkinColor(ThemeColors2.BAR_NORMAL));
            }
            //畫三角型
            if (showTriangle&&isDraw) {
                trianglePath.reset();
                float innerHeight = 0.35f;//三角形內視比例
                float halfOfTriangleWith = (triangleWidth / 2);
                float centerOfHeight = positionY + barHeight / 2;
                float traingleTopX = halfOfTriangleWith + triangleWidth * innerHeight;
                float traingleLeftX = halfOfTriangleWith - triangleWidth * innerHeight / 2;
                trianglePath.moveTo(traingleTopX, centerOfHeight);
                trianglePath.lineTo(traingleLeftX, (centerOfHeight - (triangleWidth * innerHeight / 2 * (float) Math.sqrt(3))));
                trianglePath.lineTo(traingleLeftX, (centerOfHeight + (triangleWidth * innerHeight / 2 * (float) Math.sqrt(3))));
                trianglePath.lineTo(traingleTopX, centerOfHeight);
                trianglePath.close();
                canvas.drawPath(trianglePath, highlightPaint);
            }
            // The full-width track is drawn first and the bar over it, so the track shows only to
            // the right of the bar.
            canvas.drawRect(triangleWidth, positionY, viewWidth, positionY + barHeight - barGap, basePaint);
            canvas.drawRect(triangleWidth, positionY, triangleWidth + barWidth, positionY + barHeight - barGap, barPaint);
            positionY += barHeight;
        }
        // The padding tracks fill the space up to minBarCount rows, so the chart keeps its height
        // even with few rows.
        if (needPadding) {
            for (int i = volumeList.size(); i < minBarCount; i++) {
                canvas.drawRect(triangleWidth, positionY, viewWidth, positionY + barHeight - barGap, basePaint);
                positionY += barHeight;
            }
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns true, so the detector claims every gesture that starts on this view, and
        // parents do not get the touches.
        return gestureDetector.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

    public void setOnDoubleClick(OnDoubleClickListener clickListener) {
    }

    /**
     * A null item is ignored. The new stock only changes the price-format check at the next
     * refreshIndexes; nothing is recomputed or redrawn here.
     */
    public void setItemData(STKItem item) {
        if (item != null)
            stkItem = item;
    }

    public interface OnDoubleClickListener {
    }
}
