/*
 * Management screen holding a custom action bar, a tab strip and a pager of self-choose pages.
 * onCreateView sets up the action bar, with a back button that pops the back stack and an
 * auto-sized title, and inflates the tab strip and pager, but leaves the page list empty.
 * onActivityCreated then posts message 1 to the handler. That handler builds pageCount
 * ManagerEditFragment pages and the tab titles, wraps them in TabPagerAdapter, and binds it to the
 * pager and tab strip. The handler depends on fragments, titles, viewPager and tabLayout, which
 * onCreateView has already set.
 */
package app.quotes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 自選管理
 */

public class SelfGroupFragment extends BaseFragment {
    private View pageView;
    private SlidingTabLayout tabLayout;
    private DratetoViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Number of pages the handler builds; onCreateView sets it to 2 again.
     */
    private int pageCount = 2;

    //Actionbar
    private View actionBarView;
    //left button
    private Button leftButton;
    //title
    private TextView titleView;
    //right btn
    private RelativeLayout rightLayout;
    //設定
    private DratetoButton editButton;

    //for page
    private TabPagerAdapter adapter;
    private ArrayList<String> tabTitles;
    /**
     * Tab labels; TabPagerAdapter takes its count from these titles but its pages from fragments,
     * so pageCount must equal titles.length.
     */
    private String[] titles;

    //for debug
    private final boolean enabled = false;

    // message that builds the pages
    private final int initMessageWhat = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);
        titles = new String[]{"自選一", "自選二"};

        // action bar
        actionBarView = inflater.inflate(LayoutIds.easy_homepage_actionbar_layout,
                container, false);
        // Shows the custom view in place of the default title and home icon, and removes the bar's
        // background.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);

        //left
        leftButton = (Button) actionBarView.findViewById(IdRes.easy_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to whatever the fragment manager's back stack held before this
                // screen.
                getFragmentManager().popBackStack();
            }
        });

        //title
        titleView = (TextView) actionBarView.findViewById(IdRes.easy_action_center_title);
        // The title is fitted within one third of the screen width with an 18dp cap, which is
        // 360px on a 1080px screen.
        DisplayUtil.setAutoSizeText(titleView, "自選管理",
               (int) DisplayUtil.getScreenWidth(activity)/3, (int)DisplayUtil.dpToPx(activity,18));

        //right
        rightLayout = (RelativeLayout) actionBarView.findViewById(IdRes.easy_right);
        // INVISIBLE keeps the right area's space in the bar while hiding it.
        rightLayout.setVisibility(View.INVISIBLE);
        editButton = (DratetoButton) actionBarView.findViewById(IdRes.edit_group_rightbtn);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        pageView = inflater.inflate(LayoutIds.easy_selfpage_main_layout, container, false);

        tabLayout = (SlidingTabLayout) pageView.findViewById(IdRes.easytabs_self);
        // Text size and padding are converted from dp so the tab strip looks the same across
        // screen densities.
        tabLayout.setTabViewTextSize(DisplayUtil.dpToPx(activity,12));
        tabLayout.setTabPadding((int)DisplayUtil.dpToPx(activity,16),(int)DisplayUtil.dpToPx(activity,4),
                (int)DisplayUtil.dpToPx(activity,16),(int)DisplayUtil.dpToPx(activity,4));

        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        params.height = (int)DisplayUtil.dpToPx(activity,30);
        tabLayout.setLayoutParams(params);



        viewPager = (DratetoViewPager) pageView.findViewById(IdRes.viewpagerCenter_self);

        pageCount = 2;
        // Stays empty until the handler runs.
        fragments = new ArrayList<Fragment>();


        return pageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Page building is queued on the handler's looper, so it runs after this lifecycle
        // callback returns; the 1 matches the handler's case 1.
        handler.sendEmptyMessage(1);
    }

    /**
     * Uses the looper of the thread that constructs the fragment, so messages are handled on that
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:  // initial
                    // Clearing first keeps a repeated message from doubling the pages; each
                    // message creates new page instances.
                    fragments.clear();

                    for (int i = 0; i < pageCount; i++) {

                        fragments.add(new ManagerEditFragment());

                    }

                        tabTitles = new ArrayList<String>();

                        for (int j = 0; j < titles.length; j++) {

                            tabTitles.add(titles[j]);

                        }

                        // The child fragment manager is used because the pages live inside this
                        // fragment.
                        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments,
                                tabTitles);

                        viewPager.setAdapter(adapter);
                        // The pager gets its adapter first so the tab strip can read the page
                        // titles from it.
                        tabLayout.setViewPager(viewPager);

                    return true;
            }

            // Returning false for other codes lets the message fall through to the handler's
            // default handling.
            return false;
        }

    });


    /**
     * Serves the prebuilt page list and title list by position.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments,
                               ArrayList<String> titles) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The null check covers fragments, but the count itself comes from titles.
            if (fragments == null)
                return 0;

            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position yet; otherwise the existing page is reused.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
