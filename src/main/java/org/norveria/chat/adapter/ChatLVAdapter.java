package org.norveria.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedList;

import org.norveria.chat.util.ChatInfo;
import org.norveria.frame.R;

/**
 * 对话列表: 客服的回复在左, 自己的回复在右, 各显示名字、时间、内容和发送状态
 */
public class ChatLVAdapter extends BaseAdapter {

    private Context context;
    private LinkedList<ChatInfo> items;

    public ChatLVAdapter(Context context, LinkedList<ChatInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setList(LinkedList<ChatInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChatInfo info = items.get(position);
        if (view == null)
            view = LayoutInflater.from(context).inflate(info.type == 0
                    ? R.layout.chat_item_from : R.layout.chat_item_to, parent, false);
        ((TextView) view.findViewById(R.id.chat_item_name)).setText(info.name);
        ((TextView) view.findViewById(R.id.chat_item_time)).setText(info.time);
        ((TextView) view.findViewById(R.id.chat_item_content)).setText(info.content);
        ((TextView) view.findViewById(R.id.chat_item_state)).setText(info.type == 0 ? ""
                : context.getResources().getStringArray(R.array.chat_send_state)[info.sendState + 1]);
        return view;
    }
}
