/*
 * Lets the user choose a timetable background, either one of six bundled drawables shown in a grid
 * or a photo picked and cropped through CourseBgManager. The choice lives in dean_config:
 * custom_course_bg says whether a custom image is in use and course_bg_name names the chosen
 * drawable, set to empty for a custom image. Each change rebuilds the grid's list from
 * selectedBgName so its is_select flags follow the choice, and the thumbnail is visible only for a
 * custom image.
 */
package org.norveria.dean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norveria.dean.adapter.CourseBgAdapter;
import org.norveria.dean.util.CourseBgManager;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.util.FrameUtils;

public class CourseBg extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout selectPhotoLayout;

    private GridView bgGrid;
    private CourseBgAdapter bgAdapter;

    private ImageView bgThumb;
    private Bitmap customBitmap;

    private SharedPreferences preferences;
    private String selectedBgName;

    private CourseBgManager bgManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dean_course_bg);

        selectPhotoLayout = (RelativeLayout) findViewById(R.id.select_photo);
        bgThumb = (ImageView) findViewById(R.id.course_bg_thumb);
        bgGrid = (GridView) findViewById(R.id.bg_list_GridView);

        preferences = getSharedPreferences("dean_config", Context.MODE_PRIVATE);
        boolean customBg = preferences.getBoolean("custom_course_bg", false);
        // Defaults to the first drawable, so with nothing saved that entry is marked as selected.
        selectedBgName = preferences.getString("course_bg_name", "ic_week_course_bg_1");

        bgManager = new CourseBgManager(this);

        bgAdapter = new CourseBgAdapter(this, buildBgList());
        bgGrid.setAdapter(bgAdapter);
        selectPhotoLayout.setOnClickListener(this);
        bgGrid.setOnItemClickListener(this);

        //显示选择的背景缩略图
        if (customBg) {
            // If no custom image can be loaded, the thumbnail keeps its state from the layout.
            customBitmap = bgManager.getCourseBg();
            if (customBitmap != null) {
                bgThumb.setVisibility(View.VISIBLE);
                bgThumb.setImageBitmap(customBitmap);
            }
        }
    }

    /**
     * One map per drawable with img_name and is_select; a single entry is selected when
     * selectedBgName matches a listed name and none when it is empty after a custom pick. A grid
     * position equals its list index.
     */
    private List<Map<String, Object>> buildBgList() {
        List<Map<String, Object>> dataList = new ArrayList<>();
        List<String> drawableNames = new ArrayList<>();
        drawableNames.add("ic_week_course_bg_1");
        drawableNames.add("ic_week_course_bg_2");
        drawableNames.add("ic_week_course_bg_3");
        drawableNames.add("ic_week_course_bg_4");
        drawableNames.add("ic_week_course_bg_5");
        drawableNames.add("ic_week_course_bg_6");
        for (String drawableName : drawableNames) {
            Map<String, Object> listItem = new HashMap<>();
            listItem.put("img_name", drawableName);
            if (drawableName.equals(selectedBgName)) {
                listItem.put("is_select", true);
            } else {
                listItem.put("is_select", false);
            }
            dataList.add(listItem);
        }
        return dataList;
    }


    @Override
    public void onClick(View view) {
        // Picking a photo needs mounted external storage; otherwise only a toast is shown.
        if (!FrameUtils.isExternalStorageMounted()) {
            Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            bgManager.pickCourseBg();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A fresh list is built only to read the name at the tapped position, so the name order
        // here must match the grid's.
        selectedBgName = (String) buildBgList().get(position).get("img_name");
        //设置背景
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("custom_course_bg", false);
        editor.putString("course_bg_name", selectedBgName);
        // commit writes synchronously, while the crop branch uses apply; both write the same two
        // keys.
        editor.commit();
        Toast.makeText(this, R.string.course_save_bg, Toast.LENGTH_SHORT).show();


        //更新工作--刷新adapter
        bgAdapter = new CourseBgAdapter(this, buildBgList());
        bgGrid.setAdapter(bgAdapter);

        //隐藏背景缩略图
        bgThumb.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CourseBgManager.requestCodeCrop:
                    // Only the crop result is handled, and the image is read back from the file
                    // path the manager reports, not from the returned intent.
                    Uri data = Uri.fromFile(new File(bgManager.getCourseBgPath()));
                    //显示缩略图
                    Bitmap bitmap = bgManager.decodeUri(data);
                    bgThumb.setVisibility(View.VISIBLE);
                    bgThumb.setImageBitmap(bitmap);
                    //设置背景
                    selectedBgName = "";
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("custom_course_bg", true);
                    editor.putString("course_bg_name", selectedBgName);
                    editor.apply();
                    Toast.makeText(this, R.string.course_save_bg, Toast.LENGTH_SHORT).show();

                    //更新工作
                    bgAdapter = new CourseBgAdapter(this, buildBgList());
                    bgGrid.setAdapter(bgAdapter);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //回收图片
        if (customBitmap != null) {
            customBitmap.recycle();
            customBitmap = null;
            System.gc();
        }
    }
}
