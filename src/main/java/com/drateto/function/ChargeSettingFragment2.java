/*
 * Lets the user pick how the app connects and is charged, and saves that choice. The working
 * selection is held as a pair: chargeType is an integer and chargeCode is its string code. The
 * saved "charge" preference holds the committed type. onAttach loads the saved type. onCreateView
 * builds one of two action bar styles, fills a three-entry spinner and the description texts, and
 * wires a save button and a back button. Both buttons, and the hardware back key in onKeyDown,
 * push the chosen type to PrefUtil, ChargeManager, AppConfig.telecomCharge, NetworkManager and a
 * PreferenceStore entry keyed by functionId. Back only saves after the user confirms.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.ToastUtil;
import app.ui.AlertHelper;
import app.net.NetworkManager;
import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SpinnerAdapter2;
import charge.ChargeManager;
import storage.PreferenceStore;
import dialog.DialogUtil;

public class ChargeSettingFragment2 extends BaseFragment {
    private final boolean chargeEnabled = false;
    /**
     * functionName is shown as the action bar title, and functionId is the key under which
     * chargeCode is saved.
     */
    private String functionName;
    private String functionId;
    private Spinner chargeSpinner;
    private TextView descriptionText;
    private TextView methodText;
    private TextView hintText;
    private TextView offlinePushText;
    /**
     * chargeType and chargeCode are the working selection and stay uncommitted until a save path
     * writes them, so comparing chargeType with the "charge" preference tells whether the user
     * changed anything.
     */
    private int chargeType;
    private String chargeCode;
    /**
     * updateDescriptions looks up its views in contentView, so it may run only after onCreateView
     * has inflated it.
     */
    private View contentView = null;
    private View actionBarView = null;
    /**
     * These are unscaled sizes read in onCreate and passed through DisplayUtil.scaleSize when
     * applied.
     */
    private int contentTextSize;
    private int choiceTitleTextSize;
    private int spinnerTextSize;
    private View leftButton;
    private View rightButton;

    /**
     * The defaults of type 0 and "INTERNET" stand until onAttach reads the saved preference.
     */
    public ChargeSettingFragment2() {
        chargeType = 0;
        chargeCode = "INTERNET";
    }

    private void loadTextSizes() {
        // The Android lifecycle runs onAttach before onCreate, so activity is already available
        // when this is called from onCreate.
        contentTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.charge_setting_frame_content_text_size);
        choiceTitleTextSize = AlertHelper.getIntegerValue(
                activity,
                DimenIds2.charge_setting_frame_choice_title_text_size);
        spinnerTextSize = AlertHelper.getIntegerValue(
                activity,
                DimenIds2.charge_setting_frame_spinner_text_size);
    }

    /**
     * Each call first restyles the three text views with white text, 5-pixel padding and an empty
     * string fitted to the screen width, then fills them for the given code. INTERNET hides the
     * method line. CHT and FET show their own method text. Codes other than these three get only
     * the restyling.
     */
    private void updateDescriptions(String chargeCode) {
        descriptionText = (TextView) contentView.findViewById(IdRes.textView2);
        descriptionText.setTextColor(Color.WHITE);
        descriptionText.setPadding(5, 5, 5, 5);
        DisplayUtil.setTextFitWidth(
                descriptionText,
                "",
                (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.scaleSize(activity, contentTextSize));
        methodText = (TextView) contentView.findViewById(IdRes.textView3);
        methodText.setTextColor(Color.WHITE);
        methodText.setPadding(5, 5, 5, 5);
        DisplayUtil.setTextFitWidth(
                methodText,
                "",
                (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.scaleSize(activity, contentTextSize));
        offlinePushText = (TextView) contentView.findViewById(IdRes.textView4);
        offlinePushText.setTextColor(Color.WHITE);
        offlinePushText.setPadding(5, 5, 5, 5);
        DisplayUtil.setTextFitWidth(
                offlinePushText,
                "",
                (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.scaleSize(activity, contentTextSize));

        if (chargeCode.equals("INTERNET")) {
            descriptionText.setText(properties.getProperty("INTERNET_DESCRIPTION"));

            methodText.setVisibility(View.GONE);

            offlinePushText.setText(properties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
        }
        else if (chargeCode.equals("CHT")) {
            descriptionText.setText(properties.getProperty("CHT_DESCRIPTION"));

            methodText.setVisibility(View.VISIBLE);
            methodText.setText(properties.getProperty("CHT_METHOD"));

            offlinePushText.setText(properties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
        }
        else if (chargeCode.equals("FET")) {
            descriptionText.setText(properties.getProperty("FET_DESCRIPTION"));

            methodText.setVisibility(View.VISIBLE);
            methodText.setText(properties.getProperty("FET_METHOD"));

            offlinePushText.setText(properties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
        }

        // postInvalidate queues a redraw of each view and may be called from any thread.
        methodText.postInvalidate();
        descriptionText.postInvalidate();
        offlinePushText.postInvalidate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // properties and configProperties receive the result of the same ConfigLoader call.
        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getProperties(activity);
        // The argument keys are "functionName" and "functionID", the latter written with a capital
        // ID.
        functionName = arguments.getString("functionName");
        functionId = arguments.getString("functionID");

        // A missing or empty saved value counts as type 0. Any other value must be a decimal
        // integer, because Integer.parseInt throws NumberFormatException otherwise.
        if (PrefUtil.getString(activity, "charge") != null &&
                !PrefUtil.getString(activity, "charge").equals("")) {
            chargeType = Integer.parseInt(PrefUtil.getString(activity, "charge"));
        } else {
            chargeType = 0;
        }

        // Maps the type to its code: 1 is CHT, 2 is FET, 4 is QMA, 5 is TCC, and any other value,
        // 0 included, is INTERNET. For example, a saved "2" gives chargeType 2 and chargeCode
        // "FET".
        if (chargeType == 1) {
            chargeCode = "CHT";
        } else if (chargeType == 2) {
            chargeCode = "FET";
        } else if (chargeType == 4) {
            chargeCode = "QMA";
        } else if (chargeType == 5) {
            chargeCode = "TCC";
        } else {
            chargeCode = "INTERNET";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTextSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Style 3 uses the long-button bar with a back drawable and a "FINISH" label on the right
        // button. Every other style uses the simple bar with text "BACK" and "SAVE" buttons. Both
        // branches set leftButton and rightButton, which the listeners below need.
        if(AppConfig.uiStyle == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
            leftButton = actionBarView.findViewById(IdRes.left);
            leftButton.setBackgroundResource(DrawableIds.btn_back_2);

            TextView mTitleTextView = (TextView) actionBarView.findViewById(IdRes.text);
            mTitleTextView.setTextColor(Color.WHITE);
            mTitleTextView.setText(functionName);


            ((Button) actionBarView.findViewById(IdRes.right)).setText(properties.getProperty("FINISH", "完成"));
            rightButton = actionBarView.findViewById(IdRes.right);
            rightButton.setVisibility(View.VISIBLE);
        }else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            leftButton = actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) leftButton).setText(properties.getProperty("BACK", ""));


            DratetoTextView tt = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            tt.setTextColor(Color.WHITE);
            tt.setText(functionName);
            tt.setTextSize(DisplayUtil.scaleSize(activity, 20));
            tt.setGravity(Gravity.CENTER);

            ((DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_right)).setText(properties.getProperty("SAVE", ""));
            rightButton = (actionBarView.findViewById(IdRes.actionbar_right));

            rightButton.setVisibility(View.VISIBLE);
        }

        // 按左上角返回箭頭跳回上一頁
        leftButton.setOnClickListener(
                new View.OnClickListener() {
                    // The committed type is read from the "charge" preference, taken as 0 when it
                    // is null. If it differs from the working chargeType, a Yes/No dialog is
                    // shown: Yes commits the choice and then goes back, and No goes back without
                    // saving. An unchanged choice goes straight back.
                    @Override
                    public void onClick(View v) {
                        // 判斷用戶是否變動資費設定
                        int currentUserChargeType = 0;

                        if(PrefUtil.getString(activity, "charge") != null) {
                            currentUserChargeType = Integer.parseInt(PrefUtil.getString(activity, "charge"));
                        }

                        if(currentUserChargeType != chargeType) {
                            DialogUtil.createAlertDialog(activity,
                                    android.R.drawable.ic_dialog_alert,
                                    languageProps.getProperty("MSG_NOTIFICATION", "訊息通知"),
                                    languageProps.getProperty("SYSTEM_SETTING_CUSTOM_SAVE", ""),
                                    languageProps.getProperty("YES", "是"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // chargeCode is rebuilt from chargeType so the saved
                                            // code always matches the saved type.
                                            if (chargeType == 1) {
                                                chargeCode = "CHT";
                                            } else if (chargeType == 2) {
                                                chargeCode = "FET";
                                            } else if (chargeType == 4) {
                                                chargeCode = "QMA";
                                            } else if (chargeType == 5) {
                                                chargeCode = "TCC";
                                            } else {
                                                chargeCode = "INTERNET";
                                            }
                                            // The type is written to the preference,
                                            // ChargeManager, AppConfig and NetworkManager, and the
                                            // code is written to both the PreferenceStore and
                                            // PrefUtil under functionId. PreferenceStore is opened
                                            // before save is called.
                                            PrefUtil.putString(activity, "charge", Integer.toString(chargeType));
                                            ChargeManager.setChargeType(chargeType);
                                            AppConfig.telecomCharge = TelecomCharge.fromIndex(chargeType);
                                            NetworkManager.getInstance().setConnectMode(chargeType);
                                            PreferenceStore prefStore = new PreferenceStore(activity);
                                            prefStore.open();
                                            prefStore.save(functionId, chargeCode);
                                            PrefUtil.putString(activity, functionId, chargeCode);
                                            dialog.dismiss();
                                            activity.onBackPressed();
                                        }
                                    },
                                    languageProps.getProperty("NO", "否"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            activity.onBackPressed();
                                        }
                                    }
                            ).show();
                        } else {
                            activity.onBackPressed();
                        }
                    }
                });

        // "儲存"按鈕
        rightButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving commits the same values as the back dialog's Yes branch, but
                        // stays on this screen and confirms with a toast.
                        if (chargeType == 1) {
                            chargeCode = "CHT";
                        } else if (chargeType == 2) {
                            chargeCode = "FET";
                        } else if (chargeType == 4) {
                            chargeCode = "QMA";
                        } else if (chargeType == 5) {
                            chargeCode = "TCC";
                        } else {
                            chargeCode = "INTERNET";
                        }
                        PrefUtil.putString(activity, "charge", Integer.toString(chargeType));
                        ChargeManager.setChargeType(chargeType);
                        AppConfig.telecomCharge = TelecomCharge.fromIndex(chargeType);
                        NetworkManager.getInstance().setConnectMode(chargeType);
                        PreferenceStore prefStore = new PreferenceStore(activity);
                        prefStore.open();
                        prefStore.save(functionId, chargeCode);
                        PrefUtil.putString(activity, functionId, chargeCode);
                        ToastUtil.makeText(activity, languageProps.getProperty("CHARGE_SETTING_COMPLETE")).show();
                    }
                });

        // 只顯示自訂 View
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(
                LayoutIds.fragment_system_setting_combine,
                container,
                false);
        contentView.setBackgroundColor(Color.BLACK);

        // Spinner
        chargeSpinner = (Spinner) contentView.findViewById(IdRes.spinner1);

        // The order of these titles sets the spinner positions: 0 is INTERNET, 1 is CHT and 2 is
        // FET, matching the type numbers used elsewhere.
        String[] chargeTitle = new String[]{
                properties.getProperty("INTERNET"),     // 網路
                properties.getProperty("CHT_INTERNET"),
                properties.getProperty("FET_INTERNET")
        };

        SpinnerAdapter2 adapter = new SpinnerAdapter2(activity, chargeTitle);
        adapter.setTextSize((int) DisplayUtil.scaleSize(activity, spinnerTextSize));
        adapter.setTextColor(Color.WHITE);
        adapter.setGravity(Gravity.CENTER);

        chargeSpinner.setAdapter(adapter);
        // Spinner - 電信業者選單
        chargeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position becomes the working selection directly. For example,
                // position 1 sets chargeType 1 and "CHT", and updateDescriptions then shows the
                // CHT description and method. Unlisted positions fall back to INTERNET.
                switch (position) {
                    case 0:
                        // 網路上網方式
                        chargeType = 0;
                        chargeCode = "INTERNET";
                        break;
                    case 1:
                        chargeType = 1;
                        chargeCode = "CHT";
                        break;
                    case 2:
                        chargeType = 2;
                        chargeCode = "FET";
                        break;
                    case 4:
                        chargeType = 4;
                        chargeCode = "QMA";
                        break;
                    case 5:
                        chargeType = 5;
                        chargeCode = "TCC";
                        break;
                    default:
                        // 網路上網方式
                        chargeType = 0;
                        chargeCode = "INTERNET";
                        break;
                }
                updateDescriptions(chargeCode);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        // The listener is attached before this call, so the saved type's position is reported to
        // it, and that fills the descriptions for the initial choice.
        chargeSpinner.setSelection(Integer.valueOf(chargeType).intValue());

        hintText = (TextView) contentView.findViewById(IdRes.textView1);
        hintText.setTextColor(Color.WHITE);
        hintText.setPadding(5, 5, 5, 5);
        // The hint takes the full screen width at choiceTitleTextSize, scaled for this screen.
        DisplayUtil.setTextFitWidth(
                hintText,
                properties.getProperty("PLEASE_CHOICE_CHARGE"),
                (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.scaleSize(activity, choiceTitleTextSize));
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 按返回鍵時若資費設定有變動，詢問是否儲存
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is checked. The committed type is compared with the working one the
        // same way as in the action bar's back button, and this dialog uses properties instead of
        // languageProps for its texts.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // 判斷用戶是否變動資費設定
            int currentUserChargeType = 0;

            if(PrefUtil.getString(activity, "charge") != null) {
                currentUserChargeType = Integer.parseInt(PrefUtil.getString(activity, "charge"));
            }
            if(currentUserChargeType != chargeType) {
                DialogUtil.createConfirmDialog(activity,
                        properties.getProperty("SYSTEM_SETTING_CUSTOM_SAVE", ""),
                        properties.getProperty("YES", "是"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (chargeType == 1) {
                                    chargeCode = "CHT";
                                } else if (chargeType == 2) {
                                    chargeCode = "FET";
                                } else if (chargeType == 4) {
                                    chargeCode = "QMA";
                                } else if (chargeType == 5) {
                                    chargeCode = "TCC";
                                } else {
                                    chargeCode = "INTERNET";
                                }
                                // Unlike the action bar paths, choosing INTERNET here removes the
                                // "charge" preference and calls ChargeManager.resetCharge instead
                                // of writing "0". Other codes store their type number as before.
                                if (chargeCode.equals("INTERNET")) {
                                    PrefUtil.remove(activity, "charge");
                                    ChargeManager.resetCharge(activity, true);
                                } else {
                                    PrefUtil.putString(activity, "charge", Integer.toString(chargeType));
                                }
                                // Apart from that, the runtime and stored state is updated the
                                // same way as on the other save paths, and then the screen goes
                                // back.
                                ChargeManager.setChargeType(chargeType);
                                AppConfig.telecomCharge = TelecomCharge.fromIndex(chargeType);
                                NetworkManager.getInstance().setConnectMode(chargeType);
                                PreferenceStore prefStore = new PreferenceStore(activity);
                                prefStore.open();
                                prefStore.save(functionId, chargeCode);
                                PrefUtil.putString(activity, functionId, chargeCode);
                                dialog.dismiss();
                                activity.onBackPressed();
                            }
                        },
                        properties.getProperty("NO", "否"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.onBackPressed();
                            }
                        }
                ).show();
            }
        }
        // Whether or not a dialog was shown, the key event is passed on to the superclass, and its
        // result is returned.
        return super.onKeyDown(keyCode, event);
    }
}
