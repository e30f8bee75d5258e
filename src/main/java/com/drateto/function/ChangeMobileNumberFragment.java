/*
 * Runs a two-step mobile number authorization screen: the number goes out as an "AUTH" telegram,
 * and a reply whose status is "0" reveals a confirmation-code section, which is then sent with the
 * number, user id and account name. Network callbacks never touch views directly; they post
 * message codes to uiHandler, which locks, unlocks, reveals or reports on the UI thread. The
 * handler is built in the constructor but dereferences views assigned only in onCreateView, so
 * messages must not arrive before the view exists. On success the stored account is cleared, the
 * authorization saved, and the user either returns to the login flow or is logged in again and
 * sent to the menu.
 */
package com.drateto.function;

import config.ConfigManager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.OnFinishService;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.PrefKeys;
import com.drateto.widget.AuthorizeTipPopup;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;
import app.ad.AdStatus;
import auth.AuthorizeManager;
import dialog.DialogUtil;
import app.login.LoginController;
import app.net.PacketListener;
import app.net.ProtocolMessage;
import app.net.TelegramResponse;
import observer.ObserverHub;
import storage.PreferenceStore;
import request.RequestBuilder;
import theme.ThemeAttr;
import app.ui.Analytics;
import app.ui.LengthChecker;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

public class ChangeMobileNumberFragment extends BaseFragment {
    private DratetoEditText phoneEdit, confirmCodeEdit;
    private TextView subTitleView, sampleTitleView, sampleContent1View, sampleContent2View, sampleContent3View;
    private DratetoTextView sendButton, sendConfirmButton, resetButton;
    private View backButton;
    private String functionName;
    private int subTitleTextSize, buttonTextSize, sampleTextSize, editTextSize, confirmCodeLength;
    /**
     * Background colour shared by the simple action bar and the page body.
     */
    private final int lightGrayColor = 0xFFF2F2F2;
    /**
     * Codes handled by uiHandler; the confirm step reuses lock and unlock shifted by two, giving 3
     * and 4, which collide with no other code here.
     */
    private final int msgShowConfirm = 0, msgLockInput = 1, msgUnlockInput = 2, msgAuthorizeSuccess = 5, msgFillCode = 7, msgTimeout = 8;
    private Handler uiHandler;
    /**
     * Stays null until onCreateView inflates the page; every handler branch that reads it assumes
     * that has happened.
     */
    private View mobileView = null;
    private PacketListener telegramCallback;
    private final boolean useLegacyLayout = false;

    public ChangeMobileNumberFragment() {
        // Reply handler for the first step (phone number submission); it only decodes the reply
        // and posts a message, leaving all view work to uiHandler.
        telegramCallback = new PacketListener() {
            @Override
            public void onResponse(TelegramResponse telegramData) {
                // Both codes zero means the exchange itself succeeded; otherwise the transport's
                // own message is shown via the unlock branch.
                if (telegramData.code == 0 && telegramData.subCode == 0) {
                    byte[] body = telegramData.data;
                    // The reply body is read as text lines; the first line carries a status after
                    // a two-character prefix and the second an error text after the same prefix.
                    String[] info = AlertHelper.bytesToString(body).split("\n");
                    String[] split = info[0].split("\r");
                    // Cuts the status line at the first carriage return, so a first line of two
                    // prefix characters, "0" and a trailing "\r" becomes the prefix plus "0",
                    // which then compares equal to "0".
                    info[0] = split[0];
                    if (info[0].subSequence(2, info[0].length()).toString().equals("0")) {
                        // The phone step stays locked here, so the number cannot change while the
                        // code is being entered.
                        uiHandler.sendEmptyMessage(msgShowConfirm);
                    } else {
                        Message message_Alert = new Message();
                        message_Alert.what = msgUnlockInput;

                        // Error text taken from the second line past its two-character prefix; a
                        // non-null obj makes the unlock branch show it in a dialog.
                        message_Alert.obj = info[1].subSequence(2, info[1].length());
                        uiHandler.sendMessage(message_Alert);
                    }
                } else {
                    Message message_Alert = new Message();
                    message_Alert.what = msgUnlockInput;
                    message_Alert.obj = telegramData.message;
                    uiHandler.sendMessage(message_Alert);
                }
            }

            @Override
            public void onClosed() {
                // Unlock is queued before timeout so it is handled first; the timeout branch then
                // clears any remaining queued messages.
                uiHandler.sendEmptyMessage(msgUnlockInput);
                uiHandler.sendEmptyMessage(msgTimeout);
            }
        };

        // A no-argument Handler binds to the looper of the thread constructing the fragment, so
        // handleMessage runs there and can update views.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == msgShowConfirm) {
                    // Reveals the confirmation-code section and empties any earlier code.
                    mobileView.findViewById(IdRes.inputConfirmCode).setVisibility(View.VISIBLE);
                    confirmCodeEdit.setText("");
                } else if (msgTimeout == msg.what) {
                    pageNavigator.dismiss();
                    // Drops every pending message and callback so no queued lock or unlock runs
                    // after the timeout toast.
                    uiHandler.removeCallbacksAndMessages(null);
                    ToastUtil.showToast(activity, getStrings(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                } else if (msgLockInput == msg.what) { // 鎖住input
                    sendButton.setEnabled(false);
                    sendButton.setClickable(false);

                    phoneEdit.setFocusableInTouchMode(false);
                    phoneEdit.setFocusable(false);
                } else if (msgUnlockInput == msg.what) { // 解鎖input
                    sendButton.setEnabled(true);
                    sendButton.setClickable(true);

                    phoneEdit.setFocusableInTouchMode(true);
                    phoneEdit.setFocusable(true);
                    // A null obj (from reset, failed send or close) just unlocks with no dialog;
                    // any other obj is shown as an error message.
                    if (msg.obj != null) {
                        StyledDialog alertdialog = DialogUtil.createMessageDialog(activity, msg.obj.toString(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertdialog.show();
                    }
                } else if (msgLockInput + 2 == msg.what) { // 鎖住input
                    sendConfirmButton.setEnabled(false);
                    resetButton.setEnabled(false);

                    confirmCodeEdit.setFocusableInTouchMode(false);
                    confirmCodeEdit.setFocusable(false);
                } else if (msgUnlockInput + 2 == msg.what) { // 解鎖input
                    sendConfirmButton.setEnabled(true);
                    resetButton.setEnabled(true);

                    confirmCodeEdit.setFocusableInTouchMode(true);
                    confirmCodeEdit.setFocusable(true);
                    if (msg.obj != null) {
                        StyledDialog alertdialog = DialogUtil.createMessageDialog(activity, msg.obj.toString(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertdialog.show();
                    } else {
                        StyledDialog alert_dialog = DialogUtil.createMessageDialog(activity, getStrings(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                            }
                        });
                        alert_dialog.show();
                    }
                } else if (msgAuthorizeSuccess == msg.what) {
                    // Shown after the confirm reply succeeds; the OK action shows the progress
                    // layout and then either returns to the caller in the login flow or starts a
                    // fresh login.
                    StyledDialog alertDialog = DialogUtil.createActionDialog(activity, -999, getStrings(activity).getProperty("HINT", ""), getStrings(activity).getProperty("PHONE_NUMBER_AUTHORIZE_SUCCESS", ""), getStrings(activity).getProperty("OK", ""), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            ((LinearLayout) activity.findViewById(IdRes.progress1)).setVisibility(View.VISIBLE);
                            dialog.dismiss();
                            if (ObserverHub.fromLoginFlow) {
                                getFragmentManager().popBackStack();
                            } else {
                                showChangeNumberDialog();
                            }
                        }
                    }, false);

                    alertDialog.show();
                } else if (msgFillCode == msg.what) {
                    // Accepts a pushed code only when its length equals confirmCodeLength; with a
                    // length of 6, "123456" fills the field and "12345" is ignored.
                    String str = msg.obj == null ? "" : msg.obj.toString();
                    if (str != null && str.length() == confirmCodeLength) {
                        confirmCodeEdit.setText(str);
                    }
                }
            }
        };
    }

    /**
     * Logs in again with the current configuration; on success it empties the whole back stack and
     * opens the menu, and on failure nothing happens.
     */
    private void showChangeNumberDialog() {

        LoginController loginController = new LoginController(activity, getProperties(activity), properties, new com.drateto.variable.object.ResponseCallback() {
            @Override
            public void onSuccess(int returnCode, Bundle resData) {//登入成功時回到首頁

                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the menu becomes
                // the only page.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                Bundle m_eventBundle = new Bundle();
                Bundle configBundle = new Bundle();
                // The Config bundle carries Back set to false alongside the EventManager and Menu
                // function identifiers passed to pageNavigator.
                configBundle.putBoolean("Back", false);
                m_eventBundle.putBundle("Config", configBundle);
                m_eventBundle.putString("FunctionType", "EventManager");
                m_eventBundle.putString("FunctionEvent", "Menu");
                pageNavigator.navigate(m_eventBundle);

            }


            @Override
            public void onFailure(int returnCode, Bundle resData) {

            }
        });
        loginController.requestLogin();

    }

    /**
     * Shared by the back button and the hardware back key: either pops back to the previous page
     * or shuts the whole app down.
     */
    private void exitOrClose() {
        if (ObserverHub.returnToPrevious) {
            // Clears the flag before popping so a later visit to this screen does not inherit it.
            ObserverHub.returnToPrevious = false;
            getFragmentManager().popBackStack();
        } else {
            // Flushes analytics and clears ad status before finishing, optionally starting
            // OnFinishService, then System.exit(0) ends the process.
            Analytics.getInstance().flush();
            AdStatus.getInstance().clear();
            if (AppConfig.finishServiceEnabled) activity.startService(new Intent(activity, OnFinishService.class));
            activity.finish();
            System.exit(0);
        }
    }

    @Override
    public boolean isCustomBackHandled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        // functionName becomes the action bar title only in layout style 3.
        functionName = arguments.getString("functionName");
        subTitleTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.mobile_authorize_change_number_subtitle_text_size);
        buttonTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.mobile_authorize_change_number_button_text_size);
        sampleTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.mobile_authorize_change_number_sample_text_size);
        editTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.mobile_authorize_change_edittext_text_size);

        try {
            // Reads the expected code length from the properties loaded just above; a missing or
            // non-numeric value makes both attempts throw.
            confirmCodeLength = Integer.parseInt((String) properties.get("AUTHORIZE_CONFIRM_CODE_LENGTH"));
        } catch (Exception e) {
            confirmCodeLength = Integer.parseInt(properties.getProperty("AUTHORIZE_CONFIRM_CODE_LENGTH"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingIndicator.setProgressVisible(false);

        View actionbarView;
        // Layout style 3 uses the v2 action bar with a back image and black background; every
        // other style uses the simple bar with a titled close button on light gray.
        if (com.drateto.variable.object.AppConfig.layoutStyle == 3) {
            actionbarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            TextView textView = (TextView) actionbarView.findViewById(IdRes.text);
            textView.setText(functionName);
            backButton = actionbarView.findViewById(IdRes.left);
            backButton.setBackgroundResource(DrawableIds.btn_back_2);
            actionbarView.setBackgroundResource(DrawableIds.background_black);
        } else {
            actionbarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            actionbarView.setBackgroundColor(lightGrayColor);

            DratetoTextView title = (DratetoTextView) actionbarView.findViewById(IdRes.actionbar_title);
            title.setTextSize(DisplayUtil.getScaledSize(activity, 20));
            title.setTextColor(0xFF000000);
            title.setGravity(Gravity.CENTER);
            title.setText(getProperties(activity).getProperty("MOBILE_AUTHORIZE_PHONE_TITLE", ""));

            backButton = actionbarView.findViewById(IdRes.actionbar_left);
            backButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.borderColor));
            ((DratetoActionBarButton) backButton).setText(getProperties(activity).getProperty("CLOSE", "關閉"));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving so it does not stay over the next page.
                AlertHelper.hideKeyboard(activity, phoneEdit);
                exitOrClose();
            }
        });

        // Replaces the standard action bar content with the custom view built above.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionbarView);
        getSupportActionBar().show();

        mobileView = inflater.inflate(LayoutIds.fragment_mobile_authorize_change_number, container, false);
        mobileView.setBackgroundColor(lightGrayColor);

        mobileView.findViewById(IdRes.line).setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.borderColor));
        mobileView.findViewById(IdRes.line).setClickable(false);
        ((TextView) mobileView.findViewById(IdRes.description)).setText(Html.fromHtml(getProperties(activity).getProperty("MOBILE_AUTHORIZE_PHONE_DESCRIPTION", "")));
        ((TextView) mobileView.findViewById(IdRes.authorizeText)).setText(getProperties(activity).getProperty("AUTHORIZE_TITLE", ""));
        ((TextView) mobileView.findViewById(IdRes.authorizeDescText)).setText(getProperties(activity).getProperty("AUTHORIZE_DESCRIPTION", ""));

        ((TextView) mobileView.findViewById(IdRes.description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, subTitleTextSize));
        subTitleView = (TextView) mobileView.findViewById(IdRes.subTitle);
        // Fits the subtitle into a third of the screen width at the scaled subtitle size.
        DisplayUtil.fitText(subTitleView, getProperties(activity).getProperty("MOBILE_AUTHORIZE_PHONE_NO", ""), (int) (DisplayUtil.getScreenWidth(activity) / 3f), DisplayUtil.getScaledSize(activity, subTitleTextSize));

        phoneEdit = mobileView.findViewById(IdRes.mobile);
        phoneEdit.setHint(getProperties(activity).getProperty("MOBILE_AUTHORIZE_PHONE_HINT", ""));
        phoneEdit.setHintTextColor(0xFF000000);
        phoneEdit.setTextColor(0xFF000000);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Phone input is sized to three quarters of the screen width.
        DisplayUtil.setupEditText(phoneEdit, "", (int) (DisplayUtil.getScreenWidth(activity) * 0.75f), DisplayUtil.getScaledSize(activity, editTextSize), 0xFF000000);

        sendButton = mobileView.findViewById(IdRes.send);
        sendButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.buttonColor));
        sendButton.setText(getProperties(activity).getProperty("MOBILE_AUTHORIZE_OK_SEND", ""));
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextSize(DisplayUtil.getScaledSize(activity, buttonTextSize));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the phone step before validation so repeated taps cannot send twice; every
                // failure path below posts an unlock.
                uiHandler.sendEmptyMessage(msgLockInput);
                AlertHelper.hideKeyboard(activity, v);
                final String phoneNumber = phoneEdit.getText().toString();

                // Only a number accepted by LengthChecker.isLongCode is sent; any other input
                // shows an error dialog, and the step stays locked until its OK button unlocks it.
                if (LengthChecker.isLongCode(phoneNumber)) {
                    final int id = PublishTelegram.getInstance().send("S",
                            ConfigManager.getInstance().buildPhoneRequest(activity, phoneNumber),
                            "AUTH", telegramCallback, ProtocolMessage.protocolVersion);

                    // A negative id means the telegram was not sent, so no reply will come; the
                    // error is shown and the step unlocked here instead.
                    if (id < 0) {
                        ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, id));
                        pageNavigator.dismiss();
                        uiHandler.sendEmptyMessage(msgUnlockInput);
                    }
                } else {
                    StyledDialog alertDialog = DialogUtil.createMessageDialog(activity, getStrings(activity).getProperty("MOBILE_AUTHORIZE_PHONE_NO_ERROR", ""), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            uiHandler.sendEmptyMessage(msgUnlockInput);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        sampleTitleView = (TextView) mobileView.findViewById(IdRes.sample_title);
        // Sample title gets a fifth of the screen width; the three sample lines below each get the
        // full width.
        DisplayUtil.fitText(sampleTitleView, getProperties(activity).getProperty("SAMPLE", ""), (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil.getScaledSize(activity, sampleTextSize));
        sampleContent1View = (TextView) mobileView.findViewById(IdRes.sample_content1);
        DisplayUtil.fitText(sampleContent1View, getProperties(activity).getProperty("MOBILE_AUTHORIZE_SAMPLE_CONTENT1", ""), (int) (DisplayUtil.getScreenWidth(activity)), DisplayUtil.getScaledSize(activity, sampleTextSize));
        sampleContent2View = (TextView) mobileView.findViewById(IdRes.sample_content2);
        DisplayUtil.fitText(sampleContent2View, getProperties(activity).getProperty("MOBILE_AUTHORIZE_SAMPLE_CONTENT2", ""), (int) (DisplayUtil.getScreenWidth(activity)), DisplayUtil.getScaledSize(activity, sampleTextSize));
        sampleContent3View = (TextView) mobileView.findViewById(IdRes.sample_content3);
        DisplayUtil.fitText(sampleContent3View, getProperties(activity).getProperty("MOBILE_AUTHORIZE_SAMPLE_CONTENT3", ""), (int) (DisplayUtil.getScreenWidth(activity)), DisplayUtil.getScaledSize(activity, sampleTextSize));

        final ImageView infoBtn = mobileView.findViewById(IdRes.info);
        // Info icon is a square of 25 scaled units; tapping it shows the authorization tip
        // anchored at the icon.
        infoBtn.getLayoutParams().width = (int) DisplayUtil.getScaledSize(activity, 25);
        infoBtn.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 25);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertHelper.hideKeyboard(activity, phoneEdit);
                new AuthorizeTipPopup(activity).showAtAnchor(view);
            }
        });

        // Reset returns to the phone step: it hides the confirmation section and re-enables
        // sending, with the null-obj unlock showing no dialog.
        resetButton = mobileView.findViewById(IdRes.resetMobile);
        resetButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.borderColor));
        resetButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        resetButton.setGravity(Gravity.CENTER);
        resetButton.setText(getProperties(activity).getProperty("MOBILE_AUTHORIZE_RESET_PHONE_NO", ""));
        resetButton.setTextSize(DisplayUtil.getScaledSize(activity, buttonTextSize));
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.hideKeyboard(activity, v);
                mobileView.findViewById(IdRes.send).setEnabled(true);
                mobileView.findViewById(IdRes.send).setClickable(true);
                mobileView.findViewById(IdRes.inputConfirmCode).setVisibility(View.GONE);
                uiHandler.sendEmptyMessage(msgUnlockInput);
            }
        });

        confirmCodeEdit = mobileView.findViewById(IdRes.confirmCode);
        confirmCodeEdit.setTextColor(0xFF000000);
        // Codes are numeric only, matching the length check made on automatic fill.
        confirmCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        confirmCodeEdit.setHint(getProperties(activity).getProperty("MOBILE_AUTHORIZE_HINT", ""));
        confirmCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, editTextSize));

        sendConfirmButton = mobileView.findViewById(IdRes.sendConfirmCode);
        sendConfirmButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.buttonColor));
        sendConfirmButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        sendConfirmButton.setGravity(Gravity.CENTER);
        sendConfirmButton.setText(getProperties(activity).getProperty("MOBILE_AUTHORIZE_OK_SEND", ""));
        sendConfirmButton.setTextSize(DisplayUtil.getScaledSize(activity, buttonTextSize));
        sendConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.hideKeyboard(activity, v);
                final String confirmCode = confirmCodeEdit.getText().toString();

                // Codes shorter than 4 characters are rejected with a dialog, and nothing is
                // locked or sent.
                if (confirmCode.length() < 4) {
                    StyledDialog alertDialog = DialogUtil.createMessageDialog(activity, getStrings(activity).getProperty("MOBILE_AUTHORIZE_CODE_ERROR", ""), new DialogInterface.OnClickListener() {
                        @SuppressLint("WrongViewCast")
                        public void onClick(DialogInterface dialog, int arg1) {
                            LinearLayout progress = (LinearLayout) activity.findViewById(IdRes.progress1);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    // Locks the confirm step (code 3) until the reply, close or send failure posts
                    // its unlock (code 4).
                    uiHandler.sendEmptyMessage(msgLockInput + 2);
                    String userId = accountStore.getAccountInfo(activity).userId;
                    // Missing account fields are sent as empty strings rather than null.
                    if (userId != null) {
                        userId = userId.equals("") ? "" : userId;
                    } else {
                        userId = "";
                    }
                    String accountName = accountStore.getAccountInfo(activity).accountName;
                    if (accountName != null) {
                        accountName = accountName.equals("") ? "" : accountName;
                    } else {
                        accountName = "";
                    }
                    // Confirm request carries the phone text, the code and the account identity,
                    // and has its own reply handler with the same status-line parsing as the phone
                    // step.
                    final int id = PublishTelegram.getInstance().send("S",
                            ConfigManager.getInstance().buildConfirmRequest(activity,
                                    phoneEdit.getText().toString(), confirmCode, userId, accountName),
                            "AUTH", new PacketListener() {

                                @Override
                                public void onResponse(TelegramResponse telegramData) {
                                    if (telegramData.code == 0 && telegramData.subCode == 0) {
                                        byte[] body = telegramData.data;
                                        String[] info = AlertHelper.bytesToString(body).split("\n");

                                        String[] split = info[0].split("\r");
                                        info[0] = split[0];
                                        if (info[0].subSequence(2, info[0].length()).toString().equals("0")) {
                                            // On success the authorized flag is written as false,
                                            // the stored account cleared and the menu reloaded
                                            // before the new number is saved with the app code.
                                            PreferenceStore preferenceStore = new PreferenceStore(activity);
                                            preferenceStore.beginEdit();
                                            preferenceStore.putBoolean(PrefKeys.MOBILE_AUTHORIZED, false);
                                            accountStore.clearAccount(activity);
                                            menuLoader.reload();
                                            // The phone field has stayed locked since the first
                                            // send, so this reads the same number that was
                                            // confirmed.
                                            AuthorizeManager.save(activity, phoneEdit.getText().toString(), AppConfig.appCode);
                                            uiHandler.sendEmptyMessage(msgAuthorizeSuccess);
                                        } else {
                                            Message message_Alert = new Message();
                                            message_Alert.what = msgUnlockInput + 2;
                                            message_Alert.obj = info[1].subSequence(2, info[1].length());
                                            uiHandler.sendMessage(message_Alert);
                                        }
                                    } else {
                                        Message message_Alert = new Message();
                                        message_Alert.what = msgUnlockInput + 2;
                                        message_Alert.obj = telegramData.message;
                                        uiHandler.sendMessage(message_Alert);
                                    }
                                }

                                @Override
                                public void onClosed() {
                                    // Posting a null obj makes the handler show the timeout text
                                    // for the confirm step.
                                    uiHandler.sendEmptyMessage(msgUnlockInput + 2);
                                }
                            }, ProtocolMessage.protocolVersion);

                    // No telegram was sent, so the confirm step is unlocked here rather than by a
                    // reply.
                    if (id < 0) {
                        ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, id));
                        pageNavigator.dismiss();
                        uiHandler.sendEmptyMessage(msgUnlockInput + 2);
                    }
                }
            }
        });
        DratetoButton ignore = mobileView.findViewById(IdRes.ignore);
        ignore.setContentDescription("略過電話認證");
        // Skipping is hidden, though it keeps its space, whenever the screen should return to the
        // previous page.
        ignore.setVisibility(ObserverHub.returnToPrevious ? View.INVISIBLE : View.VISIBLE);
        ignore.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.buttonColor));
        ignore.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, buttonTextSize));
        ignore.setText(getProperties(activity).getProperty("MOBILE_AUTHORIZE_IGNORE", ""));
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping records the authorized flag as false, then leaves the same way a
                // successful authorization does.
                PreferenceStore preferenceStore = new PreferenceStore(activity);
                preferenceStore.beginEdit();
                preferenceStore.putBoolean(PrefKeys.MOBILE_AUTHORIZED, false);
                if (ObserverHub.fromLoginFlow) {
                    getFragmentManager().popBackStack();
                } else {
                    showChangeNumberDialog();
                }
            }
        });

        return mobileView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed and handled like the on-screen back button; other keys go
            // to the base class.
            case KeyEvent.KEYCODE_BACK:
                this.exitOrClose();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }// enf of switch
    }
}
