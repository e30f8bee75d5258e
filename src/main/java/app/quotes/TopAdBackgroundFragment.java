/*
 * Fragment whose only work is to inflate a fixed background layout and return it, with no data
 * binding, listeners or state beyond the held root view.
 */
package app.quotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.BaseFragment;
import com.drateto.function.LayoutIds;

public class TopAdBackgroundFragment extends BaseFragment {
    private View rootView;

    //for debug
    private final boolean enabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the fragment's container.
        rootView = inflater.inflate(LayoutIds.topad_background_layout, container, false);
        return rootView;
    }
}
