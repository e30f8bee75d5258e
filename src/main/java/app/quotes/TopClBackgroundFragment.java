/*
 * Fragment that only inflates a fixed background layout and returns it; apart from the layout it
 * uses, it matches the ad background fragment, with no binding or listeners.
 */
package app.quotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.BaseFragment;
import com.drateto.function.LayoutIds;

public class TopClBackgroundFragment extends BaseFragment {
    private static String TAG = TopAdBackgroundFragment.class.getSimpleName();
    private View rootView;

    //for debug
    private final boolean enabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is not attached here, because the fragment's container adds the returned view
        // itself.
        rootView = inflater.inflate(LayoutIds.topcl_background_layout, container, false);
        return rootView;
    }
}
