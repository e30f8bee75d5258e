/*
 * Draws a horizontal row of equal-width cards, one per STKItem, and reports which card a single
 * tap lands on. onDraw stores the view height in cardHeight and paints each card as a padded
 * rectangle with its item drawn inside by NumberFormatUtil. The tap listener reuses cardHeight,
 * cardWidth and padding to map a touch back to a card index. The item list, card width and name
 * text size are set from outside, and none of these setters triggers a redraw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import app.util.SkinUtility;
import com.drateto.variable.object.STKItem;
import theme.ThemeColors2;
import render.NumberFormatUtil;

import java.util.ArrayList;

public class StockCardView extends View {

    /**
     * Read from getHeight() on every draw; it stays 0 until the first onDraw, so earlier taps fail
     * the vertical check and select nothing.
     */
    private int cardHeight;

    /**
     * Width in pixels of each card slot, padding included; card i spans x from cardWidth*i to
     * cardWidth*(i+1). The tap handler divides by it, so it must stay above zero.
     */
    private int cardWidth = 40;

    private ArrayList< STKItem > stkItems;

    private Paint fillPaint;
    private Paint textPaint;
    private Rect bounds ;

    private float textSizeName;
    private float textSizePrice;



    private OnSelectListener selectListener;

    private GestureDetector gestureDetector;



    private final String upArrow = "\u25B2";
    private final String downArrow = "\u25BC";
    /**
     * Inset applied on every side of a card, so neighbouring cards are separated by twice this
     * gap.
     */
    private int padding = 5;
    private int selectedIndex;

    public StockCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();

    }

    private void initView()
    {
        gestureDetector = new GestureDetector(getContext(), new TapGestureListener());


        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // The card colour is read from the skin once, here; a skin change after construction does
        // not reach this paint.
        fillPaint.setColor(SkinUtility.getSkinColor(ThemeColors2.CARD_BACKGROUND));

        textPaint = new Paint();
        bounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);


        cardHeight = getHeight();
        int nameSize = 0;


        if(stkItems!=null && !stkItems.isEmpty())
        {
            nameSize = stkItems.size();

            for (int i = 0 ; i< nameSize; i++)
            {
                STKItem stkItem = stkItems.get(i);


                // Example with cardWidth 40 and padding 5: card 1 is filled from x 45 to 75 and
                // from y 5 to cardHeight - 5.
                canvas.drawRect(cardWidth * i + padding, padding, cardWidth * (i + 1) - padding, cardHeight - padding, fillPaint);
                // The item goes in a box inset by a further padding on the left and top (x 50 to
                // 70 for the same card), sized by textSizeName only.
                NumberFormatUtil.drawStockItem(getContext(), stkItem, null, "SINGLE_NAME", cardWidth * i + padding * 2, padding * 2, cardWidth * (i + 1) - padding * 2, cardHeight - padding, canvas, textSizeName, Gravity.CENTER, null);

            }

        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return gestureDetector.onTouchEvent(event);
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true claims the gesture; without it the detector would not follow the
            // touch to its up event, and no confirmed tap would arrive.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {


            int x = (int) e.getX();
            int y = (int) e.getY();

            // Taps in the top or bottom padding band are ignored, as is every tap while no
            // listener is registered.
            if(selectListener!=null
            && y > padding
            && y < cardHeight - padding)
            {
                // The index comes from x alone; a tap past the last card selects nothing.
                int position = x / cardWidth;
                // Example with cardWidth 40 and padding 5: x 87 gives position 2 and remainder 7,
                // so card 2 is selected; x 42 gives remainder 2, which lies in the gap and selects
                // nothing.
                int remainder = x % cardWidth;
                // only taps inside a card (not on the padding between cards) select it
                if(remainder >= padding && remainder <= cardWidth - padding
                && stkItems != null
                && (remainder == 0 ? Math.max(position - 1, 0) : position) < stkItems.size())
                {
                    if(remainder != 0)
                    {
                        selectListener.onItemSelected(position);
                        selectedIndex = position;
                    }
                    else if(position > 0)
                    {
                        selectListener.onItemSelected(position - 1);
                        selectedIndex = position - 1;
                    }
                    else
                    {
                        selectListener.onItemSelected(position);
                        selectedIndex = position;
                    }
                }

            }

            return true;
        }
    }

    public void setStkItem(ArrayList< STKItem > stkItems)
    {
        // Keeps the caller's list itself and does not redraw, so the new items appear on the next
        // draw.
        this.stkItems = stkItems;
    }

    public void setOnSelectListener(OnSelectListener selectListener)
    {
        this.selectListener = selectListener;
    }

    public void setCardWidth(int cardWidth) {
        // Not followed by a redraw, and it must be positive because the tap handler divides by it.
        this.cardWidth = cardWidth;
    }


    public interface OnSelectListener
    {
        void onItemSelected(int position);
    }

    public void setTextSizeName(float textSizeName) {
        this.textSizeName = textSizeName;
    }

    public void setTextSizePrice(float textSizePrice) {
        this.textSizePrice = textSizePrice;
    }
}
