/*
 * Base popup controller that keeps the state shared by popup implementations: the activity, the
 * group name and item array, a callback, and several flags. `init` must run first, because it
 * stores the activity and decides whether item names flash. The stored preference for that setting
 * is used when it is present, and the config default is used otherwise. Pinned and marked are kept
 * apart: `setSelected`, `setPinnedFlag` and `setMarked` each clear the other flag when they turn
 * their own flag on.
 */
package app.popup;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.util.ConfigLoader;
import app.util.PrefUtil;

public abstract class AbstractPopupController implements PopupController {

	protected View contentView;

	protected Activity activity;

	protected String[] items;

	protected String groupName;

	protected PopupCallback callback;

	/**
	 * Stays false until `init` runs, and is forced back to false if reading the setting throws.
	 */
	protected boolean flashingNames = false;

	protected boolean optionFlag = false;

	protected boolean visibleFlag;

	protected boolean readOnly;

	protected boolean marked;

	protected boolean pinned;

	protected boolean expandable;

	public AbstractPopupController() {

	}

	@Override
	public void init(Activity act, Bundle data) {
		activity = act;

		// A non-empty preference wins and is parsed without trimming, so " true" gives false. An
		// empty or missing preference falls back to the config default, which is trimmed first.
		String flashingSetting = PrefUtil.getString(activity, "FlashingItemNameSetting");
		try {
			if (TextUtils.isEmpty(flashingSetting)) {
				flashingNames = Boolean.parseBoolean(ConfigLoader.getConfig(act).getProperty("SYSTEM_SETTING_DEFAULT_FLASHINGITEMNAMESETTING", "false").trim());
			} else {
				flashingNames = Boolean.parseBoolean(flashingSetting);
			}
		} catch (Exception e) {
			flashingNames = false;
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Linear scan that returns the index of the first exact "MyStock" entry. For example, {"A",
	 * "MyStock"} gives 1. A null array or no match gives -1.
	 */
	protected int findMyStockIndex() {
		if (items == null) {
			return -1;
		}

		int idx = 0;
		for (String s : items) {
			if ("MyStock".equals(s)) {
				return idx;
			}
			idx++;
		}
		return -1;
	}

	@Override
	public void setPinnedFlag(boolean selected) {
		setSelected(selected);
	}

	@Override
	public boolean canSelectPosition(int position) {
		// No position is selectable unless a subclass overrides this.
		return false;
	}

	@Override
	public boolean isPinned() {
		return pinned;
	}

	@Override
	public boolean isMarked() {
		return marked;
	}

	@Override
	public void setReadOnly(boolean flag) {
		readOnly = flag;
	}

	@Override
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	@Override
	public void setSelected(boolean selected) {
		// Pinning clears the mark, but unpinning leaves the mark as it is.
		pinned = selected;

		if (pinned && marked) {
			marked = false;
		}
	}

	@Override
	public void setMarked(boolean marked) {
		this.marked = marked;

		if (marked && pinned) {
			pinned = false;
		}
	}

	@Override
	public View getView() {
		return contentView;
	}

	@Override
	public void setData(String groupName, String[] items) {
		this.groupName = groupName;
		// Stores the caller's array reference, which `findMyStockIndex` later scans.
		this.items = items;
	}

	@Override
	public void onDataUpdated(String[] data) {
	}

	@Override
	public void setSubtitle(String subtitle) {
	}

	@Override
	public void setCallback(PopupCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setVisibleFlag(boolean flag) {
		visibleFlag = flag;
	}
}
