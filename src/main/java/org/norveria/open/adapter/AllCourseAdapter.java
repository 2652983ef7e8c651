/*
 * Shows one list row per course, with cover, title and description, from a copy of the course list
 * taken when the adapter is built. Courses added to the VideoList afterwards do not appear until a
 * new adapter replaces this one.
 */
package org.norveria.open.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.norveria.frame.R;
import org.norveria.open.util.VideoInfo;
import org.norveria.open.util.VideoList;

/**
 * 课程列表: 第 i 行是 videoList 的第 i 个课程 (封面、标题、简介). 下一页在后台线程加入同一个 videoList,
 * 所以这里保存的是建立时的课程, 列表直到换上新的适配器才变
 */
public class AllCourseAdapter extends BaseAdapter {

    private Context context;
    private List<VideoInfo> videos;

    public AllCourseAdapter(Context context, VideoList videoList) {
        this.context = context;
        // The copy keeps getCount and getView stable while a background thread appends to the
        // shared list.
        this.videos = new ArrayList<VideoInfo>(videoList.getVideos());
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
        // Row ids are positions, so they are not stable across adapters.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and every field is overwritten below so no old course data
        // shows.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.open_video_list_item, parent, false);
        VideoInfo video = videos.get(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.image)).setImageURI(Uri.parse(video.getCoverUrl()));
        ((TextView) convertView.findViewById(R.id.title)).setText(video.getTitle());
        ((TextView) convertView.findViewById(R.id.subtitle)).setText(video.getDescription());
        return convertView;
    }
}
