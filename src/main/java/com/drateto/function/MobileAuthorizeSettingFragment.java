/*
 * Builds the mobile-authorization settings screen, which shows the authorized phone number and two
 * buttons. One button clears the authorization and the other opens a page to change or add the
 * number. onCreate reads the language and config files, the function name and id, and the
 * dimension-based text sizes, and onCreateView depends on all of them. Whether a phone number is
 * present decides if the clear button is enabled and which label the right button shows. After
 * clearing, the screen resets and refreshes, and for most product types it logs in again, empties
 * the back stack and opens the event menu.
 */
package com.drateto.function;

import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.login.LoginController;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import auth.AuthorizeManager;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.ResponseCallback;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import observer.ObserverHub;
import theme.ThemeColors2;

public class MobileAuthorizeSettingFragment extends BaseFragment {

    /**
     * Integer dimension resources filled by loadTextSizes and scaled with
     * DisplayUtil.getScaledSize when each view is sized.
     */
    private int buttonTextSize, titleTextSize, contentTextSize, descriptionTitleTextSize;

    private View actionBarLeftView;
    private TextView titleView, phoneNumberView, descriptionTitleView, descriptionContentView;
    private DratetoButton leftButton, rightButton;

    /**
     * Read from the "functionName" argument; it is the action bar title and is forwarded to the
     * change-number page.
     */
    private String functionName;
    /**
     * Read from the "functionID" argument key, whose casing differs from "functionName".
     */
    private String functionId;

    private final boolean isInitialized = false;

    private View contentView = null;
    private View actionBarView = null;

    /**
     * Runs LoginController.requestLogin and acts only when onSuccess is called back.
     */
    private void returnToEventMenu() {
        new LoginController(activity, properties, configProperties, new ResponseCallback() {

            @Override
            public void onSuccess(int functionId, Bundle bundle) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so the
                // event menu opens on an empty stack.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Bundle functionBundle = new Bundle();
                Bundle configBundle = new Bundle();
                // The navigator expects these options nested under "Config"; here "Back" is false.
                configBundle.putBoolean("Back", false);
                functionBundle.putBundle("Config", configBundle);
                functionBundle.putString("FunctionType", "EventManager");
                functionBundle.putString("FunctionEvent", "Menu");
                pageNavigator.navigate(functionBundle);
            }

            @Override
            public void onFailure(int functionID, Bundle bundle) {

            }
        }).requestLogin();
    }

    /**
     * Must run before onCreateView, which reads these four sizes; onCreate calls it last.
     */
    private void loadTextSizes() {
        buttonTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.mobile_authorize_setting_button_text_size);
        titleTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.mobile_authorize_setting_title_text_size);
        contentTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.mobile_authorize_setting_content_text_size);
        descriptionTitleTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.mobile_authorize_setting_decription_title_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language and config properties are reloaded each time the fragment is created.
        this.languageProperties = ConfigLoader.loadLanguage(this.activity);
        this.configProperties = ConfigLoader.loadConfig(this.activity);

        // Arguments are read here, so onCreateView can use functionName for the title.
        functionName = arguments.getString("functionName");
        functionId = arguments.getString("functionID");

        loadTextSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Device type 3 uses the v2 action bar with a back drawable and a white title found by the
        // "Text" tag. Other devices use the simple bar with the localized "BACK" label, or an
        // empty label if that key is missing.
        if (AppConfig.deviceType == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

            actionBarLeftView = actionBarView.findViewById(IdRes.left);
            actionBarLeftView.setBackgroundResource(DrawableIds.btn_back_2);

            TextView textView = (TextView) actionBarView.findViewWithTag("Text");
            textView.setTextColor(Color.WHITE);
            textView.setText(functionName);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            actionBarLeftView = actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) actionBarLeftView).setText(properties.getProperty("BACK", ""));

            DratetoTextView actionBarTitleTextView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            // A base size of 20 is scaled for the screen before it is applied.
            actionBarTitleTextView.setTextSize(DisplayUtil.scaledSize(activity, 20));
            actionBarTitleTextView.setGravity(Gravity.CENTER);
            actionBarTitleTextView.setText(functionName);
        }
        // Back pops only the top entry, unlike returnToEventMenu, which clears the whole stack.
        actionBarLeftView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // 16 shows the custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(actionBarView);

        // Inflated with attachToRoot false because the view is returned to the framework, which
        // attaches it.
        contentView = inflater.inflate(LayoutIds.fragment_mobile_authorize_setting, container, false);
        contentView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.contentBackground));

        // This product type gets its own root background and also skips setTitleBarVisible at the
        // end.
        if (AppConfig.productType == 100015) {
            contentView.findViewById(IdRes.mobile_authorize_setting_root)
                    .setBackgroundResource(DrawableIds.tv_system_setting_bg);
        }

        // title
        titleView = (TextView) contentView.findViewById(IdRes.mobile_authorize_setting_title);
        // The title is fitted to a quarter of the screen width, for example 270 px on a 1080 px
        // wide screen.
        DisplayUtil.fitText(titleView, properties.getProperty("MOBILE_NO"), (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.getScaledSize(activity, titleTextSize));
        titleView.setTextColor(SkinUtility.getSkinColor(ThemeColors2.contentText));

        phoneNumberView = (TextView) contentView.findViewById(IdRes.mobile_authorize_phone_number);
        // A null or empty number falls back to the localized "AUTHORIZE_MOBILE_NOT_SYNC" text,
        // which defaults to empty.
        String phoneNumber = (AuthorizeManager.getPhoneNumber() != null && (AuthorizeManager.getPhoneNumber().length() != 0)) ? AuthorizeManager.getPhoneNumber() : (getLanguageProperties(activity)).getProperty("AUTHORIZE_MOBILE_NOT_SYNC", "");
        // The number gets half the screen width and a base size of 18, scaled.
        DisplayUtil.setScaledText(phoneNumberView, phoneNumber, (int) (DisplayUtil.screenWidth(activity) / 2f), DisplayUtil.scaledSize(activity, 18));
        phoneNumberView.setTextColor(SkinUtility.getSkinColor(ThemeColors2.contentText));

        // left button
        leftButton = (DratetoButton) contentView.findViewById(IdRes.mobile_authorize_setting_left_button);
        // An accessibility label; the right button sets its own below.
        leftButton.setContentDescription("雲端同步左按鈕");
        // The button label is fitted to half the screen width at the scaled button size.
        DisplayUtil.fitText(leftButton, properties.getProperty("DEL_MOBILE_AUTHORIZE"), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.getScaledSize(activity, buttonTextSize));
        leftButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.leftButtonBackground));
        leftButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.buttonTextColor));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First the authorization is cleared, then the navigator is reset and the UI
                // refreshed. Product 100001 stops there, and every other product goes through
                // login back to the event menu.
                AuthorizeManager.clearAuthorization(activity);
                navigator.reset(activity);
                refresher.refresh();

                if (AppConfig.productType != 100001) {
                    returnToEventMenu();
                }
            }
        });

        // right button
        rightButton = (DratetoButton) contentView.findViewById(IdRes.mobile_authorize_setting_right_button);
        rightButton.setContentDescription("雲端同步右按鈕");
        DisplayUtil.fitText(rightButton, properties.getProperty("CHANGE_MOBILE_NO"), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.getScaledSize(activity, buttonTextSize));
        rightButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.rightButtonBackground));
        rightButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.buttonTextColor));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shared static flag, set before navigating to the change-number page.
                ObserverHub.returnToPrevious = true;
                Bundle cmBundle = new Bundle();
                cmBundle.putString("FunctionType", "EventManager");
                // Only functionName is passed in the nested "Config" bundle.
                cmBundle.putString("FunctionEvent", "MobileAuthorizeChangeNumber");
                Bundle config = new Bundle();
                config.putString("functionName", functionName);
                cmBundle.putBundle("Config", config);

                pageNavigator.navigate(cmBundle);
            }
        });

        // The same null-or-empty test as the phone number text. With a number, clearing is allowed
        // and the label stays CHANGE_MOBILE_NO. Without one, the clear button is disabled and the
        // right button is relabeled AUTHORIZE_MOBILE_NO.
        if ((AuthorizeManager.getPhoneNumber() != null && (AuthorizeManager.getPhoneNumber().length() != 0))) {
            leftButton.setEnabled(true);
            DisplayUtil.fitText(rightButton, properties.getProperty("CHANGE_MOBILE_NO"), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.getScaledSize(activity, buttonTextSize));
        } else {
            leftButton.setEnabled(false);
            DisplayUtil.fitText(rightButton, properties.getProperty("AUTHORIZE_MOBILE_NO"), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.getScaledSize(activity, buttonTextSize));
        }

        // description title
        descriptionTitleView = (TextView) contentView.findViewById(IdRes.mobile_authorize_setting_description_title);
        // The label is set first, then fitText sizes the view using the label with ":" appended.
        descriptionTitleView.setText(properties.getProperty("DESCRIPTION"));
        DisplayUtil.fitText(descriptionTitleView, properties.getProperty("DESCRIPTION") + ":", (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.getScaledSize(activity, descriptionTitleTextSize));
        descriptionTitleView.setTextColor(SkinUtility.getSkinColor(ThemeColors2.contentText));

        // description content
        descriptionContentView = (TextView) contentView.findViewById(IdRes.mobile_authorize_setting_description_content);
        // Called with an empty string at full screen width and the scaled content size, before
        // setText supplies the real text.
        DisplayUtil.setScaledText(descriptionContentView, "", (int) DisplayUtil.screenWidth(activity), DisplayUtil.scaledSize(activity, contentTextSize));
        // Each item starts with two ideographic spaces as an indent, and the two items are
        // separated by a newline.
        descriptionContentView.setText("　　" + properties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM1") +
                "\n" + "　　" + properties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM2"));
        descriptionContentView.setTextColor(SkinUtility.getSkinColor(ThemeColors2.contentText));

        // The title bar is shown for every product except 100015, matching the background branch
        // above.
        if (AppConfig.productType != 100015) {
            setTitleBarVisible(true);
        }

        return contentView;
    }

    /**
     * Back is sent to the activity and consumed by returning true; other keys go to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.activity.onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
