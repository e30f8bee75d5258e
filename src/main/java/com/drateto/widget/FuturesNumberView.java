/*
 * Draws a number made of an optional whole part and a stacked fraction (numerator over a line over
 * denominator), either as a custom View or through static helpers that paint onto any Canvas. Text
 * in the form whole@numerator|denominator, numerator|denominator or plain text is split by
 * splitParts into whole, denominator and numerator strings. The view keeps these in three
 * TextSegment objects stored in segments under keys 0, 1 and 2. Measuring sizes each segment, then
 * adds the fraction gaps and line to get the view size. onDraw places the whole part by gravity
 * and draws the fraction to its right. Two static paints and the static realText are shared by
 * every instance and every helper call.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class FuturesNumberView extends View {
    /**
     * Shared by all instances and by the static drawFraction; its colour is set from the caller's
     * paint or textColor right before each line is drawn.
     */
    private static Paint linePaint;
    /**
     * Paint for the numerator and denominator in drawFraction; on every call it copies colour and
     * alignment from the caller's paint and takes half of that paint's size.
     */
    private static TextPaint fractionPaint;

    static {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.measureText("H");

        // Stroke width 1 matches the 1-pixel line allowance used in the width and height sums
        // below.
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(1f);
        fractionPaint = new TextPaint();
        fractionPaint.setAntiAlias(true);
        fractionPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Splits text into whole, denominator and numerator and draws them through drawFraction,
     * returning the drawn width in pixels; splitParts also overwrites the static realText.
     */
    public static float drawNumber(Canvas canvas, Paint textPaint, float x, float y, String text) {
        String[] parts =splitParts(text);

        float width =drawFraction(canvas, textPaint, x, y, parts[0], parts[1], parts[2]);
        return width;
    }

    /**
     * Draws the whole part with textPaint and, when both fraction strings are non-blank, a
     * half-size fraction beside it, honouring textPaint's alignment relative to x. A whole part of
     * "0" is not drawn and adds no width, and "+0" or "-0" is drawn as just the sign, so 0@1|2
     * shows only the fraction and -0@1|2 shows a minus before it. Returns the number's bounds
     * width, plus the fraction slot width when a fraction is drawn.
     */
    public static float drawFraction(Canvas canvas, Paint textPaint, float x, float y, String number, String denominator, String numerator) {
        float width = 0f;
        String drawNumber = number;
        if (drawNumber.equals("0")) {
        } else {
            if (drawNumber.equals("+0") || drawNumber.equals("-0")) {
                drawNumber = drawNumber.substring(0, 1);
            }
            Rect bounds = new Rect();
            textPaint.getTextBounds(drawNumber, 0, drawNumber.length(), bounds);
            width = bounds.width();
        }
        if (denominator.trim().length() > 0 && numerator.trim().length() > 0) {
            // Fraction glyphs are half the main text size; e.g. 24px text gives 12px numerator and
            // denominator.
            float fractionTextSize = textPaint.getTextSize() / 2f;
            linePaint.setColor(textPaint.getColor());
            fractionPaint.setTextSize(fractionTextSize);
            fractionPaint.setColor(textPaint.getColor());
            fractionPaint.setTextAlign(textPaint.getTextAlign());
            float denominatorWidth =measureTextWidth(fractionPaint, denominator);
            float numeratorWidth =measureTextWidth(fractionPaint, numerator);
            float maxFractionWidth = Math.max(denominatorWidth, numeratorWidth);
            // fractionWidth is the drawn line length, the wider piece plus 2px; lineWidth adds 1px
            // for the gap before the line and is the horizontal slot the fraction takes. Example:
            // widths 10 and 14 give fractionWidth 16 and lineWidth 17.
            float fractionWidth = maxFractionWidth + 2f;
            float lineWidth = fractionWidth + 1f;
            float numberWidth = width;
            // w is the total width of number plus fraction slot and becomes the return value.
            float w = width + lineWidth;
            float dx=0f,nx=0f,lx=0f;
            // fractionPaint has the same alignment as textPaint, so in each case nx and dx are the
            // x that alignment expects: left edge for LEFT, right edge for RIGHT, centre for
            // CENTER.
            switch (textPaint.getTextAlign()) {
                case LEFT: {
                    // LEFT: the number is drawn from x and the fraction slot starts right after
                    // it, each fraction piece centred in the slot.
                    float startX = x + numberWidth;
                    nx =  startX + (lineWidth - numeratorWidth) / 2f;
                    dx =  startX + (lineWidth - denominatorWidth) / 2f;
                    lx = startX + 1f; // 線段起始X座標
                    break;
                }
                case RIGHT:
                    // RIGHT: x moves left by the slot width, so the number ends where the slot
                    // begins and the slot ends at the original x; nx and dx are right edges inset
                    // by half the spare room.
                    x -= lineWidth;
                    nx =  x+lineWidth - (lineWidth - numeratorWidth) / 2f;
                    dx =  x+lineWidth - (lineWidth - denominatorWidth) / 2f;
                    lx = x + 1f; // 線段起始X座標
                    break;
                case CENTER: {
                    // CENTER: all three branches centre the combined block, w wide, on the
                    // original x, with the number's centre at numberX and the fraction's centre at
                    // nx. Example: numberWidth 30, lineWidth 10, x 100 gives w 40 and xDiff 10, so
                    // numberX is 95 and the number spans 80 to 110, while nx is 115 and the
                    // fraction spans 110 to 120.
                    float xDiff;
                    float numberX;
                    if (numberWidth > lineWidth) {
                        xDiff = numberWidth - w / 2f;
                        numberX = x - (numberWidth / 2f - xDiff);
                        nx =  x + xDiff + lineWidth / 2f;
                    }
                    else if (numberWidth < lineWidth) {
                        xDiff = w / 2f - lineWidth;
                        numberX = x + xDiff - numberWidth / 2f;
                        nx =   x + (lineWidth / 2f + xDiff);
                    }
                    else {
                        numberX = x - numberWidth / 2f;
                        nx = x + lineWidth / 2f;
                        xDiff = 0f;
                    }
                    lx = x + xDiff + 1f; // 線段起始X座標
                    // From here on x is where the number is drawn; both fraction pieces share the
                    // centred nx.
                    x = numberX;
                    dx = nx;
                    break;
                }
            }
            // 繪製number數字
            if (!drawNumber.equals("0")) {
            	canvas.drawText(drawNumber, x, y, textPaint);
            }
            // The denominator baseline sits one fraction descent below the main baseline, the line
            // one fraction text size above that, and the numerator 2px above the line. Example: y
            // 50, descent 3, fraction size 12 gives the denominator at 53, the line at 41 and the
            // numerator at 39.
            y += fractionPaint.descent();

            canvas.drawText(denominator, dx, y, fractionPaint);

            y -= fractionPaint.getTextSize();
            canvas.drawLine(lx, y, lx + fractionWidth, y, linePaint);
            canvas.drawText(numerator, nx, y - 2f, fractionPaint);
            width = w;
        } else if (!drawNumber.equals("0")) {
            canvas.drawText(drawNumber, x, y, textPaint);
        }
        return width;
    }

    /**
     * Parses text into {whole, denominator, numerator}, each non-null and blank when absent. With
     * '@', the part before it is the whole, and the part after it, if it contains '|', gives
     * numerator|denominator. Without '@', a '|' string needs exactly two pieces and leaves the
     * whole blank; any other text is all whole part. It also stores the decimal value in the
     * static realText. Non-numeric pieces in the first two forms make new BigDecimal throw
     * NumberFormatException.
     */
    private static String[] splitParts(String text) {
        String[] parts = new String[3];
        String presentHour = "", denom = "", numer = "";

        if (text != null) {
            if (text.contains("@")) {
                String[] args = text.split("\\@");
                // split drops trailing empty strings, so an input of just "@" yields an empty
                // array.
                if (args == null || args.length <= 0) {
                    presentHour = "";
                } else {
                    presentHour = args[0];
                    if (args.length > 1) {
                        String secondText = args[1];
                        if (secondText == null || secondText.trim().equals("") || !args[1].contains("|")) {
                            // 分數內容為空或不含'|'分隔符
                            denom = "";
                            numer = "";
                        } else {
                            // Limit -1 keeps a trailing empty piece, so "2@3|" still has two
                            // entries and gives an empty denominator; entries past the second are
                            // ignored.
                            String[] fractions = args[1].split("\\|", -1);
                            numer = fractions[0];
                            denom = fractions[1];
                        }
                    } else {
                        denom = "";
                        numer = "";
                    }
                }
                BigDecimal p = presentHour.equals("") ? BigDecimal.ZERO : new BigDecimal(presentHour);
                BigDecimal d = denom.equals("") ? BigDecimal.ZERO : new BigDecimal(denom);
                BigDecimal n = numer.equals("") ? BigDecimal.ZERO : new BigDecimal(numer);
                // A zero or blank denominator makes realText just the whole part. Otherwise exact
                // division is tried first; a non-terminating quotient throws ArithmeticException
                // and is retried at 10 decimal places, rounding half up. Example: 1@1|4 gives
                // 1.25, and 1@1|3 gives 1.3333333333.
                if (d.signum() == 0) {
                    realText = p.toString();
                } else {
                    try {
                        realText = p.add(n.divide(d)).toString();
                    } catch (ArithmeticException e) {
                        realText = p.add(n.divide(d, 10, RoundingMode.HALF_UP)).toString();
                    }
                }
            } else if (text.contains("|")) {
                // Without a limit, split drops trailing empties, so "3|" has one piece and is
                // treated as having no fraction.
                String[] fractions = text.split("\\|");
                if (fractions.length == 2) {
                    numer = fractions[0];
                    denom = fractions[1];
                } else {
                    denom = "";
                    numer = "";
                }
                BigDecimal d = denom.equals("") ? BigDecimal.ZERO : new BigDecimal(denom);
                BigDecimal n = numer.equals("") ? BigDecimal.ZERO : new BigDecimal(numer);

                // With no usable denominator realText is "0"; e.g. 3|4 gives 0.75 while the whole
                // part stays blank.
                if (d.signum() == 0) {
                    realText = BigDecimal.ZERO.toString();
                } else {
                    try {
                        realText = n.divide(d).toString();
                    } catch (ArithmeticException e) {
                        realText = n.divide(d, 10, RoundingMode.HALF_UP).toString();
                    }
                }
                presentHour = "";
            } else {
                // Plain text is kept as is, both as the whole part and as realText, without
                // numeric parsing.
                realText = text;
                presentHour = text;
            }
        } else {
            realText = null;
            presentHour = "";
        }
        parts[0] = presentHour;
        parts[1] = denom;
        parts[2] = numer;
        return parts;
    }

    /**
     * Sums per-character advances from getTextWidths rather than glyph bounds, returning 0 for
     * null or blank text. Only as many leading entries are summed as the trimmed text has
     * characters, so for text without leading spaces, trailing spaces add no width.
     */
    public static float measureTextWidth(Paint textPaint, String text) {
        if (text==null || text.trim().equals(""))
            return 0f;
        int len = text.trim().length();
        float textWidths[] = new float[text.length()];
        textPaint.getTextWidths(text, textWidths);
        float textWidth = 0f;
        for(int n=0;n<len;n++) {
            textWidth += textWidths[n];
        }
        return textWidth;
    }

	/**
	 * Applied to every segment paint and to the fraction line.
	 */
	private int textColor = 0xFF000000;
    private int gravity = Gravity.TOP | Gravity.LEFT;
    /**
     * Holds the whole part at key 0, the denominator at 1 and the numerator at 2; the view casts
     * each value to TextSegment.
     */
    private Map<Integer, TextCell> segments = new HashMap<Integer, TextCell>();

	private String unFormatText;
    private float textSize;
	/**
	 * Set by drawSegment for the whole part and read by onDraw to place the fraction, so the whole
	 * part must be drawn first.
	 */
	private float textX, textY;
	private int textStyle;
    private int typefaceIndex;
    /**
     * Fraction line length in pixels, written by getMinimumLayoutWidth and onDraw.
     */
    private int fractionWidth;
    private String text;
    /**
     * Stays false until the first onDraw; while false, invalidate does nothing and setTypeface
     * skips relayout.
     */
    private boolean drawn = false; // 是否是第一次
    /**
     * Static, so it holds the value from the latest splitParts call by any view or static helper,
     * not necessarily this view's text.
     */
    private static String realText;

    public FuturesNumberView(Context context) {
        this(context, null);
    }

    public FuturesNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the number parts, font, size, colour, gravity and text from XML, defaulting to 14px
     * and opaque black. setParts creates the segments before updatePaints runs, since updatePaints
     * only styles segments already in the map. A non-blank android:text is parsed after the
     * separate parts and replaces them.
     */
    public FuturesNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.FuturesNumberView, 0, 0);
        String numbers, denominator, numerator;
        int g;
        String inflateText;

        try
        {
        	numbers = a.getString(AttrIds.FuturesNumberView_numbers);
        	denominator = a.getString(AttrIds.FuturesNumberView_denominator);
        	numerator = a.getString(AttrIds.FuturesNumberView_numerator);
        	typefaceIndex = a.getInt(AttrIds.FuturesNumberView_android_typeface, -1);
        	textStyle = a.getInt(AttrIds.FuturesNumberView_android_textStyle, -1);
            textSize = a.getDimensionPixelSize(AttrIds.FuturesNumberView_android_textSize, 14);
            textColor = a.getInt(AttrIds.FuturesNumberView_android_textColor, 0xFF000000);
            g = a.getInt(AttrIds.FuturesNumberView_android_gravity, Gravity.TOP | Gravity.LEFT);
            inflateText = a.getString(AttrIds.FuturesNumberView_android_text);
        }
        finally
        {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }
        
        setGravity(g);
        setParts(numbers, denominator, numerator);
        if(inflateText!=null && !inflateText.trim().equals(""))
            setText(inflateText);
        updatePaints();
	}
    
	/**
	 * Pushes the stored colour, size and font to every segment; the null check recreates the
	 * static line paint with the same settings as the static block.
	 */
	private final void updatePaints() {
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			linePaint.setStrokeWidth(1f);
		}
		setTextColor(textColor);
        setChildViewPaintFormat(textSize);
	}
	
	/**
	 * Returns the stored, normalised denominator, or null when no segment exists at key 1.
	 */
	public String getDenomatorString()
	{
        if (segments != null && segments.containsKey(1)) {
        	return segments.get(1).getValue();
        }
		return null;
	}
	
    public int getGravity() {
        return gravity;
    }
	
	/**
	 * Content height without padding: the taller of the whole part and the stacked fraction. The
	 * fraction counts both text heights (descent minus ascent), a 2px gap and a 1px line, and is
	 * included only when both denominator and numerator are visible.
	 */
	private int getComponentHeight()
	{
        TextSegment numbers = (TextSegment) segments.get(0);
        TextSegment denominator = (TextSegment) segments.get(1);
        TextSegment numerator = (TextSegment) segments.get(2);
		float h = numbers.getTextHeight();
		float hf = 0f;
		if (denominator.isVisible() && numerator.isVisible())
		{
			int lineHeight = 1;
			int fractionSegGap = 2;
			/* 整個部件的高為分子+分母的高度+線的高+gap */
			hf = denominator.getTextHeight() + numerator.getTextHeight() + fractionSegGap + lineHeight;
		}
		return (int) Math.max(h, hf);
	}
	
	/**
	 * Content width: the whole part plus, when both fraction segments are visible, the wider piece
	 * with a 1px line and a 4px gap. Example: whole 30px and pieces 12 and 16 give 30 + 16 + 5 =
	 * 51.
	 */
	private int getComponentWidth()
	{
        TextSegment numbers = (TextSegment) segments.get(0);
        TextSegment denominator = (TextSegment) segments.get(1);
        TextSegment numerator = (TextSegment) segments.get(2);
		float w = numbers.getTextWidth();
		float wf = 0f;
		if (denominator.isVisible() && numerator.isVisible())
		{
			int lineWidth = 1;
			int fractionSegGap = 4;
			/* 整個部件的寬為最寬的分子or分母+gap+線寬 */
			wf = Math.max(denominator.getTextWidth(), numerator.getTextWidth()) + lineWidth + fractionSegGap;
		}
		
		return (int) (w + wf);
	}
	
    /**
     * Left x of the content block inside the padding. LEFT keeps it at the left padding, RIGHT
     * puts its right edge at the inner right, and any other horizontal gravity centres it.
     * Example: width 200, padding 10 per side, content 80: right is 180, RIGHT gives 110 and
     * centre gives 60. Content wider than the space gives a smaller or negative offset.
     */
    private int getExtendedPaddingLeft() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int left = 0;
        int right = left + getWidth() - paddingLeft - paddingRight;

        int hlayout =  getComponentWidth();
        final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        switch (horizontalGravity) {
	        case Gravity.LEFT:
	        	return paddingLeft;
	        case Gravity.RIGHT:
	        	return paddingLeft + right - hlayout;
	        default:
	        	return paddingLeft + (right - hlayout) / 2;
        }        
    }
    
    /**
     * The vertical counterpart of getExtendedPaddingLeft; it gives the top of the text box, and
     * drawSegment adds the ascent to get the baseline.
     */
    private int getExtendedPaddingTop() {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        
        int top = 0;
        int bottom = top + getHeight() - paddingTop - paddingBottom;
  
        int vlayout = getComponentHeight();
        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        switch (verticalGravity) {
	        case Gravity.TOP:
	        	return paddingTop;
	        case Gravity.BOTTOM:
	        	return paddingTop + bottom - vlayout;
	        default:
	        	return paddingTop + (bottom - vlayout) / 2;
        }
    }
    
    /**
     * Estimates the pixel width of text in the splitParts format at textSize without a view. Here
     * the fraction size is half the line height less the 1px line and 2px gap, and the fraction
     * adds a 4px gap and a 1px line to the wider piece. Example: line height 27 gives fraction
     * size 12. Calls splitParts, so realText is updated.
     */
    public static int measureNumberWidth(final String numberText, final float textSize)
    {
        if(numberText==null || numberText.trim().equals(""))
            return 0;
        
        Rect bounds = new Rect();
        Paint segmentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint.setTextSize(textSize);

        String parts[] = splitParts(numberText);
        
        segmentPaint.getTextBounds(parts[0], 0, parts[0].length(), bounds);
        float width = measureTextWidth(segmentPaint, parts[0]);

        if(parts.length>1 && !parts[1].trim().equals("") && !parts[2].trim().equals(""))
        {
            float exWidth = 0f;
            float fractionTextSize = (segmentPaint.descent() - segmentPaint.ascent() - 1f - 2f) / 2f;
            segmentPaint.setTextSize(fractionTextSize);
            
            float denominatorWidth = 0;
            float numeratorWidth = 0;

            denominatorWidth = measureTextWidth(segmentPaint, parts[1]);
            numeratorWidth = measureTextWidth(segmentPaint, parts[2]);
            
            exWidth += 4f;
            exWidth += Math.max(denominatorWidth, numeratorWidth);
            exWidth += 1f;
            width += exWidth;
        }
        
        return (int)width;        
    }
    
    /**
     * Estimates the height from glyph bounds rather than font metrics. It takes the larger of the
     * whole part's bounds and both fraction bounds at half size plus a 1px line and a 2px gap.
     * Blank text gives 0.
     */
    public static int measureNumberHeight(final String numberText, final float textSize)
    {
    	if(numberText==null || numberText.trim().equals(""))
    		return 0;
    	
    	Rect bounds = new Rect();
    	TextPaint segmentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    	segmentPaint.setTextSize(textSize);
    	
    	String parts[] = splitParts(numberText); 
    	
    	float height = 0;
    	if(!parts[0].trim().equals(""))
    	{
	    	segmentPaint.getTextBounds(parts[0], 0, parts[0].length(), bounds);
	    	height = bounds.bottom - bounds.top;
    	}
    	
    	if(!parts[1].trim().equals("") && !parts[2].trim().equals(""))
    	{
    		float fe = 0f;
    		
			Rect bounds0 = new Rect();
    		
    		segmentPaint.setTextSize(textSize / 2f);
    		
    		segmentPaint.getTextBounds(parts[1], 0, parts[1].length(), bounds0);
    		float denomHeight = bounds0.bottom - bounds0.top;
    		
    		segmentPaint.getTextBounds(parts[2], 0, parts[2].length(), bounds0);
    		float numerHeight = bounds0.bottom - bounds0.top;
    		
    		fe += denomHeight;
    		fe += numerHeight;
    		fe += 1;
    		fe += 2;
    		// fe = fraction height
    		height = Math.max(height, fe);
    	}

    	return (int)height;        
    }
        
	/**
	 * Swaps the typeface only when it differs by reference and requests a redraw, which invalidate
	 * ignores before the first draw.
	 */
	protected void applyTypeface(TextPaint tx, Typeface tf)
	{
		if(tx.getTypeface()!=tf)
		{
			tx.setTypeface(tf);
			invalidate();
		}
	}
	
	/**
	 * For a positive style, derives a styled typeface from tf or the default, then fakes the style
	 * bits it lacks: bold through fake bold, italic through a -0.25 skew. Example: BOLD|ITALIC on
	 * a typeface that only has bold leaves ITALIC in need, so only the skew is added. A style of 0
	 * or less, such as the -1 attribute default, clears both fakes and sets tf as is.
	 */
	protected void applyTypefaceStyle(TextPaint tx, Typeface tf, int style)
	{
          if (style > 0) {
            if (tf == null) {
              tf = Typeface.defaultFromStyle(style);
            } else {
              tf = Typeface.create(tf, style);
            }

            applyTypeface(tx, tf);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            int need = style & ~typefaceStyle;
            tx.setFakeBoldText((need & Typeface.BOLD) != 0);
            tx.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
          } else {
        	  tx.setFakeBoldText(false);
        	  tx.setTextSkewX(0);
              applyTypeface(tx, tf);
          }
	}
	
    /**
     * Maps 1, 2 and 3 to sans-serif, serif and monospace; any other index leaves tf null, so
     * applyTypefaceStyle falls back to the default family.
     */
    private void applyFontStyle(TextPaint tx, int typefaceIndex, int style) {
      Typeface tf = null;
      switch (typefaceIndex) {
        case 1:
          tf = Typeface.SANS_SERIF;
          break;

        case 2:
          tf = Typeface.SERIF;
          break;

        case 3:
          tf = Typeface.MONOSPACE;
          break;
      }

      applyTypefaceStyle(tx, tf, style);
    }
	
    /**
     * 建構TextSegment，將index（序位）指派(assign)給底層物件，此index由外部決定。
     * */
    private class TextSegment implements TextCell
    {
		/**
		 * Key in segments: 0 for the whole part, otherwise a fraction piece, which setTextSize
		 * sizes differently.
		 */
		private int segmentIndex;
		private String value;
		private boolean visible;
		/**
		 * Computed by setSize and read by the view's minimum layout sums.
		 */
		private int measuredWidth;
		private int measuredHeight;
		private int paddingLeft;
		private int paddingTop;
		private int paddingRight;
		private int paddingBottom;
		private TextPaint paint;
		/**
		 * Bounds of the current value, refreshed by setValue and reused by setTextSize for
		 * fraction pieces.
		 */
		private Rect textBounds;
		private int hintHeight;
		private int hintWidth;
		private boolean drawn;
    	
    	/**
    	 * Starts visible, empty and unpadded; getPaint creates the paint and bounds rect up front,
    	 * and setSize relies on this because it reads paint directly.
    	 */
    	public TextSegment(int segmentIndex)
    	{
    		this.segmentIndex = segmentIndex;
    		visible = true;
    		measuredWidth = 0;
    		measuredHeight = 0;
    		value = "";
    		paddingLeft = 0;
    		paddingTop = 0;
    		paddingRight = 0;
    		paddingBottom = 0;
    		hintWidth = -1;
    		hintHeight = -1;
    		drawn = false;
    		getPaint();
    	}

		/**
		 * Draws value with its baseline at y; x is the left edge under the paint's default left
		 * alignment.
		 */
		@Override
		public void draw(Canvas canvas, float x, float y) {
    		getPaint();
			if (visible && value != null)
			{
				canvas.drawText(value, x, y, paint);
				drawn = true;
			}
		}

		/**
		 * Same per-character sum as measureTextWidth, but 0 for a hidden segment.
		 */
		@Override
		public float getTextWidth() {
			float width = 0f;

			if (visible && value!=null && !value.trim().equals(""))
			{
				Paint painter = getPaint();
				final int len = value.trim().length();
	    		float textWidths[] = new float[value.length()];
	    		painter.getTextWidths(value, textWidths);
	    		for(int i=0;i<len;i++)
	    			width += textWidths[i];
			}
			return width;
		}

		/**
		 * Full font line height from the paint metrics rather than glyph bounds; 0 when hidden or
		 * blank.
		 */
		@Override
		public float getTextHeight() {
			float height = 0f;
			
			if (visible && value!=null && !value.trim().equals(""))
			{
		    	height = getPaint().descent() - getPaint().ascent();
			}

			return height;
		}

		/**
		 * Sizes the segment from the view's specs: text width or line height plus padding, capped
		 * at the spec size only under AT_MOST. A hidden or blank segment measures as its padding
		 * alone.
		 */
		@Override
		public void setSize(int widthMeasureSpec, int heightMeasureSpec) {
			int hintWidthMode = MeasureSpec.getMode(widthMeasureSpec);
			int hintHeightMode = MeasureSpec.getMode(heightMeasureSpec);
			
			int hintWidthSize = MeasureSpec.getSize(widthMeasureSpec);
			int hintHeightSize = MeasureSpec.getSize(heightMeasureSpec);

			// calculate width
			if (visible && value!=null && !value.trim().equals(""))
			{
				measuredWidth = (int)paint.measureText(value) + paddingLeft + paddingRight;
				if (hintWidthMode == MeasureSpec.AT_MOST)
					measuredWidth = Math.min(hintWidthSize, measuredWidth);
			}
			else
				measuredWidth = paddingLeft + paddingRight;
			
			// calculate height
			if (visible && value!=null && !value.trim().equals(""))
			{
				measuredHeight = (int)(getTextHeight() + paddingTop + paddingBottom);
				if (hintHeightMode == MeasureSpec.AT_MOST)
					measuredHeight = Math.min(hintHeightSize, measuredHeight);
			}
			else
				measuredHeight = paddingTop + paddingBottom;
		}

		@Override
		public int getMeasuredWidth()
		{
			return measuredWidth;
		}
		
		/**
		 * Lazily creates the paint and the bounds rect together, so textBounds is non-null
		 * whenever the paint exists.
		 */
		@Override
		public final TextPaint getPaint() {
			if (paint == null) {
				paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				paint.setTypeface(Typeface.DEFAULT);
				paint.setAntiAlias(true);
				textBounds = new Rect();
			}
			return paint;
		}

		@Override
		public int getPaddingLeft() {
			return paddingLeft;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public boolean isVisible() {
			return visible;
		}
		
		public int getMeasuredHeight() { return measuredHeight; }

		public String toString() {
			return value;
		}
		
		public String getText()
		{
			return value;
		}
		
		/**
		 * Normalises the text the same way drawFraction does: "0" becomes empty and "+0" or "-0"
		 * keeps just the sign, then records the glyph bounds of the result. Visibility is not set
		 * here; updateSegment decides it from the raw text.
		 */
		public void setValue(String value)
		{
			this.value = value;
			if(value!=null)
			{
				if(value.equals("0"))
					this.value = "";
				else
				{
					if(this.value.length()==2 && (this.value.charAt(0)=='+' || this.value.charAt(0)=='-') && this.value.charAt(1)=='0')
						this.value = this.value.substring(0, 1);
				}
				Paint paint = getPaint(); 
				paint.getTextBounds(this.value, 0, this.value.length(), this.textBounds);
			}
		}

		/**
		 * The whole part takes the size as given. A fraction piece then takes half the pixel
		 * height of textBounds: for a blank value this is "Wg" measured at the full size,
		 * otherwise the bounds recorded by the last setValue. Rect fields are ints, so the halving
		 * truncates; a height of 37 gives 18.
		 */
		public void setTextSize(float textSize) {
			if (segmentIndex == 0) {
				this.getPaint().setTextSize(textSize);
			} else {
				this.getPaint().setTextSize(textSize);
				if (value==null||value.trim().equals(""))
					getPaint().getTextBounds("Wg", 0, 2, textBounds);
				textSize = (textBounds.bottom - textBounds.top) / 2;
				this.getPaint().setTextSize(textSize);
			}
		}
    }
    
    /**
     * Minimum height including padding: the whole part's measured height, or the two fraction
     * pieces plus a 2px gap and a 1px line, whichever is more. Margins count only when the whole
     * part is hidden. The layout params must be MarginLayoutParams, or the cast throws
     * ClassCastException, and setSize must already have measured the segments.
     */
    protected int getMinimumLayoutHeight()
    {
        final TextSegment numbers = (TextSegment) segments.get(0);
        final TextSegment denominator = (TextSegment) segments.get(1);
        final TextSegment numerator = (TextSegment) segments.get(2);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
        final int marginVertical = lp.topMargin+lp.bottomMargin;

        int wholeHeight = marginVertical;
        if (numbers.isVisible())
          	wholeHeight = numbers.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
	
        int height = wholeHeight;
        if (denominator.isVisible() && numerator.isVisible())
        	height = Math.max(wholeHeight, denominator.getMeasuredHeight() + numerator.getMeasuredHeight() + 2 + 1 + getPaddingTop() + getPaddingBottom());
        
        return (int)Math.round(height);    	
    }
    
    /**
     * Minimum width: the margins, plus the whole part and padding when visible, plus the wider
     * fraction piece with a 4px gap and a 1px line. The fraction length is saved in fractionWidth,
     * and the same MarginLayoutParams cast applies.
     */
    protected int getMinimumLayoutWidth() {

        final TextSegment numbers = (TextSegment) segments.get(0);
        final TextSegment denominator = (TextSegment) segments.get(1);
        final TextSegment numerator = (TextSegment) segments.get(2);
        
        int fractionLine = 1;
        int minimumWidth = 0;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        minimumWidth = lp.leftMargin + lp.rightMargin;
        
        if (numbers.isVisible())
        	minimumWidth += numbers.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();

        if (denominator.isVisible() && numerator.isVisible())
        {
            fractionWidth = Math.max(denominator.getMeasuredWidth(), numerator.getMeasuredWidth());
            fractionWidth += 4; // gap
            
        	minimumWidth += fractionWidth + fractionLine;
        }

		return minimumWidth;
	}
    
    /**
     * Returns the normalised whole part, so a whole part of "0" reads back as empty.
     */
    public String getNumberString()
    {
        if (segments != null && segments.containsKey(0)) {
        	return segments.get(0).getValue();
        }
		return null;
	}
    
	public String getNumeratorString() {
        if (segments != null && segments.containsKey(2)) {
        	return segments.get(2).getValue();
        }
		return null;
	}

	/**
	 * Reads the shared static value, which reflects the latest parse by any view or helper.
	 */
	public String getRealText()
	{
		return realText;
	}

	public String getText() {
		return text;
	}
        
    public String getUnFormatText() {
		return unFormatText;
	}

    /**
     * Redraw requests are dropped until onDraw has run once, so setters called during construction
     * only update state.
     */
    @Override
    public void invalidate() {
        if(drawn)
        	super.invalidate();
    }
    
    /**
     * EXACTLY uses the spec size; AT_MOST and UNSPECIFIED use the minimum content height, capped
     * by the spec under AT_MOST. Example: minimum 40 under AT_MOST 30 gives 30.
     */
    protected int resolveHeight(int measureSpec) {
        int measuredHeight;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY)
        {
            /* We were told how big to be */
            measuredHeight = specSize;
        }
        else
        {
            /* Measure the text */
            int minHeight = getMinimumLayoutHeight();
        	measuredHeight = minHeight;
            if (specMode == MeasureSpec.AT_MOST)
            {
                /* Cant be bigger than how much room we were given. */
                measuredHeight = Math.min(minHeight, specSize);
            }
        }
        return measuredHeight;
    }

    /**
     * Works like resolveHeight, using getMinimumLayoutWidth.
     */
    protected int resolveWidth(int measureSpec) {
        int measuredWidth;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY)
        {
            /* We were told how big to be */
            measuredWidth = specSize;
        }
        else
        {
            /* Measure the text */
            int minWidth = getMinimumLayoutWidth();
            measuredWidth = minWidth;
            if (specMode == MeasureSpec.AT_MOST)
            {
                /* Can't be bigger than how much room we were given. */
                measuredWidth = Math.min(minWidth, specSize);
            }
        }
        return measuredWidth;
    }

    /**
     * Sets the three pieces directly, bypassing splitParts, so neither text nor realText changes.
     */
    public void setParts(String numbers, String denominator, String numerator)
    {
		setSegment(numbers, segments, 0);
		setSegment(denominator, segments, 1);
		setSegment(numerator, segments, 2);
    }
	
	/**
	 * updateSegment edits an existing segment in place, so the put runs only when the map had no
	 * entry at this index; the cast assumes every stored cell is a TextSegment.
	 */
	public void setSegment(String text, Map<Integer, TextCell> segs, int index)
	{
	    TextSegment seg = (TextSegment) segs.get(index);
	    seg = updateSegment(seg, index, text);
		if (segs.get(index) == null)
			segs.put(index, seg);
	}
        
    /**
     * Converts a size in the given TypedValue unit to pixels with the display metrics, using the
     * system resources when there is no context. Example: 12sp at a scaled density of 2 gives
     * 24px.
     */
    public void setTextSizeUnit(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null)
          r = Resources.getSystem();
        else
          r = c.getResources();
        
        float textFieldSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        setRawTextSize(textFieldSize);
    }
	
    /**
     * Creates the segment if it is missing. When the segment already holds the same non-null text,
     * it returns null without changes. The whole part is always visible. A fraction piece is
     * hidden for null or blank text and for numeric text equal to zero, such as "0.0" or "-0".
     * Text that is not a plain decimal, such as "+5", keeps its previous visibility.
     */
    private TextSegment updateSegment(TextSegment seg, int segmentIndex, String text)
	{
		if (seg == null)
			seg = new TextSegment(segmentIndex);
		
		if (text != null && seg.getText()!=null && seg.getText().equals(text))
			return null;
		
		seg.setValue(text);
		
		if (segmentIndex==0)
		{
			seg.visible = true;
		}
		else
		{
			if (text==null || text.trim().equals(""))
				seg.visible = false;
			else if (text.matches("^(-?\\d+)(\\.\\d+)?$"))
			{
				Float f = Float.parseFloat(text);
				if (f == 0)
					seg.visible = false;
				else
					seg.visible = true;
			}
		}

		invalidate();
		
		return seg;
	}

	/**
	 * Stores the size, then applies it and the font style to every segment; fraction pieces derive
	 * their smaller size inside TextSegment.setTextSize.
	 */
	private void setChildViewPaintFormat(float rawTextSize)
	{
		this.textSize = rawTextSize;
    	for (Integer i:segments.keySet())
    	{
    		TextSegment seg = (TextSegment) segments.get(i);
    		seg.setTextSize(this.textSize);
    		applyFontStyle(seg.getPaint(), typefaceIndex, textStyle);
		}
	}
	
    /**
     * Unlike setChildViewPaintFormat, this leaves the textSize field and the font style unchanged;
     * relayout and redraw are requested once per visible segment.
     */
    private void setRawTextSize(float rawTextSize)
    {
    	for (Integer i:segments.keySet())
    	{
    		TextSegment seg = (TextSegment) segments.get(i);
    		seg.setTextSize(rawTextSize);
    		if (seg.isVisible())
    		{
    			requestLayout();
    			invalidate();
    		}
    	}
    }
	
	/**
	 * Places a segment at the gravity offsets, with its baseline one ascent below the top, and
	 * keeps the position in textX and textY for onDraw.
	 */
	protected void drawSegment(Canvas canvas, TextCell cell)
	{
        if(cell.isVisible()) {
	        textX = getExtendedPaddingLeft() + cell.getPaddingLeft();
	        textY = getExtendedPaddingTop() + (float)Math.abs(cell.getPaint().ascent());
	        cell.draw(canvas, textX, textY);
        }            
	}
    
    /**
     * Sets drawn so later invalidate calls take effect, then draws the whole part. When both
     * fraction pieces are visible, it draws the denominator, line and numerator to the right of
     * the whole part. The fraction starts at textX plus the whole part's width, one pixel further
     * when the whole part is visible. The line is the wider piece plus 4px, with each piece
     * centred on it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	if(!drawn)
    		drawn = true;

        TextCell numbers = segments.get(0);
        TextSegment denominator = (TextSegment) segments.get(1);
        TextCell numerator = segments.get(2);
        
        drawSegment(canvas, segments.get(0));
        
        if (denominator.isVisible() && numerator.isVisible())
        {
        	int numbersWidth = (int) numbers.getTextWidth();
        	float demWidth = denominator.getTextWidth();
        	float numWidth = numerator.getTextWidth();
        	
	        int segStartX = (int) (textX + numbersWidth);
	        
	        if (numbers.isVisible()) // segment may lose when set text value(s)
	        	segStartX++;
	        
	        getExtendedPaddingTop();
	        int segLineY = (getComponentHeight() - getPaddingTop() - getPaddingBottom() - 1) / 2;

	        float segLineLength = (int) (Math.max(demWidth, numWidth) + 4);
			fractionWidth = (int) (segLineLength);
			
			int slen = (int) segLineLength + segStartX;
	        
	        float demStartX = (int) ((segLineLength - demWidth) / 2f + segStartX);
			// The denominator baseline is its own descent below the whole part's baseline; the
			// line is one denominator text size above that, and the numerator 2px above the line.
			// Example: textY 40, descent 4 and size 18 give 44, 26 and 24.
			float demStartY = (int) (textY + denominator.paint.descent());
			denominator.draw(canvas, demStartX, demStartY);	// 繪製分母數字
			
			float demHeight= denominator.paint.getTextSize();
			segLineY = (int) (demStartY - demHeight);
	        
			linePaint.setColor(textColor);
        	float lsx = segStartX, lex = slen, lsy = segLineY;
			canvas.drawLine(lsx, lsy, lex, lsy, linePaint);
			
			float numerStartX = (int) (segStartX + (segLineLength - numWidth) / 2f);
			float numberStartY = segLineY - 2;
			numerator.draw(canvas, numerStartX, numberStartY);	// 繪製分子數字
        }
    }
    
	/**
	 * measure(0, 0) passes UNSPECIFIED specs of size 0. After every layout, the measured size is
	 * recomputed from the content, background and suggested minimums, without the parent's limits.
	 */
	@Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measure(0, 0);
    }
	
    /**
     * Segments are sized first because resolveWidth and resolveHeight read their measured sizes.
     * The result is always at least the background's minimum size, even under EXACTLY, and at
     * least the suggested minimum unless the spec is EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
    	for (Integer i:segments.keySet())
    	{
    		TextSegment seg = (TextSegment) segments.get(i);
    		seg.setSize(widthMeasureSpec, heightMeasureSpec);
    	}
    	
        int widthSize = resolveWidth(widthMeasureSpec);
        int heightSize = resolveHeight(heightMeasureSpec);

        Drawable d = this.getBackground();

        if (d != null) {
            widthSize = Math.max(widthSize, d.getMinimumWidth());
            heightSize = Math.max(heightSize, d.getMinimumHeight());
        }

        int w;
        int h;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            w = widthSize;
        } else {
            w = Math.max(widthSize, getSuggestedMinimumWidth());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            h = heightSize;
        } else {
            h = Math.max(heightSize, getSuggestedMinimumHeight());
        }

        setMeasuredDimension(w, h);
    }
	
    /** Set how to place the text. It's a combination of {@link Gravity#TOP},
     * {@link Gravity#BOTTOM}, {@link Gravity#CENTER_VERTICAL},
     * {@link Gravity#START}, {@link Gravity#END}, {@link Gravity#LEFT},
     * {@link Gravity#RIGHT}, {@link Gravity#CENTER_HORIZONTAL}
     * and {@link Gravity#FILL_HORIZONTAL}.
     */
    public void setGravity(int gravity) {
        // Nothing happens when the value equals the current one; a missing axis is filled with
        // LEFT or TOP, so CENTER_VERTICAL alone becomes CENTER_VERTICAL|LEFT.
        if (this.gravity != gravity) {
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.LEFT;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.gravity = gravity;
            requestLayout();
            invalidate();
        }
    }
    
    /**
     * Keeps the raw text for getText and feeds its parsed pieces to the segments; splitParts also
     * updates the shared realText.
     */
    public void setText(String text)
    {
    	this.text = text;
    	
		String[] parts = splitParts(text);
		
		setSegment(parts[0], segments, 0);
		setSegment(parts[1], segments, 1);
		setSegment(parts[2], segments, 2);
		
		requestLayout();
		invalidate();
    }

    /**
     * Colours every segment and the shared line paint and stores the colour for onDraw, which
     * resets the line colour before drawing.
     */
    public void setTextColor(int color) {
    	for (Integer i:segments.keySet())
    	{
    		TextSegment seg = (TextSegment) segments.get(i);
    		seg.getPaint().setColor(color);
    	}
    	
    	linePaint.setColor(color);
    	this.textColor = color;
        invalidate();
    }
    
	/**
	 * Also reapplies the stored font style; only a redraw is requested, not a relayout.
	 */
	public void setTextSize(float textSize) {
		setChildViewPaintFormat(textSize);
		invalidate();
    }

    /**
     * Replaces every segment's typeface but leaves the fake bold and skew set by
     * applyTypefaceStyle; relayout happens only after the first draw.
     */
    public void setTypeface(Typeface tf) {
    	for (Integer i:segments.keySet())
    		{
        	TextSegment seg = (TextSegment) segments.get(i);
        	Paint paint = seg.getPaint();
        	if(paint.getTypeface()!=tf) {
        		paint.setTypeface(tf);
        	}
    	}
    	if(drawn) {
            requestLayout();
            invalidate();
    	}
    }
    
	public void setUnFormatText(String unFormatText) {
		this.unFormatText = unFormatText;
	}
}
