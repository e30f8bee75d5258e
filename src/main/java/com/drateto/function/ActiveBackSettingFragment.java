/*
 * Lets the user edit eight on/off flags for two sections of settings and saves them as one
 * comma-joined string under productCode + "action". The flags live in the settings array as "0" or
 * "1" strings: indices 0 to 3 belong to the first section and 4 to 7 to the second. onCreate loads
 * the stored string, or a default list from properties if nothing is stored. onCreateView builds
 * the action bar and binds radio groups and check boxes that write straight into that array. A
 * shared Handler shows or hides each section's check-box row. The back and finish buttons both go
 * through handleSaveAction, which compares the joined array with the stored string, then leaves,
 * asks before saving, or saves and notifies ActionHub.listener.
 */
package com.drateto.function;

import android.app.ActionBar;
import storage.DataStorage;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import action.ActionHub;
import action.ActiveBackListener;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import dialog.DialogUtil;
import storage.FileStorage;
import theme.ThemeAttr;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

public abstract class ActiveBackSettingFragment extends BaseFragment {

	// no toast when saving from the exit dialog
	private final boolean showToastOnExit = false;

	// view
	private View contentView;
	private String title;
	private String[] settings;
	/**
	 * Rebuilt on every compare and save as the comma-joined settings; for example
	 * {"1","0","0","0","1","1","1","0"} becomes "1,0,0,0,1,1,1,0".
	 */
	private StringBuilder actionSB;

	/**
	 * Inflated in onCreateView before initActionBar runs, so subclasses can look up their views in
	 * it.
	 */
	protected View actionBarView;
	protected DratetoActionBarButton backButton;

	// fragment object name
	private final String storageKey = "BaseActiveBack";

	/**
	 * Called from onCreateView once actionBarView exists; it must assign backButton, which gets
	 * its click listener right afterwards.
	 */
	protected abstract void initActionBar();

	// fragment constant
	private final int LEFT_BCK = 0;
	/**
	 * LEFT_BCK (0) marks the back button and RIGHT_FINISH (1) the finish button when passed to
	 * handleSaveAction and showExitDialog.
	 */
	private final int RIGHT_FINISH = 1;

	// fragment view
	private LinearLayout notifyCheckboxLayout, dealCheckboxLayout;
	/**
	 * The first two boxes are assigned only when layout1 is built; the handler reads all four when
	 * hiding a row.
	 */
	private CheckBox musicCheckBox, vibrateCheckBox, dealMusicCheckBox,
			dealVibrateCheckBox;

	// manage view's layout
	private Handler handler = new Handler(new Handler.Callback() {
		// A what of 0 drives the first section's check-box row and a what of 1 the second. An arg1
		// of 0 shows the row, and any other value hides it and unchecks both boxes. Other what
		// values return false.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// notify on
			case 0:
				if (msg.arg1 == 0) {
					notifyCheckboxLayout.setVisibility(View.VISIBLE);
				} else {
					notifyCheckboxLayout.setVisibility(View.GONE);
					// setChecked does not fire the boxes' OnClickListeners, so settings[2] and [3]
					// are zeroed by the radio listener that posts this message, not here.
					musicCheckBox.setChecked(false);
					vibrateCheckBox.setChecked(false);
				}
				return true;
			// deal on
			case 1:
				if (msg.arg1 == 0) {
					dealCheckboxLayout.setVisibility(View.VISIBLE);
				} else {
					dealCheckboxLayout.setVisibility(View.GONE);
					dealMusicCheckBox.setChecked(false);
					dealVibrateCheckBox.setChecked(false);
				}
				return true;
			}
			return false;
		}
	});

	// default code
	private final String defaultCode = "0";

	// 顯示離開
	private void showExitDialog(final int type) {

		// Back asks whether to save before leaving; finish saves at once and stays on this screen.
		if (type == LEFT_BCK)
			DialogUtil.createConfirmDialog(activity, properties.getProperty("ACTIVE_BACK_DIALOG_MESSAGE"),
					properties.getProperty("YES"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// showToastOnExit is false, so this saves silently, then leaves.
							saveSettings(showToastOnExit);
							getFragmentManager().popBackStack();
						}
					}, properties.getProperty("NO"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Leaves without writing; the edits remain only in the in-memory
							// settings array.
							arg0.dismiss();
							getFragmentManager().popBackStack();
						}
					}).show();
		else {
			saveSettingsWithToast();
		}

	}

	/**
	 * Joins the current settings with commas and compares the result with the stored string. If
	 * they are equal, back simply leaves and finish only shows the success toast without writing.
	 * If they differ, or nothing is stored yet, control goes to showExitDialog.
	 */
	private void handleSaveAction(final int type) {

		final int settingsLength = settings.length;
		if (DataStorage.load(activity,
				AppConfig.productCode + "action") != null) {

			// Decoded with the platform charset, which matches getBytes in saveSettings.
			String content = new String(DataStorage.load(
					activity,
					AppConfig.productCode + "action"));

			actionSB = new StringBuilder();

			for (int i = 0; i < settingsLength; i++) {

				// A comma goes between entries only, with none trailing, so {"1","0"} gives "1,0".
				if (i == (settingsLength - 1))
					actionSB.append(settings[i]);
				else
					actionSB.append(settings[i]).append(",");

			}

			// Without braces the first else binds to the inner type check and the second to this
			// equality check, so a changed setting always reaches showExitDialog.
			if (content.equals(actionSB.toString()))
				if (type == LEFT_BCK)
					getFragmentManager().popBackStack();
				else
					ToastUtil.show(activity,
							properties.getProperty("ACTIVE_BACK_SAVE_SUCCESS"));
			else
				showExitDialog(type);
		} else {
			showExitDialog(type);
		}

	}

	private void saveSettingsWithToast() {

		saveSettings(true);

	}

	/**
	 * Joins settings the same way handleSaveAction does and notifies ActionHub.listener if one is
	 * set. It then writes the bytes under productCode + "action" and shows the success toast when
	 * asked.
	 */
	private void saveSettings(final boolean showToast) {

		int length = settings.length;

		actionSB = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i == (length - 1))
				actionSB.append(settings[i]);
			else
				actionSB.append(settings[i]).append(",");
		}

		final ActiveBackListener at = ActionHub.listener;
		// The listener receives the settings array object itself; no copy is made here.
		if (at != null)
			at.onActiveBackChanged(settings);

		DataStorage.save(activity,
				AppConfig.productCode + "action", actionSB
						.toString().getBytes());

		if (showToast)
			ToastUtil.show(activity, properties.getProperty("ACTIVE_BACK_SAVE_SUCCESS"));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Action bar title, read from the fragment arguments under "functionName".
		this.title = arguments.getString("functionName");

		// load the saved action settings, or the default ones
		final byte[] b = DataStorage.load(activity,
				AppConfig.productCode + "action");
		// The stored string takes priority over the defaults. Either way it is split on commas,
		// and onCreateView reads indices 0 to 7, so it needs at least eight entries.
		if (b != null) {
			String setting = new String(b);
			settings = setting.split(",");
		} else
			settings = properties.getProperty(
					"ACTIVE_BACK_DEFAULT_CODE").split(",");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing extra goes into the bundle; after recreation onCreate reloads settings from
		// storage, so unsaved edits are not restored.
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// showToastOnExit is false here, so this inflates with attachToRoot false and the view
		// serves only as the custom action bar.
		actionBarView = inflater.inflate(
				LayoutIds.actionbar_style_simple, container, showToastOnExit);

		// Must come before the backButton listener below, because initActionBar is what assigns
		// backButton.
		initActionBar();

		backButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View arg0) {
						handleSaveAction(LEFT_BCK);
					}
				});

		final DratetoActionBarButton finishButton = (DratetoActionBarButton) actionBarView
				.findViewById(IdRes.actionbar_right);
		// The right slot is shown and labelled as the finish button, which saves with a toast.
		finishButton.setVisibility(View.VISIBLE);
		finishButton.setText(properties.getProperty("FINISH"));
		finishButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View arg0) {
						handleSaveAction(RIGHT_FINISH);
					}
				});

		final DratetoTextView titleTexView = (DratetoTextView) actionBarView
				.findViewById(IdRes.actionbar_title);
		titleTexView.setTextSize(DisplayUtil.getScaledSize(activity,
				20));
		titleTexView.setGravity(Gravity.CENTER);
		titleTexView.setText(title);

		// DISPLAY_SHOW_CUSTOM on its own replaces the other display options, leaving only the
		// custom view.
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);

		// The first section (layout1, indices 0 to 3) is built only for product codes other than
		// the three listed. For those three it is hidden, and its indices keep their loaded
		// values.
		contentView = inflater.inflate(LayoutIds.fragment_active_back, container, false);

		// objects in layout1
		if (!AppConfig.productCode
				.equals("SKIS") && !AppConfig.productCode.equals("YTS") && !AppConfig.productCode.equals("FBS")) {
			// fragment title 1
			final TextView title1 = (TextView) contentView
					.findViewById(IdRes.title1);
			title1.setBackgroundColor(SkinUtility
					.getSkinColor(ThemeAttr.titleBackground));
			DisplayUtil.setFitText(title1,
					properties.getProperty("ACTIVE_BACK_TITLE_ONE"),
					(int) DisplayUtil.getScreenWidth(activity),
					DisplayUtil.getScaledSize(activity, 16), SkinUtility
							.getSkinColor(ThemeAttr.textColor));
			// 【执行】开启＼关闭
			final RadioGroup actionToggle = (RadioGroup) contentView
					.findViewById(IdRes.rgroup1);
			// The radio ids are overwritten with 0 and 1 below, so the checked id arrives here as
			// 0 for on and 1 for off.
			actionToggle
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup radioGroup,
								int position) {
							switch (position) {
							case 0:
								settings[0] = "1";
								break;
							case 1:
								settings[0] = "0";
								break;
							}
						}
					});

			RadioButton whetherOnOff = (RadioButton) contentView
					.findViewById(IdRes.notify_on);
			// Replacing the layout id with 0 or 1 is what makes the switch cases in the listener
			// match.
			whetherOnOff.setId(0);
			DisplayUtil.setFitText(whetherOnOff,
					properties.getProperty("ACTIVE_BACK_ON"),
					(int) (DisplayUtil.getScreenWidth(activity) / 4),
					DisplayUtil
							.getScaledSize(activity, 16), SkinUtility
							.getSkinColor(ThemeAttr.textColor));
			RadioButton whetherOff = (RadioButton) contentView
					.findViewById(IdRes.notify_off);
			whetherOff.setId(1);
			DisplayUtil.setFitText(whetherOff,
					properties.getProperty("ACTIVE_BACK_OFF"),
					(int) (DisplayUtil.getScreenWidth(activity) / 4),
					DisplayUtil
							.getScaledSize(activity, 16), SkinUtility
							.getSkinColor(ThemeAttr.textColor));
			// The listener is already attached, so this initial check also fires it and writes the
			// same value back into settings[0].
			if (settings[0].equals("1"))
				whetherOnOff.setChecked(true);
			else
				whetherOff.setChecked(true);
			// 对象
			final TextView subTitle1 = (TextView) contentView
					.findViewById(IdRes.subTitle1);
			DisplayUtil.setFitText(subTitle1,
					properties.getProperty("ACTIVE_BACK_REPORT"),
					(int) DisplayUtil.getScreenWidth(activity),
					DisplayUtil.getScaledSize(activity, 16), SkinUtility
							.getSkinColor(ThemeAttr.textColor));
			final RadioGroup objectToggle = (RadioGroup) contentView
					.findViewById(IdRes.rgroup2);
			objectToggle
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup radioGroup,
								int position) {

							// Turning the extend option off also clears its music and vibrate
							// flags. It then posts what 0 so the handler hides the row and
							// unchecks the boxes.
							switch (position) {
							// Notification.Extend on
							case 0:
								settings[1] = "1";
								Message msg = Message.obtain();
								msg.what = 0;
								msg.arg1 = 0;
								// sendMessage queues the message rather than calling handleMessage
								// inline, so it can be posted from the initial setChecked below,
								// before musicCheckBox is assigned.
								handler.sendMessage(msg);

								break;


							case 1:
								settings[1] = "0";
								settings[2] = "0";
								settings[3] = "0";
								msg = Message.obtain();
								msg.what = 0;
								msg.arg1 = 1;
								handler.sendMessage(msg);

								break;
							}

						}
					});

			whetherOnOff = (RadioButton) contentView
					.findViewById(IdRes.extend_notify_on);
			whetherOnOff.setId(0);
			DisplayUtil.setFitText(whetherOnOff,
					properties.getProperty("ACTIVE_BACK_ON"),
					(int) (DisplayUtil.getScreenWidth(activity) / 4),
					DisplayUtil
							.getScaledSize(activity, 16), SkinUtility
							.getSkinColor(ThemeAttr.textColor));
			whetherOff = (RadioButton) contentView
					.findViewById(IdRes.extend_notify_off);
			whetherOff.setId(1);
			DisplayUtil.setFitText(whetherOff,
					properties.getProperty("ACTIVE_BACK_OFF"),
					(int) (DisplayUtil.getScreenWidth(activity) / 4),
					DisplayUtil
							.getScaledSize(activity, 16), SkinUtility
							.getSkinColor(ThemeAttr.textColor));
			// 核取方块
			notifyCheckboxLayout = (LinearLayout) contentView
					.findViewById(IdRes.extend_notift_checkbox_layout);
			// This initial check fires the listener too. If settings[1] is "0", settings[2] and
			// [3] are zeroed and a hide message is posted, so a stored "1,0,1,1,…" loads as
			// "1,0,0,0,…".
			if (settings[1].equals("1")) {
				whetherOnOff
						.setChecked(true);
				notifyCheckboxLayout
						.setVisibility(View.VISIBLE);
			} else {
				whetherOff
						.setChecked(true);
				notifyCheckboxLayout
						.setVisibility(View.GONE);
			}

			final TextView actionTitle = (TextView) contentView
					.findViewById(IdRes.extend_notift_checkbox_title);
			DisplayUtil.setFitText(actionTitle,
					properties.getProperty("ACTIVE_BACK_ACTION"),
					(int) DisplayUtil.getScreenWidth(activity),
					DisplayUtil.getScaledSize(activity, 16), SkinUtility
							.getSkinColor(ThemeAttr.textColor));

			musicCheckBox = (CheckBox) contentView
					.findViewById(IdRes.music_checkbox);
			// Check-box text is fitted to a quarter of the screen width at a scaled size of 16.
			DisplayUtil.fitText(musicCheckBox, properties
					.getProperty("ACTIVE_BACK_MUSIC"),
					(int) (DisplayUtil.getScreenWidth(activity) / 4),
					(int) DisplayUtil.getScaledSize(activity, 16), SkinUtility
							.getSkinColor(ThemeAttr.textColor));
			if (settings[2].equals("1"))
				musicCheckBox.setChecked(true);
			else
				musicCheckBox.setChecked(false);
			// Click listeners, not checked-change listeners, write settings[2], so setChecked
			// calls from code never reach them.
			musicCheckBox
					.setOnClickListener(new CheckBox.OnClickListener() {
						@Override
						public void onClick(final View v) {
							final CheckBox cb = (CheckBox) v;
							if (cb.isChecked())// Active State
								settings[2] = "1";
							else
								// Non-selected state
								settings[2] = "0";
						}

					});

			vibrateCheckBox = (CheckBox) contentView
					.findViewById(IdRes.vibrate_checkbox);
			DisplayUtil.fitText(vibrateCheckBox, properties
					.getProperty("ACTIVE_BACK_VIBRATE"),
					(int) (DisplayUtil.getScreenWidth(activity) / 4),
					(int) DisplayUtil.getScaledSize(activity, 16), SkinUtility
							.getSkinColor(ThemeAttr.textColor));
			if (settings[3].equals("1"))
				vibrateCheckBox.setChecked(true);
			else
				vibrateCheckBox.setChecked(false);
			vibrateCheckBox
					.setOnClickListener(new CheckBox.OnClickListener() {
						@Override
						public void onClick(final View v) {
							final CheckBox cb = (CheckBox) v;
							if (cb.isChecked())// Active State
								settings[3] = "1";
							else
								// Non-selected state
								settings[3] = "0";
						}

					});

		} else {
			// The first section's views stay unbound, so musicCheckBox and vibrateCheckBox remain
			// unset for these product codes.
			contentView.findViewById(IdRes.layout1).setVisibility(
					View.GONE);
		}

		// objects in layout2
		final TextView title2 = (TextView) contentView
				.findViewById(IdRes.title2);
		title2.setBackgroundColor(SkinUtility
				.getSkinColor(ThemeAttr.titleBackground));
		DisplayUtil.setFitText(title2,
				properties.getProperty("ACTIVE_BACK_TITLE_TWO"),
				(int) DisplayUtil.getScreenWidth(activity),
				DisplayUtil.getScaledSize(activity, 16), SkinUtility
						.getSkinColor(ThemeAttr.textColor));
		// 【执行】开启＼关闭
		final RadioGroup actionToggle = (RadioGroup) contentView
				.findViewById(IdRes.rgroup3);
		// Uses the same on/off id mapping for the second section, stored at index 4.
		actionToggle
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int position) {
						switch (position) {
						case 0:
							settings[4] = "1";
							break;
						case 1:
							settings[4] = "0";
							break;
						}
					}
				});

		RadioButton whetherOnOff = (RadioButton) contentView
				.findViewById(IdRes.deal_notify_on);
		whetherOnOff.setId(0);
		DisplayUtil.setFitText(whetherOnOff,
				properties.getProperty("ACTIVE_BACK_ON"),
				(int) (DisplayUtil.getScreenWidth(activity) / 4),
				DisplayUtil.getScaledSize(activity, 16), SkinUtility
						.getSkinColor(ThemeAttr.textColor));
		RadioButton whetherOff = (RadioButton) contentView
				.findViewById(IdRes.deal_notify_off);
		whetherOff.setId(1);
		DisplayUtil.setFitText(whetherOff,
				properties.getProperty("ACTIVE_BACK_OFF"),
				(int) (DisplayUtil.getScreenWidth(activity) / 4),
				DisplayUtil.getScaledSize(activity, 16), SkinUtility
						.getSkinColor(ThemeAttr.textColor));
		if (settings[4].equals("1"))
			whetherOnOff.setChecked(true);
		else
			whetherOff.setChecked(true);
		// 对象
		final TextView subTitle2 = (TextView) contentView
				.findViewById(IdRes.subTitle2);
		DisplayUtil.setFitText(subTitle2,
				properties.getProperty("ACTIVE_BACK_DEAL"),
				(int) DisplayUtil.getScreenWidth(activity),
				DisplayUtil.getScaledSize(activity, 16), SkinUtility
						.getSkinColor(ThemeAttr.textColor));
		final RadioGroup objectToggle = (RadioGroup) contentView
				.findViewById(IdRes.rgroup4);
		objectToggle
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int position) {

						// Works like the first section: off clears settings[6] and [7] and posts
						// what 1 to hide dealCheckboxLayout.
						switch (position) {
						// Notification.Extend on
						case 0:
							settings[5] = "1";
							Message msg = Message.obtain();
							msg.what = 1;
							msg.arg1 = 0;
							handler.sendMessage(msg);

							break;
						case 1:
							settings[5] = "0";
							settings[6] = "0";
							settings[7] = "0";
							msg = Message.obtain();
							msg.what = 1;
							msg.arg1 = 1;
							handler.sendMessage(msg);

							break;
						}

					}
				});

		whetherOnOff = (RadioButton) contentView
				.findViewById(IdRes.deal_extend_notify_on);
		whetherOnOff.setId(0);
		DisplayUtil.setFitText(whetherOnOff,
				properties.getProperty("ACTIVE_BACK_ON"),
				(int) (DisplayUtil.getScreenWidth(activity) / 4),
				DisplayUtil.getScaledSize(activity, 16), SkinUtility
						.getSkinColor(ThemeAttr.textColor));
		whetherOff = (RadioButton) contentView
				.findViewById(IdRes.deal_extend_notify_off);
		whetherOff.setId(1);
		DisplayUtil.setFitText(whetherOff,
				properties.getProperty("ACTIVE_BACK_OFF"),
				(int) (DisplayUtil.getScreenWidth(activity) / 4),
				DisplayUtil.getScaledSize(activity, 16), SkinUtility
						.getSkinColor(ThemeAttr.textColor));
		// 核取方块
		dealCheckboxLayout = (LinearLayout) contentView
				.findViewById(IdRes.deal_extend_notift_checkbox_layout);
		// This fires the listener as in the first section, so an off value resets settings[6] and
		// [7] on load.
		if (settings[5].equals("1")) {
			whetherOnOff
					.setChecked(true);
			dealCheckboxLayout.setVisibility(View.VISIBLE);
		} else {
			whetherOff
					.setChecked(true);
			dealCheckboxLayout.setVisibility(View.GONE);
		}

		final TextView actionTitle = (TextView) contentView
				.findViewById(IdRes.deal_extend_notift_checkbox_title);
		DisplayUtil.setFitText(actionTitle,
				properties.getProperty("ACTIVE_BACK_ACTION"),
				(int) DisplayUtil.getScreenWidth(activity),
				DisplayUtil.getScaledSize(activity, 16), SkinUtility
						.getSkinColor(ThemeAttr.textColor));

		dealMusicCheckBox = (CheckBox) contentView
				.findViewById(IdRes.deal_music_checkbox);
		// Attached before the setChecked call below, which does not trigger it.
		dealMusicCheckBox
				.setOnClickListener(new CheckBox.OnClickListener() {
					@Override
					public void onClick(final View v) {
						final CheckBox cb = (CheckBox) v;
						if (cb.isChecked())// Active State
							settings[6] = "1";
						else
							// Non-selected state
							settings[6] = "0";
					}

				});
		DisplayUtil.fitText(dealMusicCheckBox, properties
				.getProperty("ACTIVE_BACK_MUSIC"),
				(int) (DisplayUtil.getScreenWidth(activity) / 4),
				(int) DisplayUtil.getScaledSize(activity, 16), SkinUtility
						.getSkinColor(ThemeAttr.textColor));
		if (settings[6].equals("1"))
			dealMusicCheckBox.setChecked(true);
		else
			dealMusicCheckBox.setChecked(false);

		dealVibrateCheckBox = (CheckBox) contentView
				.findViewById(IdRes.deal_vibrate_checkbox);
		dealVibrateCheckBox
				.setOnClickListener(new CheckBox.OnClickListener() {
					@Override
					public void onClick(final View v) {
						final CheckBox cb = (CheckBox) v;
						if (cb.isChecked())// Active State
							settings[7] = "1";
						else
							// Non-selected state
							settings[7] = "0";
					}

				});
		DisplayUtil.fitText(dealVibrateCheckBox, properties
				.getProperty("ACTIVE_BACK_VIBRATE"),
				(int) (DisplayUtil.getScreenWidth(activity) / 4),
				(int) DisplayUtil.getScaledSize(activity, 16), SkinUtility
						.getSkinColor(ThemeAttr.textColor));
		if (settings[7].equals("1"))
			dealVibrateCheckBox.setChecked(true);
		else
			dealVibrateCheckBox.setChecked(false);

		// The returned view holds both sections; the action bar was installed above as a side
		// effect.
		return contentView;
	}

}
