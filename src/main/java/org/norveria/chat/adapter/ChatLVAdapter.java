/*
 * Feeds the chat list with ChatInfo rows, picking one of two row layouts by each row's type. It
 * fills in name, time, text and send state. Each #[...]# tag in the message text is replaced by a
 * picture: a face image from the app assets, or a file on disk shrunk to about 120dp wide. Tags
 * whose picture cannot be loaded stay as plain text.
 */
package org.norveria.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.norveria.chat.util.ChatInfo;
import org.norveria.chat.util.ScreenUtils;
import org.norveria.frame.R;

/**
 * 对话列表: 客服的回复在左, 自己的回复在右, 各显示名字、时间、内容和发送状态.
 * 内容中的 "#[face/png/名字]#" 显示为表情, "#[图片路径]#" 显示为该图片
 */
public class ChatLVAdapter extends BaseAdapter {

    /**
     * The lazy +? ends each tag at its first "]#", so "#[a]# hi #[b]#" gives two tags, "a" and
     * "b", and not one tag running from the first "#[" to the last "]#".
     */
    private static final Pattern IMAGE_TAG = Pattern.compile("#\\[(.+?)\\]#");

    private Context context;
    private LinkedList<ChatInfo> items;

    public ChatLVAdapter(Context context, LinkedList<ChatInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Swaps the backing list only; the caller must still call notifyDataSetChanged to redraw.
     */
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
        // Row type 0 uses the incoming layout and any other value the outgoing one; the list keeps
        // a separate pool of recycled views for each type, so the type must be 0 or 1 to match
        // getViewTypeCount.
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChatInfo info = items.get(position);
        // A recycled view always comes from the pool of the same row type, so it already has the
        // right layout. The send-state text is read from the chat_send_state array at sendState +
        // 1, so a state of -1 reads entry 0. Incoming rows (type 0) show no state.
        if (view == null)
            view = LayoutInflater.from(context).inflate(info.type == 0
                    ? R.layout.chat_item_from : R.layout.chat_item_to, parent, false);
        ((TextView) view.findViewById(R.id.chat_item_name)).setText(info.name);
        ((TextView) view.findViewById(R.id.chat_item_time)).setText(info.time);
        ((TextView) view.findViewById(R.id.chat_item_content)).setText(withImages(info.content));
        ((TextView) view.findViewById(R.id.chat_item_state)).setText(info.type == 0 ? ""
                : context.getResources().getStringArray(R.array.chat_send_state)[info.sendState + 1]);
        return view;
    }

    CharSequence withImages(String content) {
        SpannableString text = new SpannableString(content);
        Matcher tag = IMAGE_TAG.matcher(content);
        // Each match that loads gets an ImageSpan over the whole tag, start to end, so the tag's
        // characters are drawn as the picture. A null picture leaves that tag as text.
        while (tag.find()) {
            Bitmap image = image(tag.group(1));
            if (image != null)
                text.setSpan(new ImageSpan(context, image), tag.start(), tag.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** 表情取自 assets, 图片按 120dp 宽缩小 */
    private Bitmap image(String name) {
        // Paths starting with face/png/ are opened from the APK assets. An IOException returns
        // null, so the tag stays as text.
        if (name.startsWith("face/png/")) {
            try (InputStream in = context.getAssets().open(name)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        // Anything else is a file path, decoded in two passes. The first pass fills outWidth
        // without allocating pixels; the second decodes at a reduced sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(name, options);
        // For example, if outWidth is 1000 and 120dp is 240px, 1000 / 240 = 4 gives a quarter-size
        // decode. A width narrower than 120dp, or a failed first pass, gives 0 or less, which max
        // raises to 1, the full size.
        options.inSampleSize = Math.max(1, options.outWidth / ScreenUtils.dpToPx(120));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(name, options);
    }
}
