/*
 * Feeds a wheel widget from a fixed string array of section labels. The item count is the array
 * length, and the text at an index is the matching array element.
 */
package org.norveria.dean.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.norveria.dean.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * FileName: CourseSectionWheelAdapter.java
 * <p>
 * 功能描述：课程节数滚轮适配器
 */
public class CourseSectionWheelAdapter extends AbstractWheelTextAdapter {

    private String[] sections;

    public CourseSectionWheelAdapter(Context context, String[] sections, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
        this.sections = sections;
    }

    @Override
    public View getItem(int index, View view, ViewGroup viewGroup) {
        // Delegates unchanged to the base class, which builds the view from the item and text
        // resources given to the constructor.
        return super.getItem(index, view, viewGroup);
    }

    @Override
    public int getItemsCount() {
        return sections.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // index must lie between 0 and sections.length - 1.
        return sections[index];
    }
}
