package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

import app.util.ViewUtil;

/**
 * A stock page's pages opened over its areas, one tab a page: an area's tabs (event STOCK_DETAIL_V3_PAGE, the
 * area's FunctionArray from ViewPagerPosition) or the F10 list (event F10: a StockNewsFragment of each F10_Code
 * category, titled F10_Name). The detail page hands it the stock; a page's double tap (request 100) takes the area's
 * pager to the page shown here (109) and closes this (101).
 */
public class StockDetailPagerFragment extends BaseFragment {
    private final ArrayList<BaseFragment> pages = new ArrayList<>();
    private String[] titles;
    private DratetoViewPager pager;
    /** The pager's id, the same when its view is made again (its pages are kept under it). */
    private final int pagerId = View.generateViewId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] codes = arguments.getStringArray("FunctionArray");
        titles = arguments.getStringArray("F10_Name");
        if (codes == null) {
            codes = arguments.getStringArray("F10_Code");
            for (int i = 0; i < codes.length; i++) {
                codes[i] = "StockNewsList_" + codes[i];
            }
        } else {
            titles = new String[codes.length];
            for (int i = 0; i < codes.length; i++) {
                titles[i] = properties.getProperty("Simple_" + codes[i], "");
            }
        }
        for (String code : codes) {
            pages.add(StockDetailFragment.createPageFragment(code, arguments.getInt("Area")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        SlidingTabLayout tabs = new SlidingTabLayout(activity, null);
        tabs.setIsFillScreen(true);
        tabs.setTabViewTextSize(ViewUtil.dpToPx(activity, 14));
        pager = new DratetoViewPager(activity);
        pager.setId(pagerId);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        pager.setCurrentItem(arguments.getInt("ViewPagerPosition"));
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshPage();
            }
        });
        // the strip's size as the page's areas have it (StockDetailFragment's layout listener)
        layout.addView(tabs, LinearLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 24));
        layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    /** The shown page takes the stock, once the pager has made it. */
    private void refreshPage() {
        final STKItem item = stkItem;
        if (item == null || pager == null) {
            return;
        }
        pager.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment page = pages.get(pager.getCurrentItem());
                if (page.isAdded()) {
                    page.setStockItem(item);
                    page.onRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshPage();
    }

    @Override
    public void onStockChanged(STKItem stock, STKItem pushed) {
        if (pager != null) {
            pages.get(pager.getCurrentItem()).onStockChanged(stock, pushed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            Intent position = new Intent();
            position.putExtra("Area", arguments.getInt("Area"));
            position.putExtra("ViewPagerPosition", pager.getCurrentItem());
            getParentFragment().onActivityResult(109, 0, position);
            getParentFragment().onActivityResult(101, 0, null);
        } else {
            getParentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
