/*
 * Parcels one video entry through FieldParcelable: ids, title, category, channel and publish time,
 * all as strings.
 */
package com.drateto.variable.object.news;

import com.drateto.variable.object.FieldParcelable;

public class GetVideoData extends FieldParcelable {
	public static final Creator<GetVideoData> CREATOR = creator(GetVideoData.class);

	public String categoryName;
	public String channelName;
	public String publishTime;
	public String title;
	public String videoId;
	public String urlId;
}
