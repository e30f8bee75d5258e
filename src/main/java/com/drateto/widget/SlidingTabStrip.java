/*
 * Draws the decorations of a horizontal row of child tab views: a thick bar under the selected
 * tab, a thin full-width bottom line, and vertical separators between neighbouring tabs. Callers
 * push the scroll state through setIndicatorPosition and colors through the setters. Each setter
 * only stores its values and invalidates, and onDraw reads them back on the next frame. Colors
 * come from a caller-supplied TabColorizer when one is set, otherwise from the built-in
 * ColorTable. Setting colors directly discards any custom colorizer.
 */
package com.drateto.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import theme.ColorPalette;

/**
 * 下排標籤
 */
@SuppressLint("ViewConstructor")
class SlidingTabStrip extends LinearLayout {

    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 4;

    private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
    private static final int SPLITTER_WIDTH_DIPS = 2;

    private final int indicatorThickness;
    private final Paint indicatorPaint;

    private final int dividerColor;
    private final float dividerHeightRatio;
    private final Paint dividerPaint;

    private final Paint bottomBorderPaint;

    private final ColorTable defaultColorizer;
    private SlidingTabLayout.TabColorizer tabColorizer;
    private final int indicatorHeight;

    private int selectedPosition;
    private float positionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so without this the strip would draw nothing.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        dividerColor = withAlpha(outValue.data, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        defaultColorizer = new ColorTable();
        defaultColorizer.setIndicatorColors(ColorPalette.tabIndicatorColor);
        // A single 0 entry makes every separator fully transparent until other divider colors are
        // given.
        defaultColorizer.setDividerColors(0);

        // This 1 dp value is the thickness of the full-width bottom line, while indicatorHeight (4
        // dp) sizes the selected-tab bar.
        indicatorThickness = (int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(0xFF33B5E5);

        indicatorHeight = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        indicatorPaint = new Paint();

        dividerHeightRatio = DEFAULT_DIVIDER_HEIGHT;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (SPLITTER_WIDTH_DIPS * density));
    }

    /**
     * 依比例混合兩個顏色,ratio 為 color1 所佔的權重
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // The alpha of both inputs is dropped, so the result is opaque. With ratio 0.25, reds of
        // 200 and 100 give 0.25*200 + 0.75*100 = 125.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * position is the left tab of the pair being scrolled between, and positionOffset is the
     * fraction (0 to 1) moved toward the next one. Whenever the strip has children, position must
     * index an existing child.
     */
    void setIndicatorPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    /**
     * Clearing tabColorizer here and in setIndicatorColors makes onDraw fall back to the default
     * table that was just updated.
     */
    void setDividerColors(int... colors) {
        tabColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    void setIndicatorColors(int... colors) {
        tabColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The ratio is clamped to [0, 1]. With 0.5 and a 48 px tall strip, the separators are 24
        // px long.
        final float dividerHeightPx = Math.min(Math.max(0f, dividerHeightRatio), 1f);
        final int dividerHeight = (int) (dividerHeightPx * height);
        final SlidingTabLayout.TabColorizer tabColorizer = this.tabColorizer == null
                ? defaultColorizer : this.tabColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Blends only toward a next tab that exists, so the last tab's indicator never reads
            // past the children.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The arguments are passed next-first, so positionOffset is the weight of the
                    // next tab's color. At 0.25, the result is three quarters the current color.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Both edges are interpolated linearly. With positionOffset 0.5, a left edge of 0
                // and a next left edge of 100, the bar starts at 50.
                left = (int) (positionOffset * nextTitle.getLeft()
                        + (1f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight()
                        + (1f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            canvas.drawRect(left, height - indicatorHeight, right,
                    height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - indicatorThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeight) / 2;
        // Draws childCount - 1 separators, each at the right edge of the tab on its left, so none
        // follows the last tab.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeight, dividerPaint);
        }
    }

    /**
     * Holds the colors used by the different elements of the tab strip.
     */
    private static class ColorTable implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Positions wrap around the array: position 5 with three colors uses index 2. An empty
            // array makes the modulo throw ArithmeticException.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }

        /**
         * 設置下排標籤線段的顏色
         */
        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }
    }
}
