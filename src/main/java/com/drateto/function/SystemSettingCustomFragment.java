/*
 * Builds a settings screen from property lists of section and item keys. onCreate parses those
 * lists, copies push flags from PushConfig and loads the saved list of recently used sections.
 * onCreateView sets up the action bar and two tabs, then rebuildBody clears bodyLayout and lets
 * addSettingRows append either every section or only the recent ones. Row taps and switch toggles
 * go through updatePreferenceTabs, which moves the touched section to the front of a five-entry
 * list and saves it. Push switches change only the in-memory PushStatus arrays, which
 * savePushStatus sends to the server when the view is destroyed or the back key is pressed.
 */
package com.drateto.function;

import utility.CommonUtility;


import app.util.ConfigLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import action.ActionHub;
import app.login.DebugLongClickListener;
import app.net.NetworkManager;
import app.net.ServerConnection;
import app.ui.AlertHelper;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import auth.AuthorizeManager;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.PushConfig;
import com.drateto.variable.object.SettingValues;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.SwitchButton;
import dialog.DialogUtil;
import observer.ObserverHub;
import storage.PreferenceStore;
import theme.SkinMode;
import theme.ThemeColors2;

import java.math.BigInteger;
import java.util.ArrayList;

public class SystemSettingCustomFragment extends BaseFragment
{
    /**
     * Section heading keys, looked up in properties for the visible title text. Position i pairs
     * with sectionItems[i], and in preference mode these same strings are compared with the
     * entries of preferenceTabs, so the recent list stores title keys, not display text.
     */
    private String[] sectionTitles;
    /**
     * Item keys per section, filled in onCreate by splitting each @-separated group on commas. A
     * single item may join several keys with &, as the quote-column rows do, and is split again
     * when its choice views are built.
     */
    private String[][] sectionItems;
    /**
     * Container that rebuildBody empties and refills on each tab change. The ShowMode click
     * handlers also search it by tag to restyle the four mode views, so those views must live
     * inside it.
     */
    private LinearLayout bodyLayout;
    /**
     * contentView is the root returned from onCreateView; the order and sale phone dialogs search
     * it by item tag to update the shown number. actionBarView is the custom view installed into
     * the support action bar.
     */
    private View contentView, actionBarView;
    /**
     * Name handed to trackScreen on every onResume.
     */
    private final String screenName = "SystemSettingCustomV2";
    /**
     * Recently touched section title keys, newest first, capped at maxPreferenceTabs by
     * updatePreferenceTabs and stored comma-joined under SYSTEM_SETTING_PREFERENCE_TAB_GROUPS. The
     * preference tab renders exactly these sections in this order.
     */
    private ArrayList<String> preferenceTabs;
    private Button preferenceTabButton, allTabButton;
    /**
     * Pixel sizes converted from dp once in onCreate through DisplayUtil; each of the two tab
     * buttons takes half the screen width, and the text sizes are passed to DisplayUtil.applyText
     * when rows are built.
     */
    private int tabButtonWidth;
    private int tabButtonHeight;
    private int tabButtonTextSize;
    private int subTitleTextSize;
    private int titleTextSize;
    private int hintTextSize;
    /**
     * Row and widget heights in pixels: 44dp rows, 36dp section titles and 34dp switches or
     * buttons, with button width set to a quarter of the screen.
     */
    private int rowHeight;
    private int switchWidth;
    private int titleHeight;
    private int switchHeight;
    /**
     * Vertical scroll offset of the settings list: read from the saved state in onCreate, captured
     * in onPause, written in onSaveInstanceState, reapplied in onResume and reset to zero whenever
     * the user changes tab.
     */
    private int scrollPosition;
    /**
     * Theme colors resolved once in onCreate from SkinUtility. Because they are cached here, a
     * theme change only shows on this page after onCreate runs again, which is why the theme rows
     * ask the navigator for this page anew.
     */
    private int textColor;
    private int backgroundColor;
    private int accentColor;
    private int hintColor;
    private int selectedColor;
    /**
     * Recreated by each rebuildBody call; addSettingRows asks it for the index of an item key and
     * then for that index's default flag or value, used when nothing is stored yet for a switch or
     * the theme.
     */
    private SettingValues settingsHelper;
    private ObservableScrollView scrollView;
    /**
     * In-memory copy of push item states, filled in onCreate, changed by the alert and
     * announcement switches and written out by savePushStatus.
     */
    private PushStatus pushStatus;
    /**
     * Constant false. If it were true, updatePreferenceTabs would return before touching the store
     * and onCreateView would always open on the all-sections tab.
     */
    private final boolean debugMode = false;
    /**
     * Upper bound on the recent-section list; at this size a new section displaces the entry at
     * the last index.
     */
    private final int maxPreferenceTabs = 5;
    /**
     * Mirror of preferenceTabs.size(), set in onCreate and kept in step by updatePreferenceTabs.
     * The cap branch there fires only when this equals maxPreferenceTabs exactly.
     */
    private int preferenceTabCount = 0;
    private boolean isFirstIn = true;

    /**
     * Clears the body and rebuilds it for one tab. For the preference tab it calls addSettingRows
     * once per recent section, so sections appear in recent-use order; for the all tab a single
     * call with index -1 adds every section in property order. A null or empty recent list leaves
     * the preference tab blank, since the method returns after clearing.
     */
    private void rebuildBody(boolean boolPreferenceOnly)
    {
        if (bodyLayout.getChildCount() > 0)
        {
            bodyLayout.removeAllViews();
        }
        if (boolPreferenceOnly && (preferenceTabs == null || preferenceTabs.size() <= 0))
        {
            return;
        }
        // A new SettingValues per build supplies the default state of switches and the theme check
        // mark before the rows are created.
        settingsHelper = new SettingValues();

        if (boolPreferenceOnly)
        {
            for (int i = 0; i < preferenceTabs.size(); i++)
            {
                addSettingRows(boolPreferenceOnly, i);
            }
        }
        else
        {
            addSettingRows(boolPreferenceOnly, -1);
        }
    }

    /**
     * Used by rows that open another screen or change a mode. Passing false means a tap made on
     * the all tab stores isFirstIn false, so when this page is built again after the user returns,
     * onCreateView opens on the all tab instead of jumping to the preference tab.
     */
    private void saveSectionClick(String section)
    {
        updatePreferenceTabs(section, false);
    }

    /**
     * Moves section to the front of the recent list and stores the list. isDebug only decides what
     * is written to isFirstIn while the all tab is showing: true for switch toggles, which stay on
     * this page, false for taps. Worked example with A,B,C,D,E at the cap: touching C gives
     * C,A,B,D,E, touching F drops E and gives F,A,B,C,D.
     */
    private void updatePreferenceTabs(String section, boolean isDebug)
    {
        if (debugMode)
        {
            return;
        }

        // Each call opens its own PreferenceStore; every read and write below goes through this
        // instance.
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();

        // The tab key falls back to TAB_ALL when nothing is stored, so a first visit is treated as
        // the all tab here.
        if (preferenceStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_ALL"))
        {
            if (isDebug)
            {
                preferenceStore.putBoolean("isFirstIn", true);
            }
            else
            {
                preferenceStore.putBoolean("isFirstIn", false);
            }
        }
        else
        {
            // On the preference tab isFirstIn is set true, so the next build of the page opens on
            // the preference tab again.
            preferenceStore.putBoolean("isFirstIn", true);
        }

        if (preferenceTabs != null)
        {
            // Touches made while the preference tab is selected never reorder or grow the list;
            // only the isFirstIn write above takes effect.
            if (preferenceStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_PREFERENCE"))
            {
                return;
            }

            // At the cap one entry is removed first: the section itself when it is already listed,
            // otherwise the oldest entry at the last index. Either way the count drops to four
            // before the add below.
            if (preferenceTabCount == maxPreferenceTabs)
            {
                if (preferenceTabs.contains(section))
                {
                    preferenceTabs.remove(section);
                }
                else
                {
                    // remove with an int argument removes by position, unlike the remove calls
                    // that pass the section string, so this drops the entry at index 4, the least
                    // recently used one.
                    preferenceTabs.remove(maxPreferenceTabs - 1);
                }

                preferenceTabCount--;
            }
            else if (preferenceTabs.contains(section))
            {
                preferenceTabs.remove(section);
                preferenceTabCount--;
            }

            // Every path above leaves section absent from the list, so this add runs on each call
            // that gets this far and the count goes back up by one.
            if (!preferenceTabs.contains(section))
            {
                preferenceTabs.add(0, section);
                preferenceTabCount++;
            }

            // Joins the entries with commas and no trailing separator, for example C,A,B,D,E.
            // onCreate splits on the same character, so section keys must not contain commas.
            StringBuilder stringBuilder = new StringBuilder();
            for (int j = 0; j < preferenceTabs.size(); j++)
            {
                if (j == preferenceTabs.size() - 1)
                {
                    stringBuilder.append(preferenceTabs.get(j));
                }
                else
                {
                    stringBuilder.append(preferenceTabs.get(j));
                    stringBuilder.append(",");
                }
            }
            preferenceStore.putString("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS", stringBuilder.toString());
        }
    }

    // ------------------------------------------------------------------------
    // page lifecycle
    // ------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceBundle)
    {
        // Runs before onCreateView and prepares everything addSettingRows needs: pixel sizes,
        // section and item keys, colors, push flags and the recent-section list.
        super.onCreate(savedInstanceBundle);
        // 取出scrollview Y軸的記憶值
        if (savedInstanceBundle != null)
        {
            // The stored offset is not applied here; onResume posts the scroll so it runs after
            // the rebuilt views have been laid out.
            scrollPosition = savedInstanceBundle.getInt("scrollViewYPosition", 0);
        }
        else
        {
            scrollPosition = 0;
        }

        // Tab width is half the screen in pixels; the remaining sizes convert fixed dp values.
        tabButtonWidth = (int) (DisplayUtil.screenWidth(activity) / 2);
        tabButtonHeight = (int) DisplayUtil.dpToPx(activity, 36);
        tabButtonTextSize = (int) DisplayUtil.dpToPx(activity, 16);
        subTitleTextSize = (int) DisplayUtil.dpToPx(activity, 16);
        titleTextSize = (int) DisplayUtil.dpToPx(activity, 14);
        hintTextSize = (int) DisplayUtil.dpToPx(activity, 12);

        // The four branches differ only in which property keys they read and whether a fingerprint
        // section is appended. Each pairs title i with the i-th @-separated group split on commas:
        // TITLE A,B with SUBTITLE x,y@z gives section A with items x and y and section B with item
        // z. settingMode 99 is checked first, so it wins over a value containing a comma.
        if (AppConfig.settingMode.equals("99"))
        {
            sectionTitles = properties.getProperty("SYSTEM_SETTING_V2_TITLE").split(",");
            String[] primordialsubtitle = properties.getProperty("SYSTEM_SETTING_V2_SUBTITLE").split("@");
            // The inner arrays allocated here are replaced row by row below, so each section ends
            // up with exactly its own items. The subtitle list needs at least as many @ groups as
            // there are titles, or the loop throws ArrayIndexOutOfBoundsException.
            sectionItems = new String[sectionTitles.length][primordialsubtitle.length];
            for (int i = 0; i < sectionTitles.length; i++)
            {
                sectionItems[i] = primordialsubtitle[i].split(",");
            }
        }
        else if (AppConfig.settingMode.contains(","))
        {
            // A settingMode containing a comma selects the fingerprint-aware lists.
            String primordialTitle = properties.getProperty("SYSTEM_SETTING_V2_TITLE");
            // The title and its item group are appended under the same condition, so the
            // FingerTouch section keeps its FingerTouchAccount group at the matching index;
            // appending only one of them would shift every later pairing.
            if (ActionHub.dispatcher.isFingerReady() && ActionHub.dispatcher.isFingerEnabled())
            {
                primordialTitle += ",FingerTouch";
            }
            sectionTitles = primordialTitle.split(",");
            String primordialUbTitle = properties.getProperty("SYSTEM_SETTING_V2_SUBTITLE");
            if (ActionHub.dispatcher.isFingerReady() && ActionHub.dispatcher.isFingerEnabled())
            {
                primordialUbTitle += "@FingerTouchAccount";
            }
            String[] primordialsubtitle = primordialUbTitle.split("@");

            sectionItems = new String[sectionTitles.length][primordialsubtitle.length];
            for (int i = 0; i < sectionTitles.length; i++)
            {
                sectionItems[i] = primordialsubtitle[i].split(",");
            }
        }
        else if (AppConfig.region == 100002)
        {
            // Region 100002 reads the _CN variants of both lists; the pairing rule is the same as
            // above.
            sectionTitles = properties.getProperty("SYSTEM_SETTING_V2_TITLE_CN").split(",");
            String[] primordialsubtitle = properties.getProperty("SYSTEM_SETTING_V2_SUBTITLE_CN").split("@");
            sectionItems = new String[sectionTitles.length][primordialsubtitle.length];
            for (int i = 0; i < sectionTitles.length; i++)
            {
                sectionItems[i] = primordialsubtitle[i].split(",");
            }
        }
        else
        {
            sectionTitles = properties.getProperty("SYSTEM_SETTING_V2_TITLE").split(",");
            String[] primordialsubtitle = properties.getProperty("SYSTEM_SETTING_V2_SUBTITLE").split("@");

            sectionItems = new String[sectionTitles.length][primordialsubtitle.length];
            for (int i = 0; i < sectionTitles.length; i++)
            {
                sectionItems[i] = primordialsubtitle[i].split(",");
            }
        }

        // Row height and the quarter-screen width used for switch-sized buttons.
        rowHeight = (int) DisplayUtil.dpToPx(activity, 44);
        switchWidth = (int) (DisplayUtil.screenWidth(activity) / 4);

        titleHeight = (int) DisplayUtil.dpToPx(activity, 36);
        switchHeight = (int) DisplayUtil.dpToPx(activity, 34);

        // Colors are read once from the current skin; rows built later reuse these cached values.
        textColor = SkinUtility.getSkinColor(ThemeColors2.textColor);
        backgroundColor = SkinUtility.getSkinColor(ThemeColors2.backgroundColor);
        accentColor = SkinUtility.getSkinColor(ThemeColors2.accentColor);
        hintColor = SkinUtility.getSkinColor(ThemeColors2.hintColor);
        selectedColor = SkinUtility.getSkinColor(ThemeColors2.selectedColor);

        // 資料來源設定
        PushConfig pushConfig = PushConfig.getInstance();

        // Copies each PushConfig item into the parallel arrays by its position in getItems. The
        // alert and announcement switches later read positions 1 and 2, so the config needs at
        // least three items, and getItemCount must match the number of items iterated.
        int index = 0;
        pushStatus = new PushStatus();
        pushStatus.allocate(pushConfig.getItemCount());
        for (PushConfig.PushItem item : pushConfig.getItems())
        {
            pushStatus.keys[index] = item.key;
            pushStatus.names[index] = item.name;
            pushStatus.enabledValues[index] = item.enabled;
            pushStatus.validFlags[index] = item.valid;
            index++;
        }

        // Restores the recent-section list saved by updatePreferenceTabs. Without the key the list
        // stays empty, and onCreateView then cannot choose the preference tab as the starting tab.
        preferenceTabs = new ArrayList<>();
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        String[] preferenceTabsGroups = null;
        if (store.contains("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS"))
        {
            preferenceTabsGroups = store.getString("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS", "").split(",");
        }
        if (preferenceTabsGroups != null)
        {
            for (int i = 0; i < preferenceTabsGroups.length; i++)
            {
                preferenceTabs.add(preferenceTabsGroups[i]);
            }
        }

        // The count starts equal to the restored list size, which updatePreferenceTabs relies on
        // for its cap check.
        preferenceTabCount = preferenceTabs != null ? preferenceTabs.size() : 0;
        // Cached copy of the stored flag; onCreateView and onDestroyView read and write the stored
        // value directly.
        isFirstIn = store.getBoolean("isFirstIn", true);
    }

    /**
     * Appends section titles and row blocks to bodyLayout. With boolPreferenceOnly false it walks
     * every section; with it true only the section whose key equals preferenceTabs at indexId is
     * built and the method returns right after it, so one call adds at most one section, and none
     * if the stored key matches no current section. Each row's content comes from a first if/else,
     * then a separate chain adds the trailing widget: buttons, a check mark, a switch, nothing or
     * an arrow.
     */
    private void addSettingRows(boolean boolPreferenceOnly, int indexId)
    {
        // titleLayout每個title標題設定寬與高
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, titleHeight);
        // The layout param objects below are created once per call and shared by every view of
        // their kind built in that call.
        titleLayoutParams.topMargin = (int) DisplayUtil.dpToPx(activity, 5);
        titleLayoutParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 10);

        // sectionLayout每塊列表設定寬與高
        LinearLayout.LayoutParams sectionLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // rowLayout每行設定寬與高
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        rowLayoutParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 2);
        rowLayoutParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 2);

        // rowTextView每行左邊的子項目寬與高
        LinearLayout.LayoutParams rowTextViewLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Zero width with weight 1 lets the text take whatever width the trailing widget leaves in
        // the row.
        rowTextViewLayoutParams.weight = 1;
        rowTextViewLayoutParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 10);

        // rowLabelLayout每行子項目Module設定寬與高
        LinearLayout.LayoutParams pushButtonLayoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Same weighting for the vertical label-and-hint column used by rows outside the
        // plain-text group.
        pushButtonLayoutParams2.weight = 1;
        pushButtonLayoutParams2.leftMargin = (int) DisplayUtil.dpToPx(activity, 10);

        // pushButtonLayoutParams推播按鈕寬與高
        LinearLayout.LayoutParams pushButtonLayoutParams = new LinearLayout.LayoutParams(
                switchWidth, switchHeight);
        // Buttons and switches sit vertically centred with a 5dp margin above, below and to the
        // right.
        pushButtonLayoutParams.topMargin = (int) DisplayUtil.dpToPx(activity, 5);
        pushButtonLayoutParams.bottomMargin = (int) DisplayUtil.dpToPx(activity, 5);
        pushButtonLayoutParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 5);
        pushButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // arrowButtonLayoutParams右邊指向箭頭按鈕寬與高
        LinearLayout.LayoutParams arrowButtonLayoutParams = new LinearLayout.LayoutParams(
                (int) (DisplayUtil.dpToPx(activity, 48) / 3),
                (int) (DisplayUtil.dpToPx(activity, 48) / 3));
        // The arrow is a square of 48dp divided by three, 16dp on a side, with 10dp to the right
        // edge.
        arrowButtonLayoutParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 10);

        // arrowLayoutParams右邊開關寬與高
        LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // One pass per section title; in preference mode all but the matching title are skipped by
        // the continue below.
        for (int section_index = 0; section_index < sectionTitles.length; section_index++)
        {
            boolean boolIsCheckTitle = false;

            // An indexId of -1 can only come from the all-tab call, where boolPreferenceOnly is
            // false, so this check never reads the list with a negative index.
            if (boolPreferenceOnly && indexId > -1)
            {
                if (sectionTitles[section_index].equals(preferenceTabs.get(indexId)))
                {
                    boolIsCheckTitle = true;
                }
            }

            if (boolPreferenceOnly && !boolIsCheckTitle)
            {
                continue;
            }

            // Section heading text, in the hint color and sized to the full screen width, placed
            // above its block of rows.
            TextView titleLayout = new TextView(activity);
            titleLayout.setLayoutParams(titleLayoutParams);
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);
            DisplayUtil.applyText(titleLayout,
                    properties.getProperty(sectionTitles[section_index], ""),
                    (int) DisplayUtil.screenWidth(activity), titleTextSize,
                    hintColor);
            bodyLayout.addView(titleLayout);

            LinearLayout sectionLayout = new LinearLayout(activity);
            sectionLayout.setOrientation(LinearLayout.VERTICAL);
            sectionLayout.setLayoutParams(sectionLayoutParams);
            sectionLayout.setBackgroundColor(backgroundColor);
            // The block is tagged with its section key and each row below with section key,
            // underscore and item key, for example SYSTEM_SETTING_V2_THEME_TITLE_BLACK_THEME.
            sectionLayout.setTag(sectionTitles[section_index]);

            for (int row_index = 0; row_index < sectionItems[section_index].length; row_index++)
            {
                // Index into SettingValues for this item; used only by the switch rows and the
                // theme check mark to get a default value.
                int indexValue = settingsHelper
                        .indexOf(sectionItems[section_index][row_index]);

                LinearLayout rowLayout = new LinearLayout(activity);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setTag(sectionTitles[section_index] + "_" + sectionItems[section_index][row_index]);
                rowLayout.setBackgroundResource(DrawableIds.item_system_setting_custom_v2_normal);
                rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                rowLayout.setLayoutParams(rowLayoutParams);

                // Rows matched here show plain text in one TextView, or several choice views for
                // the two quote-column rows; every other row takes the else branch with a label
                // above a hint. This test picks only the content; the trailing widget is chosen
                // separately after the if/else.
                if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE") ||
                        sectionTitles[section_index].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE") ||
                        sectionTitles[section_index].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE") ||
                        sectionTitles[section_index].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE") ||
                        sectionTitles[section_index].equals("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN") ||
                        sectionTitles[section_index].equals("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE") ||
                        sectionTitles[section_index].equals("SYSTEM_SETTING_V2_THEME_TITLE") ||
                        sectionTitles[section_index].equals("FingerTouch") ||
                        (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && sectionItems[section_index][row_index].equals("ShowMode_0&ShowMode_1&ShowMode_2&ShowMode_3")) ||
                        (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && sectionItems[section_index][row_index].equals("EASY_COLUMN&MUTIPLE_COLUMN")) ||
                        (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && sectionItems[section_index][row_index].equals("DOWN_NEW_VERSION")) ||//點擊版本更新
                        (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && sectionItems[section_index][row_index].equals("SOFTWARE_SERVICE_PROTOCAL")) ||//點擊軟體服務合約書
                        (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && sectionItems[section_index][row_index].equals("OfflinePushDescription")) || //點擊離線推播
                        (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && sectionItems[section_index][row_index].equals("PATENT"))) //點擊軟體專利合約書
                {
                    TextView rowTextView = new TextView(activity);
                    // The TextView is tagged with the item key; the order and sale phone dialogs
                    // find it by this tag to show a new number.
                    rowTextView.setTag(sectionItems[section_index][row_index]);
                    rowTextView.setGravity(Gravity.CENTER_VERTICAL);

                    // Easy or multiple column row: two halves split from the item key on &,
                    // separated by a bar.
                    if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE")
                            && sectionItems[section_index][row_index].equals("EASY_COLUMN&MUTIPLE_COLUMN"))
                    {
                        // 簡易/多欄切換
                        DisplayUtil.applyText(rowTextView,
                                properties.getProperty(sectionItems[section_index][row_index].split("&")[0], ""),
                                (int) (DisplayUtil.screenWidth(activity) / 2),
                                subTitleTextSize, textColor);
                        rowTextView.setGravity(Gravity.CENTER);
                        // The left view's tag becomes the first &-part, EASY_COLUMN, so the full
                        // joined key no longer tags any view in this row.
                        rowTextView.setTag(sectionItems[section_index][row_index].split("&")[0]);
                        rowLayout.addView(rowTextView, rowTextViewLayoutParams);

                        TextView dividerView = new TextView(activity);
                        dividerView.setText("|");
                        dividerView.setTextColor(textColor);
                        rowLayout.addView(dividerView);

                        TextView multipleTextView = new TextView(activity);
                        multipleTextView.setGravity(Gravity.CENTER);
                        multipleTextView.setTag(sectionItems[section_index][row_index].split("&")[1]);
                        DisplayUtil.applyText(multipleTextView,
                                properties.getProperty(sectionItems[section_index][row_index].split("&")[1], ""),
                                (int) (DisplayUtil.screenWidth(activity) / 2),
                                subTitleTextSize, textColor);
                        rowLayout.addView(multipleTextView, rowTextViewLayoutParams);

                        CommonUtility.init(activity);
                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();
                        // FinanceListMode 0 puts the accent color on the multiple-column half, 1
                        // on the easy half; any other value leaves both in textColor. No click
                        // listener is attached to either half here.
                        int listMode = preferenceStore.getInt("FinanceListMode", 0);
                        if (listMode == 0)
                        {
                            rowTextView.setTextColor(textColor);
                            multipleTextView.setTextColor(accentColor);
                        }
                        else if (listMode == 1)
                        {
                            rowTextView.setTextColor(accentColor);
                            multipleTextView.setTextColor(textColor);
                        }
                    }
                    else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE")
                            && sectionItems[section_index][row_index].equals("ShowMode_0&ShowMode_1&ShowMode_2&ShowMode_3"))
                    {
                        // 全體頁面切換 ShowMode
                        LinearLayout.LayoutParams modeLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        // Equal weights split the row into four equal mode views, or fewer equal
                        // parts once unsupported modes are hidden below.
                        modeLayoutParams.weight = 1;

                        TextView mode0View = new TextView(activity);
                        DisplayUtil.applyText(mode0View,
                                properties.getProperty(sectionItems[section_index][row_index].split("&")[0], ""),
                                (int) (DisplayUtil.screenWidth(activity) / 3),
                                subTitleTextSize, textColor);
                        mode0View.setGravity(Gravity.CENTER);
                        mode0View.setTag("ShowMode_0");
                        // Each mode handler records the section, restyles all four views by tag in
                        // bodyLayout, then stores ShowMode and sets AppConfig.showMode. This one
                        // asks for the page again whenever the current mode is not 0, so 2 to 0
                        // navigates while 0 to 0 only stores the value.
                        mode0View.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                saveSectionClick("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                // findViewWithTag returns the first match in the body, so each
                                // ShowMode tag must appear once on the page.
                                if (bodyLayout.findViewWithTag("ShowMode_0") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_0")).setTextColor(selectedColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_0")).setBackgroundResource(DrawableIds.bg_mode_pressed);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_1") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_1")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_1")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_2") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_2")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_2")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_3") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_3")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_3")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }

                                PreferenceStore preferenceStore = new PreferenceStore(activity);
                                preferenceStore.open();
                                if (AppConfig.showMode != 0)
                                {
                                    preferenceStore.putInt("ShowMode", 0);
                                    AppConfig.showMode = 0;

                                    // do navigation
                                    Bundle bundle = new Bundle();
                                    // The page asks the navigator for the SystemSettingCustom
                                    // event again; Back false is set on the shared configBundle,
                                    // which is created here if it is still null.
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "SystemSettingCustom");

                                    if (configBundle == null)
                                    {
                                        configBundle = new Bundle();
                                    }
                                    configBundle.putBoolean("Back", false);
                                    bundle.putBundle("Config", configBundle);

                                    pageNavigator.navigate(bundle);
                                }
                                else
                                {
                                    preferenceStore.putInt("ShowMode", 0);
                                    AppConfig.showMode = 0;
                                }
                            }
                        });
                        rowLayout.addView(mode0View, modeLayoutParams);

                        TextView mode1View = new TextView(activity);
                        DisplayUtil.applyText(mode1View,
                                properties.getProperty(sectionItems[section_index][row_index].split("&")[1], ""),
                                (int) (DisplayUtil.screenWidth(activity) / 3),
                                subTitleTextSize, textColor);
                        mode1View.setGravity(Gravity.CENTER);
                        mode1View.setTag("ShowMode_1");
                        // Unlike mode 0, choosing mode 1 asks for the page again only when leaving
                        // mode 3; from mode 0 or 2 the new value is just stored.
                        mode1View.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                saveSectionClick("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                if (bodyLayout.findViewWithTag("ShowMode_0") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_0")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_0")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_1") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_1")).setTextColor(selectedColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_1")).setBackgroundResource(DrawableIds.bg_mode_pressed);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_2") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_2")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_2")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_3") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_3")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_3")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }

                                PreferenceStore preferenceStore = new PreferenceStore(activity);
                                preferenceStore.open();
                                // Only a change away from mode 3 triggers navigation here.
                                if (AppConfig.showMode == 3)
                                {
                                    preferenceStore.putInt("ShowMode", 1);
                                    AppConfig.showMode = 1;

                                    // do navigation
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "SystemSettingCustom");

                                    if (configBundle == null)
                                    {
                                        configBundle = new Bundle();
                                    }
                                    configBundle.putBoolean("Back", false);
                                    bundle.putBundle("Config", configBundle);

                                    pageNavigator.navigate(bundle);
                                }
                                else
                                {
                                    preferenceStore.putInt("ShowMode", 1);
                                    AppConfig.showMode = 1;
                                }
                            }
                        });
                        rowLayout.addView(mode1View, modeLayoutParams);

                        TextView mode2View = new TextView(activity);
                        DisplayUtil.applyText(mode2View,
                                properties.getProperty(sectionItems[section_index][row_index].split("&")[2], ""),
                                (int) (DisplayUtil.screenWidth(activity) / 3),
                                subTitleTextSize, textColor);
                        mode2View.setGravity(Gravity.CENTER);
                        mode2View.setTag("ShowMode_2");
                        // Mode 2 follows the mode 1 rule: navigation only when the current mode is
                        // 3, otherwise just storing 2.
                        mode2View.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                saveSectionClick("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                if (bodyLayout.findViewWithTag("ShowMode_0") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_0")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_0")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_1") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_1")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_1")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_2") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_2")).setTextColor(selectedColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_2")).setBackgroundResource(DrawableIds.bg_mode_pressed);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_3") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_3")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_3")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }

                                PreferenceStore preferenceStore = new PreferenceStore(activity);
                                preferenceStore.open();
                                if (AppConfig.showMode == 3)
                                {
                                    preferenceStore.putInt("ShowMode", 2);
                                    AppConfig.showMode = 2;

                                    // do navigation
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "SystemSettingCustom");

                                    if (configBundle == null)
                                    {
                                        configBundle = new Bundle();
                                    }
                                    configBundle.putBoolean("Back", false);
                                    bundle.putBundle("Config", configBundle);

                                    pageNavigator.navigate(bundle);
                                }
                                else
                                {
                                    preferenceStore.putInt("ShowMode", 2);
                                    AppConfig.showMode = 2;
                                }
                            }
                        });
                        rowLayout.addView(mode2View, modeLayoutParams);

                        TextView mode3View = new TextView(activity);
                        DisplayUtil.applyText(mode3View,
                                properties.getProperty(sectionItems[section_index][row_index].split("&")[3], ""),
                                (int) (DisplayUtil.screenWidth(activity) / 3),
                                subTitleTextSize, textColor);
                        mode3View.setGravity(Gravity.CENTER);
                        mode3View.setTag("ShowMode_3");
                        // Mode 3 navigates whenever the current mode is anything other than 3.
                        mode3View.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                saveSectionClick("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                if (bodyLayout.findViewWithTag("ShowMode_0") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_0")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_0")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_1") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_1")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_1")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_2") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_2")).setTextColor(textColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_2")).setBackgroundResource(DrawableIds.bg_mode_normal);
                                }
                                if (bodyLayout.findViewWithTag("ShowMode_3") != null)
                                {
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_3")).setTextColor(selectedColor);
                                    ((TextView) bodyLayout.findViewWithTag("ShowMode_3")).setBackgroundResource(DrawableIds.bg_mode_pressed);
                                }

                                PreferenceStore preferenceStore = new PreferenceStore(activity);
                                preferenceStore.open();
                                if (AppConfig.showMode != 3)
                                {
                                    preferenceStore.putInt("ShowMode", 3);
                                    AppConfig.showMode = 3;

                                    // do navigation
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "SystemSettingCustom");

                                    if (configBundle == null)
                                    {
                                        configBundle = new Bundle();
                                    }
                                    configBundle.putBoolean("Back", false);
                                    bundle.putBundle("Config", configBundle);

                                    pageNavigator.navigate(bundle);
                                }
                                else
                                {
                                    preferenceStore.putInt("ShowMode", 3);
                                    AppConfig.showMode = 3;
                                }
                            }
                        });
                        rowLayout.addView(mode3View, modeLayoutParams);

                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();
                        // The initial highlight treats a missing ShowMode as 1. A stored value
                        // outside 0 to 3 leaves all four views in textColor with no background
                        // set.
                        if (preferenceStore.getInt("ShowMode", 1) == 0)
                        {
                            mode0View.setTextColor(selectedColor);
                            mode0View.setBackgroundResource(DrawableIds.bg_mode_pressed);
                            mode1View.setTextColor(textColor);
                            mode1View.setBackgroundResource(DrawableIds.bg_mode_normal);
                            mode2View.setTextColor(textColor);
                            mode2View.setBackgroundResource(DrawableIds.bg_mode_normal);
                            mode3View.setTextColor(textColor);
                            mode3View.setBackgroundResource(DrawableIds.bg_mode_normal);
                        }
                        else if (preferenceStore.getInt("ShowMode", 1) == 1)
                        {
                            mode0View.setTextColor(textColor);
                            mode0View.setBackgroundResource(DrawableIds.bg_mode_normal);
                            mode1View.setTextColor(selectedColor);
                            mode1View.setBackgroundResource(DrawableIds.bg_mode_pressed);
                            mode2View.setTextColor(textColor);
                            mode2View.setBackgroundResource(DrawableIds.bg_mode_normal);
                            mode3View.setTextColor(textColor);
                            mode3View.setBackgroundResource(DrawableIds.bg_mode_normal);
                        }
                        else if (preferenceStore.getInt("ShowMode", 1) == 2)
                        {
                            mode0View.setTextColor(textColor);
                            mode0View.setBackgroundResource(DrawableIds.bg_mode_normal);
                            mode1View.setTextColor(textColor);
                            mode1View.setBackgroundResource(DrawableIds.bg_mode_normal);
                            mode2View.setTextColor(selectedColor);
                            mode2View.setBackgroundResource(DrawableIds.bg_mode_pressed);
                            mode3View.setTextColor(textColor);
                            mode3View.setBackgroundResource(DrawableIds.bg_mode_normal);
                        }
                        else if (preferenceStore.getInt("ShowMode", 1) == 3)
                        {
                            mode0View.setTextColor(textColor);
                            mode0View.setBackgroundResource(DrawableIds.bg_mode_normal);
                            mode1View.setTextColor(textColor);
                            mode1View.setBackgroundResource(DrawableIds.bg_mode_normal);
                            mode2View.setTextColor(textColor);
                            mode2View.setBackgroundResource(DrawableIds.bg_mode_normal);
                            mode3View.setTextColor(selectedColor);
                            mode3View.setBackgroundResource(DrawableIds.bg_mode_pressed);
                        }

                        // 只顯示可用的模式
                        if (!AppConfig.settingMode.equals("99"))
                        {
                            // Outside settingMode 99, two or more supported modes show only the
                            // listed ones; for example 1 and 3 leave mode1View and mode3View. A
                            // null array or a single entry hides the whole row. With settingMode
                            // 99 all four stay visible.
                            int[] showModes = AppConfig.supportedShowModes;
                            if (showModes != null && showModes.length > 1)
                            {
                                mode0View.setVisibility(View.GONE);
                                mode1View.setVisibility(View.GONE);
                                mode2View.setVisibility(View.GONE);
                                mode3View.setVisibility(View.GONE);
                                int length = AppConfig.supportedShowModes.length;
                                for (int i = 0; i < length; i++)
                                {
                                    if (AppConfig.supportedShowModes[i] == 0)
                                    {
                                        mode0View.setVisibility(View.VISIBLE);
                                    }
                                    if (AppConfig.supportedShowModes[i] == 1)
                                    {
                                        mode1View.setVisibility(View.VISIBLE);
                                    }
                                    if (AppConfig.supportedShowModes[i] == 2)
                                    {
                                        mode2View.setVisibility(View.VISIBLE);
                                    }
                                    if (AppConfig.supportedShowModes[i] == 3)
                                    {
                                        mode3View.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            else
                            {
                                rowLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE"))
                    {
                        // Shows the authorized mobile number; the delete and change buttons for
                        // this row are added by the trailing chain.
                        DisplayUtil.applyText(rowTextView,
                                AuthorizeManager.getAuthorizedNumber(),
                                (int) (DisplayUtil.screenWidth(activity) / 2),
                                subTitleTextSize, textColor);
                        rowLayout.addView(rowTextView, rowTextViewLayoutParams);
                    }
                    else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE"))
                    {
                        // Customer service number from properties; the dial button added later
                        // reads its number from config instead.
                        DisplayUtil.applyText(rowTextView,
                                properties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL"),
                                (int) (DisplayUtil.screenWidth(activity) / 2),
                                subTitleTextSize, textColor);
                        rowLayout.addView(rowTextView, rowTextViewLayoutParams);
                    }
                    else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE"))
                    {
                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();
                        // Shows the number stored under OrderTel, which the change dialog writes,
                        // falling back to the customer service number property.
                        DisplayUtil.applyText(rowTextView,
                                preferenceStore.getString("OrderTel", properties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL")),
                                (int) (DisplayUtil.screenWidth(activity) / 2),
                                subTitleTextSize, textColor);
                        rowLayout.addView(rowTextView, rowTextViewLayoutParams);
                    }
                    else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE"))
                    {
                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();
                        // Shows the stored SaleTel value, or the NO_SETTING label when nothing has
                        // been saved.
                        DisplayUtil.applyText(rowTextView,
                                preferenceStore.getString("SaleTel", properties.getProperty("NO_SETTING", "")),
                                (int) (DisplayUtil.screenWidth(activity) / 2),
                                subTitleTextSize, textColor);
                        rowLayout.addView(rowTextView, rowTextViewLayoutParams);
                    }
                    else
                    {
                        // Plain rows in the listed sections take three quarters of the screen
                        // width; their click behaviour is set per section below.
                        DisplayUtil.applyText(rowTextView,
                                properties.getProperty(sectionItems[section_index][row_index], ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                subTitleTextSize, textColor);
                        rowLayout.addView(rowTextView, rowTextViewLayoutParams);

                        if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE"))
                        {
                            // Version download row. Both branches record the section click before
                            // doing anything else.
                            if (sectionItems[section_index][row_index].equals("DOWN_NEW_VERSION"))
                            {
                                rowLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        // In region 100002 the row only shows a toast.
                                        if (AppConfig.region == 100002)
                                        {
                                            saveSectionClick("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                            ToastUtil.showToast(SystemSettingCustomFragment.this.activity, "本功能尚未實作");
                                        }
                                        else
                                        {
                                            saveSectionClick("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");

                                            DialogUtil.showConfirmDialog(activity, labels
                                                            .getProperty("SYSTEM_SETTING_CUSTOM_DOWNLOAD_NEWEST_VERSION_MESSAGE", ""),
                                                    labels.getProperty("CONFIRM", ""),
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int which)
                                                        {
                                                            PreferenceStore preferenceStore = new PreferenceStore(activity);
                                                            preferenceStore.open();
                                                            // DownloadSystem is stored before the update URL is
                                                            // opened with a VIEW intent; System.exit then ends
                                                            // the process right after starting that activity.
                                                            preferenceStore.putString("DownloadSystem", AppConfig.getDownloadKey());
                                                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AlertHelper.getVersionUpdateUrl(activity)));
                                                            startActivity(intent);
                                                            System.exit(0);
                                                            activity.finish();
                                                        }
                                                    }, labels.getProperty("CANCEL", ""),
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int which)
                                                        {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        }
                                    }
                                });
                            }
                            else if (sectionItems[section_index][row_index].equals("SOFTWARE_SERVICE_PROTOCAL"))
                            {
                                rowLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        // functionName carries the translated label shown as the
                                        // next page's title and functionID repeats the event key.
                                        saveSectionClick("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                        // do navigation
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "SYSTEM_AGREEMENT");

                                        Bundle config = new Bundle();
                                        config.putString(
                                                "functionName",
                                                labels.getProperty("SYSTEM_AGREEMENT"));
                                        config.putString(
                                                "functionID",
                                                "SYSTEM_AGREEMENT");
                                        bundle.putBundle("Config", config);

                                        pageNavigator.navigate(bundle);
                                    }
                                });
                            }
                            else if (sectionItems[section_index][row_index].equals("OfflinePushDescription"))
                            {
                                rowLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        saveSectionClick("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                        // do navigation
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "OfflinePushDescription");

                                        Bundle config = new Bundle();
                                        config.putString(
                                                "functionName",
                                                labels.getProperty("OfflinePushDescription"));
                                        config.putString(
                                                "functionID",
                                                "OfflinePushDescription");
                                        bundle.putBundle("Config", config);

                                        pageNavigator.navigate(bundle);
                                    }
                                });
                            }
                            else if (sectionItems[section_index][row_index].equals("PATENT"))
                            {
                                rowLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        saveSectionClick("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                        // do navigation
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "PATENT");

                                        Bundle config = new Bundle();
                                        config.putString(
                                                "functionName",
                                                labels.getProperty("PATENT"));
                                        config.putString(
                                                "functionID",
                                                "PATENT");
                                        bundle.putBundle("Config", config);

                                        pageNavigator.navigate(bundle);
                                    }
                                });
                            }
                        }
                        else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN"))
                        {
                            // The two investment rows open their column pages without a Config
                            // bundle.
                            if (sectionItems[section_index][row_index].equals("InvestUnrealizeColumn"))
                            {
                                rowLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        saveSectionClick("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN");
                                        // do navigation
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "InvestUnrealizeColumn");
                                        pageNavigator.navigate(bundle);
                                    }
                                });
                            }
                            else if (sectionItems[section_index][row_index].equals("InvestRealizeColumn"))
                            {
                                rowLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        saveSectionClick("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN");
                                        // do navigation
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "InvestRealizeColumn");
                                        pageNavigator.navigate(bundle);
                                    }
                                });
                            }
                        }
                        else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE"))
                        {
                            if (sectionItems[section_index][row_index].equals("L_MB_MTK1"))
                            {
                                rowLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        // Announcement rows pass the item key as both the event
                                        // and the functionID, with its label as the title.
                                        saveSectionClick("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE");
                                        // do navigation
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "L_MB_MTK1");

                                        Bundle config = new Bundle();
                                        config.putString(
                                                "functionName",
                                                labels.getProperty("L_MB_MTK1"));
                                        config.putString(
                                                "functionID",
                                                "L_MB_MTK1");
                                        bundle.putBundle("Config", config);

                                        pageNavigator.navigate(bundle);
                                    }
                                });
                            }
                            else if (sectionItems[section_index][row_index].equals("L_MB_MTK2"))
                            {
                                rowLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        saveSectionClick("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE");
                                        // do navigation
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "L_MB_MTK2");

                                        Bundle config = new Bundle();
                                        config.putString(
                                                "functionName",
                                                labels.getProperty("L_MB_MTK2"));
                                        config.putString(
                                                "functionID",
                                                "L_MB_MTK2");
                                        bundle.putBundle("Config", config);

                                        pageNavigator.navigate(bundle);
                                    }
                                });
                            }
                        }
                        else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_THEME_TITLE")) // 黑白配色
                        {
                            // Theme rows: BLACK_THEME selects black and every other item in this
                            // section selects white.
                            if (sectionItems[section_index][row_index].equals("BLACK_THEME"))
                            {
                                rowLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        saveSectionClick("SYSTEM_SETTING_V2_THEME_TITLE");

                                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                                        preferenceStore.open();
                                        // A missing stored theme counts as black, so a tap on the
                                        // black row before any choice stores nothing and does not
                                        // navigate.
                                        if (preferenceStore.getInt("SystemSettingTheme", SkinMode.BLACK) != SkinMode.BLACK)
                                        {
                                            preferenceStore.putInt("SystemSettingTheme", SkinMode.BLACK);
                                            // The theme is stored and applied globally, then the
                                            // page is requested again so the colors cached in
                                            // onCreate are read afresh.
                                            AppConfig.setTheme(SkinMode.BLACK);

                                            // do navigation
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "SystemSettingCustom");

                                            if (configBundle == null)
                                            {
                                                configBundle = new Bundle();
                                            }
                                            configBundle.putBoolean("Back", false);
                                            bundle.putBundle("Config", configBundle);

                                            pageNavigator.navigate(bundle);
                                        }
                                    }
                                });
                            }
                            else
                            {
                                rowLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        saveSectionClick("SYSTEM_SETTING_V2_THEME_TITLE");

                                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                                        preferenceStore.open();
                                        // Navigates only when the stored theme is not already
                                        // white; a repeated tap on the current theme does nothing
                                        // beyond recording the section.
                                        if (preferenceStore.getInt("SystemSettingTheme", SkinMode.BLACK) != SkinMode.WHITE)
                                        {
                                            preferenceStore.putInt("SystemSettingTheme", SkinMode.WHITE);
                                            AppConfig.setTheme(SkinMode.WHITE);

                                            // do navigation
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "SystemSettingCustom");

                                            if (configBundle == null)
                                            {
                                                configBundle = new Bundle();
                                            }
                                            configBundle.putBoolean("Back", false);
                                            bundle.putBundle("Config", configBundle);

                                            pageNavigator.navigate(bundle);
                                        }
                                    }
                                });
                            }
                        }
                        else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_CHARGE_TITLE"))
                        {
                            rowLayout.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    saveSectionClick("SYSTEM_SETTING_V2_CHARGE_TITLE");
                                    // do navigation
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "Charge");
                                    Bundle config = new Bundle();
                                    config.putString("functionName", labels
                                            .getProperty("SYSTEM_SETTING_V2_CHARGE_TITLE"));
                                    config.putString("functionID", "Charge");
                                    bundle.putBundle("Config", config);
                                    pageNavigator.navigate(bundle);
                                }
                            });
                        }
                        else if (sectionTitles[section_index].equals("FingerTouch") && sectionItems[section_index][row_index].equals("FingerTouchAccount"))
                        {
                            // The fingerprint account row opens its page without recording the
                            // section in the recent list.
                            rowLayout.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // do navigation
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "FingerTouchAccount");
                                    pageNavigator.navigate(bundle);
                                }
                            });
                        }
                    }
                }
                else
                {
                    // Label over hint for every row not in the plain-text group; the column takes
                    // the width the trailing widget leaves.
                    LinearLayout rowLabelLayout = new LinearLayout(activity);
                    rowLabelLayout.setOrientation(LinearLayout.VERTICAL);
                    rowLabelLayout.setLayoutParams(pushButtonLayoutParams2);
                    rowLabelLayout.setBackgroundColor(Color.TRANSPARENT);

                    TextView rowLabel = new TextView(activity);
                    rowLabel.setTag(sectionItems[section_index][row_index]);
                    DisplayUtil.applyText(rowLabel,
                            properties.getProperty(sectionItems[section_index][row_index], ""),
                            (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                            subTitleTextSize, textColor);
                    rowLabel.setGravity(Gravity.CENTER_VERTICAL);
                    rowLabelLayout.addView(rowLabel);

                    TextView rowHintLabel = new TextView(activity);
                    // The hint is tagged with the item key plus hint, keeping it distinct from the
                    // label's tag.
                    rowHintLabel.setTag(sectionItems[section_index][row_index] + "hint");
                    rowHintLabel.setGravity(Gravity.CENTER_VERTICAL);
                    rowLabelLayout.addView(rowHintLabel);

                    // Only the items listed in this chain get hint text; any other item leaves the
                    // hint TextView empty.
                    if (sectionItems[section_index][row_index].equals("EXCUTE"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_EXCUTE_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("ChargeV2"))
                    {
                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();
                        preferenceStore.getString("Charge", "INTERNET");
                        properties.getProperty("INTERNET");
                        String[] chargeTitles = properties.getProperty("CHARGE_TYPE", "").split(",");
                        String chargeTypeValue = "";
                        int chargetype = 0;
                        // The charge type is read from PrefUtil key charge and parsed as an
                        // integer. Values 1 to 5 pick that position in CHARGE_TYPE and anything
                        // else, including a missing or empty value, picks position 0; charge 3
                        // shows the fourth name. CHARGE_TYPE needs six comma-separated names for
                        // type 5, and a non-numeric stored value throws NumberFormatException.
                        if (PrefUtil.getString(activity, "charge") != null && (!PrefUtil.getString(activity, "charge").equals("")))
                            chargetype = Integer.parseInt(PrefUtil.getString(activity, "charge"));
                        if (chargetype == 1)
                        {
                            chargeTypeValue = chargeTitles[1];
                        }
                        else if (chargetype == 2)
                        {
                            chargeTypeValue = chargeTitles[2];
                        }

                        else if (chargetype == 3)
                        {
                            chargeTypeValue = chargeTitles[3];
                        }
                        else if (chargetype == 4)
                        {
                            chargeTypeValue = chargeTitles[4];
                        }
                        else if (chargetype == 5)
                        {
                            chargeTypeValue = chargeTitles[5];
                        }
                        else
                        {
                            chargeTypeValue = chargeTitles[0];
                        }

                        DisplayUtil.applyText(rowHintLabel,
                                chargeTypeValue,
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("FinanceListColumn"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_SORT_COLUMN_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("FinanceKBar"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_K_BAR_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("FinanceInOut"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_IN_OUT_BAR_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);

                    }
                    else if (sectionItems[section_index][row_index].equals("FlashingItemNameSetting"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_NAME_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("StockDescriptionTagSetting"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_STATUS_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("StockDetailLayoutEdit"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_STOCK_DETAIL_LAYOUT_EDIT_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("Screen"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_SCREEN_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("OfflinePushSetting"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_OFFLINE_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("SystemSettingAlert"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_ALERT_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("SYSTEM_ANNOUNCE"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                properties.getProperty("SYSTEM_SETTING_V2_SYSTEM_ANNOUNCE_HINT", ""),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("PRODUCT_NAME"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                activity.getString(StringIds.app_name),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("Version"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                AppConfig.getVersion(),
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("LOGIN_ACCOUNT"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                AppConfig.loginAccount,
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("USE_DEADLINE"))
                    {
                        DisplayUtil.applyText(rowHintLabel,
                                "--",
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("CONNECT_HOST"))
                    {
                        // Shows the domain of each connection's current server, each followed by a
                        // slash, so two connections give a/b/ with a trailing slash. This hint
                        // gets the full width minus 14dp.
                        NetworkManager tmpManager = NetworkManager.getInstance();
                        ServerConnection[] connections = tmpManager.context();

                        StringBuilder tmpDomains = new StringBuilder();

                        for (ServerConnection tmpConnection: connections)
                        {
                            tmpDomains.append(tmpManager.extractDomain(tmpConnection.currentServer)).append("/");
                        }

                        DisplayUtil.applyText(rowHintLabel,
                                tmpDomains.toString(),
                                (int) (DisplayUtil.screenWidth(activity) - DisplayUtil.dpToPx(activity, 14)),
                                hintTextSize, hintColor);
                    }
                    else if (sectionItems[section_index][row_index].equals("NETWORK_PACKAGE"))
                    {
                        // Divides by 1024 while the value exceeds 1024 and the unit index is below
                        // 4, then formats two decimals. 3,500,000 bytes becomes 3417.97 then 3.34,
                        // shown as 3.34MB; exactly 1024 bytes stays 1024.00B because the test is
                        // strict; TB is the largest unit.
                        String[] tmpUnitStr = new String[]{"B", "KB", "MB", "GB", "TB"};
                        double tmpPackagebyte = NetworkManager.getInstance().trafficBytes;

                        int tmpCount = 0;
                        while (tmpPackagebyte > 1024 && tmpCount < 4)
                        {
                            tmpPackagebyte = tmpPackagebyte / 1024;
                            tmpCount++;
                        }

                        String tmpStr = String.format("%1$.2f", tmpPackagebyte) + tmpUnitStr[tmpCount];
                        DisplayUtil.applyText(rowHintLabel,
                                tmpStr,
                                (int) (DisplayUtil.screenWidth(activity) * 3 / 4),
                                hintTextSize, hintColor);
                    }
                    // The label column is added first, so any trailing widget added below sits to
                    // its right.
                    rowLayout.addView(rowLabelLayout);
                }

                // Second chain: picks the widget at the right end of the row, independently of the
                // content branch above, so for example system info rows that received a tap
                // handler there still get an arrow here.
                if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE"))
                {
                    // Delete-authorization button, styled from the skin's delete button resource.
                    DratetoButton rowButton = new DratetoButton(activity);
                    rowButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.deleteButtonStyle));
                    rowButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            saveSectionClick("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE");

                            // 登出
                            AuthorizeManager.clearMobileAuthorize(activity);
                            // Clears the stored mobile authorization, then calls the auth client's
                            // requestAuthorize with a constant number string and null for the last
                            // two arguments.
                            authClient.requestAuthorize(activity, "00000000000000", null, null);

                            // 导向警告频面
                            if (AppConfig.region != 100001) {
                                // do navigation
                                Bundle resultBundle = new Bundle();
                                // Outside region 100001 the app navigates to the rule confirmation
                                // page. The local named configBundle hides the field of that name,
                                // so the field is left untouched; here the outer bundle carries
                                // the event and the inner one, under Config, carries the title and
                                // Back false.
                                resultBundle.putString("functionName", labels.getProperty("PRECAUTION", ""));
                                resultBundle.putBoolean("Back", false);

                                Bundle configBundle = new Bundle();
                                configBundle.putBundle("Config", resultBundle);
                                configBundle.putString("FunctionType", "EventManager");
                                configBundle.putString("FunctionEvent", "RuleConfirm");

                                pageNavigator.navigate(configBundle);
                            }
                        }
                    });

                    DisplayUtil.applyText(rowButton,
                            properties.getProperty("DEL_MOBILE_AUTHORIZE", ""),
                            (int) (DisplayUtil.screenWidth(activity) / 4 - DisplayUtil.dpToPx(activity, 10)),
                            subTitleTextSize, textColor);

                    rowLayout.addView(rowButton, pushButtonLayoutParams);

                    // 變更手機號碼
                    DratetoButton rowButton2 = new DratetoButton(activity);
                    rowButton2.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.changeButtonStyle));
                    rowButton2.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            saveSectionClick("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE");

                            // Sets the shared returnToPrevious flag before opening the
                            // change-number page; the flag is read elsewhere.
                            ObserverHub.returnToPrevious = true;

                            // 导向手機号碼資訊页面
                            // do navigation
                            Bundle bundle = new Bundle();
                            bundle.putString("functionName", labels.getProperty("AUTHORIZE_MOBILE_TITLE", ""));

                            Bundle config = new Bundle();
                            config.putBundle("Config", bundle);
                            config.putString("FunctionType", "EventManager");
                            config.putString("FunctionEvent", "MobileAuthorizeChangeNumber");

                            pageNavigator.navigate(config);
                        }
                    });

                    DisplayUtil.applyText(rowButton2,
                            properties.getProperty("CHANGE_MOBILE_NO", ""),
                            (int) (DisplayUtil.screenWidth(activity) / 4 - DisplayUtil.dpToPx(activity, 10)),
                            subTitleTextSize, textColor);

                    rowLayout.addView(rowButton2, pushButtonLayoutParams);
                }
                else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE")) // 電話聯絡
                {
                    DratetoButton rowButton = new DratetoButton(activity);
                    // Dial button for the customer service row.
                    rowButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.dialButtonStyle));
                    rowButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            saveSectionClick("SYSTEM_SETTING_V2_CS_TEL_TITLE");

                            // 导向撥號頁面
                            Uri call = Uri.parse("tel:" + config
                                    .getProperty("SYSTEM_SETTING_DEFAULT_CSTEL",
                                    "0200000000"));
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call. The number comes from config, not properties, with a
                            // fixed fallback when the key is absent.
                            Intent surf = new Intent(Intent.ACTION_DIAL, call);
                            startActivity(surf);
                        }
                    });

                    DisplayUtil.applyText(rowButton,
                            properties.getProperty("SYSTEM_SETTING_V2_DAIL", ""),
                            (int) (DisplayUtil.screenWidth(activity) / 4 - DisplayUtil.dpToPx(activity, 10)),
                            subTitleTextSize, textColor);

                    rowLayout.addView(rowButton, pushButtonLayoutParams);
                }
                else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE")) // 自訂義下單電話
                {
                    DratetoButton rowButton = new DratetoButton(activity);
                    // The tag records section and row indices, for example 3,0, so the dialog can
                    // find the row's text view after the tap.
                    rowButton.setTag(section_index + "," + row_index);
                    rowButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.changeButtonStyle));
                    rowButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            saveSectionClick("SYSTEM_SETTING_V2_ORDER_TEL_TITLE");

                            LayoutInflater inflater = (LayoutInflater) activity
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // The dialog content is inflated fresh on each tap; its input is sized
                            // to the screen width minus 70dp and gets a hint from labels with a
                            // built-in default.
                            final View dialogView = inflater.inflate(
                                    LayoutIds.item_phone_setting, null);

                            ((DratetoEditText) dialogView.findViewById(IdRes.editText))
                                    .getLayoutParams().width = (int) (DisplayUtil
                                    .screenWidth(activity)
                                    - DisplayUtil.dpToPx(activity, 40) - DisplayUtil
                                    .dpToPx(activity, 30));

                            ((DratetoEditText) dialogView.findViewById(IdRes.editText)).setHint(
                                    labels.getProperty(
                                            "SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));

                            DialogUtil.showCustomViewDialog(
                                    activity, labels.getProperty("SYSTEM_SETTING_V2_ORDER_TEL_TITLE", ""),
                                    dialogView, labels.getProperty("CONFIRM", ""),
                                    new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                            // The input is accepted only in region 100002 and only
                                            // when it is not empty; in every other region confirm
                                            // shows the verify-number toast and nothing is saved.
                                            boolean isVerifyMobileSuccess = AppConfig.region == 100002
                                                    && ((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().length() != 0;

                                            if (isVerifyMobileSuccess)
                                            {
                                                // The tag gives the indices back: 3,0 selects
                                                // sectionItems[3][0], the key the row's TextView was
                                                // tagged with in the content branch.
                                                int section = Integer.parseInt(view.getTag().toString().split(",")[0]);
                                                int row = Integer.parseInt(view.getTag().toString().split(",")[1]);

                                                TextView tmpTextView = (TextView) contentView.findViewWithTag(sectionItems[section][row]);
                                                tmpTextView.setText(((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().toString());
                                                PreferenceStore preferenceStore = new PreferenceStore(activity);
                                                preferenceStore.open();
                                                // The number is written under ORDER_TEL and OrderTel
                                                // in both PreferenceStore and PrefUtil; the row text
                                                // on the next build reads OrderTel from
                                                // PreferenceStore.
                                                preferenceStore.putString("ORDER_TEL", ((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().toString());
                                                PrefUtil.putString(activity, "ORDER_TEL", ((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().toString());

                                                preferenceStore.putString("OrderTel", ((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().toString());
                                                PrefUtil.putString(activity, "OrderTel", ((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().toString());

                                            }
                                            else
                                            {
                                                ToastUtil.makeToast(activity, labels.getProperty("SYSTEM_SETTING_CUSTOM_PLEASE_VERIFY_PHONE_NUMBER", ""), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    },
                                    labels.getProperty("CANCEL", ""),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    });

                    DisplayUtil.applyText(rowButton,
                            properties.getProperty("CHANGE_MOBILE_NO", ""),
                            (int) (DisplayUtil.screenWidth(activity) / 4 - DisplayUtil.dpToPx(activity, 10)),
                            subTitleTextSize, textColor);

                    rowLayout.addView(rowButton, pushButtonLayoutParams);
                }
                else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE")) // 自訂義業務電話
                {
                    DratetoButton rowButton = new DratetoButton(activity);
                    rowButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.changeButtonStyle));
                    // Same dialog flow as the order number, tagged with section and row indices,
                    // but saving under SALE_TEL and SaleTel.
                    rowButton.setTag(section_index + "," + row_index);
                    rowButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            saveSectionClick("SYSTEM_SETTING_V2_SALE_TEL_TITLE");

                            LayoutInflater inflater = (LayoutInflater) activity
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View dialogView = inflater.inflate(
                                    LayoutIds.item_phone_setting, null);
                            ((DratetoEditText) dialogView.findViewById(IdRes.editText))
                                    .getLayoutParams().width = (int) (DisplayUtil
                                    .screenWidth(activity)
                                    - DisplayUtil.dpToPx(activity, 40) - DisplayUtil
                                    .dpToPx(activity, 30));

                            ((DratetoEditText) dialogView.findViewById(IdRes.editText)).setHint(
                                    labels.getProperty(
                                            "SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));

                            DialogUtil.showCustomViewDialog(
                                    activity, labels.getProperty("SYSTEM_SETTING_V2_SALE_TEL_TITLE", ""),
                                    dialogView, labels.getProperty("CONFIRM", ""),
                                    new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                            // Same acceptance rule as the order dialog: region
                                            // 100002 and a non-empty input.
                                            boolean isVerifyMobileSuccess = AppConfig.region == 100002
                                                    && ((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().length() != 0;

                                            if (isVerifyMobileSuccess)
                                            {
                                                int section = Integer.parseInt(view.getTag().toString().split(",")[0]);
                                                int row = Integer.parseInt(view.getTag().toString().split(",")[1]);

                                                TextView tmpTextView = (TextView) contentView.findViewWithTag(sectionItems[section][row]);
                                                tmpTextView.setText(((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().toString());
                                                PreferenceStore preferenceStore = new PreferenceStore(activity);
                                                preferenceStore.open();
                                                preferenceStore.putString("SALE_TEL", ((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().toString());
                                                PrefUtil.putString(activity, "SALE_TEL", ((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().toString());

                                                // SaleTel is the key the row text reads on the next
                                                // build, falling back to the NO_SETTING label.
                                                preferenceStore.putString("SaleTel", ((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().toString());
                                                PrefUtil.putString(activity, "SaleTel", ((DratetoEditText) dialogView.findViewById(IdRes.editText)).getText().toString());
                                            }
                                            else
                                            {
                                                ToastUtil.makeToast(activity, labels.getProperty("SYSTEM_SETTING_CUSTOM_PLEASE_VERIFY_PHONE_NUMBER", ""), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    },
                                    labels.getProperty("CANCEL", ""),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    }).show();

                        }
                    });

                    DisplayUtil.applyText(rowButton,
                            properties.getProperty("SET_TEL_NO", ""),
                            (int) (DisplayUtil.screenWidth(activity) / 4 - DisplayUtil.dpToPx(activity, 10)),
                            subTitleTextSize, textColor);

                    rowLayout.addView(rowButton, pushButtonLayoutParams);
                }
                else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_FINANCE_TITLE") && sectionItems[section_index][row_index].equals("StockDetailLayoutEdit"))
                {
                    // 不顯示箭頭
                }
                else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_THEME_TITLE"))  // 黑白選單，標示目前選用的配色
                {
                    // Check mark slot for theme rows; only the row matching the stored theme gets
                    // the chk drawable.
                    ImageView checkView = new ImageView(activity);
                    checkView.setTag(sectionItems[section_index][row_index]);
                    LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(
                            (int) DisplayUtil.dpToPx(activity, 14), (int) DisplayUtil.dpToPx(activity, 14));
                    checkLayoutParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 10);
                    checkView.setLayoutParams(checkLayoutParams);
                    rowLayout.addView(checkView);

                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();
                    // The default comes from SettingValues as text parsed into an int, so a
                    // non-numeric default throws. A stored value of 0 marks BLACK_THEME and 1
                    // marks WHITE_THEME; any other value marks neither row.
                    if (preferenceStore.getInt("SystemSettingTheme", Integer.parseInt(settingsHelper.getValueForIndex(indexValue, activity))) == 0
                            && sectionItems[section_index][row_index].equals("BLACK_THEME"))
                    {
                        checkView.setBackgroundResource(DrawableIds.chk);
                    }
                    if (preferenceStore.getInt("SystemSettingTheme", Integer.parseInt(settingsHelper.getValueForIndex(indexValue, activity))) == 1
                            && sectionItems[section_index][row_index].equals("WHITE_THEME"))
                    {
                        checkView.setBackgroundResource(DrawableIds.chk);
                    }
                }
                else if (sectionItems[section_index][row_index].equals("FinanceKBar"))
                {
                    // Switch rows share one pattern: create and size the switch, set its initial
                    // state, give the row a no-op tap listener, and save on toggle.
                    SwitchButton pushTypeButton = new SwitchButton(activity);
                    pushTypeButton.initView();
                    pushTypeButton.setPadding(0, 0, 10, 0);
                    pushTypeButton.setGravity(Gravity.CENTER_VERTICAL);
                    pushTypeButton.setLayoutParams(arrowLayoutParams);
                    rowLayout.addView(pushTypeButton);

                    // The stored boolean under the item key wins; the SettingValues flag is used
                    // only when nothing is stored.
                    boolean isSwitchOn = settingsHelper.getFlagForIndex(
                            indexValue, activity);
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();

                    boolean isPrefSwitchOn = preferenceStore.getBoolean(
                            sectionItems[section_index][row_index], isSwitchOn);

                    if (isPrefSwitchOn)
                    {
                        pushTypeButton.turnOn();
                    }
                    else
                    {
                        pushTypeButton.turnOff();
                    }

                    // The row consumes taps itself, so only the switch changes the setting.
                    rowLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // do nothing
                        }
                    });

                    pushTypeButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(boolean isChecked)
                        {
                            // Toggles record the finance section with isDebug true, which keeps
                            // isFirstIn true on the all tab because the user stays on this page.
                            updatePreferenceTabs("SYSTEM_SETTING_V2_FINANCE_TITLE", true);

                            if (isChecked)
                            {
                                // The state goes under two keys, kBarShowEnable and the item key;
                                // the item key is the one this row reads back on the next build.
                                saveSettingFlag("kBarShowEnable", true);
                                saveSettingFlag("FinanceKBar", true);
                            }
                            else
                            {
                                saveSettingFlag("kBarShowEnable", false);
                                saveSettingFlag("FinanceKBar", false);
                            }
                        }
                    });

                }
                else if (sectionItems[section_index][row_index].equals("FinanceInOut"))
                {
                    SwitchButton pushTypeButton = new SwitchButton(activity);
                    pushTypeButton.initView();
                    pushTypeButton.setPadding(0, 0, 10, 0);
                    pushTypeButton.setGravity(Gravity.CENTER_VERTICAL);
                    pushTypeButton.setLayoutParams(arrowLayoutParams);
                    rowLayout.addView(pushTypeButton);

                    boolean isSwitchOn = settingsHelper.getFlagForIndex(
                            indexValue, activity);
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();

                    boolean isPrefSwitchOn = preferenceStore.getBoolean(
                            sectionItems[section_index][row_index], isSwitchOn);

                    if (isPrefSwitchOn)
                    {
                        pushTypeButton.turnOn();
                    }
                    else
                    {
                        pushTypeButton.turnOff();
                    }

                    rowLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // do nothing
                        }
                    });

                    pushTypeButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(boolean isChecked)
                        {
                            // Same pattern as the K bar switch, with inOutShowEnable and
                            // FinanceInOut as the two keys.
                            updatePreferenceTabs("SYSTEM_SETTING_V2_FINANCE_TITLE", true);

                            if (isChecked)
                            {
                                saveSettingFlag("inOutShowEnable", true);
                                saveSettingFlag("FinanceInOut", true);
                            }
                            else
                            {
                                saveSettingFlag("inOutShowEnable", false);
                                saveSettingFlag("FinanceInOut", false);
                            }
                        }
                    });
                }
                else if (sectionItems[section_index][row_index].equals("FlashingItemNameSetting"))
                {
                    SwitchButton pushTypeButton = new SwitchButton(activity);
                    pushTypeButton.initView();
                    pushTypeButton.setPadding(0, 0, 10, 0);
                    pushTypeButton.setGravity(Gravity.CENTER_VERTICAL);
                    pushTypeButton.setLayoutParams(arrowLayoutParams);
                    rowLayout.addView(pushTypeButton);

                    boolean isSwitchOn = settingsHelper.getFlagForIndex(
                            indexValue, activity);
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();

                    boolean isPrefSwitchOn = preferenceStore.getBoolean(
                            sectionItems[section_index][row_index], isSwitchOn);

                    if (isPrefSwitchOn)
                    {
                        pushTypeButton.turnOn();
                    }
                    else
                    {
                        pushTypeButton.turnOff();
                    }
                    rowLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // do nothing
                        }
                    });

                    // Final copy of the switch so the dialog listeners can turn it back off.
                    final SwitchButton switch_local = pushTypeButton;
                    pushTypeButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(boolean isChecked)
                        {
                            updatePreferenceTabs("SYSTEM_SETTING_V2_FINANCE_TITLE", true);
                            // Turning on first shows a description dialog and saves true only on
                            // its open button; turning off saves false at once.
                            if (isChecked)
                            {
                                // 開啟前先顯示說明
                                DialogUtil.showDialogWithCancel(
                                        activity, labels.getProperty("FLASHING_NAME_COLUMN_DESCRIPTION_V3", ""),
                                        labels.getProperty("FLASHING_NAME_COLUMN_OPEN"),
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();

                                                saveSettingFlag("FlashingItemNameSetting", true);
                                            }
                                        },
                                        labels.getProperty("CANCEL"), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();

                                                // Cancel reverts the switch and stores false, so the
                                                // visible state and the saved flag agree.
                                                switch_local.turnOff();

                                                saveSettingFlag("FlashingItemNameSetting", false);
                                            }
                                        }, new DialogInterface.OnCancelListener()
                                        {
                                            @Override
                                            public void onCancel(DialogInterface dialog)
                                            {
                                                dialog.dismiss();

                                                // Dismissing the dialog without a button takes the
                                                // same path as cancel.
                                                switch_local.turnOff();

                                                saveSettingFlag("FlashingItemNameSetting", false);
                                            }
                                        }).show();
                            }
                            else
                            {
                                saveSettingFlag("FlashingItemNameSetting", false);
                            }
                        }
                    });
                }
                else if (sectionItems[section_index][row_index].equals("StockDescriptionTagSetting"))
                {
                    SwitchButton pushTypeButton = new SwitchButton(activity);
                    pushTypeButton.initView();
                    pushTypeButton.setPadding(0, 0, 10, 0);
                    pushTypeButton.setGravity(Gravity.CENTER_VERTICAL);
                    pushTypeButton.setLayoutParams(arrowLayoutParams);
                    rowLayout.addView(pushTypeButton);

                    boolean isSwitchOn = settingsHelper.getFlagForIndex(
                            indexValue, activity);
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();

                    boolean isPrefSwitchOn = preferenceStore.getBoolean(
                            sectionItems[section_index][row_index], isSwitchOn);

                    if (isPrefSwitchOn)
                    {
                        pushTypeButton.turnOn();
                    }
                    else
                    {
                        pushTypeButton.turnOff();
                    }
                    rowLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // do nothing
                        }
                    });

                    pushTypeButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(boolean isChecked)
                        {
                            // Only the item key is stored for this switch; there is no second key.
                            updatePreferenceTabs("SYSTEM_SETTING_V2_FINANCE_TITLE", true);
                            if (isChecked)
                            {
                                saveSettingFlag("StockDescriptionTagSetting", true);
                            }
                            else
                            {
                                saveSettingFlag("StockDescriptionTagSetting", false);
                            }
                        }
                    });
                }
                else if (sectionItems[section_index][row_index].equals("Screen"))
                {
                    SwitchButton pushTypeButton = new SwitchButton(activity);
                    pushTypeButton.initView();
                    pushTypeButton.setPadding(0, 0, 10, 0);
                    pushTypeButton.setGravity(Gravity.CENTER_VERTICAL);
                    pushTypeButton.setLayoutParams(arrowLayoutParams);
                    rowLayout.addView(pushTypeButton);

                    boolean isSwitchOn = settingsHelper.getFlagForIndex(
                            indexValue, activity);
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();

                    boolean isPrefSwitchOn = preferenceStore.getBoolean(
                            sectionItems[section_index][row_index], isSwitchOn);

                    if (isPrefSwitchOn)
                    {
                        pushTypeButton.turnOn();
                    }
                    else
                    {
                        pushTypeButton.turnOff();
                    }

                    rowLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // do nothing
                        }
                    });

                    pushTypeButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(boolean isChecked)
                        {
                            // The screen switch records the normal section and also applies the
                            // keep-screen-on state immediately besides storing it under screenOn
                            // and Screen.
                            updatePreferenceTabs("SYSTEM_SETTING_V2_NORMAL_TITLE", true);

                            if (isChecked)
                            {
                                saveSettingFlag("screenOn", true);
                                saveSettingFlag("Screen", true);
                                AlertHelper.setKeepScreenOn(activity, true);
                            }
                            else
                            {
                                saveSettingFlag("screenOn", false);
                                saveSettingFlag("Screen", false);
                                AlertHelper.setKeepScreenOn(activity, false);
                            }
                        }
                    });
                }
                else if (sectionItems[section_index][row_index].equals("OfflinePushSetting"))
                {
                    SwitchButton pushTypeButton = new SwitchButton(activity);
                    pushTypeButton.initView();
                    pushTypeButton.setPadding(0, 0, 10, 0);
                    pushTypeButton.setGravity(Gravity.CENTER_VERTICAL);
                    pushTypeButton.setLayoutParams(arrowLayoutParams);
                    rowLayout.addView(pushTypeButton);

                    boolean isSwitchOn = settingsHelper.getFlagForIndex(
                            indexValue, activity);
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();

                    boolean isPrefSwitchOn = preferenceStore.getBoolean(
                            sectionItems[section_index][row_index], isSwitchOn);

                    if (isPrefSwitchOn)
                    {
                        pushTypeButton.turnOn();
                    }
                    else
                    {
                        pushTypeButton.turnOff();
                    }
                    rowLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // do nothing
                        }
                    });

                    pushTypeButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(boolean isChecked)
                        {
                            // Offline push state is stored under offlinePushStatus and
                            // OfflinePushSetting when toggled; it does not touch pushStatus.
                            updatePreferenceTabs("SYSTEM_SETTING_V2_ALERT_TITLE", true);

                            if (isChecked)
                            {
                                saveSettingFlag("offlinePushStatus", true);
                                saveSettingFlag("OfflinePushSetting", true);
                            }
                            else
                            {
                                saveSettingFlag("offlinePushStatus", false);
                                saveSettingFlag("OfflinePushSetting", false);
                            }
                        }
                    });
                }
                else if (sectionItems[section_index][row_index].equals("SystemSettingAlert"))
                {
                    SwitchButton pushTypeButton = new SwitchButton(activity);
                    pushTypeButton.initView();
                    pushTypeButton.setPadding(0, 0, 10, 0);
                    pushTypeButton.setGravity(Gravity.CENTER_VERTICAL);
                    pushTypeButton.setLayoutParams(arrowLayoutParams);
                    rowLayout.addView(pushTypeButton);

                    boolean isSwitchOn = settingsHelper.getFlagForIndex(
                            indexValue, activity);
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();

                    boolean isPrefSwitchOn = preferenceStore.getBoolean(
                            sectionItems[section_index][row_index], isSwitchOn);

                    if (isPrefSwitchOn)
                    {
                        pushTypeButton.turnOn();
                    }
                    else
                    {
                        pushTypeButton.turnOff();
                    }

                    rowLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // do nothing
                        }
                    });

                    // When push item 1 is valid, its in-memory state overrides the stored boolean
                    // set just above; otherwise the stored value stays.
                    if (true == pushStatus.validFlags[1])
                    {
                        if (true == pushStatus.enabledValues[1])
                        {
                            pushTypeButton.turnOn();
                        }
                        else
                        {
                            pushTypeButton.turnOff();
                        }
                    }

                    pushTypeButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(boolean isChecked)
                        {
                            updatePreferenceTabs("SYSTEM_SETTING_V2_ALERT_TITLE", true);

                            // Only the in-memory array changes; savePushStatus sends it to the
                            // server later. Toggles on an invalid item change nothing.
                            if (true == pushStatus.validFlags[1])
                            {
                                pushStatus.enabledValues[1] = isChecked;
                            }
                        }
                    });
                }
                else if (sectionItems[section_index][row_index].equals("SYSTEM_ANNOUNCE"))
                {
                    SwitchButton pushTypeButton = new SwitchButton(activity);
                    pushTypeButton.initView();
                    pushTypeButton.setPadding(0, 0, 10, 0);
                    pushTypeButton.setGravity(Gravity.CENTER_VERTICAL);
                    pushTypeButton.setLayoutParams(arrowLayoutParams);
                    rowLayout.addView(pushTypeButton);

                    boolean isSwitchOn = settingsHelper.getFlagForIndex(
                            indexValue, activity);
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();

                    boolean isPrefSwitchOn = preferenceStore.getBoolean(
                            sectionItems[section_index][row_index], isSwitchOn);

                    if (isPrefSwitchOn)
                    {
                        pushTypeButton.turnOn();
                    }
                    else
                    {
                        pushTypeButton.turnOff();
                    }

                    rowLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // do nothing
                        }
                    });

                    // Announcement switch: same override and update rules as the alert switch,
                    // using push item 2.
                    if (true == pushStatus.validFlags[2])
                    {
                        if (true == pushStatus.enabledValues[2])
                        {
                            pushTypeButton.turnOn();
                        }
                        else
                        {
                            pushTypeButton.turnOff();
                        }
                    }

                    pushTypeButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(boolean isChecked)
                        {
                            updatePreferenceTabs("SYSTEM_SETTING_V2_ALERT_TITLE", true);

                            if (true == pushStatus.validFlags[2])
                            {
                                pushStatus.enabledValues[2] = isChecked;
                            }
                        }
                    });
                }
                else
                {
                    // Default trailing widget is an arrow; the branches below attach a tap handler
                    // for specific items or hide the arrow.
                    TextView arrowButton = new TextView(activity);
                    arrowButton
                            .setBackgroundResource(DrawableIds.icon_function_next);
                    arrowButton.setGravity(Gravity.CENTER_VERTICAL);
                    rowLayout.addView(arrowButton, arrowButtonLayoutParams);

                    if (sectionItems[section_index][row_index].equals("FinanceListColumn")) // sort column button
                    {
                        PreferenceStore store = new PreferenceStore(activity);
                        store.open();
                        // The list mode is read once while building: in mode 2 the row only shows
                        // a not-supported toast until the page is built again.
                        if (store.getInt("FinanceListMode", 0) == 2)
                        {
                            rowLayout.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    ToastUtil.showToast(activity, labels.getProperty("FINANCE_LIST_MANAGER_DON_NOT_SUPPORT_EDIT"));

                                }
                            });
                        }
                        else
                        {
                            rowLayout.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    saveSectionClick("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                    // Here the mode is read again at tap time; mode 0 opens the
                                    // column page in multiple mode.
                                    boolean isMulti = store.getInt("FinanceListMode", 0) == 0;

                                    // do navigation
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "FinanceListColumn");

                                    Bundle config = new Bundle();
                                    config.putString("functionName", labels
                                            .getProperty("FinanceListColumn"));
                                    config.putString("functionID", "FinanceListColumn");
                                    config.putBoolean("MutipleMode", isMulti);

                                    bundle.putBundle("Config", config);

                                    pageNavigator.navigate(bundle);
                                }
                            });
                        }
                    }
                    else if (sectionItems[section_index][row_index].equals("StockDetailLayoutEdit"))
                    {
                        // Layout editing opens directly, recorded under the quote column section.
                        rowLayout.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                saveSectionClick("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");
                                // do navigation
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "StockDetailLayoutEdit");
                                pageNavigator.navigate(bundle);
                            }
                        });
                    }
                    else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_CHARGE_TITLE"))
                    {
                        // Only ChargeV2 in the charge section gets a handler; its page title uses
                        // the CHARGE_TITLE label.
                        if (sectionItems[section_index][row_index].equals("ChargeV2"))
                        {
                            rowLayout.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    saveSectionClick("SYSTEM_SETTING_V2_CHARGE_TITLE");
                                    // do navigation
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "Charge");
                                    Bundle config = new Bundle();
                                    config.putString("functionName", labels
                                            .getProperty("CHARGE_TITLE"));
                                    config.putString("functionID", "Charge");
                                    bundle.putBundle("Config", config);
                                    pageNavigator.navigate(bundle);
                                }
                            });
                        }
                    }
                    else if (sectionTitles[section_index].equals("SYSTEM_SETTING_V2_QUOTE_TITLE"))
                    {
                        // The EXCUTE row in the quote section opens the app launch settings page.
                        if (sectionItems[section_index][row_index].equals("EXCUTE"))
                        {
                            rowLayout.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    saveSectionClick("SYSTEM_SETTING_V2_QUOTE_TITLE");
                                    // do navigation
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "AppExcuteSetting");
                                    pageNavigator.navigate(bundle);
                                }
                            });
                        }
                    }
                    else if (!sectionTitles[section_index].equals("FingerTouch")
                            && sectionTitles[section_index].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE")
                            && !sectionItems[section_index][row_index].equals("DOWN_NEW_VERSION")
                            && !sectionItems[section_index][row_index].equals("SOFTWARE_SERVICE_PROTOCAL")
                            && !sectionItems[section_index][row_index].equals("OfflinePushDescription")
                            && !sectionItems[section_index][row_index].equals("PATENT"))
                    {
                        // 系統資訊中不可點擊的項目不顯示箭頭
                        arrowButton.setVisibility(View.GONE);
                    }
                }

                // Each row is added to its block, including a row hidden with GONE above.
                sectionLayout.addView(rowLayout);
            }
            bodyLayout.addView(sectionLayout);

            if (boolPreferenceOnly && boolIsCheckTitle)
            {
                // In preference mode the matched section has been built, so the remaining titles
                // are not scanned.
                return;
            }
        }
    }

    /**
     * Parallel arrays indexed by PushConfig position: item key, name, the enabled state the
     * switches edit, and whether the item is valid. Only valid items are overridden in the
     * switches or sent by savePushStatus.
     */
    private class PushStatus
    {
        public int count;
        public String[] keys;
        public String[] names;
        public boolean[] enabledValues;
        public boolean[] validFlags;

        /**
         * Sizes all four arrays to cnt and records it as count; boolean entries start false and
         * string entries null until onCreate fills them.
         */
        public void allocate(int cnt)
        {
            count = cnt;
            keys = new String[cnt];
            names = new String[cnt];
            enabledValues = new boolean[cnt];
            validFlags = new boolean[cnt];
        }
    }

    /**
     * Turns the valid push items into a server code and a local string. Each enabled item adds 2
     * to the power of its numeric key; each valid item adds key,Y; or key,N; and writes its state
     * back to PushConfig. Keys 0 and 3 enabled and 5 disabled give status 9 and the string
     * 0,Y;3,Y;5,N;. Keys must be non-negative integers, or parsing or pow throws.
     */
    private void savePushStatus()
    {
        String key = "";
        PushConfig pushConfig = PushConfig.getInstance();

        BigInteger status = new BigInteger("0");
        BigInteger powerOfTwo = new BigInteger("2");
        for (int index = 0; index < pushStatus.count; index++)
        {
            if (true == pushStatus.validFlags[index])
            {
                if (true == pushStatus.enabledValues[index])
                {
                    // BigInteger keeps the mask exact for keys of any size, beyond the 63 bits a
                    // long could hold.
                    status = status.add(powerOfTwo.pow(Integer
                            .parseInt(pushStatus.keys[index])));
                }

                key += pushStatus.keys[index] + ","
                        + (pushStatus.enabledValues[index] ? "Y" : "N") + ";";

                PushConfig.PushItem item = pushConfig.getItem(index);
                item.enabled = pushStatus.enabledValues[index];
            }
        }

        // A leading 1 or 0 for the global enable flag is followed by the decimal mask, so status 9
        // with pushes enabled gives 19.
        String sn = (pushConfig.isEnabled() ? "1" : "0") + status.toString();

        // 存入本機sharePerference
        PrefUtil.putString(activity, "pushMessageStatus", key);
        // 將推撥訊息狀態傳到server端
        AlertHelper.sendRegistrationToServer(activity, sn);
    }

    /**
     * Writes the flag to PreferenceStore as a boolean and to PrefUtil as the text true or false,
     * keeping both stores in step.
     */
    private void saveSettingFlag(String key, boolean isOn)
    {
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        preferenceStore.putBoolean(key, isOn);
        PrefUtil.putString(activity, key, Boolean.toString(isOn));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Builds the action bar and content, wires the two tabs and renders the starting tab.
        loadingIndicator.setActionBarEnabled(true);
        // customize ActionBar
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2,
                container, false);
        actionBarView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.actionBarColor));

        // setup back button
        Button backButton = (Button) actionBarView.findViewById(IdRes.left);
        // The left action bar button uses the menu drawable at 30dp square but acts as back
        // through pageNavigator.
        backButton.setBackgroundResource(DrawableIds.btn_menu);

        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).leftMargin = (int) DisplayUtil
                .dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).width = (int) DisplayUtil
                .dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).height = (int) DisplayUtil
                .dpToPx(activity, 30);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                pageNavigator.goBack();
            }
        });

        // setup menu title
        TextView titleTextView = (TextView) actionBarView.findViewById(IdRes.text);
        titleTextView.setText(properties.getProperty("SYSTEM_SETTING_TITLE", ""));
        // The debug long-press on the title is installed only when the network manager is not set
        // to always connect to the test IP.
        if (!NetworkManager.getInstance().isAlwaysConnectTestIp())
        {
            titleTextView.setOnLongClickListener(new DebugLongClickListener(activity));
        }
        // The custom view replaces the default home and background of the support action bar.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);

        // setup content view and widgets
        contentView = inflater.inflate(LayoutIds.fragment_system_setting_custom_v2,
                container, false);
        contentView.setBackgroundColor(backgroundColor);

        scrollView = (ObservableScrollView) contentView.findViewById(IdRes.system_setting_custom_v2_scrollview);

        preferenceTabButton = (Button) contentView
                .findViewById(IdRes.system_setting_custom_v2_preference_tab);
        // Tab tags double as the values stored under SYETEM_SETTING_CUSTOM_V2_TAB, and
        // updateTabButtons tells the tabs apart by them.
        preferenceTabButton.setTag("TAB_PREFERENCE");
        preferenceTabButton.getLayoutParams().width = tabButtonWidth;
        preferenceTabButton.getLayoutParams().height = tabButtonHeight;
        DisplayUtil.applyText(preferenceTabButton,
                properties.getProperty("SYSTEM_SETTING_CUSTOM_V2_PREFERENCE", ""),
                tabButtonWidth, tabButtonTextSize, SkinUtility.getSkinColor(ThemeColors2.titleTextColor));
        preferenceTabButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PreferenceStore preferenceStore = new PreferenceStore(activity);

                preferenceStore.open();
                // isFirstIn is set true on every tab tap, even when the tab is already selected.
                preferenceStore.putBoolean("isFirstIn", true);

                // Work happens only when the stored tab differs from this button's tag; tapping
                // the current tab just sets isFirstIn.
                if (!preferenceStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "").equals(view.getTag().toString()))
                {
                    // The reset scroll is posted so it runs after the rebuild below has been laid
                    // out.
                    scrollView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //內部捲動
                            scrollPosition = 0;
                            scrollView.scrollToY(scrollPosition);
                        }
                    });

                    preferenceStore.putString("SYETEM_SETTING_CUSTOM_V2_TAB", view.getTag().toString());
                    updateTabButtons(view);
                    rebuildBody(true);
                }
            }
        });

        allTabButton = (Button) contentView
                .findViewById(IdRes.system_setting_custom_v2_all_tab);
        allTabButton.setTag("TAB_ALL");
        allTabButton.getLayoutParams().width = tabButtonWidth;
        allTabButton.getLayoutParams().height = tabButtonHeight;
        DisplayUtil.applyText(allTabButton,
                properties.getProperty("SYSTEM_SETTING_CUSTOM_V2_ALL", ""),
                tabButtonWidth, tabButtonTextSize,
                SkinUtility.getSkinColor(ThemeColors2.titleTextColor));
        allTabButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PreferenceStore preferenceStore = new PreferenceStore(activity);
                preferenceStore.open();
                preferenceStore.putBoolean("isFirstIn", true);

                // Same flow as the preference tab, but rebuilding every section.
                if (!preferenceStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "").equals(view.getTag().toString()))
                {
                    scrollView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //內部捲動
                            scrollPosition = 0;
                            scrollView.scrollToY(scrollPosition);
                        }
                    });
                    preferenceStore.putString("SYETEM_SETTING_CUSTOM_V2_TAB", view.getTag().toString());
                    updateTabButtons(view);
                    rebuildBody(false);
                }
            }
        });

        bodyLayout = (LinearLayout) contentView
                .findViewById(IdRes.system_setting_custom_v2_body);
        bodyLayout.setBackgroundColor(backgroundColor);

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();

        // The preference tab opens only when isFirstIn is stored true and the recent list is not
        // empty, so a first visit with no stored flag opens on the all tab.
        if (!debugMode && preferenceStore.getBoolean("isFirstIn", false) && (preferenceTabs != null && preferenceTabs.size() > 0))//第一次初始化也必須為群組Tab
        {
            preferenceTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            allTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_normal);
            rebuildBody(true);
            // The chosen tab is written so the click handlers and updatePreferenceTabs see the
            // right current tab.
            preferenceStore.putString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_PREFERENCE");
        }
        else
        {
            preferenceTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_normal);
            allTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            rebuildBody(false);
            preferenceStore.putString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL");
            // Opening on the all tab stores isFirstIn true, so the next build opens on the
            // preference tab unless a tap on the all tab clears it first.
            preferenceStore.putBoolean("isFirstIn", true);
        }

        return contentView;
    }

    @Override
    public void onDestroyView()
    {
        // Sends the push state, then settles isFirstIn: a page left on the preference tab reopens
        // on it, while otherwise the stored flag keeps its value.
        super.onDestroyView();

        savePushStatus();

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();

        if (preferenceStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_PREFERENCE"))
        {
            preferenceStore.putBoolean("isFirstIn", true);
        }
        else if (!preferenceStore.getBoolean("isFirstIn", true))
        {
            preferenceStore.putBoolean("isFirstIn", false);
        }
    }

    // ------------------------------------------------------------------------
    // page event handling
    // ------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back saves and sends the push state, pops the fragment stack and reports the key as
        // handled; other keys go to the base class.
        boolean handled = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                savePushStatus();

                getFragmentManager().popBackStack();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Restores the saved offset after layout, so the list returns to where it was before a
        // pause or rotation.
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                //內部捲動 - 還原捲Y軸到記憶值
                scrollView.scrollToY(scrollPosition);
            }
        });

        // The base class's tab button list is rebuilt with preference first and all second on
        // every resume.
        tabButtons = new ArrayList<>();
        tabButtons.add(0, preferenceTabButton);
        tabButtons.add(1, allTabButton);
        trackScreen(screenName);
    }

    @Override
    public void onPause()
    {
        // Captures the scroll offset so onResume and onSaveInstanceState can restore it.
        super.onPause();

        // 記住要捲軸第幾個
        scrollPosition = scrollView.getScrollY();
    }

    // 储存screen orientation时scrollY
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads.
        outState.putInt("scrollViewYPosition", scrollPosition);
    }

    /**
     * Shows the pressed drawable on the tab whose tag matches and the plain drawable on the other.
     */
    private void updateTabButtons(View view)
    {
        if (view.getTag().toString().equals("TAB_PREFERENCE"))
        {
            preferenceTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            allTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        }
        else
        {
            preferenceTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
            allTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
        }
    }
}
