/*
 * Opens the group menu dialog when the group button is tapped. It builds the list of names, asks a
 * CloudSyncHost context to sync the button state, then shows a list dialog whose taps go to a
 * FinanceDropdownItemListener given this listener, the same names and the back-list title. The
 * label, container and fragment kept here are what that item listener updates.
 */
package finance.column;

import android.view.View;
import android.widget.TextView;

import com.drateto.function.DialogIds;
import com.drateto.function.kernal.MainActivity;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import action.ActionHub;
import app.cloud.ActionResolver;
import app.customlist.CustomListUtil;
import dialog.DialogUtil;

/**
 * {@link FinanceListFragment} 群組選單按鈕點擊事件
 */
class FinanceMenuClickListener implements View.OnClickListener {
	/** 群組名稱標籤 */
	final TextView label;
	/** 選取後顯示的容器 */
	final View container;
	/** 所屬的 {@link FinanceListFragment} */
	final FinanceListFragment fragment;

	FinanceMenuClickListener(final FinanceListFragment fragment, final TextView label, final View container) {
		this.fragment = fragment;
		this.label = label;
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		String backlist_title = ActionHub.session.getMessage("BACK_LIST_TITLE");
		final String[] menuNames;
		final ActionResolver resolver = ActionHub.resolver;
		// With an enabled resolver the menu is the default names plus the back-list title as one
		// extra last entry, e.g. three defaults give four entries with the title at index 3.
		if(resolver != null && resolver.isEnabled()){
			int len = fragment.defaultMenuNames.length+1;
			menuNames = new String[len];
			for (int i = 0; i < fragment.defaultMenuNames.length; i++) {
				menuNames[i] = fragment.defaultMenuNames[i];
			}
			menuNames[len-1] =  backlist_title;
		}else{
			fragment.decodedNames = new String[fragment.defaultMenuNames.length];
			if (CustomListUtil.isCloudListEnabled(fragment.context)) {
				String name;
				int index;
				// Only the first five cloud entries are read, each keeping the text after its
				// first colon; any exception puts the default name for that index in its place.
				for (int count = 0; count < 5; count++) {
					try {
						index = fragment.groupEntries[count].indexOf(":");
						name = fragment.groupEntries[count].substring(index+1, fragment.groupEntries[count].length());
						fragment.decodedNames[count] = URLDecoder.decode(name, "UTF-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						fragment.decodedNames[count] = fragment.defaultMenuNames[count];
					} catch (Exception e) {
						e.printStackTrace();
						fragment.decodedNames[count] = fragment.defaultMenuNames[count];
					}
				}
				menuNames = fragment.decodedNames;

			} else {
				menuNames = fragment.defaultMenuNames;
			}
		}

		if (fragment.context instanceof CloudSyncHost) {
			((CloudSyncHost) fragment.context).requestSync(null, ICloudSyncListener.ActionType.SyncButtonState, null);
		}

		// The dialog is kept on the fragment so the item listener can dismiss it after a pick.
		fragment.dropdownDialog = DialogUtil.showListDialog(fragment.context, fragment.getLabels(fragment.context).getProperty("CUSTOMER_GROUP_MENU", ""),
				menuNames, true, new FinanceDropdownItemListener(this, menuNames, backlist_title), DialogIds.groupMenuList);
		((MainActivity)fragment.context).showDialog(fragment.dropdownDialog, DialogIds.groupMenuDialog);
		fragment.dropdownDialog.show();

	}
}
