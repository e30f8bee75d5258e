/*
 * Builds a warrant filter screen: a list of filter rows, each opening a dialog of options whose
 * pick is written back to the adapter, and a button that packs the adapter's selections into a
 * WarrantParameter and opens the StockOptionListV2 function. onCreate settles the title,
 * onCreateView inflates an action bar layout chosen by AppConfig.appType, sets it up, and then
 * builds the list and sizes it to fit every row. The title is saved in onSaveInstanceState so a
 * recreated fragment reads it back instead of from config or arguments.
 */
package com.drateto.function;

import android.app.ActionBar;
import app.util.UnitUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;
import com.drateto.widget.WarrantFilterAdapter;

import dialog.DialogUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

public class WarrantFilterFragment extends BaseFragment {

	private View actionBarView;

	private LinearLayout filterContainer;

	private WarrantFilterAdapter filterAdapter;

	private String title;

	private StyledDialog optionDialog;

	/**
	 *  在選項中，插入一個字串。
	 * 
	 * @param original 原始字串陣列。
	 * @param name 要插入的選項名稱。
	 * @param position 要插入的位置
	 * @return 插入指定位置的陣列。
	 */
	private String [] insertItem(String [] original, String name, int position) {
		// Copies the items before position, shifts the rest one slot right and fills the gap, e.g.
		// ["A","B"] with "X" at 0 gives ["X","A","B"]; position must lie in 0..original.length or
		// arraycopy throws.
		String [] newArray = new String[original.length + 1];
		System.arraycopy(original, 0, newArray, 0, position);
		System.arraycopy(original, position, newArray, position + 1, original.length - position);
		newArray[position] = name;
		return newArray;
	}

	/**
	 * Index 0 counts as no choice, which matches the "不限" and "全部產業" entries that showOptionPicker
	 * puts at position 0 for SOS and SOT; an empty array gives false.
	 */
	private boolean hasSelection(int [] indexes) {
		for(int i = 0; i < indexes.length; i++) {
			if(indexes[i] != 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Relies on actionBarView having been inflated first, so onCreateView calls this only after
	 * choosing and inflating the layout.
	 */
	private void setupActionBar() {
		getMainActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getMainActionBar().setCustomView(actionBarView);
		
		// In this variant the left button toggles the side menu instead of going back.
		if(AppConfig.appType == 3) {
			Button leftBtn = (Button) actionBarView.findViewById(R.id.left);
			((MarginLayoutParams)leftBtn.getLayoutParams()).leftMargin = (int) UnitUtil.dpToPx(context, 5);
			((MarginLayoutParams)leftBtn.getLayoutParams()).width = (int) UnitUtil.dpToPx(context, 30);
			((MarginLayoutParams)leftBtn.getLayoutParams()).height = (int) UnitUtil.dpToPx(context, 30);
			leftBtn.setBackgroundResource(R.drawable.btn_menu);
			leftBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuController.toggleMenu();
				}
			});
			
			Button rightBtn = (Button) actionBarView.findViewById(R.id.right);
			// INVISIBLE rather than GONE keeps the button's space, so the title stays where the
			// layout puts it.
			rightBtn.setVisibility(View.INVISIBLE);
			
			
			TextView titleText = (TextView) actionBarView.findViewById(R.id.text);
			titleText.setTextColor(Color.WHITE);
			titleText.setText(title);
			
		} else {
			DratetoTextView titleText = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
			
			DratetoActionBarButton backBtn = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
			backBtn.setText(properties.getProperty("BACK", ""));
			backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Popping the back stack returns to the screen that opened this fragment.
					getFragmentManager().popBackStack();
				}
			});

			titleText.setTextSize(UnitUtil.dpToPx(context, 20));
			titleText.setGravity(Gravity.CENTER);
			titleText.setText(title);
		}
	}
	
	/**
	 * Labels come from the property filterCode + "_Name"; when that property is missing, no dialog
	 * is shown and the row keeps its selection.
	 */
	private void showOptionPicker(final int pos, String filterCode, final WarrantFilterAdapter adapter) {
		String [] options = getArrayProperty(filterCode + "_Name");
		
		if(options != null) {
			if(filterCode.equals("SOS")) {
				options = insertItem(options, "不限", 0);
			} else if(filterCode.equals("SOT")) {
				options = insertItem(options, "全部產業", 0);
			}

			// The dialog is kept in a field so the item listener, created before the dialog
			// exists, can dismiss it.
			optionDialog = null;
			optionDialog = DialogUtil.createListDialog(context, null,
					options, true, new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The dialog position is stored as the row's index as it is, so for SOS and
					// SOT the inserted first entry maps to index 0.
					adapter.setSelectedIndex(pos, position);
					optionDialog.dismiss();					
				}
			});
			optionDialog.show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		properties = ConfigLoader.getProperties(context);
		configProperties = ConfigLoader.getProperties(context);
		
		// A fresh start takes the title from config when appType is 3, otherwise from the fragment
		// arguments; a recreation takes it from the saved bundle.
		if(savedInstanceState == null) {
			if(AppConfig.appType == 3) {
				title = properties.getProperty("STOCK_INFO_TITLE");
			} else {
				title = arguments.getString("title");
			}
		} else {
			title = savedInstanceState.getString("title");
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(AppConfig.appType == 3) {
			actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		} else {
			actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		}
		
		setupActionBar();

		View view = inflater.inflate(R.layout.fragment_warrant_filter, container, false);
		filterContainer = (LinearLayout)view;
		Button button = (Button) filterContainer.findViewById(R.id.warrant_filter_button);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, UnitUtil.dpToPx(context, 17));
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int [] selectedIndexes = filterAdapter.getSelectedIndexes();
				
				// Only when at least one row has a non-zero index is the parameter built and
				// passed under "StockOptionParam" to StockOptionListV2; otherwise the
				// nothing-selected message is logged and also shown in an alert.
				if(hasSelection(selectedIndexes)) {
					WarrantParameter filter = new WarrantParameter(
							filterAdapter.getSosName(),
							"",
							filterAdapter.getSotName(),
							filterAdapter.getType(),
							filterAdapter.getSide(),
							filterAdapter.getDay(),
							filterAdapter.getLeverage(),
							filterAdapter.getRatio(),
							0,
							100);
					Bundle extras = new Bundle();
					extras.putString("StockOptionListTitle", "權證篩選");
					extras.putSerializable("StockOptionParam", filter);
					openFunction("StockOptionListV2", extras);
				} else {
					System.err.println(messages.getProperty("WARRANT_FILTER_NOTHING_SELECTED"));
					
					DialogUtil.createAlertDialog(context, messages.getProperty("WARRANT_FILTER_NOTHING_SELECTED")).show();
				}
				
			}
		});
		
		// The adapter is created before the list and the button can be used, so the click
		// listeners above and below always find it set.
		filterAdapter = new WarrantFilterAdapter(context, configProperties);
		ListView listView = (ListView)filterContainer.findViewById(R.id.warrant_filter_list);
		
		listView.setBackgroundColor(Color.WHITE);
		// A transparent hint turns off the scroll cache color, so the white background stays
		// visible while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(filterAdapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The adapter is read from the clicked list, and the row's filter code decides
				// which option set the dialog shows.
				WarrantFilterAdapter adapter = (WarrantFilterAdapter) parent.getAdapter();
				String filterCode = (String) adapter.getFilterCode(position);
				showOptionPicker(position, filterCode, adapter);
			}
		});
		
		// 動態地設定 ListView 的高度
		if (filterAdapter != null) {
			// Measures each row at up to the screen width with unspecified height, then adds one
			// divider between each pair of rows, e.g. three rows of 120 px with 2 px dividers give
			// 360 + 2 × 2 = 364 px.
			int totalHeight = 0;
			int desiredWidth = MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST);
			for (int i = 0; i < filterAdapter.getCount(); i++) {
				View listItem = filterAdapter.getView(i, null, listView);
				listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (filterAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();
			listView.invalidate();
		}
		
		return filterContainer;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "title" key that onCreate reads when savedInstanceState is not
		// null.
		outState.putString("title", title);
	}
}
