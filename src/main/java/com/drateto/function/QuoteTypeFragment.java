/*
 * Configures the quote-type list screen built by TypeQuoteFragment: wrap-height rows in a fixed
 * light grey, no arrow, and the menu skin text colour. One action bar is built per layer: the sub
 * layer's back button rewinds the shared state to the first-layer CN menu and sends message 1 to
 * the handler, while the main layer's back button leaves the fragment. When the
 * SubBrokerageOrderCN setting is Y, the main layer also shows a right button. That button raises a
 * SubBrokerageOrder event through the host if the stored preferences hold a qac entry, and shows
 * an alert otherwise.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import action.ActionHub;
import theme.ThemeAttr;
import dialog.DialogUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import storage.PreferenceStore;

public class QuoteTypeFragment extends TypeQuoteFragment {

	@Override
	protected int getItemLayoutRes() {
		return LayoutIds.item_menu_common_v4;
	}

	@Override
	protected AbsListView.LayoutParams getItemLayoutParams() {
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected int getItemBackgroundColor(int position) {
		// Opaque grey 0xFFCCCCCC for every position, since the position argument is ignored.
		return 0xFFCCCCCC;
	}

	@Override
	protected int getArrowVisibility() {
		return View.GONE;
	}

	@Override
	protected int getItemTextColor() {
		return SkinUtility.getSkinColor(ThemeAttr.MENU_TEXT);
	}

	@Override
	protected void buildSubLayer(LayoutInflater inflater, ViewGroup parent) {
		View actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, parent, false);
		DratetoActionBarButton actionBarLeftButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
		actionBarLeftButton.setText(labels.getProperty("BACK", ""));
		actionBarLeftButton.setOnClickListener(new View.OnClickListener() {
			
			// Go back to the CN quote menu
			@Override
			public void onClick(View v) {
				// The state is rewritten before the message is sent, so the handler, which
				// processes message 1 later from its queue, reads the CN values.
				currentLayer = 1;
				currentFunctionId = "CN";
				currentFunctionName = labels.getProperty("TYPE_QUOTE_CN_TITLE");
				// Each value is split on commas separately, and String.split drops trailing empty
				// strings, so "A,B," gives two entries; the ids and names arrays get whatever
				// lengths their own strings produce.
				functionIds = codeConfig.getProperty(currentFunctionId + "_Code") .split(",");
				functionNames = codeConfig.getProperty(currentFunctionId + "_Name").split(",");
				handler.sendEmptyMessage(1);
			}
		});
		
		// titleView is shared with the base class and is replaced each time a layer's bar is
		// built, so it points at the most recently built bar.
		titleView = actionBarView.findViewById(IdRes.actionbar_title);
		((DratetoTextView)titleView).setTextSize(DisplayUtil.dpToPx(context, 20));
		((DratetoTextView)titleView).setGravity(Gravity.CENTER);
		((DratetoTextView)titleView).setText(currentFunctionName);
		
		// setDisplayOptions with a single flag clears every other display option, leaving only the
		// custom view with no home icon or title.
		actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar().setCustomView(actionBarView);
	}
	
	@Override
	protected void buildMainLayer(LayoutInflater inflater, ViewGroup parent) {
		View actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, parent, false);
		DratetoActionBarButton actionBarLeftButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
		actionBarLeftButton.setText(labels.getProperty("BACK", ""));
		actionBarLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		titleView = actionBarView.findViewById(IdRes.actionbar_title);
		((DratetoTextView)titleView).setTextSize(DisplayUtil.dpToPx(context, 20));
		((DratetoTextView)titleView).setGravity(Gravity.CENTER);
		((DratetoTextView)titleView).setText(currentFunctionName);
		
		// The default "N" covers a missing key; the comparison is exact and case-sensitive, so
		// only "Y" adds the button.
		if(ConfigLoader.getConfig(context).getProperty("SubBrokerageOrderCN", "N").equals("Y")) {
			DratetoActionBarButton actionBarRightButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_right);
			actionBarRightButton.setTextColor(0xFF24ADF6);
			actionBarRightButton.setBackgroundResource(DrawableIds.frame_24adf6);
			actionBarRightButton.setText(ActionHub.session.getMessage("Apply_For_Real_Time_Stocks_CN"));
			// Only this branch makes the right button visible; otherwise it keeps whatever
			// visibility the layout gives it.
			actionBarRightButton.setVisibility(View.VISIBLE);
			actionBarRightButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new store is built and loaded on every click, so the qac check uses what
					// is stored at click time rather than when the bar was built.
					PreferenceStore preferenceStore = new PreferenceStore(context);
					preferenceStore.load();

					if(preferenceStore.contains("qac")) {
						Bundle bundle = new Bundle();
						
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "SubBrokerageOrder");
						
						host.doFunctionEvent(bundle);
					} else {
						DialogUtil.createAlert(context, "申請連結失效，請聯絡客服。").show();
					}
				}
			});
		}
		
		actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar().setCustomView(actionBarView);
	}

	@Override
	protected void onBindItem(View item, int position) {
		
	}
	
	private final String typeQuoteTag = "TypeQuoteCNV2";
	private final boolean showMenu = false;
	
}
