/*
 * Shows a grid of teaching-week numbers for choosing custom course weeks. weekSelection maps week
 * numbers 1..n to a Boolean flag. Grid position p shows week p + 1, with the theme accent color as
 * background when selected and white otherwise.
 */
package org.norveria.dean.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

import org.norveria.frame.R;

/**
 * FileName: CustomCourseWeeksAdapter.java
 * <p>
 * 功能描述：自定义课程GridView显示适配器
 */
public class CustomCourseWeeksAdapter extends BaseAdapter {

    /**
     * Keys must run contiguously from 1 to size(), because getCount uses the size and getView
     * looks up position + 1.
     */
    private Map<Integer, Object> weekSelection;
    private Context context;

    public CustomCourseWeeksAdapter(Context context, Map<Integer, Object> weekSelection) {
        this.context = context;
        this.weekSelection = weekSelection;
    }

    @Override
    public int getCount() {
        return weekSelection.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dean_custom_course_select_week_item, null);
            holder = new ViewHolder();
            holder.weekView = (TextView) convertView.findViewById(R.id.item_week);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 reads key 1. A missing key yields null, which throws when unboxed to boolean.
        boolean isSelected = (boolean) weekSelection.get(position + 1);
        if (isSelected) {
            TypedValue value = new TypedValue();
            // Resolving with resolveRefs set to true leaves the final color value in value.data.
            context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
            holder.weekView.setBackgroundColor(value.data);
        } else {
            holder.weekView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // Labels are 1-based, so position 4 shows "5".
        holder.weekView.setText((position + 1) + "");
        return convertView;
    }

    class ViewHolder {
        TextView weekView;
    }
}
