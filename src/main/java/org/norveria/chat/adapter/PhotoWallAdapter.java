/*
 * Feeds the photo wall grid. Each cell loads one image path through SDCardImageLoader and has a
 * checkbox. Checked cells are recorded by grid position in selectedItems, which callers read with
 * getSelectedItems and reset with clearSelection. The record is by position, not by path, so it
 * lines up with imagePaths only while that list stays unchanged.
 */
package org.norveria.chat.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.ArrayList;

import org.norveria.chat.util.ScreenUtils;
import org.norveria.chat.util.SDCardImageLoader;
import org.norveria.frame.R;

/**
 * 图片墙: 每格显示一张图片, 其勾选框选中或取消该图片 (按格的位置记录)
 */
public class PhotoWallAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> imagePaths;
    /**
     * Holds only checked positions, each mapped to true; unchecking deletes the key, so size()
     * counts the checked cells.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private SDCardImageLoader loader = new SDCardImageLoader(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());

    public PhotoWallAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        // A null path list shows an empty grid instead of failing.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.chat_photo_wall_item, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.photo_wall_item_photo);
        CheckBox check = (CheckBox) view.findViewById(R.id.photo_wall_item_cb);
        String path = imagePaths.get(position);
        // The view is tagged with its current path before loading, so the ImageView carries the
        // path it should now show.
        image.setTag(path);
        loader.displayImage(true, position, 100, path, image);
        // The listener is removed before setChecked. A recycled checkbox still has the listener of
        // its old position, and setting the state would otherwise write that old position into
        // selectedItems.
        check.setOnCheckedChangeListener(null);
        check.setChecked(selectedItems.get(position));
        // A new listener captures this call's position, so later taps update the cell now shown.
        // For example, tapping cell 5 on and off adds and then deletes key 5.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked)
                    selectedItems.put(position, true);
                else
                    selectedItems.delete(position);
            }
        });
        return view;
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }
}
