package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * Tab host of the app: the indicators of its tabs in its TabWidget (android.R.id.tabs), and, in its content frame
 * (android.R.id.tabcontent), the content view of the selected tab alone; a tapped indicator selects its tab.
 */
public class TabHost extends FrameLayout {

	/** Told the tag of the tab selected. */
	public interface OnTabChangeListener {
		void onTabChanged(String tabId);
	}

	/** A tab: its tag, its indicator and the id of its content view in the content frame. */
	public class TabSpec {
		private final String tag;
		private View indicator;
		private int contentId;

		private TabSpec(String tag) {
			this.tag = tag;
		}

		public TabSpec setIndicator(View view) {
			indicator = view;
			return this;
		}

		public TabSpec setContent(int viewId) {
			contentId = viewId;
			return this;
		}
	}

	private final ArrayList<TabSpec> tabs = new ArrayList<>();
	private TabWidget tabWidget;
	private FrameLayout tabContent;
	private int currentTab = -1;
	private OnTabChangeListener listener;

	public TabHost(Context context) {
		super(context);
	}

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Finds the tab widget and the content frame; before any tab is added. */
	public void setup() {
		tabWidget = findViewById(android.R.id.tabs);
		tabContent = findViewById(android.R.id.tabcontent);
	}

	public FrameLayout getTabContentView() {
		return tabContent;
	}

	public TabSpec newTabSpec(String tag) {
		return new TabSpec(tag);
	}

	/** Adds the tab's indicator and hides its content; the first tab added is selected. */
	public void addTab(TabSpec spec) {
		final int index = tabs.size();
		tabs.add(spec);
		tabWidget.setStripEnabled(false);
		tabWidget.addView(spec.indicator);
		spec.indicator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		tabContent.findViewById(spec.contentId).setVisibility(GONE);
		if (currentTab == -1) {
			setCurrentTab(0);
		}
	}

	/** Removes every tab: their indicators and the content frame's views. */
	public void clearAllTabs() {
		tabWidget.removeAllViews();
		tabContent.removeAllViews();
		tabs.clear();
		currentTab = -1;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/** Shows the tab's content in place of the shown tab's and tells the listener; the shown tab and others out of range do nothing. */
	public void setCurrentTab(int index) {
		if (index < 0 || index >= tabs.size() || index == currentTab) {
			return;
		}
		if (currentTab != -1) {
			tabContent.findViewById(tabs.get(currentTab).contentId).setVisibility(GONE);
		}
		currentTab = index;
		tabWidget.setCurrentTab(index);
		tabContent.findViewById(tabs.get(index).contentId).setVisibility(VISIBLE);
		if (listener != null) {
			listener.onTabChanged(tabs.get(index).tag);
		}
	}

	public void setOnTabChangedListener(OnTabChangeListener l) {
		listener = l;
	}
}
