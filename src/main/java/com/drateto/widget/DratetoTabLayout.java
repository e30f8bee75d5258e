/*
 * Tab strip that swaps TabLayout's default tabs for inflated custom views, each with a title and
 * an icon, one per ViewPager page. The views are kept in tabViews in page order, so a list index
 * is a tab position. setMinWidth and setTabIcon must come before setupWithViewPager for the built
 * tabs to use them. After that, updateTextColors, updateTabIcons and updateIconVisibility recolour
 * and re-icon the stored views for a chosen index. All three, and setTabTextSize, do nothing until
 * setupWithViewPager has filled tabViews.
 */
package com.drateto.widget;

import app.util.SkinUtility;
import theme.ThemeColors;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.util.DisplayUtil;

import com.google.android.material.tabs.TabLayout;

import theme.ColorPalette;
import theme.ThemeAttr;

import java.util.ArrayList;

/**
 * 包裝過的TabLayout
 */
public class DratetoTabLayout extends TabLayout {
    /**
     * Null until the first setupWithViewPager; each later call clears it and refills it, so the
     * entries always match the current tabs.
     */
    private ArrayList<View> tabViews;
    private int minTabWidth = 0;
    /**
     * Tab drawn in light grey when it is not the selected one; -1 means none.
     */
    private int highlight_tab = -1;
    /**
     * Position of the tab that shows iconDrawable; -1 means no tab gets the icon.
     */
    int iconIndex = -1;
    Drawable iconDrawable = null;
    /**
     * Icon width and height in pixels for setupWithViewPager and updateIconVisibility;
     * updateTabIcons takes its size from its own arguments instead.
     */
    int icon_width_height = -1;

    public DratetoTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the index is cleared; iconDrawable and the size stay set for a later setTabIcon.
     */
    public void resetIconIndex() {
        iconIndex = -1;
    }
    /**
     * Priority per tab: the selected index gets blue, then highlight_tab gets grey, then the
     * normal colour; a tab that is both selected and highlighted shows blue.
     */
    public void updateTextColors(int index) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                TextView tv_title = tabViews.get(i).findViewById(IdRes.text);

                if (i == index) {
                    tv_title.setTextColor(Color.parseColor("#FF00B4FF"));//霓虹藍
                } else if (i == highlight_tab) {
                    tv_title.setTextColor(Color.parseColor("#FFE1E1E1"));//淺灰
                } else {
                    tv_title.setTextColor(ColorPalette.NORMAL_TEXT);
                }
            }
        }
    }

    /**
     * Three cases per tab. The selected index shows the stop icon, or the done icon on a blue
     * container with white text when is_get_stop is true. The iconIndex tab shows iconDrawable.
     * All others hide their icon. Both shown icons take the width and height given here.
     */
    public void updateTabIcons(int index, Drawable drawable_soy_stop, int width, int height, boolean is_get_stop, Drawable drawable_soy_stop_done) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                View tabAtI = tabViews.get(i);
                TextView tv_title = tabAtI.findViewById(IdRes.text);

                ImageView iv_icon = tabAtI.findViewById(IdRes.image);
                if (i == index) {
                    if(is_get_stop){
                        // getParent is null while the custom view is not yet attached, so only the
                        // container's background is skipped then.
                        if(tabAtI.getParent()!=null)((View)tabAtI.getParent()).setBackgroundColor(Color.parseColor("#FF00B4FF"));
                        tv_title.setTextColor(Color.WHITE);
                        iv_icon.setImageDrawable(drawable_soy_stop_done);
                    }else{
                        if(tabAtI.getParent()!=null)((View)tabAtI.getParent()).setBackgroundColor(Color.TRANSPARENT);
                        tv_title.setTextColor(Color.parseColor("#FF00B4FF"));//霓虹藍
                        iv_icon.setImageDrawable(drawable_soy_stop);
                    }
                    iv_icon.setVisibility(View.VISIBLE);

                    //設定置中的位子
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) iv_icon.getLayoutParams();
                    p.width = width;
                    p.height = height;
                    // The same 1dp left margin is used in both shown-icon branches.
                    p.leftMargin = (int) DisplayUtil.dpToPx(getContext(), 1);
                    iv_icon.setLayoutParams(p);
                } else if (i == iconIndex) {
                    if(tabAtI.getParent()!=null)((View)tabAtI.getParent()).setBackgroundColor(Color.TRANSPARENT);
                    tabAtI.setBackgroundColor(Color.TRANSPARENT);
                    if (i == highlight_tab) {
                        tv_title.setTextColor(Color.parseColor("#FFE1E1E1"));//淺灰
                    } else {
                        tv_title.setTextColor(ColorPalette.NORMAL_TEXT);
                    }
                    //設定置中的位子
                    iv_icon.setVisibility(View.VISIBLE);
                    iv_icon.setImageDrawable(iconDrawable);
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) iv_icon.getLayoutParams();
                    p.width = width;
                    p.height = height;
                    p.leftMargin = (int) DisplayUtil.dpToPx(getContext(), 1);
                    iv_icon.setLayoutParams(p);
                } else {
                    if(tabAtI.getParent()!=null)((View)tabAtI.getParent()).setBackgroundColor(Color.TRANSPARENT);
                    tabAtI.setBackgroundColor(Color.TRANSPARENT);
                    if (i == highlight_tab) {
                        tv_title.setTextColor(Color.parseColor("#FFE1E1E1"));//淺灰
                    } else {
                        tv_title.setTextColor(ColorPalette.NORMAL_TEXT);
                    }
                    iv_icon.setImageDrawable(null);
                    iv_icon.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Title colours follow the same priority as updateTextColors. The icon shows only when
     * iconDrawable is set, this is the iconIndex tab, and is_get_data is true; in every other case
     * it is cleared and GONE.
     */
    public void updateIconVisibility(int index, boolean is_get_data) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                View tabAtI = tabViews.get(i);
                TextView tv_title = tabAtI.findViewById(IdRes.text);

                ImageView iv_icon = tabAtI.findViewById(IdRes.image);
                if (i == index) {
                    tv_title.setTextColor(Color.parseColor("#FF00B4FF"));//霓虹藍
                } else if (i == highlight_tab) {
                    tv_title.setTextColor(Color.parseColor("#FFE1E1E1"));//淺灰
                } else {
                    tv_title.setTextColor(ColorPalette.NORMAL_TEXT);
                }

                if (iconDrawable != null && i == iconIndex && is_get_data) {
                    iv_icon.setImageDrawable(iconDrawable);
                    iv_icon.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = iv_icon.getLayoutParams();
                    // A stored size of -1 equals ViewGroup.LayoutParams.MATCH_PARENT, and -2
                    // equals WRAP_CONTENT.
                    params.width = params.height = icon_width_height;
                } else {
                    iv_icon.setImageDrawable(null);
                    iv_icon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only stores the values; they reach the screen at the next setupWithViewPager or
     * updateIconVisibility call.
     */
    public void setTabIcon(int iconIndex, Drawable iconDrawable, int width_height) {
        this.iconIndex = iconIndex;
        this.iconDrawable = iconDrawable;
        this.icon_width_height = width_height;
    }

    /**
     * Negative values are clamped, for example -5 becomes 0. The value applies only to tabs built
     * by later setupWithViewPager calls.
     */
    public void setMinWidth(int minWidth) {
        this.minTabWidth = minWidth;
        if (minTabWidth < 0) minTabWidth = 0;
    }

    /**
     * Both public constructors end here, so every instance starts with the skin's dark tab
     * background.
     */
    public DratetoTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.DARK_TAB_BACKGROUND));
    }

    /**
     * The size is in pixels and affects only tabs that already exist; the next setupWithViewPager
     * resets it to the dimension resource.
     */
    public void setTabTextSize(float textSize) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                TextView tv_title = tabViews.get(i).findViewById(IdRes.text);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * Stored only; it shows at the next update call.
     */
    public void sethighlight_tab(int i) {
        highlight_tab = i;
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager, boolean autoRefresh) {
        // The superclass builds its own default tabs first. removeAllTabs then throws them away so
        // the custom views below are the only tabs.
        super.setupWithViewPager(viewPager, autoRefresh);
        removeAllTabs();
        if (tabViews == null)
            tabViews = new ArrayList<>();
        else
            tabViews.clear();
        // A null pager gives zero tabs. A non-null pager must already have an adapter, because
        // getAdapter is dereferenced here and again in the loop.
        int size = viewPager != null ? viewPager.getAdapter().getCount() : 0;
        for (int i = 0; i < size; i++) {
            Tab tab = newTab();
            View tabView = LayoutInflater.from(getContext()).inflate(LayoutIds.item_tab_item, null);
            TextView tv_title = tabView.findViewById(IdRes.text);
            if (minTabWidth >= 0)
                tv_title.setMinWidth(minTabWidth);
            else
                tv_title.setMinWidth(0);

            // The icon is sized from icon_width_height at build time; tabs without the icon keep
            // the layout's own image settings.
            if (iconIndex >= 0 && i == iconIndex) {
                ImageView iv_icon = tabView.findViewById(IdRes.image);
                iv_icon.setImageDrawable(iconDrawable);
                iv_icon.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) iv_icon.getLayoutParams();
                p.width = p.height = icon_width_height;
                iv_icon.setLayoutParams(p);
            }
            tv_title.setText(viewPager.getAdapter().getPageTitle(i));
            tv_title.setContentDescription(viewPager.getAdapter().getPageTitle(i));
            // White until an update method recolours the titles with a selected index.
            tv_title.setTextColor(Color.WHITE);//預設顏色
            // The dimension resource is read in pixels, matching the pixel unit that
            // setTabTextSize uses.
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimensionPixelSize(DimenResources.actionbar_button_name_text_size));
            tabViews.add(tabView);
            tab.setCustomView(tabView);
            addTab(tab);
        }
    }
}
