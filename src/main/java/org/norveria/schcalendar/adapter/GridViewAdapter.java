/*
 * Supplies the activity's flat list of cell maps to an eight-column GridView. Each cell is one
 * recycled TextView that shows the map's "text" value. The view's position alone chooses its
 * colours: column 0 is styled as the week label, columns 6 and 7 as the last two days, and all
 * others alike. Cell height stays at its default until setItemHeight gives a measured value, and
 * width is one eighth of the screen.
 */
package org.norveria.schcalendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.norveria.frame.R;

/**
 * Grid适配器
 */
public class GridViewAdapter extends BaseAdapter {

    /**
     * This is the same list object the activity built; nothing here copies it.
     */
    private ArrayList<Map<String,Object>> items;
    private Context context;
    //每个Item的高度
    private int itemHeight;

    public GridViewAdapter(ArrayList<Map<String,Object>> items,Context context,int itemHeight){
        this.items=items;
        this.context=context;
        this.itemHeight=itemHeight;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view keeps its ViewHolder in its tag, so findViewById runs only for newly
        // inflated cells.
        if (view==null){
            view=LayoutInflater.from(context).inflate(R.layout.sc_gridview_item,null);
            holder=new ViewHolder();
            holder.textView=(TextView)view.findViewById(R.id.data_text);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }

        // Day cells hold Integer values, and a 0 from an empty day slot prints as "0", so that
        // text is shown blank.
        if (items.get(i).get("text").toString().equals("0")){
            holder.textView.setText("");
        }else {
            holder.textView.setText(items.get(i).get("text").toString());
        }


        // Zero means the activity has not measured the grid yet, so the inflated layout's own size
        // is kept.
        if (itemHeight!=0){
            // A screen 1080 px wide gives cells 135 px wide, eight to a row.
            int itemWidth=context.getResources().getDisplayMetrics().widthPixels/8;
            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth,itemHeight));
    }

        // i % 8 is the column, so (i+1) % 8 is 1 for column 0, 7 for column 6 and 0 for column 7.
        // For example, i = 8 gives 1, the first cell of the second row, and i = 15 gives 0, the
        // last cell of that row.
        switch ((i+1)%8){
            case 0:
                holder.textView.setBackgroundColor(Color.WHITE);
                holder.textView.setTextColor(0xFFFF5722);
                holder.textView.setTextSize(15);
                break;
            case 7:
                holder.textView.setBackgroundColor(Color.WHITE);
                holder.textView.setTextColor(0xFFFF5722);
                holder.textView.setTextSize(15);
                break;
            case 1:
                holder.textView.setBackgroundColor(0xFFB2DFDB);
                holder.textView.setTextSize(16);
                holder.textView.setTextColor(0xFF9E9E9E);
                break;
            default:
                holder.textView.setBackgroundColor(Color.WHITE);
                holder.textView.setTextColor(0xFF616161);
                holder.textView.setTextSize(15);
                break;
        }
        return view;
    }

    public void setItemHeight(int itemHeight){
        this.itemHeight=itemHeight;
        // Makes the grid call getView again so that existing cells take the new height.
        notifyDataSetChanged();
    }

    class ViewHolder{
        TextView textView;
    }
}
