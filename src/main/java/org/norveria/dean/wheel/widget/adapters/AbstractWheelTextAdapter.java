/*
 * Base for wheel adapters: subclasses supply an item count and the text for each index. getItem
 * turns any index into a row, writing the text, or a blank for an index outside 0 to count - 1.
 */
package org.norveria.dean.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字项目适配器: 以 itemResource 布局显示每一项, 文字写入其中 id 为 itemTextResource 的
 * TextView. 滚轮两端超出范围的位置显示空白项
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View cachedView, ViewGroup parent) {
        // A cachedView that is passed in is reused as it is. Otherwise a new row is inflated
        // without attaching it, leaving the caller to add it to the parent.
        View view = cachedView != null ? cachedView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView text = (TextView) view.findViewById(itemTextResource);
        // Out-of-range indexes get empty text without calling getItemText, which is how WheelView
        // pads above the first item and below the last.
        text.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
        return view;
    }
}
