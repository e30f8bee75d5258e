/*
 * Shows a disclaimer page before a stock detail screen opens for a passed list of stock items. The
 * items and a function name come from the fragment arguments and are kept across recreation
 * through the saved instance state under the same keys. After the views are bound, a bundled HTML
 * page loads into a web view. The back button leaves the page, and the agree button records
 * acceptance in preferences and passes the items on to the event manager.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.util.DisplayUtil;
import app.util.SkinUtility;
import theme.ThemeAttr;
import storage.PreferenceStore;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import java.util.ArrayList;

public class DisclaimerFragment extends RuleConfirmFragment {
	ArrayList<STKItem> stockItems;
	String functionName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null state means a first creation, so the values come from the arguments. Otherwise
		// the values written by onSaveInstanceState are used, so the keys in both methods must
		// stay the same.
		if (savedInstanceState==null) {
			this.stockItems = this.arguments.getParcelableArrayList("ItemSet");
			this.functionName = this.arguments.getString("FunctionName");
		} else {
			this.stockItems = savedInstanceState.getParcelableArrayList("ItemSet");
			this.functionName = savedInstanceState.getString("FunctionName");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("ItemSet", this.stockItems);
		outState.putString("FunctionName", this.functionName);
	}
	
	@Override
	protected void bindViews(View v) {
		// If the property is missing, the title falls back to a built-in text.
		String title =  this.properties.getProperty("RULE_CONFIRM_TITLE", "注意事項");
		DratetoWebView content = (DratetoWebView) v.findViewById(IdRes.content);
		WebSettings settings = content.getSettings();
		settings.setBuiltInZoomControls(false);
		
		content.setWebViewClient(new WebViewClient());
		// The cache is cleared before loading, so the asset page is read afresh each time the
		// views are bound.
		content.clearCache(true);
		content.loadUrl("file:///android_asset/taiwanvix_disclaimer.html");
		((DratetoTextView) this.rootView.findViewById(IdRes.actionbar_title)).setText(title);
		((DratetoTextView) this.rootView.findViewById(IdRes.actionbar_title)).setTextSize(DisplayUtil.getScaledSize(this.context, 20));
		((DratetoTextView) this.rootView.findViewById(IdRes.actionbar_title)).setGravity(Gravity.CENTER);

		// close
		Button back = (Button) v.findViewById(IdRes.back);
		back.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.backButtonBackground));
		back.setTextColor(SkinUtility
				.getSkinColor(ThemeAttr.backButtonTextColor));
		// Each button gets half the screen width, for example 540 pixels on a 1080-pixel-wide
		// screen, and a text size of 18 scaled by DisplayUtil for the device.
		DisplayUtil.setTextStyle(back, this.properties.getProperty("BACK", ""), (int) (DisplayUtil.getScreenWidth(this.context)/2.0f), DisplayUtil.getScaledSize(this.context, 18));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing pops this page off the back stack without recording any agreement.
				getFragmentManager().popBackStack();
			}
		});

		// Agree
		Button agree = (Button) v.findViewById(IdRes.agree);
		agree.setContentDescription("閱讀並同意");
		agree.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.agreeButtonBackground));
		agree.setTextColor(0xFFFFFFFF);
		DisplayUtil.setTextStyle(agree, this.properties.getProperty("READANDAGREE", ""), (int) (DisplayUtil.getScreenWidth(this.context)/2.0f), DisplayUtil.getScaledSize(this.context, 18));
		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferenceStore preference = new PreferenceStore(
						getContext());
				preference.open();
				// Agreement is stored by opening the store first and then setting this flag to
				// false.
				preference.putBoolean("TVIX_CAUTION", false);

				Bundle eventArguments = new Bundle();
				eventArguments.putString("FunctionEvent", "StockDetail");
				eventArguments.putString("FunctionType", "EventManager");
				
				Bundle configArguments = new Bundle();
				// The stock detail screen gets the same item list. It opens at the first item,
				// position 0, and has Back set to false.
				configArguments.putParcelableArrayList("ItemSet", stockItems);
				configArguments.putInt("ItemPosition", 0);
				configArguments.putBoolean("Back", false);
				
				eventArguments.putBundle("Config", configArguments);
				
				// The event manager receives the nested bundle. This handler does not remove the
				// fragment itself.
				eventManager.dispatchEvent(eventArguments);
			}
		});
	}
}
