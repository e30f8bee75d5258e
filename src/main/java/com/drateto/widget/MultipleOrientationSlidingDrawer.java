/*
 * Shows or hides the last contentSize children together and keeps an opened flag. open and close
 * set visibility and then call their listener; animateOpen also slides the contents in.
 * setDirection also sets the layout orientation: horizontal for LEFT or RIGHT, vertical otherwise.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Drawer of a handle and content views (its last children, as many as the content size) that slide
 * open and closed towards the given side.
 */
public class MultipleOrientationSlidingDrawer extends LinearLayout {

	public enum Direction { LEFT, RIGHT, TOP, BOTTOM }

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private Direction direction = Direction.LEFT;
	/**
	 * The number of trailing children that count as content; the children before them are the
	 * handle.
	 */
	private int contentSize = 1;
	private boolean opened;
	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;

	public MultipleOrientationSlidingDrawer(Context context) {
		super(context);
	}

	public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContentSize(int contentSize) {
		this.contentSize = contentSize;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
		setOrientation(direction == Direction.LEFT || direction == Direction.RIGHT ? HORIZONTAL : VERTICAL);
	}

	/** Starts closed. */
	public void initDrawer() {
		// Unlike close(), this calls no listener.
		showContent(false);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		closeListener = listener;
	}

	public boolean isOpened() {
		return opened;
	}

	public void open() {
		showContent(true);
		if (openListener != null) openListener.onDrawerOpened();
	}

	public void close() {
		showContent(false);
		if (closeListener != null) closeListener.onDrawerClosed();
	}

	/** Opens with the content sliding in from its side. */
	public void animateOpen() {
		open();
		for (View content : contents()) {
			boolean across = direction == Direction.LEFT || direction == Direction.RIGHT;
			// Each content view starts one full width or height off to its side: a positive offset
			// for LEFT or TOP, negative for RIGHT or BOTTOM. It then animates back to zero over
			// 200 ms.
			float sign = direction == Direction.LEFT || direction == Direction.TOP ? 1 : -1;
			if (across) content.setTranslationX(sign * content.getWidth()); else content.setTranslationY(sign * content.getHeight());
			content.animate().translationX(0).translationY(0).setDuration(200).start();
		}
	}

	public void animateClose() {
		// Closing is immediate, with no slide-out.
		close();
	}

	private void showContent(boolean show) {
		opened = show;
		for (View content : contents()) {
			content.setVisibility(show ? VISIBLE : GONE);
		}
	}

	private View[] contents() {
		// The count is capped at the child count. For example, contentSize 2 with 3 children
		// yields children 1 and 2; with fewer children than contentSize, all of them are content.
		int count = Math.min(contentSize, getChildCount());
		View[] views = new View[count];
		for (int i = 0; i < count; i++) {
			views[i] = getChildAt(getChildCount() - count + i);
		}
		return views;
	}
}
