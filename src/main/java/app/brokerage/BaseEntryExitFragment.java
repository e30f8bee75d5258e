package app.brokerage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.STKItem;

/** A stock's entry/exit page: its title over the page that shows the stock's kind of data. */
public abstract class BaseEntryExitFragment extends BaseStockFragment {

    private FrameLayout contentFrame;

    /** The page's title. */
    protected abstract String getPropertyKey();

    /** The page that shows the stock's data. */
    protected abstract BaseFragment createContentFragment(STKItem item);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stkItem = arguments.getParcelable("stkItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(getPropertyKey());
        layout.addView(title);
        contentFrame = new FrameLayout(activity);
        contentFrame.setId(com.drateto.function.R.id.entry_exit_content);
        layout.addView(contentFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = layout;
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && stkItem != null) {
            BaseFragment content = createContentFragment(stkItem);
            content.setArguments(new Bundle(arguments));
            getChildFragmentManager().beginTransaction().replace(contentFrame.getId(), content).commitNow();
        }
    }

    /** The page shows the stock the entry is given (as its stkItem argument, or by its host), when the entry is shown. */
    @Override
    public void onResume() {
        super.onResume();
        BaseFragment content = contentFrame == null ? null : (BaseFragment) getChildFragmentManager().findFragmentById(contentFrame.getId());
        if (content != null && stkItem != null) {
            content.setStockItem(stkItem);
            content.onRefresh();
        }
    }

    /** Lays the page out again after its content switched between chart and list. */
    public void updateLayout() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }
}
