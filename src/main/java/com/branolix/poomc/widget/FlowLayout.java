/*
 * Arranges visible children in rows. onMeasure measures each child with its margins and wraps to a
 * new row when the next one would pass the inner width. onLayout repeats the same walk to place
 * the children, so both passes must wrap at the same points. Children marked GONE take no space in
 * either pass. The measured size is the widest row and the sum of row heights, plus padding.
 */
package com.branolix.poomc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, starting a new row when one does not fit; margins count.
 * Children are added with MarginLayoutParams. */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row limit leaves out padding. x and y count from the inner top-left corner, and
        // rowHeight holds the tallest margin box of the current row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Every child must carry MarginLayoutParams, as the cast below also needs; other
            // params make these calls throw.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // With maxWidth 300 and boxes 120, 120 and 120 wide, the first two fill x to 240. The
            // third gives 240 + 120 > 300, so it opens a row at y plus the tallest box so far. The
            // x > 0 test puts an over-wide child alone on its row instead of leaving an empty one.
            if (x > 0 && x + cw > maxWidth) {
                y += rowHeight;
                x = rowHeight = 0;
            }
            x += cw;
            rowHeight = Math.max(rowHeight, ch);
            width = Math.max(width, x);
        }
        // The last row is still open after the loop, so its height is added here. resolveSize then
        // fits both totals to the parent's constraints.
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given rather than the measure spec, together with the children's
        // measured sizes from onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (x > 0 && x + cw > maxWidth) {
                y += rowHeight;
                x = rowHeight = 0;
            }
            // Margins shift the child inside its box, while the whole box width cw is what
            // advances x.
            int left = getPaddingLeft() + x + lp.leftMargin, top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += cw;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }
}
