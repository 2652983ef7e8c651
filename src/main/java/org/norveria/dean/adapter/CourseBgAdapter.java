/*
 * Backs a grid of timetable background choices. Each item is a map that holds a drawable name and
 * a selection flag. At bind time the name is resolved to a drawable id, and only selected items
 * show the check overlay.
 */
package org.norveria.dean.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import org.norveria.frame.R;

/**
 * <p>
 * 功能描述：课表背景适配器
 * </p>
 */
public class CourseBgAdapter extends BaseAdapter {

    /**
     * Keys of every item map. KEY_IS_SELECT must hold a Boolean, because a missing value fails
     * when unboxed. KEY_IMG_NAME must hold a drawable resource name.
     */
    public static final String KEY_IS_SELECT = "is_select";
    public static final String KEY_IMG_NAME = "img_name";
    private Context context;
    private List<Map<String, Object>> items;

    public CourseBgAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no item object or id, so callers read the items list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dean_course_bg_item, null);
            holder = new ViewHolder();
            holder.bgImage = (ImageView) convertView.findViewById(R.id.item_bg);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.item_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = (String) items.get(position).get(KEY_IMG_NAME);
        // getIdentifier returns 0 when no drawable with that name exists in this package.
        int drawId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        boolean isSelect = (boolean) items.get(position).get(KEY_IS_SELECT);
        holder.bgImage.setImageResource(drawId);
        if (isSelect) {
            holder.selectedImage.setImageResource(R.drawable.ic_week_course_bg_selected);
            // 复用的视图可能之前被隐藏
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            // Recycled views may still show a check from an earlier item, so unselected items hide
            // the overlay explicitly.
            holder.selectedImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView bgImage;
        ImageView selectedImage;
    }
}
