/*
 * Lets the user tick products from the ItemSet argument into one of their stored custom groups and
 * sends the result to the server. onCreate loads the group ids, names and labels and picks the
 * group saved under the GID_ preference; onCreateView builds the action bar buttons, the group
 * picker and a two-column grid; onResume rebuilds checked and its snapshot from the group's stored
 * codes. Ticks update checked, editStocks and selectedCount, and every addition is capped by a
 * per-group limit. Finish, or a confirmed back, calls saveGroupItems only when checked differs
 * from snapshot; it builds kept and removed code lists, sends them, and on success saves locally
 * and leaves the screen. UI work after these steps is posted to handler as message codes.
 */
package com.drateto.function;

import config.ConfigManager;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import action.ActionHub;
import request.RequestBuilder;
import app.customlist.CustomListLimits;
import app.customlist.CustomListStore;
import app.customlist.CustomStockUtility;
import app.net.NetworkManager;
import dialog.DialogUtil;
import app.log.ErrorLogger;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import storage.PreferenceStore;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.ToastUtil;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.StyledDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddCustomListFragment extends BaseFragment {

	/**
	 * Holds the group picker so its item listener can dismiss it after a choice.
	 */
	private StyledDialog dialog;
	private final String tag = "AddCustomList";

	/**
	 * Read together by index: groupIds.get(i) is the id of the group named groupNames.get(i), and
	 * refreshGroupLabels relies on this pairing.
	 */
	protected ArrayList<String> groupNames, groupIds;
	/**
	 * newGroupNames holds the '@'-split stored group-name entries, which saveGroupItems joins
	 * again with '@'; groupLabels holds one "name (count)" label per group for the picker.
	 */
	protected String[] newGroupNames, groupLabels;
	/**
	 * groupId is the group being edited, and is also stored under the GID_ preference key so the
	 * next open starts on it.
	 */
	protected String currentGroupName, groupId;
	/**
	 * The offered products; index i here is index i in checked and the grid position of the same
	 * item.
	 */
	protected ArrayList<STKItem> stockItems;
	private CustomItemAdapter itemAdapter;

	private final boolean allowNewGroup = false;

	/**
	 * Static, so the last values read in onCreate are shared by every instance of this fragment.
	 */
	private static boolean isFutures = false;
	private static boolean isOption = false;

	private int selectedGroupIndex = 0;
	/**
	 * Set in onCreateView from the size of stockItems; it bounds every loop over checked.
	 */
	private int itemCount = 0;

	/**
	 * Cleared when a save or exit starts so a second tap does nothing; reset on failure, on
	 * timeout, on a refused confirmation and in onAddComplete.
	 */
	private boolean finishEnabled = true;
	private Button groupButton, selectAllButton, cancelAllButton;
	protected Bundle groupNameBundle;

	/**
	 * Starts from the stored count of the group, goes up on each tick and down on each untick, and
	 * is compared against the group's limit.
	 */
	protected int selectedCount = 0;

	private boolean dirty = false;
	private String newGroupName = "";
	/**
	 * checked is the current tick state per item; snapshot is the baseline from the last sync,
	 * which hasCheckChanges compares against.
	 */
	private boolean[] checked, snapshot;

	// save previous selected items.
	protected Bundle editStocks, itemPositions;

	/**
	 * Kept in fields so the server callback in saveGroupItems reads the same codes and time that
	 * were sent.
	 */
	private String updatedItemCodes, timeString;

	/**
	 * Message codes for handler; each case below either refreshes the grid, shows a toast, hides
	 * the progress dialog, or does a combination of these.
	 */
	private final int MSG_SELECT_GROUP = 0;
	private final int MSG_GROUP_SIZE_EXCEEDED = 1;
	private final int MSG_SHOW_TOAST = 2;
	private final int MSG_REFRESH_AND_HIDE = 3;
	private final int MSG_REFRESH = 4;
	private final int MSG_HIDE_AND_TOAST = 6;

	/**
	 * Built without a Looper argument, so messages run on the looper of the thread that creates
	 * the fragment. Only MSG_HIDE_AND_TOAST returns true; the other cases return false after doing
	 * their work.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Group ids made only of upper-case letters use the securities limit
			int MAX_SECURITIES_LIST_COUNT;
			Pattern p = Pattern.compile("^[A-Z]+$");
			// groupId must be set before any message arrives, because the limit is worked out from
			// it on every message.
			Matcher m = p.matcher(groupId);

			if (m.matches())
				MAX_SECURITIES_LIST_COUNT = CustomListLimits.maxSecuritiesListCount;
			else
				MAX_SECURITIES_LIST_COUNT = CustomListLimits.maxCustomListCount;

			switch (msg.what) {
			case MSG_SELECT_GROUP:

				PreferenceStore preferenceStore = new PreferenceStore(activity);
				preferenceStore.load();
				// Stores the picked position under this exact key, so the spelling of the key has
				// to stay the same wherever it is read.
				preferenceStore.putInt("AddCustonListSelectedGroup",
						selectedGroupIndex);

				groupButton.setText(groupLabels[selectedGroupIndex]);
				DisplayUtil.fitText(groupButton, currentGroupName,
						(int) (DisplayUtil.getScreenWidth(activity) / 3.0f),
						DisplayUtil.dpToPx(activity, 14));

				itemAdapter.notifyDataSetChanged();

				// Warns at once if the newly chosen group is already at its limit. For example, a
				// limit of 50 with 50 stored codes gives 51 > 50, so the warning shows.
				if (selectedCount + 1 > MAX_SECURITIES_LIST_COUNT)
					handler.sendEmptyMessage(MSG_GROUP_SIZE_EXCEEDED);

				break;
			case MSG_GROUP_SIZE_EXCEEDED:
				try {
					// The property is a format string with one numeric placeholder, which receives
					// the limit.
					ToastUtil.show(activity, String.format(
							properties.getProperty("CUSTOM_GROUP_SIZE_EXCEED_MAX"),
							MAX_SECURITIES_LIST_COUNT));
					itemAdapter.notifyDataSetChanged();
				} catch (Exception e) {

					e.printStackTrace();
				}

				break;
			case MSG_SHOW_TOAST:

				// A null obj shows an empty toast instead of failing.
				Toast.makeText(activity, msg.obj != null ? msg.obj.toString()
						: "", Toast.LENGTH_SHORT).show();
				loadingIndicator.dismissProgressDialog();

				break;
			case MSG_REFRESH_AND_HIDE:
				itemAdapter.notifyDataSetChanged();
				loadingIndicator.dismissProgressDialog();
				break;
			case MSG_REFRESH:
				itemAdapter.notifyDataSetChanged();
				break;
			case MSG_HIDE_AND_TOAST:
				loadingIndicator.dismissProgressDialog();

				Toast.makeText(activity,
						(msg.obj != null) ? msg.obj.toString() : "",
						Toast.LENGTH_SHORT).show();
				return true;
			}
			return false;
		}
	});

	/**
	 * Rebuilds the checked marks from the codes stored for groupId. resetChecked clears every mark
	 * first, and updateSnapshot copies the result as the baseline that hasCheckChanges compares
	 * against. checked must already hold itemCount entries. selectedCount comes from the stored
	 * count, so it includes stored codes not in stockItems. With no stored codes it is 0.
	 */
	private void syncCheckedState(boolean resetChecked,
			boolean updateSnapshot) {
		String[] stockCodes = CustomStockUtility.getGroupCodes(activity,
				groupId);
		if (resetChecked) {
			for (int k = 0; k < itemCount; k++) {
				checked[k] = false;
			}
		}
		if (stockCodes != null) {
			for (int i = 0; i < stockCodes.length; i++) {
				// Matches by code against every item, so an item whose code appears twice in
				// stockItems gets both entries ticked.
				for (int j = 0; j < itemCount; j++) {
					if (stockCodes[i].equals(stockItems.get(j).code)) {
						checked[j] = true;
					}
				}
			}
			if (updateSnapshot) {
				try {
					// A separate copy, so later ticks on checked do not move the baseline.
					snapshot = new boolean[checked.length];
					for (int i = 0; i < snapshot.length; i++)
						snapshot[i] = checked[i];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			selectedCount = CustomStockUtility.countSecurities(groupId);
		} else {
			selectedCount = 0;
			if (updateSnapshot && checked != null)
				snapshot = checked.clone();
		}
	}

	/**
	 * Routes onBackPressed through runOnUiThread so it runs on the UI thread whichever thread
	 * calls this, such as a server or cloud sync callback.
	 */
	private void navigateBack() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.onBackPressed();
			}
		});
	}

	/**
	 * Last step of a successful save. Clears the cached list names, re-enables the buttons, shows
	 * the completion toast and leaves the screen.
	 */
	private void onAddComplete() {
		clearListNameCache();
		finishEnabled = true;
		// names the checked products and the group, as the stock page's add popup does
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < itemCount; i++)
			if (checked[i]) names.append(names.length() > 0 ? "、" : "").append(stockItems.get(i).name);
		// The property takes the joined names and then the group name, in that order.
		ToastUtil.show(activity, String.format(properties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE", ""),
				names, groupItemStore.getGroupName(activity, groupId)));
		navigateBack();
	}

	/**
	 * Splits the group's codes into kept (updatedList) and removed (removedList) comma lists, then
	 * sends them. Example: stored "A,B"; items A, B, C at positions 0, 1, 2; the user unticks B
	 * and ticks C, so editStocks is {B:false, C:true}. The first loop keeps A (untouched) and
	 * removes B (touched and unticked), and the second loop appends C, giving updated "A,C," and
	 * removed "B,".
	 */
	private void saveGroupItems() {
		loadingIndicator.showProgressDialog();
		String[] stockCodes = CustomStockUtility.getGroupCodes(activity,groupId);
		StringBuilder updatedList = new StringBuilder();
		StringBuilder removedList = new StringBuilder();
		if (stockCodes != null) {
			for (int i = 0; i < stockCodes.length; i++) {
				// A stored code the user never touched is kept as it is, even if it is not among
				// the offered items.
				if (!editStocks.containsKey(stockCodes[i])) {
					updatedList.append(stockCodes[i]);
					updatedList.append(",");
				} else if (itemPositions.containsKey(stockCodes[i])
						&& itemPositions.containsKey(stockCodes[i])
						&& checked[itemPositions.getInt(stockCodes[i])]) {
					updatedList.append(stockItems.get(
							itemPositions.getInt(stockCodes[i])).code);
					updatedList.append(",");
				} else {
					removedList.append(stockItems.get(
							itemPositions.getInt(stockCodes[i])).code);
					removedList.append(",");
				}
			}
		}
		// The kept codes so far, as a set, so the next loop does not append a stored, ticked item
		// a second time.
		HashSet<String> itemSet = new HashSet<String>();
		String itemBuff = updatedList.toString();
		if (itemBuff.length() != 0)
			Collections.addAll(itemSet, itemBuff.split(","));

		for (int i = 0; i < itemCount; ++i) {
			// Ticked items not yet kept are the additions. An unticked item that was never touched
			// and is not already stored is also put in removedList.
			if (checked[i] && !itemSet.contains(stockItems.get(i).code)) {
				updatedList.append(stockItems.get(i).code);
				updatedList.append(",");
			} else if (!checked[i] && !editStocks.containsKey(stockItems.get(i).code)) {
				removedList.append(stockItems.get(i).code);
				removedList.append(",");
			}
		}
		// Converts the kept codes into the group's portfolio string; this value is what the
		// success path saves locally.
		updatedItemCodes = CustomStockUtility.buildPortfolioString(
				activity, groupId, updatedList.toString());
		timeString = AlertHelper
				.formatDateTimeOffset(NetworkManager.getInstance().timeDiff);
		StringBuilder buff = new StringBuilder();
		// Each stored group-name entry is followed by '@', so the joined text ends with '@' when
		// there are entries and is empty when there are none.
		if (newGroupNames != null) {
			for (String newName : newGroupNames) {
				buff.append(newName);
				buff.append("@");
			}
		} else {
			buff.append("");
		}
		// Uses '&', so both operands are always evaluated; editing is allowed only when the
		// resource flag is on and the user is not a guest.
		boolean canEditGroupName = activity.getResources().getBoolean(
				BoolRes.IsOpenEditGroupName)
				& !AppConfig.isGuest;
		newGroupName = AlertHelper.appendSuffix(canEditGroupName,
				updatedItemCodes, buff.toString());
		// When the dispatcher returns data for the group, that value replaces both the sent group
		// data and the codes saved on success.
		String group = ActionHub.dispatcher.resolveGroupData(newGroupName);
		if (group != null) {
			newGroupName = group;
			updatedItemCodes = group;
		}
		PublishTelegram addcus = PublishTelegram.getInstance();
		// An empty result is logged with the store's debug info and the raw stock data, but the
		// send still goes ahead.
		if (updatedItemCodes != null  && updatedItemCodes.equals("")) {
			Exception e = new Exception("Custom Empty : " + tag);
			ErrorLogger.log(e,groupItemStore.getDebugInfo() + ","
					+ CustomStockUtility.getStockData(activity).data);
		}
		// Returns at once; the callback reports the server answer later. A negative return means
		// the send did not start and is turned into an error toast below.
		int serverCode = addcus.send(
				"S",
				ConfigManager.getInstance().buildCustomListRequest(activity,
						getLoginId(), timeString, newGroupName,
						CustomStockUtility.getUnassignedCodes(activity, groupId, removedList.toString())),
				new QueryCallback() {
					@Override
					public void onResponse(QueryResult result) {
						if (result.isSuccess()) {
							// The local save, the database sync and the shared list refresh all
							// happen before the screen closes, so the next screen sees the new
							// group content.
							CustomStockUtility.updateAndSave(activity,
									timeString, updatedItemCodes, null);
							AlertHelper.syncStockListToDatabase(activity,
									timeString, updatedItemCodes);
							// Replaces the shared list's contents with this screen's items instead
							// of merging them.
							CustomListStore.stockItems.clear();
							if (stockItems != null && !stockItems.isEmpty()) {
								for (int i = 0; i < stockItems.size(); i++) {
									CustomListStore.stockItems.add(stockItems
											.get(i));
								}
							}
							boolean hasCloudSync = false ;
							// When a cloud sync starts, onAddComplete waits for its answer.
							if (activity instanceof CloudSyncHost) {
								hasCloudSync = ((CloudSyncHost) activity).requestSync(
										groupId, ICloudSyncListener.ActionType.Edit ,new ICloudSyncListener() {
											@Override
											public void onRegResponse(boolean success, String message) {
												onAddComplete();
											}
										});
							}
							// Without a cloud sync host, or when requestSync returns false, the
							// screen closes right away.
							if (!hasCloudSync) {
								onAddComplete();
							}
							// The group-updated notice is called after onAddComplete has been
							// called or handed to the cloud sync listener, and carries the group
							// name as it is stored now.
							ActionHub.dispatcher.onGroupUpdated(
									groupId, groupItemStore.getGroupName(activity, groupId));
						} else {
							finishEnabled = true;
							ToastUtil.show(activity, result.message);
							loadingIndicator.dismissProgressDialog();
						}
					}

					@Override
					public void onClosed() {
						finishEnabled = true;
						ToastUtil.show(activity,
								properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						loadingIndicator.dismissProgressDialog();
					}
				});
		if (serverCode < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, serverCode));
			loadingIndicator.dismissProgressDialog();
		}
	}

	/**
	 * Only when the name cache is on: drops the per-user and per-broker cached list names and the
	 * group's cached entry, so they are read fresh after the change.
	 */
	private void clearListNameCache() {
		if (true == AppConfig.isNameCacheEnabled) {
			PrefUtil.remove(activity, "LIST_STK_NAME_"
					+ AppConfig.userId + "_"
					+ AppConfig.brokerId);
			groupItemStore.removeGroup(activity,
					groupId);
		}
	}

	/**
	 * Protected, so a subclass can supply a different id for the request.
	 */
	protected String getLoginId() {
		return AppConfig.userId;

	}

	/**
	 * A null checked means there are no items, so nothing can have changed. A missing baseline
	 * counts as a change. Otherwise one differing entry is enough: snapshot [T,F] against checked
	 * [T,T] gives true.
	 */
	public boolean hasCheckChanges() {
		if (checked == null)
			return false;
		if (snapshot == null)
			return true;
		boolean dirty = false;

		for (int i = 0; i < snapshot.length; i++) {
			if (snapshot[i] != checked[i]) {
				dirty = true;
				break;
			}
		}
		return dirty;
	}

	/**
	 * Builds "name (count)" labels, for example "Tech (12)". groupLabels must hold at least
	 * groupNames.size() entries, as it does when onCreate sizes it from groupNames.
	 */
	protected void refreshGroupLabels() {
		for (int i = 0; i < groupNames.size(); i++) {
			groupLabels[i] = String.format("%s (%s)", groupNames.get(i),
					String.valueOf(CustomStockUtility.countSecurities(groupIds
							.get(i))));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		properties = ConfigLoader.getProperties(activity);
		properties = ConfigLoader.getProperties(activity);

		// Arguments must already be present; a missing key reads as false.
		this.isFutures = arguments.getBoolean("isFutures");
		this.isOption = arguments.getBoolean("isOption");

		String addFuturesAndOption = properties.getProperty(
				"ADD_FUTURES_AND_OPTION", "Y");
		Boolean flag;

		// The default "Y" applies when the key is missing and lists every group type. The DRATETO
		// type is used only when this is off and the futures or option flag is set.
		if (addFuturesAndOption.equals("Y")) {
			flag = true;
		} else {
			flag = false;
		}

		// On a fresh start, lists, labels and state are built from the store; on restore, they are
		// read back under the keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			if (flag) {
				groupNames = groupItemStore
						.listCodes(activity, EnumSet.CustomListType.ALL);
			} else if (this.isFutures || this.isOption) {
				groupNames = groupItemStore
						.listCodes(activity,
								EnumSet.CustomListType.DRATETO);
			} else {
				groupNames = groupItemStore
						.listCodes(activity, EnumSet.CustomListType.ALL);
			}

			if (groupLabels == null)
				groupLabels = new String[groupNames.size()];

			if (stockItems == null)
				stockItems = new ArrayList<STKItem>();

			if (flag) {
				groupNameBundle = groupItemStore.getBundle(
						activity, EnumSet.CustomListType.ALL);
				groupIds = groupItemStore.listGroups(activity, EnumSet.CustomListType.ALL);
			} else if (this.isFutures || this.isOption) {
				groupNameBundle = groupItemStore.getBundle(
						activity, EnumSet.CustomListType.DRATETO);
				groupIds = groupItemStore.listGroups(activity, EnumSet.CustomListType.DRATETO);
			} else {
				groupNameBundle = groupItemStore.getBundle(
						activity, EnumSet.CustomListType.ALL);
				groupIds = groupItemStore.listGroups(activity, EnumSet.CustomListType.ALL);
			}

			groupId = PrefUtil.getString(
					activity, "GID_"
							+ AppConfig.userId + "_"
							+ AppConfig.brokerId);

			// An id missing from the current list, including one from a different group type,
			// falls back to the first group.
			if (!groupIds.contains(groupId)) {
				groupId = groupIds.get(0);
			}

			CustomStockData data = CustomStockUtility.getStockData(activity);

			if (CustomStockUtility.canEditGroupName(activity)) {
				// Each entry has the form "name<id>:<url-encoded name>". For group 3 the entry
				// "name3:My%20List" with 5 stored codes gives "My List (5)". When decoding fails,
				// the bundle label set just before the try is kept; when no entry matches,
				// currentGroupName stays unset and onCreateView falls back to the picker label.
				this.newGroupNames = data.getGroupNameData(false).split("@");
				for (int i = 0; i < newGroupNames.length; i++) {
					if (newGroupNames[i].contains("name" + groupId + ":")) {
						int startIndex = newGroupNames[i].indexOf(":");
						currentGroupName = String.format("%s (%s)",
								groupNameBundle.getString(groupId),
								String.valueOf(CustomStockUtility.countSecurities(groupId)));
						try {
							currentGroupName = String.format(
									"%s (%s)",
									URLDecoder.decode(newGroupNames[i]
											.substring(startIndex + 1,
													newGroupNames[i].length()),
											"UTF-8"),
									String.valueOf(CustomStockUtility.countSecurities(groupId)));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				currentGroupName = String.format("%s (%s)",
						groupNameBundle.getString(groupId),
						String.valueOf(CustomStockUtility.countSecurities(groupId)));
			}

			refreshGroupLabels();

			// Starts the count from the stored codes; ticks in the grid then move it up or down.
			selectedCount = CustomStockUtility.countSecurities(groupId);

			if (editStocks == null)
				editStocks = new Bundle();

			if (itemPositions == null)
				itemPositions = new Bundle();

		} else {
			groupNames = savedInstanceState.getStringArrayList("groupNames");
			groupLabels = savedInstanceState.getStringArray("items");
			newGroupNames = savedInstanceState
					.getStringArray("newGroupNames");
			stockItems = STKItem.parseList(savedInstanceState
					.getString("ItemSetString"));
			groupNameBundle = savedInstanceState
					.getBundle("mCustomGroupName");
			groupIds = savedInstanceState.getStringArrayList("groupIDs");
			groupId = savedInstanceState.getString("gid");
			currentGroupName = savedInstanceState
					.getString("currentGroupName");
			selectedCount = savedInstanceState.getInt("currentGroupSize");
			editStocks = savedInstanceState.getBundle("editStk");
			itemPositions = savedInstanceState.getBundle("itemPosition");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState == null) {
			// Maps each code to its index for saveGroupItems. With duplicate codes, the later
			// index wins.
			if (arguments.containsKey("ItemSet")) {
				stockItems = arguments.getParcelableArrayList("ItemSet");
				itemCount = stockItems.size();
				for (int i = 0; i < itemCount; i++) {
					itemPositions.putInt(stockItems.get(i).code, i);
				}
			} else {
				itemCount = 0;
			}
		} else {
			if (savedInstanceState.containsKey("ItemSet")) {
				stockItems = savedInstanceState.getParcelableArrayList("ItemSet");
				itemCount = stockItems.size();
				for (int i = 0; i < itemCount; i++) {
					itemPositions.putInt(stockItems.get(i).code, i);
				}
			} else {
				// No parcelable list, so the count comes from the list that onCreate rebuilt from
				// ItemSetString.
				itemCount = stockItems == null ? 0 : stockItems.size();
			}
		}

		finishEnabled = true;

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);

		View view = inflater.inflate(
				LayoutIds.actionbar_normal_v3, container, false);
		TextView tv = (TextView) view.findViewWithTag("Text");
		tv.setText(properties
				.getProperty("ADD_CUSTOM_LIST_TITLE", "加入自選"));
		Button btn = (Button) view.findViewWithTag("BtnLeft");
		btn.setText(properties.getProperty("BACK", "返回"));
		btn.setOnClickListener(new View.OnClickListener() {

			// Back button: with changes, asks whether to save first. YES saves unless the
			// dispatcher refuses through confirmSave, in which case the buttons are re-enabled. NO
			// leaves without saving.
			@Override
			public void onClick(View v) {
				if (finishEnabled) {
					finishEnabled = false;
					if (checked != null) {
						if (hasCheckChanges()) {
							if (properties == null)
								properties = ConfigLoader
										.loadMessages(activity);
							DialogUtil.createConfirmDialog(
									activity,
									android.R.drawable.ic_dialog_alert,
									properties.getProperty("MSG_NOTIFICATION"),
									properties.getProperty("ADD_CUSTOM_CONFIRM_ADD_CUSTOMER"),
									properties.getProperty("YES"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

                                            if(ActionHub.dispatcher != null){
                                                if(!ActionHub.dispatcher.confirmSave(groupId,null,  stockItems.toArray(new STKItem[stockItems.size()]))){
                                                    finishEnabled = true;
                                                }else{
                                                    saveGroupItems();
                                                }
                                            }else{
                                                saveGroupItems();
                                            }
											dialog.dismiss();
										}
									},
									properties.getProperty("NO"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											activity.onBackPressed();
										}
									}).show();
						} else {
							activity.onBackPressed();
						}
					} else {
						activity.onBackPressed();
					}
				}
			}
		});
		Button btn2 = (Button) view.findViewWithTag("BtnRight");
		btn2.setVisibility(View.VISIBLE);
		btn2.setText(properties.getProperty("FINISH", "完成"));
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finish button: saves only when ticks differ from the baseline, otherwise leaves.
				// A refusal from confirmSave re-enables the buttons and stays on the screen.
				if (finishEnabled) {
					finishEnabled = false;
					if (checked != null) {
						if (hasCheckChanges()) {
                            if(ActionHub.dispatcher != null){
                                if(!ActionHub.dispatcher.confirmSave(groupId,null,  stockItems.toArray(new STKItem[stockItems.size()]))){
                                    finishEnabled = true;
                                    return;
                                }
                            }
							saveGroupItems();
						} else {
							activity.onBackPressed();
							finishEnabled = true;
						}
					} else {
						activity.onBackPressed();
						finishEnabled = true;
					}
				}
			}
		});

		getSupportActionBar().setCustomView(view);

		View viewFrag = inflater.inflate(
				LayoutIds.fragment_add_custom_list, container, false);
		groupButton = (Button) viewFrag
				.findViewById(IdRes.add_custom_list_group_btn);
		Drawable d = activity.getResources().getDrawable(
				DrawableIds.btn_more_down_normal);
		d.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 15),
				(int) DisplayUtil.dpToPx(activity, 15));
		groupButton.setCompoundDrawables(null, null, d, null);
		groupButton.setTextColor(Color.WHITE);

		// Fall back to the label of the current group when no name is set yet
		if (TextUtils.isEmpty(currentGroupName)
				&& groupIds.indexOf(groupId) < groupLabels.length
				&& groupIds.contains(groupId)) {
			currentGroupName = groupLabels[groupIds.indexOf(groupId)];
		}

		DisplayUtil.fitText(groupButton, currentGroupName,
				(int) (DisplayUtil.getScreenWidth(activity) / 3.0f),
				DisplayUtil.dpToPx(activity, 14));
		groupButton.setAllCaps(false);
		groupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog = DialogUtil.createListDialog(
								activity,
								properties.getProperty("CUSTOMER_GROUP_MENU", ""),
								groupLabels,
								true,
								new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										// Labels are refreshed so the counts are current, but the
										// list already on screen was built from the earlier
										// labels.
										refreshGroupLabels();
										selectedGroupIndex = position;
										groupId = groupIds.get(selectedGroupIndex);
										PrefUtil.putString(
												activity, "GID_"
														+ AppConfig.userId + "_"
														+ AppConfig.brokerId,
												groupId);
										// The button gets the plain name without the count suffix.
										currentGroupName = groupNames
												.get(selectedGroupIndex);

										// Ticks are rebuilt for the new group and become its
										// baseline, so switching groups alone does not count as a
										// change.
										syncCheckedState(true, true);
										handler.sendEmptyMessage(MSG_SELECT_GROUP);

										dialog.dismiss();
									}
								});
				dialog.show();
			}
		});

		selectAllButton = (Button) viewFrag
				.findViewById(IdRes.add_custom_list_selectall_btn);
		selectAllButton.setTextColor(Color.WHITE);
		DisplayUtil.fitText(selectAllButton, properties
				.getProperty("ADD_CUSTOM_SELECT_ALL", "全部選取"),
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
				DisplayUtil.dpToPx(activity, 14));
		selectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts again from the group's stored ticks without moving the baseline, then
				// ticks items in order until the limit. Example: a limit of 50 with selectedCount
				// 48 and three unticked items ticks two (49, then 50); the third gives 51 > 50, so
				// the warning is posted and the loop stops.
				syncCheckedState(true, false);
				if (stockItems == null || itemCount <= 0)
					return;
				for (int k = 0; k < itemCount; k++) {
					if (!checked[k]) {

						int MAX_SECURITIES_LIST_COUNT;

						Pattern p = Pattern.compile("^[A-Z]+$");  
				        Matcher m = p.matcher(groupId);  
				        if(m.matches())
	                		MAX_SECURITIES_LIST_COUNT = CustomListLimits.maxSecuritiesListCount;
	                	else
	                		MAX_SECURITIES_LIST_COUNT = CustomListLimits.maxCustomListCount;
				        
						if (selectedCount + 1 > MAX_SECURITIES_LIST_COUNT) {
							handler.sendEmptyMessage(MSG_GROUP_SIZE_EXCEEDED);
							break;
						} else {
							selectedCount++;
							checked[k] = true;
						}
					}
					// Every item visited is recorded as touched, so saveGroupItems applies its
					// state instead of the stored one.
					editStocks.putBoolean(stockItems.get(k).code, checked[k]);
				}
				dirty = true;
				handler.sendEmptyMessage(MSG_REFRESH);
			}
		});

		cancelAllButton = (Button) viewFrag
				.findViewById(IdRes.add_custom_list_cancelall_btn);
		cancelAllButton.setTextColor(Color.WHITE);
		DisplayUtil.fitText(cancelAllButton, properties
				.getProperty("ADD_CUSTOM_CANCEL_ALL", "全部取消"),
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
				DisplayUtil.dpToPx(activity, 14));
		cancelAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (stockItems == null || itemCount <= 0)
					return;

					// Only ticked items lower the count. Stored codes that are not in stockItems
					// stay counted, so the count can remain above zero.
					for (int k = 0; k < itemCount; k++) {
						if (checked[k])
							selectedCount -= 1;
						checked[k] = false;
						editStocks.putBoolean(stockItems.get(k).code, checked[k]);
					}
				dirty = true;
				handler.sendEmptyMessage(MSG_REFRESH);
			}
		});

		GridView gridView = (GridView) viewFrag
				.findViewById(IdRes.add_custom_list_gridiew);
		gridView.requestFocus();
		gridView.setNumColumns(2);
		gridView.setClipChildren(false);

		itemAdapter = new CustomItemAdapter();
		gridView.setAdapter(itemAdapter);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setSelector(DrawableIds.null_list_selector);
		return viewFrag;
	}

	/**
	 * Only calls through to the parent.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Hardware back follows the same confirm flow as the back button but without the finishEnabled
	 * guard, and always consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (checked != null) {
				if (hasCheckChanges()) {
					DialogUtil.createConfirmDialog(
									activity,
									android.R.drawable.ic_dialog_alert,
									properties.getProperty("MSG_NOTIFICATION"),
									properties.getProperty("ADD_CUSTOM_CONFIRM_ADD_CUSTOMER"),
									properties.getProperty("YES"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
                                            if(ActionHub.dispatcher != null){
                                                // When the dispatcher refuses, the dialog just
                                                // closes and the screen stays open.
                                                if(ActionHub.dispatcher.confirmSave(groupId, null , stockItems.toArray(new STKItem[stockItems.size()]))){
                                                    saveGroupItems();
                                                }
                                            }else {
                                                saveGroupItems();
                                            }
											dialog.dismiss();
										}
									},
									properties.getProperty("NO"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											activity.onBackPressed();
										}
									}).show();
				} else {
					activity.onBackPressed();
				}
			} else {
				activity.onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// checked is rebuilt from the stored codes on every resume and becomes the new baseline,
		// so ticks held only in checked are replaced by the stored state. With no items, checked
		// stays null and the buttons simply leave.
		loadingIndicator.showProgressDialog();
		if (stockItems != null && itemCount > 0) {
			checked = new boolean[itemCount];
			syncCheckedState(false, true);
		}
		// Refreshes the grid and hides the progress dialog shown above.
		handler.sendEmptyMessage(MSG_REFRESH_AND_HIDE);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Caches the checkbox lookup so a recycled row skips findViewById.
	 */
	private class ItemViewHolder {
		DratetoCheckBox checkBox;
	}

	/**
	 * checked and snapshot are not saved here; onResume rebuilds both after a restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("groupNames", groupNames);
		outState.putStringArray("items", groupLabels);
		outState.putStringArray("newGroupNames", newGroupNames);
		outState.putString("ItemSetString", STKItem.serialize(stockItems));
		outState.putBundle("mCustomGroupName", groupNameBundle);
		outState.putStringArrayList("groupIDs", groupIds);
		outState.putString("gid", groupId);
		outState.putString("currentGroupName", currentGroupName);
		outState.putInt("currentGroupSize", selectedCount);
		outState.putBundle("editStk", editStocks);
		outState.putBundle("itemPosition", itemPositions);
	}

	private class CustomItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return stockItems == null ? 0 : stockItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows read their data from stockItems directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ItemViewHolder holder = null;
			if (view == null) {
				holder = new ItemViewHolder();
				view = activity.getLayoutInflater().inflate(
						LayoutIds.item_list_add_custom_list,
						parent, false);
				holder.checkBox = (DratetoCheckBox) view
						.findViewById(IdRes.add_custom_checkbox);
				holder.checkBox.setHeight((int) DisplayUtil
						.dpToPx(activity, 48));
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// The tag carries the code and the id carries the position, so the click listener
			// finds the right entry even after the view is recycled for another row.
			holder.checkBox.setTag(stockItems.get(position).code);
			holder.checkBox.setId(position);
			holder.checkBox.setChecked(false);

			// An item with errorText shows "name,errorText" in red within half the screen width
			// minus 30dp.
			if (stockItems.get(position).errorText != null) {
				holder.checkBox
						.setText(stockItems.get(position).name + ","
								+ stockItems.get(position).errorText);
				String txt = String.format("%s,%s",
						stockItems.get(position).name,
						stockItems.get(position).errorText);
				DisplayUtil.fitColoredText(
						holder.checkBox,
						txt,
						(int) (DisplayUtil.getScreenWidth(activity) / 2.0f - DisplayUtil
								.dpToPx(activity, 30)),
						DisplayUtil.dpToPx(activity, 18), Color.RED);
			} else {
				String item = String.format("%s",
						stockItems.get(position).name);
				if (stockItems.get(position).marketType == null) {
					item = String
							.format("%s", stockItems.get(position).name);
				} else if (stockItems.get(position).marketType.equals("01")
						|| stockItems.get(position).marketType.equals("02")
						|| stockItems.get(position).marketType.equals("06")) {
					item = String.format("%s (%s)",
							stockItems.get(position).name,
							stockItems.get(position).code);
				} else if (stockItems.get(position).marketType.equals("11")
						|| stockItems.get(position).marketType.equals("12")
						|| stockItems.get(position).marketType.equals("13")) {
					item = String
							.format("%s", stockItems.get(position).code);
				}
				DisplayUtil.fitColoredText(
						holder.checkBox,
						item,
						(int) (DisplayUtil.getScreenWidth(activity) / 2.0f - DisplayUtil
								.dpToPx(activity, 30)),
						DisplayUtil.dpToPx(activity, 18), Color.WHITE);
			}
			// Set after the text so the row shows the current tick state, not the false value set
			// earlier in the bind.
			holder.checkBox.setChecked(checked[position]);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dirty = true;
					checked[v.getId()] = !checked[v.getId()];
					editStocks.putBoolean(v.getTag().toString(),
							checked[v.getId()]);

					if (checked[v.getId()])
						selectedCount++;
					else
						selectedCount--;

					int MAX_SECURITIES_LIST_COUNT;

					Pattern p = Pattern.compile("^[A-Z]+$");  
			        Matcher m = p.matcher(groupId);  
			        if(m.matches())
                		MAX_SECURITIES_LIST_COUNT = CustomListLimits.maxSecuritiesListCount;
                	else
                		MAX_SECURITIES_LIST_COUNT = CustomListLimits.maxCustomListCount;
					
					// A tick that takes the count over the limit is undone at once. Example: with
					// a limit of 20 and a count of 20, a tick makes 21 > 20, so the count goes
					// back to 20, the item is unticked and the warning toast shows.
					if (selectedCount > MAX_SECURITIES_LIST_COUNT) {
						selectedCount--;
						checked[v.getId()] = false;
						editStocks.putBoolean(v.getTag().toString(),
								checked[v.getId()]);
						handler.sendEmptyMessage(MSG_GROUP_SIZE_EXCEEDED);
					}
				}
			});
			return view;
		}
	}

}
