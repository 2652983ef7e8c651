/*
 * Fills a home-page section grid with course covers and titles. Each cell opens the course detail
 * screen when clicked, passing its VideoInfo in the intent.
 */
package org.norveria.open.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.norveria.frame.R;
import org.norveria.open.VideoDetail;
import org.norveria.open.util.VideoInfo;

/**
 * 首页各栏目的课程表格: 封面和标题, 点击打开课程详情
 */
public class HomeVideoAdapter extends BaseAdapter {

    private Context context;
    private List<VideoInfo> videos;
    private boolean hasBackground;

    public HomeVideoAdapter(Context context, List<VideoInfo> videos, boolean hasBackground) {
        this.context = context;
        // Keeps the caller's list itself, not a copy, so changes to it must be followed by
        // notifyDataSetChanged.
        this.videos = videos;
        this.hasBackground = hasBackground;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.open_home_video_item, parent, false);
        final VideoInfo video = videos.get(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.image)).setImageURI(Uri.parse(video.getCoverUrl()));
        ((TextView) convertView.findViewById(R.id.title)).setText(video.getTitle());
        // hasBackground is fixed per adapter, so every cell of one section gets the same
        // background.
        if (hasBackground)
            convertView.setBackgroundResource(R.color.open_item_background);
        // The listener is set on every bind, so a recycled cell opens the course now at its
        // position rather than the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetail.class);
                // The course travels as a serializable extra under VIDEO_INFO_KEY, the same key
                // the detail and player screens read.
                intent.putExtra(VideoDetail.VIDEO_INFO_KEY, video);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
