/*
 * Sets up the portrait action bar and title for an option T-quote page, and supplies colors and
 * sizes to the base class through overridden getters. The back button publishes an event, clears
 * the pending work on three handlers, and then goes back. The page buttons step selectedIndex
 * through functionIds within bounds, clear the month, and call queryOption. The title doubles as a
 * month picker whenever there are several months: the dialog sets allMonthSelected and
 * selectedMonth before querying. updateOptionCode writes the product and month title, sized by
 * orientation and month count, and refreshTitleView adds or removes the icon that shows the title
 * can be tapped.
 */
package com.drateto.function;

import android.app.ActionBar;
import app.util.ViewUtil;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.ui.AlertHelper;
import app.util.DisplayUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.widget.DratetoActionBarButton;
import dialog.DialogUtil;

public class OptionTFrameFragment extends BaseOptionTFrame
{
    private final String pageTag = "OptionTFrameV2";
    private final boolean showTitle = false;
    private final int titleBgColor  = 0xFF529AB5;
    private final int titleTextColor = 0xFFFFFFFF;
    private final int subTitleTextColor = 0xFFFFFF00;
    private final int subTitleBgColor = 0xFFFFA421;
    /**
     * Returned by getCellBackgroundRes.
     */
    private final int titleBgRes = DrawableIds.bg_option_t_frame_v2_title;

    private View.OnClickListener monthClickListener2 = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The list dialog is built on each click from the current monthNames and kept in
            // monthDialog so that the item listener can dismiss it.
            monthDialog = DialogUtil.createListDialog(activity, monthNames, labels.getProperty("CHANGE_MONTH_DIALOG_TITLE", ""), true, new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // An entry containing the ALL_NAME label turns on all-months mode. The month
                    // is the text before the first "月", so "3月" gives "3", and an entry without
                    // "月" is used whole. queryOption runs before the dialog is dismissed.
                    if (monthNames[position].contains(labels.getProperty("ALL_NAME")))
                    {
                        allMonthSelected = true;
                    }
                    else
                    {
                        allMonthSelected = false;
                    }

                    selectedMonth = monthNames[position].split("月")[0];
                    queryOption();

                    monthDialog.dismiss();
                }
            });

            monthDialog.show();
        }
    };

    @Override
    public void refreshTitleView()
    {
        // Only portrait changes anything. With more than one month, a 25×25 ic_link drawable with
        // 5 padding (both sizes through ViewUtil.toPixels) is placed right of the month button;
        // with one month the compound drawables are cleared. Both branches reattach actionBarView
        // as the custom view.
        if (isPortrait == true)
        {
            if (monthNames.length > 1)
            {
                Drawable drawable = AlertHelper.getResourcesOf(activity).getDrawable(DrawableIds.ic_link);
                drawable.setBounds(0, 0, (int) ViewUtil.toPixels(activity, 25), (int) ViewUtil.toPixels(activity, 25));

                monthButton.setCompoundDrawablePadding((int) ViewUtil.toPixels(activity, 5));
                monthButton.setCompoundDrawables(null, null, drawable, null);

                getActionBar().setCustomView(actionBarView);
            }
            else
            {
                Drawable drawable = AlertHelper.getResourcesOf(activity).getDrawable(DrawableIds.ic_link);
                drawable.setBounds(0, 0, (int) ViewUtil.toPixels(activity, 25), (int) ViewUtil.toPixels(activity, 25));

                monthButton.setCompoundDrawablePadding((int) ViewUtil.toPixels(activity, 5));
                monthButton.setCompoundDrawables(null, null, null, null);

                getActionBar().setCustomView(actionBarView);
            }
        }
    }

    @Override
    public View.OnClickListener createMonthClickListener()
    {
        return monthClickListener2;
    }

    @Override
    public TextView getMonthButton()
    {
        return monthButton;
    }

    @Override
    public int getCallPutLayoutHeight()
    {
        // Call/put row height is 24 passed through ViewUtil.toPixels.
        return (int) ViewUtil.toPixels(activity, 24);
    }

    @Override
    public int getCellBackgroundRes()
    {
        return titleBgRes;
    }

    @Override
    public int getNormalTextColor()
    {
        return subTitleTextColor;
    }

    /**
     * The selected color is the subTitleBgColor value, 0xFFFFA421, while the normal color is
     * subTitleTextColor.
     */
    @Override
    public int getSelectedTextColor()
    {
        return subTitleBgColor;
    }

    @Override
    public void configurePortraitActionBar()
    {
        // Portrait mode makes both the sub-title layout and the time layout in contentView
        // visible.
        contentView.findViewById(IdRes.option_t_frame_vertical_sub_title_main_layout).setVisibility(View.VISIBLE);
        contentView.findViewById(IdRes.option_t_frame_title_time_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public int getTitleBackgroundColor()
    {
        return titleBgColor;
    }

    @Override
    public int getTitleTextColor()
    {
        return titleTextColor;
    }

    @Override
    public void configurePortraitTitles()
    {
        final DratetoActionBarButton leftUpButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
        leftUpButton.setText(labels.getProperty("BACK", ""));
        leftUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Before going back, an event is published ("e" when isOsf, otherwise "P").
                // removeCallbacksAndMessages(null) then drops every pending callback and message
                // on the three handlers, so queued updates do not run after the page is left.
                PublishTelegram.getInstance().sendEvent((isOsf) ? "e" : "P");

                uiHandler.removeCallbacksAndMessages(null);
                leftUpdateHandler.removeCallbacksAndMessages(null);
                rightUpdateHandler.removeCallbacksAndMessages(null);

                activity.onBackPressed();
            }
        });

        monthButton = (TextView) actionBarView.findViewById(IdRes.actionbar_title);
        monthButton.setContentDescription("標題切換商品");
        monthButton.setGravity(Gravity.CENTER);
        // "--" stays until updateOptionCode writes the product and month; the text width is half
        // the screen.
        ViewUtil.setTextView(monthButton, "--", (int) (ViewUtil.getScreenWidth(activity) / 2f), subTitleTextSize, Color.WHITE);

        // A null monthNames is treated like several months and gets the dialog listener; with one
        // or zero month names, tapping the title does nothing.
        if (monthNames == null || monthNames.length > 1)
        {
            monthButton.setOnClickListener(monthClickListener2);
        }
        else
        {
            monthButton.setOnClickListener(null);
        }

        verticalUpButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_zoom_left);
        ((DratetoActionBarButton) verticalUpButton).setText(activity.getResources().getString(StringIds.BtnPageUp));
        verticalUpButton.setContentDescription("上一個商品");
        verticalUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The page buttons are disabled and all-months mode and the month are cleared
                // before the query. At index 0 the index stays 0, and the same product is queried
                // again.
                disablePageButtons(true);

                allMonthSelected = false;

                if (selectedIndex <= 0)
                {
                    selectedIndex = 0;
                }
                else
                {
                    selectedIndex--;
                }

                selectedMonth = "";

                queryOption();
            }
        });

        verticalDownButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_zoom_right);
        ((DratetoActionBarButton) verticalDownButton).setText(activity.getResources().getString(StringIds.BtnPageDown));
        verticalDownButton.setContentDescription("下一個商品");
        verticalDownButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                disablePageButtons(true);

                allMonthSelected = false;

                // Clamped at the last index: with 5 ids, index 4 stays 4 and that product is
                // queried again.
                if (selectedIndex >= functionIds.size() - 1)
                {
                    selectedIndex = functionIds.size() - 1;
                }
                else
                {
                    selectedIndex++;
                }

                selectedMonth = "";

                queryOption();
            }
        });

        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces every other display option, so
        // only the custom view shows.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public void updateOptionCode(String productName, String month, boolean portrait)
    {
        // The title is productName, month and the MONTH_NAME label, with ALL_NAME appended in
        // all-months mode; product "X" and month "3" give "X3" followed by the labels. Landscape
        // writes to horizontalMonthButton at one sixth of the screen width with buttonTextSize.
        if (!portrait)
        {
            if (allMonthSelected == true)
            {
                String text = String.format("%s%s%s", productName, month, labels.getProperty("MONTH_NAME") + labels.getProperty("ALL_NAME"));
                ViewUtil.setTextView(horizontalMonthButton, text, (int) ViewUtil.getScreenWidth(activity) / 6, buttonTextSize, Color.WHITE);
            }
            else
            {
                String text = String.format("%s%s%s", productName, month, labels.getProperty("MONTH_NAME"));
                ViewUtil.setTextView(horizontalMonthButton, text, (int) ViewUtil.getScreenWidth(activity) / 6, buttonTextSize, Color.WHITE);
            }
        }
        else
        {
            // With several months, the width is half the screen minus 30, the room taken by the
            // 25-wide icon and 5 padding that refreshTitleView adds in that case; with one month
            // there is no icon, so the full half width is used.
            if (monthNames.length > 1)
            {
                if (allMonthSelected == true)
                {
                    String text = String.format("%s%s%s", productName, month, labels.getProperty("MONTH_NAME") + labels.getProperty("ALL_NAME"));
                    ViewUtil.setTextView(monthButton, text, (int) (ViewUtil.getScreenWidth(activity) / 2f) - (int) ViewUtil.toPixels(activity, 30), subTitleTextSize, Color.WHITE);
                }
                else
                {
                    String text = String.format("%s%s%s", productName, month, labels.getProperty("MONTH_NAME"));
                    ViewUtil.setTextView(monthButton, text, (int) (ViewUtil.getScreenWidth(activity) / 2f) - (int) ViewUtil.toPixels(activity, 30), subTitleTextSize, Color.WHITE);
                }
            }
            else
            {
                if (allMonthSelected == true)
                {
                    String text = String.format("%s%s%s", productName, month, labels.getProperty("MONTH_NAME") + labels.getProperty("ALL_NAME"));
                    ViewUtil.setTextView(monthButton, text, (int) (ViewUtil.getScreenWidth(activity) / 2f), subTitleTextSize, Color.WHITE);
                }
                else
                {
                    String text = String.format("%s%s%s", productName, month, labels.getProperty("MONTH_NAME"));
                    ViewUtil.setTextView(monthButton, text, (int) (ViewUtil.getScreenWidth(activity) / 2f), subTitleTextSize, Color.WHITE);
                }
            }
        }
    }
}
