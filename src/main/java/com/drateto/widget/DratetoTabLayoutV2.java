package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/** Tab layout whose tabs carry a check icon: the checked one on the selected tab, the plain one on the others. */
public class DratetoTabLayoutV2 extends TabLayout {

	private int iconWidth, iconHeight;
	private int normalIcon, checkedIcon;

	public DratetoTabLayoutV2(Context context) {
		this(context, null);
	}

	public DratetoTabLayoutV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnTabSelectedListener(new OnTabSelectedListener() {
			@Override
			public void onTabSelected(Tab tab) {
				updateIcons(tab.getPosition());
			}

			@Override
			public void onTabUnselected(Tab tab) {
			}

			@Override
			public void onTabReselected(Tab tab) {
			}
		});
	}

	/** Text size of the tab titles, in pixels. */
	public void setTabTextSize(float textSize) {
		for (int i = 0; i < getTabCount(); i++) {
			View view = getTabAt(i).view;
			for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
				View child = ((ViewGroup) view).getChildAt(j);
				if (child instanceof TextView) {
					((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
			}
		}
	}

	public void setTabIconSize(int width, int height) {
		iconWidth = width;
		iconHeight = height;
	}

	/** Gives the tab at the index the checked icon and every other tab the plain one. */
	public void setTabCheckIcon(int checkedIndex, int normalIconRes, int checkedIconRes) {
		normalIcon = normalIconRes;
		checkedIcon = checkedIconRes;
		updateIcons(checkedIndex);
	}

	private void updateIcons(int checkedIndex) {
		if (normalIcon == 0 && checkedIcon == 0) {
			return;
		}
		for (int i = 0; i < getTabCount(); i++) {
			Tab tab = getTabAt(i);
			tab.setIcon(i == checkedIndex ? checkedIcon : normalIcon);
			for (int j = 0; iconWidth > 0 && j < tab.view.getChildCount(); j++) {
				View child = tab.view.getChildAt(j);
				if (child instanceof ImageView) {
					child.getLayoutParams().width = iconWidth;
					child.getLayoutParams().height = iconHeight;
					child.requestLayout();
				}
			}
		}
	}
}
