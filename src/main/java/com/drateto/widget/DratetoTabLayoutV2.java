package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import com.google.android.material.tabs.TabLayout;

/** Tab layout of the app. */
public class DratetoTabLayoutV2 extends TabLayout {

	public DratetoTabLayoutV2(Context context) {
		super(context);
	}

	public DratetoTabLayoutV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
