/*
 * Builds a tabbed pager with one CustomItemView page per custom-list group. loadTitles reads group
 * keys, titles and codes from the store and rewrites titles containing the custom-group prefix,
 * either to a stored URL-decoded name or to a short form. buildView then creates each page with
 * its index and the mode, puts the pages in a PagerAdapter and attaches a tab strip; selecting a
 * tab calls selectPage on that page, which reloads its quotes. The constructor order matters,
 * since buildView needs the titles loadTitles fills.
 */
package customlist.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

import com.drateto.function.BoolRes;
import com.drateto.function.MTId;
import com.drateto.function.MTLayout;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.PagerSlidingTabStrip;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 取得group內的自選item
 * **/
public class CustomView extends View {

    final boolean flag = false;
    final String tag = "BaseCustomViewV3";
    final int delayMillis = 200;

    Activity activity;
    Bundle extras;
    IFunction function;
    CustomStockManager resourceProvider;
    CustomListStore listManager;

    private Properties properties;
    private Properties settings;

    private int itemHeight;// 單一商品的高度
    private int columnWidth;// 左欄寬
    private int marginWidth;// 中間留空白寬
    private int contentWidth;// 右欄寬

    private Bundle titleBundle;
    private String[] keys;
    private String[] titles;
    private String[][] stockCodes;

    private String groupPrefix;
    private View rootView;
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;
    private PageAdapter pagerAdapter;
    private CustomItemView[] itemViews;
    private int currentPage;

    private int pendingIndex = 0;
    private int lastIndex = 0;

    /**
     * Handed to every page as its version; 1 turns on type-code filtering there.
     */
    private int mode = 0;

    public CustomView(Context context, IFunction function, Bundle extras, int mode) {
        super(context);
        this.activity = (Activity) context;
        this.extras = extras;
        this.function = function;
        this.mode = mode;
        loadSettings();
        loadTitles();
        buildView();
    }

    /**
     * Every selection, including a return to a page seen before, runs the quote query again;
     * currentPage records the last selected page.
     */
    private void onPageChanged(int index) {
        itemViews[index].selectPage(index);
        currentPage = index;
    }

    private void loadSettings() {
        properties = ConfigLoader.getMessages(this.activity);
        settings = ConfigLoader.getConfig(this.activity);
    }

    private void loadTitles() {

        resourceProvider = this.function.getCustomStockManager();
        listManager = this.function.getCustomListStore();

        int totalWidth;
        // Same width math as in each page: a quarter of the padded width for the left column, 30
        // dp margin, the rest for content.
        totalWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
        itemHeight = (int) DisplayUtil.dpToPx(activity, 48);

        columnWidth = totalWidth / 4;
        marginWidth = (int) DisplayUtil.dpToPx(activity, 30);
        contentWidth = totalWidth - columnWidth - marginWidth;

        titleBundle = listManager.getBundle(activity, EnumSet.CustomListType.ALL);
        ArrayList<String> tmpKeys = listManager.listGroups(activity, EnumSet.CustomListType.ALL);
        keys = tmpKeys.toArray(new String[tmpKeys.size()]);
        titles = new String[keys.length];
        stockCodes = new String[keys.length][];
        // Marker text that identifies groups still carrying a default-style title.
        groupPrefix = properties.getProperty("CUSTOM_GROUP");

        for (int i = 0; i < keys.length; ++i) {
            titles[i] = titleBundle.getString(keys[i]);
            stockCodes[i] = resourceProvider.toBundle(activity).getStringArray(keys[i]);

            // A title containing the prefix is replaced by the stored custom name when renaming is
            // enabled in resources and the store is editable; otherwise it becomes the first two
            // prefix characters plus the title's last character, so prefix "XYZ" and title "XYZ3"
            // give "XY3".
            if(titles[i].contains(groupPrefix))
                if(activity.getResources().getBoolean(BoolRes.IsOpenEditGroupName)){
                    //need judge editable or not first
                    if (resourceProvider.isEditable(activity))
                        titles[i] = getCustomGroupName(i);
                    else
                        titles[i] = groupPrefix.substring(0, 2) + titles[i].substring(titles[i].length() - 1, titles[i].length());
                }else
                    titles[i] = groupPrefix.substring(0, 2) + titles[i].substring(titles[i].length() - 1, titles[i].length());
        }
    }

    // 群組字串以 "@" 分隔，每段 ":" 之後為 URL 編碼的群組名稱；解碼失敗時使用預設名稱
    private String getCustomGroupName(int index) {
        // All group names come as one string split on "@"; index picks the entry at the same
        // position as the title.
        String groupNames = resourceProvider.loadStockData(activity).getGroupNames(false);
        String groupEntries[] = groupNames.split("@");
        // With no colon, indexOf returns -1, so the whole entry is decoded; an entry "1:My%20List"
        // decodes to "My List".
        int colonIndex = groupEntries[index].indexOf(":");
        // The short form is computed first so a failed decode still returns a usable name.
        String groupName = groupPrefix.substring(0, 2) + titles[index].substring(titles[index].length() - 1, titles[index].length());
        try {
            String nameSub = groupEntries[index].substring(colonIndex + 1, groupEntries[index].length());
            groupName = URLDecoder.decode(nameSub, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // URLDecoder throws IllegalArgumentException on malformed escapes; this catch keeps
            // the short default.
            e.printStackTrace();
        }
        return groupName;
    }

    private void buildView() {
        rootView = activity.getLayoutInflater().inflate(MTLayout.custom_content_v3, null);

        int len = titles.length;
        int titleLengths[] = new int[len];
        for (int i = 0; i < len; ++i) {
            titleLengths[i] = titles[i].length();
        }

        //viewPager to add the contents of each page
        viewPager = (ViewPager) rootView.findViewById(MTId.viewpager);
        pageViews = new ArrayList<View>();

        itemViews = new CustomItemView[titles.length];
        for (int i = 0; i < len; ++i) {
            // Each page gets its own index i and the mode as its version; only page 0 queries
            // during construction.
            itemViews[i] = new CustomItemView(activity, function, extras, i, mode);
            View pageView = itemViews[i].getView();
            pageViews.add(pageView);
        }

        pageTitles = new ArrayList<String>();
        for (int i = 0; i < titles.length; i++)
            pageTitles.add(titles[i]);

        // Views and titles are lists in the same order, so one position addresses both.
        pagerAdapter = new PageAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);

            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(MTId.tabs);
            tabs.setViewPager(viewPager);
            tabs.setTextSize(14);

        // Page changes are observed through the tab strip's listener; only onPageSelected acts.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }

    private class PageAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private ArrayList<String> tabs;

        public PageAdapter(ArrayList<View> views, ArrayList<String> tabs) {
            this.views = views;
            this.tabs = tabs;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the container but stays in views, so a revisited page reuses the
            // same instance and the data it already loaded.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // The count follows the title list, which has one entry per created page.
            return views != null ? tabs.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key object, so isViewFromObject matches by
            // identity.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public View getView() {
        return this.rootView;
    }
}
