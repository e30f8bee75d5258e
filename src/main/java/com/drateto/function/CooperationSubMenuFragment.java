/*
 * Shows a tabbed sub-menu for the cooperation menu code passed in the arguments, where each tab is
 * a list of titled links read from properties. onCreateView builds the action bar from the "Title"
 * argument, then reads COOP_MENU_CODE_ and COOP_MENU_NAME_ for the "Code" argument to get the tab
 * codes and tab titles. CooperationPagerAdapter builds one ListView per tab from keys that combine
 * the menu code with the tab code. Tapping a row sends a CooperationAreaDetail event carrying that
 * row's title and URL. The tab listener recolours tab text on each selection and is removed again
 * in onDestroyView.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

import com.google.android.material.tabs.TabLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;

public class CooperationSubMenuFragment extends BaseFragment {
    private View rootView;

    private DratetoTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] subMenuTitles;
    private String[] subMenuCodes;
    private String code;
    /**
     * Only onTabSelected acts; it passes the new position to updateTextColors so the selected tab
     * is drawn in its highlight colour.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tabLayout.updateTextColors(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab arg0) {
        }
    };
    private PagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        View actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        DratetoActionBarButton actionbar_left = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
        actionbar_left.setText(properties.getProperty("BACK", ""));
        actionbar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView tv = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
        tv.setTextSize(DisplayUtil.dpToPx(activity, 20));
        tv.setGravity(Gravity.CENTER);
        // The arguments must hold "Title" for the heading and "Code" for the property lookups
        // below.
        Bundle product = arguments;
        tv.setText(product.getString("Title"));

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);
        // The callback's menu is switched off while this screen is shown.
        callback.setMenuEnabled(false);

        rootView = inflater.inflate(LayoutIds.fragment_cooperation_sub_menu, container, false);

        code = arguments.getString("Code");
        // If a key is missing or its value is empty, the array stays null and getCount returns 0,
        // so no tabs are built. getPageTitle indexes subMenuTitles by tab position, so the name
        // list must be at least as long as the code list.
        if (properties.containsKey("COOP_MENU_CODE_" + code)) {
            String s = properties.getProperty("COOP_MENU_CODE_" + code);
            if (!s.isEmpty()) {
                subMenuCodes = s.split(",");
            }
        }
        if (properties.containsKey("COOP_MENU_NAME_" + code)) {
            String s = properties.getProperty("COOP_MENU_NAME_" + code);
            if (!s.isEmpty()) {
                subMenuTitles = s.split(",");
            }
        }

        viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);

        pagerAdapter = new CooperationPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (DratetoTabLayout) rootView.findViewById(IdRes.tab);
        // Tabs scroll only when COOP_SUBMENU_SCROLLABLE is exactly "Y". Each tab is then at least
        // the screen width divided by COOP_SUBMENU_SCROLLABLE_WIDTH wide, e.g. 1080px / 4 = 270px;
        // the default "1" gives full width, and a value that is not a number makes parseInt throw.
        tabLayout.setTabMode(getConfigProperties(activity).getProperty("COOP_SUBMENU_SCROLLABLE", "N").equals("Y") ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        if (tabLayout.getTabMode() == TabLayout.MODE_SCROLLABLE) {
            int minWidth = (int) (DisplayUtil.getScreenWidth(activity) / Integer.parseInt(getConfigProperties(activity).getProperty("COOP_SUBMENU_SCROLLABLE_WIDTH", "1")));
            tabLayout.setMinWidth(minWidth);
        }
        tabLayout.addOnTabSelectedListener(tabListener);
        // setupWithViewPager creates the tabs from the adapter's getPageTitle, so the adapter has
        // to be set on viewPager first.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabTextSize(DisplayUtil.dpToPx(activity, 18));

        // The first tab is painted as selected up front, matching the page the pager starts on.
        tabLayout.updateTextColors(0);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        // This changes the existing layout params object in place, setting the tab strip to 40dp
        // tall.
        layoutParams.height = (int) DisplayUtil.dpToPx(activity, 40);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView so the tab layout no longer holds a reference
        // to this fragment.
        tabLayout.removeOnTabSelectedListener(tabListener);
    }

    private class CooperationPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (subMenuCodes == null) return 0;
            return subMenuCodes.length;
        }

        @Override
        public boolean isViewFromObject(View paramView, Object paramObject) {
            // Each page object is the ListView itself, as returned by instantiateItem.
            return paramView == paramObject;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return subMenuTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new list is built every time a page is created. The local arrays hide the fields
            // of the same name, which is why the tab code is read through
            // CooperationSubMenuFragment.this. Keys have the form
            // COOP_SUBMENU_CODE_<code>_<tabCode>, e.g. code "A" and tab "B" give
            // COOP_SUBMENU_CODE_A_B.
            ListView listView = new ListView(activity);
            listView.setCacheColorHint(0);

            String[] subMenuCodes = null;
            String[] subMenuTitles = null;
            String[] urls = null;

            if (properties.containsKey("COOP_SUBMENU_CODE_" + code + "_" + CooperationSubMenuFragment.this.subMenuCodes[position])) {
                subMenuCodes = properties.getProperty("COOP_SUBMENU_CODE_" + code + "_" + CooperationSubMenuFragment.this.subMenuCodes[position], "").split(",");
            }

            if (properties.containsKey("COOP_SUBMENU_NAME_" + code + "_" + CooperationSubMenuFragment.this.subMenuCodes[position])) {
                subMenuTitles = properties.getProperty("COOP_SUBMENU_NAME_" + code + "_" + CooperationSubMenuFragment.this.subMenuCodes[position], "").split(",");
            }

            if (properties.containsKey("COOP_SUBMENU_URL_" + code + "_" + CooperationSubMenuFragment.this.subMenuCodes[position])) {
                urls = properties.getProperty("COOP_SUBMENU_URL_" + code + "_" + CooperationSubMenuFragment.this.subMenuCodes[position], "").split(",");
            }

            SubMenuAdapter adapter = new SubMenuAdapter(subMenuCodes, subMenuTitles, urls);
            listView.setContentDescription("ListView");
            listView.setAdapter(adapter);

            // The click handler uses row position to index titles and URLs, so the URL list must
            // line up with the name list.
            final String[] clickTitles = subMenuTitles;
            final String[] clickUrls = urls;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    Bundle _message = new Bundle();
                    _message.putString("FunctionType", "EventManager");
                    _message.putString("FunctionEvent", "CooperationAreaDetail");
                    Bundle uriB = new Bundle();
                    uriB.putString("webviewtitle", clickTitles[pos]);
                    uriB.putString("webviewrul", clickUrls[pos]);
                    _message.putBundle("Config", uriB);
                    callback.doFunctionEvent(_message);
                }
            });

            // The page is added to the container and also returned, as the PagerAdapter contract
            // expects for views that serve as their own page object.
            container.addView(listView, 0);
            return listView;
        }
    }

    private class SubMenuViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView arrowView;
    }

    private class SubMenuAdapter extends BaseAdapter {

        private String[] titles;
        private String[] urls;
        private String codes[];

        public SubMenuAdapter(String[] codes, String[] titles, String[] urls) {
            this.titles = titles;
            this.urls = urls;
            this.codes = codes;
        }

        @Override
        public int getCount() {
            // A null title array gives an empty list, and the row count follows the titles only.
            if (titles == null) return 0;
            return titles.length;
        }

        @Override
        public Object getItem(int pos) {
            if (titles == null) return "";
            // An index outside the titles array returns "" instead of throwing, so getView and the
            // content description fall back to empty text.
            try {
                return titles[pos];
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0; clicks are handled by position, not by id.
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            final SubMenuViewHolder holder;

            // Sizes and visibility are set only when a row is first inflated; recycled rows
            // already carry them, with the image hidden, a 16dp label and a 15dp arrow.
            if (view == null) {
                holder = new SubMenuViewHolder();

                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(LayoutIds.list_cooperation_area, parent, false);

                holder.imageView = (ImageView) view.findViewById(IdRes.image);
                holder.imageView.setVisibility(View.GONE);

                holder.textView = (TextView) view.findViewById(IdRes.text);
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

                holder.arrowView = (ImageView) view.findViewById(IdRes.next);

                // These params come from inflating with the ListView as parent, so they are
                // AbsListView params, and changing them in place sets the row to 48dp.
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                layoutParams.height = (int) DisplayUtil.dpToPx(activity, 48);

                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                imageParams.width = (int) DisplayUtil.dpToPx(activity, 40);
                imageParams.height = (int) DisplayUtil.dpToPx(activity, 40);

                LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) holder.arrowView.getLayoutParams();
                arrowParams.width = (int) DisplayUtil.dpToPx(activity, 15);
                arrowParams.height = (int) DisplayUtil.dpToPx(activity, 15);

                view.setTag(holder);
            } else {
                holder = (SubMenuViewHolder) view.getTag();
            }

            view.setContentDescription((String) getItem(pos));

            holder.textView.setText((String) getItem(pos));

            return view;
        }
    }
}
