/*
 * A ListView with a pull-down header for refreshing and a footer for loading more, both driven
 * from onTouchEvent. While a finger moves, the header's visible height or the footer's bottom
 * margin grows by the drag distance divided by 1.8. On release, checkPullRefresh or checkPullLoad
 * starts the action when past its threshold, and a Scroller animates the view back, stepped by
 * computeScroll with scrollTarget choosing header or footer. Both features start disabled and are
 * switched on by setPullRefreshEnable and setPullLoadEnable. The refreshing and loadingMore flags
 * block repeat triggers until stopRefresh or stopLoadMore clears them.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener
{
    protected XListViewHeader header;
    protected XListViewFooter footer;

    protected RelativeLayout headerContent;
    protected TextView headerTime;
    /**
     * Height of the header content, captured on first layout and 0 until then. It is the pull
     * threshold for refresh and the height the header rests at while refreshing.
     */
    protected int headerHeight;

    /**
     * -1 marks no gesture in progress; the next event becomes the baseline, so the first move
     * yields no jump.
     */
    protected float lastTouchY = -1;

    protected OnScrollListener scrollListener;
    protected OnRefreshListener refreshListener;
    protected OnLoadMoreListener loadMoreListener;

    protected Scroller scroller;//this is used in auto scrolling of header and footer

    protected boolean pullRefreshEnabled = true;
    protected boolean pullLoadEnabled;
    protected boolean refreshing = false;
    protected boolean loadingMore;
    protected boolean footerAdded = false;

    protected int totalItemCount;
    /**
     * Any value other than 0 targets the footer's bottom margin.
     */
    protected int scrollTarget;//0 for header

    /**
     * 0 disables early loading. A positive n starts loading once the last visible position is
     * within n of the end.
     */
    private int preLoadCount = 0;

    public XListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context)
    {
        super(context);
        initView(context);
    }

    public void hidePullLoad()
    {
        pullLoadEnabled = false;
        footer.hide();
        footer.setOnClickListener(null);
    }

    public void hidePullRefresh()
    {
        pullRefreshEnabled = false;
        headerContent.setVisibility(View.INVISIBLE);
    }

    protected void initView(Context context)
    {
        scroller = new Scroller(context, new DecelerateInterpolator());

        // The list listens to its own scrolling. Client listeners are kept separately by the
        // overridden setOnScrollListener and receive forwarded calls.
        super.setOnScrollListener(this);

        header           = new XListViewHeader(context);
        headerContent    = (RelativeLayout) header.findViewById(WidgetResourceIds.xlistview_header_content);
        headerTime       = (TextView) header.findViewById(WidgetResourceIds.xlistview_header_time);
        addHeaderView(header);

        footer = new XListViewFooter(context);

        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                headerHeight = headerContent.getHeight();
                // Removed after the first call so that later size changes, such as the header
                // being pulled, do not overwrite the threshold.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        hidePullLoad();
        hidePullRefresh();
    }

    @Override
    public void computeScroll()
    {
        // Each frame applies the scroller's current value to whichever part scrollTarget names,
        // and invalidates until the animation ends.
        if (scroller.computeScrollOffset())
        {
            if (scrollTarget == 0) header.setVisiableHeight(scroller.getCurrY());
            else 			       footer.setBottomMargin(scroller.getCurrY());
            postInvalidate();
            notifyXScroll();
        }
        super.computeScroll();
    }

    protected void notifyXScroll()
    {
        if (scrollListener instanceof OnViewClickListener) ((OnViewClickListener) scrollListener).onViewClicked(this);
    }

    protected void resetFooter()
    {
        int bottomMargin = footer.getBottomMargin();

        if (bottomMargin > 0)
        {
            scrollTarget = 1;
            // Animates the margin back to 0 over 400 ms; a margin of 80 scrolls from 80 by -80.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    protected void resetHeader()
    {
        int currentHeight = header.getVisiableHeight();
        if (currentHeight == 0) return;
        if (refreshing && currentHeight <= headerHeight) return;

        int finalHeight = 0;
        // With headerHeight 60, a refreshing header at 150 settles to 60 (a scroll of -90), while
        // one that is not refreshing collapses from 150 to 0.
        if (refreshing && currentHeight > headerHeight) finalHeight = headerHeight;

        scrollTarget = 0;
        scroller.startScroll(0, currentHeight, 0, finalHeight - currentHeight, 400);
        invalidate();
    }

    protected void checkPullLoad()
    {
        // 50 px of footer pull is the load threshold, matching the ready state set in
        // updateFooterHeight.
        if (pullLoadEnabled && footer.getBottomMargin() > 50 && !loadingMore)
        {
            loadingMore = true;
            footer.setState(2);

            if (loadMoreListener != null) loadMoreListener.onLoadMore();
        }
    }

    protected void checkPullRefresh()
    {
        if (pullRefreshEnabled && header.getVisiableHeight() > headerHeight && !refreshing)
        {
            refreshing = true;
            header.setState(2);

            if (refreshListener != null) refreshListener.onRefresh();
        }
    }

    public void stopLoadMore()
    {
        if (loadingMore)
        {
            loadingMore = false;
            footer.setState(0);
        }
    }

    public void stopRefresh(String refreshTime)
    {
        if (refreshing)
        {
            // The flag is cleared before resetHeader so the header collapses fully instead of
            // settling at headerHeight.
            refreshing = false;
            headerTime.setText(refreshTime);
            resetHeader();
        }
    }

    public void setRefreshTime(String time)
    {
    }

    protected void updateFooterHeight(float delta)
    {
        int height = footer.getBottomMargin() + (int) delta;

        if (pullLoadEnabled && !loadingMore)
        {
            if (height > 50) footer.setState(1);
            else 			 footer.setState(0);
        }

        footer.setBottomMargin(height);
    }

    protected void updateHeaderHeight(float delta)
    {
        header.setVisiableHeight((int) delta + header.getVisiableHeight());

        if (pullRefreshEnabled && !refreshing)
        {
            if (header.getVisiableHeight() > headerHeight) header.setState(1);
            else 									       header.setState(0);
        }

        // Keeps the list on its first row while the header grows, so the pull does not also scroll
        // the items.
        setSelection(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The footer is added once, and only after an adapter is set and the last position is not
        // visible, so a list that fits on screen never gets it.
        if (!footerAdded && getAdapter() != null && getLastVisiblePosition() != getAdapter().getCount() - 1)
        {
            footerAdded = true;
            addFooterView(footer);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (lastTouchY == -1) lastTouchY = event.getRawY();

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // A 90 px drag down grows the header by 50 px after the 1.8 damping. The footer
                // takes the negated delta, so an upward drag enlarges it.
                float deltaY = event.getRawY() - lastTouchY;
                lastTouchY = event.getRawY();

                // The header takes the drag only when the first row is visible and the header is
                // already open or the finger moves down, and never during a refresh.
                if (getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0) && !refreshing)
                {
                    if (pullRefreshEnabled)
                    {
                        updateHeaderHeight(deltaY / 1.8F);
                        notifyXScroll();
                    }
                }
                else if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0) && !loadingMore)
                {
                    if (pullLoadEnabled) updateFooterHeight(-deltaY / 1.8F);
                }
                else if (preLoadCount != 0 && pullLoadEnabled && !loadingMore && getLastVisiblePosition() >= totalItemCount - preLoadCount)
                {
                    loadingMore = true;
                    footer.setState(2);

                    if (loadMoreListener != null) loadMoreListener.onLoadMore();
                }

                break;

            default:
                // Up, cancel and any other action end the gesture. The check runs before the reset
                // because a refresh started there sets refreshing, which makes resetHeader settle
                // the header at its resting height instead of collapsing it.
                lastTouchY = -1;

                if (getFirstVisiblePosition() == 0)
                {
                    checkPullRefresh();
                    resetHeader();
                }
                else if (getLastVisiblePosition() == totalItemCount - 1)
                {
                    checkPullLoad();
                    resetFooter();
                }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l)
    {
        scrollListener = l;
    }

    public void setPreLoadCount(int count)
    {
        preLoadCount = count;
    }

    public void setPullLoadEnable(OnLoadMoreListener listener)
    {
        pullLoadEnabled = true;
        loadMoreListener = listener;
        loadingMore = false;
        footer.show();
        footer.setState(0);
        // Tapping the footer also starts a load, but the tap is ignored while one is already
        // running.
        footer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (loadingMore) return;
                loadingMore = true;
                footer.setState(2);

                if (loadMoreListener != null) loadMoreListener.onLoadMore();
            }
        });
    }

    public void setPullRefreshEnable(OnRefreshListener listener)
    {
        pullRefreshEnabled = true;
        headerContent.setVisibility(View.VISIBLE);
        refreshListener = listener;
    }
}
