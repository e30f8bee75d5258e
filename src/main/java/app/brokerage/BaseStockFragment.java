package app.brokerage;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.STKItem;

/** Base of the brokerage screens of one stock: the stock, the no-data text and the screen's saved choices. */
public class BaseStockFragment extends BaseFragment {

    /** The stock the screen shows. */
    protected STKItem stkItem;
    /** Shown when the server has no data for the stock. */
    protected TextView noDataText;
    /** The screen was shown before, so a resume asks for its data again. */
    protected boolean selfChooseIds;
    /** The reply holds more than the price rows. */
    protected boolean hasOtherPrice;

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("BrokerageSettings", Context.MODE_PRIVATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        selfChooseIds = true;
    }

    protected int loadInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    /** A stored choice between min and max; min when none is stored or it is out of range. */
    protected int loadInt(String key, int min, int max) {
        int value = preferences().getInt(key, min);
        return value < min || value > max ? min : value;
    }

    protected boolean loadBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    protected void saveInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    protected void saveBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
