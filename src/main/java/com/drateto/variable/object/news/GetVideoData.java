package com.drateto.variable.object.news;

public class GetVideoData {
	public String categoryName;
	public String channelName;
	public String publishTime;
	public String title;
	public String videoId;
}
