/*
 * Screen that keeps the base action-bar fragment's content and installs its own action bar with a
 * back button, a title and a rotate button. The title is read from the arguments on attach. The
 * action bar layout depends on AppConfig.phoneVersion, and both layouts end up with the same two
 * click handlers. Rotate asks eventListener to open the landscape event for the current
 * marketType, and every resume calls refresh.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import theme.ThemeAttr;
import app.util.DisplayUtil;
import app.util.SkinUtility;

/**特殊指數(資金流向) */
public class IndexFundsFlowFragment extends BaseActionBarFragment {

    /**Back button in the action bar*/
    private View backButtonView;
    /**
     * Declared as ImageView so it can hold either the ImageButton of the version-3 layout or the
     * ImageView of the other layout.
     */
    private ImageView rotateButton;

    private String functionTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read during attach, so it is set before onCreateView uses it for the title.
        functionTitle = args.getString("FunctionName");
        hasOtherPrice = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        final View actionBarView;

        // Version 3 uses the v2 layout with generic left, text and right ids. Every other version
        // uses the styled layout with actionbar_ ids and a text label on the back button.
        if (AppConfig.phoneVersion == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_image_button, container, false);
            backButtonView = actionBarView.findViewById(IdRes.left);
            final TextView titleTexView = (TextView) actionBarView.findViewById(IdRes.text);
            backButtonView.setBackgroundResource(DrawableIds.btn_back_2);
            rotateButton = (ImageButton) actionBarView.findViewById(IdRes.right);
            rotateButton.setImageResource(DrawableIds.ic_screen_rotate);
            rotateButton.setBackgroundResource(SkinUtility
                    .getSkinColor(ThemeAttr.buttonBackground));
            titleTexView.setTextColor(Color.WHITE);
            titleTexView.setText(functionTitle);

        } else {
            actionBarView = inflater.inflate(
                    LayoutIds.actionbar_style_image, container, false);
            // 回上頁按鈕
            final DratetoActionBarButton backBtn = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
            backButtonView = backBtn;
            backBtn.setText(messages.getProperty("BACK", ""));
            // 旋轉
            rotateButton = (ImageView) actionBarView.findViewById(IdRes.actionbar_right);
            rotateButton.setImageResource(DrawableIds.ic_screen_rotate);
            rotateButton.setBackgroundResource(SkinUtility
                    .getSkinColor(ThemeAttr.buttonBackground));
            // access
            rotateButton.setContentDescription("旋轉按鈕");
            // Version 0 replaces the skin background just set with a transparent selector.
            if (AppConfig.phoneVersion == 0)
                rotateButton.setBackgroundResource(DrawableIds.phn_btn_selector_transparent);

            // 標題
            final DratetoTextView titleTexView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            titleTexView.setTextSize(DisplayUtil.getScaledSize(activity, 20));
            titleTexView.setGravity(Gravity.CENTER);
            titleTexView.setText(functionTitle);
        }

        // backButtonView is assigned in both branches, so one listener covers both layouts.
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer bundle carries FunctionType, FunctionEvent and a nested Config bundle.
                // Config holds marketType and a title picked from it: "01ZZ" gives POW_FUNDS_FLOW,
                // and any other value gives OTC_FUNDS_FLOW.
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                Bundle con = new Bundle();
                con.putString("MarketType", marketType);
                con.putString("FunctionName",
                        marketType.equals("01ZZ") ? messages.getProperty("POW_FUNDS_FLOW") : messages.getProperty("OTC_FUNDS_FLOW"));

                config.putString("FunctionEvent", "IndexFundsFlowLandscape");
                config.putBundle("Config", con);
                eventListener.doFunctionEvent(config);
            }
        });

        // Only the custom view is shown, replacing the default title and home display.
        getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBarCompat().setCustomView(actionBarView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh runs on every resume, not only the first one.
        refresh();
    }
}
