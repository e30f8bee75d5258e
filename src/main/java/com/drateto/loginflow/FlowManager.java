package com.drateto.loginflow;

public class FlowManager {
	private static FlowManager instance = new FlowManager();

	public static FlowManager getInstance() {
		return instance;
	}
}
