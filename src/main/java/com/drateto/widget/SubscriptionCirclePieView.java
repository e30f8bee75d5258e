/*
 * Draws a round progress gauge in layers: an outer frame disk, an inner disk inset by the frame
 * width, then a coloured arc whose sweep comes from a percentage. On top go a centre disk that
 * hides the arc's inner part, leaving only a ring, and two lines of centred text. updateContent
 * sets colours, texts and the percentage, while setSize and the width setters change the geometry,
 * and every setter asks for layout and a redraw. Drawing uses the stored viewWidth and viewHeight
 * rather than the measured size, so those values must match the real layout size.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import com.drateto.variable.object.STKItem;

public class SubscriptionCirclePieView extends View
{
    private final String tag = "SubscriptionCirclePieView";
    private final boolean enabledFlag = false;

    private final int titleSize = 10;
    private final int smallSize = 6;
    private final int tinySize = 5;
    private final int largeSize = 10;
    private final int unitSize = 1;

    private final int defaultArcSize = 47;
    private final int defaultCircleSize = 47;


    private Activity activity;
    private Paint paint;
    /**
     * One oval reused by drawArc and refilled on every draw.
     */
    private RectF arcBounds;

    private String centerText = "-";
    private int centerTextSize;
    private int centerTextColor;

    private String subtitle;
    private int subtitleSize;
    private int subtitleColor;

    private int frameCircleColor;
    private int innerCircleColor;
    private int centerColor;

    private int innerCircleWidth;
    /**
     * Distance from the centre text's baseline down to the subtitle's baseline.
     */
    private int subtitleOffset;
    private int edgeFrameWidth;

    private float viewWidth;
    private float viewHeight;

    /**
     * Angle in degrees where the arc ends. Android counts angles clockwise from the 3 o'clock
     * direction, so the default 270 is the top.
     */
    private int arcStart;
    /**
     * Arc length in degrees: 0 to 360 for inputs of 0 to 100 percent.
     */
    private float arcSweep;
    private int fillColor;

    public static final int WHITE = Color.parseColor("#ffffff");
    public static final int GREEN = Color.parseColor("#008400");
    public static final int BLUE = Color.parseColor("#045da0");
    public static final int RED = Color.parseColor("#ff0000");
    public static final int BLACK = Color.parseColor("#000000");
    public static final int WHITE_ALT = Color.parseColor("#ffffff");

    public SubscriptionCirclePieView(Context context , AttributeSet attrs)
    {
        super(context, attrs);
        // Throws ClassCastException unless the view is created with an Activity context.
        activity = (Activity) context;
        paint = new Paint();
        arcBounds = new RectF();


        centerText = "-";
        centerTextSize = (int) DisplayUtil.toPixel(activity, largeSize);
        centerTextColor = WHITE;

        // Read from the configuration properties; getProperty returns null when the key is absent.
        subtitle = ConfigLoader.getProperties(activity).getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM");
        subtitleSize = (int)DisplayUtil.toPixel(activity, smallSize);
        subtitleColor = WHITE;

        innerCircleColor = GREEN;
        frameCircleColor = WHITE;
        centerColor = BLACK;

        innerCircleWidth = (int)DisplayUtil.toPixel(activity, unitSize * 5);
        subtitleOffset = (int)DisplayUtil.toPixel(activity, unitSize * 10);
        edgeFrameWidth = (int)DisplayUtil.toPixel(activity, unitSize);

        // Defaults built from defaultArcSize and defaultCircleSize through toPixel; setSize later
        // replaces them with raw pixel values.
        viewWidth = (int)DisplayUtil.toPixel(activity, defaultArcSize);
        viewHeight = (int)DisplayUtil.toPixel(activity, defaultCircleSize);


        arcStart = 270;
        arcSweep = 0;
        // updateContent leaves the arc colour unchanged; only setFillColor changes it.
        fillColor = RED;


    }

    public void updateContent(String centerText, int centerTextSize, int centerTextColor
            , String subtitle, int subtitleSize, int subtitleColor, int frameCircleColor, int innerCircleColor, int centerColor, String arcValus)
    {

        this.centerText = centerText;
        // Unlike setSize, the text sizes given here go through toPixel.
        this.centerTextSize = (int) DisplayUtil.toPixel(activity, centerTextSize);
        this.centerTextColor = centerTextColor;

        this.subtitle = subtitle;
        this.subtitleSize = (int) DisplayUtil.toPixel(activity, subtitleSize);
        this.subtitleColor = subtitleColor;

        this.frameCircleColor = frameCircleColor;
        this.innerCircleColor = innerCircleColor;
        this.centerColor = centerColor;

        // arcValus must not be null. "--" means there is no value and clears the arc. A "%" and
        // everything after it are dropped before parsing, and text that Float.parseFloat cannot
        // read throws NumberFormatException.
        if(!arcValus.equals("--"))
        {
            // Example: "45%" parses to 45 and becomes 162 degrees, and "12.5" becomes 45 degrees.
            // Values above 100 exceed a full turn, which drawArc draws as a complete oval.
            if (arcValus.indexOf("%") > -1)
            {
                arcSweep = Float.parseFloat(arcValus.substring(0, arcValus.indexOf("%")));
            } else
            {
                arcSweep = Float.parseFloat(arcValus);
            }

            // percentage to degrees
            arcSweep = 360 * arcSweep / 100;
        }
        else
        {
            arcSweep = 0;
        }

        requestLayout();
        invalidate();
    }

    public void setSize(int width, int height)
    {
        // Needs existing layout params; width and height are used as pixels directly, without
        // toPixel.
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        this.viewWidth = width;
        this.viewHeight = height;

        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The radius follows the smaller side so the circles fit a non-square view; the centre is
        // the middle of the stored size.
        float viewRadius = viewWidth > viewHeight ? (viewHeight / 2) : (viewWidth / 2);
        float centerX = viewWidth / 2;
        float centerY = viewHeight / 2;

        paint.setColor(frameCircleColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY , viewRadius, paint);

        paint.setColor(innerCircleColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Leaves a frame-coloured ring edgeFrameWidth wide around the inner disk.
        canvas.drawCircle(centerX, centerY , viewRadius - edgeFrameWidth, paint);

        canvas.drawColor( Color.TRANSPARENT);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(innerCircleWidth);
        // The arc's oval is inset by four frame widths from the stored bounds, so it becomes an
        // ellipse when the view is not square.
        arcBounds.left = edgeFrameWidth * 4;
        arcBounds.top = edgeFrameWidth * 4;
        arcBounds.right = viewWidth - edgeFrameWidth * 4;
        arcBounds.bottom = viewHeight - edgeFrameWidth * 4 ;
        paint.setColor(fillColor);
        // With arcStart 270 and a sweep of 162, drawing runs clockwise from 108 to 270, so the
        // filled part grows counterclockwise from the top as the percentage rises.
        canvas.drawArc(arcBounds, arcStart - arcSweep, arcSweep, false, paint); // the arc ends at arcStart
        paint.reset();

        paint.setColor(centerColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Worked example with toPixel values of 47 for the view, 1 for the frame and 5 for the
        // ring. The outer radius is 23.5 and the inner disk 22.5. The arc oval runs from 4 to 43,
        // radius 19.5, with a 5-wide stroke. This centre disk has radius 17.5, so the arc shows as
        // a ring from about 17.5 to 22.
        canvas.drawCircle(centerX, centerY , viewRadius - (innerCircleWidth + edgeFrameWidth), paint);
        paint.reset();


        paint.setAntiAlias(true);
        paint.setTextSize(centerTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(centerTextColor);
        // The baseline sits on the centre, so this text is drawn just above the middle and the
        // subtitle subtitleOffset below it.
        canvas.drawText(centerText , centerX, centerY, paint);

        paint.setTextSize(subtitleSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(subtitleColor);
        canvas.drawText(subtitle, centerX, centerY + subtitleOffset, paint);

    }

    public void setArc(STKItem stkItem)
    {

        requestLayout();
        invalidate();
    }
    public void setArcStart(int arcStart)
    {
        this.arcStart = arcStart;
        requestLayout();
        invalidate();
    }

    public void setCenterColor(int centerColor)
    {
        this.centerColor = centerColor;
        requestLayout();
        invalidate();
    }

    public void setEdgeFrameWitdh(int edgeFrameWitdh)
    {
        // Goes through toPixel, as the constructor defaults do, whereas setSize takes pixels.
        this.edgeFrameWidth = (int) DisplayUtil.toPixel(activity, edgeFrameWitdh);
        requestLayout();
        invalidate();
    }

    public void setFillColor(int fillColor)
    {
        this.fillColor = fillColor;
        requestLayout();
        invalidate();
    }
    public void setFrameCircleColor(int frameCircleColor)
    {
        this.frameCircleColor = frameCircleColor;
        requestLayout();
        invalidate();
    }

    public void setInnerCircleColor(int innerCircleColor)
    {
        this.innerCircleColor = innerCircleColor;
        requestLayout();
        invalidate();
    }

    public void setInnerCircleWitdh(int innerCircleWitdh)
    {
        this.innerCircleWidth = (int) DisplayUtil.toPixel(activity, innerCircleWitdh);
        requestLayout();
        invalidate();
    }


    // The colours and members under the names the IPO screens use.
    public static final int TRACK_COLOR = WHITE, BASE_COLOR = WHITE, ARC_COLOR_NORMAL = GREEN, ARC_COLOR_UP = RED, DOWN_COLOR = GREEN, UP_COLOR = RED;

    /**
     * setViewSize and setPieSize are plain aliases of setSize.
     */
    public void setViewSize(int width, int height) { setSize(width, height); }

    public void setPieSize(int width, int height) { setSize(width, height); }

    public void setPieData(String centerText, int centerTextSize, int centerTextColor, String subtitle, int subtitleSize,
            int subtitleColor, int frameCircleColor, int innerCircleColor, int centerColor, String arcValue) {
        // Passes arcValue unchanged to updateContent, so the same parsing rules and the non-null
        // requirement apply.
        updateContent(centerText, centerTextSize, centerTextColor, subtitle, subtitleSize, subtitleColor, frameCircleColor,
                innerCircleColor, centerColor, arcValue);
    }
}
