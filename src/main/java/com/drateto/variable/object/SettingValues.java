package com.drateto.variable.object;

import android.app.Activity;

import java.util.ArrayList;

import app.util.ConfigLoader;

/** The rows of the system-settings screen by index, with each row's default from the app's settings ("<row>_DEFAULT"). */
public class SettingValues {
	private final ArrayList<String> names = new ArrayList<>();

	/** The index of a settings row, numbering rows in the order they are first asked for. */
	public int indexOf(String name) {
		if (!names.contains(name)) {
			names.add(name);
		}
		return names.indexOf(name);
	}

	/** The row's default value, "0" when the settings give none. */
	public String getValueForIndex(int index, Activity activity) {
		return ConfigLoader.getProperties(activity).getProperty(names.get(index) + "_DEFAULT", "0");
	}

	/** Whether the row's switch is on by default ("1" or "true"). */
	public boolean getFlagForIndex(int index, Activity activity) {
		String value = getValueForIndex(index, activity);
		return value.equals("1") || value.equalsIgnoreCase("true");
	}
}
