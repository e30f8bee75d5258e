/*
 * Builds the custom action bar for a Hong Kong quote-type list and sets how its list items look.
 * The back button pops the fragment back stack, and the title is centered. A right-hand button
 * appears only when the SubBrokerageOrderHK setting is "Y". It checks a stored "qac" permission
 * and either navigates to a sub-brokerage event or shows an error dialog. The item hooks give
 * full-width rows with no arrow, a light gray background and the skin's text color.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import dialog.DialogUtil;
import action.ActionHub;
import storage.PreferenceStore;
import theme.ThemeAttr;

public class TypeQuoteHKFragment extends BaseTypeQuoteHKFragment
{
    private final String pageTag = "TypeQuoteHKV2";
    private final boolean showBackButton = false;

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup container)
    {
        // The action bar is inflated without attaching it and is installed as the custom view at
        // the end of this method.
        View actionbar = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

        final DratetoActionBarButton leftButton = (DratetoActionBarButton) actionbar.findViewById(IdRes.actionbar_left);
        leftButton.setText(labels.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getFragmentManager().popBackStack();
            }
        });

        titleView = actionbar.findViewById(IdRes.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(ViewUtil.toPixels(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);

        // A missing setting defaults to "N", so without an explicit "Y" the right button is left
        // as the layout defines it.
        if (LanguageManager.getSettings(activity).getProperty("SubBrokerageOrderHK", "N").equals("Y"))
        {
            final DratetoActionBarButton rightButton = (DratetoActionBarButton) actionbar.findViewById(IdRes.actionbar_right);
            rightButton.setTextColor(0xFF24ADF6);
            rightButton.setBackgroundResource(DrawableIds.frame_24adf6);
            rightButton.setText(ActionHub.session.getMessage("Apply_For_Real_Time_Stocks_HK"));
            rightButton.setVisibility(View.VISIBLE);

            rightButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Preferences are loaded fresh on every click, so the "qac" check reflects
                    // what is stored now. With that permission, a bundle naming the EventManager
                    // function and the SubBrokerageOrder event goes to the navigator; otherwise a
                    // message dialog is shown.
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.load();
                    if (preferenceStore.hasPermission("qac"))
                    {
                        Bundle sendBundle = new Bundle();

                        sendBundle.putString("FunctionType", "EventManager");
                        sendBundle.putString("FunctionEvent", "SubBrokerageOrder");

                        navigator.navigateTo(sendBundle);
                    }
                    else
                    {
                        DialogUtil.createMessageDialog(activity, "申請連結失效，請聯絡客服。").show();
                    }
                }
            });
        }

        // Only DISPLAY_SHOW_CUSTOM is set, so the action bar shows just this custom view.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionbar);
    }

    @Override
    protected int getArrowVisibility()
    {
        return View.GONE;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams()
    {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getItemLayoutRes()
    {
        return LayoutIds.item_menu_common_v4;
    }


    /**
     * No per-item binding is done; rows look the same apart from what the base class binds.
     */
    @Override
    protected void onItemBound(View convertView, int position)
    {

    }

    /**
     * Every position gets the same light gray background, whatever its index.
     */
    @Override
    protected int getItemBackgroundColor(int position)
    {
        return Color.LTGRAY;
    }

    @Override
    protected int getItemTextColor()
    {
        return ThemeColor.getSkinColor(ThemeAttr.itemTextColor);
    }

}
