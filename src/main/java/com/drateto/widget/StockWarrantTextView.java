/*
 * Draws one row of text cells. Column i sits at columnPosition[i] with width columnWidth[i] and
 * shows contentValues[i+1] in the colour productRow.colors[i+1], so entry 0 of both arrays is
 * skipped. Column 0 is centred and the others are right-aligned, except column 6, which is centred
 * and underlined. The caller sets the geometry arrays, the values, the colour row and
 * productCount, then must trigger a redraw itself, because no setter invalidates.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.util.DisplayUtil;
import stockoption.ProductRow;
import render.NumberFormatUtil;

public class StockWarrantTextView extends View
{
    private final String tag = "CrossExchangeTextView";
    private final boolean enabledFlag = false;

    private Paint paint;
    /**
     * Text size in pixels passed to drawTextInRect for every cell.
     */
    private int fontSize;
    /**
     * Row height; every cell spans from y 0 down to this value.
     */
    private int columnHeight;
    private int[] columnWidth;
    private int[] columnPosition;
    private String[] contentValues;
    private int leftPadding;
    private int rightPadding;
    private Context context;
    private ProductRow productRow;

    /**
     * onDraw overwrites this with its own choice for each column, so a value given through
     * setGravity does not survive a draw that has any columns.
     */
    private int gravity;

    /**
     * Number of columns drawn. columnPosition and columnWidth need at least this many entries, and
     * contentValues and colors need one more because of the offset.
     */
    private int productCount;

    public StockWarrantTextView(Context context , AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context ,AttributeSet attrs)
    {
        // Sizes are given in dp and converted to pixels.
        columnHeight = (int)DisplayUtil.toPixel(context, 48);
        fontSize = (int) DisplayUtil.toPixel(context, 18);
        leftPadding = (int) DisplayUtil.toPixel(context, 5);
        rightPadding = (int) DisplayUtil.toPixel(context, 5);
        gravity = Gravity.RIGHT;
        paint = new Paint();
        productCount = 0;
        this.context = context;
    }

    public int getColumnHeight()
    {
        return columnHeight;

    }

    public int[] getColumnPosition()
    {
        // Returns the array the view holds, so changes made through it show on the next draw.
        return columnPosition;
    }

    public int[] getColumnWidth()
    {
        return columnWidth;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public int getGravity()
    {
        return gravity;
    }

    public int getLeftPadding()
    {
        return leftPadding;
    }

    public int getRightPadding()
    {
        return rightPadding;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Offset between a column index and its entry in contentValues and productRow.colors;
        // column 0 reads entry 1.
        int gap = 1;
        for(int i = 0; i < productCount; i++)
        {
            // Column 6 has its own styling. Unlike the other columns, only its colour lookup is
            // guarded, and a failed lookup falls back to white.
            if (i == 6)
            {
                try
                {
                    paint.setColor(productRow.colors[i+gap]);
                }
                catch (Exception e)
                {
                    paint.setColor(Color.WHITE);
                }

                paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                paint.setAntiAlias(true);
                // Example: with columnPosition[6] at 300, columnWidth[6] at 80 and 5-pixel
                // paddings, this cell is drawn from x 305 to 375.
                NumberFormatUtil.drawTextInRect(context, (columnPosition[i] + leftPadding), 0.0F, (columnPosition[i] + (columnWidth[i]) - rightPadding), columnHeight, canvas, fontSize, paint, contentValues[i+gap], Gravity.CENTER);
                // reset clears the underline flag and the colour, so the columns after 6 are drawn
                // without underline.
                paint.reset();
                continue;
            }
            // Column 0 is centred; every other column except 6 is right-aligned.
            if(i==0)
            {
                gravity = Gravity.CENTER;
            }
            else
            {
                gravity = Gravity.RIGHT;
            }
            // Any exception in this block, such as a missing colour or value entry or a null
            // productRow, is caught, and the cell shows a yellow "-" instead.
            try {

                paint.setColor( productRow.colors[i+gap]);
                paint.setAntiAlias(true);

                NumberFormatUtil.drawTextInRect(context, (columnPosition[i] + leftPadding), 0.0F, (columnPosition[i] + (columnWidth[i]) - rightPadding), columnHeight, canvas, fontSize, paint, contentValues[i+gap], gravity);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                paint.setColor(Color.YELLOW);
                paint.setAntiAlias(true);
                NumberFormatUtil.drawTextInRect(context, (columnPosition[i] + leftPadding), 0.0F, (columnPosition[i] + (columnWidth[i]) - rightPadding), columnHeight, canvas, fontSize, paint, "-", gravity);
            }
        }

    }

    public void setColumnHeight(int columnHeight)
    {
        this.columnHeight = columnHeight;
    }

    public void setColumnPosition(int[] columnPosition)
    {
        this.columnPosition = columnPosition;
    }

    public void setColumnWidth(int[] columnWidth)
    {
        this.columnWidth = columnWidth;
    }

    public void setContentValues(String[] contentValues)
    {
        this.contentValues = contentValues;
    }

    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    public void setGravity(int gravity)
    {
        this.gravity = gravity;
    }

    public void setLeftPadding(int leftPadding)
    {
        this.leftPadding = leftPadding;
    }

    public void setProductCount(int productCount)
    {
        this.productCount = productCount;
    }

    public void setProductRow(ProductRow productRow)
    {
        this.productRow = productRow;
    }

    public void setRightPadding(int rightPadding)
    {
        this.rightPadding = rightPadding;
    }

}
