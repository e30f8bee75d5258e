/*
 * Lets the user reorder the columns of a stock's transaction detail table by dragging rows, then
 * save the order. The stock passed in the arguments picks one of two column sets, each with its
 * own preference key and default list. columnTitles is the shared working array: loading fills it,
 * drags reorder it in place, restore replaces it with defaults and saving joins it back into the
 * preference. The modified flag makes leaving through the back button or the back key ask whether
 * to save first.
 */
package finance.column;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.TouchInterceptor;

import app.ui.AlertHelper;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;
import theme.ThemeColors2;
import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 個股交易明細表內之明細欄位設定
 */
public class TransactionDetailColumnFragment extends BaseFragment {
	private TextView titleText = null;
	private Button backButton = null;
	private Button saveButton = null;
	private DratetoButton recoveryButton = null;
	private TouchInterceptor listView = null;
	/**
	 * Built in onCreateView and set to null in onDestroyView.
	 */
	private ColumnAdapter columnAdapter = null;
	/**
	 * Column keys in display order; each key is also looked up in properties for the row text.
	 */
	private String[] columnTitles;
	private View rootView = null;
	private STKItem stockItem;

	/**
	 * True after a drag or a restore and false after saving; it decides whether leaving asks to
	 * save.
	 */
	private boolean modified = false;
	/**
	 * Set by loadColumnOrder so saveColumnOrder writes back to the same preference key it read
	 * from.
	 */
	private boolean zzMode  = false;

	/**
	 * 欄位列表轉接器<br>
	 * 可進行交易明細欄位「拖曳」排序
	 *
	 */
	private class ColumnAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final int itemLayout;
		/**
		 * Row hidden while dragging: -1 at start, the target index during a drag, and -100 after a
		 * drop, a value no row can match, so every row shows.
		 */
		private int dragPosition;
		private int itemPadding;

		public ColumnAdapter() {
			dragPosition = -1;
			itemPadding = 7;
			inflater = LayoutInflater.from(context);
			if (AlertHelper.isLargeScreen(context)) {
				itemLayout = LayoutIds.fragment_finance_list_col_item2;
			} else {
				itemLayout = LayoutIds.fragment_finance_list_col_item;
			}
			// The 7 is in dp and becomes pixels here, e.g. density 2.0 gives 14.
			itemPadding = (int) (itemPadding * context.getResources().getDisplayMetrics().density);
		}

		@Override
		public int getCount() {
			// The field is read on every call, so assigning a new array to columnTitles shows up
			// after notifyDataSetChanged.
			return columnTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return columnTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row, so the visibility set below never carries over from a
			// recycled view.
			View v = inflater.inflate(itemLayout, null);
			TextView text = (TextView) v.findViewById(IdRes.text);
			// Row text is the label for the column key in properties, empty when the key has none.
			text.setText(properties.getProperty(columnTitles[position], ""));
			if (dragPosition == position) {
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
			return v;
		}

	}

	/**
	 *讀取交易明細表欄位順序
	 *
	 * @param isZZ  是否使用 ZZ 類別的欄位設定
	 */
	private void loadColumnOrder(boolean isZZ) {
		String columnStr;
		String[] columnArray;
		if(isZZ) {
			zzMode = true;
			// A non-empty saved value is a comma-separated key list, e.g. "A,B,C" gives three
			// columns in that order.
			columnStr = PrefUtil.getString(context, AppConfig.appName + "_" + "TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD");
			if (columnStr != null && !columnStr.equals("")) {
				columnArray = columnStr.split(",");
				columnTitles = null;
				columnTitles = new String[columnArray.length];
				for (int i = 0; i < columnArray.length; i++) {
					columnTitles[i] = columnArray[i];
				}
			}
			else {
				// With nothing saved, the default list comes from properties; the property must
				// exist, since split is called on its value directly.
				columnArray = properties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD").split(",");
				columnTitles = columnArray;
			}
		}else{
			zzMode = false;
			// The regular set reads its own key, so the two sets never overwrite each other's
			// saved order.
			columnStr = PrefUtil.getString(context, AppConfig.appName + "_" + "TRANSACTIONDETAIL_COLUMN_ORDER_OLD");
			if (columnStr != null && !columnStr.equals("")) {
				columnArray = columnStr.split(",");
				columnTitles = null;
				columnTitles = new String[columnArray.length];
				for (int i = 0; i < columnArray.length; i++) {
					columnTitles[i] = columnArray[i];
				}
			}
			else {
				columnArray = properties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD").split(",");
				columnTitles = columnArray;
			}
		}

	}

	/**
	 * 交易明細欄位儲存
	 *
	 */
	private void saveColumnOrder() {
		modified = false;
		StringBuffer coulmnSequence = new StringBuffer();
		// Keys are joined with commas and no trailing comma, e.g. {"A","B","C"} becomes "A,B,C",
		// the form loadColumnOrder splits.
		for (int i = 0; i < columnTitles.length; i++) {
			coulmnSequence.append(columnTitles[i]);
			if (i < columnTitles.length - 1) {
				coulmnSequence.append(",");
			}
		}
		// zzMode picks the key the order was loaded from.
		if(zzMode){
			PrefUtil.putString(context, AppConfig.appName + "_" + "TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD", coulmnSequence.toString());
		}else {
			PrefUtil.putString(context, AppConfig.appName + "_" + "TRANSACTIONDETAIL_COLUMN_ORDER_OLD", coulmnSequence.toString());
		}
		Toast.makeText(context, properties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_SAVE", "明細欄位設定完成" ), Toast.LENGTH_SHORT).show();
		// Uses columnAdapter, so saving has to happen while the view and its adapter exist.
		columnAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getActionBarView().hide();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ZZ 類別且代碼為 01 或 02 時使用 ZZ 欄位設定
		stockItem =  arguments.getParcelable("stkItem");
		// The null checks come first, so a missing stock, market code or type code falls back to
		// the regular set instead of throwing.
		if(stockItem !=null && stockItem.typeCode != null && stockItem.marketCode != null&& stockItem.marketCode.equals("ZZ")&&(stockItem.typeCode.equals("01") || stockItem.typeCode.equals("02")))
		{
			loadColumnOrder(true);
		}
		else
		{
			loadColumnOrder(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.transactiondetail_column_setting_classic, container, false);
		this.getActionBarView().hide();
		// Title bar views are found by tag: the left one goes back, the right one saves and
		// leaves.
		backButton = (Button) rootView.findViewWithTag("BtnLeft");
		backButton.setBackgroundResource(DrawableIds.phn_btn_selector_transparent);
		backButton.setText(properties.getProperty("BACK", ""));
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With unsaved changes, confirming saves then pops; cancelling or dismissing the
				// dialog pops without saving. Without changes it pops at once.
				if (modified) {
					DialogUtil.showConfirmDialog(context,
							labels.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_NOT_SAVE", "您尚未儲存設定,是否要儲存?"),
							labels.getProperty("CONFIRM", "確定"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									saveColumnOrder();
									getFragmentManager().popBackStack();
								}
							}, labels.getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									getFragmentManager().popBackStack();
								}
							}, new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
									getFragmentManager().popBackStack();
								}
							}).show();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
		saveButton = (Button) rootView.findViewWithTag("BtnRight");
		saveButton.setBackgroundResource(DrawableIds.phn_btn_selector_transparent);
		saveButton.setText(properties.getProperty("SAVE", "儲存"));
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving always writes, even when nothing changed, then leaves the screen.
				saveColumnOrder();
				getFragmentManager().popBackStack();
			}
		});
		titleText = (TextView) rootView.findViewWithTag("Text");
		titleText.setTextColor(android.graphics.Color.WHITE);
		titleText.setText(properties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_TITLE", "明細欄位設定"));
		DisplayUtil.fitText((TextView)rootView.findViewById(IdRes.title_0), properties.getProperty("COLUMN_NAME"),(int) DisplayUtil.getScreenWidth(context), DisplayUtil.getScaledSize(context, 18));
		DisplayUtil.fitText((TextView)rootView.findViewById(IdRes.title_1), properties.getProperty("MOVE"),(int) DisplayUtil.getScreenWidth(context), DisplayUtil.getScaledSize(context, 18));
		WindowManager.LayoutParams prgDialogParams = new WindowManager.LayoutParams();
		prgDialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		prgDialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		recoveryButton = (DratetoButton)rootView.findViewById(IdRes.btnRecovery);
		recoveryButton.setBackgroundResource(DrawableIds.phn_btn_selector_transparent);
		// The restore button is a quarter of the screen wide, e.g. 1080 px gives 270, and its text
		// is fitted into that width.
		DisplayUtil.fitText(recoveryButton, properties.getProperty("RECOVERY_DEFAULT"),(int) DisplayUtil.getScreenWidth(context)/4, DisplayUtil.getScaledSize(context, 12));
		recoveryButton.getLayoutParams().height = (int) DisplayUtil.getScaledSize(context, 36);
		recoveryButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.buttonTextColor));
		recoveryButton.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(context)/4;
		recoveryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.showAlertDialog(context, android.R.drawable.ic_dialog_alert, labels.getProperty("MSG_NOTIFICATION"),labels.getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"),
						labels.getProperty("OK"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Restore swaps in the defaults for the same set the screen loaded
								// but only marks the list modified; nothing is written until a
								// save.
								columnTitles = null;
								if(stockItem != null && stockItem.typeCode != null && stockItem.marketCode != null && stockItem.marketCode.equals("ZZ")&&(stockItem.typeCode.equals("01") || stockItem.typeCode.equals("02")))
								{
									columnTitles= properties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD").split(",");
								}
								else
								{
									columnTitles= properties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD").split(",");
								}
								columnAdapter.notifyDataSetChanged();
								modified = true;

							}

						},
						labels.getProperty("CANCEL"),new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						}).show();
			}
		});

		listView = (TouchInterceptor) rootView.findViewById(android.R.id.list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		columnAdapter = new ColumnAdapter();
		listView.setAdapter(columnAdapter);
		listView.setDropListener(new TouchInterceptor.DropListener() {

			public void drop(int from, int to) {
				// Resetting to -100 makes the row hidden during the drag visible again.
				columnAdapter.dragPosition = -100;
				columnAdapter.notifyDataSetChanged();
			}
		});
		listView.setDragListener(new TouchInterceptor.DragListener() {

			// Moves one element inside the array, so columnTitles keeps the same reference. E.g.
			// {A,B,C,D} from 0 to 2: removing A gives {B,C,D}, inserting at 2 gives {B,C,A,D}.
			private void moveItem(String[] content, int from, int to) {
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < content.length; i++) {
					list.add(content[i]);
				}
				list.add(to, list.remove(from));
				for (int i = 0; i < content.length; i++) {
					content[i] = list.get(i);
				}
			}

			// Each drag step moves the key, marks the list modified and hides the row at its new
			// position until the drop.
			public void drag(int from, int to) {
				modified = true;
				moveItem(columnTitles, from, to);
				columnAdapter.dragPosition = to;
				columnAdapter.notifyDataSetChanged();
			}
		});


		rootView.setBackgroundColor(Color.BLACK);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 釋放欄位列表轉接器
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The next onCreateView builds a fresh adapter over the current columnTitles.
		if ( this.columnAdapter != null) {
			this.columnAdapter = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 當使用者執行Back指令時
	 * 若欄位已修改則出警示訊息詢問是否儲存。
	 *
	 * @param keyCode  Android Key Code
	 * @param event  按鍵事件
	 * @return  一律返回 {@code true}
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Offers the same choices as the back button, but its dialog texts come from properties
		// rather than labels; other keys do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (modified) {
				DialogUtil.showConfirmDialog(context,
						properties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_NOT_SAVE", "您尚未儲存設定,是否要儲存?"),
						properties.getProperty("CONFIRM", "確定"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								saveColumnOrder();
								getFragmentManager().popBackStack();
							}
						}, properties.getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getFragmentManager().popBackStack();
							}
						}, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								getFragmentManager().popBackStack();
							}
						}).show();
			} else {
				getFragmentManager().popBackStack();
			}
		}
		return true;
	}

}
