/*
 * Displays a title bar whose centre title can be dragged sideways: releasing it far enough from
 * the centre reports a slide left or right, and a tap toggles a selected state. initViews inflates
 * the layout and finds its parts by tag, tolerating missing images or text. The title's touch
 * listener feeds a GestureDetector whose down, scroll and tap callbacks drive setDownX, slideTitle
 * and toggleSelected, while up, cancel and outside events call settleSlide. The title's position
 * is stored as its left margin, first centred by onMeasure and returned to the centre by
 * settleSlide. The selected flag decides the backgrounds, list icon, arrow visibility and text
 * colour.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.DrawableIds;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A title view whose name can be slid left or right and tapped to toggle its selection.
 */
public class SlidingView extends RelativeLayout
{

    private Context context;
    /**
     * Found by the tag "ViewName"; its RelativeLayout left margin is the slide position.
     */
    private View titleView;
    private ImageView listImage;
    private ImageView leftImage;
    private ImageView rightImage;
    private DratetoTextView nameText;
    /**
     * Starts false and is flipped only by toggleSelected. Selected means black text and hidden
     * arrows; unselected means white text and visible arrows.
     */
    private boolean selected = false;
    /**
     * Limits onMeasure's margin setup to the first pass, so later measures do not undo a drag.
     */
    private boolean measured = false;

    private GestureDetector gestureDetector;
    /**
     * The last x seen. slideTitle moves the title by the distance from it and then stores the new
     * x, so each scroll event applies only the newest movement.
     */
    private float downX;

    private SlidingViewListener listener;

    /**
     * When false, the touch listener returns false and no gesture, slide or settle is processed.
     */
    private boolean slidingEnabled = true;


    /**
     * The arrow clicks and settleSlide call the slide callbacks, and toggleSelected calls
     * onSelectionChanged after updating the visuals.
     */
    public interface SlidingViewListener
    {
        public void onSlideLeft();


        public void onSlideRight();


        public void onSelectionChanged(boolean selected);
    }


    /**
     * The class define a gesture event handler, includes down, scroll and single tap events.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {

            setDownX(e.getX());

            // Returning true for the down event makes the touch listener claim the gesture, so the
            // later move and up events arrive.
            return true;
        }


        @Override
        public boolean onScroll(
                MotionEvent e1,
                MotionEvent e2,
                float distanceX,
                float distanceY)
        {

            // Only the current point is used; the detector's distances are ignored because
            // slideTitle keeps its own delta through downX.
            slideTitle(e2.getX(), e2.getY());

            return true;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {

            // This fires only once the double-tap timeout has passed without a second tap, so the
            // toggle comes slightly after the finger lifts.
            toggleSelected();

            return true;
        }
    }


    public SlidingView(Context context, AttributeSet attr)
    {
        super(context, attr);
        this.context = context;

        initViews();
    }


    private void initViews()
    {
        // A merge layout, so its children become direct children of this RelativeLayout.
        LayoutInflater.from(context).inflate(LayoutIds.merge_sliding_view, this);

        setBackgroundResource(DrawableIds.img_bg_title);

        titleView = findViewWithTag("ViewName");
        titleView.setContentDescription("ViewName");
        // findViewWithTag returns null when the tag is missing, and the following call then
        // throws; the catch leaves the field null, and later code checks for that. The finally
        // block applies the initial selection state to any part that was found.
        try
        {
            listImage = (ImageView) findViewWithTag("ImageList");
            listImage.setContentDescription("ImageList");
        }
        catch (NullPointerException npe)
        {
            listImage = null;
        }
        finally
        {
            if (listImage != null)
            {
                listImage.setImageResource(selected ? DrawableIds.icon_list_v_selected
                        : DrawableIds.icon_list_v_normal);
            }
        }

        try
        {
            leftImage = (ImageView) findViewWithTag("ImageLeft");
            leftImage.setContentDescription("ImageLeft");
        }
        catch (NullPointerException npe)
        {
            leftImage = null;
        }
        finally
        {
            if (leftImage != null)
            {
                leftImage.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (listener != null)
                        {
                            listener.onSlideLeft();
                        }
                    }
                });
                leftImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            }
        }

        try
        {
            rightImage = (ImageView) findViewWithTag("ImageRight");
            rightImage.setContentDescription("ImageRight");
        }
        catch (NullPointerException npe)
        {
            rightImage = null;
        }
        finally
        {
            if (rightImage != null)
            {
                rightImage.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (listener != null)
                        {
                            listener.onSlideRight();
                        }
                    }
                });
                rightImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            }
        }

        try
        {
            nameText = (DratetoTextView) findViewWithTag("TextName");
            nameText.setContentDescription("TextName");
        }
        catch (NullPointerException npe)
        {
            nameText = null;
        }
        finally
        {
            if (nameText != null)
            {
                nameText.setTextColor(selected ? 0xFF000000 : 0xFFFFFFFF);
                nameText.setGravity(Gravity.CENTER);
                // The dimension is already in pixels, so it is applied as PX.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                        DimenResources.actionbar_stock_name_text_size));
            }
        }

        gestureDetector = new GestureDetector(context, new GestureHandler());

        if (titleView != null)
        {
            titleView.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {

                    // Release events settle the title before the detector sees them, so a plain
                    // tap also re-centres the title.
                    if (slidingEnabled)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                settleSlide();
                                break;
                        }

                        return gestureDetector.onTouchEvent(event);
                    }
                    else
                    {
                        return false;
                    }
                }
            });
        }
    }


    /**
     * Enables or disables sliding of the title.
     */
    public void setEnableSliding(boolean enableSliding)
    {
        this.slidingEnabled = enableSliding;
        if (slidingEnabled)
        {
            titleView.setBackgroundResource(selected ? DrawableIds.img_btn_title_selected
                    : DrawableIds.img_btn_title_normal);
            if (listImage != null)
            {
                listImage.setVisibility(View.VISIBLE);
            }
            if (leftImage != null)
            {
                leftImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            }
            if (rightImage != null)
            {
                rightImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            }
        }
        else
        {
            titleView.setBackgroundResource(0);
            if (listImage != null)
            {
                listImage.setVisibility(View.INVISIBLE);
            }
            if (leftImage != null)
            {
                leftImage.setVisibility(View.INVISIBLE);
            }
            if (rightImage != null)
            {
                rightImage.setVisibility(View.INVISIBLE);
            }
        }

    }


    /**
     * Same as setEnableSliding, except that disabling also clears this view's own background from
     * initViews, and enabling again does not restore it.
     */
    public void setSmartEnableSliding(boolean enableSliding)
    {
        this.slidingEnabled = enableSliding;
        if (slidingEnabled)
        {
            titleView.setBackgroundResource(selected ? DrawableIds.img_btn_title_selected
                    : DrawableIds.img_btn_title_normal);
            if (listImage != null)
            {
                listImage.setVisibility(View.VISIBLE);
            }
            if (leftImage != null)
            {
                leftImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            }
            if (rightImage != null)
            {
                rightImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            }
        }
        else
        {
            setBackgroundResource(0);
            titleView.setBackgroundResource(0);
            if (listImage != null)
            {
                listImage.setVisibility(View.INVISIBLE);
            }
            if (leftImage != null)
            {
                leftImage.setVisibility(View.INVISIBLE);
            }
            if (rightImage != null)
            {
                rightImage.setVisibility(View.INVISIBLE);
            }
        }
    }


    public void setOnSlidingViewListener(SlidingViewListener newListener)
    {
        listener = newListener;
    }


    /**
     * Set the text name on the sliding view.
     */
    public void setTextName(String text)
    {
        // The colour is reapplied so that new text matches the current selection.
        if (nameText != null)
        {
            nameText.setText(text);
            nameText.setTextColor(selected ? 0xFF000000 : 0xFFFFFFFF);
            nameText.invalidate();
        }
    }


    /**
     * Set the x value when hit event.
     */
    public void setDownX(float downX)
    {

        this.downX = downX;
    }


    /**
     * Slide the title according to the coordinate (x,y) when the gesture happens.
     * */
    public void slideTitle(float x, float y)
    {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        View titleView = findViewWithTag("ViewName");
        if (titleView == null)
        {
            return;
        }

        RelativeLayout.LayoutParams titleParams =
                (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        if (titleParams == null)
        {
            return;
        }

        float offsetValue = 0.0f;
        int maxLeftMargin = (int) (getWidth() - 150.0f * displayMetrics.density);
        if (x > downX && titleParams.leftMargin < maxLeftMargin)
        // right sliding
        {
            offsetValue = x - downX;

            titleParams.leftMargin += (int) offsetValue;
            if (titleParams.leftMargin > maxLeftMargin)
        	{
                titleParams.leftMargin = maxLeftMargin;
        	}
        	titleView.setLayoutParams(titleParams);
        }
        else if (x < downX && titleParams.leftMargin > 0)
        // left sliding
        {
            offsetValue = downX - x;

            titleParams.leftMargin -= (int) offsetValue;
            if (titleParams.leftMargin < 0)
        	{
                titleParams.leftMargin = 0;
        	}
        	titleView.setLayoutParams(titleParams);
        }

        downX = x;

    }


    /**
     * Notify the listener when the title was slid far enough, then move the title back to the centre.
     * * */
    public void settleSlide()
    {

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        RelativeLayout.LayoutParams titleParams =
                (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        int centeredLeftMargin = (int) (getWidth() - 158 * dm.density) / 2;

        int offsetLeft = titleParams.leftMargin - centeredLeftMargin;
        // slide to right
        if (offsetLeft > 0 && offsetLeft > 10 * dm.density)
        {
            if (listener != null)
            {
                listener.onSlideRight();
            }
        }
        // slide to left
        else if (offsetLeft < 0 && Math.abs(offsetLeft) > 10 * dm.density)
        {
            if (listener != null)
            {
                listener.onSlideLeft();
            }
        }

        titleParams.leftMargin = centeredLeftMargin;

        titleView.setLayoutParams(titleParams);
    }


    /**
     * Toggle the title text color and background, which according to the selection state.
     */
    public void toggleSelected()
    {
        selected = !selected;

        if (titleView != null)
        {
            titleView.setBackgroundResource(selected ? DrawableIds.img_btn_title_selected
                    : DrawableIds.img_btn_title_normal);
        }

        if (listImage != null)
        {
            listImage.setImageResource(selected ? DrawableIds.icon_list_v_selected
                    : DrawableIds.icon_list_v_normal);
        }

        if (leftImage != null)
        {
            leftImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
        }

        if (rightImage != null)
        {
            rightImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
        }

        if (nameText != null)
        {
            nameText.setTextColor(selected ? 0xFF000000 : 0xFFFFFFFF);
            nameText.invalidate();
        }

        if (listener != null)
        {
            listener.onSelectionChanged(selected);
        }

    }


    /**
     * According to the size calculated by the measure specifications, SlidingView will display
     * itself with adjustment.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!measured)
        {
            measured = true;

            int minWidth = 200;
            int newWidth = View.MeasureSpec.getSize(widthMeasureSpec);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            RelativeLayout.LayoutParams titleParams =
                    (RelativeLayout.LayoutParams) titleView.getLayoutParams();

            if (newWidth < (minWidth * dm.density))
            {
                setMeasuredDimension((int) (minWidth * dm.density),
                        View.MeasureSpec.getSize(heightMeasureSpec));

                if (titleView != null && titleParams != null)
                {
                    titleParams.leftMargin = ((int) (50 * dm.density)) / 2;
                    titleView.setLayoutParams(titleParams);
                }
            }
            else
            {

                if (titleView != null && titleParams != null)
                {
                    titleParams.leftMargin = (newWidth - ((int) (158 * dm.density))) / 2;
                    titleView.setLayoutParams(titleParams);
                }

            }
        }
    }

}
