package com.drateto.function;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import java.util.Properties;

/** Base of the screens laid out as a grid of functions. */
public class BaseGridFragment extends BaseFragment {

    /** The app's texts, as the grid screens name them. */
    protected Properties strings;
    protected Properties messages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strings = properties;
        messages = properties;
    }

    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    public ActionBar obtainActionBar() {
        return getSupportActionBar();
    }
}
