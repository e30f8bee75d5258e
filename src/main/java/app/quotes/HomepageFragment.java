/*
 * Builds the home screen. onCreateView installs a custom action bar and inflates the main layout.
 * It sets up a top pager whose pages come from the comma-separated "EasyHomeTop" property, and
 * fits section labels taken from properties with literal fallbacks. Last, applyLayoutHeights sizes
 * each section as a fraction of the screen height. onActivityCreated then places a
 * TopAdBackgroundFragment and a BargainingFragment into the two centre containers through the
 * child fragment manager, reusing instances found by tag. The container ids in the inflated layout
 * must match the ids used in those transactions, and onCreateView must run first because
 * applyLayoutHeights reads the fields it sets.
 */
package app.quotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.widget.DratetoViewPager;

public class HomepageFragment extends BaseFragment {

    private View actionBarView;
    private View contentView;
    private Button leftButton;
    private TextView centerTitle;
    private RelativeLayout rightButton;
    private final boolean isEnabled = false;
    /**
     * Set in onCreateView and read only by applyLayoutHeights, which derives every section height
     * from it.
     */
    private int screenHeight;
    private int screenWidth;
    //home最上半部分
    private DratetoViewPager topPager;
    private HomePagerAdapter pagerAdapter;
    /**
     * Fixed page count for the top pager; getItem reads homeTabs modulo this value.
     */
    private int tabCount = 2;
    /**
     * Tab names split from the "EasyHomeTop" property; createTabFragment maps each name to a page
     * fragment.
     */
    private String[] homeTabs;
    private BaseFragment centerFragment1;
    private BaseFragment centerFragment2;
    //上半部分product
    private LinearLayout productDataLayout;
    //中間部分的容器
    private FrameLayout centerContainer1;
    private FrameLayout centerContainer2;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tags used when adding are the class names, so after recreation these lookups find
        // the restored children and the null checks below skip adding duplicates.
        centerFragment1 = (BaseFragment) getChildFragmentManager().findFragmentByTag(TopAdBackgroundFragment.class.getName());
        centerFragment2 = (BaseFragment) getChildFragmentManager().findFragmentByTag(BargainingFragment.class.getName());


        // 強制初始化Fragments
        if (centerFragment1 == null) {
            Bundle centerBundle = new Bundle();

            centerFragment1 = new TopAdBackgroundFragment();
            centerFragment1.setArguments(centerBundle);
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost that the change may not survive a restore.
            getChildFragmentManager().beginTransaction().add(IdRes.fragmentLayoutCenter1, centerFragment1, centerFragment1.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, centerFragment1.getClass().getName(), new Bundle());
        }

        if (centerFragment2 == null) {
            Bundle centerBundle = new Bundle();

            centerFragment2 = new BargainingFragment();
            centerFragment2.setArguments(centerBundle);

            // The target id must match centerContainer2 in the inflated layout.
            getChildFragmentManager().beginTransaction().add(IdRes.viewpagerCenter2, centerFragment2, centerFragment2.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, centerFragment2.getClass().getName(), new Bundle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenHeight = (int) DisplayUtil.getScreenHeight(activity);
        screenWidth = (int) DisplayUtil.getScreenWidth(activity);
        properties = ConfigLoader.getProperties(activity);
        secondaryConfig = ConfigLoader.loadSecondaryConfig(activity);
        // With the default, this gives ["Investment", "Advertising"]. getItem indexes this array
        // for positions 0 and 1, so the property must list at least tabCount names.
        this.homeTabs = properties.getProperty("EasyHomeTop", "Investment,Advertising").split(",");

        // ActionBar
        actionBarView = inflater.inflate(LayoutIds.easy_homepage_actionbar_layout, container, false);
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
        // Integer division after the cast: a 1080 px screen gives 360 px for the title.
        int cwidth = (int) DisplayUtil.getScreenWidth(activity) / 3;
        int textSize = DisplayUtil.scaleTextSize(activity, 18);
        DisplayUtil.fitText(centerTitle, "示範看盤", cwidth, textSize);
        // 右側按鈕
        rightButton = (RelativeLayout) actionBarView.findViewById(IdRes.easy_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        //裝載main的layout
        contentView = inflater.inflate(LayoutIds.easy_homepage_main_layout, container, false);
        // 首頁上半部導航菜單
        topPager = (DratetoViewPager) contentView.findViewById(IdRes.viewpagerTop);
        // The pager uses the child fragment manager, so its pages are owned by this fragment
        // rather than the activity.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        topPager.setAdapter(pagerAdapter);


        //當日走勢頁面
        //title
        TextView trendText = (TextView) contentView.findViewById(IdRes.homepage_today_trend);
        // Section headers get a third of the screen width, while the tab and chip labels below get
        // a fifth (1080 px gives 216).
        DisplayUtil.fitText(trendText, "當日走勢", (int) DisplayUtil.getScreenWidth(activity) / 3, DisplayUtil.scaleTextSize(activity, 12));
        trendTabLeft = (TextView) contentView.findViewById(IdRes.trendtabL);
        trendTabCenter = (TextView) contentView.findViewById(IdRes.trendtabC);
        trendTabRight = (TextView) contentView.findViewById(IdRes.trendtabR);
        // Properties.getProperty returns the literal fallback when the key is missing, so each
        // label always has text.
        DisplayUtil.fitText(trendTabRight, properties.getProperty("SimpleA00", "加權指"), (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.fitText(trendTabCenter, properties.getProperty("SimpleTXF", "台指近"), (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.fitText(trendTabLeft, properties.getProperty("SimpleOTC00", "櫃買指"), (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.getScaledSize(activity, 12));
        productDataLayout = (LinearLayout) contentView.findViewById(IdRes.today_productdata);
        //中間部分
        centerContainer1 = (FrameLayout) contentView.findViewById(IdRes.fragmentLayoutCenter1);
        centerContainer2 = (FrameLayout) contentView.findViewById(IdRes.viewpagerCenter2);
        TextView barTxt = (TextView) contentView.findViewById(IdRes.homepage_bargaining_chip);
        DisplayUtil.fitText(barTxt, "大盤籌碼總覽", (int) DisplayUtil.getScreenWidth(activity) / 3, DisplayUtil.scaleTextSize(activity, 12));
        //新增textview三大法人、台指未平倉、台權未平倉、融資餘額、融券餘額
        threeLargeText = (TextView) contentView.findViewById(IdRes.barthree_large);
        taiIndexText = (TextView) contentView.findViewById(IdRes.bartaiindex_never);
        taiChanText = (TextView) contentView.findViewById(IdRes.bartaichan_never);
        financeTogetherText = (TextView) contentView.findViewById(IdRes.barfinance_together);
        pageTogetherText = (TextView) contentView.findViewById(IdRes.barpage_together);
        // Each of the five chip labels reads its own property key and gets the same one-fifth
        // width budget.
        DisplayUtil.fitText(threeLargeText, properties.getProperty("ThreePerson", "三大法人"), (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.fitText(taiIndexText, properties.getProperty("TXFnotyet", "台指未平倉"), (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.fitText(taiChanText, properties.getProperty("A00notyet", "台權未平倉"), (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.fitText(financeTogetherText, properties.getProperty("TogCoinMore", "融資餘額"), (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.fitText(pageTogetherText, properties.getProperty("TogPaperMore", "融券餘額"), (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.getScaledSize(activity, 12));
        //重點事件
        TextView pointText = (TextView) contentView.findViewById(IdRes.homepage_point_event);
        DisplayUtil.fitText(pointText, "重點事件", (int) DisplayUtil.getScreenWidth(activity) / 3, DisplayUtil.scaleTextSize(activity, 12));
        news1Text = (TextView) contentView.findViewById(IdRes.home_news1);
        news2Text = (TextView) contentView.findViewById(IdRes.home_news2);

        // Called last because it needs every field found above, as well as contentView.
        applyLayoutHeights();
        return contentView;
    }

    /**
     * Sets each section's height as an integer fraction of screenHeight. On a 1920 px screen the
     * top pager gets 320, the product row 137, centre one 560, centre two 640, the trend and event
     * headers 83, and the bargaining and news rows 137 each.
     */
    private void applyLayoutHeights() {
        ViewGroup.LayoutParams params;
        params = topPager.getLayoutParams();
        params.height = screenHeight / 6;
        // setLayoutParams is called again after the height change so the view requests a new
        // layout pass.
        topPager.setLayoutParams(params);

        params = productDataLayout.getLayoutParams();
        params.height = screenHeight / 14;
        productDataLayout.setLayoutParams(params);

        params = centerContainer1.getLayoutParams();
        // Multiplying before dividing keeps precision: with 1000 px, 7000 / 24 gives 291, whereas
        // 1000 / 24 * 7 would give 287.
        params.height = screenHeight * 7 / 24;
        centerContainer1.setLayoutParams(params);

        params = centerContainer2.getLayoutParams();
        params.height = screenHeight / 3;
        centerContainer2.setLayoutParams(params);

        // Views without a field are looked up by id again for setLayoutParams; the params object
        // changed is the same one that was read.
        params = ((RelativeLayout) contentView.findViewById(IdRes.todaytrend_rowlayout)).getLayoutParams();
        params.height = screenHeight / 23;
        ((RelativeLayout) contentView.findViewById(IdRes.todaytrend_rowlayout)).setLayoutParams(params);

        params = ((LinearLayout) contentView.findViewById(IdRes.bargaining_row_layout)).getLayoutParams();
        params.height = screenHeight / 14;
        ((LinearLayout) contentView.findViewById(IdRes.bargaining_row_layout)).setLayoutParams(params);

        params = ((RelativeLayout) contentView.findViewById(IdRes.point_event_layout)).getLayoutParams();
        params.height = screenHeight / 23;
        ((RelativeLayout) contentView.findViewById(IdRes.point_event_layout)).setLayoutParams(params);

        params = ((RelativeLayout) contentView.findViewById(IdRes.news1_layout)).getLayoutParams();
        params.height = screenHeight / 14;
        ((RelativeLayout) contentView.findViewById(IdRes.news1_layout)).setLayoutParams(params);

        params = ((RelativeLayout) contentView.findViewById(IdRes.news2_layout)).getLayoutParams();
        params.height = screenHeight / 14;
        ((RelativeLayout) contentView.findViewById(IdRes.news2_layout)).setLayoutParams(params);
    }

    /**
     * Unknown tab names fall back to a plain BaseFragment rather than failing.
     */
    private BaseFragment createTabFragment(String tabSection) {
        if (tabSection.equals("Investment")) {
            return new TopClBackgroundFragment();
        } else if (tabSection.equals("Advertising")) {
            return new TopAdBackgroundFragment();
        } else {
            return new BaseFragment();
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager holds no fragment for a position,
     * so every page fragment is created once and then kept.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo maps positions 0 and 1 to homeTabs[0] and homeTabs[1]; each call builds a
            // new fragment with empty arguments.
            Fragment f = createTabFragment(homeTabs[position % tabCount]);
            f.setArguments(new Bundle());
            return f;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    //上半部
    //三大法人、台指未平倉、台權未平倉、融資餘額、融券餘額
    private TextView threeLargeText, taiIndexText, taiChanText, financeTogetherText, pageTogetherText,
    //重點新聞1,新聞2
            news1Text, news2Text;
    //當日走勢
    private TextView trendTabLeft, trendTabCenter, trendTabRight;
}
