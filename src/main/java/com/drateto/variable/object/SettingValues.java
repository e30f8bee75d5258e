package com.drateto.variable.object;

public class SettingValues {
	public void indexOf(String arg0) {
	}
}
