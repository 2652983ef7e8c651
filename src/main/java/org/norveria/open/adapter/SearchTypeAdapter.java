/*
 * Fills the course-category grid with one category name per cell. Each category's type code serves
 * as its item id.
 */
package org.norveria.open.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.norveria.frame.R;
import org.norveria.open.util.CourseType;

/**
 * 全部课程的分类表格: 每项是一个 LinearLayout, 其第一个子 View 是显示分类名的 TextView
 */
public class SearchTypeAdapter extends BaseAdapter {

    private Context context;
    private List<CourseType> types;

    public SearchTypeAdapter(Context context, List<CourseType> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An item click handler's id argument is therefore the category code, not the position.
        return types.get(position).getTypeCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, and only the name text is rewritten.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.open_search_type_item, parent, false);
        ((TextView) convertView.findViewById(R.id.type_name)).setText(types.get(position).getTypeName());
        return convertView;
    }
}
