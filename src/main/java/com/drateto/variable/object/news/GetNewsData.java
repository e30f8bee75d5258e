/*
 * Parcels one news entry through FieldParcelable: its ids, channel name, title, publish time, url,
 * an int type and a nested Stats holding the view count. Stats has its own CREATOR as well.
 */
package com.drateto.variable.object.news;

import com.drateto.variable.object.FieldParcelable;

public class GetNewsData extends FieldParcelable {
	public static final Creator<GetNewsData> CREATOR = creator(GetNewsData.class);

	/** The news item's view statistics. */
	public static class Stats extends FieldParcelable {
		public static final Creator<Stats> CREATOR = creator(Stats.class);
		public String viewCount;
	}

	public String channelName;
	public String id;
	public String newsId;
	public String publishTime;
	public Stats stats;
	public String title;
	public int type;
	public String url;
}
