/*
 * A ListView that watches each touch sequence for a sideways drag. Once a drag moves more sideways
 * than up or down, the rest of that sequence goes to the listener as x scrolls and a fling, and
 * the list does not scroll itself. setOnTickScrollListener sets both the listener and the gesture
 * detector; until it is called, touches behave as in a plain ListView.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/** List of ticks whose sideways drags and flings are handed to the listener, which scrolls the columns. */
public class FinanceTickListView extends ListView {

	/**
	 * Lets the owner scroll the columns by hand.
	 */
	public interface OnTickScrollListener {
		void onTouchDown(float x, float y);
		void onScrollX(int distanceX);
		void onTouchUp(float x, float y);
		void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
	}

	private OnTickScrollListener listener;
	private GestureDetector detector;
	/**
	 * Set once a sequence turns sideways, kept until the next touch down, which clears it.
	 */
	private boolean horizontal;

	public FinanceTickListView(Context context) {
		super(context);
	}

	public FinanceTickListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTickScrollListener(Activity activity, OnTickScrollListener tickScrollListener) {
		listener = tickScrollListener;
		detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Once set, it stays set for the sequence; for example, distanceX 12 with
				// distanceY 5 sets it.
				if (horizontal || Math.abs(distanceX) > Math.abs(distanceY)) {
					horizontal = true;
					listener.onScrollX((int) distanceX);
				}
				return horizontal;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (horizontal) {
					// The velocity is negated so it points the same way as the x scroll; for
					// example, a finger flung left at -800 starts a fling at 800, bounded to x
					// from 0 up to Integer.MAX_VALUE.
					listener.onFling(0, 0, -(int) velocityX, 0, 0, Integer.MAX_VALUE, 0, 0, 0, 0);
				}
				return horizontal;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The listener and detector are set together, so a non-null listener means the detector
		// exists.
		if (listener != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				horizontal = false;
				listener.onTouchDown(ev.getX(), ev.getY());
			}
			// Every event goes to the detector, including down and up, so it can track the whole
			// gesture.
			detector.onTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				listener.onTouchUp(ev.getX(), ev.getY());
			}
			// Consuming the event keeps ListView from also scrolling vertically during a sideways
			// drag.
			if (horizontal) {
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
