/*
 * Sets up the bottom navigation of the quick quote mode as a FragmentTabHost with five tabs. Each
 * tab hosts a TabContainerFragment, which learns its function from a tabFunction argument.
 * onCreateView builds each tab's indicator from a localized label and an icon and records each tab
 * name's index in positionBundle. The label colors are repainted whenever the selected tab
 * changes. positionBundle and selectedTab are saved with the instance state and restored in
 * onCreate. The back key is intercepted to ask before ending the process.
 */
package app.quotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

import dialog.DialogUtil;
import theme.SkinMode;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import com.drateto.function.BaseFragment;
import com.drateto.function.ColorRes;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Properties;

/**
 * MainTabsFragment
 *     報價快速版配置
 *
 */
public class MainTabsFragment extends BaseFragment {
    private View rootView;
    private FragmentTabHost tabHost = null;
    private ArrayList<View> tabViews;
    private TabWidget tabWidget;
    private View tabView = null;
    /**
     * The order sets tab indexes 0 to 4. These names also serve as the property keys for labels
     * and as the keys into positionBundle.
     */
    private String[] tabNames = new String[]{"HomePage", "SelfChoose", "EasyPrice", "EasyInformation", "AboutMe"};//報價快速版底部tabs(0~4)
    private LinearLayout tabLayout;
    /**
     * Maps each tab name to its index. It is filled in onCreateView and saved across recreation.
     */
    private Bundle positionBundle; //紀錄選中tab資料
    private boolean initialized = false;
    /**
     * Name of the current tab. Its index is looked up in positionBundle to choose which label to
     * highlight.
     */
    private String selectedTab;
    private boolean exiting = false;
    private Boolean boxedFalse = false;

    /**
     * 畫面tab（View）
     * @param label    名稱
     * @param type     類別
     * @return 單一tab的view
     */
    private View createTabView(String label, String type) {
        // Inflated without a parent because the tab host attaches it as the tab indicator.
        View v = activity.getLayoutInflater().inflate(LayoutIds.easy_tab_layout, null);//報價快速版底部tab最外層
        // Overwritten on each call, so the field ends up pointing at the last tab built.
        tabLayout = (LinearLayout) v.findViewById(IdRes.menutablayout);
        ImageView imageView = (ImageView) v.findViewById(IdRes.image);  //取得底部tab的icon ImageView
        //---icon改大小
        ViewGroup.LayoutParams param = imageView.getLayoutParams();
        // The icon view is fixed at 20dp square.
        param.width = (int) DisplayUtil.dp(activity, 20);
        param.height = (int) DisplayUtil.dp(activity, 20);
        //---文字
        DratetoTextView dratetoTextView = (DratetoTextView) v.findViewById(IdRes.text);  //底部tab文字
        //---文字改大小
        ViewGroup.LayoutParams textParam = dratetoTextView.getLayoutParams();
        // The label is 14dp high, with 12dp text centered under the icon.
        textParam.height = (int) DisplayUtil.dp(activity, 14);
        dratetoTextView.setTextSize(DisplayUtil.dp(activity, 12));
        dratetoTextView.setText(label);//設定底部tab的icon文字
        dratetoTextView.setGravity(Gravity.CENTER);
        // Null for an unknown type. In that case no bounds are set and the image view gets no
        // drawable.
        Drawable drawable = getTabIcon(type);
        if (drawable != null) {
            drawable.setBounds(0, 0, (int) DisplayUtil.dp(activity, 32), (int) DisplayUtil.dp(activity, 32));
        }
        // The night skin uses a darker tab background than the other modes.
        if (AppConfig.getSkinMode() == SkinMode.NIGHT) {
            tabLayout.setBackgroundColor(0xff22282c);
        } else {
            tabLayout.setBackgroundColor(0xff5b6164);
        }
        imageView.setImageDrawable(drawable);
        return v;
    }

    /**
     * 設置tab的icon
     * @param type：tab名稱
     * @return Drawable：icon
     */
    private Drawable getTabIcon(String type) {
        // Each of the five tab names has its own icon. Any other name returns null.
        if (type.equals("HomePage") ) {
            return activity.getResources().getDrawable(DrawableIds.calculate_try_tab_icon);
        } else if (type.equals("SelfChoose") ) {
            return activity.getResources().getDrawable(DrawableIds.exchange_rate_tab_icon);
        } else if (type.equals("EasyPrice") ) {
            return activity.getResources().getDrawable(DrawableIds.quotes_exchange_tab_icon);
        } else if (type.equals("EasyInformation") ) {
            return activity.getResources().getDrawable(DrawableIds.personal_message_tab_icon);
        } else if (type.equals("AboutMe") ) {
            return activity.getResources().getDrawable(DrawableIds.system_setting_tab_icon);
        }
        return null;
    }

    /**
     * 設置底部tab的點選顏色
     */
    private void updateTabColors() {
        // Loops over exactly five tabs, matching the five entries in tabNames.
        for (int i = 0; i < 5; i++) {
            DratetoTextView textView = (DratetoTextView) tabWidget.getChildTabViewAt(i).findViewById(IdRes.text);
            // For example, after switching to EasyPrice positionBundle gives 2, so the third label
            // gets the highlight color and the other four turn white.
            if (i == positionBundle.getInt(selectedTab)) {
                textView.setTextColor(0xff0c8bcf);
            } else {
                textView.setTextColor(Color.WHITE);
            }
            textView.invalidate();
        }
    }

    /**
     * 詢問是否要退出系統
     */
    public void showExitDialog() {
        Properties properties = ConfigLoader.load(activity);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Ends the whole process as soon as OK is pressed, not just this screen.
                System.exit(0);
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnCancelListener backListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog only closes it, the same as the cancel button.
                dialog.dismiss();
            }
        };
        // The message and both button texts come from the localized properties.
        DialogUtil.createConfirmDialog(activity, properties.getProperty("EXIT_APP_ASK"), properties.getProperty("CONFIRM"), okListener, properties.getProperty("CANCEL"), cancelListener, backListener).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // A first start gets an empty map, which onCreateView fills. After recreation, both the
         // map and the selected tab name come from saved state.
         if (savedInstanceState == null) {
            positionBundle = new Bundle();
        } else {
            positionBundle = savedInstanceState.getBundle("Position");
            selectedTab = savedInstanceState.getString("SelectTab");
        }
    }

    /**
     * 設置底部tab頁面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getSupportActionBar().show();

        properties = ConfigLoader.load(activity);
        rootView = inflater.inflate(LayoutIds.fragment_menu, container, false);
        tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        // setup must come before addTab. It gives the host the child fragment manager and the
        // container where tab fragments are placed.
        tabHost.setup(activity, getChildFragmentManager(), IdRes.realtabcontent);
        tabWidget = (TabWidget) rootView.findViewById(android.R.id.tabs);
        tabWidget.setBackgroundColor(Color.TRANSPARENT);
        tabWidget.setDividerDrawable(ColorRes.white);
        ViewGroup.LayoutParams barParam = tabWidget.getLayoutParams();
        // The tab bar is fixed at 40dp high.
        barParam.height = (int) DisplayUtil.dp(activity, 40);
        tabViews = new ArrayList<View>();
        for (int i = 0; i < tabNames.length; i++) {
            Bundle bundle = new Bundle();
            // Each tab's fragment receives its own name as tabFunction, which selects what it
            // shows.
            bundle.putString("tabFunction", tabNames[i]);
            // Index i is stored under the tab's name so updateTabColors can look it up.
            positionBundle.putInt(tabNames[i], i);
            tabView = createTabView(properties.getProperty(tabNames[i]), tabNames[i]);
            tabViews.add(tabView);
            // The tab name doubles as the tab spec tag, which onTabChanged later receives as
            // tabID.
            tabHost.addTab(tabHost.newTabSpec(tabNames[i]).setIndicator(tabView), TabContainerFragment.class, bundle);
        }

        // Registered only after all tabs are added. The two lines below paint the starting colors
        // directly.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabID) {
              selectedTab = tabID;
              updateTabColors();
            }
        });
        // Starts with HomePage highlighted on every view creation, replacing any tab name restored
        // in onCreate.
        selectedTab = "HomePage";
        updateTabColors();

        return rootView;
    }

    //按返回鍵時詢問是否退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key so the default handling does not run, and the
            // exit dialog decides instead.
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreate reads back.
        outState.putBundle("Position", positionBundle);
        outState.putString("SelectTab", selectedTab);
    }
}
