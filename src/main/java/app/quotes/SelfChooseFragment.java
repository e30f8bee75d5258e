/*
 * Shows the self-chosen list screen: a custom action bar with edit, refresh, search and
 * display-mode controls, plus a sliding tab strip over a view pager. The tab types come from a
 * comma-separated property, and the adapter asks createFragment for a fresh fragment of the
 * matching type on demand. A page change only records the target in currentTab and sets
 * tabSwitching. Once scrolling goes idle, the pager is moved to that tab. currentTab is saved with
 * the instance state and reapplied when the view is rebuilt.
 */
package app.quotes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

//自選股
public class SelfChooseFragment extends BaseFragment {

    //成員
    private View rootView;
    // viewpager設置
    private SlidingTabLayout tabLayout;
    private DratetoViewPager viewPager;
    private BargainingPagerAdapter pagerAdapter;
    /**
     * Starts at 5, but onCreateView resets it to the number of configured tab types before the
     * adapter is built.
     */
    private int pageCount = 5;//要產生的fragment的個數，即tab標籤
    /**
     * Tab types parsed from the BargainingTabTitle property. Each one serves both as the fragment
     * selector and as the page title.
     */
    private String[] tabNames;//tab內容文字陣列
    private final boolean initialized = false;
    private ArrayList<String> titleList;
    /**
     * Last selected page. It is restored in onCreate and saved in onSaveInstanceState.
     */
    private int currentTab = 0;
    /**
     * Set when a page is selected. It is cleared when the pager goes idle, and at that point the
     * pager is moved to currentTab.
     */
    private boolean tabSwitching = false;

    //actionbar設置
    private View actionBarView;
    private TextView titleView;
    private RelativeLayout refreshButton;   //右:actionbar重新整理
    private RelativeLayout searchButton;    //右:actionbar搜尋按鈕
    private RelativeLayout displayModeButton;//右:actionbar樣式選擇
    /**
     * Toggled between 0 and 1 by the display mode button.
     */
    private int displayMode = 0;
    private final int initialMode = 0;//default:預設模式
    private DratetoButton addButton;//左:actionbar編輯自選

    //產生各tab的Fragment
    private BaseFragment createFragment(String tabType){
        // Two types map to SelfChooseFragment2 and three to PriceListFragment. Any other string
        // gets a plain BaseFragment.
        if (tabType.equals("ThreePerson")){
            return new SelfChooseFragment2();
        }else if (tabType.equals("TXFnotyet")){
            return new SelfChooseFragment2();
        }else if (tabType.equals("A00notyet")){
            return new PriceListFragment();
        }else if (tabType.equals("TogCoinMore")){
            return new PriceListFragment();
        }else if (tabType.equals("TogPaperMore")){
            return new PriceListFragment();
        }else
            return new BaseFragment();
    }

    //展示viewPager
    private class BargainingPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private ArrayList<String> titles;

        public BargainingPagerAdapter(FragmentManager supportFragmentManager, ArrayList<String> titles) {    //輸入自訂title文字陣列與fragment管理者
            super(supportFragmentManager);
            fragmentManager = supportFragmentManager;
            this.titles = titles;
        }

        @Override
        public int getCount() {//回傳顯示頁數
            // Reads pageCount, which is set from tabNames before the adapter is attached.
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {// position: 欲顯示fragment ID (0開始)，依title傳入時的順序
            // Builds a new fragment on each call. With five types, position 3 gives 3 % 5 = 3, so
            // the modulo changes nothing for positions below pageCount.
            Fragment result = createFragment(tabNames[position % pageCount]);
            // Each page gets its own empty argument bundle.
            result.setArguments(new Bundle());
            return result;
        }

        //tab頁顯示文字
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the raw tab type strings, for example ThreePerson for the first default
            // tab.
            return titles.get(position);
        }

    }

    /**
     * Only records the target. The pager is moved later, in onPageScrollStateChanged, once
     * scrolling is idle.
     */
    private void selectTab(int idx) {
        currentTab = idx;
        tabSwitching = true;
    }

    /**
     * Consumes what 0 without any action. Other codes return false so default handling applies.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    //還原上次分頁狀態
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key gives 0, the first tab.
            currentTab = savedInstanceState.getInt("SelfUserLastTab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.load(activity);
        extraConfig = ConfigLoader.loadExtra(activity);

        // The default gives five types. Values are split on commas without trimming, so a space
        // after a comma becomes part of the name and falls to the plain BaseFragment branch.
        tabNames = properties.getProperty("BargainingTabTitle", "ThreePerson,TXFnotyet,A00notyet,TogCoinMore,TogPaperMore").split(",");
        //actionbar
        actionBarView = inflater.inflate(LayoutIds.easy_selfchoose_actionbar_layout, container, false);
        // The custom layout set below takes over the bar, so the home icon and the background
        // drawable are turned off.
        getSupportActionBar().setDisplayShowCustomEnabled(true);//显示自定义
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);

        getSupportActionBar().setCustomView(actionBarView);//在actionbar中是否设置自定义view

        addButton = (DratetoButton) actionBarView.findViewById(IdRes.BtnLeft);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                startFunction("EventManager", "SelfEditEasyFram", bundle, false, 0,null);
            }
        });

        titleView = (TextView)actionBarView.findViewById(IdRes.actionbar_self_title);
        // The title is limited to one third of the screen width, at 18dp.
        DisplayUtil.setTitle(titleView, "自選", (int)DisplayUtil.screenWidth(activity)/3, (int)DisplayUtil.dp(activity, 18));//設置標題

        refreshButton = (RelativeLayout)actionBarView.findViewById(IdRes.actionbar_refresh_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        searchButton = (RelativeLayout)actionBarView.findViewById(IdRes.actionbar_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        displayModeButton = (RelativeLayout)actionBarView.findViewById(IdRes.actionbar_showmode_btn);
        displayModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the default mode 0 and mode 1 on every tap.
                if(displayMode==0){
                    displayMode = 1;
                }else
                    displayMode = 0;
            }
        });

        //內容
        rootView = inflater.inflate(LayoutIds.easy_selfpage_main_layout, container, false);
        tabLayout = (SlidingTabLayout) rootView.findViewById(IdRes.easytabs_self); //綁定tabs
        tabLayout.setTabViewTextSize(DisplayUtil.dp(activity, 12));
        tabLayout.setTabPadding((int)DisplayUtil.dp(activity, 16), (int)DisplayUtil.dp(activity, 4), (int)DisplayUtil.dp(activity, 16), (int)DisplayUtil.dp(activity, 4));
        ViewGroup.LayoutParams tabParam = tabLayout.getLayoutParams();
        // The tab strip is fixed at 30dp high.
        tabParam.height = (int)DisplayUtil.dp(activity, 30);
        tabLayout.setLayoutParams(tabParam);
        // Set on every view creation to the number of tab types configured.
        pageCount = tabNames.length;


        //設置viewPager與tab標題
        viewPager = (DratetoViewPager) rootView.findViewById(IdRes.viewpagerCenter_self);
        // Copies the tab types into the title list in the same order as the pages.
        titleList = new ArrayList<>();
        for(int i=0;i< tabNames.length;i++){
            titleList.add(tabNames[i]);
        }

        // A fresh adapter is created against the child fragment manager each time the view is
        // built.
        pagerAdapter = new BargainingPagerAdapter(getChildFragmentManager(),titleList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                 // State 0 is idle. A pending switch is finished here by smoothly moving to the
                 // recorded tab.
                 if (state == 0){
                     if (tabSwitching){
                         tabSwitching = false;
                         viewPager.setCurrentItem(currentTab,true);
                     }

                 }
            }
        });
        // Restores a tab other than the first after recreation. Index 0 needs no move because a
        // new adapter starts there.
        if (currentTab !=0){
            selectTab(currentTab);
            viewPager.setCurrentItem(currentTab,true);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads, so the last tab survives recreation.
        outState.putInt("SelfUserLastTab", currentTab);
    }
}
