package finance.column;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;

import androidx.fragment.app.Fragment;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.StyledDialog;

import java.util.ArrayList;
import java.util.Properties;

import app.customlist.CustomListStore;
import app.customlist.CustomStockUtility;
import app.net.PushListener;
import app.util.ConfigLoader;

/**
 * The quote list of the custom groups: its group button opens the list of the groups
 * ({@link FinanceMenuClickListener}); a pick shows the group's name over the list's pages
 * ({@link FinanceDropdownItemListener}).
 */
public class FinanceListFragment extends Fragment {
	/** The host activity. */
	Context context;
	/** The custom groups' names by group id. */
	Bundle prefs;
	/** The group ids, in the order of the group list. */
	String[] groupIds;
	/** The groups' names, in the order of groupIds. */
	String[] defaultMenuNames;
	String[] decodedNames;
	/** The stored group name entries, "name<id>:<URL-encoded name>". */
	String[] groupEntries;
	String selectedGroupId;
	String selectedName;
	STKItem selectedItem;
	boolean pendingRefresh;
	boolean reloadFlag;
	boolean pullDownEnabled;
	StyledDialog dropdownDialog;
	ListPopupWindow dropdownMenu;
	PushListener pushListener;
	/** The list's pages, each with its FinanceListExpanableListView. */
	final ArrayList<View> pageViews = new ArrayList<>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		CustomListStore store = ((IFunction) context).getCustomListStore();
		prefs = store.getGroupNames(context, EnumSet.CustomListType.ALL);
		groupIds = store.getGroupIds(context, EnumSet.CustomListType.ALL).toArray(new String[0]);
		defaultMenuNames = new String[groupIds.length];
		for (int i = 0; i < groupIds.length; i++) {
			defaultMenuNames[i] = prefs.getString(groupIds[i]);
		}
		groupEntries = CustomStockUtility.getStockData(context).getGroupNameData(false).split("@");

		View view = inflater.inflate(LayoutIds.fragment_finance_list, group, false);
		ViewGroup pages = view.findViewById(IdRes.content_layout);
		pageViews.clear();
		for (int i = 0; i < pages.getChildCount(); i++) {
			pageViews.add(pages.getChildAt(i));
		}
		view.findViewById(IdRes.BtnRight).setOnClickListener(new FinanceMenuClickListener(this, view.findViewById(IdRes.text), pages));
		return view;
	}

	/** Closes the group list. */
	void dismissPopups() {
		if (dropdownDialog != null && dropdownDialog.isShowing()) {
			dropdownDialog.dismiss();
		}
	}

	/** Shows the page numbered page (the first is 1) and hides the others. */
	void selectPage(int page) {
		for (int i = 0; i < pageViews.size(); i++) {
			pageViews.get(i).setVisibility(i == page - 1 ? View.VISIBLE : View.GONE);
		}
	}

	Properties getLabels(Context context) {
		return ConfigLoader.getLabels(context);
	}
}
