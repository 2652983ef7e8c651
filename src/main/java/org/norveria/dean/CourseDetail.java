/*
 * Shows one course from the local database, found by the detail id passed in the intent, and lets
 * the user delete or edit it. Deleting uploads the course with flag 1 through SyncCourse, removes
 * the row and returns RESULT_OK. Editing opens CustomCourse with the id and the texts on screen; a
 * RESULT_OK reply supplies the id to reload and is passed on as this activity's result.
 */
package org.norveria.dean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.norveria.database.dean.CourseDB;
import org.norveria.dean.util.CourseUtils;
import org.norveria.dean.util.SyncCourse;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.util.DBManager;

public class CourseDetail extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key for the course's detail id, used both to receive the id and to send it to
     * CustomCourse.
     */
    public static final String EXTRA_COURSE_DETAIL = "course_detail";
    MyAlertDialog deleteDialog;
    /**
     * Clock times per section from resources, indexed by section number minus one.
     */
    private String[] startTimes, endTimes;
    private String courseDetailId;
    private Dao<CourseDB, String> courseDao;
    private TextView nameView, placeView, teacherView, sectionView,
            weekView, timeView;
    private LinearLayout deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dean_course_detail);
        setTitle(R.string.title_activity_course_detail);

        courseDetailId = getIntent().getStringExtra(EXTRA_COURSE_DETAIL);

        nameView = (TextView) findViewById(R.id.course_name);
        placeView = (TextView) findViewById(R.id.course_place);
        teacherView = (TextView) findViewById(R.id.course_teacher);
        sectionView = (TextView) findViewById(R.id.course_section);
        weekView = (TextView) findViewById(R.id.course_week);
        timeView = (TextView) findViewById(R.id.course_time);

        deleteButton = (LinearLayout) findViewById(R.id.course_delete);

        startTimes = getResources().getStringArray(R.array.course_start_time);
        endTimes = getResources().getStringArray(R.array.course_end_time);

        deleteButton.setOnClickListener(this);

        showCourseInfo();
    }


    @Override
    public void onClick(View view) {
        // A new dialog is built on every click; the left button confirms deletion and the right
        // one cancels.
        deleteDialog = new MyAlertDialog(this);
        deleteDialog.show();
        deleteDialog.setTitle(R.string.tips);
        deleteDialog.setMessage("确定删除课程？");
        deleteDialog.setLeftButtonRes(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCourse();
            }
        });
        deleteDialog.setRightButtonRes(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.cancel();
            }
        });
    }

    /**
     * 删除课程
     */
    final void deleteCourse() {
        // Same parallel-list format as Course.syncUnsubmittedCourses, with flag 1 for a deletion.
        List<CourseDB> dbList = new ArrayList<>();
        List<Integer> flagList = new ArrayList<>();
        try {
            courseDao = DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
            if (courseDao.idExists(courseDetailId)) {
                CourseDB course = courseDao.queryForId(courseDetailId);
                dbList.add(course);
                flagList.add(1);

                //同步删除课程
                SyncCourse syncCourse = new SyncCourse();
                // The course is handed to uploadCourses before its row is deleted below.
                syncCourse.uploadCourses(dbList, flagList);

                courseDao.delete(course);
                Toast.makeText(this, "成功删除课程", Toast.LENGTH_SHORT).show();

                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // When the id is not in the table, the network_error text is shown and the
                // activity stays open.
                Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void showCourseInfo() {
        try {
            courseDao = DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        CourseUtils utils = new CourseUtils();
        // Scans every row instead of querying by id; each row whose detail equals the id fills the
        // views, so the last match wins.
        for (CourseDB course : courseDao) {
            if (course.detail.equals(courseDetailId)) {
                nameView.setText(course.course_name);
                placeView.setText(course.place);
                teacherView.setText(course.teacher);
                // A value with a hyphen such as 1-2 is shown as a range; a single value such as 3
                // gets an extra prefix.
                if (course.sections.contains("-")) {
                    sectionView.setText(getResources().getString(R.string.course_weekday)
                            + utils.toChineseNumeral(course.weekday) + " " + course.sections + "节");
                } else {
                    sectionView.setText(getResources().getString(R.string.course_weekday)
                            + utils.toChineseNumeral(course.weekday) + " 第" + course.sections + "节");
                }
                weekView.setText(course.weeks + getResources().getString(R.string.course_weekday));
                // Sections are 1-based; e.g. start 1 and end 2 read startTimes[0] and endTimes[1].
                // parseInt throws on non-numeric text.
                int start = Integer.parseInt(course.start_section);
                int end = Integer.parseInt(course.end_section);
                timeView.setText(startTimes[start - 1] + "~" + endTimes[end - 1]);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // The id is taken from the reply, so the reloaded view follows whatever id
            // CustomCourse sends back.
            courseDetailId = intent.getStringExtra(EXTRA_COURSE_DETAIL);
            showCourseInfo();

            // The activity that started this one then sees RESULT_OK even if the user leaves
            // without deleting.
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            Intent intent = new Intent();
            intent.setClass(this, CustomCourse.class);
            intent.putExtra(EXTRA_COURSE_DETAIL, courseDetailId);
            // Texts are copied from the views, so sections and weeks carry the display formatting
            // added in showCourseInfo rather than the raw database values.
            intent.putExtra("name", nameView.getText().toString());
            intent.putExtra("place", placeView.getText().toString());
            intent.putExtra("teacher", teacherView.getText().toString());
            intent.putExtra("sections", sectionView.getText().toString());
            intent.putExtra("weeks", weekView.getText().toString());
            startActivityForResult(intent, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
