/*
 * Shows one stock's management-capacity ratios as an expandable table of groups and rows, with one
 * value per reporting period in each row. getcommend picks the request command for the stock.
 * onMenuSelected hands typeAItems or typeBItems to FinanceManageAdapter, which regroups item
 * fields into three groups of value rows. Column headers come from each item's yq. Group and row
 * titles come from comma-separated label properties read when the object is built. Group and child
 * rows scroll sideways together through the shared scroller.
 */
package com.drateto.function;

import config.ConfigManager;

import android.content.Context;
import app.util.ViewUtil;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V3;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

import request.RequestBuilder;
import app.util.DisplayUtil;

// 經營能力
public class FinanceManageFragment extends FinancialDetailView {

	/**
	 * These are the group titles, followed by the row titles of groups 0, 1 and 2. getGroupCount
	 * and getChildrenCount take their counts from these lengths, so the arrays decide how many
	 * rows the adapter asks for.
	 */
	String[] groupRowTitles = stringLabels.getProperty("MANAGE_GROUP_ROW").split(",");
	String[] childRow1Titles = stringLabels.getProperty("MANAGE_CHILD_ROW_1").split(",");
	String[] childRow2Titles = stringLabels.getProperty("MANAGE_CHILD_ROW_2").split(",");
	String[] childRow3Titles = stringLabels.getProperty("MANAGE_CHILD_ROW_3").split(",");

	public FinanceManageFragment(Context context, String stockCode) {
		super(context, stockCode);
	}

	/**
	 * Column headers are the yq of each item, in order. The array is created when missing or when
	 * the item count changes, and reused otherwise.
	 */
	@Override
	protected void addColumnViews(FinancialItem[] items) {
		if (columnNames == null || columnNames.length != items.length)
			columnNames = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			columnNames[i] = items[i].yq;
		}

		// The top-left cell above the row titles is one column wide and labelled 科目. This matches
		// the title column that each data row gets in getChildView.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
		titleNameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		params.width = columnWidth;
		titleNameView.setBackgroundColor(0xff090a0b);
		ViewUtil.setFitText(titleNameView, "科目", columnWidth, ViewUtil.dpToPx(activity, 12), 0xffa3aeb2);

		super.addColumnViews(items);
	}

	@Override
	protected void setupSpinner() {
		// Menu labels come from STOCK_PROFIT_LOSS_ITEM, with two built-in labels as the fallback,
		// and are set before the base setup runs. Position 0 selects typeAItems and any other
		// position selects typeBItems.
		menuItems = appSettings.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
		super.setupSpinner();
	}

	@Override
	protected FinancialExpandableAdapter getAdapter() {
		return new FinanceManageAdapter();
	}

	@Override
	protected String[] getRowtitle() {
		return super.getRowtitle();
	}

	@Override
	protected String get_header() {
		return stringLabels.getProperty("MANAGEMENT_CAPACITY");
	}

	@Override
	protected String getcommend() {
		// Both branches build the same SpNewFinRatio3 command for this stock, in the new-server or
		// the older form depending on AppConfig.
		if (AppConfig.isNewServer()) {
			return ConfigManager.getInstance().getNewCommand("SpNewFinRatio3", stockCode);
		} else {
			return ConfigManager.getInstance().getCommand("SpNewFinRatio3", stockCode);
		}
	}

	@Override
	protected void onMenuSelected(int pos) {
		// Only position 0 is special, so every other menu position shows typeBItems. setItems
		// rebuilds the groups, and notifyDataSetChanged redraws the list from them.
		if (pos == 0) {
			adapter.setItems(typeAItems);
		} else {
			adapter.setItems(typeBItems);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the table as groups, then rows, then values. Each row list has one string per item in
	 * item order, so it lines up with the column headers built from yq.
	 */
	public class FinanceManageAdapter extends FinancialExpandableAdapter {

		private ArrayList groups, currentGroup;
		/**
		 * Each key names the item field that fills one row of a group: four rows for group 0, four
		 * for group 1 and two for group 2.
		 */
		private String[] leftKeys = new String[] { "a", "b", "c", "d" };
		private String[] midKeys = new String[] { "f", "g", "h", "i" };
		private String[] rightKeys = new String[] { "j", "k" };

		private final int groupColor = 0xff182125;
		private final int childColor = 0xffa3aeb2;

		/**
		 * Rebuilds groups from scratch on every call. With three items, groups ends as 4 rows of 3
		 * values, then 4 rows of 3 values, then 2 rows of 3 values. A key with no matching branch
		 * would give an empty string for every item.
		 */
		private void buildGroups(FinancialItem[] items) {
			if (groups == null) {
				groups = new ArrayList();
			} else {
				groups.clear();
			}
			if (currentGroup == null) {
				currentGroup = new ArrayList();
			} else {
				currentGroup.clear();
			}

			for (int i = 0; i < leftKeys.length; i++) {
				ArrayList column = new ArrayList();
				for (int j = 0; j < items.length; j++) {
					String value = leftKeys[i].equals("a") ? items[j].a
							: leftKeys[i].equals("b") ? items[j].b : leftKeys[i].equals("c") ? items[j].c
									: leftKeys[i].equals("d") ? items[j].d : "";
					column.add(value);
				}
				currentGroup.add(column);
			}
			groups.add(currentGroup);
			// Assigning a new list instead of clearing this one keeps the group just stored in
			// groups intact.
			currentGroup = new ArrayList();

			for (int i = 0; i < midKeys.length; i++) {
				ArrayList column = new ArrayList();
				for (int j = 0; j < items.length; j++) {
					String value = midKeys[i].equals("f") ? items[j].f
							: midKeys[i].equals("g") ? items[j].g : midKeys[i].equals("h") ? items[j].h
									: midKeys[i].equals("i") ? items[j].i : "";
					column.add(value);
				}
				currentGroup.add(column);
			}
			groups.add(currentGroup);
			currentGroup = new ArrayList();

			for (int i = 0; i < rightKeys.length; i++) {
				ArrayList column = new ArrayList();
				for (int j = 0; j < items.length; j++) {
					String value = rightKeys[i].equals("j") ? items[j].j
							: rightKeys[i].equals("k") ? items[j].k : "";
					column.add(value);
				}
				currentGroup.add(column);
			}
			groups.add(currentGroup);
		}

		/**
		 * Group 2 and any higher position take their titles from childRow3Titles.
		 */
		private String getRowTitle(int groupPosition, int childPosititon) {
			if (groupPosition == 0) {
				return childRow1Titles[childPosititon];
			} else if (groupPosition == 1) {
				return childRow2Titles[childPosititon];
			} else {
				return childRow3Titles[childPosititon];
			}
		}

		@Override
		public void setItems(FinancialItem[] items) {
			// a menu switch on a reply without rows leaves no groups
			if (items != null)
				buildGroups(items);
			else
				groups = null;
		}

		@Override
		public void setColumnKeys(String[] keys) {
			super.setColumnKeys(keys);
		}

		/**
		 * Returns one row's value list. It is only called while getGroupCount is non-zero, which
		 * needs groups to be set, and both indexes must fall within what buildGroups made.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			ArrayList group = (ArrayList) groups.get(groupPosition);
			return group.get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ArrayList child = (ArrayList) getChild(groupPosition, childPosition);

			View view = convertView;
			ChildHolder holder;
			// Sizes and lookups happen only when a view is inflated. A recycled view keeps the
			// width from its first use, so all rows are expected to hold the same number of
			// values.
			if (view == null) {
				view = activity.getLayoutInflater().inflate(LayoutIds.list_item_finance_v2, parent, false);
				view.setContentDescription("Column" + groupPosition);

				FinanceRowLayout scrollView = (FinanceRowLayout) view.findViewById(IdRes.finance_list_item_row_layout);
				// The width is one title column plus one column per value. For example, 5 periods
				// with columnWidth 120 give a 720 px row.
				scrollView.getLayoutParams().width = columnWidth * (child.size() + 1);
				view.getLayoutParams().width = columnWidth * (child.size() + 1);
				scrollView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);
				view.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);

				holder = new ChildHolder();
				holder.nameView = (TextView) view.findViewById(IdRes.text_name);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
				params.width = columnWidth;
				holder.nameView.setLayoutParams(params);
				holder.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 14));

				FinanceDataLayout rightLayout = (FinanceDataLayout) view.findViewById(IdRes.right_data);
				rightLayout.setContentDescription("RightColumn" + groupPosition);
				rightLayout.setScroller(scroller);
				rightLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);
				holder.dataView = (FinanceTextView_V3) rightLayout.findViewById(IdRes.right_data_textview);
				holder.dataView.setColumnWidth(columnWidth);

				view.setTag(holder);
			} else {
				holder = (ChildHolder) view.getTag();
			}

			// Odd rows get the lighter shade and even rows the darker one: row 0 is 0xff111416 and
			// row 1 is 0xff171b1e.
			if (childPosition % 2 > 0) {
				holder.nameView.setBackgroundColor(0xff171b1e);
				holder.dataView.setBackgroundColor(0xff171b1e);
			} else {
				holder.nameView.setBackgroundColor(0xff111416);
				holder.dataView.setBackgroundColor(0xff111416);
			}

			holder.nameView.setText(getRowTitle(groupPosition, childPosition));
			holder.nameView.setTag(childPosition);
			holder.nameView.invalidate();

			holder.dataView.setTag(childPosition);
			holder.dataView.setColumn(child);
			holder.dataView.invalidate();

			// Every branch lands on the scroller's current x, because the last branch is reached
			// only when scrollOffset is non-zero and already equal to it. This keeps a newly bound
			// row aligned with rows the user has already scrolled.
			if (scrollOffset == 0) {
				view.findViewById(IdRes.right_data).scrollTo(scroller.getCurrX(), 0);
			} else if (scrollOffset != scroller.getCurrX()) {
				view.findViewById(IdRes.right_data).scrollTo(scroller.getCurrX(), 0);
			} else {
				view.findViewById(IdRes.right_data).scrollTo(scrollOffset, 0);
			}

			return view;
		}

		/**
		 * Counts come from the title arrays, not from the data. Each child title list must have no
		 * more entries than its group has rows (4, 4 and 2), or getChild goes out of range.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == 0)
				return childRow1Titles.length;
			else if (groupPosition == 1)
				return childRow2Titles.length;
			else if (groupPosition == 2)
				return childRow3Titles.length;
			else
				return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (groupRowTitles == null)
				return null;
			return groupRowTitles[groupPosition];
		}

		@Override
		public int getGroupCount() {
			// no rows (a reply without data): no groups to show
			if (groupRowTitles == null || groups == null)
				return 0;
			// Each group title needs a built group behind it, so groupRowTitles must have no more
			// than three entries.
			return groupRowTitles.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String text = getGroup(groupPosition).toString();

			View view = convertView;
			GroupHolder holder;
			// On inflation the row is set to half of list_data_height2 in dp, so 60 gives 30 dp,
			// and the title is made 3 dp shorter. The width uses the size of the group's first
			// row, so any group shown needs at least one row.
			if (view == null) {
				view = activity.getLayoutInflater().inflate(LayoutIds.list_item_finance_group, parent, false);

				((AbsListView.LayoutParams) view.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity,
						activity.getResources().getInteger(DimenIds2.list_data_height2)) / 2;
				view.setBackgroundColor(groupColor);

				FinanceRowLayout scrollView = (FinanceRowLayout) view.findViewById(IdRes.finance_list_item_row_layout);
				scrollView.setIsTitle(false);
				scrollView.getLayoutParams().width = columnWidth * (((ArrayList) getChild(groupPosition, 0)).size() + 1);
				view.getLayoutParams().width = columnWidth * (((ArrayList) getChild(groupPosition, 0)).size() + 1);
				scrollView.getLayoutParams().height = view.getLayoutParams().height = (int) ViewUtil.dpToPx(activity,
						activity.getResources().getInteger(DimenIds2.list_data_height2)) / 2;

				holder = new GroupHolder();
				holder.titleView = (DratetoTextView) view.findViewById(IdRes.text_name);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.titleView.getLayoutParams();
				params.width = columnWidth;
				params.height = (int) (DisplayUtil.dpToPx(activity, activity.getResources().getInteger(DimenIds2.list_data_height2)) / 2.0f - (int) DisplayUtil.dpToPx(
						activity, 3));
				holder.titleView.setLayoutParams(params);
				holder.titleView.setGravity(Gravity.LEFT);
				holder.titleView.setTextSize(ViewUtil.dpToPx(activity, activity.getResources().getInteger(
						DimenIds2.system_setting_custom_hint_text_size)));

				FinanceDataLayout rightLayout = (FinanceDataLayout) view.findViewById(IdRes.right_data);
				rightLayout.setContentDescription("RightColumn" + groupPosition);
				rightLayout.setScroller(scroller);

				view.setTag(holder);
			} else {
				holder = (GroupHolder) view.getTag();
			}

			holder.titleView.setText(text);
			holder.titleView.setTextColor(childColor);
			holder.titleView.setTag(groupPosition);
			holder.titleView.invalidate();

			// As in getChildView, every branch scrolls to the scroller's current x.
			if (scrollOffset == 0) {
				view.findViewById(IdRes.right_data).scrollTo(scroller.getCurrX(), 0);
			} else if (scrollOffset != scroller.getCurrX()) {
				view.findViewById(IdRes.right_data).scrollTo(scroller.getCurrX(), 0);
			} else {
				view.findViewById(IdRes.right_data).scrollTo(scrollOffset, 0);
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Stored in the row view's tag so a recycled child row skips its findViewById lookups.
	 */
	private class ChildHolder {
		TextView nameView;
		FinanceTextView_V3 dataView;
	}

	/**
	 * Stored in the group view's tag so a recycled group row reuses its title view.
	 */
	private class GroupHolder {
		DratetoTextView titleView;
	}

}
