/*
 * Drags a snapshot of a view under the finger and drops it onto a CellToolBarV2 inside this layer.
 * startDrag must come first, because it records the view, source and info and snapshots the view.
 * While a drag is set, each touch moves the snapshot, which is drawn centred on the finger. On
 * release, the tool bar under the finger gets the drop, then the source is told and the drag is
 * cleared.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import drag.DragController;
import drag.DragSource;

/** Layer over which a view is dragged under the finger and dropped onto a shortcut tool bar. */
public class DragLayer extends FrameLayout implements DragController {

	private View dragView;
	private DragSource source;
	private Object dragInfo;
	private Bitmap dragBitmap;
	private float touchX, touchY;

	public DragLayer(Context context) {
		super(context);
	}

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	@Override
	public void startDrag(View view, DragSource source, Object dragInfo, int dragAction) {
		this.dragView = view;
		this.source = source;
		this.dragInfo = dragInfo;
		// A view not yet laid out has zero size and createBitmap would throw, so the drag then
		// runs with no picture.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(dragBitmap));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a drag is set, every touch is taken from the children so that each move reaches
		// onTouchEvent.
		return dragView != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		touchX = ev.getX();
		touchY = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			CellToolBarV2 target = ev.getAction() == MotionEvent.ACTION_UP ? findToolBar(this, (int) touchX, (int) touchY) : null;
			if (target != null) {
				int[] layer = new int[2], bar = new int[2];
				getLocationOnScreen(layer);
				target.getLocationOnScreen(bar);
				// The drop x moves from layer to tool bar coordinates: with the layer at screen x
				// 0, the bar at 40 and the touch at 100, it gives 60.
				target.drop(dragInfo, dragView, touchX + layer[0] - bar[0]);
			}
			// Runs even on a cancel or a miss, with a null target and false.
			source.onDropCompleted(target, target != null);
			dragView = null;
			dragBitmap = null;
		}
		invalidate();
		return true;
	}

	private CellToolBarV2 findToolBar(ViewGroup group, int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.getHitRect(rect);
			if (child.getVisibility() == VISIBLE && rect.contains(x, y)) {
				if (child instanceof CellToolBarV2) {
					return (CellToolBarV2) child;
				}
				if (child instanceof ViewGroup) {
					CellToolBarV2 found = findToolBar((ViewGroup) child, x - child.getLeft(), y - child.getTop());
					if (found != null) {
						return found;
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - dragBitmap.getWidth() / 2f, touchY - dragBitmap.getHeight() / 2f, null);
		}
	}
}
