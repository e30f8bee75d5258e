package com.drateto.appwidget.sqlite.object;

/** A custom group of the group database. */
public class Group {

	private final long id;

	public Group(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
