/*
 * Hosts a single function fragment in container root_tab and routes key events through it.
 * onActivityCreated adds the fragment named by the "tabFunction" argument, but only when root_tab
 * is empty, so a restored child is kept. onKeyDown first offers a key to that child. An unhandled
 * Back pops the tab's own back stack, and anything else falls through to the base class.
 */
package app.quotes;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;

public class TabContainerFragment extends BaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


        if (getChildFragmentManager().findFragmentById(IdRes.root_tab) == null) {
            Bundle args = new Bundle();
            // The child receives "Back" as false in its arguments.
            args.putBoolean("Back", false);

            // Reads "tabFunction" from the inherited arguments, so the caller must supply it.
            addFunctionFragment("EventManager", arguments.getString("tabFunction"), args, false, IdRes.root_tab, getChildFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_empty_tab, container, false);

        return v;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // 取得Tab底下的Fragment
        BaseFragment bf = (BaseFragment) getChildFragmentManager().findFragmentById(IdRes.root_tab);

        // 如果Tab底下的Fragment處理了Key事件，不做任何事直接回傳true
        if (bf != null && bf.onKeyDown(keyCode, keyEvent))
            return true;

        // 如果沒處理，判斷是否為Back事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tab中的BackStack是否為0，如果不是，就只回上一個Fragment
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                // Pops one entry of this tab's stack and consumes the key, so the activity does
                // not also act on Back.
                getChildFragmentManager().popBackStack();
                return true;
            }
        }

        // Reached for non-Back keys, or for Back with an empty tab stack.
        return super.onKeyDown(keyCode, keyEvent);
    }
}
