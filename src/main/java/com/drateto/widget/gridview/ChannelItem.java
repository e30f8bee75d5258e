package com.drateto.widget.gridview;

/** One column in the column grids. */
public class ChannelItem {
}
