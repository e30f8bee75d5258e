/*
 * Holds the title and url of a button that opens a web page. It passes them between Android
 * components as a Parcel by writing the "title,url" text back out and parsing it again when read.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

/** A button of an account page that opens a web page: "title,url". */
public class WebButton implements Parcelable {
	public final String title;
	public final String url;

	public WebButton(String text) {
		int comma = text.indexOf(',');
		// The text is split only at its first comma, so "Help,a,b" gives title "Help" and url
		// "a,b".
		title = comma < 0 ? text : text.substring(0, comma);
		url = comma < 0 ? "" : text.substring(comma + 1);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url.isEmpty() ? title : title + "," + url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<WebButton> CREATOR = new Creator<WebButton>() {
		@Override
		public WebButton createFromParcel(Parcel in) {
			return new WebButton(in.readString());
		}

		@Override
		public WebButton[] newArray(int size) {
			return new WebButton[size];
		}
	};
}
