/*
 * Arranges visible children in a grid of fixed-width cells. onMeasure derives the column count
 * from the available width and the item width, measures each child at exactly that width, and sums
 * the row heights. onLayout reuses that column count to place the children with equal gaps between
 * and around the cells. GONE children take no cell in either pass.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows of equal cells: as many columns of the item width as fit, with the
 * spare width shared as equal gaps; rows are as tall as their tallest child.
 */
public class SmartGridLayout extends ViewGroup {

    private int _itemWidth;
    /**
     * Written by onMeasure and read by onLayout, so layout uses the count from the last measure
     * pass.
     */
    private int _columns = 1;

    public SmartGridLayout(Context context) {
        super(context);
    }

    public SmartGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param itemWidth the width of each cell, in pixels
     */
    public void setItemWidth(int itemWidth) {
        _itemWidth = itemWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        // The cell width is kept between 1 and the available width, so the division below never
        // divides by zero. With no item width set, one cell fills the row.
        int itemWidth = _itemWidth > 0 ? Math.min(_itemWidth, Math.max(available, 1)) : Math.max(available, 1);
        // For example, 1000 pixels available and an item width of 300 give 3 columns.
        _columns = Math.max(1, available / itemWidth);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);

        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The width is forced exactly; the height follows the child's layout params against
            // this view's height spec, with no padding deducted.
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column++;
            if (column == _columns) {
                height += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
        // Adds the height of the last, partly filled row.
        height += rowHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int top = getPaddingTop();
        int column = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            // With 1000 pixels available, 300-pixel children and 3 columns, the gap is
            // (1000-900)/4 = 25, giving offsets 25, 350 and 675.
            int gap = (available - childWidth * _columns) / (_columns + 1);
            int offset = gap + column * (childWidth + gap);
            // In RTL the same offset is counted from the right padding edge, so column 0 sits at
            // the right.
            int left = rtl ? r - l - getPaddingRight() - offset - childWidth : getPaddingLeft() + offset;
            child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column++;
            if (column == _columns) {
                top += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
    }
}
