/*
 * Shows a tabbed pager for an overseas option menu, whose only page is a list of menu names that
 * opens a sub-menu screen when a row is tapped. When the activity is created, the fragment asks
 * for the "OLIST" menu. The first time, it sends a file telegram through PublishTelegram and
 * builds the menu from either the server's data or the locally cached file. Later calls reuse the
 * menu already held by the MenuDataManager singleton, since its static oListLoaded flag is shared
 * across instances. Both paths post MSG_LOADED to messageHandler, which puts the menu names into
 * the list's adapter.
 */
package com.drateto.function;

import config.ConfigManager;


import app.ui.AlertHelper;
import app.net.ByteCodec;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import request.RequestBuilder;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.MenuDataManager;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class OverSeaFrameFragment extends BaseFragment {
    private View actionBarView;
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private View contentView;
    private ViewPager viewPager;
    /**
     * Pages shown by the pager. Only one ListView is ever added, at index 0, and messageHandler
     * casts that entry back to a ListView with a MenuAdapter.
     */
    private ArrayList<View> pageViews;
    /**
     * Holds two titles while pageViews holds one view, so the count of pages comes from the views
     * rather than from the titles.
     */
    private ArrayList<String> pageTitles;
    private PageAdapter pageAdapter;

    /**
     * Keeps the fragment's own lists by reference, so clearing pageViews in onDestroyView also
     * empties this adapter.
     */
    private class PageAdapter extends PagerAdapter {

        private ArrayList<View> views;

        private ArrayList<String> titles;

        public PageAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView(views.get(arg1));
        }

        @Override
        public int getCount() {
            // one page a view: the second title (依商品) has no list, and a page past the views threw
            return views == null ? 0 : views.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts the page at child index 0 and returns the view itself as the page key, which
            // is what lets isViewFromObject compare by identity.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Downloads and parses only when the name is "OLIST" and the static flag says it has not been
     * loaded yet. Any other name, or a second OLIST call, just switches the current menu and posts
     * MSG_LOADED with the names already held.
     */
    private void loadMenu(final String menuName) {
        if (menuName.equals("OLIST") && !MenuDataManager.oListLoaded) {
            // The progress dialog shown here is dismissed on every exit: the finally block, the
            // error branch, onClosed, and a negative packet id.
            loadingIndicator.showProgressDialog();
            String telegram = "";
            // The request carries the menu name and the version stored for it, which gives the
            // server what it needs to answer with the STATUS and VERSION values read below.
            telegram = ConfigManager.getInstance().getFileTelegram(menuName, com.drateto.variable.object.MenuDataManager.getInstance().getVersion(menuName), "PCOMS\\KGI",
                    ".txt");
            final PublishTelegram mPacketManager = PublishTelegram.getInstance();
            int packetId = mPacketManager.send("E", telegram, new PacketListener() {

                @Override
                public void onResponse(TelegramResponse resp) {
                    // Only a response whose result and error codes are both zero is parsed;
                    // anything else shows the response's own message.
                    if (resp.resultCode == 0
                            && resp.errorCode == 0) {
                        Bundle bundle = ParserTelegram.parseFile(ByteCodec
                                .toText((resp).content));
                        String fileName = menuName + ".txt";

                        com.drateto.variable.object.MenuDataManager mDataManager = com.drateto.variable.object.MenuDataManager
                                .getInstance();
                        // The source is chosen by STATUS. A status of 0 or 2 reads the cached
                        // file. A status of 1 takes DATA from the reply and falls back to the file
                        // if DATA is absent. Any other status leaves the buffer null for the retry
                        // below. For example, STATUS 1 with DATA present parses DATA, caches it
                        // and stores the new VERSION, while STATUS 0 parses the file and writes
                        // nothing back.
                        byte[] contentBuf = null;
                        // content taken from the local file is not written back
                        boolean loadedFromFile = false;
                        try {
                            switch (bundle.getByte("STATUS")) {
                                case 0:
                                case 2:
                                    loadedFromFile = true;
                                    contentBuf = ConfigLoader
                                            .readFile(activity,
                                                    fileName);
                                    break;
                                case 1:
                                    contentBuf = bundle
                                            .getByteArray("DATA");
                                    if (contentBuf == null) {
                                        loadedFromFile = true;
                                        contentBuf = ConfigLoader
                                                .readFile(activity,
                                                        fileName);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The file is reread only if it was not already the source that
                            // failed.
                            if (!loadedFromFile) {
                                contentBuf = ConfigLoader
                                        .readFile(activity,
                                                fileName);
                            }
                        }

                        try {
                            // Second chance for an unknown STATUS or a null read. If the file is
                            // still missing, the user sees NO_MATCH_PRODUCT and the method
                            // returns, with the finally block still dismissing the dialog.
                            if (contentBuf == null) {
                                contentBuf = ConfigLoader
                                        .readFile(activity,
                                                fileName);
                                if (contentBuf == null) {
                                    Message errorMessage = new Message();
                                    errorMessage.what = MSG_ERROR;
                                    errorMessage.obj = languageProps.getProperty(
                                            "NO_MATCH_PRODUCT", "");
                                    messageHandler.sendMessage(errorMessage);
                                    return;
                                }
                            }
                            mDataManager.parseMenu(
                                    ConfigLoader.bytesToString(contentBuf), menuName);

                            // Only content that came from the server is saved and has its VERSION
                            // recorded, so the next request reports the version now cached on
                            // disk.
                            if (bundle.getByte("STATUS") == 1 && !loadedFromFile) {// 檔案有更新,則寫入本機端
                                ConfigLoader
                                        .saveCachedFile(activity, fileName,
                                                contentBuf);
                                mDataManager
                                        .setVersion(
                                                menuName,
                                                ConfigLoader
                                                        .toText(bundle
                                                                .getByteArray("VERSION")));
                            }
                            // The flag is set only after parsing succeeds, so a failed load leaves
                            // it false and the next OLIST request goes to the network again.
                            if (menuName.equals("OLIST")) {
                                MenuDataManager.oListLoaded = true;
                            }
                            mDataManager.setCurrentMenu(menuName);
                            Message msg = new Message();
                            msg.what = MSG_LOADED;
                            Bundle b = new Bundle();
                            b.putString("File", menuName);
                            // The names travel in the message so the adapter is updated in
                            // handleMessage on the handler's looper, not inside this listener.
                            b.putStringArray("MenuName", mDataManager.getMenuNames());
                            msg.setData(b);
                            messageHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();

                            Message errorMessage = new Message();
                            errorMessage.what = MSG_ERROR;
                            errorMessage.obj = languageProps.getProperty(
                                    "NO_MATCH_PRODUCT", "");
                            messageHandler.sendMessage(errorMessage);
                        } finally {
                            loadingIndicator.dismissProgressDialog();
                        }
                    } else {
                        ToastUtil.showMessage(
                                activity,
                                resp.message);
                        loadingIndicator.dismissProgressDialog();
                    }
                }

                // Called when the exchange ends without a response; reported to the user as a
                // server timeout.
                @Override
                public void onClosed() {
                    ToastUtil.showMessage(
                            activity,
                            languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    loadingIndicator.dismissProgressDialog();
                }
            });

            // A negative id means the telegram was not sent, so the code is turned into readable
            // text through AlertHelper.
            if (packetId < 0) {
                ToastUtil.showMessage(
                        activity,
                        AlertHelper.getErrorMessage(activity, 
                                packetId));
                loadingIndicator.dismissProgressDialog();
            }
        } else {
            com.drateto.variable.object.MenuDataManager mDataManager = com.drateto.variable.object.MenuDataManager
                    .getInstance();
            mDataManager.setCurrentMenu(menuName);

            Message msg = new Message();
            msg.what = MSG_LOADED;
            Bundle b = new Bundle();
            b.putString("File", menuName);
            b.putStringArray("MenuName", mDataManager.getMenuNames());
            msg.setData(b);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Only page 0 has a view and a menu to load; any other position does nothing.
     */
    private void selectPage(int position) {
        if (position == 0) {
            loadMenu("OLIST");
        }
    }

    private final int MSG_ERROR = 0;
    private final int MSG_LOADED = 1;
    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the fragment.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR:
                    Toast.makeText(activity, (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                    return true;
                case MSG_LOADED:
                    Bundle b = msg.getData();
                    String menuName = b.getString("File");
                    // A message can arrive after onDestroyView has cleared pageViews; in that case
                    // it is dropped instead of reaching for a missing list.
                    if (pageViews == null || pageViews.isEmpty()) {
                        return true;
                    }
                    MenuAdapter menuAdapter = (MenuAdapter) ((ListView) pageViews
                            .get(0)).getAdapter();
                    menuAdapter.setMenuNames(b.getStringArray("MenuName"));
                    menuAdapter.notifyDataSetChanged();
                    return true;
            }
            return false;
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        com.drateto.variable.object.MenuDataManager mDataManager = MenuDataManager.getInstance();
        mDataManager.setCurrentMenu("ELIST");

        selectPage(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadingIndicator.setActionBarVisible(true);

        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getProperties(activity);
        // actionbar -
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        if (AppConfig.layoutVersion == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
        }
        leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        leftButton.setText(properties.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        // INVISIBLE rather than GONE, so the button still takes its space in the bar.
        rightButton.setVisibility(View.INVISIBLE);

        titleView = (TextView) actionBarView.findViewWithTag("Text");
        titleView.setTextColor(Color.WHITE);
        titleView.setText(properties.getProperty("OVER_SEA_OPTION_FRAME", ""));

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);
        // :) actionbar

        contentView = inflater.inflate(LayoutIds.fragment_over_sea_frame, container, false);
        viewPager = (ViewPager) contentView.findViewById(IdRes.viewpager);
        pageViews = new ArrayList<View>();

        // The only page is built in code, and its adapter starts with no names (zero rows) until
        // MSG_LOADED fills it.
        ListView menuListView = new ListView(activity);
        menuListView.setCacheColorHint(Color.TRANSPARENT);
        MenuAdapter menuAdapter = new MenuAdapter();
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                com.drateto.variable.object.MenuDataManager mDataManager = com.drateto.variable.object.MenuDataManager
                        .getInstance();
                // Switches the current menu to "OLIST" before reading the tapped row's names,
                // values and markets by position.
                mDataManager.setCurrentMenu("OLIST");
                String[] names = mDataManager.getItemNames(position);
                String[] values = mDataManager.getItemValues(position);
                String markets[] = mDataManager.getItemMarkets(position);

                Bundle extras = new Bundle();
                extras.putStringArray("Name", names);
                extras.putStringArray("Value", values);
                extras.putStringArray("Market", markets);

                // TitleName is added only when the row index falls inside the menu names;
                // otherwise the sub-menu gets the arrays without a title.
                if (mDataManager.getMenuNames() != null && mDataManager.getMenuNames().length > position)
                    extras.putString("TitleName", mDataManager.getMenuNames()[position]);

                switchFragment(
                        "OverSeaOptionSubMenu", extras);
            }
        });
        pageViews.add(menuListView);

        pageTitles = new ArrayList<String>();
        pageTitles.add("依交易所");
        pageTitles.add("依商品");

        pageAdapter = new PageAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pageAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) contentView
                .findViewById(IdRes.tabs);
        tabs.setViewPager(viewPager);
        // Page changes from the tab strip are routed to selectPage, so returning to tab 0 runs
        // loadMenu again, which serves from memory once OLIST is loaded.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Empties the shared list so that messageHandler and PageAdapter see no pages after the
        // view is gone.
        if (pageViews != null) {
            pageViews.clear();
        }
    }

    /**
     * Its names are replaced whole by messageHandler; a null array yields zero rows.
     */
    private class MenuAdapter extends BaseAdapter {
        private String[] menuNames;

        public void setMenuNames(String[] menuNames) {
            this.menuNames = menuNames;
        }

        @Override
        public int getCount() {
            return menuNames == null ? 0 : menuNames.length;
        }

        @Override
        public Object getItem(int position) {
            return menuNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but every style and the text are set again on each call,
            // so no earlier row's state carries over.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.item_menu_common, parent, false);
            }

            DratetoTextView item = (DratetoTextView) convertView
                    .findViewById(IdRes.item);
            // The row height is fixed at 36 dp converted to pixels, and the text size is the
            // integer resource passed through the same dp-to-pixel conversion.
            item.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 36);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(DisplayUtil.dpToPixel(activity, getResources()
                    .getInteger(DimenIds2.list_font_size)));
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            item.setText(menuNames[position]);
            item.invalidate();

            return convertView;
        }
    }
}
