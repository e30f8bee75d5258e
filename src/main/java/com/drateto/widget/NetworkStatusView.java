package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Bar that shows the letters of the live connections: query, push, delayed query, delayed push, trade, smart. */
public class NetworkStatusView extends TextView {

	private String strQuery, strPush, strDelayQuery, strDelayPush, strTP, strRD2Smart;

	public NetworkStatusView(Context context) {
		super(context);
	}

	public NetworkStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStrQuery(String text) {
		strQuery = text;
		update();
	}

	public void setStrPush(String text) {
		strPush = text;
		update();
	}

	public void setStrDelayQuery(String text) {
		strDelayQuery = text;
		update();
	}

	public void setStrDelayPush(String text) {
		strDelayPush = text;
		update();
	}

	public void setStrTP(String text) {
		strTP = text;
		update();
	}

	public void setStrRD2Smart(String text) {
		strRD2Smart = text;
		update();
	}

	/** One label a group, e.g. "Q:TH P:T DP:U TP"; a group without letters is left out. */
	private void update() {
		StringBuilder text = new StringBuilder();
		append(text, "Q:", strQuery);
		append(text, "P:", strPush);
		append(text, "DQ:", strDelayQuery);
		append(text, "DP:", strDelayPush);
		append(text, "", strTP);
		append(text, "", strRD2Smart);
		setText(text.toString());
	}

	private static void append(StringBuilder text, String label, String letters) {
		if (letters != null && letters.length() > 0) {
			text.append(text.length() > 0 ? " " : "").append(label).append(letters);
		}
	}
}
