package com.drateto.widget.gridview;

/** One column of the quote list in the column grids: its place in the master order, its code and its title. */
public class ChannelItem {
	public int id;
	public String code;
	public String name;

	public ChannelItem(int id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}
}
