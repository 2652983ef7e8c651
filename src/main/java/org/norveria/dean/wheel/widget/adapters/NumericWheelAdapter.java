/*
 * Wheel adapter that shows index i as the text of minValue + i, using a fixed row layout.
 */
package org.norveria.dean.wheel.widget.adapters;

import android.content.Context;

import org.norveria.frame.R;

/**
 * 从 minValue 到 maxValue 的数字滚轮适配器
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, R.layout.dean_custom_course_textview, R.id.item_name);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // The count is inclusive: 1 to 12 gives 12 items, and equal bounds give one.
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Example: minValue 8 and index 3 give "11".
        return String.valueOf(minValue + index);
    }
}
