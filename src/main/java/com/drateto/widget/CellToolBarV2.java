/*
 * Builds one equal-width child view per entry of the cell list in refreshCells. Edits change the
 * list and then rebuild the children. The setters only store values, so refreshCells must run
 * after setCellList or any size change.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tool bar of shortcut cells. In edit mode a cell dropped on it takes the place of the cell under the drop, and a
 * tapped cell is emptied; each change hands the new list to the listener.
 */
public class CellToolBarV2 extends LinearLayout {

	public enum ViewMode { NORMAL, EDIT }

	public interface OnCellClickListener {
		void onCellClick(View v, int position, CellToolBar.CellItem item);
		void onCellListChanged(ArrayList<CellToolBar.CellItem> cellList);
	}

	/**
	 * setCellList keeps the caller's list itself, so edits made here change that list too.
	 */
	private ArrayList<CellToolBar.CellItem> cellList = new ArrayList<>();
	private ViewMode viewMode = ViewMode.NORMAL;
	private float textSize;
	private int iconSize, labelHeight;
	private OnCellClickListener listener;

	public CellToolBarV2(Context context) {
		super(context);
	}

	public CellToolBarV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;
	}

	/** Label size in pixels. */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setCellSize(int iconSize, int labelHeight) {
		this.iconSize = iconSize;
		this.labelHeight = labelHeight;
	}

	public void setClickListener(OnCellClickListener listener) {
		this.listener = listener;
	}

	public void setCellList(ArrayList<CellToolBar.CellItem> cellList) {
		this.cellList = cellList;
	}

	/** Makes the cells again from the list. */
	public void refreshCells() {
		removeAllViews();
		for (int i = 0; i < cellList.size(); i++) {
			// The position is fixed when the cell is built; it stays right because each change
			// rebuilds every cell.
			final int position = i;
			final CellToolBar.CellItem item = cellList.get(i);
			LinearLayout cell = new LinearLayout(getContext());
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER);
			ImageView icon = new ImageView(getContext());
			icon.setImageDrawable(item.icon);
			// A size of 0 or less lets the icon and the label take their own size.
			cell.addView(icon, new LayoutParams(iconSize > 0 ? iconSize : ViewGroup.LayoutParams.WRAP_CONTENT,
					iconSize > 0 ? iconSize : ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView label = new TextView(getContext());
			label.setText(item.label);
			label.setGravity(Gravity.CENTER);
			if (textSize > 0) label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			cell.addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					labelHeight > 0 ? labelHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
			// A disabled cell takes no clicks, so it is neither emptied nor reported.
			cell.setEnabled(item.enabled);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a cell with a code is emptied: its slot gets a blank item whose code is
					// null, while the listener still receives the item that was tapped.
					if (viewMode == ViewMode.EDIT && item.code != null) {
						cellList.set(position, new CellToolBar.CellItem());
						changed();
					}
					if (listener != null) listener.onCellClick(v, position, item);
				}
			});
			// Zero width with weight 1 shares the bar's width equally among the cells.
			addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
	}

	/** Puts the dragged cell (its code, and the icon and label it shows) in the cell under x. */
	void drop(Object code, View dragged, float x) {
		if (viewMode != ViewMode.EDIT || cellList.isEmpty() || getWidth() == 0) {
			return;
		}
		// Example: with width 500 and five cells, a drop at x 230 gives 230 * 5 / 500 = 2.3, so
		// cell 2. Drops past either edge clamp to the first or last cell.
		int position = Math.min(cellList.size() - 1, Math.max(0, (int) (x * cellList.size() / getWidth())));
		CellToolBar.CellItem item = new CellToolBar.CellItem();
		item.code = code == null ? null : code.toString();
		// The dragged view's direct children supply the icon and the label; if several match, the
		// last one wins. A view that is not a group leaves both empty.
		if (dragged instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) dragged;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof ImageView) item.icon = ((ImageView) child).getDrawable();
				if (child instanceof TextView) item.label = ((TextView) child).getText().toString();
			}
		}
		cellList.set(position, item);
		changed();
	}

	private void changed() {
		// The cells are rebuilt before the listener sees the list, so the bar already matches it.
		refreshCells();
		if (listener != null) listener.onCellListChanged(cellList);
	}
}
