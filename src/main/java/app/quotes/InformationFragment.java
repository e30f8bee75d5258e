/*
 * Builds a news screen with a custom action bar and a sliding tab strip over a view pager whose
 * pages are PriceListFragment instances. onCreateView reads the saved news source list and the
 * localized tab titles, inflates the action bar and content views, and sizes the tab strip.
 * onActivityCreated then posts a message; its handler fills the fragment and title lists, attaches
 * the adapter and wires the tab strip. The current tab index lives in currentTab: selectTab writes
 * it, onSaveInstanceState saves it and onCreate reads it back, so the pager reopens on the last
 * tab.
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

import storage.PreferenceStore;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

//資訊快速版介面
public class InformationFragment extends BaseFragment {
    //成員
    // viewpager設置
    private SlidingTabLayout tabLayout;
    private DratetoViewPager viewPager;
    /**
     * Created only inside the handler, after the fragment and title lists have been filled.
     */
    private InformationPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> titleList;
    /**
     * Number of comma-separated entries in newsListConfig, which sets how many page fragments the
     * handler creates.
     */
    private int pageCount;
    private String[] titleArray;
    private boolean pendingLoad = false;
    /**
     * Last selected page index. selectTab writes it, saved state restores it, and the handler
     * reapplies it once the adapter is attached.
     */
    private int currentTab = 0;
    /**
     * Set to true whenever selectTab moves the pager, and cleared once the pager's scroll state
     * returns to idle.
     */
    private boolean tabSwitching = false;
    // pager & actionbar設置
    private View contentView;
    private View actionBarView;
    private TextView titleView;
    private RelativeLayout refreshButton;
    private DratetoButton managerButton;
    /**
     * Comma-separated news source list read from preferences and passed unchanged to the manager
     * screen.
     */
    private String newsListConfig;//自定義新聞來源

    //分頁設置
  private class InformationPagerAdapter extends FragmentPagerAdapter {
      private FragmentManager fragmentManager;
      private ArrayList<String> titles;
      private ArrayList<Fragment> fragments;

      /**
       * Keeps the caller's lists by reference, so getCount and getItem read whatever the handler
       * put into them.
       */
      public InformationPagerAdapter(FragmentManager supportFragmentManager, ArrayList<Fragment> list, ArrayList<String> title) {
          super(supportFragmentManager);
          fragmentManager = supportFragmentManager;
          fragments = list;
          this.titles = title;
      }

      @Override
      public int getCount() {
          // No fragment list means no pages. Otherwise the page count is the smaller of the titles
          // and the fragments, so neither list is read past its end.
          if (fragments == null) {
              return 0;
          }
          return Math.min(titles.size(), fragments.size());  //回傳顯示頁數
      }

      /**
       * Returns the fragment the handler already built for this position, not a new instance.
       */
      @Override
      public Fragment getItem(int position) {
          // position: 欲顯示fragment ID (0開始)
          return fragments.get(position);
      }

     //tab頁顯示文字
      @Override
      public CharSequence getPageTitle(int position) {
          return titles.get(position);
      }
  }

  //建立分頁
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting instead of building here runs the pager setup after this callback returns. The
        // views and lists it needs were created in onCreateView, which runs before this callback.
        handler.sendEmptyMessage(loadMessageWhat);
    }

    /**
     * Message code for the page build. The handler's switch matches the same literal 1.
     */
    private final int loadMessageWhat = 1;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what 1 is handled here. Any other message returns false, so normal handling
            // applies.
            switch (msg.what) {
                case 1:
                    //產生固定數量的fragments並加入到此fragment裡
                    fragmentList.clear();
                    // With the default source list of six entries, this adds six pages.
                    for (int i = 0; i < pageCount; i++) {
                        fragmentList.add(new PriceListFragment());
                    }
                    //設置tab頁數與標題文字
                    titleList = new ArrayList<>();
                    // Exactly five titles are copied, whatever pageCount is. With the default six
                    // sources, getCount takes min(5, 6) = 5 pages.
                    for (int i = 0; i < titleArray.length; i++) {
                        titleList.add(titleArray[i]);
                    }
                    pagerAdapter = new InformationPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
                    viewPager.setAdapter(pagerAdapter);
                    // Runs after setAdapter so the pager has pages to move to. Index 0 needs no
                    // move because a new adapter starts there.
                    if (currentTab != 0) {
                        selectTab(currentTab);
                    }

                    // The tab strip is bound after the restore, then given the listener that keeps
                    // currentTab in step with swipes and tab taps.
                    tabLayout.setViewPager(viewPager);
                    tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Records the page and issues a smooth move to it, so currentTab stays
                            // current for saving.
                            selectTab(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // State 0 is the pager's idle state, meaning the scroll that selectTab
                            // started has settled.
                            if (state == 0) {
                                if (tabSwitching) {
                                    tabSwitching = false;
                                }
                            }
                        }
                    });

                    return true;
            }
            return false;
        }
    });

    /**
     * Records the target index, marks a switch as in progress and smoothly scrolls the pager
     * there.
     */
    private void selectTab(int idx) {
        currentTab = idx;
        tabSwitching = true;
        viewPager.setCurrentItem(idx, true);
    }

    //還原上次分頁狀態
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key reads as 0, the first tab.
            currentTab = savedInstanceState.getInt("informationUserLastTab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreferenceStore pref = new PreferenceStore(activity);
        // init is called before any value is read from the store.
        pref.init();
        properties = ConfigLoader.load(activity);
        extraConfig = ConfigLoader.loadExtra(activity);

        // Falls back to six default sources when no custom list has been saved.
        newsListConfig = pref.getString("EasyChooseNewsList", "N1,N2,N3,N4,N5,N6");
        // split drops trailing empty entries, so "N1,N2," counts as 2 pages.
        pageCount = newsListConfig.split(",").length;

        //設置tabbar文字
        titleArray = new String[]{
                properties.getProperty("InfoNewest", "最新新聞"),
                properties.getProperty("InfoSelfNews","自選新聞"),
                properties.getProperty("InfoDayNews","日歷新聞"),
                properties.getProperty("InfoPointNews","重點新聞"),
                properties.getProperty("InfoStockNews","股市新聞")
        };
        //設置actionbar
        actionBarView = inflater.inflate(LayoutIds.easy_price_actionbar_layout, container, false);
        // The custom layout set below takes over the bar, so the home icon and the background
        // drawable are turned off.
        getSupportActionBar().setDisplayShowCustomEnabled(true); //顯示自定義
        getSupportActionBar().setDisplayShowHomeEnabled(false);  //顯示HOME鍵
        getSupportActionBar().setBackgroundDrawable(null);      //背景

        getSupportActionBar().setCustomView(actionBarView);     //自定義actionnar

        managerButton = (DratetoButton) actionBarView.findViewById(IdRes.manager_btn);
        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // newsListConfig is already a String, so this passes the same text the pages were
                // counted from.
                bundle.putString("InfoSort", newsListConfig.toString());
                startFunction("EventManager", "EditEasyManager", bundle, false, 0,null);
            }
        });

        titleView = (TextView)actionBarView.findViewById(IdRes.actionbar_price_title);
        // The title is limited to one third of the screen width, with an 18dp text size.
        DisplayUtil.setTitle(titleView, "資訊", (int)DisplayUtil.screenWidth(activity)/3, (int)DisplayUtil.dp(activity, 18));

        refreshButton = (RelativeLayout)actionBarView.findViewById(IdRes.actionbar_pricerefresh_btn);
        // INVISIBLE hides the refresh control but keeps its space in the action bar layout.
        refreshButton.setVisibility(View.INVISIBLE);

        //設置內容
        contentView = inflater.inflate(LayoutIds.easy_selfpage_main_layout, container, false);
        //設置tabbar標題
        tabLayout = (SlidingTabLayout) contentView.findViewById(IdRes.easytabs_self);
        tabLayout.setTabViewTextSize(DisplayUtil.dp(activity, 12));
        tabLayout.setTabPadding((int) DisplayUtil.dp(activity, 16), (int) DisplayUtil.dp(activity, 4), (int) DisplayUtil.dp(activity, 16), (int) DisplayUtil.dp(activity, 4));
        ViewGroup.LayoutParams tabParam = tabLayout.getLayoutParams();
        // The tab strip is fixed at 30dp high, overriding the layout file.
        tabParam.height = (int) DisplayUtil.dp(activity, 30);
        tabLayout.setLayoutParams(tabParam);

        //設置viewPager
        viewPager = (DratetoViewPager) contentView.findViewById(IdRes.viewpagerCenter_self);
        // Created empty here and filled only when the handler message runs.
        fragmentList = new ArrayList<>();
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads, so the last tab survives recreation.
        outState.putInt("informationUserLastTab", currentTab);
    }
}
