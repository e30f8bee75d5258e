/*
 * Adds a warrant type filter to the option list from BaseStockOptionList. inflateContent reads the
 * comma-separated type names from configuration and shows the first one as the current filter.
 * Once the base class reports the types loaded, onWarrantTypesLoaded lets a tap on that label open
 * a single-choice dialog that switches the type and reloads the list from start index 0.
 */
package com.drateto.function;

import theme.ThemeColors;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.widget.StyledDialog;

import dialog.DialogUtil;
import theme.ThemeAttr;
import app.util.DisplayUtil;
import app.util.SkinUtility;

/**
 * 權證選則列表
 *
 */
public class WarrantOptionList extends BaseStockOptionList
{
	protected StyledDialog optionDialog;

	@Override
	protected void inflateContent(LayoutInflater inflater, ViewGroup container)
	{
		// An empty WF_TYPE_Name still yields one empty name, because splitting an empty string
		// gives a one-element array, so index 0 below exists.
		warrantTypeNames = configProps.getProperty("WF_TYPE_Name", "").split(",");

		rootView = inflater.inflate(LayoutIds.fragment_warrant_layout_v3, container, false);

		LinearLayout header = (LinearLayout) rootView.findViewById(IdRes.panel);
		header.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.PANEL));
		// The panel gets a fixed scaled height of 48 and stretches to the parent width.
		header.getLayoutParams().height = (int) DisplayUtil.getScaledSize(context, 48);
		header.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

		countText = (TextView) rootView.findViewById(IdRes.Stock_type_list);
		countText.setText(warrantTypeNames[0]);
		countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(context, 18));
		countText.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG_HEADER));
		countText.setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT_SECONDARY));

		TextView titleText = (TextView) rootView.findViewById(IdRes.textView1);
		titleText.setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT_SECONDARY));
	}

	@Override
	protected void applyTitleLayoutParams(LinearLayout.LayoutParams lp)
	{
		// Title rows get a scaled height of 32.
		lp.height = (int) DisplayUtil.getScaledSize(context, 32);
	}

	@Override
	protected void onWarrantTypesLoaded()
	{
		// The click listener is installed only here, after the types are loaded, so the label
		// cannot open the dialog before then.
		countText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				optionDialog = DialogUtil.showSingleChoiceDialog(context, warrantTypeNames, "篩選列別", true, new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Picking the current type only closes the dialog. A new type is stored,
						// the paging start is reset to 0 and loadData fetches again; for example,
						// moving from index 0 to 2 shows warrantTypeNames[2].
						if (position != selectedIndex)
						{
							selectedIndex = position;
							warrantParameter.setType(selectedIndex);
							warrantParameter.setStartIndex(0);
							countText.setText(warrantTypeNames[warrantParameter.getType()]);
							loadData();
						}
						optionDialog.dismiss();
					}
				});
				optionDialog.show();
			}
		});
	}
}
