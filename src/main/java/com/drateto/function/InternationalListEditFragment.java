/*
 * Lets the user reorder a list of names by dragging and tick which of them are shown, then stores
 * both choices in preferences under the keys of one of three group codes. The order lives in
 * originalNames and the ticks in checkedState, a Bundle keyed by name, so a tick follows its name
 * when rows move. onCreateView reloads both from the fragment arguments and then calls initViews,
 * which wires the drag list, the restore button and the adapter. The finish button leads to
 * saveAndClose, which writes the order and shown-names strings and leaves the screen, while a
 * Handler runs refresh, progress and dialog work by message code.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;
import dialog.DialogUtil;

import java.util.ArrayList;

public class InternationalListEditFragment extends BaseFragment {

	private View rootView;
	private View actionBarView;
	private View progressBar;
	private String title;
	private TouchInterceptorListView dragListView;
	/**
	 * Current row order; drags, the restore button and saveAndClose all work on this array, and
	 * the adapter reads it by position.
	 */
	private String[] originalNames;
	private String[] showNames;
	/**
	 * Tick state per name; a name with no entry counts as unticked because every read here
	 * defaults to false.
	 */
	private Bundle checkedState = new Bundle();
	private ManageAdapter adapter;
	/**
	 * Scroll position and top offset of the first visible row, kept on the fragment so initViews
	 * can put the list back where it was when the view is rebuilt.
	 */
	private int firstVisiblePosition;
	private int firstVisibleOffset;
	/**
	 * Becomes true once a save starts; after that the finish button only goes back instead of
	 * saving again.
	 */
	private boolean saveConfirmed;
	/**
	 * Selects which set of preference keys is read and written, "0502", "0501" or "0504"; any
	 * other value makes the restore button and saveAndClose touch no key.
	 */
	public String groupCode;
	/*
	 * MSG定義
	 */
	private final int MSG_REFRESH = 0;
	private final int MSG_HIDE_PROGRESS = 1;
	private final int MSG_SHOW_PROGRESS = 2;
	private final int MSG_REFRESH_LATER = 3;
	private final int MSG_REFRESH_DATA = 4;
	private final int MSG_NOTIFY_REFRESH = 5;
	private final int MSG_SHOW_SAVE_DIALOG = 6;
	private final int MSG_SHOW_TIMEOUT = 7;
	private final int MSG_SAVE_AND_FINISH = 8;

	/**
	 * Raised by any drag, tick or restore; while saveConfirmed is false it makes the finish button
	 * save first.
	 */
	private boolean modified = false;

	private boolean viewDestroyed = true;
	/**
	 * Returning true marks a message as handled; returning false passes it on to the Handler's own
	 * handleMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				adapter.notifyDataSetChanged();
				break;
			case MSG_HIDE_PROGRESS:
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case MSG_SHOW_PROGRESS:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case MSG_REFRESH_LATER:
				adapter.notifyDataSetChanged();
				break;
			case MSG_REFRESH_DATA:
				adapter.notifyDataSetChanged();
				break;
			// Confirm saves and closes, cancel closes without saving, so both buttons leave the
			// screen.
			case MSG_SHOW_SAVE_DIALOG:
				DialogUtil.createConfirmDialog(
						activity,
						android.R.drawable.ic_dialog_alert,
						languageProps.getProperty("MSG_NOTIFICATION", "訊息通知"),
						languageProps.getProperty(
								"FINANCE_LIST_MANAGER_EDIT_SAVE_MODIFY_NOTIFY",
								"是否儲存修改?"),
						languageProps.getProperty("CONFIRM", "確定"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								saveConfirmed = true;
								saveAndClose();
							}

						}, languageProps.getProperty("CANCEL", "取消"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								activity.onBackPressed();
							}

						}).show();

				break;

			// Removing all callbacks and messages drops any queued refresh or progress work before
			// the error dialog is shown.
			case MSG_SHOW_TIMEOUT:
				loadingIndicator.dismissProgressDialog();
				DialogUtil.createMessageDialog(activity, languageProps
								.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
								null).show();
				handler.removeCallbacksAndMessages(null);
				return false;

			// Saves without asking; this is the path the finish button takes.
			case MSG_SAVE_AND_FINISH:
				saveConfirmed = true;
				saveAndClose();
				break;

			// Codes with no case here, such as MSG_NOTIFY_REFRESH, are reported as unhandled.
			default:
				return false;
			}
			return true;
		}
	});

	/**
	 * Needs rootView inflated and originalNames and checkedState filled, which is why onCreateView
	 * calls it last.
	 */
	private void initViews() {

		int titleHeight = (int) DisplayUtil.dpToPx(activity, getResources()
				.getInteger(DimenIds2.title_height));
		int buttonWidth = (int) DisplayUtil.dpToPx(activity, 60);
		float font = DisplayUtil.dpToPx(activity, 18);
		rootView.findViewWithTag("ViewTitle").setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		TextView titleShow = (TextView) rootView
				.findViewWithTag("TextTitleSelect");
		TextView titleName = (TextView) rootView
				.findViewWithTag("TextTitleName");
		TextView titleMove = (TextView) rootView
				.findViewWithTag("TextTitleMove");

		titleShow.setLayoutParams(buttonParams);
		// The name column takes the width left after four button widths; for a 1080 px screen
		// where dpToPx gives 180 for 60, this leaves 1080 - 720 = 360 px.
		buttonParams = new LinearLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity)
				- buttonWidth * 4, LinearLayout.LayoutParams.MATCH_PARENT);
		titleName.setLayoutParams(buttonParams);

		DisplayUtil.fitText(titleShow, properties
				.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_SHOW"),
				buttonWidth, font);
		DisplayUtil.setTextAutoFit(titleName,
				properties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_NAME"),
				(int) DisplayUtil.getScreenWidth(activity) - buttonWidth * 4, font);
		DisplayUtil.setTextAutoFit(titleMove,
				properties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_MOVE"),
				buttonWidth, font);

		dragListView = (TouchInterceptorListView) rootView
				.findViewWithTag("ListviewDrag");

		adapter = new ManageAdapter();
		dragListView.setAdapter(adapter);
		dragListView.setDivider(null);
		// Restores the position saved by the scroll listener or onDestroyView; both fields are
		// zero on first display.
		dragListView.setSelectionFromTop(firstVisiblePosition,
				firstVisibleOffset);
		dragListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			// Saves the position on each scroll state change; an empty list has no child 0, so the
			// last saved values are kept.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				View v = view.getChildAt(0);
				if (v == null) {
					return;
				}
				firstVisiblePosition = view.getFirstVisiblePosition();

				firstVisibleOffset = v.getTop();
			}
		});

		dragListView.setDropListener(new TouchInterceptorListView.DropListener() {

			public void drop(int from, int to) {
				// -100 matches no row index, so after a drop every row is visible again.
				adapter.draggingPosition = -100;
				if (from != to || modified) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		dragListView
				.setDragListener(new TouchInterceptorListView.DragListener() {

					// Moves the element at "from" to index "to", shifting the others
					private void move(Object[] array, int from, int to) {
						ArrayList<Object> lst = new ArrayList<Object>();
						for (int i = 0; i < array.length; i++) {
							lst.add(array[i]);
						}
						// Removing first and then inserting at the target shifts the rows in
						// between; moving index 1 to 3 in [A,B,C,D] gives [A,C,D,B].
						lst.add(to, lst.remove(from));
						for (int i = 0; i < array.length; i++) {
							array[i] = lst.get(i);
						}
					}

					// Called as the dragged row passes over another; the name array is reordered
					// live, and the row at its new index stays hidden through draggingPosition
					// until the drop.
					public void drag(int from, int to) {
						if (from == to) {
							return;
						}

						modified = true;
						move(originalNames, from, to);
						adapter.draggingPosition = to;
						adapter.notifyDataSetChanged();
					}
				});

		Button button = (Button) rootView
				.findViewById(IdRes.internation_default);
		button.setText(properties.getProperty("INTERNATIONAL_EDIT__RECOVERY"));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dpToPx(activity, 18));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the order with the group's stored default list and ticks every name in
				// it, discarding the current order and ticks.
				modified = true;
				String Originaltemp="";
if("0502".equals(groupCode))
				Originaltemp = PrefUtil.getString(activity, "ORIGNALINTERNATIONLIST");
else if("0501".equals(groupCode))
Originaltemp = PrefUtil.getString(activity, "ORIGNALINTERNATIONLIST0501");
else if("0504".equals(groupCode))
	Originaltemp = PrefUtil.getString(activity, "ORIGNALINTERNATIONLIST0504");

				// String.split drops trailing empty strings, so a stored value ending in a comma
				// gives no empty last name.
				originalNames = Originaltemp.split(",");
				checkedState.clear();
				for (int indx = 0; indx < originalNames.length; indx++) {
					checkedState.putBoolean(originalNames[indx], true);
				}
				handler.sendEmptyMessage(MSG_REFRESH);

			}
		});

	}
	/**
	 * Joins every name in the current order, each followed by a comma, and separately joins only
	 * the ticked names; with [A,B,C] and A and C ticked it writes "A,B,C," and "A,C,". Both go to
	 * the keys of groupCode, and then the screen is left.
	 */
	private void saveAndClose()
	{
		StringBuilder builderOfName = new StringBuilder();
		StringBuilder builderOfShow = new StringBuilder();
        for (String key : originalNames) {
            builderOfName.append(key).append(",");
            if (checkedState.containsKey(key) && checkedState.getBoolean(key))
                builderOfShow.append(key).append(",");
        }

if("0502".equals(groupCode))
        PrefUtil.putString(activity, "CUSTOMERINTERNATIONLIST", builderOfName.toString());
else if("0501".equals(groupCode))
	PrefUtil.putString(activity, "CUSTOMERINTERNATIONLIST0501", builderOfName.toString());
else if("0504".equals(groupCode))
	PrefUtil.putString(activity, "CUSTOMERINTERNATIONLIST0504", builderOfName.toString());
// With nothing ticked, the shown-names key is still written, as an empty string, so an earlier
// selection is cleared.
if (builderOfShow.length() == 0)
	{
if("0502".equals(groupCode))
    PrefUtil.putString(activity, "SHOWINTERNATIONLIST", "");
if("0501".equals(groupCode))
    PrefUtil.putString(activity, "SHOWINTERNATIONLIST0501", "");
if("0504".equals(groupCode))
    PrefUtil.putString(activity, "SHOWINTERNATIONLIST0504", "");
	}
else
	{
		if("0502".equals(groupCode))
	    PrefUtil.putString(activity, "SHOWINTERNATIONLIST", builderOfShow.toString());
		else if("0501".equals(groupCode))
			PrefUtil.putString(activity, "SHOWINTERNATIONLIST0501", builderOfShow.toString());
		else if("0504".equals(groupCode))
			PrefUtil.putString(activity, "SHOWINTERNATIONLIST0504", builderOfShow.toString());
	}
// Leaves the screen whether or not groupCode matched any key.
activity.onBackPressed();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The group code is taken from the arguments on every create, before the base class runs.
		groupCode=arguments.getString("InternationalGroupCode");
        super.onCreate(savedInstanceState);
        // Title is set only on a fresh create.
        if(savedInstanceState == null)
        {
	        title = properties.getProperty("INTERNATIONAL_EDIT_TITLE");
		           originalNames = arguments.getStringArray("OrignalInternationalName");

			       showNames = arguments.getStringArray("ShowInternationalName");
		
            checkedState = new Bundle();
        }
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadingIndicator.setMenuEnabled(false);
		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);
		
		// The order and ticks are rebuilt from the arguments each time the view is created, so a
		// previous view's edits held in these fields are replaced here.
		originalNames = arguments.getStringArray("OrignalInternationalName");

		showNames = arguments.getStringArray("ShowInternationalName");
        checkedState.clear();
		for (int indx = 0; indx < showNames.length; indx++) {
			checkedState.putBoolean(showNames[indx], true);
		}
        // 初始化actionbar
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		actionBarView = inflater.inflate(LayoutIds.actionbar_normal,
				container, false);
		// Style version 3 swaps in its own action bar layout, and the tags looked up below are
		// read from whichever layout was inflated.
		if (AppConfig.styleVersion == 3) {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3,
					container, false);
		}
		((TextView) actionBarView.findViewWithTag("Text")).setText(title);
		actionBarView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
		((TextView) actionBarView.findViewWithTag("BtnRight"))
				.setTextColor(Color.WHITE);
		((TextView) actionBarView.findViewWithTag("BtnRight")).setText(
				properties.getProperty("FINISH", ""));

		actionBarView.findViewWithTag("BtnRight").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unsaved changes are saved straight away through the handler, not through
						// the confirm dialog.
						if (modified && !saveConfirmed) {
							handler.sendEmptyMessage(MSG_SAVE_AND_FINISH);
						} else {
							activity.onBackPressed();
						}
					}
				});

		((Button) actionBarView.findViewWithTag("BtnLeft")).setText(properties
				.getProperty("CANCEL", ""));
		// Cancel leaves without writing anything.
		actionBarView.findViewWithTag("BtnLeft").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.onBackPressed();
					}
				});

		getSupportActionBar().setCustomView(actionBarView);
		
		rootView = inflater.inflate(
				LayoutIds.fragment_international_list_edit_manager, container,
				false);
		progressBar = rootView.findViewWithTag("ProgressBar");

		initViews();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewDestroyed = true;
		// Captures the scroll position again, since the user may have scrolled after the last
		// scroll state change was recorded.
		firstVisiblePosition = dragListView.getFirstVisiblePosition();
		View v = dragListView.getChildAt(0);
		if (v != null) {
			firstVisibleOffset = v.getTop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (viewDestroyed) {
			viewDestroyed = false;
		}
	}

	private class ManageAdapter extends BaseAdapter {

		/**
		 * Index of the row hidden while dragging; -1 and the drop listener's -100 both mean that
		 * no row is hidden.
		 */
		private int draggingPosition = -1;
		private int sideWidth = (int) DisplayUtil
				.dpToPx(activity, 40);
		private int checkSize = (int) DisplayUtil
				.dpToPx(activity, 24);
		private int buttonWidth = (int) DisplayUtil
				.dpToPx(activity, 60);
		/**
		 * Same formula as the header's name column, so row names line up with their title.
		 */
		private int nameWidth = (int) DisplayUtil
				.getScreenWidth(activity) - buttonWidth * 4;
		

		@Override
		public int getCount() {
			return originalNames == null ? 0 : originalNames.length;
		}

		@Override
		public Object getItem(int position) {
			return originalNames[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			RowHolder rowHolder;
			// Sizes are set only when a row is first inflated; a recycled row keeps them, and its
			// holder comes back from the tag.
			if (v == null) {
				rowHolder = new RowHolder();
				v = activity
						.getLayoutInflater()
						.inflate(
								LayoutIds.list_international_list_edit_manager_edit,
								parent, false);

				rowHolder.deleteCheck = (DratetoCheckBox) v
						.findViewWithTag("ImageDelete");
				rowHolder.moveIcon = (ImageView) v.findViewWithTag("ImageMove");
				rowHolder.nameText = (TextView) v.findViewWithTag("TextName");

				v.findViewWithTag("ViewDelete").setLayoutParams(
						new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				v.findViewWithTag("ViewName").setLayoutParams(
						new LinearLayout.LayoutParams(nameWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				ViewGroup.LayoutParams checkParams = rowHolder.deleteCheck
						.getLayoutParams();
				checkParams.height = checkSize;
				checkParams.width = checkSize;
				rowHolder.deleteCheck.setLayoutParams(checkParams);

				ViewGroup.LayoutParams moveParams = rowHolder.moveIcon.getLayoutParams();
				moveParams.width = (int) DisplayUtil
						.dpToPx(activity, 35);
				moveParams.height = (int) DisplayUtil
						.dpToPx(activity, 10);
				rowHolder.moveIcon.setLayoutParams(moveParams);

				AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) DisplayUtil
								.dpToPx(activity, 48));
				v.setLayoutParams(itemParams);

				v.setTag(rowHolder);
			} else {
				rowHolder = (RowHolder) v.getTag();
			}
			// Rows alternate backgrounds by even and odd position.
			if (position % 2 == 0) {
				v.setBackgroundResource(DrawableIds.selector_item2);
			} else {
				v.setBackgroundResource(DrawableIds.selector_item1);
			}

			// Set on every bind because a recycled row may now show another position; a click
			// flips the stored tick for that name, reading a missing entry as false.
			rowHolder.deleteCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					modified = true;
					checkedState
							.putBoolean(originalNames[position],
									!checkedState.getBoolean(
											originalNames[position], false));
				}
			});

			// Set from the stored state on each bind so a recycled row does not keep the previous
			// row's tick.
			rowHolder.deleteCheck.setChecked(checkedState.getBoolean(
					originalNames[position], false));

			DisplayUtil.setTextAutoFit(
					rowHolder.nameText,
					originalNames[position],
					nameWidth,
					DisplayUtil.dpToPx(activity,
							18));

			// The row being dragged stays hidden until it is dropped
			v.setVisibility(draggingPosition == position ? View.INVISIBLE : View.VISIBLE);
			
			return v;
		}
	}

	/**
	 * Views of one row, cached in the row's tag so getView need not look them up again.
	 */
	private class RowHolder {
		DratetoCheckBox deleteCheck;
		ImageView moveIcon;
		TextView nameText;
	}
	
}
