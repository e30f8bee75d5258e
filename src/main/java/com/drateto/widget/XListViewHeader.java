/*
 * A list header whose inner container's height is set directly to reveal it as the user pulls,
 * with bottom gravity keeping the content pinned to the lower edge as it grows. setState moves
 * between 0 normal, 1 ready and 2 refreshing. It swaps the arrow for a progress bar while
 * refreshing, rotates the arrow between the first two states and changes the hint text. Setting
 * the current state again does nothing.
 */
package com.drateto.widget;

import com.drateto.function.StringIds;
import com.drateto.function.LayoutIds;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XListViewHeader extends LinearLayout
{
    private LinearLayout headerContainer;
    private ImageView arrow;
    private ProgressBar progressBar;
    private TextView hintText;

    private int state = 0;
    private Animation rotateUp;
    private Animation rotateDown;

    private final int rotateDuration = 180;

    public XListViewHeader(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        // Starts at height 0, so the header stays hidden until setVisiableHeight enlarges it.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(LayoutIds.xlistview_header, null);
        addView(headerContainer, lp);

        setGravity(Gravity.BOTTOM);

        arrow 		= (ImageView) findViewById(WidgetResourceIds.xlistview_header_arrow);
        hintText    = (TextView) findViewById(WidgetResourceIds.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(WidgetResourceIds.xlistview_header_progressbar);

        // Type 1 is Animation.RELATIVE_TO_SELF, so both rotations pivot on the arrow's center.
        // Fill-after keeps the arrow turned once the animation ends.
        rotateUp   = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
        rotateUp.setDuration(rotateDuration);
        rotateUp.setFillAfter(true);

        rotateDown = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        rotateDown.setDuration(rotateDuration);
        rotateDown.setFillAfter(true);
    }

    public int getVisiableHeight()
    {
        // Reports the laid-out height, which can lag a just-set layout height until the next
        // layout pass.
        return headerContainer.getHeight();
    }

    public void setState(int _state)
    {
        if (_state == this.state) return;

        // 0 = normal, 1 = ready, 2 = refreshing
        if (_state == 2)
        {
            arrow.clearAnimation();
            arrow.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            arrow.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (_state)
        {
            case 0:
                // Leaving ready plays the reverse rotation. Leaving refreshing only clears any
                // animation, since the arrow was hidden.
                if (this.state == 1)          arrow.startAnimation(rotateDown);
                if (this.state == 2)          arrow.clearAnimation();
                hintText.setText(StringIds.xlistview_header_hint_normal);
                break;

            case 1:
                if (this.state != 1)
                {
                    arrow.clearAnimation();
                    arrow.startAnimation(rotateUp);
                    hintText.setText(StringIds.xlistview_header_hint_ready);
                }
                break;

            case 2:
                hintText.setText(StringIds.xlistview_header_hint_loading);
                break;
        }

        state = _state;
    }

    public void setVisiableHeight(int height)
    {
        // Negative heights, as from dragging up past closed, clamp to 0: -20 becomes 0.
        if (height < 0) height = 0;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }
}
