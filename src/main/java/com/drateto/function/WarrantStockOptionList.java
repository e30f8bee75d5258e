/*
 * Spinner-based variant of BaseStockOptionList. It inflates the warrant layout and takes the type
 * spinner from it. Once the warrant type names are loaded, it fills the spinner and reloads data
 * when the chosen type changes.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.util.DisplayUtil;

public class WarrantStockOptionList extends BaseStockOptionList {


    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(LayoutIds.fragment_warrant_layout_v2, container, false);
        sortSpinner = (Spinner) rootView.findViewById(IdRes.Stock_type_list);
    }

    @Override
    protected void applyTitleLayoutParams(LinearLayout.LayoutParams layoutParams) {
        layoutParams.height = (int) DisplayUtil.toPixel(activity, 48);
    }

    @Override
    protected void onWarrantTypesLoaded() {
        final ArrayAdapter<String> adapter = new TextArrayAdapter<String>(
                activity, android.R.layout.simple_spinner_item, warrantTypeNames);
        adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
        sortSpinner.setAdapter(adapter);
        sortSpinner.setSelection(warrantParameter.getTypeIndex());
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Comparing against selectedIndex skips callbacks for the type already shown, such
                // as one that can follow setSelection. A real change stores the type, restarts at
                // page 0 and reloads.
                if (position != selectedIndex) {
                    selectedIndex = position;
                    warrantParameter.setTypeIndex(position);
                    warrantParameter.setPageIndex(0);
                    loadData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
