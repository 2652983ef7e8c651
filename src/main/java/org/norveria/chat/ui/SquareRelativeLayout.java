/*
 * RelativeLayout whose measured height is forced to equal its measured width, so it always lays
 * out as a square.
 */
package org.norveria.chat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a minimum of 0, getDefaultSize takes the spec size for AT_MOST and EXACTLY and 0
		// for UNSPECIFIED.
		int defaultWidth = getDefaultSize(0, widthMeasureSpec);
		int defaultHeight = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(defaultWidth, defaultHeight);
		// 以测得的宽度作为边长,保持正方形
		int measuredWidth = getMeasuredWidth();
		// Children are remeasured with the width as both sides, e.g. width 360 gives an exact 360
		// by 360 regardless of the height offered.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
