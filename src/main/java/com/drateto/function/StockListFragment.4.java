package com.drateto.function;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import callback.PageCallback;
import com.drateto.variable.object.EnumSet.CustomListType;
import theme.ThemeAttr;
import app.util.DisplayUtil;
import app.util.SkinUtility;

import java.util.ArrayList;

// Builds the header tab row of a stock list and wires each tab's touch and click handling.
public class StockListFragment extends BaseFragment implements PageCallback {

    private String[] childKeys;
    private String[] columnNames;
    private View rootView;
    private HorizontalScrollView scrollView;
    private LinearLayout bottomLayout;
    private RelativeLayout footerLayout;
    private int tabIndex;
    private int currentColumn;
    private int columnCount;
    private String groupId;
    private int defaultTabColor;
    private Bundle groupNames;

    private boolean dataReady2;

    String[] hotCodes;
    String[] hotNames;

    private int lastSortColumn;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    /**
     * Builds one tab per column inside the header group. The Custom, Internation and Hot flags are
     * checked in that order. When none is set, the header is hidden and columnCount stays 0, so no
     * tabs are added.
     */
    private void setupTabs(){
        columnCount = 0;
        ArrayList list = ListDataHelper.getCustomLists(activity, EnumSet$CustomListType.ALL);
        scrollView = (HorizontalScrollView) rootView.findViewById(IdRes.finance_list_manager_header_group);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (args.getBoolean("Custom", false)) {
            columnCount = childKeys.length;
        } else if (args.getBoolean("Internation", false)) {
            columnCount = columnNames.length;
        } else if (args.getBoolean("Hot", false)) {
            // Names are looked up by the index of the codes, so HOT_SUB_Name needs at least as
            // many comma-separated entries as HOT_SUB_Code.
            hotCodes = config.getProperty("HOT_SUB_Code").split(",");
            hotNames = config.getProperty("HOT_SUB_Name").split(",");
            columnCount = hotCodes.length;
        } else {
            scrollView.setVisibility(View.GONE);
        }

        // The Internation flag is checked again here because it picks the layout style, not the
        // tab count. If Custom is also set, the count and labels come from childKeys.
        if (args.getBoolean("Internation", false)) {
            for (int i = 0; i < columnCount; i++) {
                LinearLayout bottomlayout2 = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header_group2);
                bottomlayout2.setPadding(0, 5, 0, 0);

                footerLayout = new RelativeLayout(activity);
                footerLayout.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));



                // Each tab is a third of the screen width, so three fit across. For example, a
                // 1080 px screen gives 360 px tabs.
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) ((float) DisplayUtil.getScreenWidth(activity) / 3f), (int) DisplayUtil.dpToPx(activity, 48));
                // 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, which keeps the text on the same
                // bottom edge as the underline.
                layoutParams1.addRule(12);

                TextView kindText = new TextView(activity);
                // Unit 0 means pixels, which matches the value dpToPx returns.
                kindText.setTextSize(0, (int) DisplayUtil.dpToPx(activity, 18));
                kindText.setGravity(17);
                kindText.setHeight((int) DisplayUtil.dpToPx(activity, 18));
                kindText.setWidth((int) ((float) DisplayUtil.getScreenWidth(activity) / 3f));
                // The id is the tab index: the click handlers pass it to selectTab.
                kindText.setId(i);
                kindText.setTag("tabindex1" + i);
                kindText.setTextColor(defaultTabColor);
                kindText.setBackgroundColor(-14867931);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((float) DisplayUtil.getScreenWidth(activity) / 3f), (int) DisplayUtil.dpToPx(activity, 48));
                if (args.getBoolean("Custom", false)) {
                    // Entries of list are matched to childKeys by position, so list needs at least
                    // columnCount entries.
                    kindText.setText(groupNames.getString(childKeys[i]) + "(" + NumberParser.countItems((String) list.get(i)) + "/30)");
                } else {
                    kindText.setText(columnNames[i]);
                }

                kindText.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            view.setBackgroundColor(0x6633B5E5);

                        } else {
                            if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                view.setBackgroundColor(-14867931);

                            }
                        }
                        // Returning false lets the click listener still run after the pressed
                        // highlight.
                        return false;
                    }
                });
                kindText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeDrawer();
                        selectTab(view.getId());
                    }

                });

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ((float) DisplayUtil.getScreenWidth(activity) / 3f), (int) DisplayUtil.dpToPx(activity, 3));
                layoutParams.addRule(12);
                View buttomline = new View(activity);
                buttomline.setBackgroundColor(-16667653);
                buttomline.setTag("tabindex2" + i);
                // Only the tab at tabIndex shows its underline and the accent text colour.
                // INVISIBLE keeps the space of the other underlines, so all tabs stay the same
                // height.
                if (tabIndex == i) {
                    buttomline.setVisibility(View.VISIBLE);
                    kindText.setTextColor(-16667653);
                } else {
                    buttomline.setVisibility(View.INVISIBLE);
                    kindText.setTextColor(defaultTabColor);
                }
                footerLayout.addView(kindText, layoutParams1);
                footerLayout.addView(buttomline, layoutParams);
                bottomlayout2.addView(footerLayout, params);
            }
        } else {
            for (int i = 0; i < columnCount; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, (int) DisplayUtil.dpToPx(activity, 36));
                params.leftMargin = (int) DisplayUtil.dpToPx(activity, 10);
                bottomLayout = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header_group2);
                TextView categoryName = new TextView(activity);
                categoryName.setSingleLine(true);
                categoryName.setTextSize(0, (float) ((int) DisplayUtil.dpToPx(activity, 14)));
                categoryName.setGravity(17);
                // The reset loop in the click handler finds tabs by ids 0 to columnCount-1 in
                // bottomLayout, so these ids must stay sequential.
                categoryName.setId(i);
                categoryName.setTag("Custom" + i);
                categoryName.setTextColor(SkinUtility.getSkinColor(ThemeAttr.tabText));
                categoryName.setClickable(true);
                if (args.getBoolean("Custom", false)) {
                    // currentColumn changes only when a key matches groupId. If none matches, it
                    // keeps its earlier value.
                    if (groupId.equals(childKeys[i])) {
                        categoryName.setTextColor(SkinUtility.getSkinColor(ThemeAttr.tabTextSelected));
                        currentColumn = i;
                    }
                }
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2, (int) DisplayUtil.dpToPx(activity, 48));

                if (args.getBoolean("Custom", false)) {
                    categoryName.setText(groupNames.getString(childKeys[i]) + "(" + NumberParser.countItems((String) list.get(i)) + "/30)");
                    // This adds up an estimated width for the text: characters times 14 dp in
                    // pixels. For example, 10 characters at density 3 add 420. It is not reset
                    // here.
                    lastSortColumn += categoryName.getText().length() * (int) DisplayUtil.dpToPx(activity, 14);
                } else if (args.getBoolean("Hot", false)) {
                    categoryName.setText(hotNames[i]);
                } else {
                    categoryName.setText(columnNames[i]);
                }

                categoryName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDrawer();
                        //reset all color
                        for (int i = 0; i < columnCount; i++) {
                            ((TextView) bottomLayout.findViewById(i)).setTextColor(SkinUtility.getSkinColor((ThemeAttr.tabText)));
                        }
                        //set seleted one
                        ((TextView) v).setTextColor(SkinUtility.getSkinColor((ThemeAttr.tabTextSelected)));
                        selectTab(v.getId());
                    }
                });


                // The last tab adds a right margin equal to the left margin, so the row ends with
                // the same padding it starts with.
                if (i == columnCount - 1) {
                    params.rightMargin = (int) DisplayUtil.dpToPx(activity, 10);
                    bottomLayout.addView(categoryName, params);

                } else {
                    bottomLayout.addView(categoryName, params);

                }
            }
        }

    }

}
