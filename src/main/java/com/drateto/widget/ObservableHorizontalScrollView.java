/*
 * Horizontal scroll view that passes every scroll offset change to an optional ScrollListener. Its
 * touch, intercept and measure overrides all end in the default HorizontalScrollView behaviour.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.drateto.widget.ScrollListener;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

	private ScrollListener scrollListener;
	
	protected ObservableHorizontalScrollView() {
		super(null);
		
	}

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try{
			// If the first child is not a ScrollSyncTableLayout, the cast throws and the catch
			// falls back to the default handling. Both branches are empty, so every path returns
			// super.onTouchEvent(ev).
			ScrollSyncTableLayout scrollSyncTableLayout = (ScrollSyncTableLayout)getChildAt(0);
			if(ev.getAction() == MotionEvent.ACTION_MOVE && scrollSyncTableLayout != null){
			}else if(ev.getAction() == MotionEvent.ACTION_UP){
			}
		}catch(Exception e){
			return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	public void setScrollViewListener(ScrollListener scrollViewListener){
		this.scrollListener = scrollViewListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener is optional and is called on every scroll change with the new and old
		// offsets, not only when scrolling stops.
		if(scrollListener != null){
			scrollListener.onScrollEnded(this, l, t, oldl, oldt);
		}
	}

}
