/*
 * A press on a row in the rightmost fifth of the list starts a drag. From then on this class
 * handles every touch event instead of ListView, so the list neither scrolls nor clicks while
 * dragging. dragStart and dragCurrent hold the first and latest row, and both are reset on lift or
 * cancel.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List whose rows are dragged to a new place by their right edge (the grip): the drag listener hears of each step,
 * the drop listener of the move from the first row to the last.
 */
public class TouchInterceptor extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	private DragListener dragListener;
	private DropListener dropListener;
	private int dragStart = INVALID_POSITION;
	private int dragCurrent = INVALID_POSITION;

	public TouchInterceptor(Context context) {
		super(context);
	}

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// For example, in a 500-px-wide list a press past x 400 grabs the row.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() > getWidth() * 4 / 5) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				dragStart = dragCurrent = position;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragStart == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Only a change of row is reported, from the last row reached to the new one.
				// Moving over a gap between rows keeps the last row.
				if (position != INVALID_POSITION && position != dragCurrent) {
					if (dragListener != null) dragListener.drag(dragCurrent, position);
					dragCurrent = position;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null) {
					// Lifting outside any row drops at the last row reached; a cancel reports no
					// drop.
					dropListener.drop(dragStart, position == INVALID_POSITION ? dragCurrent : position);
				}
				dragStart = dragCurrent = INVALID_POSITION;
				break;
		}
		return true;
	}
}
