/*
 * ViewGroup that places its visible children in rows. onMeasure walks them once to find the widest
 * row and the total height, and onLayout applies the same wrap rule to position them, so the two
 * loops must stay in step. The spacing between items and between rows comes from two dimension
 * resources, and GONE children take no space.
 */
package com.dalmebex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalmebex.R;

/**
 * Lays its children out left to right in rows that wrap at the layout's width.
 */
public class FlowLayout extends ViewGroup {
	private int horizontalSpacing, verticalSpacing;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.flowlayout_horizontal_padding);
		verticalSpacing = getResources().getDimensionPixelSize(R.dimen.flowlayout_vertical_padding);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit nothing wraps, so all children fall on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			// measureChild subtracts this layout's padding from the parent specs before measuring
			// the child.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > 0 test keeps the first item of a row on that row, so a child wider than
			// maxWidth still gets a row of its own.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			x += w + horizontalSpacing;
			// Trailing spacing is left out: items 40 and 60 wide with spacing 8 give x = 116 and
			// width 108.
			width = Math.max(width, x - horizontalSpacing);
			rowHeight = Math.max(rowHeight, h);
		}
		// resolveSize keeps the content size within an AT_MOST limit and takes an EXACTLY size as
		// given.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// x starts at the left padding and maxX is the width less the right padding, so x + w >
		// maxX is the same test as in onMeasure when the final width equals the measured size.
		int maxX = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxX) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			// Children keep their measured size, and shorter children sit at the top of their row.
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
