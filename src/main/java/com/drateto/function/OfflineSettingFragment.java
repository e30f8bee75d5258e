/*
 * Lets the user choose how long the app may stay offline before it logs out automatically. The
 * choice is kept as a spinner index, which is stored as a decimal string in a preference store and
 * mirrored into the session. onCreate loads the index, and onCreateView builds a custom action
 * bar, the spinner and two explanatory text views. Picking a different entry saves the index,
 * updates the session and shows a toast naming the chosen period.
 */
package com.drateto.function;

import android.app.Activity;
import app.util.ViewUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.variable.object.PrefKeys;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SpinnerAdapter2;

import app.ui.AlertHelper;
import action.ActionHub;
import storage.PreferenceStore;
import app.util.ToastUtil;
import app.util.DisplayUtil;

public class OfflineSettingFragment extends BaseFragment {

    private PreferenceStore prefs;
    /**
     * Index of the current choice. Spinner callbacks are compared against it so that only a real
     * change is saved.
     */
    private int selectedIndex = 0;
    private int titleTextSize;
    private int contentTextSize;
    private int spinnerTextSize;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(activity);
        prefs.load();
        // When nothing is stored yet, the session's current index is the default. The stored
        // string goes straight into parseInt, so it must be a decimal integer.
        String index = prefs.getString(PrefKeys.OFFLINE_AUTO_LOGOUT_TIME, String.valueOf(ActionHub.session.getOfflineLogoutIndex()));
        selectedIndex = Integer.parseInt(index);

        // These three sizes come from dimension resources. They are converted where they are used:
        // spinnerTextSize through ViewUtil.toPixels and titleTextSize through DisplayUtil.dpToPx.
        contentTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.charge_setting_frame_content_text_size);
        titleTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.charge_setting_frame_choice_title_text_size);
        spinnerTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.charge_setting_frame_spinner_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Custom Action Bar
        final View customActionBar = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        final DratetoActionBarButton backButton = (DratetoActionBarButton) customActionBar.findViewById(IdRes.actionbar_left);
        backButton.setText(properties.getProperty("BACK", ""));
        DratetoTextView tvTitle = (DratetoTextView) customActionBar.findViewById(IdRes.actionbar_title);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setText(properties.getProperty("OFFLINE_SETTING_TITLE"));
        ((DratetoTextView) customActionBar.findViewById(IdRes.actionbar_title)).setTextSize(ViewUtil.toPixels(activity, 20));
        ((DratetoTextView) customActionBar.findViewById(IdRes.actionbar_title)).setGravity(Gravity.CENTER);
        ((DratetoActionBarButton) customActionBar.findViewById(IdRes.actionbar_right)).setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity's normal back handling instead of popping the
                // stack directly.
                activity.onBackPressed();
            }
        });
        // Shows only the custom view, hides the home icon and clears the bar's background.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(customActionBar);


        final View rootView = inflater.inflate(LayoutIds.fragment_system_setting_combine, container, false);
        rootView.setBackgroundColor(Color.BLACK);
        // 設定選項
        final Spinner spinner = (Spinner) rootView.findViewById(IdRes.spinner1);
        // Fallback titles, used when the session supplies none. Spinner positions map directly
        // onto this array, so index 2 is "1小時".
        String[] spinnerTitleArray = new String[]{
                "15分鐘",
                "30分鐘",
                "1小時",
                "2小時"};
        if (ActionHub.session.getOfflineLogoutTitles() != null) {
            spinnerTitleArray = ActionHub.session.getOfflineLogoutTitles();
        }
        final SpinnerAdapter2 adapter = new SpinnerAdapter2(activity, spinnerTitleArray);
        adapter.setTextSize((int) ViewUtil.toPixels(activity, spinnerTextSize));// 字體大小
        adapter.setTextColor(Color.WHITE);// 字體顏色
        adapter.setGravity(Gravity.CENTER);
        spinner.setAdapter(adapter);
        // The saved index is selected before the listener is attached. If the spinner then reports
        // that same position, the check in the listener makes the callback a no-op, with no save
        // and no toast.
        spinner.setSelection(selectedIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != selectedIndex) {
                    selectedIndex = position;
                    prefs.putString(PrefKeys.OFFLINE_AUTO_LOGOUT_TIME, Integer.toString(selectedIndex));
                    ActionHub.session.setOfflineLogoutIndex(selectedIndex);
                    // Every "M0" in the message template is replaced by the chosen title.
                    // replaceAll reads its first argument as a regular expression, and "M0"
                    // matches literally. For example, picking position 1 with the fallback titles
                    // inserts "30分鐘".
                    String messeageStr = strings.getProperty("OFFLINE_AUTO_LOGOUT_TIME_COMPLETE").replaceAll("M0", (String) adapter.getItem(position));
                    ToastUtil.makeText(activity, messeageStr).show();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The prompt is fitted to the full screen width, starting from titleTextSize converted by
        // dpToPx.
        TextView textView1 = (TextView) rootView.findViewById(IdRes.textView1);
        textView1.setTextColor(Color.WHITE);
        textView1.setPadding(5, 5, 5, 5);
        // 請選擇離線登出時間
        ViewUtil.setFitText(textView1,
                properties.getProperty("PLEASE_CHOICE_OFFLINE_AUTO_LOGOUT_TIME"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, titleTextSize));

        // 說明
        TextView textView2 = (TextView) rootView.findViewById(IdRes.textView2);
        textView2.setTextColor(Color.WHITE);
        textView2.setPadding(5, 5, 5, 5);
        // The explicit pixel unit applies the value from ViewUtil.toPixels without a second
        // scaling.
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.toPixels(activity, 14));
        // The body text is the description heading and the offline-logout explanation joined by a
        // newline.
        textView2.setText(properties.getProperty("DESCRIPTION") + "\n" + properties.getProperty("OFFLINE_AUTO_LOGOUT_TIME_DESCRIPTION"));
        return rootView;
    }
}
