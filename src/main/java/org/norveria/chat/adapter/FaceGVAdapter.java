/*
 * Supplies one page of the face picker. Each cell is inflated from chat_face_image and shows the
 * face decoded from the assets folder face/png/. The cell also holds that asset path in a text
 * view that is not shown on screen. Only the cell whose name contains emotion_del_normal shows the
 * face_word view.
 */
package org.norveria.chat.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.norveria.frame.R;

/**
 * 一页表情: 每项为表情图片和 (隐藏的) 其资源路径 "face/png/名字"
 */
public class FaceGVAdapter extends BaseAdapter {

    private List<String> faces;
    private Context context;

    public FaceGVAdapter(List<String> faces, Context context) {
        this.faces = faces;
        this.context = context;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.chat_face_image, parent, false);
        // faces holds bare file names; the face/png/ prefix turns them into asset paths, for
        // example "smile.png" becomes "face/png/smile.png".
        String path = "face/png/" + faces.get(position);
        ((TextView) view.findViewById(R.id.face_text)).setText(path);
        view.findViewById(R.id.face_word).setVisibility(path.contains("emotion_del_normal") ? View.VISIBLE : View.GONE);
        // try-with-resources closes the asset stream after decoding. If the asset cannot be
        // opened, the error is printed and the image view keeps whatever bitmap it had before.
        try (InputStream in = context.getAssets().open(path)) {
            ((ImageView) view.findViewById(R.id.face_img)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return view;
    }
}
