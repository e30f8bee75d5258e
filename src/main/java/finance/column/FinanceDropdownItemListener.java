/*
 * Handles a tap in the group list dialog that FinanceMenuClickListener opens, working on the
 * fragment that listener holds. Picking the back-list title while the dropdown menu is showing
 * only closes the menu and dialog. Any other pick makes that position's group current, saves its
 * id, resolves its display name, writes it into the listener's label, turns off pull-down on every
 * page view and selects page 1.
 */
package finance.column;

import android.view.View;
import android.widget.AdapterView;

import com.drateto.function.IdRes;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.FinanceListExpanableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.customlist.CustomListUtil;
import app.util.PrefUtil;
import app.net.NetworkManager;

/**
 * {@link FinanceListFragment} 專屬下拉選單項目點擊事件
 *
 * @see FinanceMenuClickListener
 */
class FinanceDropdownItemListener implements AdapterView.OnItemClickListener {
	/**
	 * Names shown in the list; the tapped position indexes both this array and the fragment's
	 * groupIds.
	 */
	final FinanceMenuClickListener menuListener;
	final String[] menuNames;
	final String backlist_title;
	FinanceDropdownItemListener(final FinanceMenuClickListener menuListener, final String[] menuNames, String backlist_title) {
		this.menuListener = menuListener;
		this.menuNames = menuNames;
		this.backlist_title = backlist_title;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		FinanceListFragment fragment = menuListener.fragment;
		fragment.dismissPopups();
		// The push listener is removed on both branches, before the tap is interpreted.
		NetworkManager.getInstance().removePushListener(fragment.pushListener);
		// The tap counts as the back-list item only if the dropdown menu is also showing;
		// otherwise even that title goes through group selection below.
		if ( fragment.dropdownMenu != null && fragment.dropdownMenu.isShowing() &&
				menuNames[position].equals(backlist_title)) {
			fragment.dropdownMenu.dismiss();
			fragment.dropdownMenu.clearListSelection();
			if( fragment.dropdownDialog.isShowing())
				fragment.dropdownDialog.dismiss();
		} else {
			fragment.selectedItem = null;
			fragment.pendingRefresh = false;
			fragment.reloadFlag = false;
			fragment.selectedGroupId = fragment.groupIds[position];
			// The id is stored under "GID_" plus the app name, "_" and the app variant.
			PrefUtil.putString(fragment.context, "GID_" + AppConfig.appName + "_" + AppConfig.appVariant, fragment.selectedGroupId);

			if (CustomListUtil.isCloudListEnabled(fragment.context)) {
				String name;
				int index;
				for (int j = 0; j < fragment.groupEntries.length; j++) {
					// An entry matches when it contains "name" + group id + ":"; the text after
					// its first colon is URL-decoded as UTF-8 into the name. There is no break, so
					// the last matching entry wins, and if decoding throws the name stays the one
					// just read from prefs.
					if (fragment.groupEntries[j].indexOf("name" + fragment.selectedGroupId + ":") != -1) {
						index = fragment.groupEntries[j].indexOf(":");
						fragment.selectedName = fragment.prefs.getString(fragment.selectedGroupId);
						try {
							name = fragment.groupEntries[j].substring(index+1, fragment.groupEntries[j].length());
							fragment.selectedName = URLDecoder.decode(name, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				fragment.selectedName = fragment.prefs.getString(fragment.selectedGroupId);
			}
			menuListener.label.setText(fragment.selectedName);
			menuListener.container.setVisibility(View.VISIBLE);
			fragment.pullDownEnabled = false;
			for (int i = 0, size = fragment.pageViews.size(); i < size; i++) {
				FinanceListExpanableListView expaneListView = fragment.pageViews.get(i).findViewById(IdRes.expanablelistview);
				expaneListView.setPullDownEnable(fragment.pullDownEnabled);
			}
			fragment.selectPage(1);
		}
	}
}
