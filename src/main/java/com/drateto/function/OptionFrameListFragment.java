/*
 * Adjusts the OptionFrameList list screen through its override hooks. Every item gets a light grey
 * background, skin-themed text, full-width wrap-height params and a common menu layout. The search
 * layout is shown and the arrow is hidden. initSubclassViews inflates a simple action bar with a
 * back button and a centred title, then installs it as the action bar's custom view.
 */
package com.drateto.function;

import android.app.ActionBar;
import app.util.ViewUtil;
import app.util.ThemeColor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import theme.ThemeAttr;
import app.util.SkinUtility;
import app.util.DisplayUtil;

public class OptionFrameListFragment extends OptionFrameList {
    private final String frameName = "OptionFrameListV2";
    private final boolean debugMode = false;

    protected View actionBarView;
    
    @Override
    protected int getItemTextColor(){
    	// The light grey menus' words, against the light grey item background.
    	return ThemeColor.getSkinColor(ThemeAttr.itemTextColor);
    }
    
    @Override
    protected int getItemBackgroundColor(int position){
    	// Every position gets the same colour, because the position argument is not used.
    	return Color.LTGRAY;
    }
    
    @Override
    protected void onItemBound(View item, int position){
    	
    }
    
    @Override
    protected int getSearchLayoutVisibility(){
		return View.VISIBLE;	
    }
    
    @Override
    protected void initSubclassViews(LayoutInflater inflater,
    		ViewGroup container) {
    	// The bar is inflated unattached because setCustomView, not container, becomes its parent.
    	actionBarView = inflater.inflate(
                LayoutIds.actionbar_style_simple, container, false);
        DratetoActionBarButton actionbarLeft = (DratetoActionBarButton) actionBarView
                .findViewById(IdRes.actionbar_left);
        actionbarLeft.setText(stringLabels.getProperty("BACK", ""));
        actionbarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back removes the top entry of this fragment manager's back stack, which returns
				// to the previous screen.
				getFragmentManager().popBackStack();
			}

		});
        DratetoTextView actionbarTitle = (DratetoTextView) actionBarView
                .findViewById(IdRes.actionbar_title);
        
        actionbarTitle.setTextSize(ViewUtil.dp(activity, 20));
        actionbarTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        actionbarTitle.setText(stringLabels.getProperty("OPTION_TITLE",""));
        // Passing DISPLAY_SHOW_CUSTOM alone replaces every display flag. Only the custom view is
        // shown, without the default title or home icon.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);
    }
    
    @Override
    protected int getArrowVisibility(){
    	// Items show no trailing arrow.
    	return View.GONE;
    }
    
    @Override
    protected AbsListView.LayoutParams getItemLayoutParams(){
    	// Items are as wide as the list and as tall as their content. The params are AbsListView
    	// ones because each item's parent is a list view.
    	return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }
    
    @Override
    protected int getItemLayoutRes(){
    	return LayoutIds.item_menu_common_v4;
    }
}
