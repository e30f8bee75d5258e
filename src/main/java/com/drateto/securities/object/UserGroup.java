package com.drateto.securities.object;

public class UserGroup {
	private static UserGroup instance = new UserGroup();

	public static UserGroup getInstance() {
		return instance;
	}
}
