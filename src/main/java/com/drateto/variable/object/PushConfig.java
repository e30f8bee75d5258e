package com.drateto.variable.object;

import java.util.ArrayList;

/** The push-notification settings: the master switch and one entry per kind of notification. */
public class PushConfig {
	/** One kind of notification and whether it is on. */
	public static class PushItem {
		/** The notification's number; its bit in the registration mask. */
		public String id;
		public String key, type;
		public boolean enabled;
	}

	private static PushConfig instance;
	private final ArrayList<PushItem> items = new ArrayList<>();
	private boolean enabled;

	public static synchronized PushConfig getInstance() {
		if (instance == null) {
			instance = new PushConfig();
		}
		return instance;
	}

	public ArrayList<PushItem> getItems() {
		return items;
	}

	public PushItem getItem(int index) {
		return items.get(index);
	}

	public int getItemCount() {
		return items.size();
	}

	/** Whether notifications are on at all. */
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
