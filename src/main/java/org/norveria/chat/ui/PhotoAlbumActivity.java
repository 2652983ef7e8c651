/*
 * Lists the photo albums to pick from. The first row is built from the latest_count and
 * latest_first_img extras of the starting intent. The other rows come from MediaStore, one per
 * folder with images, each showing the folder name and image count. Tapping a row brings
 * PhotoWallActivity forward with a code, plus a folder path for folder rows. Back returns to
 * ChatActivity instead.
 */
package org.norveria.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.norveria.chat.util.PhotoAlbumLVItem;
import org.norveria.chat.util.Utility;
import org.norveria.frame.R;

/**
 * 相册选择: 首行为最近图片, 其后每行为一个含图片的目录 (目录名与图片数). 选中后把图片墙
 * 调到前面, 最近图片为 code 200, 目录为 code 100 及其路径; 返回键结束选择
 */
public class PhotoAlbumActivity extends Activity {

    private List<PhotoAlbumLVItem> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_photo_album);
        // For this row the path slot holds the localized label, so new File(label).getName() below
        // gives back the label itself when it has no '/'.
        albums.add(new PhotoAlbumLVItem(getString(R.string.latest_image),
                getIntent().getIntExtra("latest_count", 0), getIntent().getStringExtra("latest_first_img")));
        // Folder rows follow the first row, so albums index n matches list row n in the click
        // handler below.
        albums.addAll(queryAlbums());
        List<String> rows = new ArrayList<>();
        for (PhotoAlbumLVItem album : albums)
            rows.add(new File(album.getPathName()).getName() + " (" + album.getFileCount() + ")");
        ListView list = (ListView) findViewById(R.id.photo_album_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 本页留在图片墙之下: 图片墙只在第一次打开本页时带上最近图片的数目和封面
                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoWallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Code 200 means the latest-images row; code 100 means a folder, and only then is
                // folderPath sent.
                intent.putExtra("code", position == 0 ? 200 : 100);
                if (position > 0)
                    intent.putExtra("folderPath", albums.get(position).getPathName());
                startActivity(intent);
            }
        });
    }

    /** 含图片的目录, 按最近修改排列 */
    private List<PhotoAlbumLVItem> queryAlbums() {
        // LinkedHashMap keeps insertion order. Rows arrive newest first, so each folder is placed
        // by its newest image.
        Map<String, PhotoAlbumLVItem> found = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(0);
            File folder = new File(path).getParentFile();
            // Skips a folder already seen, a non-image entry and a folder that cannot be listed.
            // Only the first (newest) image per folder counts, and it becomes that folder's cover.
            if (folder == null || found.containsKey(folder.getPath()) || !Utility.isImageFile(path) || folder.list() == null)
                continue;
            int count = 0;
            // The count covers image files directly inside the folder, judged by extension, not
            // only those indexed by MediaStore.
            for (String name : folder.list())
                if (Utility.isImageFile(name))
                    count++;
            found.put(folder.getPath(), new PhotoAlbumLVItem(folder.getPath(), count, path));
        }
        // The cursor may be null if the query fails; then an empty list is returned.
        if (cursor != null)
            cursor.close();
        return new ArrayList<>(found.values());
    }

    @Override
    public void onBackPressed() {
        // 结束选择图片: 图片墙的返回键总是打开本页
        setResult(RESULT_CANCELED);
        // CLEAR_TOP finishes the activities above an existing ChatActivity in the task, including
        // the photo wall, and brings that ChatActivity back.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
