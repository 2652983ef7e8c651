/*
 * GridView that measures itself at the height of all its rows instead of a scrolling viewport.
 */
package org.norveria.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Description:
 * 自定义GridView，以最大可用高度测量，使其展开显示全部内容
 */
public class MyGridView extends GridView {

    /**
     * @see GridView
     */
    public MyGridView(Context context) {
        super(context);
    }

    /**
     * @see GridView
     */
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see GridView
     */
    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is AT_MOST a huge size; MAX_VALUE is shifted right by two because a
        // measure spec keeps its mode in the top two bits, leaving 30 bits for the size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
