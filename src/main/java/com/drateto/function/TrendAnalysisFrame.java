/*
 * Configures the inherited side page for trend analysis by setting its title and the first entry
 * of each comma-separated SIDEC_Code, SIDEC_File and SIDEC_Name property. It then lets the parent
 * build the view. Results from either Analytics request code are forwarded to Analytics under this
 * screen's tag.
 */
package com.drateto.function;

import util.LanguageManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.Analytics;
import app.util.ConfigLoader;

public class TrendAnalysisFrame extends SidecPageFragment {
    private final String analysisTag = "TrendAnalysis";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two Analytics request codes are forwarded. Other results get only the parent's
        // handling.
        if (requestCode == Analytics.REQUEST_CODE_PRIMARY ||
                requestCode == Analytics.REQUEST_CODE_SECONDARY) {
            Analytics.getInstance().handleActivityResult(activity, analysisTag, requestCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        languageProps = LanguageManager.getLanguageProperties(activity);
        configProps = LanguageManager.getConfigProperties(activity);

        titleName = languageProps.getProperty("TREND_ANALYSIS_TITLE", "");
        // Missing SIDEC_File or SIDEC_Name values still split to one empty element, so index 0
        // exists. These fields are set before super.onCreateView runs.
        if (configProps.containsKey("SIDEC_Code")) {
            String[] SidecCodeSet = configProps.getProperty("SIDEC_Code", "").split(",");
            String[] SidecFileSet = configProps.getProperty("SIDEC_File", "").split(",");
            String[] SidecNameSet = configProps.getProperty("SIDEC_Name", "").split(",");

            this.sidecCode = SidecCodeSet[0];
            this.sidecFile = SidecFileSet[0];
            this.sidecName = SidecNameSet[0];
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
