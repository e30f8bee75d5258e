package com.drateto.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Grid of the shown columns; when limited, its first item can't be moved. */
public class DragGrid extends GridView {

	private boolean limit;

	public DragGrid(Context context) {
		super(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLimit(boolean limit) {
		this.limit = limit;
	}

	@Override
	public boolean performItemClick(android.view.View view, int position, long id) {
		return !(limit && position == 0) && super.performItemClick(view, position, id);
	}
}
