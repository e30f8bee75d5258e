/*
 * Serves titles[position] as one TextView for both the closed spinner and its drop-down, reusing
 * any TextView it is handed. The setters only change rows bound after the call.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Spinner adapter over an array of titles, in the given text size, colour and alignment. */
public class SpinnerAdapter2 extends BaseAdapter {

	private final Context context;
	private final String[] titles;
	private int textSize = 16;
	private int textColor = 0xFFFFFFFF;
	private int gravity = Gravity.CENTER;

	public SpinnerAdapter2(Context context, String[] titles) {
		this.context = context;
		this.titles = titles;
	}

	/** Text size in pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	@Override
	public int getCount() {
		// A null array gives an empty spinner rather than failing.
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(titles[position]);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		view.setTextColor(textColor);
		view.setGravity(gravity);
		// Padding is half the text size on every side; for example, 16 px text gets 8 px padding.
		int padding = textSize / 2;
		view.setPadding(padding, padding, padding, padding);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) getView(position, convertView, parent);
		// Text, size, colour, gravity and padding come from getView; only the fixed dark
		// background is added here.
		view.setBackgroundColor(0xFF20272A);
		return view;
	}
}
