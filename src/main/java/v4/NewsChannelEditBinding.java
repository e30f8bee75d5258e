/*
 * Inflates news_channel_edit and looks up its tab strip and pager once, so callers reach them as
 * fields instead of through repeated searches. The layout's root must be a LinearLayout, or the
 * constructor's cast fails.
 */
package v4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.dralavia.R;
import com.google.android.material.tabs.TabLayout;

/** The views of layout news_channel_edit: the news subscription editor's tabs and pages. */
public class NewsChannelEditBinding {
	private final LinearLayout rootView;
	public final TabLayout tabLayout;
	public final ViewPager2 viewPager;

	private NewsChannelEditBinding(View root) {
		rootView = (LinearLayout) root;
		tabLayout = root.findViewById(R.id.tab_layout);
		viewPager = root.findViewById(R.id.view_pager);
	}

	public LinearLayout getRoot() {
		return rootView;
	}

	/**
	 * With attachToParent true, inflate returns the parent rather than the layout's root, and the
	 * constructor would then cast and search the parent.
	 */
	public static NewsChannelEditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new NewsChannelEditBinding(inflater.inflate(R.layout.news_channel_edit, parent, attachToParent));
	}
}
