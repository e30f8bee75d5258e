package com.drateto.function;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import java.util.Properties;

/** Base of the screens that show one list. */
public class BaseListFragment extends BaseFragment {

    /** The app's texts, as the list screens name them. */
    protected Properties languageProps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageProps = properties;
    }

    public ActionBar getFragmentActionBar() {
        return getSupportActionBar();
    }
}
