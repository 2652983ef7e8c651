/*
 * Lets the user search courses online and add results to the timetable, or open CustomCourse to
 * make one. The search button needs non-empty text and replaces the list with the reply. Both an
 * added course (message 0 on handler) and a RESULT_OK from CustomCourse set this activity's result
 * to RESULT_OK.
 */
package org.norveria.dean;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.norveria.api.model.CourseInfo;
import org.norveria.api.model.CourseList;
import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.dean.adapter.AddCourseListAdapter;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.util.HttpManager;

/**
 * 添加课程: 按输入在线查询课程, 列表中的一项可加入课表; 也可打开自定义课程.
 * 有课程加入时结果为 RESULT_OK
 */
public class AddCourseActivity extends BaseActivity implements View.OnClickListener {

    /** 每次查询的课程数 */
    private static final int PAGE_SIZE = 20;

    private EditText searchEdit;
    private AddCourseListAdapter adapter;

    /** 消息 0: 一门课程已加入课表 */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Once set, RESULT_OK stays for the rest of the activity, so the caller learns
                // that a course was added.
                setResult(RESULT_OK);
                Toast.makeText(AddCourseActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dean_add_course);
        searchEdit = (EditText) findViewById(R.id.add_course_search_text);
        adapter = new AddCourseListAdapter(this, new ArrayList<CourseInfo>());
        ListView list = (ListView) findViewById(R.id.add_course_list);
        // The empty view shows while the adapter has no rows, which includes the start and a
        // search that returns nothing.
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(adapter);
        findViewById(R.id.add_course_search).setOnClickListener(this);
        findViewById(R.id.add_course_custom).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The custom button skips the empty-text check; every other click here is the search
        // button.
        if (v.getId() == R.id.add_course_custom) {
            startActivityForResult(new Intent(this, CustomCourse.class), 0);
        } else if (searchEdit.getText().length() == 0) {
            Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
        } else {
            // Only the first PAGE_SIZE results are fetched; there is no paging past them here.
            HttpManager.getInstance().getApi().searchClassInfo(searchEdit.getText().toString(), 0, 1, PAGE_SIZE,
                    new AsyncJsonApiResponseHandle(CourseList.class) {
                        @Override
                        public void onStatusWithData(Status status, Object data) {
                            // A null reply or a null course list becomes an empty list, so a
                            // failed search clears old results instead of leaving them.
                            List<CourseInfo> courses = data == null ? null : ((CourseList) data).getCourse_list();
                            adapter.setCourses(courses != null ? courses : new ArrayList<CourseInfo>());
                            adapter.notifyDataSetChanged();
                            // The list is updated before this check, so on failure the user sees
                            // an empty list and the busy message.
                            if (status != Status.SUCCESS)
                                Toast.makeText(AddCourseActivity.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from CustomCourse, whatever the requestCode, becomes this activity's
        // result too.
        if (resultCode == RESULT_OK)
            setResult(RESULT_OK);
    }
}
