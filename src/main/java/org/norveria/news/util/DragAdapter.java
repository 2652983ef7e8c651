/*
 * Shows a list of channel names as coloured tiles and lets callers reorder them. getView builds
 * each tile from the channels list. swapItems exchanges two entries in that same list and then
 * tells the attached view to redraw.
 */
package org.norveria.news.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.norveria.frame.R;

public class DragAdapter extends BaseAdapter {
    private Context context;
    //频道列表
    private List<String> channels;
    /**
     * Holds only the text view of the tile built most recently.
     */
    private TextView nameView;

    public DragAdapter(Context context, List<String> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        int[] colors = {
                context.getResources().getColor(R.color.pale_violet_red),
                context.getResources().getColor(R.color.slate_blue),
                context.getResources().getColor(R.color.slate_grey),
                context.getResources().getColor(R.color.dark_cyan),
                context.getResources().getColor(R.color.dark_sea_green),
                context.getResources().getColor(R.color.dark_khaki),
                context.getResources().getColor(R.color.dark_goldenrod),
                context.getResources().getColor(R.color.tan),
                context.getResources().getColor(R.color.dark_orange),
                context.getResources().getColor(R.color.dark_grey),
        };
        // A new tile is inflated on every call; convertView is not reused.
        View convert = LayoutInflater.from(context).inflate(R.layout.news_custom_drag_item, null);
        nameView = (TextView) convert.findViewById(R.id.drag_name);
        nameView.setText(channels.get(i));
        // The ten colours repeat by position, so position 12 uses index 2, slate_grey.
        nameView.setBackgroundColor(colors[i % 10]);
        return convert;
    }

    /**
     * 互换位置
     */
    public void swapItems(int src, int dst) {
        Log.d("wxl", src + "--" + dst);
        // Example with [A, B, C], src 0 and dst 2: adding C at 0 and dropping index 1 gives [C, B,
        // C]; adding A at 2 and dropping index 3 gives [C, B, A]. Each add-then-remove pair
        // replaces one slot, so the list size is unchanged.
        Object dstItem = channels.get(dst);
        Object srcItem = channels.get(src);
        Log.d("wxl", srcItem + "========" + dstItem);
        channels.add(src, (String) dstItem);
        channels.remove(src + 1);
        channels.add(dst, (String) srcItem);
        channels.remove(dst + 1);
        notifyDataSetChanged();
    }
}
