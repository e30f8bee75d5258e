package com.drateto.variable.object;

public class PushConfig {
	public void getCount() {
	}
	public static boolean getInstance() {
		return false;
	}
	public String getItem(int arg0) {
		return null;
	}
	public void getItemCount() {
	}
	public String[] getItems() {
		return null;
	}
	public boolean isAllEnabled() {
		return false;
	}
	public boolean isEnabled() {
		return false;
	}
	public boolean isMessageNotifyOn() {
		return false;
	}
	public boolean isPushEnabled() {
		return false;
	}
}
