/*
 * Displays a one-line quote summary of name, percent change and turnover, drawn on a custom View
 * with an optional text header above it. bind copies fields from an STKItem, createView builds the
 * layout and the drawing view, and refresh invalidates that view and starts a polling task. bind
 * must come before createView when the header is shown, and before any draw, because both read the
 * bound strings. createView must come before refresh, which uses drawView.
 */
package com.drateto.widget;

import app.util.NumberUtil;

import app.util.ByteUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.MathUtils;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Properties;

public class ProductInfoView {

    private final String tag = "ProductBaseInfoView";

    private Context context;
    private ProductInfoDrawView drawView;

    private STKItem item;

    private Properties config;

    private String market, totalAmount, stateFlag, name,
            typeCode, marketType, lastPrice, stockCode,
            prevClose, sign, flagType, message, extraA, extraB, extraC, extra;

    private String lastPriceText;

    private float textSize;
    private float padding;

    private boolean showHeader, isTradable;

    private ArrayList<String> codeList;
    private long lastUpdateTime;

    /**
     * Trace: refresh at t=0 posts this after 500 ms. At 500 and at about 1000 the elapsed time is
     * not over 1000, so the task posts itself again. At about 1500 it clears codeList, zeroes the
     * timestamp and calls refresh, which sets a new time and starts the cycle again. Another
     * refresh call in between moves the deadline later, and while lastUpdateTime is 0 the task
     * does nothing.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (lastUpdateTime > 0) {
                if (System.currentTimeMillis() - lastUpdateTime > 1000) {
                    codeList = null;
                    lastUpdateTime = 0;
                    refresh();
                } else {
                    drawView.postDelayed(refreshTask, 500);
                }
            }
        }
    };

    public ProductInfoView(Context context, int relayDelay) {
        this.context = context;
        config = ConfigLoader.loadProperties(context);

        textSize = DisplayUtil.getPixelSize((Activity) context, 18);
        // padding is textSize / 4 cut to a whole pixel, so a textSize of 36 gives 9.
        padding = (int) (textSize / 4);

        showHeader = false;
        isTradable = false;
    }

    /**
     * Get self height
     *
     * @return height
     */
    public int measureHeight() {
        // Without a header the height is textSize plus a third, so 36 gives 48. With a header it
        // is two lines plus textSize / 1.8, so 36 gives 72 + 20 = 92.
        if (showHeader == false)
            return (int) (textSize + (textSize / 3));
        return (int) (textSize * 2 + (textSize / 1.8));
    }

    /**
     * Create this panel view
     *
     * @return View
     */
    public View createView() {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        if (true == showHeader) {
            int strokeColor = Color.YELLOW;
            // Header text is yellow unless stateFlag is set to something other than "0", which
            // turns it red.
            if (stateFlag != null && !stateFlag.equals("0"))
                strokeColor = Color.RED;

            StringBuffer s = new StringBuffer();
            s.append(name);
            if (message == null) {
                // The code in parentheses is added only when there is no message, typeCode is one
                // of 01, 02, 06, 07, 08 or 09, and marketType is not "ZZ". typeCode and marketType
                // must be non-null at this point.
                if ((typeCode.equals("01") || typeCode.equals("02") || typeCode.equals("06")
                        || typeCode.equals("07") || typeCode.equals("08") || typeCode.equals("09"))
                        && !marketType.equals("ZZ")) {
                    s.append("(");
                    s.append(stockCode);
                    s.append(")");
                }
            }

            ll.addView(DisplayUtil.createTextView(context,
                    s.toString(),
                    16,
                    strokeColor, -999,
                    3));
        }

        // Each createView call makes a new draw view, and that view replaces the one used by
        // refresh and refreshTask.
        drawView = new ProductInfoDrawView(context);
        ll.addView(drawView);

        return ll;
    }

    /**
     * Redraw the panel and schedule the next refresh check
     */
    public void refresh() {
        lastUpdateTime = System.currentTimeMillis();
        drawView.invalidate();
        drawView.postDelayed(refreshTask, 500);
    }

    public void bind(STKItem item, ArrayList<String> codeList) {
        this.item = item;
        this.market = item.market;
        this.stateFlag = item.stateFlag;
        this.name = item.name;
        this.typeCode = item.typeCode;
        this.marketType = item.marketType;
        this.stockCode = item.stockCode;
        this.lastPrice = item.lastPrice;
        this.prevClose = item.prevClose;
        this.sign = item.sign;
        this.flagType = item.flagType;
        this.totalAmount = item.totalAmount;
        this.codeList = codeList;
        this.message = item.message;
        this.extraA = item.extraA;
        this.extraB = item.extraB;
        this.extraC = item.extraC;
        // lastPriceText starts out as the bound lastPrice string.
        this.lastPriceText = lastPrice;
        this.extra = item.extra;
        // isTradable is fixed at bind time from ConfigLoader for this market and stock code.
        this.isTradable = ConfigLoader.checkTradable(context, market, stockCode);
    }

    public void setShowHeader(boolean show) {
        this.showHeader = show;
    }

    /**
     * Inner view, this is base panel view.
     */
    private class ProductInfoDrawView extends View {

        /**
         * Width of the each columns
         */
        private int columnWidths[];

        /**
         * Constructor of ProductInfoDrawView
         *
         * @param context
         */
        public ProductInfoDrawView(Context context) {
            super(context);

            // The screen width minus half of textSize is split into three equal columns. With 1080
            // and 36 that gives 1062, so each column is 354, and integer division drops any
            // remainder.
            int c = (int) (DisplayUtil.getScreenWidth((Activity) context) - (textSize / 2));
            columnWidths = new int[3];
            columnWidths[0] = columnWidths[2] = columnWidths[1] = c / 3;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setTextSize(textSize);
            p.setTextAlign(Paint.Align.LEFT);
            p.setColor(0x55EEEEEE);
            p.setStyle(Paint.Style.FILL);
            // The rounded band behind the text is inset by textSize / 8 at both ends and is
            // textSize + padding tall, with 6-pixel corners.
            canvas.drawRoundRect(new RectF((int)(textSize / 8), 0, (int) (DisplayUtil.getScreenWidth((Activity) context) - (textSize / 8)), (int) (textSize + padding)), 6, 6, p);
            // Draw all columns when there is no message
            if (message == null) {
                // The baseline sits at textSize so the text falls inside the band drawn above.
                float y = textSize;

                // First column (name)
                p.setTextAlign(Paint.Align.LEFT);
                p.setColor(Color.WHITE);
                canvas.drawText(name, padding, y, p);

                // Second column (change percent)
                p.setTextAlign(Paint.Align.RIGHT);
                // The text is right-aligned, so the percent ends at the close of the second column
                // plus padding. With the numbers above that is 354 + 354 + 9 = 717.
                float x = columnWidths[0] + columnWidths[1] + padding;

                double value = 0;

                try {
                    // value is |lastPrice - prevClose| × 100 / prevClose rounded to 2 places. For
                    // example, 105 and 100 give 5.00. Any failure leaves value at 0, which is drawn as "--".
                    String change = new BigDecimal(lastPrice).subtract(new BigDecimal(prevClose)).abs().toPlainString();
                    BigDecimal bd = new BigDecimal(MathUtils.divide(MathUtils.multiply(change, "100"), prevClose, 2));
                    value = bd.doubleValue();
                } catch (Exception e) {}

                String percent;
                // A true zero change and any parse or division failure both show "--".
                if (value == 0) {
                    p.setColor(Color.WHITE);
                    canvas.drawText("--", x, y, p);
                } else {
                    percent = String.format("%1.2f", value) + "%";
                    // "+" or "*" add a plus and "-" or "/" add a minus, while any other sign
                    // leaves the figure unsigned. sign must be non-null here.
                    if ((sign.equals("+") || sign.equals("*"))) {
                        percent = "+" + percent;
                    } else if ((sign.equals("-") || sign.equals("/"))) {
                        percent = "-" + percent;
                    }
                    p.setColor(NumberUtil.getPriceColor(prevClose, flagType));
                    canvas.drawText(percent, x, y, p);
                }

                // Third column (turnover)
                p.setTextAlign(Paint.Align.RIGHT);
                x = columnWidths[0] + columnWidths[1] + columnWidths[2] + padding;
                // A null or "0" turnover is shown as a white "--".
                if (totalAmount != null && !totalAmount.equals("0")) {
                    p.setColor(NumberUtil.getPriceColor(prevClose, flagType));
                    // Turnover is divided by 100,000,000 and shown with two decimals plus the
                    // configured BILLION suffix, so "250000000" gives "2.50" followed by that
                    // suffix.
                    float tempVolumnTT = Float.parseFloat(totalAmount) / 100000000f;
                    canvas.drawText(String.format("%1.2f", tempVolumnTT) + config.getProperty("BILLION"), x, y, p);
                } else {
                    p.setColor(Color.WHITE);
                    canvas.drawText("--", x, y, p);
                }
            } else {
                p.setColor(Color.RED);
                // A message replaces all three columns and is drawn in red, starting at the second
                // column.
                canvas.drawText(message, columnWidths[0] + padding, textSize, p);
            }
        }
    }
}
