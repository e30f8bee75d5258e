/*
 * Turns touches on an expandable list into gestures and reports each one to every set listener, of
 * seven kinds, that has a callback for it. A GestureDetector and the per-gesture flags are fed
 * from both onInterceptTouchEvent and onTouchEvent, so they follow a gesture even while a row
 * holds it. The first scroll fixes the direction. A sideways drag goes out as column offsets and
 * flings, and the list takes it from its rows. A downward drag from the top grows the pull-down
 * header through pull, and release either starts a refresh or folds the header away.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

/**
 * Expandable quote list: sideways drags move the data columns of all rows (reported to the listener), a downward
 * pull at the top asks for a refresh, and taps on the name column are reported with the row's tag.
 */
public class FinanceListExpanableListView extends ExpandableListView {

	/**
	 * Several listener kinds may be set at once; each event goes to every set listener that has a
	 * matching callback, in a fixed order.
	 */
	public interface OnTouchEventListener {
		void onScrollHorizontal(int distanceX);
		void onTouchDown(float x, float y);
		void onTouchUp(float x, float y);
		void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
		void onPullUpLoad();
		void onPullDownRefresh();
		void onLongPress();
		void onItemClick(int position, String tag);
		void onItemLongClick(int position, String tag);
	}

	public interface OnListScrollListener {
		void onTouchDown(float x, float y);
		void onTouchMove(float x, float y);
		void onTouchUp();
		void onHorizontalScroll(int distanceX);
		void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
		void onPullDownStart();
		void onPullDownEnd();
		void onNameClick(int position, String name);
		void onNameLongClick(int position, String name);
	}

	public interface PullDownListener {
		void onTouchDown(float x, float y);
		void onHorizontalScroll(int distanceX);
		void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
		void onToggleColumns();
		void onResetColumns();
		void onRowSwipe(float x, float y);
		void onPullDown(int changeY, String textMessage);
		void onRefreshStart(int changeY, String defaultText);
		void onRelease();
	}

	public interface TouchListener {
		void onTouchDown(float x, float y);
		void onTouchMove(float x, float y);
		void onTouchUp();
		void onScroll(int distanceX);
		void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
		void onSingleTap();
		void onDoubleTap();
		void onItemClick(int position, String tag);
		void onItemLongClick(int position, String tag);
	}

	public interface GestureListener {
		void onDown(float x, float y);
		void onUp(float x, float y);
		void onSliding(int distanceX);
		void onSlidingEnd();
		void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
		void onFlingEnd();
		void onLongPress();
		void onItemClick(int position, String tag);
		void onItemLongClick(int position, String tag);
	}

	public interface OnPullListener {
		void onTouchStart();
		void onTouchEnd(float offsetY, float velocityY);
		void onPullStart();
		void onPull(int offsetY, String lineInfo);
		void onFling(float offsetY, float velocityY);
		void onScrollStateChanged(int state);
		void onSizeChanged(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
		void onRefresh(int height, String lineInfo);
		void onPullCancel();
	}

	public interface ScrollListener {
		void onDown(float x, float y);
		void onMove(float x, float y);
		void onTouchUp();
		void onScrollBy(int dx);
		void onScrollStop();
		void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
		void onFlingEnd();
		void onGroupClick(int groupIndex, String key);
		void onChildClick(int groupIndex, String key);
	}

	/**
	 * One slot per listener kind; a setter fills only its own slot, so calling the same setter
	 * again replaces the earlier listener.
	 */
	private OnTouchEventListener touchEventListener;
	private OnListScrollListener listScrollListener;
	private PullDownListener pullDownListener;
	private TouchListener touchListener;
	private GestureListener gestureListener;
	private OnPullListener pullListener;
	private ScrollListener scrollListener;

	/**
	 * Built once by the first listener setter, from that call's Activity; later setters keep it.
	 * Its return values are never read: the flags below carry the outcome.
	 */
	private GestureDetector detector;
	/**
	 * Width of the name column in pixels; 0 lets a tap anywhere on the row count as a name tap.
	 */
	private int columnNameWidth;
	/**
	 * Longest pull in pixels; the default puts no bound on the header, and refreshDistance uses
	 * half of it.
	 */
	private int maxPullDownDistance = Integer.MAX_VALUE;
	private boolean pullDownEnable = true;
	private boolean touchName = true;
	private boolean unlockTouch = true;
	private boolean refreshing;
	/**
	 * Per-gesture state, cleared on each down: horizontal and vertical are fixed by the first
	 * scroll, and pulling is set by the first pull step.
	 */
	private boolean horizontal, vertical, pulling;
	private float downX, downY;
	/**
	 * Header height last set, the base from which pull reports its change and against which
	 * release judges a refresh.
	 */
	private int pullDistance;
	private RelativeLayout.LayoutParams pullHeaderParams;

	public FinanceListExpanableListView(Context context) {
		super(context);
	}

	public FinanceListExpanableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, OnTouchEventListener listener) {
		touchEventListener = listener;
		initDetector(activity);
	}

	public void initScrollListener(Activity activity, OnListScrollListener listener) {
		listScrollListener = listener;
		initDetector(activity);
	}

	public void initialize(Activity activity, PullDownListener listener) {
		pullDownListener = listener;
		initDetector(activity);
	}

	public void setTouchListener(Activity activity, TouchListener listener) {
		touchListener = listener;
		initDetector(activity);
	}

	public void setGestureListener(Activity activity, GestureListener listener) {
		gestureListener = listener;
		initDetector(activity);
	}

	public void setPullListener(Activity activity, OnPullListener listener) {
		pullListener = listener;
		initDetector(activity);
	}

	public void setScrollListener(Activity activity, ScrollListener listener) {
		scrollListener = listener;
		initDetector(activity);
	}

	public void setColumnNameWidth(int width) {
		columnNameWidth = width;
	}

	public void setMaxPullDownDistance(int distance) {
		maxPullDownDistance = distance;
	}

	public void setPullDownEnable(boolean enable) {
		pullDownEnable = enable;
	}

	public void setIsTouchName(boolean touchName) {
		this.touchName = touchName;
	}

	/** While false, touches scroll the list only up and down. */
	public void setUnlockTouch(boolean unlock) {
		unlockTouch = unlock;
	}

	/** Ends (false) or shows (true) a refresh; an ended refresh folds the pull-down header away. */
	public void setRefreshingStatus(boolean refreshing) {
		// While this is true, onTouchEvent starts no new pull; release sets it after a long enough
		// pull, and only a call here with false clears it and folds the header.
		this.refreshing = refreshing;
		if (!refreshing) {
			setPullHeaderHeight(0);
		}
	}

	public void setPullDownHeaderLayoutParams(RelativeLayout.LayoutParams params) {
		pullHeaderParams = params;
	}

	/**
	 * Records the height even with no header params set, so pull and release still work from
	 * pullDistance; with params, it writes the height into them and asks for a layout.
	 */
	private void setPullHeaderHeight(int height) {
		pullDistance = height;
		if (pullHeaderParams != null) {
			pullHeaderParams.height = height;
			requestLayout();
		}
	}

	private void initDetector(Context context) {
		if (detector != null) {
			return;
		}
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Only the first scroll of a gesture decides: a drag of 12 px across and 5 px down
				// goes horizontal, unless unlockTouch is false, which makes every gesture
				// vertical.
				if (!horizontal && !vertical) {
					horizontal = unlockTouch && Math.abs(distanceX) > Math.abs(distanceY);
					vertical = !horizontal;
				}
				if (horizontal) {
					// GestureDetector gives the distance as previous x minus current x, so a drag
					// to the left sends positive values; the cast drops the fraction.
					notifyHorizontal((int) distanceX);
				}
				return horizontal;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (horizontal) {
					// Negated to match the scroll sign: a fling to the left has a negative
					// velocity and goes out positive.
					notifyFling(-(int) velocityX);
				}
				return horizontal;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Every single tap reaches the touch listener, wherever it lands; only notifyItem
				// checks the name column.
				if (touchListener != null) touchListener.onSingleTap();
				return notifyItem(e, false);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (touchListener != null) touchListener.onDoubleTap();
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (touchEventListener != null) touchEventListener.onLongPress();
				if (gestureListener != null) gestureListener.onLongPress();
				notifyItem(e, true);
			}
		});
	}

	private void notifyHorizontal(int dx) {
		if (touchEventListener != null) touchEventListener.onScrollHorizontal(dx);
		if (listScrollListener != null) listScrollListener.onHorizontalScroll(dx);
		if (pullDownListener != null) pullDownListener.onHorizontalScroll(dx);
		if (touchListener != null) touchListener.onScroll(dx);
		if (gestureListener != null) gestureListener.onSliding(dx);
		if (scrollListener != null) scrollListener.onScrollBy(dx);
	}

	private void notifyFling(int velocityX) {
		// Listeners get only the x velocity: the start is 0, x may run from 0 to
		// Integer.MAX_VALUE, and y is fixed at 0.
		int max = Integer.MAX_VALUE;
		if (touchEventListener != null) touchEventListener.onFling(0, 0, velocityX, 0, 0, max, 0, 0, 0, 0);
		if (listScrollListener != null) listScrollListener.onFling(0, 0, velocityX, 0, 0, max, 0, 0, 0, 0);
		if (pullDownListener != null) pullDownListener.onFling(0, 0, velocityX, 0, 0, max, 0, 0, 0, 0);
		if (touchListener != null) touchListener.onFling(0, 0, velocityX, 0, 0, max, 0, 0, 0, 0);
		if (gestureListener != null) gestureListener.onFling(0, 0, velocityX, 0, 0, max, 0, 0, 0, 0);
		if (scrollListener != null) scrollListener.onFling(0, 0, velocityX, 0, 0, max, 0, 0, 0, 0);
	}

	/** Reports a tap on a row's name column, with the row's position (to the scroll listener, its group) and tag. */
	private boolean notifyItem(MotionEvent e, boolean longPress) {
		// A tap at x 150 with a name column 120 wide is ignored; with touchName false, no tap is
		// reported at all.
		if (!touchName || (columnNameWidth > 0 && e.getX() > columnNameWidth)) {
			return false;
		}
		int position = pointToPosition((int) e.getX(), (int) e.getY());
		if (position == INVALID_POSITION) {
			return false;
		}
		// pointToPosition counts from the start of the list, while the children are only the
		// visible rows, hence the offset.
		View row = getChildAt(position - getFirstVisiblePosition());
		// A row with no tag reports an empty string.
		String tag = row != null && row.getTag() != null ? row.getTag().toString() : "";
		if (touchEventListener != null) {
			if (longPress) touchEventListener.onItemLongClick(position, tag); else touchEventListener.onItemClick(position, tag);
		}
		if (listScrollListener != null) {
			if (longPress) listScrollListener.onNameLongClick(position, tag); else listScrollListener.onNameClick(position, tag);
		}
		if (touchListener != null) {
			if (longPress) touchListener.onItemLongClick(position, tag); else touchListener.onItemClick(position, tag);
		}
		if (gestureListener != null) {
			if (longPress) gestureListener.onItemLongClick(position, tag); else gestureListener.onItemClick(position, tag);
		}
		// The scroll listener hears only taps, and it gets the group index for group and child
		// rows alike.
		if (scrollListener != null && !longPress) {
			long packed = getExpandableListPosition(position);
			if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD) scrollListener.onChildClick(getPackedPositionGroup(packed), tag); else scrollListener.onGroupClick(getPackedPositionGroup(packed), tag);
		}
		// Always false; the detector's result is not read anyway.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down is run through onTouchEvent here so the detector and the flags see it even when a
		// row takes the touch; returning false leaves the down to the row.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			onTouchEvent(ev);
			return false;
		}
		// a row that takes clicks keeps the touch: the list's detector sees the rest of it here, its moves to take a
		// sideways drag over and its end to stop the long press
		if (detector != null) {
			detector.onTouchEvent(ev);
		}
		// Once the first scroll is sideways, the list takes the touch from the row; otherwise
		// ListView's own rule decides.
		return horizontal || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector runs before the switch, so on a move its onScroll has already fixed the
		// horizontal or vertical flag that the pull test reads.
		if (detector != null) {
			detector.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				horizontal = vertical = pulling = false;
				if (touchEventListener != null) touchEventListener.onTouchDown(downX, downY);
				if (listScrollListener != null) listScrollListener.onTouchDown(downX, downY);
				if (pullDownListener != null) pullDownListener.onTouchDown(downX, downY);
				if (touchListener != null) touchListener.onTouchDown(downX, downY);
				if (gestureListener != null) gestureListener.onDown(downX, downY);
				if (scrollListener != null) scrollListener.onDown(downX, downY);
				if (pullListener != null) pullListener.onTouchStart();
				break;
			case MotionEvent.ACTION_MOVE:
				if (listScrollListener != null) listScrollListener.onTouchMove(ev.getX(), ev.getY());
				if (touchListener != null) touchListener.onTouchMove(ev.getX(), ev.getY());
				if (scrollListener != null) scrollListener.onMove(ev.getX(), ev.getY());
				// A pull needs a vertical gesture, pulling enabled, no refresh running, the first
				// row fully shown and the finger below its down point; returning true keeps the
				// list from scrolling while the header grows.
				if (vertical && pullDownEnable && !refreshing && isAtTop() && ev.getY() > downY) {
					// Measured from the down point and capped: with a cap of 200, a finger 260 px
					// lower pulls 200.
					pull((int) Math.min(ev.getY() - downY, maxPullDownDistance));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchEventListener != null) touchEventListener.onTouchUp(ev.getX(), ev.getY());
				if (listScrollListener != null) listScrollListener.onTouchUp();
				if (touchListener != null) touchListener.onTouchUp();
				if (gestureListener != null) {
					gestureListener.onUp(ev.getX(), ev.getY());
					if (horizontal) gestureListener.onSlidingEnd();
				}
				if (scrollListener != null) {
					scrollListener.onTouchUp();
					if (horizontal) scrollListener.onScrollStop();
				}
				// The pull listener gets the whole vertical travel since the down, and no
				// velocity.
				if (pullListener != null) pullListener.onTouchEnd(ev.getY() - downY, 0);
				if (pulling) {
					release();
				}
				break;
		}
		// During a sideways drag or a pull, the list's own handling is skipped, so it neither
		// scrolls vertically nor clicks a row.
		if (horizontal || pulling) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// With no rows, the list counts as being at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private void pull(int distance) {
		// The first step of a pull announces that the pull has started.
		if (!pulling) {
			pulling = true;
			if (listScrollListener != null) listScrollListener.onPullDownStart();
			if (pullListener != null) pullListener.onPullStart();
		}
		// the listeners grow their header by the change, which is negative while the list is pulled down
		int change = pullDistance - distance;
		// A header at 40 pulled to 55 gives a change of -15; storing 55 makes the next step
		// relative to it.
		setPullHeaderHeight(distance);
		// The hint switches to the release text once the pull passes refreshDistance.
		String text = getContext().getString(distance > refreshDistance() ? WidgetResourceIds.release_to_refresh : WidgetResourceIds.pull_to_refresh);
		if (pullDownListener != null) pullDownListener.onPullDown(change, text);
		if (pullListener != null) pullListener.onPull(change, text);
	}

	/** The pull that starts a refresh: past half the longest pull, or past a third of the list's height. */
	private int refreshDistance() {
		// A list 900 px high with a cap of 200 refreshes past min(300, 100) = 100; with no cap, it
		// refreshes past 300.
		return Math.min(getHeight() / 3, maxPullDownDistance / 2);
	}

	/** A pull past the refresh distance starts a refresh; a shorter one folds back. */
	private void release() {
		pulling = false;
		// Judged from the last header height, against the threshold as it stands at release.
		boolean refresh = pullDistance > refreshDistance();
		String text = getContext().getString(WidgetResourceIds.refreshing);
		if (listScrollListener != null) listScrollListener.onPullDownEnd();
		if (pullDownListener != null) {
			if (refresh) pullDownListener.onRefreshStart(pullDistance, text); else pullDownListener.onRelease();
		}
		if (pullListener != null) {
			if (refresh) pullListener.onRefresh(pullDistance, text); else pullListener.onPullCancel();
		}
		// OnTouchEventListener hears only of a started refresh, and after the other listeners.
		if (refresh && touchEventListener != null) touchEventListener.onPullDownRefresh();
		// A started refresh keeps the header open and blocks new pulls until
		// setRefreshingStatus(false) is called.
		refreshing = refresh;
		if (!refresh) {
			setPullHeaderHeight(0);
		}
	}
}
