/*
 * Stand-in for androidx.percentlayout (no registry here serves it): the percentages of a child's size and
 * margins, applied to the parent's measured size.
 */
package androidx.percentlayout.widget;

import android.view.ViewGroup;

public class PercentLayoutHelper {
    /** A child's size and margins as fractions of its parent's; negative means not set. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;

        void apply(ViewGroup.MarginLayoutParams params, int parentWidth, int parentHeight) {
            if (widthPercent >= 0) params.width = Math.round(parentWidth * widthPercent);
            if (heightPercent >= 0) params.height = Math.round(parentHeight * heightPercent);
            if (leftMarginPercent >= 0) params.leftMargin = Math.round(parentWidth * leftMarginPercent);
            if (topMarginPercent >= 0) params.topMargin = Math.round(parentHeight * topMarginPercent);
            if (rightMarginPercent >= 0) params.rightMargin = Math.round(parentWidth * rightMarginPercent);
            if (bottomMarginPercent >= 0) params.bottomMargin = Math.round(parentHeight * bottomMarginPercent);
        }
    }
}
