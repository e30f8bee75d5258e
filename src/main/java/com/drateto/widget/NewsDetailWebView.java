package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Web view of a news story: a swipe sideways asks for the previous or next story, up or down is reported. */
public class NewsDetailWebView extends DratetoWebView {

	public interface SwipeListener {
		void onPrevious();
		void onNext();
		void onSwipeUp();
		void onSwipeDown();
	}

	private GestureDetector detector;
	private boolean unlockTouch = true;

	public NewsDetailWebView(Context context) {
		super(context);
	}

	public NewsDetailWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeListener(Activity activity, final SwipeListener listener) {
		detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > Math.abs(dy)) {
					if (!unlockTouch) {
						if (dx > 0) listener.onPrevious(); else listener.onNext();
					}
				} else if (dy < 0) {
					listener.onSwipeUp();
				} else {
					listener.onSwipeDown();
				}
				return false;
			}
		});
	}

	/** While true, sideways swipes scroll the page instead of changing the story. */
	public void setUnlockTouch(boolean unlock) {
		unlockTouch = unlock;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
