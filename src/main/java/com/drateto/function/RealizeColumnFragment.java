/*
 * Lets the user reorder the columns of the realize view by dragging rows in a list, then saves
 * that order. The current order lives in columnOrder, one array shared by the list adapter, the
 * drag listener and the save routine: drags permute it in place and set columnsModified. Saving
 * turns each name found in the default order into its index, joins the entries into one string and
 * stores it, then puts the names back. The back button and back key ask whether to save first when
 * there are unsaved drags. The working order survives recreation through the saved instance state.
 */
package com.drateto.function;

import android.content.DialogInterface;
import app.util.ViewUtil;
import app.util.ThemeColor;
import app.util.ConfigUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptor;

import java.util.ArrayList;

import app.ui.AlertHelper;
import dialog.DialogUtil;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.PrefUtil;
import app.util.SkinUtility;
import app.util.DisplayUtil;

public class RealizeColumnFragment extends BaseFragment
{
	private TouchInterceptor columnList;
	private ColumnAdapter columnAdapter;
	private DratetoButton recoveryButton;//恢复默认种类
	
	private View titleView, backButton, saveButton, actionBarView;
	
	/**
	 * Current order of column keys. The adapter reads it, drags rewrite it in place, and
	 * saveRealizeColumns briefly replaces its entries with index strings.
	 */
	private String[] columnOrder;
	/**
	 * Used only by saveRealizeColumns, to map each column name to its position in this list.
	 */
	private String[] defaultColumnOrder;//默认顺序
	/**
	 * Backup filled by saveRealizeColumns. It is allocated once, with the length columnOrder has
	 * on the first save.
	 */
	private String[] originalColumnOrder;
	
	private final boolean sortEnabled = false;
	/**
	 * Set by every drag and cleared by every save. It decides whether leaving the screen first
	 * shows the unsaved-changes dialog.
	 */
	private boolean columnsModified;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The default list is a comma-separated language property split into names.
		defaultColumnOrder = languageManager.getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT", "").split(",");
		
		// The saved order is loaded on a fresh start. When state is restored, the order kept in
		// the saved state is used.
		if (savedInstanceState == null) {
			columnOrder = ConfigLoader.loadRealizeColumns(context);
		} else {
			columnOrder = savedInstanceState.getStringArray("columnOrder");
			// A restored bundle without the key falls back to the stored order.
			if (columnOrder == null) {
				columnOrder = ConfigLoader.loadRealizeColumns(context);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps an unsaved drag order across recreation.
		outState.putStringArray("columnOrder", columnOrder);
	}
	
	private View rootView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Layout style 3 uses a different action bar layout. Both branches set backButton,
		// saveButton and titleView, which the shared listeners below rely on.
		if (AppConfig.layoutStyle == 3) {
			//actionbar
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
			backButton = actionBarView.findViewById(IdRes.left);
			backButton.setBackgroundResource(DrawableIds.btn_back_2);
	
			titleView = actionBarView.findViewById(IdRes.text);
			saveButton = actionBarView.findViewById(IdRes.right);
            saveButton.setVisibility(View.VISIBLE);
            ((Button) saveButton).setText(languageManager.getProperty("SAVE", "儲存"));
	
			((TextView) titleView).setText(languageManager.getProperty("INVESTCALCULATING_REALIZE_TITLE", ""));
		} else {
			actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
			DratetoActionBarButton mBackButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
			mBackButton.setText(languageManager.getProperty("BACK", ""));
			backButton = mBackButton;
			
			DratetoActionBarButton mSaveButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_right);
			mSaveButton.setText(languageManager.getProperty("SAVE", "儲存"));
			saveButton = mSaveButton;
			saveButton.setVisibility(View.VISIBLE);
			
			DratetoTextView mTitleView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
			mTitleView.setTextSize(ViewUtil.dpToPx(context, 20));
			mTitleView.setGravity(Gravity.CENTER);
			mTitleView.setText(languageManager.getProperty("INVESTCALCULATING_REALIZE_TITLE", ""));
			titleView = mTitleView;
		}
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				saveRealizeColumns();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The dialog appears only when there are unsaved drags. YES saves and then pops,
				// while NO and cancelling the dialog pop without saving.
				if (columnsModified) {
					DialogUtil.createConfirmDialog(context, languageManager.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), languageManager.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							saveRealizeColumns();
							getFragmentManager().popBackStack();
						}
					}, languageManager.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							getFragmentManager().popBackStack();
						}
					}, new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog)
						{
							dialog.dismiss();
							getFragmentManager().popBackStack();
						}
					}).show();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
		
		// Replaces the action bar contents with the custom view built above.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionBarView);
		
		rootView = inflater.inflate(LayoutIds.fragment_finance_list_col_edit_view, container, false);
		
		TextView columnName = (TextView) rootView.findViewById(IdRes.title_0);
		ViewUtil.setAutoFitText(columnName, languageManager.getProperty("COLUMN_NAME"), (int) ViewUtil.getScreenWidth(context), ViewUtil.dpToPx(context, 18));
		
		columnName = (TextView) rootView.findViewById(IdRes.title_1);//moving
		ViewUtil.setAutoFitText(columnName, languageManager.getProperty("MOVE"), (int) ViewUtil.getScreenWidth(context), ViewUtil.dpToPx(context, 18));
		
		ViewGroup.LayoutParams params = new WindowManager.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		recoveryButton = (DratetoButton) rootView.findViewById(IdRes.btnRecovery);//恢复默认
		ViewUtil.setAutoFitText(recoveryButton, languageManager.getProperty("RECOVERY_DEFAULT"), (int) ViewUtil.getScreenWidth(context) / 4, ViewUtil.dpToPx(context, 12));
		recoveryButton.getLayoutParams().height = (int) ViewUtil.dpToPx(context, 36);
		recoveryButton.setTextColor(ThemeColor.getColor(ThemeAttr.textPrimary));
		recoveryButton.setOnClickListener(new View.OnClickListener() {
			//恢复默认
			@Override
			public void onClick(View v)
			{
				// Restoring the defaults asks for confirmation first. Cancelling only dismisses
				// the dialog and leaves the order unchanged.
				DialogUtil.createConfirmDialog(context, languageManager.getProperty("INVESTCALCULATING_CONFIGM_RECOVERY"), languageManager.getProperty("OK"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						columnOrder = null;
						// A new array is loaded from a different property from the one used for
						// defaultColumnOrder and is saved at once. Because the adapter reads the
						// field on each call, the notify inside saveRealizeColumns shows the new
						// order.
						columnOrder = languageManager.getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN", "").split(",");
						
						saveRealizeColumns();
					}
				}, languageManager.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						dialog.dismiss();
					}
				}).show();
			}
		});
		
		columnList = (TouchInterceptor) rootView.findViewById(android.R.id.list);
		columnList.setCacheColorHint(Color.TRANSPARENT);
		
		columnAdapter = new ColumnAdapter();
		columnList.setAdapter(columnAdapter);
		
		columnList.setDropListener(new TouchInterceptor.DropListener() {
			
			@Override
			public void drop(int from, int to)
			{
				// -100 matches no row position, so every row becomes visible again after the drop.
				columnAdapter.hiddenPosition = -100;
				columnAdapter.notifyDataSetChanged();
			}
		});
		
		columnList.setDragListener(new TouchInterceptor.DragListener() {
			
			@Override
			public void drag(int from, int to)
			{
				columnsModified = true;
				
				// The array is permuted on each drag step, and the row at the new position stays
				// hidden while the dragged item moves.
				moveColumn(columnOrder, from, to);
				columnAdapter.hiddenPosition = to;
				columnAdapter.notifyDataSetChanged();
			}
		});

		rootView.setBackgroundColor(Color.BLACK);
		return rootView;
	}
	
	/**
	 * Moves one entry from index from to index to and writes the result back into the same array,
	 * so every holder of the reference sees the change. Example: {A,B,C,D} with from 0 and to 2
	 * removes A to give [B,C,D], then inserts it at 2 to give {B,C,A,D}. An index outside the
	 * array makes the ArrayList throw IndexOutOfBoundsException.
	 */
	private void moveColumn(String[] columns, int from, int to) {
		ArrayList<String> columnList = new ArrayList<String>();
		for (int i = 0; i < columns.length; ++i) {
			columnList.add(columns[i]);
		}
		
		columnList.add(to, columnList.remove(from));
		for (int i = 0; i < columns.length; ++i) {
			columns[i] = columnList.get(i);
		}
	}
	
	private void saveRealizeColumns() {
		// Cleared first, so a later back press leaves without asking.
		columnsModified = false;
		
		// Copies the names before they are overwritten with indexes below, so they can be restored
		// afterwards.
		for (int i = 0; i < columnOrder.length; i++) {// back up the current order
			if(originalColumnOrder ==null)
				originalColumnOrder = new String [columnOrder.length];
			originalColumnOrder[i] = columnOrder[i];
		}
		
		// Replaces each name with its index in the default order. Example: defaults {X,Y,Z} and
		// order {Z,X,Y} become {"2","0","1"}. A name that is not in the defaults stays as it is.
		for (int i = 0; i < columnOrder.length; i++) {
			for (int j = 0; j < defaultColumnOrder.length; j++)
				if (columnOrder[i].equals(defaultColumnOrder[j])) {// store the column index instead of its name
					columnOrder[i] = Integer.toString(j); 
				}
		}
		
		StringBuffer buffer = new StringBuffer();
		// Entries are joined with ",", but a ";" goes before each index that is a multiple of 3.
		// Example: {"2","0","1","4","3"} gives "2,0,1;4,3".
		for (int j = 0; j < columnOrder.length; j++) {
			if (j != 0) {
				if (j % 3 == 0) {
					buffer.append(";");
				}
				else {
					buffer.append(",");
				}
			}
			buffer.append(columnOrder[j]);
		}

		// The setting key is prefixed with AppConfig.settingPrefix.
		ConfigUtil.saveString(context, AppConfig.settingPrefix+"_RealizeColumnSetting", buffer.toString());//儲存
		Toast.makeText(context, languageManager.getProperty("INVESTCALCULATING_REALIZE_SAVE_OK"), Toast.LENGTH_SHORT).show();

		// Puts the names back so the list keeps showing labels and not index strings.
		for (int i = 0; i < columnOrder.length; i++) {//reset
			columnOrder[i] = originalColumnOrder[i];
		}
		
		columnAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Drops the adapter reference once the view is gone.
		if (columnAdapter != null) {
			columnAdapter = null;
		}
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	/**
	 * Shows one row per entry of columnOrder, labelled through the language properties. The row at
	 * hiddenPosition is drawn invisible while it is being dragged.
	 */
	private class ColumnAdapter extends BaseAdapter
	{
		private final int itemLayout;
		private final LayoutInflater inflater;

		/**
		 * -1 means no row is hidden at the start.
		 */
		private int hiddenPosition = -1;
		private int dpSpacing = 7;
		
		public ColumnAdapter()
		{
			// Large screens use a different row layout.
			if (AlertHelper.isLargeScreen(context)) {
				itemLayout = LayoutIds.fragment_finance_list_col_item2;
			} else {
				itemLayout = LayoutIds.fragment_finance_list_col_item;
			}
			
			inflater = LayoutInflater.from(context);
			
			// Converts 7 dp to pixels with the display density, truncated to an int; for example,
			// density 2 gives 14.
			dpSpacing *= context.getResources().getDisplayMetrics().density;
		}
		
		@Override
		public int getCount()
		{
			// Reads the field on every call, so a reassigned columnOrder is picked up on the next
			// notifyDataSetChanged.
			return columnOrder.length;
		}

		@Override
		public Object getItem(int position)
		{
			return columnOrder[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call, so visibility is set explicitly in both
			// branches below.
			View view = inflater.inflate(itemLayout, null);
			
			TextView text = (TextView) view.findViewById(IdRes.text);
			// The column key is looked up as a language property for its label, and an unknown key
			// gives an empty label.
			String columnName = languageManager.getProperty(columnOrder[position], "");
			DisplayUtil.fitText(text, columnName, (int) (DisplayUtil.getScreenWidth(context) / 2), DisplayUtil.dpToPx(context, getResources().getInteger(DimenIds2.list_font_size)), Color.WHITE);
			
			if (hiddenPosition == position) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}

			return view;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key follows the same confirm-or-pop flow as the action bar back button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (columnsModified) {
				DialogUtil.createConfirmDialog(context, languageManager.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), languageManager.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						saveRealizeColumns();
						getFragmentManager().popBackStack();
					}
				}, languageManager.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						getFragmentManager().popBackStack();
					}
				}, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						dialog.dismiss();
						getFragmentManager().popBackStack();
					}
				}).show();
			} else {
				getFragmentManager().popBackStack();
			}
			break;
		}

		// Returns true for every key, including keys this switch does not handle.
		return true;
	}
}
