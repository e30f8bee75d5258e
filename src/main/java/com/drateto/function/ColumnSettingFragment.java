/*
 * Lets the user choose which list columns are shown: a drag grid holds the shown columns and a
 * second grid holds the hidden ones, and tapping an item in either grid animates a snapshot of it
 * into the other. Columns are stored as positions in the sortColumns order, which onAttach reads
 * from the properties, and each list is saved in a slot chosen by the mode, multiple or simple.
 * onCreateView binds the grids and fills them through refreshGrids, which also hands the adapters
 * and lists to ColumnStore. Saving writes the adapters' current contents back, and a shared
 * animating flag blocks taps while a move runs.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.gridview.ChannelItem;
import com.drateto.widget.gridview.DragGrid;
import com.drateto.widget.gridview.OtherGridView;

import columns.ColumnManager;
import columns.ColumnStore;
import columns.OtherGridAdapter;
import columns.UserGridAdapter;
import dialog.DialogUtil;
import theme.ThemeAttr;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;

import java.util.ArrayList;

public class ColumnSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

	private Button backButton = null;
	private Button finishButton = null;

	private View actionBarView = null;

	private TextView titleView = null;

	private DragGrid userGrid = null;

	private OtherGridView otherGrid = null;

	private UserGridAdapter userAdapter = null;

	private OtherGridAdapter otherAdapter = null;

	private View contentView = null;
	private DratetoButton recoveryButton = null;

	/**
	 * Set once any item has been moved; handleBack uses it, together with the adapters' own change
	 * flags, to decide whether to ask about saving.
	 */
	private boolean changed = false;

	private ArrayList<ChannelItem> otherItems = new ArrayList<ChannelItem>();

	private ArrayList<ChannelItem> userItems = new ArrayList<ChannelItem>();
	/**
	 * True from the moment a tap starts a move until the animation ends or the delayed step
	 * throws; onItemClick ignores every tap while it is set.
	 */
	boolean animating = false;

	private final boolean locked = false;

	/**
	 * Taken from the "MutipleMode" argument in onCreate; it picks the preference keys, the
	 * ByteUtil slots and the minimum column count.
	 */
	boolean multipleMode = true;

	private String[] recoveryColumns;

	private String[] initialColumns;

	private String[] shownColumns;

	/**
	 * Master column order from the properties; a column's position in this array is the number
	 * stored for it.
	 */
	private String[] sortColumns;

	/* 限制 */
	private boolean limited = true;

	/**
	 * Returns the hidden-column positions for the current mode. No stored preference means first
	 * use: the default hidden names are mapped to positions, saved through saveOtherColumns, and
	 * returned. An empty stored string yields null. Otherwise the stored text is parsed directly,
	 * e.g. "3,7" gives {3, 7}.
	 */
	private int[] loadHiddenColumns()
	{

		int[] selectedItemIndex = null;

		String hide = null;

		if (multipleMode)
			hide = PrefUtil.getString(activity, AppConfig.keyPrefix + "_ColumnSetting_MutipleMode_Hide");
		else
			hide = PrefUtil.getString(activity, AppConfig.keyPrefix + "_ColumnSetting_EasyMode_Hide");

		if (hide == null)
		{

			if (multipleMode)
			{

				// Default names become positions, e.g. names "A,B" with sortColumns {X, A, Y, B}
				// give {1, 3}, saved as "1,3".
				String[] hideEquity = properties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_HIDE", "").split(",");

				selectedItemIndex = new int[hideEquity.length];

				selectedItemIndex = toIndices(hideEquity);

				StringBuffer buf = new StringBuffer();

				if (selectedItemIndex.length > 0)
				{

					for (int i = 0; i < selectedItemIndex.length; i++)
					{

						buf.append(selectedItemIndex[i]);

						if (i < selectedItemIndex.length - 1)
						{

							buf.append(",");

						}
					}

				}

				saveOtherColumns(buf.toString());

				return selectedItemIndex;
			}

			String[] hideEquity = properties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE_HIDE", "").split(",");

			selectedItemIndex = new int[hideEquity.length];

			selectedItemIndex = toIndices(hideEquity);

			StringBuffer buf = new StringBuffer();

			if (selectedItemIndex.length > 0)
			{

				for (int i = 0; i < selectedItemIndex.length; i++)
				{

					buf.append(selectedItemIndex[i]);

					if (i < selectedItemIndex.length - 1)
					{

						buf.append(",");

					}
				}

			}

			saveOtherColumns(buf.toString());

			return selectedItemIndex;

		}

		if (hide.equals(""))
			return null;

		String[] hideEquity = null;

		hideEquity = hide.split(",");

		if (hideEquity == null)
			return null;

		selectedItemIndex = new int[hideEquity.length];

		for (int i = 0; i < hideEquity.length; i++)
		{

			// A stored entry that is not an integer makes parseInt throw NumberFormatException,
			// which is not caught here.
			selectedItemIndex[i] = Integer.parseInt(hideEquity[i].toString());

		}

		return selectedItemIndex;
	}

	/**
	 * Adds the view to the container, then places it at position using left and top margins, so
	 * the container must be a LinearLayout for these params to apply.
	 */
	private View placeView(ViewGroup contentView, View view, int[] position)
	{

		int x = position[0];
		int y = position[1];

		contentView.addView(view);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.leftMargin = x;

		layoutParams.topMargin = y;

		view.setLayoutParams(layoutParams);

		return view;
	}

	/**
	 * Adds a full-size LinearLayout to the window's decor view so an animated copy can be drawn
	 * above the fragment's grids; onAnimationEnd removes it again.
	 */
	private ViewGroup createOverlayLayout()
	{

		ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();

		LinearLayout animateLayout = new LinearLayout(activity);

		animateLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		contentView.addView(animateLayout);

		return animateLayout;
	}

	/**
	 * Destroying the old drawing cache first makes the snapshot show the view as it is now; the
	 * bitmap is copied before the cache is turned off.
	 */
	private ImageView captureViewImage(View v)
	{

		v.destroyDrawingCache();

		v.setDrawingCacheEnabled(true);

		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());

		v.setDrawingCacheEnabled(false);

		ImageView captureImgView = new ImageView(activity);

		captureImgView.setImageBitmap(bitmap);

		return captureImgView;
	}

	/**
	 * Rebuilds both item lists from the stored settings, makes new adapters for them, and shares
	 * the adapters and lists through ColumnStore. bindGrids must have run first so both grids
	 * exist. This fragment becomes the click listener for both grids.
	 */
	private void refreshGrids()
	{

		String[] mRecommendEquity = properties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");

		userItems = (ArrayList<ChannelItem>) ColumnManager.getInstance().getUserItems(activity, loadUserColumnIndices(), mRecommendEquity);

		otherItems = (ArrayList<ChannelItem>) ColumnManager.getInstance().getOtherItems(activity, loadHiddenColumns(), mRecommendEquity);

		// 设置GRIDVIEW的数据适配器

		userAdapter = new UserGridAdapter(activity, userItems, limited);

		userGrid.setAdapter(userAdapter);

		otherAdapter = new OtherGridAdapter(activity, otherItems);

		otherGrid.setAdapter(otherAdapter);

		otherGrid.setOnItemClickListener(this);

		userGrid.setOnItemClickListener(this);

		ColumnStore.setUserAdapter(userAdapter);

		ColumnStore.setUserItems(userItems);

		ColumnStore.setOtherAdapter(otherAdapter);

		ColumnStore.setOtherItems(otherItems);

	}

	private void bindGrids()
	{

		userGrid = (DragGrid) contentView.findViewById(IdRes.userGridView);

		userGrid.setLimit(limited);

		otherGrid = (OtherGridView) contentView.findViewById(IdRes.otherGridView);

	}

	/**
	 * Writes both adapters' contents to ColumnManager and to the mode's ByteUtil slots, then shows
	 * a toast; it does not leave the screen.
	 */
	private void saveColumnSettings()
	{

		ColumnManager.getInstance().setUserItems(userAdapter.getItems());

		ColumnManager.getInstance().setOtherItems(otherAdapter.getItems());

		saveUserColumns(userAdapter.getIndexString());

		saveOtherColumns(otherAdapter.getIndexString());

		Toast.makeText(activity, properties.getProperty("LIST_COLUMN_SETTING_OK"), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Slot 0 holds the shown columns in multiple mode and slot 1 in simple mode; onCreate and
	 * loadUserColumnIndices read the same slots.
	 */
	private void saveUserColumns(String strSelect)
	{
		if(multipleMode){
			ByteUtil.saveColumnSetting(activity, 0, strSelect);
		}else{
			ByteUtil.saveColumnSetting(activity, 1, strSelect);
		}
	}
	
	/**
	 * Slots 2 and 3 hold the hidden columns for multiple and simple mode, in the same pairing as
	 * saveUserColumns.
	 */
	private void saveOtherColumns(String strSelect)
	{
		if(multipleMode){
			ByteUtil.saveColumnSetting(activity, 2, strSelect);
		}else{
			ByteUtil.saveColumnSetting(activity, 3, strSelect);
		}
	}
	
	/**
	 * The YES choice saves and then pops the fragment; the NO choice pops without saving.
	 */
	private void showDiscardDialog()
	{
		DialogUtil.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert, properties.getProperty("MSG_NOTIFICATION", ""), properties.getProperty("CONFIRM_ADD_CUSTOMER", ""),
				properties.getProperty("YES", ""), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						dialog.dismiss();

						saveColumnSettings();

						getFragmentManager().popBackStack();
					}
				}, properties.getProperty("NO", ""), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						dialog.dismiss();

						getFragmentManager().popBackStack();

					}
				}, false).show();
	}

	/* 转数字 */
	private int[] toIndices(String[] input)
	{
		// Each name is matched against sortColumns; a name with no match leaves its slot at 0, so
		// it maps to the first column.
		int[] index = new int[input.length];

		for (int i = 0; i < input.length; i++)
		{
			for (int j = 0; j < sortColumns.length; j++)
			{
				if (input[i].equals(sortColumns[j]))
					index[i] = j;
			}
		}

		return index;
	}

	/* 项目移动动画 */
	private void animateItemMove(final View view, int[] fromLocation, int[] toLocation, final ChannelItem channel, final GridView gridView)
	{
		// The copy is placed at the captured image's window location inside a fresh overlay, then
		// moved by a 300 ms translate from fromLocation to toLocation.
		int[] tempLocation = new int[2];
		view.getLocationInWindow(tempLocation);

		// 复制一个新的ITEM
		final ViewGroup container = createOverlayLayout();
		final View animView = placeView(container, view, tempLocation);

		AnimationSet moveAnimation = new AnimationSet(true);
		moveAnimation.setFillAfter(false);
		Animation mTranslateAnimation = new TranslateAnimation(fromLocation[0], toLocation[0], fromLocation[1], toLocation[1]);
		mTranslateAnimation.setDuration(300);
		moveAnimation.addAnimation(mTranslateAnimation);
		animView.startAnimation(moveAnimation);

		moveAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				container.removeView(animView);
				((ViewGroup) activity.getWindow().getDecorView()).removeView(container);
				// A DragGrid source means the item left the shown grid: the hidden grid reveals
				// its new item and the shown adapter drops the item marked by setRemovePosition;
				// the other branch does the reverse.
				if (gridView instanceof DragGrid)
				{ // 新增到无限制GridView中
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.removeMarkedItem();
				}
				else
				{ // 删除到用户GridView中
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.removeMarkedItem();
				}
				animating = false;
			}
		});
	}

	/**
	 * Leaves at once when nothing changed; otherwise the user chooses whether to save before
	 * leaving.
	 */
	private void handleBack()
	{

		if (true == changed || true == userAdapter.isListChanged() || true == otherAdapter.isListChanged())
		{
			showDiscardDialog();
		}
		else
		{
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{

		super.onAttach(activity);

		properties = ConfigLoader.getProperties(activity);

		configProperties = ConfigLoader.loadConfigProperties(activity);

		// sortColumns must be loaded here, before onCreate and toIndices use it.
		sortColumns = properties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// Multiple mode removes the limit, so every shown item can be moved and DragGrid is set
		// unlimited.
		multipleMode = arguments.getBoolean("MutipleMode");
		
		if(multipleMode){
			limited = false;
		}

		setMenuEnabled(false);

		/* 恢复Activity重建设定 */
		if (savedInstanceState == null)
		{

			String strColumns = null;

			String prefSettingMode = "_ColumnSetting_MutipleMode";

			/* 传入数字并转换为子鑫字串 */
			if ((strColumns = PrefUtil.getString(activity, AppConfig.keyPrefix + prefSettingMode)) == null
					|| strColumns.equals(""))
			{

				if (multipleMode)
					shownColumns = properties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
				else
					shownColumns = properties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE", "").split(",");

			}
			else
			{

				try
				{

					strColumns = strColumns.replaceAll(";", ",");

					String[] indexColumns = strColumns.split(",");

					/* 换算自定义模式个数 */
					shownColumns = null;

					shownColumns = new String[indexColumns.length];

					/* 换算初始模式个数 */
					initialColumns = null;

					initialColumns = new String[indexColumns.length];

					for (int i = 0; i < indexColumns.length; i++)
					{

						shownColumns[i] = sortColumns[Integer.parseInt(indexColumns[i])];

						initialColumns[i] = shownColumns[i];

					}

				}
				catch (NullPointerException exception)
				{
				}

				/* 12栏时补足为15栏 */
				if (shownColumns.length == 12)
				{

					String[] temp = new String[shownColumns.length];

					temp = shownColumns;

					shownColumns = new String[15];

					System.arraycopy(temp, 0, shownColumns, 0, temp.length);

					shownColumns[12] = "STKITEM_BUY_VOLUM1";
					shownColumns[13] = "STKITEM_SELL_VOLUM1";
					shownColumns[14] = "STKITEM_YCLOSE";

				}
			}
			
			// 清单格式
			if (multipleMode)
			{
				
				// shownColumns is then set from the ByteUtil slot for the mode: 0 in multiple
				// mode, 1 in simple mode.
				shownColumns = ByteUtil.loadColumnSetting(activity, 0);
				
			}
			else
			{

				shownColumns = ByteUtil.loadColumnSetting(activity, 1);
			
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

		backButton = (Button) actionBarView.findViewById(IdRes.left);
		backButton.setBackgroundResource(DrawableIds.btn_back_2);

		titleView = (TextView) actionBarView.findViewById(IdRes.text);

		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				handleBack();
			}
		});

		finishButton = (Button) actionBarView.findViewById(IdRes.right);

		finishButton.setText(properties.getProperty("FINISH", ""));

		// Finish saves the current layout but stays on the screen; only the back path leaves.
		finishButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				saveColumnSettings();
			}
		});

		titleView.setTextColor(Color.WHITE);

		titleView.setText(properties.getProperty("FINANCE_LIST_COLUMN_SETTING_CATEGORY_TITLE", ""));

		// 使用自定义ActionBar视图
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSupportActionBar().setBackgroundDrawable(null);

		getSupportActionBar().setCustomView(actionBarView);

		contentView = inflater.inflate(LayoutIds.fragment_finance_list_col_edit_view_v3, container, false);

		/* 设置背景色 */
		((LinearLayout) contentView.findViewById(IdRes.layout_col_edit_title)).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.titleBgColor));

		((LinearLayout) contentView.findViewById(IdRes.layout_col_edit_show_title)).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.titleBgColor));

		((LinearLayout) contentView.findViewById(IdRes.layout_col_edit_hide_title)).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.titleBgColor));

		((LinearLayout) contentView.findViewById(IdRes.layout_col_edit_recovery)).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.recoveryBgColor));

		((TextView) contentView.findViewById(IdRes.subscribe_context_title)).setText(properties
				.getProperty("FINANCE_LIST_COLUMN_SETTING_CONTEXT_TITLE", ""));

		((TextView) contentView.findViewById(IdRes.TV_SHOW_STR)).setText(properties.getProperty("FINANCE_LIST_COLUMN_SETTING_SHOWSTR", ""));

		((TextView) contentView.findViewById(IdRes.TV_HIDE_STR)).setText(properties.getProperty("FINANCE_LIST_COLUMN_SETTING_HIDESTR", ""));

		((TextView) contentView.findViewById(IdRes.TV_STR)).setText(properties.getProperty("FINANCE_LIST_COLUMN_SETTING_STR", ""));

		((TextView) contentView.findViewById(IdRes.TV_STR2)).setText(properties.getProperty("FINANCE_LIST_COLUMN_SETTING_STR", ""));

		recoveryButton = (DratetoButton) contentView.findViewById(IdRes.btnRecovery);

		// The recovery label is fitted to a quarter of the screen width, starting from a 12 dp
		// size, and the button is fixed at 36 dp high.
		DisplayUtil.fitText(recoveryButton, properties.getProperty("RECOVERY_DEFAULT"), (int) DisplayUtil.getScreenWidth(activity) / 4, DisplayUtil.dpToPx(activity, 12));

		recoveryButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 36);

		recoveryButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.buttonTextColor));

		recoveryButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				DialogUtil.createAlertDialog(activity, android.R.drawable.ic_dialog_alert, messageProperties.getProperty("MSG_NOTIFICATION"),
						messageProperties.getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"), messageProperties.getProperty("OK"), new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{

								dialog.dismiss();

								recoveryColumns = null;
								
								if(multipleMode)
									recoveryColumns = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
								else
									recoveryColumns = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE", "").split(",");

								// With the preference keys removed, loadHiddenColumns finds no
								// stored value during refreshGrids and seeds the hidden list from
								// the defaults again.
								resetColumnPrefs();

								refreshGrids();
							}
						}, messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{

								dialog.dismiss();

							}
						}).show();

			}
		});

		// bindGrids must come before refreshGrids, which sets adapters on the grids found here.
		bindGrids();

		refreshGrids();

		/* test 動畫計算 */
		int[] btPositon = new int[2];

		otherGrid.getLocationOnScreen(btPositon);

		contentView.setBackgroundColor(Color.WHITE);

		return contentView;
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
	}

	@Override
	public void onDetach()
	{

		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		/* 鎖定的view */
		if (animating)
			return;

		if (parent.getId() == IdRes.userGridView)
		{

			// Reads as (position not 0 and not 1 and limited) or not limited: a limited grid keeps
			// its first two items fixed, and an unlimited grid lets any item move.
			if (position != 0 && position != 1 && limited || !limited)
			{
				
				/* 如果是清单模式，需要最少一栏，如果是简易模式, 需要最少三栏 */
				if (multipleMode) {
					// Multiple mode keeps at least one shown column and simple mode at least
					// three; with four shown in simple mode one more tap is allowed, and after
					// that taps are ignored.
					if (((UserGridAdapter) parent.getAdapter()).getCount() <= 1) {
						return;
					}
				} else {
					if (((UserGridAdapter) parent.getAdapter()).getCount() <= 3) {
						return;
					}
				}

				final ImageView moveImageView = captureViewImage(view);

				if (moveImageView != null)
				{

					changed = true;

					animating = true;

					TextView textView = (TextView) view.findViewById(IdRes.text_item);

					final int[] startPosition = new int[2];

					textView.getLocationInWindow(startPosition);

					final ChannelItem channel = ((UserGridAdapter) parent.getAdapter()).getItem(position);// 获取点击的频道内容

					// The item is added to the hidden grid while that adapter is hidden, so it is
					// revealed only when the animation ends.
					otherAdapter.setVisible(false);// 显示移动动画

					otherAdapter.addItem(channel);

					// The 50 ms delay gives the grid a chance to lay out the added item before the
					// last visible child's position is read as the end point.
					new Handler().postDelayed(new Runnable()
					{

						public void run()
						{

							try
							{

								// 获取终点的坐标

								int[] endPosition = new int[2];

								// If the child is missing, the call throws and the catch below
								// clears animating so taps work again.
								otherGrid.getChildAt(otherGrid.getLastVisiblePosition()).getLocationInWindow(endPosition);

								otherAdapter.setListChanged(changed);

								animateItemMove(moveImageView, startPosition, endPosition, channel, userGrid);

								// Marks the source item; it is only removed in onAnimationEnd
								// through removeMarkedItem.
								userAdapter.setRemovePosition(position);

								userAdapter.setListChanged(changed);

							}
							catch (Exception localException)
							{

								animating = false;
							}
						}
					}, 50L);

				}

			}

		}
		else if (parent.getId() == IdRes.otherGridView)
		{

			final ImageView moveImageView = captureViewImage(view);

			if (moveImageView != null)
			{

				changed = true;

				animating = true;

				TextView textView = (TextView) view.findViewById(IdRes.text_item);

				final int[] startPosition = new int[2];

				textView.getLocationInWindow(startPosition);

				// Same flow in reverse: the tapped hidden item is added, invisibly, to the shown
				// grid and animated there, with no minimum count for the hidden list.
				final ChannelItem channel = ((OtherGridAdapter) parent.getAdapter()).getItem(position);

				userAdapter.setVisible(false);// 显示移动动画

				userAdapter.addItem(channel);

				new Handler().postDelayed(new Runnable()
				{

					public void run()
					{

						try
						{
							// 获取终点的坐标
							int[] endPosition = new int[2];

							userGrid.getChildAt(userGrid.getLastVisiblePosition()).getLocationInWindow(endPosition);

							userAdapter.setListChanged(changed);

							animateItemMove(moveImageView, startPosition, endPosition, channel, otherGrid);

							otherAdapter.setRemovePosition(position);

							otherAdapter.setListChanged(changed);

						}
						catch (Exception localException)
						{

							animating = false;
						}
					}
				}, 50L);

			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			handleBack();
		}

		// Returns true for every key, so each key is reported as handled, with back going through
		// handleBack.
		return true;
	}

	/**
	 * Removes both preference keys for the current mode; the other mode's settings are kept.
	 */
	private void resetColumnPrefs()
	{

		if (multipleMode)
		{
			PrefUtil.remove(activity, AppConfig.keyPrefix + "_ColumnSetting_MutipleMode");
			PrefUtil.remove(activity, AppConfig.keyPrefix + "_ColumnSetting_MutipleMode_Hide");
		}
		else
		{
			PrefUtil.remove(activity, AppConfig.keyPrefix + "_ColumnSetting_EasyMode");
			PrefUtil.remove(activity, AppConfig.keyPrefix + "_ColumnSetting_EasyMode_Hide");
		}
	}
	
	/**
	 * Loads the shown column names for the mode, keeps them in shownColumns, and returns their
	 * positions in sortColumns.
	 */
	private int[] loadUserColumnIndices()
	{
		if (multipleMode)
		{
			shownColumns = ByteUtil.loadColumnSetting(activity, 0);
		}
		else
		{
			shownColumns = ByteUtil.loadColumnSetting(activity, 1);
		}
		return toIndices(shownColumns);
	}

}
