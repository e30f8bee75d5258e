/*
 * Shows a two-entry spinner that turns offline push on or off, and saves the choice as soon as the
 * user changes it. onAttach resolves the function id and title from the arguments. onCreateView
 * then builds the action bar, fills the spinner through createModeAdapter, installs the selection
 * listener, and only after that selects the stored state from loadPushStatus. The shared field
 * selectedMode holds the spinner position as "0" or "1". The listener compares each new position
 * with it and sets modeChanged, which savePushStatus checks before writing the preferences and
 * showing a toast.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;

import storage.PreferenceStore;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.ToastUtil;

/**
 * 推播離線開關
 * 
 * 
 */
public class OfflinePushSettingFragment extends BaseFragment
{
	private final boolean isReady = false;
	private Button rightButton = null; // 右上方的按鈕
	private Button backButton = null; // 左上方的回上一層按鈕
	private TextView titleView = null; // 功能標題
	private Spinner modeSpinner = null; // 離線推播開關選單
	private TextView switchTitleView = null; // 開關標題說明
	private TextView switchDescriptionView = null; // 開關行為說明
	private TextView switchDetailView = null; // 開關行為詳細說明

	private String functionId; // 功能ID
	private String functionName; // 功能名稱
	private View contentView = null; // 內容view
	private View actionBarView = null; // 標題列view

	/**
	 * Spinner position as text, kept in step with the adapter order: "0" is the first entry (off)
	 * and "1" the second (on). loadPushStatus overwrites this default before the spinner is first
	 * selected.
	 */
	private String selectedMode = "1"; // 開關值: 0:關, 1:開
	/**
	 * Set by the spinner listener on every selection and read by savePushStatus, so a selection
	 * that repeats the current position writes nothing.
	 */
	private boolean modeChanged = false; // 判斷使用者是否有做異動
	private ArrayAdapter<String> modeAdapter = null; // 開關選單的adapter


	/**
	 * 將系統設定的值寫入spinner中
	 */
	private ArrayAdapter<String> createModeAdapter()
	{
		modeAdapter = null;

		// Only the "OfflinePushSetting" id gets an adapter; any other id returns null. The off
		// label is placed first so that position 0 matches "0" and position 1 matches "1".
		if (functionId.equals("OfflinePushSetting"))
		{
			// 離線推播開關
			modeAdapter = new ArrayAdapter<String>(context, LayoutIds.spinner_textview, new String[] { properties.getProperty("OFFLINE_PUSH_OFF", ""), properties.getProperty("OFFLINE_PUSH_ON", "") });
		}

		return modeAdapter;
	}

	/**
	 * 將系統設定的值從local端拿出來
	 */
	private String loadPushStatus()
	{
		if (functionId.equals("OfflinePushSetting"))
		{
			// Both preference keys must hold a non-empty value before the stored state is used. If
			// either is missing or empty, the switch falls back to "0" (off).
			if (PrefUtil.getString(context, "offlinePushStatus") != null && !PrefUtil.getString(context, "offlinePushStatus").equals("") && PrefUtil.getString(context, "OfflinePushSetting") != null && !PrefUtil.getString(context, "OfflinePushSetting").equals(""))
			{
				if (PrefUtil.getString(context, "OfflinePushSetting") == null && PrefUtil.getString(context, "OfflinePushSetting").equals(""))
				{
					selectedMode = PrefUtil.getString(context, "offlinePushStatus");
				}
				else
				{
					selectedMode = PrefUtil.getString(context, "OfflinePushSetting");
				}

				// The preferences hold "true" or "false". Only the exact string "true" maps to
				// position "1"; any other value maps to "0".
				if (selectedMode.equals("true"))
				{
					// offlinePush開關狀態: on
					selectedMode = "1";
				}
				else
				{
					// offlinePush開關狀態: off
					selectedMode = "0";
				}
			}
			else
			{
				// 產品預設關閉離線推播開關.
				selectedMode = "0";
			}
		}

		return selectedMode;
	}

	/**
	 * 將使用者修改後的值重新設定
	 */
	private void savePushStatus()
	{
		// 當開關有異動時，再去做save值
		if (modeChanged)
		{
			if (functionId.equals("OfflinePushSetting"))
			{
				// local端存值
				PreferenceStore preferenceData = new PreferenceStore(context);
				// The choice is written to three places: both PrefUtil keys, which loadPushStatus
				// requires together, and the PreferenceStore entry keyed by functionId.
				preferenceData.open();

				if (selectedMode.equals("1"))
				{
					// offlinePush開關狀態: on
					PrefUtil.putString(context, "offlinePushStatus", "true");
					PrefUtil.putString(context, "OfflinePushSetting", "true");
					preferenceData.put(functionId, "true");
				}
				else
				{
					// offlinePush開關狀態: off
					PrefUtil.putString(context, "offlinePushStatus", "false");
					PrefUtil.putString(context, "OfflinePushSetting", "false");
					preferenceData.put(functionId, "false");
				}

				// The toast text follows the saved value. For example, picking position 1 stores
				// "true" and shows OFFLINE_PUSH_MODE_ON.
				if (selectedMode.equals("1"))
				{
					// 前台顯示mode on成功
					ToastUtil.makeText(context, properties.getProperty("OFFLINE_PUSH_MODE_ON")).show();
				}
				else
				{
					// 前台顯示mode off成功
					ToastUtil.makeText(context, properties.getProperty("OFFLINE_PUSH_MODE_OFF")).show();
				}
			}

		}
	}

	/**
	 * 離線推播開關功能,需設定標題,說明與內容
	 */
	private void setupSwitchViews()
	{
		if (functionId.equals("OfflinePushSetting"))
		{
			// 開關標題
			switchTitleView = (TextView) contentView.findViewById(IdRes.textView1);
			switchTitleView.setTextColor(Color.WHITE);
			switchTitleView.setPadding(5, 5, 5, 5);
			// The title is fitted to the full screen width at a scaled size of 18. The detail view
			// below instead uses a fixed 18sp text size.
			DisplayUtil.fitText(switchTitleView, properties.getProperty("PLEASE_CHOICE_OFFLINE_PUSH_MODE", ""), (int) DisplayUtil.getScreenWidth(context), DisplayUtil.getScaledSize(context, 18));

			// 開關說明
			switchDescriptionView = (TextView) contentView.findViewById(IdRes.textView2);
			switchDescriptionView.setTextColor(Color.WHITE);
			switchDescriptionView.setPadding(5, 5, 5, 5);
			DisplayUtil.fitText(switchDescriptionView, properties.getProperty("DESCRIPTION", "") + ":", (int) DisplayUtil.getScreenWidth(context), DisplayUtil.getScaledSize(context, 18));

			// 開關詳細說明
			switchDetailView = (TextView) contentView.findViewById(IdRes.textView3);
			// The two full-width spaces indent the first line of the description.
			switchDetailView.setText("　　" + properties.getProperty("SYSTEM_SETTING_OFFLINE_PUSH_MODE_DESCRIPTION", ""));
			switchDetailView.setTextColor(Color.WHITE);
			switchDetailView.setPadding(5, 5, 5, 5);
			switchDetailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
	}

	/**
	 * 當Fragment被加入到Activity時調用
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);

		// The title falls back to the SYSTEM_SETTING_PUSH text when no "functionName" argument is
		// given.
		functionName = arguments.getString("functionName", properties.getProperty("SYSTEM_SETTING_PUSH"));
		functionId = arguments.getString("functionID");
		// the push setting (PushMessageSetting: the watch group editor's locked alert switch, the message page's button)
		// is this switch, which turns the app's pushes on and off
		if (functionId == null || functionId.equals("PushMessageSetting")) {
			functionId = "OfflinePushSetting";
		}
	}

	public OfflinePushSettingFragment()
	{

	}

	/**
	 * Fragment創建時調用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fragment創建UI時調用
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 生成標題列
		actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
		// App type 3 swaps the default action bar layout for the v3 one. Both layouts must carry
		// the "BtnLeft", "BtnRight" and "Text" tags looked up below.
		if (AppConfig.appType == 3)
		{
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
		}

		backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
		backButton.setText(properties.getProperty("BACK", ""));
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				context.onBackPressed();
			}
		});

		rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
		rightButton.setVisibility(View.INVISIBLE);

		titleView = (TextView) actionBarView.findViewWithTag("Text");
		titleView.setTextColor(Color.WHITE);
		titleView.setText(functionName);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionBarView);

		// 生成內容view
		contentView = inflater.inflate(LayoutIds.fragment_system_setting_combine, container, false);
		contentView.setBackgroundColor(Color.BLACK);

		modeSpinner = (Spinner) contentView.findViewById(IdRes.spinner1);
		modeAdapter = createModeAdapter();
		modeAdapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
		modeSpinner.setAdapter(modeAdapter);
		// The listener is installed before setSelection, so the initial selection also passes
		// through it. Because loadPushStatus has already set selectedMode to that same position,
		// that call sets modeChanged to false and nothing is saved. Example: stored "true" gives
		// selectedMode "1" and setSelection(1), so no toast appears. If the user then picks
		// position 0, modeChanged becomes true, selectedMode becomes "0", and "false" is written
		// with the OFF toast.
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (selectedMode.equals(Integer.toString(position)))
				{
					// 沒有異動
					modeChanged = false;
				}
				else
				{
					// 有異動
					modeChanged = true;
					selectedMode = Integer.toString(position);
				}

				savePushStatus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// For this id, loadPushStatus returns only "0" or "1", so parseInt yields a valid adapter
		// position.
		modeSpinner.setSelection(Integer.parseInt(loadPushStatus()));

		// 將開關的標題,說明與詳細說明內容補上去
		setupSwitchViews();

		return contentView;
	}

	/**
	 * 當Fragment從Activity中被移除時調用.
	 * 
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
}
