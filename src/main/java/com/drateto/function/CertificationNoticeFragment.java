/*
 * Shows a settings screen where the user turns certification notice messages on or off, and saves
 * that choice. onCreate opens a PreferenceStore, reads the stored mode as a string index that
 * defaults to "0", and loads three configured dp sizes. onCreateView installs a custom action bar
 * with a back button and builds a two-entry spinner, where index 0 means on and index 1 means off.
 * The spinner listener writes a changed index back to the store and shows a confirmation toast, so
 * the store has to be opened in onCreate before any view exists.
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
import app.ui.AlertHelper;
import storage.PreferenceStore;
import app.util.ToastUtil;
import app.util.DisplayUtil;

public class CertificationNoticeFragment extends BaseFragment {

    private PreferenceStore settingsStore;
    /**
     * Index of the spinner entry in effect: 0 is the "on" entry and 1 is the "off" entry,
     * mirroring the stored string value.
     */
    private int selectedIndex = 0;

    private int contentTextSize;
    private int choiceTitleTextSize;
    private int spinnerTextSize;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsStore = new PreferenceStore(activity);
        settingsStore.open();
        // The mode is kept as a decimal string, so a missing key yields "0" (on). A stored value
        // that is not numeric makes parseInt throw NumberFormatException here.
        selectedIndex = Integer.parseInt(settingsStore.getString(PrefKeys.CERTIFICATION_NOTICE_MODE, "0"));
        // These sizes are integer dp values that onCreateView converts to pixels.
        contentTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.charge_setting_frame_content_text_size);
        choiceTitleTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.charge_setting_frame_choice_title_text_size);
        spinnerTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.charge_setting_frame_spinner_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View actionbarSimpleV3 = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton ibCenter = (DratetoActionBarButton) actionbarSimpleV3.findViewById(R.id.actionbar_left);
        ibCenter.setText(properties.getProperty("BACK", ""));
        DratetoTextView tvCenter = (DratetoTextView) actionbarSimpleV3.findViewById(R.id.actionbar_title);
        tvCenter.setTextColor(Color.WHITE);
        tvCenter.setText(properties.getProperty("CERTIFICATION_NOTICE_MESSAGE_TITLE"));
        tvCenter.setTextSize(ViewUtil.dpToPx(activity, 20));
        tvCenter.setGravity(Gravity.CENTER);
        DratetoActionBarButton ibRight = (DratetoActionBarButton) actionbarSimpleV3.findViewById(R.id.actionbar_right);
        // The right-hand action bar button has no role on this screen; GONE keeps it from taking
        // space.
        ibRight.setVisibility(View.GONE);

        ibCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // The custom view replaces the default title and home icon, and the background is cleared
        // so only the inflated bar is shown.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionbarSimpleV3);

        View view = inflater.inflate(R.layout.fragment_system_setting_combine, container, false);
        view.setBackgroundColor(Color.BLACK);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);
        // Entry order must stay on, then off, so spinner positions match the stored mode values
        // and the toast branch below.
        String[] spinnerTitles = {
                properties.getProperty("CERTIFICATION_NOTICE_MESSAGE_ON"),
                properties.getProperty("CERTIFICATION_NOTICE_MESSAGE_OFF")
        };
        com.drateto.widget.SpinnerAdapter2 adapter = new com.drateto.widget.SpinnerAdapter2(activity, spinnerTitles);
        // Converts spinnerTextSize from dp to pixels, truncating any fraction.
        int SPINNER_TEXT_SIZE = (int) ViewUtil.dpToPx(activity, spinnerTextSize);
        adapter.setTextSize(SPINNER_TEXT_SIZE);
        adapter.setTextColor(Color.WHITE);
        adapter.setGravity(Gravity.CENTER);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // The guard skips the write and the toast when the reported position already
                // matches. For example, with "1" stored, setSelection(1) fires onItemSelected with
                // position 1 and nothing happens.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    // Saved as "0" or "1", which is the same format onCreate parses.
                    settingsStore.putString(PrefKeys.CERTIFICATION_NOTICE_MODE, Integer.toString(selectedIndex));
                    if (selectedIndex == 0) {
                        ToastUtil.makeText(activity,
                                messages.getProperty("CERTIFICATION_NOTICE_MESSAGE_ON_COMPLETE")).show();
                    } else {
                        ToastUtil.makeText(activity,
                                messages.getProperty("CERTIFICATION_NOTICE_MESSAGE_OFF_COMPLETE")).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Runs after the listener is attached, so the initial selection callback goes through the
        // guard above.
        spinner.setSelection(selectedIndex);

        TextView tvChoice = (TextView) view.findViewById(R.id.textView1);
        tvChoice.setTextColor(Color.WHITE);
        tvChoice.setPadding(5, 5, 5, 5);
        // Fits the prompt using the full screen width and the configured choice-title size
        // converted to pixels.
        ViewUtil.setFitTextSize(
                tvChoice,
                properties.getProperty("PLEASE_CHOICE_CERTIFICATION_NOTICE_MESSAGE_MODE"),
                (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, choiceTitleTextSize)
        );

        TextView tvDescription = (TextView) view.findViewById(R.id.textView2);
        tvDescription.setTextColor(Color.WHITE);
        tvDescription.setPadding(5, 5, 5, 5);
        // 14 dp is converted to pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        int fontSize = (int) ViewUtil.dpToPx(activity, 14);
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // The description header and body are joined with a newline so they show as two lines.
        tvDescription.setText(
                properties.getProperty("DESCRIPTION") + "\n" +
                properties.getProperty("CERTIFICATION_NOTICE_MESSAGE_DESCRIPTION")
        );
        return view;
    }
}
