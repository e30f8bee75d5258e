/*
 * Contract of a popup's content holder: init takes the host activity and a bundle, getView returns
 * the content, setData and onDataUpdated fill it, and isPinned and isMarked report two of the
 * flags.
 */
package app.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** Shows a popup's content and keeps its state flags. */
public interface PopupController {
	void init(Activity activity, Bundle data);
	View getView();
	void setData(String groupName, String[] items);
	void onDataUpdated(String[] data);
	void setSubtitle(String subtitle);
	void setCallback(PopupCallback callback);
	void setVisibleFlag(boolean flag);
	void setReadOnly(boolean flag);
	void setExpandable(boolean expandable);
	void setSelected(boolean selected);
	void setPinnedFlag(boolean selected);
	void setMarked(boolean marked);
	boolean isPinned();
	boolean isMarked();
	boolean canSelectPosition(int position);
}
