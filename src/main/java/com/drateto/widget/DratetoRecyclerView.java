/*
 * RecyclerView that adds a divider under every item and holds an item-click listener for each
 * list. Each instance gets an inner DividerItemDecoration2 in its constructor. The decoration
 * reads the theme's listDivider drawable once. It reserves room after each child in getItemOffsets
 * and paints the drawable into that room in onDraw. The listener is only stored; the class hands
 * it back through getOnItemClickListener.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 包裝RecyclerView，保存 ItemClickListener 並加入底線
 */
public class DratetoRecyclerView extends RecyclerView {
    /**
     * Held per instance, so each list keeps its own listener.
     */
    private OnItemClickListener itemClickListener;

    public DratetoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The decoration is always vertical, even if the list is later given a horizontal layout
        // manager.
        addDivider(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Final, so subclasses cannot change which listener callers get back.
     */
    public final OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    private void addDivider(Context context) {
        addItemDecoration(new DividerItemDecoration2(context, RecyclerView.VERTICAL));
    }

    /**
     * Non-static inner class, so every decoration holds a reference to the DratetoRecyclerView
     * that built it.
     */
    public class DividerItemDecoration2 extends ItemDecoration {
        /**
         * A one-entry attribute array, so index 0 in the constructor's TypedArray is
         * android.R.attr.listDivider from the context's theme.
         */
        private final int[] attrs = new int[]{android.R.attr.listDivider};
        private Drawable divider;
        private int orientation;

        public DividerItemDecoration2(Context context, int orientation) {
            TypedArray a = context.obtainStyledAttributes(attrs);
            divider = a.getDrawable(0);
            // TypedArray instances are pooled and must be recycled after use; the drawable was
            // already taken out, so it stays usable.
            a.recycle();
            setOrientation(orientation);
        }

        /**
         * Accepts only RecyclerView.HORIZONTAL or VERTICAL; any other int throws before the field
         * changes, so orientation never holds an invalid value.
         */
        public void setOrientation(int orientation) {
            if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
                throw new IllegalArgumentException("invalid orientation");
            }
            this.orientation = orientation;
        }

        /**
         * Runs before the children are drawn. The lines land in the space that getItemOffsets kept
         * free, so no item covers them.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            if (orientation == RecyclerView.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        /**
         * Each line spans the list's inner width and starts just below a child's bottom margin.
         * Example: a child with bottom 100 and bottomMargin 4, and a 2px divider, gives a line
         * from y 104 to y 106.
         */
        public void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // Only attached children are visited, so lines are drawn for the rows on screen alone.
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        /**
         * Mirror of drawVertical: a full-height line just right of each child's right margin, as
         * wide as the divider.
         */
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            if (orientation == RecyclerView.VERTICAL) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
