/*
 * Shows a warrant filter screen built from a list of filter rows served by
 * WarrantFilterThemedAdapter. Tapping a row opens a list dialog of options read from config, and
 * the chosen position is written back to that row. The button packs the adapter's choices into a
 * WarrantParameter and opens StockOptionListV2, but only when at least one choice is nonzero. The
 * custom action bar's layout and back behaviour depend on AppConfig.uiStyle, and the title is kept
 * across recreation.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.widget.StyledDialog;
import com.drateto.widget.WarrantFilterThemedAdapter;
import dialog.DialogUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

public class WarrantFilterFrame extends BaseFragment {
	private LinearLayout filterLayout;
	private WarrantFilterThemedAdapter adapter;
	
	private String title;
	
	private StyledDialog dialog;
	
	private View actionBarView;
	
	/**
	 * Returns a new array one element longer, with in at lastPos and the later items shifted
	 * right; for example src {a,b}, in x and lastPos 0 give {x,a,b}. lastPos must be between 0 and
	 * src.length.
	 */
	private String[] insertItem(String[] src, String in, int lastPos) {
		String[] output = new String[src.length + 1];
		
		System.arraycopy(src, 0, output, 0, lastPos);
		System.arraycopy(src, lastPos, output, lastPos + 1, src.length - lastPos);
		output[lastPos] = in;
		
		return output;
	}
	
	/**
	 * True once any index is nonzero; an all-zero array counts as nothing picked, and the button
	 * then shows a message instead of searching.
	 */
	private boolean checkSelect(int[] b) {
		for(int j = 0;j < b.length;j++) {
			if(b[j] != 0) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Style 3 finds views by id and wires a menu button to pageNavigator.goBack, while other
	 * styles find views by tag and pop the fragment back stack. In both cases the right button is
	 * hidden and the title is white.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionBarView);
		
		TextView textView = null;
		
		if(AppConfig.uiStyle == 3) {
			textView = (TextView) actionBarView.findViewById(IdRes.text);
			
			Button buttonMenu = (Button) actionBarView.findViewById(IdRes.left);
			buttonMenu.setBackgroundResource(DrawableIds.btn_menu);
			((Button) actionBarView.findViewById(IdRes.right)).setVisibility(View.INVISIBLE);
			((ViewGroup.MarginLayoutParams) buttonMenu.getLayoutParams()).leftMargin = (int) DisplayUtil.scaledSize(activity, 5);
			((ViewGroup.MarginLayoutParams) buttonMenu.getLayoutParams()).width = (int) DisplayUtil.scaledSize(activity, 30);
			((ViewGroup.MarginLayoutParams) buttonMenu.getLayoutParams()).height = (int) DisplayUtil.scaledSize(activity, 30);
			buttonMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pageNavigator.goBack();
				}
			});
		}
		else {
			textView = (TextView) actionBarView.findViewWithTag("Text");
			Button buttonLeft = (Button) actionBarView.findViewWithTag("BtnLeft");
			buttonLeft.setText(properties.getProperty("BACK", ""));
			((Button) actionBarView.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);
			buttonLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
		}

		textView.setTextColor(Color.WHITE);
		textView.setText(title);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Both property sets are loaded here, before onCreate reads properties to get the title.
		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Style 3 takes a fixed title from properties, and other styles take it from the
		// arguments; on recreation the saved title is used.
		if(savedInstanceState == null) {

			if(AppConfig.uiStyle == 3)
				title = properties.getProperty("STOCK_INFO_TITLE");
			else
				title = arguments.getString("title");
		}
		else {			
			title = savedInstanceState.getString("title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(AppConfig.uiStyle == 3) {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
		}
		else {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
		}
		
		// actionBarView must be inflated before this call, because setupActionBar installs it and
		// looks up its children.
		setupActionBar();
		
		filterLayout = (LinearLayout) inflater.inflate(LayoutIds.fragment_warrant_filter_v3, container, false);
		
		Button button = (Button) filterLayout.findViewById(IdRes.warrant_filter_button);		
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledSize(activity, 17));
        button.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// adapter is assigned further down in onCreateView, before any click can arrive.
        		// The trailing arguments 0 and 100 are fixed.
        		int[] selected = adapter.getSelectedIndexes();
        		if(checkSelect(selected)) {
        			Bundle args = new Bundle();
                    
        			WarrantParameter warrantParameter = new WarrantParameter(
        			        adapter.getSosName(),
        	                "",
        	                adapter.getSotName(),
        	                adapter.getType(),
        	                adapter.getSide(),
        	                adapter.getDay(),
        	                adapter.getLeverage(),
        	                adapter.getRatio(),
        	                0,
        	                100);
        			
        			args.putString("StockOptionListTitle", "權證篩選");
        			args.putSerializable("StockOptionParam", warrantParameter);
        			openFunction("StockOptionListV2", args);
        		}
        		else {
        			System.err.println(languageProps.getProperty("WARRANT_FILTER_NOTHING_SELECTED") );
        			DialogUtil.showMessageDialog(activity, languageProps.getProperty("WARRANT_FILTER_NOTHING_SELECTED")).show();
        		}
           }
       });
        
        // build the list
        adapter = new WarrantFilterThemedAdapter(activity, configProperties);
        
        ListView list = (ListView) filterLayout.findViewById(IdRes.warrant_filter_list);
        list.setBackgroundColor(Color.WHITE);
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        		// Resolves the row's filter code through the list's own adapter and passes that
        		// adapter on, so the dialog's choice is written back to the same row.
        		WarrantFilterThemedAdapter adapter = (WarrantFilterThemedAdapter) parent.getAdapter();
        		showOptionMenu(pos, (String) adapter.getFilterCode(pos), adapter);
        	}
        });
		
		// This sizes the list to the sum of its measured rows plus dividers, so every row shows
		// without scrolling. For example, 3 rows of 48px with a 1px divider give 144 + 2 = 146px.
		// The list is not laid out yet, so its rows are measured against the screen's width, which
		// it fills.
		if(adapter != null) {
	        int totalHeight = 0;
	        
	        int width = View.MeasureSpec.makeMeasureSpec((int) DisplayUtil.getScreenWidth(activity), 
	        		View.MeasureSpec.AT_MOST);
	        
	        for (int i = 0; i < adapter.getCount(); i++) {
	            View listItem = adapter.getView(i, null, list);
	            listItem.measure(width, View.MeasureSpec.UNSPECIFIED);
	            totalHeight += listItem.getMeasuredHeight();
	        }
	
	        ViewGroup.LayoutParams params = list.getLayoutParams();
	        params.height = totalHeight + (list.getDividerHeight() * (adapter.getCount() - 1));
	        list.setLayoutParams(params);
	        list.requestLayout();
	        list.invalidate();
		}
		
		return filterLayout;
	}	
	
	/**
	 * Option names come from the config key filterCode + "_Name". SOS and SOT get one extra
	 * leading entry at position 0, which shifts the configured names down by one, and the chosen
	 * position is stored unchanged. When no names are configured, no dialog opens.
	 */
	private void showOptionMenu(final int index, String filterCode, 
			final WarrantFilterThemedAdapter adapter) {
		String[] names = getConfigItems(filterCode + "_Name");
		if(names != null) {
			if(filterCode.equals("SOS")) {
				names = insertItem(names, "不限", 0);
			}
			else if(filterCode.equals("SOT")) {
				names = insertItem(names, "全部產業", 0);
			}
			
			dialog = null;
			
			dialog = DialogUtil.showListDialog(
					activity, 
					null,
					names, 
					true,
					new AdapterView.OnItemClickListener() {
				        @Override
				        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				        	// Stores the chosen position for this filter row, then closes the
				        	// dialog kept in the field.
				        	adapter.setSelectedIndex(index, position);
				        	dialog.dismiss();
				        }
					});
				dialog.show();
		}
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the title needs saving, because onCreate restores it from this key.
		outState.putString("title", title);
	}	
}
