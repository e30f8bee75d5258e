/*
 * Builds a profile-style screen in two parts. onCreateView inflates a custom action bar layout and
 * installs it on the support action bar, then fits the centre title into a third of the screen
 * width. It then inflates the content layout, switches six FinanceRowLayout section rows to
 * setIsStockV2(true), and returns the content view. The action bar view is never added to
 * container; only the content view becomes the fragment's view.
 */
package app.quotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DisplayUtil;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.widget.FinanceRowLayout;

public class AboutMeFragment extends BaseFragment {

    private View actionBarView;
    private View contentView;
    private Button leftButton; //action bar 左側button
    private TextView centerTitle;
    private RelativeLayout rightButton;
    private final boolean isEnabled = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because it goes to setCustomView below, not into the
        // fragment's container.
        actionBarView = inflater.inflate(LayoutIds.easy_homepage_actionbar_layout, container, false);
        // The custom view only shows once custom display is enabled, so these four calls work as
        // one unit before setCustomView.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);

        // 左側按鈕
        leftButton = (Button) actionBarView.findViewById(IdRes.easy_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 中間 title
        centerTitle = (TextView) actionBarView.findViewById(IdRes.easy_action_center_title);
        // The cast binds before the division, so this is integer division: a 1080 px screen gives
        // 360, and a 1000 px screen gives 333.
        int cwidth = (int) DisplayUtil.getScreenWidth(activity) / 3;
        int textSize = DisplayUtil.scaleTextSize(activity, 18);
        // The title text is a literal, not read from properties, so it does not change with
        // configuration.
        DisplayUtil.fitText(centerTitle, "我", cwidth, textSize);
        // 右側按鈕
        rightButton = (RelativeLayout) actionBarView.findViewById(IdRes.easy_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The section rows below must exist in this layout. findViewById returns null for a
        // missing id, and the call on it would then throw.
        contentView = inflater.inflate(LayoutIds.easy_aboutme_mainlayout, container, false);
        FinanceRowLayout f = (FinanceRowLayout) contentView.findViewById(IdRes.theme_color_insidetitle);
        f.setIsStockV2(true);
        ((FinanceRowLayout)contentView.findViewById(IdRes.price_screen_insidetitle)).setIsStockV2(true);
        ((FinanceRowLayout)contentView.findViewById(IdRes.price_update_insidetitle)).setIsStockV2(true);
        ((FinanceRowLayout)contentView.findViewById(IdRes.cloud_sync_insidetitle)).setIsStockV2(true);
        ((FinanceRowLayout)contentView.findViewById(IdRes.setting_insidetitle)).setIsStockV2(true);
        ((FinanceRowLayout)contentView.findViewById(IdRes.other_app_insidetitle)).setIsStockV2(true);

        // Only the content view is returned; the action bar view lives on through the support
        // action bar.
        return contentView;
    }
}
