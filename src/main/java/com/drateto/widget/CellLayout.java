/*
 * Lays out its children in a grid of square cells, five per row, and starts drags of the touched
 * child through a DragController. onMeasure derives the cell size from the width, and onLayout
 * places child i at column i%5 and row i/5. onInterceptTouchEvent records the child under an
 * ACTION_DOWN in a TouchState that it also stores as this view's tag, and beginDrag hands that
 * child to the dragger, so setDragger must be called before any drag starts.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import drag.DragController;
import drag.DragSource;

//每列 5 格的格子佈局
public class CellLayout extends FrameLayout implements DragSource
{
	/**
	 * Holds the child hit by the last ACTION_DOWN, and is cleared on ACTION_UP.
	 */
	public static class TouchState
	{
		public View touchedView;
	}

	private final String tag = "CellLayout";
	private final boolean enabled = false;
	private int padding = 10;
	private int cellSize;
	private View dragView;
	private DragController dragger;
	/**
	 * Reused for every hit test, so no Rect is allocated per touch.
	 */
	private Rect hitRect; //只是take一個手指觸碰的cell 在一指觸碰時的Rect
	private TouchState touchState;

	public CellLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		hitRect = new Rect();
		touchState = new TouchState();
	}

	public void beginDrag(TouchState touchState)
	{
		View v = touchState.touchedView;
		dragView = v;
		// The child's own tag is passed along as the drag's payload.
		dragger.startDrag(v, this, v.getTag(), 0);
		invalidate();
	}

	@Override
	public void onDropCompleted(View child, boolean success)
	{
		// Passes the drop result on to the child when it is a DragSource, giving it the view that
		// was dragged. The drag reference is then cleared either way.
		if(child != null)
		{
			if((child instanceof DragSource))
			((DragSource) child).onDropCompleted(dragView, success);
		}
		dragView = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		int eventAction = event.getAction();
		TouchState touchState = this.touchState;

		switch(eventAction)
		{
			case MotionEvent.ACTION_DOWN:
				//取出觸碰位置上的 child
				Rect r = hitRect;
				int x = (int) event.getX();
				int y = (int) event.getY();
				int count = getChildCount();
				boolean hit = false;
				// The loop does not stop at the first hit, so where children overlap, the last one
				// in child order wins.
				for(int i=0; i<count; i++)
				{
					View child = getChildAt(i);
					child.getHitRect(r);
					if(r.contains(x, y))
					{
						touchState.touchedView = child;
						hit = true;
					}
				}
				if(!hit)
				{
					touchState.touchedView = null;
				}
				setTag(touchState);
				break;
			case MotionEvent.ACTION_UP:
				touchState.touchedView = null;
				setTag(touchState);
				break;
		}

		//不攔截，所以 touchevent 一直到 return true，動作才會繼續 up
		//只是設定要拖曳哪一個view用的動作
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = getChildCount();
		for(int i=0; i<count; i++)
		{
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int w = i % 5;
			int h = i / 5;
			// Example: with cellSize 204 and padding 10, child 7 sits at column 2 and row 1, so
			// left = 2*204+3*10 = 438 and top = 204+2*10 = 224. Each child gets the full square,
			// whatever its measured size.
			int cl = w * cellSize + (w + 1) * padding;
			int ct = h * cellSize + (h + 1) * padding;
			child.layout(cl, ct, cl + cellSize, ct + cellSize);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int count = getChildCount();

		//塞滿5塊正方形，用可用的寬來算出正方形size
		cellSize = (width - padding*6) / 5;
		for(int i=0; i<count; i++)
		{
			View child = getChildAt(i);
			child.measure(	MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.AT_MOST));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	public void setDragger(DragController dragger)
	{
		this.dragger = dragger;
	}

	/**
	 * Takes a single value, used as the gap between cells and around the edges. It applies at the
	 * next measure and layout, since nothing here requests one.
	 */
	public void setPadding(int padding)
	{
		this.padding = padding;
	}

}
