/*
 * Extends the material TabLayout so that each tab uses an inflated custom view holding a title and
 * a small count badge, kept in tabViews so they can be restyled later. setTabsFromPagerAdapter
 * rebuilds the tabs and that list from the adapter. setSelectedTab and updateTabCount recolour
 * titles and badge backgrounds by position, and updateTabCount also sets the selected tab's count,
 * showing its badge only for a positive count. setMinWidth must come before
 * setTabsFromPagerAdapter to affect the titles, and setTabTextSize changes only tabs already
 * built.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;
import com.drateto.function.DrawableIds;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import theme.ColorPalette;
import app.util.DisplayUtil;

public class SmartTabLayout extends TabLayout
{
    /**
     * Kept at 0 or above by setMinWidth and applied as each title's minimum width when the tabs
     * are built.
     */
    private int minTabWidth = 0;


	public SmartTabLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 將selectedPosition的tab設為focus底色,其餘tab設為未focus底色.
	 */
	public void setSelectedTab(Context context,int selectedPosition)
	{
		if (tabViews!=null && tabViews.size()>0)
		{
			for (int index=0;index<tabViews.size();index++)
			{
				View baseView = tabViews.get(index);
				TextView text = (TextView)baseView.findViewById(IdRes.text);
				View itemCountLayoutView = (RelativeLayout)baseView.findViewById(IdRes.smart_stock_countshow_layout);
				
				RelativeLayout.LayoutParams itemCountparam = (RelativeLayout.LayoutParams) itemCountLayoutView.getLayoutParams();
    		    itemCountparam.height = (int) DisplayUtil.toPixels(context, 16);
    		    itemCountparam.width = (int) DisplayUtil.toPixels(context, 16);			    	
    		    itemCountLayoutView.setLayoutParams(itemCountparam);
    		    
    		    if (index == selectedPosition)
    		    {
					text.setTextColor(Color.rgb(0, 180, 255));
					itemCountLayoutView.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.smart_tab_txt_background_focus));
				}
				else
				{
					text.setTextColor(ColorPalette.normalText);
					itemCountLayoutView.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.smart_tab_txt_background_unfocus));
				}
			}
		}    
	}
	
	/**
	 * Null until the first setTabsFromPagerAdapter; index i holds the custom view of tab i.
	 */
	private ArrayList<View> tabViews;
	/**
	 * Only the selected tab's badge text and visibility change. Example: a count of 3 shows its
	 * badge with "3", and 0 hides it with GONE. Other tabs keep their badge visibility and count
	 * and are only recoloured.
	 */
	public void updateTabCount(Context context,int selectedPosition,int count )
	{
	    if (tabViews!=null && tabViews.size()>0)
	    {
	        for (int index=0;index<tabViews.size();index++)
	        {
	            View view = tabViews.get(index);
	   		    TextView text = (TextView)view.findViewById(IdRes.text);			    	 
	   		    View itemCountLayoutView = (RelativeLayout)view.findViewById(IdRes.smart_stock_countshow_layout);
	   		    RelativeLayout.LayoutParams itemCountparam = (RelativeLayout.LayoutParams) itemCountLayoutView.getLayoutParams();
	   		    itemCountparam.height = (int) DisplayUtil.toPixels(context, 16);
	   		    itemCountparam.width = (int) DisplayUtil.toPixels(context, 16);			    	
	   		    itemCountLayoutView.setLayoutParams(itemCountparam);
	   		    
		        TextView itemCountText  = ((TextView)view.findViewById(IdRes.tab_item_count));
		        
		        if (index == selectedPosition)
	   		    {
	   		        if (count>0)
		   		    {				    				
		   		    	itemCountLayoutView.setVisibility(View.VISIBLE);				   		    	
		   		    }
		   		    else
		   		    {				    				
		   		    	itemCountLayoutView.setVisibility(View.GONE);				   		    	
		   		    }
		   			text.setTextColor(Color.rgb(0, 180, 255));
		            itemCountText.setText(String.valueOf(count));
		            itemCountLayoutView.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.smart_tab_txt_background_focus));
	   		    }
	   		    else
	   		    {
	   			text.setTextColor(ColorPalette.normalText);
	   			itemCountLayoutView.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.smart_tab_txt_background_unfocus));
	   		    }
	        }
    }
	}
    /** 
     * 設定tab width
     * @param minWidth 
     */
    public void setMinWidth(int minWidth)
    {
        // Negative values are clamped, so -5 is stored as 0.
        minTabWidth = minWidth;
        
        if (minTabWidth < 0)
            minTabWidth = 0;
    }  		
    /**
     * The size is in pixels, and only titles of already built tabs are changed.
     */
    public void setTabTextSize(float textSize) {
    	
    	if (tabViews!=null && tabViews.size()>0)
 		{
    		for (int idx = 0; idx < tabViews.size(); idx++) 
			{
    			View view  = tabViews.get(idx);
    			TextView text = (TextView) view.findViewById(IdRes.text);
    			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
 		}
	}

	/**
	 * Rebuilds both the tabs and tabViews, so the list's indices keep matching the tab positions.
	 * Each view is inflated without a parent, so its root takes no layout params from the XML. The
	 * title text is set through DisplayUtil.fitText with a tenth of the screen width and 16 dp,
	 * and the badge starts hidden with white count text.
	 */
	@Override
	public void setTabsFromPagerAdapter(PagerAdapter adapter) {
		
		// Ensure we've removed all tabs
        removeAllTabs();
        
        if (tabViews==null)
        {
        	tabViews = new ArrayList<View>();
        }
        else
        {
            tabViews.clear();        	
        }
        for (int i = 0, count = adapter.getCount(); i < count; i++)
        {
            Tab tab = newTab();
            
        	View view = LayoutInflater.from(getContext()).inflate(LayoutIds.item_tab_smart_item, null);
		    TextView text = (TextView)view.findViewById(IdRes.text);
		    
			if(minTabWidth >= 0  )
			{
				text.setMinWidth(minTabWidth);
			}
			else{
				text.setMinWidth(0);
			};
			DisplayUtil.fitText(text, String.valueOf(adapter.getPageTitle(i)), (int) DisplayUtil.getScreenWidth(getContext()) / 10, (int) DisplayUtil.toPixels(getContext(), 16),Color.WHITE);

    		View itemCountLayoutView = (RelativeLayout)view.findViewById(IdRes.smart_stock_countshow_layout);
    		itemCountLayoutView.setVisibility(View.GONE);				   		    	
    		TextView itemCountText  = ((TextView)view.findViewById(IdRes.tab_item_count));
    		itemCountText.setTextColor(Color.WHITE);
    		itemCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX , getContext().getResources().getDimensionPixelSize(DimenResources.actionbar_stock_sub_name_text_size));
		    
		    tabViews.add(view);
			tab.setCustomView(view);
			addTab(tab);
        } 
   }
}
