/*
 * Builds a screen that lists patent texts taken from configuration. On creation it loads the text
 * properties and a text size from resources. When the view is created, it picks one of two action
 * bar layouts by skin type, fills in the back button and title, and installs that bar as a custom
 * action bar view. The regular content area is hidden, and one text view per comma-separated entry
 * of the PATENTS setting is added to the patent area.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class PatentFragment extends BaseFragment{
	private final String tag = "PatentFrame";
	private final boolean enabled = false;
	private View rootView = null;
	private View headerView = null;
	private View actionBarView = null;
	private View backButton, titleView;
	private int defaultSize = 39;
	private int textSize;
	private void loadTextSize() {
		// The size comes from an integer resource and is scaled per device later, in onCreateView.
		textSize = AlertHelper.getIntegerValue(this.context, DimenIds2.patent_frame_context_text_size);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Properties must be loaded before onCreateView, which reads the title and back-button
		// texts from them.
		properties = ConfigLoader.load(this.context);
		loadTextSize();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.fragment_system_info_common, container, false);
		
		// Skin type 3 uses the second action bar layout with a drawable back button and a white
		// title. Every other value uses the simple layout with a text back button. Both branches
		// set backButton and titleView, which the click listener below depends on.
		if (AppConfig.skinType==3){
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
			backButton = actionBarView.findViewById(IdRes.left);
			backButton.setBackgroundResource(DrawableIds.btn_back_2);
			
			titleView = (TextView)actionBarView.findViewById(IdRes.text);
			((TextView)titleView).setTextColor(0xffffffff);
			((TextView)titleView).setText(this.properties.getProperty("PATENT_TITLE",""));
		}else{
			actionBarView = inflater.inflate(
					LayoutIds.actionbar_style_simple, container, false);

			backButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
			((DratetoActionBarButton)backButton).setText(this.properties.getProperty("BACK", ""));
			titleView = (DratetoTextView) actionBarView
					.findViewById(IdRes.actionbar_title);
			((DratetoTextView)titleView).setTextSize(DisplayUtil.getScaledSize(this.context, 20));
			((DratetoTextView) titleView).setGravity(Gravity.CENTER);
			((DratetoTextView) titleView).setText(this.properties.getProperty("PATENT_TITLE", ""));
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}

		});

		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		// With only the custom option shown, the bar built above replaces the default title.
		getSupportActionBar().setCustomView(actionBarView);
		((LinearLayout) rootView.findViewById(IdRes.contentView)).setVisibility(View.GONE);

		LinearLayout patentView = (LinearLayout) rootView.findViewById(IdRes.patentView);
		String strPatents = "";
		String strPatentArray[];
		// Patent texts come from configProperties, while the titles come from properties. An empty
		// value still gives one entry, so one blank text view is added.
		strPatents = this.configProperties.getProperty("PATENTS");
		strPatentArray = strPatents.split(",");
		for (int i = 0; i < strPatentArray.length; i++){
			TextView patentText = new TextView(this.context);
			patentText.setTextColor(0xFFFFFFFF);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			patentText.setLayoutParams(params);
			// Each entry may use the full screen width. For example, "A,B" gives two white text
			// views, each with 5-pixel side margins.
			DisplayUtil.setTextStyle(patentText, strPatentArray[i], (int) DisplayUtil.getScreenWidth(this.context),
					DisplayUtil.getScaledSize(this.context, textSize));
			patentView.addView(patentText);
		}
		
		return rootView;
	}
}
