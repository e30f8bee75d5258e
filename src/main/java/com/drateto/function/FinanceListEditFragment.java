/*
 * Edits one watch-list group on two ViewPager pages. Page 0 lists the group's codes for drag
 * reordering, multi-select removal, per-item speech toggles and a news toggle. Page 1 lists the
 * same codes with their alert-condition counts and a per-item alert delete. Both pages read the
 * shared groupItemCodes array, the groupItemData bundle of STKItem values and the alertData bundle
 * of condition lists keyed by code. Network callbacks post what-codes to messageHandler, which
 * updates alertData or starts saveGroupEdits. Alert data is loaded on resume and reloaded after
 * each successful condition change.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import auth.AuthorizeManager;
import action.ActionHub;
import dialog.DialogUtil;
import listener.AddCustomListener;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import app.popup.BaseCustomAddView;
import app.popup.ListenerView;
import request.RequestBuilder;
import app.ui.CustomStockChecker;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import theme.ThemeColors2;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.PushConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchCallback;
import com.drateto.variable.object.StockRow2;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.TouchInterceptorListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Extends BaseFragment, which supplies the activity, arguments, loadingIndicator, language and
 * config properties, and the group stores used here. All editing state lives in fields and Bundles
 * so that onSaveInstanceState can write it out and onCreate can read it back.
 */
public class FinanceListEditFragment extends BaseFragment {
	private View actionBarView, rootView;
	private String groupId;
	private String groupName;
	/**
	 * Holds the group's codes in display and save order. A single empty string stands for an empty
	 * group, and both adapters then report zero rows. A drag reorders the array in place, while an
	 * add or a successful save replaces it with a new array.
	 */
	String[] groupItemCodes;
	/**
	 * Maps each code to its STKItem. Every code in groupItemCodes needs an entry, because both
	 * getView methods and the alert row click cast the value and read its marketType without a
	 * null check.
	 */
	private Bundle groupItemData;
	/**
	 * Maps each code to a list of condition Bundles carrying ConditionType, ConditionValue and
	 * ConditionCount strings. Each MSG_LOAD replaces the whole bundle, delete-all empties it, and
	 * a single-item delete removes one key.
	 */
	private Bundle alertData;
	/**
	 * Maps a code to a boolean for rows ticked for removal. Unticking stores false rather than
	 * removing the key, so saveGroupEdits checks the value as well as the key.
	 */
	private Bundle deleteSelection;
	/**
	 * Holds the codes whose speech flag is on. The presence of a key, not its value, marks a code
	 * as on, and the bundle's size is what gets checked against TTS_Max_Limit.
	 */
	private Bundle hornSelection;

	private EditListAdapter editAdapter;
	private AlertListAdapter alertAdapter;
	private TouchInterceptorListView editListView;
	private ListView alertListView;
	private LinearLayout dotLayout;
	/**
	 * The current page: 0 is the edit page and 1 is the alert page. It is restored from saved
	 * state so the title, the dots, the delete-all button and the pager all start on the same
	 * page.
	 */
	private int currentPage;
	private SwitchButton ttsSwitch, alertSwitch;
	/**
	 * Holds the global speech setting as it was when the fragment was first created. It survives
	 * restore, so ttsJustEnabled is only raised when speech ends up on after having started off.
	 */
	private boolean initialTtsEnabled;
	private ViewPager pageViewPager;
	private Button deleteAllButton;
	private PopupWindow popupWindow;
	/**
	 * What-codes for messageHandler. Each case there documents what its message does.
	 */
	private final int MSG_LOAD = 0;
	private final int MSG_CLEAR_ALL = 3;
	private final int MSG_DELETE_ITEM = 4;
	private final int MSG_RELOAD_OR_BACK = 5;
	private final int MSG_SAVE_AND_BACK = 6;
	private final int MSG_DELETE_SELECTED = 7;
	/**
	 * groupKey is the group string sent to the server by saveGroupEdits, and savedGroupKey is the
	 * form stored locally once the save succeeds. Both are overwritten when ActionHub resolves
	 * replacement group data.
	 */
	private String groupKey = "", savedGroupKey = "";
	private String[] groupIdList;
	/**
	 * editedFlag is set by a checkbox tap, a drag or the select-all header, and it gates both the
	 * save-on-back and the delete button. needsRefresh starts true so the first onResume loads
	 * alerts, and onDestroyView sets it again so a recreated view reloads them.
	 */
	private boolean editedFlag = false, needsRefresh = true;
	/**
	 * The scroll position and top offset shared by both lists. It keeps the two pages aligned and
	 * restores them when the views are rebuilt.
	 */
	private int listScrollPosition = 0, listScrollOffset = 0;
	/**
	 * Filled by saveGroupEdits from AlertHelper.formatDateTimeOffset of the network time
	 * difference. The same value is then passed to the request, to groupStore.updateGroup and to
	 * the database sync.
	 */
	private String accountId = "";
	/**
	 * requestBusy is true from the start of a save until its response, closure or send failure,
	 * which blocks a second save. saveCompleted decides whether MSG_RELOAD_OR_BACK leaves the
	 * screen (false) or stays and refreshes (true).
	 */
	private boolean requestBusy = false, saveCompleted = false;
	private boolean isRestored;
	/**
	 * Handed to the trade popup as its search callback. Only a selection does anything;
	 * onItemAction always returns false.
	 */
	private SearchCallback itemPickerListener = new SearchCallback() {
		@Override
		public boolean onItemAction(STKItem stkItem, StockRow2 stockRow2, int viewType) {
			return false;
		}

		@Override
		public void onItemSelected(STKItem stkItem, int viewType) {
			// Closes the picker before the add flow starts, so only the add view stays on screen.
			popupWindow.dismiss();
			StockPopup.addCustomItem(activity, loadingIndicator, arguments, stkItem, false);
			// The add result comes back through a listener registered with the static
			// BaseCustomAddView setter, not as a return value of addCustomItem.
			BaseCustomAddView.setOnAddCustomListener(new AddCustomListener() {
				@Override
				public void onCustomAdded(String groupId, int viewType, STKItem stkItem, String Code, String subIndustry) {
					// Appends the item only when the add went to the group being edited; additions
					// to any other group leave this screen unchanged.
					if (FinanceListEditFragment.this.groupId.equals(groupId)) {
						// A group of one empty string counts as zero items. For example, [""]
						// becomes a new array of length 1 holding just the new code, while
						// ["A","B"] becomes ["A","B","C"] when C is added.
						int itemCount = (FinanceListEditFragment.this.groupItemCodes.length == 1
								&& FinanceListEditFragment.this.groupItemCodes[0].isEmpty())
								? 0 : FinanceListEditFragment.this.groupItemCodes.length;
						String[] tempGroupItemCodes = FinanceListEditFragment.this.groupItemCodes;
						FinanceListEditFragment.this.groupItemCodes = new String[itemCount + 1];
						// Copies the old codes in order and puts the new code in the last slot, so
						// existing order and selections keyed by code are kept.
						for (int i = 0; i < FinanceListEditFragment.this.groupItemCodes.length; i++) {
							if (i == FinanceListEditFragment.this.groupItemCodes.length - 1) {
								FinanceListEditFragment.this.groupItemCodes[i] = stkItem.code;
							} else {
								FinanceListEditFragment.this.groupItemCodes[i] = tempGroupItemCodes[i];
							}
						}
						// Stores the STKItem under its code, since the adapters read each row's
						// item from groupItemData by code.
						FinanceListEditFragment.this.groupItemData.putParcelable(stkItem.code, stkItem);

						// The thread that delivers this callback is not fixed here, so the adapter
						// refresh is posted to the UI thread, where adapters must be notified.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								editAdapter.notifyDataSetChanged();
								alertAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
	};

	/**
	 * Delete all button
	 */
	private View.OnClickListener deleteAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Asks for confirmation first, then deletes the alert conditions of every code in the
			// group with a single request.
			DialogUtil.createBuilder(activity).setTitle(ConfigLoader.getLanguageProperties(activity).getProperty("MSG_NOTIFICATION",
					""))
					.setMessage(ConfigLoader.getLanguageProperties(activity).
					getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL_HINT", ""))
					.setPositiveButton(ConfigLoader.getLanguageProperties(activity).getProperty("DIALOG_OK",
					""), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							int result;
							loadingIndicator.showProgressDialog();
							// Joins all codes with a trailing comma; for example, [A,B] becomes
							// "A,B,". An empty group sends the single empty code followed by a
							// comma.
							StringBuilder codes = new StringBuilder();
							for (String code : groupItemCodes) {
								codes.append(code).append(",");
							}

							// A negative return from send is treated as a send failure below, with
							// an error toast and the progress dialog closed; otherwise the
							// listener handles the outcome.
							result = PublishTelegram.getInstance().send(RequestBuilder.getInstance().deleteAlerts(codes.toString(), AuthorizeManager.userId), new PacketListener() {
								@Override
								public void onResponse(TelegramResponse telegramResponse) {
									String errCode = ParserTelegram.getErrorCode(telegramResponse.data);
									// Success needs status 0, subStatus 0 and error code "000".
									// Any failure other than code "005" shows the server message,
									// and the progress dialog is closed in every case.
									if (telegramResponse.status == 0 && telegramResponse.subStatus == 0 && errCode.equals("000")) {
										// The local alertData is cleared through the handler, so
										// the adapters and the delete-all state update in one
										// place.
										messageHandler.sendEmptyMessage(MSG_CLEAR_ALL);
									} else if (!errCode.equals("005")) {
										ToastUtil.show(activity, telegramResponse.message);
									}
									loadingIndicator.dismissProgressDialog();
								}

								@Override
								public void onClosed() {
									ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									loadingIndicator.dismissProgressDialog();
								}
							});
							if (result < 0) {
								ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
								loadingIndicator.dismissProgressDialog();
							}
						}
					}).setNegativeButton(ConfigLoader.getLanguageProperties(activity).getProperty("DIALOG_CANCEL",
					""), null).show();
		}
	};

	/**
	 * Always has exactly two pages, and each page view is built fresh by createPageView.
	 */
	private PagerAdapter pageAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// Building a page also reassigns the list view and adapter fields for that page, so
			// the latest instantiated page is the one the rest of the fragment talks to.
			View layout = createPageView(collection, position);
			collection.addView(layout);
			return layout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE tells ViewPager that no existing page keeps its position, so
			// any pager data change rebuilds both pages.
			return POSITION_NONE;
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The chosen page drives the delete-all button, the edit controls bar, the dots and
			// the title. The delete-all button is visible only on the alert page, and the edit bar
			// only on the edit page.
			currentPage = position;

			deleteAllButton.setVisibility(currentPage == 1 ? View.VISIBLE : View.INVISIBLE);
			LinearLayout layout = (LinearLayout) rootView.findViewById(IdRes.androidcht_ui_finance_edit_layout);
			layout.setVisibility(currentPage == 1 ? View.INVISIBLE : View.VISIBLE);
			updatePageDots(currentPage);
			TextView text = (TextView) actionBarView.findViewById(IdRes.text);
			text.setText(currentPage == 0
					? groupName + " : " + languageProps.getProperty("FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", "")
					: groupName + " : " + languageProps.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the state comes from the fragment arguments. On restore it comes from
		// the keys written by onSaveInstanceState.
		if (savedInstanceState == null) {
			groupId = arguments.getString("Gid");
			groupName = arguments.getString("GroupName");
			groupItemCodes = arguments.getStringArray("GroupItemCode");
			groupItemData = arguments.getBundle("GroupItemData");
			alertData = new Bundle();
			deleteSelection = new Bundle();
			hornSelection = new Bundle();
			currentPage = 0;
			// Seeds hornSelection from the speech flags stored per group and code, so the horn
			// icons show what CustomStockChecker already holds.
			if (groupItemCodes != null) {
				for (String code : groupItemCodes) {
					if (CustomStockChecker.isTtsOn(activity,
							groupId, code)) {
						hornSelection.putBoolean(code, true);
					}
				}
			}
			isRestored = false;
			initialTtsEnabled = AppConfig.ttsEnabled;
		} else {
			// The title is read back under "TitleName", the key onSaveInstanceState uses, whereas
			// first creation reads "GroupName" from the arguments.
			groupId = savedInstanceState.getString("Gid");
			groupName = savedInstanceState.getString("TitleName");
			groupItemCodes = savedInstanceState.getStringArray("GroupItemCode");
			groupItemData = savedInstanceState.getBundle("GroupItemData");
			alertData = savedInstanceState.getBundle("AlertData");
			deleteSelection = savedInstanceState.getBundle("DeleteSet");
			hornSelection = savedInstanceState.getBundle("HornSet");
			currentPage = savedInstanceState.getInt("Page");
			initialTtsEnabled = savedInstanceState.getBoolean("InitialTts");
			isRestored = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		actionBarCustom = true;
		super.onCreateView(inflater, container, savedInstanceState);
		loadingIndicator.setBottomMenuEnabled(false);
		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);
		//ActionBar
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		TextView title;
		Button back;
		// Style 3 inflates a different action bar and finds its views by id; the other styles find
		// them by tag and also label the back button.
		if (AppConfig.uiStyle == 3) {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button,
					container, false);
			title = (TextView) actionBarView.findViewById(IdRes.text);
			back = (Button) actionBarView.findViewById(IdRes.left);
			back.setBackgroundResource(DrawableIds.btn_back_2);
			deleteAllButton = (Button) actionBarView.findViewById(IdRes.right);
		} else {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
			title = (TextView) actionBarView.findViewWithTag("Text");
			back = (Button) actionBarView.findViewWithTag("BtnLeft");
			back.setText(properties.getProperty("BACK", ""));
			deleteAllButton = (Button) actionBarView.findViewWithTag("BtnRight");
		}
		deleteAllButton.setBackgroundResource(SkinUtility.resolve(ThemeColors2.secondaryButtonBackground));
		// The delete-all button sits in the action bar but only applies to the alert page, so it
		// is hidden while page 0 is shown.
		deleteAllButton.setVisibility(currentPage == 1 ? View.VISIBLE : View.INVISIBLE);
		deleteAllButton.setTextColor(SkinUtility.resolve(ThemeColors2.secondaryButtonText));
		deleteAllButton.setText(properties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL", ""));
		deleteAllButton.setOnClickListener(deleteAllClickListener);
		title.setText(currentPage == 0
				? groupName + " : " + properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", "")
				: groupName + " : " + properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When there are unsaved edits and no request is running, back saves and leaves
				// through MSG_SAVE_AND_BACK. editedFlag is cleared first, so a further tap before
				// the response goes straight back.
				if (editedFlag && !requestBusy) {
					editedFlag = false;
					messageHandler.sendEmptyMessage(MSG_SAVE_AND_BACK);
				} else {
					activity.onBackPressed();
				}
			}
		});
		getSupportActionBar().setCustomView(actionBarView);

		// Each switch label may use a quarter of the screen width and is shrunk to fit from an 18
		// dp font.
		int width = (int) DisplayUtil.getScreenWidth(activity) / 4;
		float fontSize = DisplayUtil.dpToPx(activity, 18);
		rootView = inflater.inflate(LayoutIds.fragment_finance_list_edit_manager_v3, container, false);

		//TTS
		TextView ttsTitle = (TextView) rootView.findViewWithTag("TextTTS");
		DisplayUtil.setAutoFitText(ttsTitle,
				properties.getProperty("FINANCE_LIST_MANAGER_EDIT_TTS", ""),
				width, fontSize);
		TextView alertTitle = (TextView) rootView.findViewWithTag("TextAlert");
		DisplayUtil.setAutoFitText(alertTitle,
				properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""),
				width, fontSize);
		Button addButton = (Button) rootView.findViewById(IdRes.androidcht_ui_finance_edit_confirm_button);
		addButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 40);
		addButton.setBackgroundResource(SkinUtility.resolve(ThemeColors2.primaryButtonBackground));
		addButton.setText(properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ADD", ""));
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the search popup with itemPickerListener and also registers an equivalent
				// callback with ListenerView. Either path appends the chosen item to
				// groupItemCodes when the add targets this group.
				popupWindow = StockPopup.showTradePopup(activity, loadingIndicator, arguments, itemPickerListener);
				ListenerView.setListener(new SearchCallback() {
					@Override
					public boolean onItemAction(STKItem stkItem, StockRow2 stockRow2, int viewType) {
						return false;
					}

					@Override
					public void onItemSelected(STKItem stkItem, int viewType) {
						popupWindow.dismiss();
						StockPopup.addCustomItem(activity, loadingIndicator, arguments, stkItem, false);
						BaseCustomAddView.setOnAddCustomListener(new AddCustomListener() {
							@Override
							public void onCustomAdded(String groupId, int viewType, STKItem stkItem, String Code, String subIndustry) {
								if (FinanceListEditFragment.this.groupId.equals(groupId)) {
									int itemCount = (FinanceListEditFragment.this.groupItemCodes.length == 1
											&& FinanceListEditFragment.this.groupItemCodes[0].isEmpty())
											? 0 : FinanceListEditFragment.this.groupItemCodes.length;
									String[] tempGroupItemCodes = FinanceListEditFragment.this.groupItemCodes;
									FinanceListEditFragment.this.groupItemCodes = new String[itemCount + 1];
									for (int i = 0; i < FinanceListEditFragment.this.groupItemCodes.length; i++) {
										if (i == FinanceListEditFragment.this.groupItemCodes.length - 1) {
											FinanceListEditFragment.this.groupItemCodes[i] = stkItem.code;
										} else {
											FinanceListEditFragment.this.groupItemCodes[i] = tempGroupItemCodes[i];
										}
									}
									FinanceListEditFragment.this.groupItemData.putParcelable(stkItem.code, stkItem);

									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											editAdapter.notifyDataSetChanged();
											alertAdapter.notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				});
			}
		});
		Button delButton = (Button) rootView.findViewById(IdRes.androidcht_ui_finance_edit_delete_button);
		delButton.setBackgroundResource(SkinUtility.resolve(ThemeColors2.secondaryButtonBackground));
		delButton.setText(properties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE", ""));
		delButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 40);
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion sends MSG_DELETE_SELECTED, which saves with saveCompleted true, so the
				// screen stays open after the ticked rows are removed. A tap does nothing unless
				// something has been edited and no save is running.
				if (editedFlag && !requestBusy) {
					messageHandler.sendEmptyMessage(MSG_DELETE_SELECTED);
				}
			}
		});
		// page indicator dots
		dotLayout = (LinearLayout) rootView.findViewWithTag("ViewDot");
		RelativeLayout.LayoutParams dotLayoutParams = (RelativeLayout.LayoutParams) dotLayout.getLayoutParams();
		dotLayoutParams.height = (int) DisplayUtil.dpToPx(activity, 14);
		dotLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		dotLayout.setLayoutParams(dotLayoutParams);
		// Adds exactly two 8 dp dots with 4 dp side and 2 dp vertical margins, one per pager page,
		// before updatePageDots highlights the current one.
		for (int i = 0; i < 2; i++) {
			ImageView dot = new ImageView(activity);
			dot.setBackgroundResource(DrawableIds.ic_dot_gray);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtil.dpToPx(activity, 8),
					(int) DisplayUtil.dpToPx(activity, 8));
			params.leftMargin = (int) DisplayUtil.dpToPx(activity, 4);
			params.rightMargin = (int) DisplayUtil.dpToPx(activity, 4);
			params.topMargin = (int) DisplayUtil.dpToPx(activity, 2);
			params.bottomMargin = (int) DisplayUtil.dpToPx(activity, 2);
			dotLayout.addView(dot, params);
		}
		updatePageDots(currentPage);

		//ActionBar
		TextView text = (TextView) actionBarView.findViewById(IdRes.text);
		text.setText(currentPage == 0
				? groupName + " : " + properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", "")
				: groupName + " : " + properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));

		//Switch
		ttsSwitch = (SwitchButton) rootView.findViewWithTag("SwitchTTS");
		// The speech switch reflects and writes the global AppConfig.ttsEnabled and the
		// REPORT_PRICE_ON preference, not a per-group setting.
		if (AppConfig.ttsEnabled) {
			ttsSwitch.turnOn();
		} else {
			ttsSwitch.turnOff();
		}
		ttsSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				// Set only when the switch is turned on and speech was off at creation. For
				// example, initial false and checked true gives true, while initial true and
				// checked true gives false.
				AppConfig.ttsJustEnabled = checked != initialTtsEnabled && checked;
				if (checked) {
					AppConfig.ttsEnabled = true;
					PrefUtil.putString(activity, "REPORT_PRICE_ON",
							"ON");
				} else {
					AppConfig.ttsEnabled = false;
					PrefUtil.putString(activity, "REPORT_PRICE_ON",
							"OFF");
				}
			}
		});
		alertSwitch = (SwitchButton) rootView.findViewWithTag("SwitchAlert");
		// The alert switch is shown only when the AlertSetting config is "Y", its default.
		// Otherwise both the label and the switch are removed from the layout.
		if (configProperties.getProperty("AlertSetting", "Y").equals("Y")) {
			boolean checked = true;
			// Starts checked and takes the enabled flag of the first push item of type "02", so a
			// list without such an item shows the switch on.
			for (PushConfig.PushItem item : PushConfig.getInstance().getItems()) {
				if (item.type.equals("02")) {
					checked = item.enabled;
					break;
				}
			}
			if (checked) {
				alertSwitch.turnOn();
			} else {
				alertSwitch.turnOff();
			}
			alertSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
				@Override
				public void onCheckedChanged(boolean checked) {
					// Turning on takes effect at once for every "02" item and saves the push
					// settings. Turning off goes through a dialog instead.
					if (checked) {
						for (PushConfig.PushItem item : PushConfig.getInstance().getItems()) {
							if (item.type.equals("02")) {
								item.enabled = true;
							}
						}
						AlertHelper.savePushSettings(activity);
					} else {
						// Turning off needs confirmation. Both Cancel and dismissing the dialog
						// turn the switch back on, so the switch never stays off without the
						// settings having been saved.
						DialogUtil.createBuilder(activity).setTitle(languageProps.getProperty("MSG_NOTIFICATION"))
								.setMessage(languageProps.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_CLOSE_HINT"))
								.setPositiveButton(languageProps.getProperty("DIALOG_OK"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												for (PushConfig.PushItem item : PushConfig.getInstance().getItems()) {
													if (item.type.equals("02")) {
														item.enabled = false;
													}
												}
												AlertHelper.savePushSettings(activity);
											}
										}).setNegativeButton(languageProps.getProperty("DIALOG_CANCEL"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										alertSwitch.turnOn();
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								alertSwitch.turnOn();
							}
						}).show();
					}
				}
			});
		} else {
			alertTitle.setVisibility(View.GONE);
			alertSwitch.setVisibility(View.GONE);
		}

		//ViewPager
		pageViewPager = (ViewPager) rootView.findViewWithTag("ViewPager");
		pageViewPager.setAdapter(pageAdapter);
		pageViewPager.setOnPageChangeListener(pageChangeListener);
		// Opens the pager on the saved page, so a restored fragment returns to the same tab.
		pageViewPager.setCurrentItem(currentPage);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		needsRefresh = true;
		// Records the first visible row and its top offset before the view goes, so the rebuilt
		// lists can return there with setSelectionFromTop.
		listScrollPosition = editListView.getFirstVisiblePosition();
		View item = editListView.getChildAt(0);
		if (item != null) {
			listScrollOffset = item.getTop();
		}
	}

	/**
	 *
	 * @param position  current position
	 */
	private void updatePageDots(int position) {
		// An out-of-range position leaves the dots unchanged. Otherwise all dots are reset to gray
		// and the selected one is painted white.
		if (position >= 0 && position < dotLayout.getChildCount()) {
			for (int j = 0; j < dotLayout.getChildCount(); j++) {
				dotLayout.getChildAt(j).setBackgroundResource(DrawableIds.ic_dot_gray);
			}
			dotLayout.getChildAt(position).setBackgroundResource(DrawableIds.ic_dot_white);
		}
	}

	private View createPageView(ViewGroup container, int position) {
		View pageView = null;
		switch (position) {
			// The edit page has five 50 dp columns (select, news, horn, alert, sort) plus a name
			// column that takes the rest of the screen width.
			case 0: {
				pageView = activity.getLayoutInflater().inflate(LayoutIds.page_finance_list_edit_manager_edit_v3,
						container, false);
				int titleHeight = (int) DisplayUtil.dpToPx(activity, 24);
				int titleWidth = (int) DisplayUtil.dpToPx(activity, 50);
				float fontSize = DisplayUtil.dpToPx(activity, 18);
				// title
				View title = pageView.findViewWithTag("ViewTitle");
				title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
				// title text
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(titleWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				TextView selectText = (TextView) pageView.findViewWithTag("TextTitleSelect");
				TextView nameText = (TextView) pageView.findViewWithTag("TextTitleName");
				TextView newsText = (TextView) pageView.findViewWithTag("TextTitleNews");
				TextView hornText = (TextView) pageView.findViewWithTag("TextTitleHorn");
				TextView alertText = (TextView) pageView.findViewWithTag("TextTitleAlert");
				TextView sortText = (TextView) pageView.findViewWithTag("TextTitleSort");
				selectText.setLayoutParams(params);
				// For example, a 1080 px screen at density 3 makes titleWidth 150 px, so the name
				// column gets 1080 - 750 = 330 px.
				nameText.setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity)
						- titleWidth * 5, LinearLayout.LayoutParams.MATCH_PARENT));
				hornText.setLayoutParams(params);
				newsText.setLayoutParams(params);
				alertText.setLayoutParams(params);
				sortText.setLayoutParams(params);
				DisplayUtil.setAutoFitText(selectText,
						properties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT"),
						titleWidth, fontSize);
				DisplayUtil.setAutoFitText(nameText,
						properties.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"),
						(int) DisplayUtil.getScreenWidth(activity) - titleWidth * 4, fontSize);
				DisplayUtil.setAutoFitText(hornText,
						properties.getProperty("FINANCE_LIST_MANAGER_EDIT_HORN"),
						titleWidth, fontSize);
				DisplayUtil.setAutoFitText(newsText,
						properties.getProperty("FINANCE_LIST_MANAGER_EDIT_NEWS"),
						titleWidth, fontSize);
				DisplayUtil.setAutoFitText(alertText,
						properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT"),
						titleWidth, fontSize);
				DisplayUtil.setAutoFitText(sortText,
						properties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT"),
						titleWidth, fontSize);
				// tapping the select title toggles selection of all items
				if (groupItemCodes != null) {
					// The select header toggles all rows: when deleteSelection has as many entries
					// as there are codes it is cleared, otherwise every code is set to true. The
					// header is not clickable when the group has no code array.
					selectText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							editedFlag = true;
							if (deleteSelection.size() == groupItemCodes.length) {
								deleteSelection.clear();
							} else {
								for (String code : groupItemCodes) {
									deleteSelection.putBoolean(code, true);
								}
							}
							editAdapter.notifyDataSetChanged();
						}
					});
				}

				editListView = (TouchInterceptorListView) pageView.findViewWithTag("ListviewDrag");
				editAdapter = new EditListAdapter();
				editListView.setAdapter(editAdapter);
				// Restores the shared scroll position, which onDestroyView or either scroll
				// listener last recorded.
				editListView.setSelectionFromTop(listScrollPosition, listScrollOffset);
				editListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// When the scroll state changes, the position is recorded and the alert
						// list is moved to the same row and offset, keeping both pages aligned.
						View item = view.getChildAt(0);
						if (item != null) {
							listScrollPosition = view.getFirstVisiblePosition();
							listScrollOffset = item.getTop();
							alertListView.setSelectionFromTop(listScrollPosition, listScrollOffset);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {
					}
				});

				editListView.setDropListener(new TouchInterceptorListView.DropListener() {
					@Override
					public void drop(int from, int to) {
						// The value -100 matches no row, so after a drop every row is visible
						// again.
						editAdapter.draggingPosition = -100;
						// A refresh is only needed when the row moved or an edit happened, since
						// drag has already refreshed for each step.
						if (from != to || editedFlag) {
							editAdapter.notifyDataSetChanged();
						}
					}
				});
				editListView.setDragListener(new TouchInterceptorListView.DragListener() {
					/**
					 * Moves the element at from to to, shifting the others.
					 * @param array Object[]
					 * @param from int
					 * @param to int
					 */
					private void moveItem(Object[] array, int from, int to) {
						List<Object> result = new ArrayList<Object>();
						for (int i = 0; i < array.length; i++) {
							result.add(array[i]);
						}
						result.add(to, result.remove(from));
						for (int i = 0; i < array.length; i++) {
							array[i] = result.get(i);
						}
					}

					@Override
					public void drag(int from, int to) {
						// Each drag step reorders groupItemCodes in place and marks the new slot
						// as dragging, so that row is drawn hidden while the dragged image is
						// shown. Both adapters refresh because they share the array.
						if (from != to) {
							editedFlag = true;
							moveItem(groupItemCodes, from, to);
							editAdapter.draggingPosition = to;
							editAdapter.notifyDataSetChanged();
							alertAdapter.notifyDataSetChanged();
						}
					}
				});
				break;
			}
			// The alert page uses 80 dp delete and condition columns, and the name column takes
			// the screen width less two of them.
			case 1: {
				pageView = activity.getLayoutInflater().inflate(LayoutIds.page_finance_list_edit_manager_alert_v3,
						container, false);
				int titleHeight = (int) DisplayUtil.dpToPx(activity, 24);
				int titleWidth = (int) DisplayUtil.dpToPx(activity, 80);
				float fontSize = DisplayUtil.dpToPx(activity, 18);
				// title
				View title = pageView.findViewWithTag("ViewTitle");
				title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
				//title text
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(titleWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				TextView deleteText = (TextView) pageView.findViewWithTag("TextTitleDelete");
				TextView nameText = (TextView) pageView.findViewWithTag("TextTitleName");
				TextView conditionText = (TextView) pageView.findViewWithTag("TextTitleCondition");

				deleteText.setLayoutParams(params);
				nameText.setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity)
						- titleWidth * 2, LinearLayout.LayoutParams.MATCH_PARENT));

				conditionText.setLayoutParams(params);

				DisplayUtil.setAutoFitText(deleteText,
						properties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE"),
						titleWidth, fontSize);
				DisplayUtil.setAutoFitText(nameText,
						properties.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"),
						(int) DisplayUtil.getScreenWidth(activity) - titleWidth * 2, fontSize);
				DisplayUtil.setAutoFitText(conditionText,
						properties.getProperty("FINANCE_LIST_MANAGER_EDIT_NOTIFY"),
						titleWidth, fontSize);
				alertListView = (ListView) pageView.findViewWithTag("ListviewAlert");
				alertAdapter = new AlertListAdapter();
				alertListView.setAdapter(alertAdapter);
				// Starts at the same shared position as the edit list. Its scroll listener moves
				// the edit list in the same way, in the other direction.
				alertListView.setSelectionFromTop(listScrollPosition, listScrollOffset);
				alertListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						View item = view.getChildAt(0);
						if (item != null) {
							listScrollPosition = view.getFirstVisiblePosition();
							listScrollOffset = item.getTop();
							editListView.setSelectionFromTop(listScrollPosition, listScrollOffset);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
				// Tapping an alert row opens the alert notification event for that item when its
				// market type maps to an alert list.
				alertListView.setOnItemClickListener(alertItemClickListener);
				break;
			}
		}
		// Runs after either page is built, so the delete-all button's enabled state matches
		// alertData from the start.
		updateDeleteButtonState();
		return pageView;
	}

	/**
	 * Sends the item's alert conditions without the news condition (type 33).
	 */
	private void saveAlertConditions(int groupItemCodesPosition) {
		// Resends the item's conditions with every type 33 entry dropped, which is how the news
		// toggle turns news off.
		StringBuilder sendCondition = new StringBuilder();
		String conditionValue, conditionCount, conditionType;
		Bundle tmpData = new Bundle();
		// Each kept condition becomes type_value__count followed by a comma; for example, type T,
		// value V and count C give "T_V__C,".
		if (alertData.<Bundle>getParcelableArrayList(groupItemCodes[groupItemCodesPosition]) != null && alertData.getParcelableArrayList(groupItemCodes[groupItemCodesPosition]).size() != 0) {
			for (int i = 0; i < alertData.getParcelableArrayList(groupItemCodes[groupItemCodesPosition]).size(); i++) {
				tmpData = (Bundle) alertData.getParcelableArrayList(groupItemCodes[groupItemCodesPosition]).get(i);
				if (!tmpData.getString("ConditionType").equals("33")) {
					conditionType = tmpData.getString("ConditionType");
					conditionValue = tmpData.getString("ConditionValue");
					conditionCount = tmpData.getString("ConditionCount");
					sendCondition.append(conditionType).append("_").append(conditionValue).append("__").append(conditionCount).append(",");
				}
			}
		}
		sendCondition.append("");
		int result;
		loadingIndicator.showProgressDialog();
		// When no condition remains, the request deletes the item's alerts instead of setting an
		// empty list. Both requests report to telegramCallback.
		if (sendCondition.toString().length() > 0) {
			result = PublishTelegram.getInstance().send(RequestBuilder.getInstance().setAlertConditions(groupItemCodes[groupItemCodesPosition],
					sendCondition.toString(), AuthorizeManager.userId), telegramCallback);
		} else {
			result = PublishTelegram.getInstance().send(RequestBuilder.getInstance().deleteAlerts(groupItemCodes[groupItemCodesPosition], AuthorizeManager.userId), telegramCallback);
		}

		if (result < 0) {
			ToastUtil.show(this.activity, AlertHelper.getErrorMessage(activity, result));
			loadingIndicator.dismissProgressDialog();
		}
	}

	@Override
	protected void onTelegramResult(ValueRecord record) {
		// A record count of 0 triggers a fresh alert load; any other count only closes the
		// progress dialog.
		if (record.count == 0) {
			loadAlertList();
		} else {
			loadingIndicator.dismissProgressDialog();
		}
	}

	private void loadAlertList() {
		loadingIndicator.showProgressDialog();
		int result;
		// Products FEA, FET and FE1 query alerts through sendTo "S" and parse the response
		// content. All others send an authorised query, parse the response data and require error
		// code "000".
		if (AppConfig.productCode.equals("FEA") ||
				AppConfig.productCode.equals("FET") ||
				AppConfig.productCode.equals("FE1")) {
			result = PublishTelegram.getInstance().sendTo("S", RequestBuilder.getInstance().buildAltAlertQuery(""),
					new PacketListener() {
						@Override
						public void onResponse(TelegramResponse telegramResponse) {
							if (telegramResponse.status == 0 && telegramResponse.subStatus == 0) {
								// The parsed Bundle goes to messageHandler as MSG_LOAD, so
								// alertData is replaced and the lists refresh on the handler's
								// thread.
								Message msgLoad = new Message();
								msgLoad.what = MSG_LOAD;
								String result = AlertHelper.bytesToString(telegramResponse.content);
								msgLoad.obj = ParserTelegram.parseAlertConditions(result);
								messageHandler.sendMessage(msgLoad);
							} else {
								ToastUtil.show(activity, telegramResponse.message);
								loadingIndicator.dismissProgressDialog();
							}
							loadingIndicator.dismissProgressDialog();
						}

						@Override
						public void onClosed() {
							ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							loadingIndicator.dismissProgressDialog();
						}
					});
		} else {
			result = PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildAlertQueryWithAuth("", AuthorizeManager.userId), new PacketListener() {
				@Override
				public void onResponse(TelegramResponse telegramResponse) {
					String errCode = ParserTelegram.getErrorCode(telegramResponse.data);
					if (telegramResponse.status == 0 && telegramResponse.subStatus == 0 && errCode.equals("000")) {
						Message msgLoad = new Message();
						msgLoad.what = MSG_LOAD;
						msgLoad.obj = ParserTelegram.parseAlertConditions(AlertHelper.bytesToString(telegramResponse.data));
						messageHandler.sendMessage(msgLoad);
					} else if (!errCode.equals("005")) {
						ToastUtil.show(activity, telegramResponse.message);
						loadingIndicator.dismissProgressDialog();
					}
					loadingIndicator.dismissProgressDialog();
				}

				@Override
				public void onClosed() {
					ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					loadingIndicator.dismissProgressDialog();
				}
			});
		}

		if (result < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
			loadingIndicator.dismissProgressDialog();
		}
	}

	/**
	 * Saves the new item order and removes the selected items from the group.
	 */
	private void saveGroupEdits() {
		// Splits the codes into those kept and those ticked for removal, each joined with trailing
		// commas. For example, [A,B,C] with B ticked gives itemCodes "A,C," and tmpItemCodes "B,".
		StringBuilder itemCodes = new StringBuilder();
		StringBuilder tmpItemCodes = new StringBuilder();
		for (String code : groupItemCodes) {
			if (deleteSelection.containsKey(code) && deleteSelection.getBoolean(code)) {
				tmpItemCodes.append(code).append(",");
			} else {
				itemCodes.append(code).append(",");
			}
		}

		accountId = AlertHelper.formatDateTimeOffset(NetworkManager.getInstance().timeDiff);
		savedGroupKey = groupStore.buildGroupString(activity, groupId, itemCodes.toString());
		// When no code is kept, the SOULD_SOUND_PLAY preference is set to "0".
		if (itemCodes.length() == 0) {
			PrefUtil.putString(activity, "SOULD_SOUND_PLAY", "0");
		}
		StringBuilder tmp = new StringBuilder();
		// For an editable store, every group string is taken from the stored stock data and
		// rejoined with a trailing "@" after each; otherwise the group list part is empty.
		if (groupStore.isEditable(activity)) {
			groupIdList = groupStore.loadStockData(activity).getGroupString(false).split("@");
			for (String gid : groupIdList) {
				tmp.append(gid).append("@");
			}
		} else {
			tmp.append("");
		}
		// The flag combines the IsOpenEditGroupName resource with AppConfig.groupNameLocked using
		// a non-short-circuit AND, so both operands are read every time.
		groupKey = AlertHelper.appendSuffix(activity.getResources().getBoolean(BoolRes.IsOpenEditGroupName) & !AppConfig.groupNameLocked,
				savedGroupKey, tmp.toString());
		// A non-null value from ActionHub replaces both the key to send and the key to store.
		String groupInfo = ActionHub.dispatcher.resolveGroupData(groupKey);
		if (groupInfo != null) {
			groupKey = groupInfo;
			savedGroupKey = groupInfo;
		}

		// Sends the kept group string together with the entries formatted from the removed codes
		// in a single request.
		int result = PublishTelegram.getInstance().sendTo("S", RequestBuilder.getInstance().buildCustomListRequest(activity, AppConfig.productCode, accountId, groupKey,
				groupStore.formatEntries(activity, groupId, tmpItemCodes.toString())),
				new PacketListener() {
					@Override
					public void onResponse(TelegramResponse telegramResponse) {
						// Every outcome clears requestBusy, so the back and delete buttons can
						// start a save again.
						requestBusy = false;
						if (telegramResponse.status == 0 && telegramResponse.subStatus == 0) {
							groupStore.updateGroup(activity, accountId, savedGroupKey, null);
							// Raises ttsJustEnabled when speech was turned on during this edit,
							// the same rule the speech switch applies.
							if (AppConfig.ttsEnabled && initialTtsEnabled != AppConfig.ttsEnabled) {
								AppConfig.ttsJustEnabled = true;
							}
							PrefUtil.remove(activity, "LIST_STK_NAME_" +
									AppConfig.productCode + "_" + AppConfig.accountCode);
							// String.split drops trailing empty strings, so "A,C," gives [A,C]. A
							// group with nothing kept yields "" and so [""], which the adapters
							// count as zero rows.
							groupItemCodes = itemCodes.toString().split(",");

							// Drops the STKItem of each removed code. With nothing removed the
							// split gives [""], and removing that key from groupItemData changes
							// nothing.
							String[] tmpItemCodeStrs = tmpItemCodes.toString().split(",");
							for (int i = 0; i < tmpItemCodeStrs.length; i++) {
								groupItemData.remove(tmpItemCodeStrs[i]);
							}
							deleteSelection.clear();

							AlertHelper.syncStockListToDatabase(activity, accountId, savedGroupKey);
							boolean done = false;
							// When the activity supports cloud sync and accepts the request, the
							// reload-or-back step waits for the sync result. Otherwise it is
							// posted straight away.
							if (activity instanceof CloudSyncHost) {
								done = ((CloudSyncHost) activity).requestSync(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
									@Override
									public void onRegResponse(boolean success, String message) {
										if (success) {
											groupStore.updateGroup(activity, accountId, savedGroupKey, null);
											messageHandler.sendEmptyMessage(MSG_RELOAD_OR_BACK);
										} else {
											ToastUtil.show(activity, message);
											loadingIndicator.dismissProgressDialog();
										}
									}
								});
							}
							if (!done) {
								messageHandler.sendEmptyMessage(MSG_RELOAD_OR_BACK);
							}
						} else {
							ToastUtil.show(activity, telegramResponse.message);
							loadingIndicator.dismissProgressDialog();
						}
					}

					@Override
					public void onClosed() {
						requestBusy = false;
						ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						loadingIndicator.dismissProgressDialog();
					}
				});
		if (result < 0) {
			requestBusy = false;
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
			loadingIndicator.dismissProgressDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads alerts on the first resume and after each view recreation, not on every resume.
		if (needsRefresh) {
			needsRefresh = false;
			loadAlertList();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes every piece of editing state under the keys that onCreate reads on restore,
		// including the page and the initial speech setting.
		outState.putString("Gid", groupId);
		outState.putString("TitleName", groupName);
		outState.putStringArray("GroupItemCode", groupItemCodes);
		outState.putBundle("GroupItemData", groupItemData);
		outState.putBundle("AlertData", alertData);
		outState.putBundle("DeleteSet", deleteSelection);
		outState.putBundle("HornSet", hornSelection);
		outState.putInt("Page", currentPage);
		outState.putBoolean("InitialTts", initialTtsEnabled);
	}

	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that creates the
	 * fragment. Network callbacks post here instead of changing alertData or the adapters
	 * directly.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD: {
					// MSG_LOAD carries the parsed condition bundle in obj, which replaces
					// alertData wholesale.
					alertData = (Bundle) msg.obj;
					editAdapter.notifyDataSetChanged();
					alertAdapter.notifyDataSetChanged();
					updateDeleteButtonState();
					break;
				}
				case MSG_CLEAR_ALL: {
					alertData.clear();
					editAdapter.notifyDataSetChanged();
					alertAdapter.notifyDataSetChanged();
					updateDeleteButtonState();
					break;
				}
				case MSG_DELETE_ITEM: {
					// MSG_DELETE_ITEM carries the code in obj; only that code's conditions are
					// dropped.
					alertData.remove((String) msg.obj);
					editAdapter.notifyDataSetChanged();
					alertAdapter.notifyDataSetChanged();
					updateDeleteButtonState();
					break;
				}
				case MSG_RELOAD_OR_BACK: {
					// After a save the group is removed from groupListStore. A back-save then
					// leaves the screen, while a delete-save stays, clears editedFlag and redraws
					// the lists.
					groupListStore.removeGroup(activity, groupId);
					if (!saveCompleted) {
						activity.onBackPressed();
					} else {
						editedFlag = false;
						editAdapter.notifyDataSetChanged();
						alertAdapter.notifyDataSetChanged();
					}
					break;
				}
				case MSG_SAVE_AND_BACK: {
					// Both save paths set requestBusy before calling saveGroupEdits; the two
					// differ only in saveCompleted.
					requestBusy = true;
					saveCompleted = false;
					saveGroupEdits();
					break;
				}
				case MSG_DELETE_SELECTED: {
					requestBusy = true;
					saveCompleted = true;
					saveGroupEdits();
					break;
				}
				default:
					return false;
			}
			return true;
		}
	});
	AdapterView.OnItemClickListener alertItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			// The route comes from the item's marketType alone; when marketType is null there is
			// no route and the tap does nothing.
			final String route = (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null) ?
					AlertHelper.getAlertListValue(FinanceListEditFragment.this.activity,
							((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType) : null;
			if (route != null) {
				Bundle arguments = new Bundle();
				arguments.putString("FunctionType", "EventManager");
				arguments.putString("FunctionEvent", "AlertNotification");
				Bundle config = new Bundle();
				config.putParcelable("stkItem", groupItemData.getParcelable(groupItemCodes[position]));
				arguments.putBundle("Config", config);
				loadingIndicator.doFunctionEvent(arguments);
			}
		}
	};

	/**
	 * Shared by saveAlertConditions. On success it enables the first "02" push item, saves the
	 * push settings and reloads alerts, which opens its own progress dialog. On failure it shows
	 * the error code.
	 */
	private PacketListener telegramCallback = new PacketListener() {
		@Override
		public void onResponse(TelegramResponse telegramResponse) {
			String errCode = ParserTelegram.getErrorCode(telegramResponse.data);
			if (telegramResponse.status == 0 && telegramResponse.subStatus == 0 && errCode.equals("000")) {
				for (PushConfig.PushItem item : PushConfig.getInstance().getItems()) {
					if (item.type.equals("02")) {
						item.enabled = true;
						break;
					}
				}
				AlertHelper.savePushSettings(activity);
				loadAlertList();
			} else {
				ToastUtil.show(activity, errCode);
				loadingIndicator.dismissProgressDialog();
			}
		}

		@Override
		public void onClosed() {
			ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			loadingIndicator.dismissProgressDialog();
		}
	};

	/**
	 * Enables the delete-all button only when some item has alert data.
	 */
	private void updateDeleteButtonState() {
		// The button is enabled when at least one code of the group has a key in alertData, and
		// disabled otherwise, including when there are no codes.
		boolean disabled = true;
		if (groupItemCodes != null) {
			for (String code : groupItemCodes) {
				if (alertData.containsKey(code)) {
					deleteAllButton.setEnabled(true);
					disabled = false;
				}
			}
		}
		if (disabled) {
			deleteAllButton.setEnabled(false);
		}
	}

	/**
	 * Draws the alert page rows from the same groupItemCodes, groupItemData and alertData as the
	 * edit list, so row i on both pages is always the same code.
	 */
	class AlertListAdapter extends BaseAdapter {
		private int nameWidth = (int) DisplayUtil.dpToPx(activity, 30);
		private int nameSubWidth = (int) DisplayUtil.dpToPx(activity, 30);
		private int deleteIconWidth = (int) DisplayUtil.dpToPx(activity, 30);
		private int deleteIconHeight = (int) DisplayUtil.dpToPx(activity, 30);
		private int deleteLayoutWidth = (int) DisplayUtil.dpToPx(activity, 80);
		/**
		 * The name column is the screen width less the delete and condition columns of 80 dp each.
		 */
		private int nameLayoutWidth = (int) DisplayUtil.getScreenWidth(activity) - deleteLayoutWidth * 2;

		class AlertItemHolder {
			ImageView deleteImage;
			DratetoTextView nameText;
			TextView nameSubText1;
			TextView nameSubText2;
			TextView conditionCountText;
		}

		@Override
		public int getCount() {
			// Zero rows when there are no codes or the array is the single empty-string
			// placeholder.
			return (groupItemCodes != null && !groupItemCodes[0].isEmpty()) ? groupItemCodes.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return groupItemData.getParcelable(groupItemCodes[position]);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AlertItemHolder holder;
			View view = convertView;
			// The first inflation sizes the row's columns and icons and stores a holder in the
			// view tag; recycled rows reuse the holder and are only rebound below.
			if (view == null) {
				holder = new AlertItemHolder();
				LayoutInflater inflater = activity.getLayoutInflater();
				view = inflater.inflate(LayoutIds.list_finance_list_edit_manager_alert_v3,
						parent, false);
				holder.deleteImage = (ImageView) view.findViewWithTag("ImageDelete");
				holder.nameText = (DratetoTextView) view.findViewWithTag("TextName");
				holder.nameSubText1 = (TextView) view.findViewWithTag("TextNameSub1");
				holder.nameSubText2 = (TextView) view.findViewWithTag("TextNameSub2");
				holder.conditionCountText = (TextView) view.findViewWithTag("TextCondition");

				holder.nameText.setStkItemKey("NAME");
				//layout
				view.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(deleteLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				view.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(nameLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				view.findViewWithTag("ViewCondition").setLayoutParams(new LinearLayout.LayoutParams(deleteLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				// delete button
				ViewGroup.LayoutParams imageParams = holder.deleteImage.getLayoutParams();
				imageParams.width = deleteIconWidth;
				imageParams.height = deleteIconHeight;
				holder.deleteImage.setLayoutParams(imageParams);
				ViewGroup.LayoutParams conditionParams = holder.conditionCountText.getLayoutParams();
				conditionParams.width = nameWidth;
				conditionParams.height = nameSubWidth;
				holder.conditionCountText.setLayoutParams(conditionParams);
				int itemHeight = (int) DisplayUtil.dpToPx(activity, 48);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
				view.setTag(holder);
			} else {
				holder = (AlertItemHolder) view.getTag();
			}
			// alternating row background
			if (position % 2 == 0) {
				// Even and odd rows use the two theme row colours.
				view.setBackgroundColor(SkinUtility.resolve(ThemeColors2.evenRowBackground));
			} else {
				view.setBackgroundColor(SkinUtility.resolve(ThemeColors2.oddRowBackground));
			}

			// delete button
			if (alertData != null && alertData.getSerializable(groupItemCodes[position]) != null
					&& alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {
				// A code with a non-empty condition list gets a clickable delete icon and a badge
				// with its condition count. Any other code gets an inactive icon and a hidden
				// badge reading "0".
				holder.deleteImage.setClickable(true);
				holder.deleteImage.setImageResource(DrawableIds.img_finance_edit_func_del_b);
				holder.deleteImage.setOnClickListener(new AlertDeleteClickListener(position));
				holder.conditionCountText.setBackgroundResource(DrawableIds.ic_circle_blue);
				holder.conditionCountText.setVisibility(View.VISIBLE);
				holder.conditionCountText.setTextColor(SkinUtility.resolve(ThemeColors2.evenRowBackground));
				DisplayUtil.setAutoFitText(holder.conditionCountText,
						String.valueOf(alertData.getParcelableArrayList(groupItemCodes[position]).size()),
						nameWidth, DisplayUtil.dpToPx(activity, 16));
			} else {
				holder.deleteImage.setClickable(false);
				holder.deleteImage.setImageResource(DrawableIds.img_finance_edit_func_del_n);

				holder.conditionCountText.setBackgroundResource(DrawableIds.ic_circle_blue);
				holder.conditionCountText.setVisibility(View.INVISIBLE);
				holder.conditionCountText.setTextColor(0x666666);
				DisplayUtil.setAutoFitText(holder.conditionCountText, "0", nameWidth, DisplayUtil.dpToPx(activity, 16));
			}

			holder.nameText.setTextSize(DisplayUtil.dpToPx(activity, 18));
			holder.nameText.setGravity(Gravity.LEFT);
			// Items of market types 11, 12 and 13 are labelled by code, and all others by name.
			if (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null &&
					(((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("11") ||
							((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("12") ||
							((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("13"))) {
				holder.nameText.setStkItemKey("CODE");
			} else {
				holder.nameText.setStkItemKey("NAME");
			}
			holder.nameText.setSTKItem((STKItem) groupItemData.getParcelable(groupItemCodes[position]));
			holder.nameText.invalidate();
			return view;
		}

		/**
		 * delete icon
		 */
		class AlertDeleteClickListener implements View.OnClickListener {
			/**
			 * Fixed at bind time, so the delete acts on the code at this position when the row was
			 * last drawn.
			 */
			final int position;

			AlertDeleteClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View view) {
				loadingIndicator.showProgressDialog();
				// Deletes every alert condition of this one code; on success the code is posted as
				// MSG_DELETE_ITEM.
				int result = PublishTelegram.getInstance().send(RequestBuilder.getInstance().deleteAlerts(groupItemCodes[position], AuthorizeManager.userId), new AlertDeleteResultCallback(position));
				if (result < 0) {
					ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
					loadingIndicator.dismissProgressDialog();
				}
			}

			class AlertDeleteResultCallback implements PacketListener {
				final int position;

				AlertDeleteResultCallback(int position) {
					this.position = position;
				}

				@Override
				public void onResponse(TelegramResponse telegramResponse) {
					String errCode = ParserTelegram.getErrorCode(telegramResponse.data);
					if (telegramResponse.status == 0 && telegramResponse.subStatus == 0 && errCode.equals("000")) {
						Message msgLoad = new Message();
						msgLoad.what = MSG_DELETE_ITEM;
						msgLoad.obj = groupItemCodes[position];
						messageHandler.sendMessage(msgLoad);
					} else if (!errCode.equals("005")) {
						ToastUtil.show(activity, telegramResponse.message);
					}
					loadingIndicator.dismissProgressDialog();
				}

				@Override
				public void onClosed() {
					ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					loadingIndicator.dismissProgressDialog();
				}
			}
		}
	}

	private class EditItemHolder {
		DratetoCheckBox deleteCheckBox;
		DratetoTextView nameText;
		TextView nameSubText1;
		TextView nameSubText2;
		ImageView hornImage, moveImage;
		TextView newsImage;
		TextView alertCountText;
	}

	private class EditListAdapter extends BaseAdapter {
		/**
		 * The row index being dragged, hidden in getView; -1 at the start and -100 after a drop
		 * both match no row.
		 */
		private int draggingPosition = -1;
		private int nameWidth = (int) DisplayUtil.dpToPx(activity, 30);
		private int checkBoxSize = (int) DisplayUtil.dpToPx(activity, 25);
		private int deleteLayoutWidth = (int) DisplayUtil.dpToPx(activity, 50);
		/**
		 * The name column takes what is left after five 50 dp columns.
		 */
		private int nameLayoutWidth = (int) DisplayUtil.getScreenWidth(activity) - deleteLayoutWidth * 5;

		@Override
		public int getCount() {
			return (groupItemCodes != null && !groupItemCodes[0].isEmpty()) ? groupItemCodes.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return groupItemData.getParcelable(groupItemCodes[position]);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			EditItemHolder holder;
			View view = convertView;
			if (view == null) {
				holder = new EditItemHolder();
				LayoutInflater inflater = activity.getLayoutInflater();
				view = inflater.inflate(LayoutIds.list_finance_list_edit_manager_edit_v3,
						parent, false);
				holder.deleteCheckBox = (DratetoCheckBox) view.findViewWithTag("ImageDelete");
				holder.hornImage = (ImageView) view.findViewWithTag("ImageHorn");
				holder.moveImage = (ImageView) view.findViewWithTag("ImageMove");
				holder.nameText = (DratetoTextView) view.findViewWithTag("TextName");
				holder.nameText.setStkItemKey("NAME");
				holder.nameSubText1 = (TextView) view.findViewWithTag("TextNameSub1");
				holder.nameSubText2 = (TextView) view.findViewWithTag("TextNameSub2");
				holder.newsImage = (TextView) view.findViewWithTag("TextNews");
				holder.alertCountText = (TextView) view.findViewWithTag("TextAlert");
				//Layout
				view.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(deleteLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				view.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(nameLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				view.findViewWithTag("ViewHorn").setLayoutParams(new LinearLayout.LayoutParams(deleteLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				view.findViewWithTag("ViewNews").setLayoutParams(new LinearLayout.LayoutParams(deleteLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				view.findViewWithTag("ViewAlert").setLayoutParams(new LinearLayout.LayoutParams(deleteLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				view.findViewWithTag("ViewMove").setLayoutParams(new LinearLayout.LayoutParams(deleteLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				ViewGroup.LayoutParams checkBoxParams = holder.deleteCheckBox.getLayoutParams();
				checkBoxParams.height = checkBoxParams.width = checkBoxSize;
				holder.deleteCheckBox.setLayoutParams(checkBoxParams);
				ViewGroup.LayoutParams imageParams = holder.hornImage.getLayoutParams();
				imageParams.height = imageParams.width = nameWidth;
				holder.hornImage.setLayoutParams(imageParams);
				ViewGroup.LayoutParams moveParams = holder.moveImage.getLayoutParams();
				moveParams.width = (int) DisplayUtil.dpToPx(activity, 25);
				moveParams.height = (int) DisplayUtil.dpToPx(activity, 10);
				holder.moveImage.setLayoutParams(moveParams);
				imageParams = holder.newsImage.getLayoutParams();
				imageParams.height = imageParams.width = nameWidth;
				holder.newsImage.setLayoutParams(imageParams);
				ViewGroup.LayoutParams conditionParams = holder.alertCountText.getLayoutParams();
				conditionParams.height = conditionParams.width = nameWidth;
				holder.alertCountText.setLayoutParams(conditionParams);
				int itemHeight = (int) DisplayUtil.dpToPx(activity, 48);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
				view.setTag(holder);
			} else {
				holder = (EditItemHolder) view.getTag();
			}
			//button
			holder.alertCountText.setBackgroundResource(DrawableIds.img_finance_edit_warn_add_off);
			holder.alertCountText.setVisibility(View.VISIBLE);
			holder.newsImage.setBackgroundResource(DrawableIds.img_finance_edit_news_d);
			// alternating row background
			if (position % 2 == 0) {
				view.setBackgroundColor(SkinUtility.resolve(ThemeColors2.evenRowBackground));
			} else {
				view.setBackgroundColor(SkinUtility.resolve(ThemeColors2.oddRowBackground));
			}
			// Tapping a checkbox flips that code's removal flag and marks the group as edited,
			// which enables the delete button.
			holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editedFlag = true;
					deleteSelection.putBoolean(groupItemCodes[position],
							!deleteSelection.getBoolean(groupItemCodes[position], false));
				}
			});
			// text-to-speech toggle
			if (AppConfig.ttsSupported) {
				// Shown only when speech is supported. The icon reflects whether hornSelection
				// holds the code.
				holder.hornImage.setVisibility(View.VISIBLE);
				holder.hornImage.setImageResource(hornSelection.getBoolean(groupItemCodes[position], false)
						? DrawableIds.img_finance_edit_voice_on : DrawableIds.img_finance_edit_voice_off);
				holder.hornImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping an active code turns it off and stores that. An inactive code is
						// turned on only while fewer than TTS_Max_Limit codes are active, and also
						// switches global speech on; at the limit a dialog shows the limit
						// instead.
						if (hornSelection.containsKey(groupItemCodes[position])) {
							hornSelection.remove(groupItemCodes[position]);
							holder.hornImage.setImageResource(DrawableIds.img_finance_edit_voice_off);
							CustomStockChecker.setTtsOn(activity,
									groupId, groupItemCodes[position], false);
						} else {
							if (hornSelection.size() < Integer.parseInt(configProps.getProperty("TTS_Max_Limit"))) {
								holder.hornImage.setImageResource(DrawableIds.img_finance_edit_voice_on);
								hornSelection.putBoolean(groupItemCodes[position], true);
								CustomStockChecker.setTtsOn(activity, groupId,
										groupItemCodes[position], true);
								if (AppConfig.ttsSupported) {
									ttsSwitch.turnOn();
								}
							} else {
								DialogUtil.createAlertDialog(activity, String.format(languageProps.getProperty("TTS_REACH_MAX_LIMIT"),
										configProps.getProperty("TTS_Max_Limit")), null).show();
							}
						}
					}
				});
			} else {
				holder.hornImage.setVisibility(View.INVISIBLE);
			}
			// A non-empty condition list shows the active alert icon with its count; otherwise the
			// icon is inactive and has no text.
			if (alertData != null && alertData.getSerializable(groupItemCodes[position]) != null
					&& alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {
				holder.alertCountText.setBackgroundResource(DrawableIds.img_finance_edit_warn_add_on);
				holder.alertCountText.setTextColor(SkinUtility.resolve(ThemeColors2.alertCountText));
				DisplayUtil.setAutoFitText(holder.alertCountText,
						String.valueOf(alertData.getParcelableArrayList(groupItemCodes[position]).size()),
						nameWidth, DisplayUtil.dpToPx(activity, 14));
			} else {
				holder.alertCountText.setBackgroundResource(DrawableIds.img_finance_edit_warn_add_off);
				holder.alertCountText.setText("");
			}
			// The alert icon opens the alert notification event for this item; it loses this
			// handler below when the item has no route.
			holder.alertCountText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle arguments = new Bundle();
					arguments.putString("FunctionType", "EventManager");
					arguments.putString("FunctionEvent", "AlertNotification");
					Bundle config = new Bundle();
					config.putParcelable("stkItem", groupItemData.getParcelable(groupItemCodes[position]));
					arguments.putBundle("Config", config);
					loadingIndicator.doFunctionEvent(arguments);
				}
			});

			// toggles the news condition (type 33) of the item
			holder.newsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts as a toggle. If the item already has a type 33 condition,
					// saveAlertConditions resends the list without it; otherwise saveNewsCondition
					// adds it.
					boolean saveStatus = false;
					if (alertData != null) {
						if (alertData.getSerializable(groupItemCodes[position]) != null && alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {
							int conditionCount = alertData.getParcelableArrayList(groupItemCodes[position]).size();
							Bundle tmpData = new Bundle();
							for (int i = 0; i < conditionCount; i++) {
								tmpData = (Bundle) alertData.getParcelableArrayList(groupItemCodes[position]).get(i);
								if (tmpData.getString("ConditionType").equals("33")) {
									saveStatus = true;
									break;
								}
							}
						}
					}
					if (!saveStatus) {
						saveNewsCondition(position);
					} else {
						saveAlertConditions(position);
					}
				}
			});

			// The route here combines marketType and subType, and it stays null when marketType is
			// null.
			String route = null;
			if (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null) {
				route = AlertHelper.getAlertListValue(activity,
						((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType +
								((STKItem) groupItemData.getParcelable(groupItemCodes[position])).subType);
			}

			// With a route, the news icon starts as off when the route's file allows news, and as
			// disabled and unclickable when it does not. Without a route, both the news and alert
			// icons lose their click handlers.
			if (route != null) {
				holder.alertCountText.setVisibility(View.VISIBLE);
				if (hasNewsFlag(route)) {
					holder.newsImage.setBackgroundResource(DrawableIds.img_finance_edit_news_off);
				} else {
					holder.newsImage.setBackgroundResource(DrawableIds.img_finance_edit_news_d);
					holder.newsImage.setOnClickListener(null);
				}
			} else {
				holder.newsImage.setBackgroundResource(DrawableIds.img_finance_edit_news_d);
				holder.newsImage.setOnClickListener(null);
				holder.alertCountText.setOnClickListener(null);
			}
			// An existing type 33 condition overrides the icon chosen above and shows news as on.
			boolean hasNewsCondition = false;
			if (alertData != null && alertData.getSerializable(groupItemCodes[position]) != null
					&& alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {
				int conditionCount = alertData.getParcelableArrayList(groupItemCodes[position]).size();
				Bundle tmpData = new Bundle();
				for (int i = 0; i < conditionCount; i++) {
					tmpData = (Bundle) alertData.getParcelableArrayList(groupItemCodes[position]).get(i);
					if (tmpData.getString("ConditionType").equals("33")) {
						hasNewsCondition = true;
						break;
					}
				}
				if (hasNewsCondition) {
					holder.newsImage.setBackgroundResource(DrawableIds.img_finance_edit_news_on);
				}
			} else {
				if (hasNewsFlag(route)) {
					holder.newsImage.setBackgroundResource(DrawableIds.img_finance_edit_news_off);
				} else {
					holder.newsImage.setBackgroundResource(DrawableIds.img_finance_edit_news_d);
				}
			}

			// Rebinds the checkbox from deleteSelection, so recycled rows never keep another
			// code's tick.
			holder.deleteCheckBox.setChecked(deleteSelection.getBoolean(groupItemCodes[position], false));

			holder.nameText.setTextSize(DisplayUtil.dpToPx(activity, 18));
			holder.nameText.setGravity(Gravity.LEFT);
			if (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null &&
					(((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("11") ||
							((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("12") ||
							((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("13"))) {
				holder.nameText.setStkItemKey("CODE");
			} else {
				holder.nameText.setStkItemKey("NAME");
			}
			holder.nameText.setSTKItem((STKItem) groupItemData.getParcelable(groupItemCodes[position]));
			holder.nameText.invalidate();
			// hide the row that is being dragged
			view.setVisibility(draggingPosition == position ? View.INVISIBLE : View.VISIBLE);
			return view;
		}
	}

	/**
	 * Sends the item's alert conditions with the news condition (type 33) added.
	 */
	private void saveNewsCondition(int groupItemCodesPosition) {
		// Resends all of the item's current conditions and appends a type 33 condition with value
		// "1".
		StringBuilder sendCondition = new StringBuilder();
		String conditionValue, conditionCount, conditionType;
		Bundle tmpData = new Bundle();
		if (alertData.<Bundle>getParcelableArrayList(groupItemCodes[groupItemCodesPosition]) != null && alertData.getParcelableArrayList(groupItemCodes[groupItemCodesPosition]).size() != 0) {
			for (int i = 0; i < alertData.getParcelableArrayList(groupItemCodes[groupItemCodesPosition]).size(); i++) {
				tmpData = (Bundle) alertData.getParcelableArrayList(groupItemCodes[groupItemCodesPosition]).get(i);
				// alertData is non-empty whenever this loop runs, so every existing condition is
				// copied, each followed by a comma.
				if (!alertData.isEmpty()) {
					conditionType = tmpData.getString("ConditionType");
					conditionValue = tmpData.getString("ConditionValue");
					conditionCount = tmpData.getString("ConditionCount");
					sendCondition.append(conditionType).append("_").append(conditionValue).append("__").append(conditionCount).append(",");
				}
			}
		}
		// The count is Integer.MAX_VALUE as text, "2147483647". For example, one existing
		// condition T, V, C gives "T_V__C,33_1__2147483647".
		conditionValue = "1";
		conditionCount = Integer.MAX_VALUE + "";
		conditionType = "33";
		sendCondition.append(conditionType).append("_").append(conditionValue).append("__").append(conditionCount);

		loadingIndicator.showProgressDialog();
		int result = PublishTelegram.getInstance().send(RequestBuilder.getInstance().setAlertConditions(groupItemCodes[groupItemCodesPosition],
				sendCondition.toString(), AuthorizeManager.userId), new PacketListener() {
			@Override
			public void onResponse(TelegramResponse telegramResponse) {
				String errCode = ParserTelegram.getErrorCode(telegramResponse.data);
				if (telegramResponse.status == 0 && telegramResponse.subStatus == 0 && errCode.equals("000")) {
					for (PushConfig.PushItem item : PushConfig.getInstance().getItems()) {
						if (item.type.equals("02")) {
							item.enabled = true;
							break;
						}
					}
					AlertHelper.savePushSettings(activity);
					loadAlertList();
				} else {
					ToastUtil.show(activity, telegramResponse.message);
					loadingIndicator.dismissProgressDialog();
				}
			}

			@Override
			public void onClosed() {
				ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				loadingIndicator.dismissProgressDialog();
			}
		});
		if (result < 0) {
			ToastUtil.show(this.activity, AlertHelper.getErrorMessage(activity, result));
			loadingIndicator.dismissProgressDialog();
		}
	}

	/**
	 * Returns whether the first item of the menu file has item code 33.
	 */
	private boolean hasNewsFlag(String route) {
		// Reads the XML file named by route from the app's private files. Only the first GROUP
		// that contains a GROUP_ITEM is examined, and it returns true exactly when that group's
		// first item has ITEM_CODE 33.
		if (route == null) {
			return false;
		}

		try {
			InputStream fi = activity.openFileInput(route);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document menuDoc = builder.parse(fi);
			fi.close();

			menuDoc.getDocumentElement().normalize();
			// Groups without any GROUP_ITEM are skipped. Once a group with items is found, the
			// method returns based on that group alone.
			NodeList groupList = menuDoc.getElementsByTagName("GROUP");
			for (int i = 0; i < groupList.getLength(); i++) {
				String tmp = "";
				Element groupNode = (Element) groupList.item(i);
				NodeList itemList = groupNode.getElementsByTagName("GROUP_ITEM");
				if (itemList.getLength() > 0) {
					Element itemNode = (Element) itemList.item(0);

					String editType = itemNode.getAttribute("inputType");
					tmp += editType + ",";

					editType = itemNode.getAttribute("hint");
					tmp += editType + ",";

					editType = itemNode.getAttribute("editable");
					editType = editType.equals("1") ? "Y" : "N";
					tmp += editType + ",";

					NodeList nameNode = itemNode.getElementsByTagName("ITEM_NAME");
					String name = ((Element) nameNode.item(0)).getChildNodes().item(0).getNodeValue();

					NodeList itemCodeNodes = itemNode.getElementsByTagName("ITEM_CODE");
					String itemCode = ((Element) itemCodeNodes.item(0)).getChildNodes().item(0).getNodeValue();
					if (itemCode.equals("33")) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing file, bad XML or an absent element, is logged and the
			// method returns false.
			e.printStackTrace();
		}
		return false;
	}
}
