package com.drateto.variable.object;

import android.os.Bundle;

import java.util.ArrayList;

/** The push-notification settings: the master switch and one entry per kind of notification. */
public class PushConfig {
	/** One kind of notification and whether it is on. */
	public static class PushItem {
		/** The notification's number; its bit in the registration mask. */
		public String id;
		public String key, type, name;
		public boolean enabled, editable, valid;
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

	/** The settings as a Bundle for saved state: the switch and, per item, its texts and flags in order. */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("enabled", enabled);
		ArrayList<Bundle> list = new ArrayList<>();
		for (PushItem item : items) {
			Bundle entry = new Bundle();
			entry.putStringArray("texts", new String[] {item.id, item.key, item.type, item.name});
			entry.putBooleanArray("flags", new boolean[] {item.enabled, item.editable, item.valid});
			list.add(entry);
		}
		bundle.putParcelableArrayList("items", list);
		return bundle;
	}

	public void fromBundle(Bundle bundle) {
		enabled = bundle.getBoolean("enabled");
		items.clear();
		ArrayList<Bundle> list = bundle.getParcelableArrayList("items");
		for (Bundle entry : list == null ? new ArrayList<Bundle>() : list) {
			String[] texts = entry.getStringArray("texts");
			boolean[] flags = entry.getBooleanArray("flags");
			PushItem item = new PushItem();
			item.id = texts[0];
			item.key = texts[1];
			item.type = texts[2];
			item.name = texts[3];
			item.enabled = flags[0];
			item.editable = flags[1];
			item.valid = flags[2];
			items.add(item);
		}
	}
}
