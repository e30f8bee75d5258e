/*
 * Wraps a ListView in a popup: setAdapter fills it, and setOnItemClickListener forwards a tapped
 * row as the popup and its position.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/** List that drops down under a view in a popup window; a chosen row is reported with the list. */
public class DropDownList extends PopupWindow {

	public interface OnItemClickListener {
		void onItemClick(DropDownList list, int position);
	}

	private final ListView listView;

	public DropDownList(Context context, boolean focusable) {
		super(context);
		listView = new ListView(context);
		setContentView(listView);
		setFocusable(focusable);
		// Outside touches, together with the background set next, let a tap beyond the list close
		// the popup.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(DropDownList.this, position);
			}
		});
	}

	@Override
	public void showAsDropDown(View anchor) {
		// The width is set again on each showing from the anchor's present width, so a 100 px
		// anchor gives a 300 px list, and an anchor not yet laid out gives 0.
		setWidth(anchor.getWidth() * 3);
		super.showAsDropDown(anchor);
	}
}
