package com.drateto.function;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Properties;

import app.util.ConfigLoader;
import com.drateto.variable.object.IFunction;

/** Base of the app's screens: the host activity, the screen's arguments, its texts and the function host. */
public class BaseFragment extends Fragment {

    protected FragmentActivity activity;
    protected Context context;
    /** The "Config" bundle of the event that opened the screen. */
    protected Bundle arguments;
    protected View rootView;
    /** The host that opens screens and shows progress (the activity). */
    protected IFunction loadingIndicator;
    /** The app's texts. */
    protected Properties properties;
    /** The app's settings. */
    protected Properties configProperties;
    /** Shown as a page inside another screen (the stock detail's "Composite" pages). */
    protected boolean embedded;
    /** Opened from the new stock detail. */
    protected boolean newStockDetail;
    /** The screen shows its data again at the next refresh. */
    public boolean needRefresh;
    /** The same arguments, host and texts under the names some screens use. */
    protected Bundle args;
    protected IFunction pageNavigator;
    protected Properties strings;
    protected Properties messages;
    protected Properties labels;
    protected Properties languageProps;
    protected Properties configProps;

    private Bundle requestArgs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
        if (context instanceof IFunction) {
            loadingIndicator = (IFunction) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments() != null ? getArguments() : new Bundle();
        embedded = arguments.getBoolean("Composite", false);
        newStockDetail = arguments.getBoolean("NewStockDetail", false);
        properties = getProperties(activity);
        args = arguments;
        pageNavigator = loadingIndicator;
        strings = messages = labels = languageProps = configProps = properties;
    }

    public Properties getProperties(Context context) {
        return ConfigLoader.getProperties(context);
    }

    public ActionBar getSupportActionBar() {
        return ((AppCompatActivity) activity).getSupportActionBar();
    }

    /** The event Bundle that opened the screen. */
    public Bundle getRequestArgs() {
        return requestArgs;
    }

    public void setRequestArgs(Bundle requestArgs) {
        this.requestArgs = requestArgs;
    }

    public Properties getMessageProperties(Context context) {
        return getProperties(context);
    }

    public Properties getConfigProperties(Context context) {
        return getProperties(context);
    }

    public Properties getStrings(Context context) {
        return getProperties(context);
    }

    /** A comma-separated setting as an array; empty when the setting is missing. */
    public String[] getPropertyArray(String key) {
        String value = properties.getProperty(key, "");
        return value.length() == 0 ? new String[0] : value.split(",");
    }

    public String[] getArrayProperty(String key) {
        return getPropertyArray(key);
    }

    public ActionBar getActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getCustomActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    public ActionBar obtainActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getFragmentActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getMyActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getActionBarHelper() {
        return getSupportActionBar();
    }

    public ActionBar actionBar() {
        return getSupportActionBar();
    }

    /** Shows the screen that a function event names in a container of this screen. */
    protected void addFunctionFragment(String functionType, String functionEvent, Bundle config, boolean animate,
            int containerId, FragmentManager fragmentManager) {
        Bundle request = new Bundle();
        request.putString("FunctionType", functionType);
        request.putString("FunctionEvent", functionEvent);
        request.putBundle("Config", config);
        FragmentLauncher.show(activity, fragmentManager, containerId, request, this, animate ? 1 : 0);
    }

    /** Returns true when the screen consumed the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Whether the screen takes the order button itself. */
    public boolean canHandleOrder() {
        return false;
    }

    /** Whether the screen has an order ready to submit. */
    public boolean isOrderSubmitReady() {
        return false;
    }

    /** The result of a screen opened from this one. */
    public void onFragmentResult(int requestCode, Bundle data) {
    }

    /** Shows the screen's data again. */
    public void refresh() {
    }
}
