package com.drateto.variable.object.news;

public class GetNewsData {
	public String channelName;
	public String id;
	public String newsId;
	public String publishTime;
	public String stats;
	public String title;
	public int type;
	public String url;
}
