/*
 * Builds a finance analysis page on top of SidecPageFragment. When its view is created, it loads
 * the message and config properties, reads the page title, and picks one entry from each of the
 * comma-separated SIDEC code, file and name lists before handing view creation to the parent.
 * Activity results that carry either analytics request code go to the analytics singleton, tagged
 * with this page's function tag.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.Analytics;
import app.util.ConfigLoader;

public class FinanceAnalysisFrame extends SidecPageFragment {
    /**
     * The normal constructor.
     */
	private final String functionTag = "FinanceAnalysis";
    public FinanceAnalysisFrame() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == Analytics.REQUEST_CODE || requestCode == Analytics.ALT_REQUEST_CODE) {
            Analytics.getInstance().handleResult(activity, functionTag, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// Both property sets, the title and the SIDEC fields are filled before super.onCreateView
    	// runs as the last step.
    	this.messageProperties = ConfigLoader.getMessageProperties(activity);
        this.configProperties = ConfigLoader.getConfigProperties(activity);
        titleName = this.messageProperties.getProperty("FINANCE_ANALYSIS_TITLE","");
        // Initialize the parameter strings.
		if (this.configProperties.containsKey("SIDEC_Code")) {
			String[] sidecCodes = this.configProperties.getProperty("SIDEC_Code", "").split(",");
			String[] 	sidecFiles = this.configProperties.getProperty("SIDEC_File", "").split(",");
			String[] 	sidecNames = this.configProperties.getProperty("SIDEC_Name","").split(",");
			// Index 1 takes the second comma-separated entry, so a SIDEC_Code of "X,Y" gives
			// sidecCode "Y"; the file and name lists are read at the same position.
			sidecCode = sidecCodes[1];
			sidecFile = sidecFiles[1];
			sidecName = sidecNames[1];
		}

        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
