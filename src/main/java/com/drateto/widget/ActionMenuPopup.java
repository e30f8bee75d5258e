/*
 * Shows a popup anchored to a view, laid out either as a list of adapter rows or as a row of
 * buttons, with the other container hidden. Construction inflates the content and reads the screen
 * size. show then turns the anchor into a screen rectangle and lets measureAndPosition choose
 * above or below through setWidgetSpecs. It then picks an animation by horizontal position and
 * attaches click handlers last. Taps are passed to the MenuListener, so setMenuListener must be
 * called before the user can tap.
 */
package com.drateto.widget;

import com.drateto.function.StyleIds;
import com.drateto.function.LayoutIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ActionMenuPopup extends PopupWindow
{
    private ListView listView;
    private LinearLayout buttonLayout;
    private final int[] anchorLocation = new int[2];
    private final Rect anchorRect = new Rect();

    private TextView[] itemViews;
    private View cancelView;
    private int screenWidth;
    private int screenHeight;

    private boolean above;
    private boolean listMode;
    private boolean gridMode;
    /**
     * Bit 0x0002 is set by setWidgetSpecs and checked by show after measuring. Nothing here clears
     * it, so it stays set for later shows.
     */
    private int specFlags;

    private boolean showing;
    private boolean useWindowLocation;
    private boolean initialized;

    private Context context;
    private MenuListener menuListener;
    private int selectedPosition;

    private int offset;

    public static interface MenuListener
    {
        public void onItemSelected(ActionMenuPopup transformer, int position);
    }

    /**
     * The mode flag must be set before initViews, which uses it to pick the visible container.
     * Focusable and outside-touchable, together with the background set in show, let a touch
     * outside the popup dismiss it.
     */
    public ActionMenuPopup(Context context, boolean listMode)
    {
        super(context);

        if (listMode) this.listMode = true;
        else 		  this.gridMode = true;

        this.context = context;

        initViews();

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    /**
     * Inflates every row afresh and measures it with no width limit, then adds half of the widest
     * width: a widest row of 200 px gives 300. An empty adapter gives 0.
     */
    private int measureContentWidth(ListView listView)
    {
        int totalWidth = 0;
        for (int i=0; i<listView.getCount(); i++)
        {
            View temp = listView.getAdapter().getView(i, null, listView);
            temp.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            if (totalWidth < temp.getMeasuredWidth()) totalWidth = temp.getMeasuredWidth();
        }
        totalWidth+=totalWidth/2;

        return totalWidth;
    }

    private void initViews()
    {
        setContentLayout(LayoutIds.action_menu_list);
        this.initialized = true;
        this.selectedPosition = 0;

        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Read once here. These values drive both the above/below choice and the animation choice.
        screenWidth  = manager.getDefaultDisplay().getWidth();
        screenHeight = manager.getDefaultDisplay().getHeight();

        cancelView = null;
        useWindowLocation = false;

        listView  = (ListView) getContentView().findViewById(WidgetResourceIds.action_menu_listview1);
        buttonLayout = (LinearLayout) getContentView().findViewById(WidgetResourceIds.action_menu_linearlayout);

        if(listMode)
        {
        	listView.setVisibility(View.VISIBLE);
        	buttonLayout.setVisibility(View.GONE);
        }
        else if(gridMode)
        {
        	listView.setVisibility(View.GONE);
        	buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the screen into quarters by the anchor's horizontal center. On a 1080 px screen, a
     * center at or left of 270 picks the left animation, at or right of 810 the right one, and
     * anything between the center one. The above flag picks the pop-up variant over the pop-down
     * one.
     */
    private void updateAnimationStyle()
    {
        int screenWidth = this.screenWidth;
        boolean onTop = above;
        int anchorCenter = anchorRect.centerX();

        if (anchorCenter <= screenWidth / 4)
        {
            setAnimationStyle(onTop ? StyleIds.Drateto_Animation_PopUp_Left : StyleIds.Drateto_Animation_PopDown_Left);
        }
        else if (anchorCenter >= screenWidth * 3 / 4)
        {
            setAnimationStyle(onTop ? StyleIds.Drateto_Animation_PopUp_Right : StyleIds.Drateto_Animation_PopDown_Right);
        }
        else
        {
            setAnimationStyle(onTop ? StyleIds.Drateto_Animation_PopUp_Center : StyleIds.Drateto_Animation_PopDown_Center);
        }
    }

    /**
     * Runs on every show, so handlers are set again each time. menuListener is used without a null
     * check and must be set before any tap.
     */
    private void bindListeners()
    {
        if (listMode)
        {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    menuListener.onItemSelected(ActionMenuPopup.this, position);
                }
            });
        }
        else
        {
            if (gridMode)
            {
                for (int i=0; itemViews != null && i<itemViews.length; i++)
                {
                    final int position = i;
                    itemViews[i].setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Reports the tapped view's id rather than its index in itemViews.
                            menuListener.onItemSelected(ActionMenuPopup.this, itemViews[position].getId());
                        }
                    });
                }
                return;
            }

            if (cancelView != null)
            {
                cancelView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A cancel tap is reported as position -1.
                        menuListener.onItemSelected(ActionMenuPopup.this, -1);
                    }
                });
            }
        }
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    protected int getScreenHeight()
    {
        return screenHeight;
    }

    protected int getScreenWidth()
    {
        return screenWidth;
    }

    /**
     * Measures the content at full screen width and unbounded height to get its natural height,
     * then opens on the side of the anchor with more room. On a 1920 px tall screen, an anchor
     * spanning y 1500 to 1600 has 1500 px above and 320 below, so a 400 px menu opens above at
     * 1500 - 400 + arrowOffset. Equal room opens below. An override must call setWidgetSpecs or
     * show throws.
     */
    protected void measureAndPosition(Rect anchorRect, View contentView)
    {
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int preferredHeight = contentView.getMeasuredHeight();
        // The selected position serves as a vertical nudge: it is added when opening above and
        // subtracted when opening below.
        int arrowOffset = getSelectedPosition();

        // find the best place to put the popup window
        int offset = 0;
        boolean above = (anchorRect.top > getScreenHeight() - anchorRect.bottom);
        if (above) offset = anchorRect.top - preferredHeight + arrowOffset;
        else 	   offset = anchorRect.bottom - arrowOffset;

        setWidgetSpecs(offset, above);
    }

    /**
     * Width is fixed from the rows present at this call; later adapter changes do not resize the
     * popup.
     */
    public void setListAdapter(ListAdapter adapter)
    {
        listView.setAdapter(adapter);
        setWidth(measureContentWidth(listView));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        listMode = true;
    }

    /**
     * The inflated layout must contain both the list and the button container, since visibility is
     * set on them without null checks.
     */
    public void setContentLayout(int resource)
    {
        View contentView = LayoutInflater.from(context).inflate(resource, null);
        setContentView(contentView);

        listView = (ListView)contentView.findViewById(WidgetResourceIds.action_menu_listview1);
        buttonLayout = (LinearLayout)contentView.findViewById(WidgetResourceIds.action_menu_linearlayout);

        if(listMode)
        {
        	listView.setVisibility(View.VISIBLE);
        	buttonLayout.setVisibility(View.GONE);
        }
        else if(gridMode)
        {
        	listView.setVisibility(View.GONE);
        	buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setMenuListener(MenuListener menuListener)
    {
        this.menuListener = menuListener;
    }

    protected void setWidgetSpecs(int offset, boolean above)
    {
        this.offset = offset;
        this.above = above;
        specFlags |= 0x0002; // second bit mask
    }

    /**
     * Show the popup menu
     */
    public void show(View anchor)
    {
        View contentView = getContentView();
        if (contentView == null)
        {
            throw new IllegalStateException("You need to set the content view using the setContentView method");
        }

        // A PopupWindow needs a background to dismiss on an outside touch; a transparent one meets
        // that while drawing nothing.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (!useWindowLocation)
        {
            anchor.getLocationOnScreen(anchorLocation);

            // set the anchor rect
            anchorRect.set(anchorLocation[0], anchorLocation[1],
                    anchorLocation[0] + anchor.getWidth(),
                    anchorLocation[1] + anchor.getHeight());

            // call measureAndPosition to pre-compute specs
            measureAndPosition(anchorRect, contentView);

            if ((specFlags & 0x0002) != 0x0002)
            {
                throw new IllegalStateException("onMeasureAndLayout() did not set the widget specification by calling setWidgetSpecs()");
            }

        }

        // Must follow positioning, since it reads above and anchorRect as set there.
        updateAnimationStyle();

        if (!useWindowLocation)
        {
            showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, anchorRect.left, offset);
        }
        else
        {
            int[] location = new int[2];
            // In this mode the popup opens at the anchor's top-left corner within its window,
            // skipping measurement and the above/below choice.
            anchor.getLocationInWindow(location);

            showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
        }
        showing = true;
        bindListeners();
    }
}
