/*
 * Builds a stock long-press menu. The constructor first loads parallel name/code arrays from
 * config, then builds the views. Config keys are picked from bundle flags, alert support, product
 * type and the stock's error state. `initViews` inflates the layout through the overridable
 * `createContentView`, sets the title, the add and close buttons, and binds the list through
 * `MenuAdapter`. Subclasses provide colors and backgrounds through abstract getters and may
 * override `loadMenuItems` or `createContentView`. Because the constructor calls these overridable
 * methods, a subclass's own field initializers have not run yet when they execute.
 */
package app.popup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

import theme.ThemeColors2;
import app.ui.CustomStockChecker;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;

import java.util.ArrayList;
import java.util.Properties;

public abstract class CommonMenuView extends View {
	
	private final String viewTag = "BaseCommonMenuView";

	private final boolean debugFlag = false;

	protected Activity activity;
	
	protected STKItem stkItem;
	
	private IFunction function;
	
	private Bundle arguments;
	
	protected Properties settings;

	protected Properties labels;

	private MenuAdapter adapter;

	/**
	 * Parallel to `itemNames`: index i of each array describes the same entry. The adapter counts
	 * rows by codes but reads names, so names must be at least as long.
	 */
	protected String[] itemCodes;

	protected String[] itemNames;

	protected View contentView;
	
	/**
	 * Computed only on the custom, non-error branch of `loadMenuItems`; on every other branch it
	 * stays false.
	 */
	private boolean vocalOn;
	
	protected DratetoTextView titleText;
	
	protected DratetoButton addCustomButton;
	
	protected DratetoButton closeButton;

	protected ListView listView;

	/**
	 * When true, the custom-list menu branch is skipped even if the bundle sets "Custom".
	 */
	private boolean customFlag = false;

	public CommonMenuView(Activity act, STKItem stkItem, IFunction function, Bundle info) {
		super(act);
		this.activity = act;
		this.stkItem = stkItem;
		this.function = function;
		this.arguments = info;
		// `loadMenuItems` must run first, because it loads the `labels` that `initViews` uses for
		// button text.
		loadMenuItems();
		initViews();
	}

	/**
	 * 繼承後overiide此來決定layout
	 * */
	protected View createContentView(Activity act) {
		return act.getLayoutInflater().inflate(LayoutIds.popupwindow_common_menu_view, null);
	}

	/**
	 * 載入預設的menu item以及codes。override此用以對codes做些微調整
	 * */
	protected void loadMenuItems() {
		settings = ConfigLoader.getConfig(activity);
		labels = ConfigLoader.getMessages(activity);
		vocalOn = false;
		boolean alertEnabled = AlertHelper.isAlertSupported(activity, stkItem);
		// `getBoolean` returns false for absent keys, so missing flags choose the non-delay,
		// non-smart menus. `arguments` itself must be non-null.
		boolean isDelay = arguments.getBoolean("isDelay");

		// Decision tree: "Custom" without `customFlag` selects custom menus, and an error on the
		// stock selects the error variant. Otherwise, smart or normal is chosen. No alert support
		// or product type 100003 selects `NO_ALERM`, and `isDelay` selects `_DELAY`. For example,
		// Custom=true, no error, not smart, alerts supported and isDelay=true give
		// `FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_DELAY`.
		if (arguments.getBoolean("Custom") && !customFlag) {
			if (stkItem.errorInfo != null) {
				if (isDelay) {
					itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_DELAY", "").split(",");
					itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE_DELAY", "").split(",");
				} else {
					itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR", "").split(",");
					itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE", "").split(",");
				}
			} else {
				// The group id is read from preferences under a key built from the app id and the
				// user id. The vocal state is then looked up for this stock code in that group.
				String gid = PrefUtil.getString(activity, "GID_" + AppConfig.appId + "_" + AppConfig.userId);
				vocalOn = CustomStockChecker.isVocalOn(activity, gid, stkItem.code);

				// The smart menus have no delay variants, so `isDelay` is ignored on this branch.
				if (arguments.getBoolean("isSmart")) {
					if (!alertEnabled || AppConfig.productType == 100003) {
						itemNames = settings.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM", "").split(",");
						itemCodes = settings.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE", "").split(",");
					} else {
						itemNames = settings.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU", "").split(",");
						itemCodes = settings.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
					}
				} else {
					// 一般畫面
					if (!alertEnabled || AppConfig.productType == 100003) {
						if (isDelay) {
							itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_DELAY", "").split(",");
							itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE_DELAY", "").split(",");
						} else {
							itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM", "").split(",");
							itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE", "").split(",");
						}
					} else {
						if (isDelay) {
							itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_DELAY", "").split(",");
							itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE_DELAY", "").split(",");
						} else {
							itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU", "").split(",");
							itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
						}
					}
				}
			}
		} else {
			if (!alertEnabled || AppConfig.productType == 100003) {
				if (isDelay) {
					itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_DELAY", "").split(",");
					itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE_DELAY", "").split(",");
				} else {
					itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM", "").split(",");
					itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE", "").split(",");
				}
			} else {
				if (isDelay) {
					itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_DELAY", "").split(",");
					itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE_DELAY", "").split(",");
				} else {
					itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU", "").split(",");
					itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",");
				}
			}
		}
		// "isOtherGroup" overrides every choice above with the plain long-click menu.
		if (arguments.containsKey("isOtherGroup") && arguments.getBoolean("isOtherGroup")) {
			itemNames = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU", "").split(",");
			itemCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",");
		}
		// these items have no vocal setting entry
		if (STKItem.isFutures(stkItem) || STKItem.isOption(stkItem)) {
			ArrayList<String> tempList = new ArrayList<String>();
			ArrayList<String> tempNameList = new ArrayList<String>();
			for (int i = 0; i < itemCodes.length; i++) {
				if (!itemCodes[i].equals("VOCAL_SETTING")) {
					tempList.add(itemCodes[i]);
					tempNameList.add(itemNames[i]);
				}
			}
			itemCodes = tempList.toArray(new String[tempList.size()]);
			itemNames = tempNameList.toArray(new String[tempNameList.size()]);
		}
	}

	protected void initViews() {
		contentView = createContentView(activity);
		contentView.setBackgroundResource(getHeadBackground());

		titleText = contentView.findViewById(IdRes.head_text);
		// Market types "11", "12" and "13" and codes ending in ".US" show the code; everything
		// else shows the name. The `else if` reads `stkItem.code`, so `stkItem` must be non-null.
		if (stkItem != null && stkItem.marketType != null && (stkItem.marketType.equals("11") || stkItem.marketType.equals("12") || stkItem.marketType.equals("13"))) {
			titleText.setText(stkItem.code);
		} else if (stkItem.code.endsWith(".US")) {
			titleText.setText(stkItem.code);
		} else {
			titleText.setText(stkItem.name);
		}

		titleText.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 48);

		titleText.setTextSize(DisplayUtil.dpToPx(activity, 18));
		titleText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.titleText));
		titleText.setGravity(Gravity.CENTER);
		titleText.invalidate();

		addCustomButton = contentView.findViewById(IdRes.head_add_custom);
		addCustomButton.setContentDescription("加入自選popupwindow");
		addCustomButton.setBackgroundResource(getAddButtonBackground());
		// Button labels are fitted into a quarter of the screen width, for example 270 px on a
		// 1080 px screen, at 14 dp text.
		int temp=(int) (DisplayUtil.getScreenWidth(activity) / 4.0f);
		DisplayUtil.setAutoText(addCustomButton, labels.getProperty("ADD_CUSTOM_LIST_TITLE"), temp, DisplayUtil.dpToPx(activity, 14));

		closeButton = contentView.findViewById(IdRes.head_close_button);
		closeButton.setContentDescription("關閉");
		closeButton.setBackgroundResource(getCloseButtonBackground());
		int temp2=(int) (DisplayUtil.getScreenWidth(activity) / 4.0f);
		DisplayUtil.setAutoText(closeButton, labels.getProperty("CLOSE"), temp2, DisplayUtil.dpToPx(activity, 14));

		listView = contentView.findViewById(IdRes.listview);
		adapter = new MenuAdapter();
		listView.setBackgroundResource(getListBackground());
		listView.setDividerHeight(1);
		listView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		listView.setAdapter(adapter);
	}

	/**
	 * Same sequence as the other constructor. `customFlag` is assigned before `loadMenuItems`
	 * because that method reads it.
	 */
	public CommonMenuView(Activity act, STKItem stkItem, IFunction function, Bundle info, boolean customFlag) {
		super(act);
		this.activity = act;
		this.stkItem = stkItem;
		this.function = function;
		this.arguments = info;
		this.customFlag = customFlag;
		loadMenuItems();
		initViews();
	}

	private class MenuAdapter extends BaseAdapter {

		/**
		 * A single holder field is shared across rows and reassigned on every `getView` call.
		 */
		private MenuItemHolder holder;

		public int getCount() {
			return itemCodes != null ? itemCodes.length : 0;
		}

		public Object getItem(int position) {
			return itemNames[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_common_menu, parent, false);
				convertView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 48);
				convertView.setBackgroundResource(getItemBackground());

				holder = new MenuItemHolder();
				holder.titleView = convertView.findViewById(IdRes.text);

				holder.vocalView = convertView.findViewById(IdRes.vocal);
				holder.vocalView.setBackgroundResource(DrawableIds.horn_off);
				holder.vocalView.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 20);
				holder.vocalView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);

				convertView.setTag(holder);
			} else {
				holder = (MenuItemHolder) convertView.getTag();
			}

			// Recycled rows may still show the horn of an earlier `VOCAL_SETTING` row, so every
			// bind first resets it to hidden and off.
			holder.titleView.setText("");
			holder.vocalView.setBackgroundResource(DrawableIds.horn_off);
			holder.vocalView.setVisibility(View.GONE);

			// Only the `VOCAL_SETTING` row shows the horn, with its on or off state taken from
			// `vocalOn`.
			if (itemCodes[position].equals("VOCAL_SETTING")) {
				holder.vocalView.setVisibility(View.VISIBLE);
				if (vocalOn) {
					holder.vocalView.setBackgroundResource(DrawableIds.horn_on);
				} else {
					holder.vocalView.setBackgroundResource(DrawableIds.horn_off);
				}
			}

			// Item text is fitted into the screen width minus 10 dp, at 20 dp text, in the
			// subclass's color.
			DisplayUtil.setAutoTextWithColor(holder.titleView, itemNames[position], (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 10)),
					DisplayUtil.dpToPx(activity, 20), getItemTextColor());

			convertView.setContentDescription(itemNames[position]);
			return convertView;
		}

	}

	class MenuItemHolder {
		private TextView titleView;
		private ImageView vocalView;
	}

	/**
	 * These hooks are called from the constructor through `initViews`, and later from the adapter.
	 */
	protected abstract int getItemTextColor();

	protected abstract int getListBackground();

	protected abstract int getHeadBackground();

	protected abstract int getCloseButtonBackground();

	protected abstract int getAddButtonBackground();

	protected abstract int getItemBackground();

	/** The menu's view, to be shown in a popup. */
	public View getView() {
		return contentView;
	}
}
