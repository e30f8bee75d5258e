/*
 * Shows one clickable title per page of a ViewPager in a horizontally scrolling strip and keeps
 * the strip, its indicator and the title colours in step with the pager. setViewPager installs an
 * internal page listener, fills the strip from the adapter's page titles and schedules a scroll to
 * the current page for after layout. Tab clicks go back to the pager through setCurrentItem. Page
 * events move the strip's indicator and scroll this view so the active tab stays near the left
 * edge, then reach any listener given to setOnPageChangeListener. Padding, text size and tab
 * layout setters only affect tabs built by a later setViewPager call.
 */
package com.drateto.widget;

import app.util.SkinUtility;
import theme.ThemeColors;

import com.drateto.function.LayoutIds;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import theme.ColorPalette;
import theme.ThemeAttr;

public class SlidingTabLayout extends HorizontalScrollView
{
    /**
     * Null until setViewPager is given a pager; updateTabColors and scrollToCurrentItemOnLayout
     * read it without a check, so they must only run after one is set.
     */
    protected ViewPager viewPager;
    /**
     * The caller's listener. The internal listener forwards page events to it after updating the
     * strip, except scroll events for positions outside the strip, which return early.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    protected final SlidingTabStrip tabStrip;
    /**
     * Used with findViewById inside the inflated tab layout to locate the title; when nothing is
     * found and the tab root is itself a TextView, the root is used.
     */
    private int tabViewTextViewId;
    /**
     * A value of 0 skips inflation, and populateTabStrip builds a default TextView instead.
     */
    private int tabViewLayoutId;
    /**
     * Applied with COMPLEX_UNIT_PX, so the default of 12 means 12 pixels, not 12 sp.
     */
    private float tabViewTextSize = 12f;
    /**
     * populateTabStrip applies these four values as raw pixels to every title;
     * createDefaultTabView also applies them scaled by density, but that is overwritten when the
     * tab is populated.
     */
    private int tabPaddingLeft;
    private int tabPaddingRight;
    private int tabPaddingTop;
    private int tabPaddingBottom;
    /**
     * Gap kept to the left of a scrolled-to tab, 24 dp in pixels; at density 2 this is 48 px.
     */
    private int scrollOffset;


    public SlidingTabLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }


    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);
        scrollOffset = (int) (getResources().getDisplayMetrics().density * 24);

        // The strip is this scroll view's only child; with setFillViewport it is stretched to at
        // least the visible width.
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.tabBarBackground));
        // Starts with the non-fill-screen layout and a text view id of 0, so the title is the
        // inflated root if that root is a TextView.
        setTabViewIds(LayoutIds.sliding_tab_textview, 0);

        tabPaddingLeft = 8;
        tabPaddingTop = 8;
        tabPaddingRight = 8;
        tabPaddingBottom = 8;
    }


    public interface TabColorizer
    {
        int getIndicatorColor(int position);


        int getDividerColor(int position);
    }


    public void setTabPadding(int left, int top, int right, int bottom)
    {
        tabPaddingLeft = left;
        tabPaddingTop = top;
        tabPaddingRight = right;
        tabPaddingBottom = bottom;
    }


    public void setTabViewIds(int layoutId, int textViewId)
    {
        this.tabViewLayoutId = layoutId;
        this.tabViewTextViewId = textViewId;
    }


    /**
     * Only switches the layout used for future tabs; tabs already in the strip are not rebuilt.
     */
    public void setIsFillScreen(boolean isFillScreen)
    {
        if (isFillScreen)
            setTabViewIds(LayoutIds.sliding_tab_fill_screen_textview, 0);
        else
            setTabViewIds(LayoutIds.sliding_tab_textview, 0);

    }


    public void setCustomTabColorizer(TabColorizer tabColorizer)
    {
        tabStrip.setTabColorizer(tabColorizer);
    }


    public void setSelectedIndicatorColors(int... colors)
    {
        tabStrip.setIndicatorColors(colors);
    }


    public void setDividerColors(int... colors)
    {
        tabStrip.setDividerColors(colors);
    }


    /**
     * Does not register with the pager itself; the listener is called from
     * InternalPageChangeListener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        this.pageChangeListener = listener;
    }


    public void setTabViewTextSize(float textSize)
    {
        tabViewTextSize = textSize;
    }


    public void setViewPager(ViewPager viewPager)
    {
        // Old tabs are cleared first, so passing null leaves an empty strip.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null)
        {
            // ViewPager.setOnPageChangeListener keeps a single listener, which is why callers must
            // register through this class's setOnPageChangeListener rather than on the pager.
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();

            // Tab positions are unknown until the new children are laid out, so the scroll is
            // deferred.
            scrollToCurrentItemOnLayout();

        }
    }


    /**
     * Recolours the tabs and, if the current page has a tab, adds a global-layout listener that
     * scrolls to that page on the next layout pass. With an empty adapter or an out-of-range
     * current item, no scroll is scheduled.
     */
    private void scrollToCurrentItemOnLayout()
    {
        final int position = viewPager.getCurrentItem();
        View view = updateTabColors();
        if (view != null)
        {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Uses the position captured when the listener was added, not the pager's item
                    // at layout time.
                    scrollToTab(position, 0);
                }
            });
        }

    }


    @Override
    protected void onAttachedToWindow()
    {
        // Scrolls to the current page with no fractional offset whenever the view is attached
        // again.
        super.onAttachedToWindow();

        if (viewPager != null)
        {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }


    /**
     * Builds a centred, bold, all-caps 12 sp title with the theme's selectable background, so taps
     * show a pressed state. Padding is scaled by density; for example, 8 at density 2 becomes 16
     * px.
     */
    protected TextView createDefaultTabView(Context context)
    {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        // Use the Theme's selectableItemBackground to ensure that the View has a pressed state
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        float fixX = tabPaddingLeft * getResources().getDisplayMetrics().density;
        float fixY = tabPaddingTop * getResources().getDisplayMetrics().density;
        float fixY2 = tabPaddingRight * getResources().getDisplayMetrics().density;
        float fixY3 = tabPaddingBottom * getResources().getDisplayMetrics().density;
        textView.setPadding((int) fixX, (int) fixY, (int) fixY2, (int) fixY3);

        return textView;
    }


    /**
     * Paints the current page's title with the selected colour and every other title with the
     * normal colour, then returns the selected title, or null if the current item has no tab. Each
     * strip child is cast to TextView, so tab layouts need a TextView root.
     */
    protected View updateTabColors()
    {
        TextView selectedView = null;
        final int currentItem = viewPager.getCurrentItem();

        for (int i = 0; i < tabStrip.getChildCount(); i++)
        {
            TextView textView = (TextView) tabStrip.getChildAt(i);
            if (i == currentItem)
            {
                textView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TAB_STRIP_SELECTED));
                selectedView = textView;
            }
            else
            {
                textView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_NORMAL));
            }
        }

        return selectedView;
    }


    /**
     * Scrolls so the tab's left edge, plus positionOffset pixels, sits scrollOffset from the
     * view's left edge. Only the first tab at rest skips the offset. Example: tab 2 with left 300,
     * offset 0 and scrollOffset 48 gives scrollTo(252); tab 0 at rest gives scrollTo(0).
     */
    private void scrollToTab(int tabIndex, int positionOffset)
    {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount)
        {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null)
        {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0)
            {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= scrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }


    /**
     * The pager must already have an adapter, because its count is read here without a check.
     * Every tab shares one click listener, which finds the tab's index by its position among the
     * strip's children.
     */
    private void populateTabStrip()
    {
        final PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++)
        {
            View tabView = null;
            TextView tabTitleView = null;
            if (tabViewLayoutId != 0)
            {
                // Inflated with the strip as parent for layout params, but not attached; it is
                // added at the end of the loop.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip,
                        false);
                tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            }
            if (tabView == null)
            {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView))
            {
                tabTitleView = (TextView) tabView;
            }
            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabViewTextSize);
            tabTitleView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_NORMAL));
            tabTitleView.setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight,
                    tabPaddingBottom);

            tabStrip.addView(tabView);
        }
    }


    /**
     * Finds the clicked view among the strip's children by a linear scan and selects that page;
     * views not in the strip are ignored.
     */
    private class TabClickListener implements OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            for (int i = 0; i < tabStrip.getChildCount(); i++)
            {
                if (view == tabStrip.getChildAt(i))
                {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }


    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener
    {
        /**
         * Remembers the pager's latest scroll state, so onPageSelected can tell a settled page
         * change from one that happens mid-drag.
         */
        private int lastScrollState;


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount))
            {
                return;
            }

            tabStrip.setIndicatorPosition(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Converts the fraction scrolled toward the next page into pixels of the current tab.
            // Example: position 1, offset 0.5 and a tab width of 200 add 100 px, so the strip
            // glides in step with the pager.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle
                    .getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null)
            {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }


        @Override
        public void onPageScrollStateChanged(int state)
        {
            lastScrollState = state;

            if (pageChangeListener != null)
            {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }


        @Override
        public void onPageSelected(int position)
        {
            // When the pager is idle, for example after setCurrentItem with no animation, no
            // scroll events move the indicator, so it is placed directly here. The recolouring and
            // the deferred scroll happen in every case.
            if (lastScrollState == ViewPager.SCROLL_STATE_IDLE)
            {
                tabStrip.setIndicatorPosition(position, 0);
                scrollToTab(position, 0);
                invalidate();
            }
            scrollToCurrentItemOnLayout();

            if (pageChangeListener != null)
            {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

}
