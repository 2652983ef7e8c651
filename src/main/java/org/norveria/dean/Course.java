/*
 * Shows the timetable inside a fragment, either as a week grid or a single-day view chosen by a
 * stored flag, with floating buttons for adding a course, setting the current teaching week and
 * sharing an image of the week table. init wires the listeners, creates the handler, builds the
 * course model and fetches the timetable from the network only until one fetch has succeeded.
 * After a fetch, a child activity's RESULT_OK or a week change, the model is refreshed, and local
 * rows whose isSubmit is 0 are uploaded and then marked as submitted. The dean_config preferences
 * hold the view mode and the first-fetch flag.
 */
package org.norveria.dean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.Bind;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.norveria.database.dean.CourseDB;
import org.norveria.dean.adapter.CourseModel;
import org.norveria.dean.adapter.DayCourse;
import org.norveria.dean.adapter.WeekCourse;
import org.norveria.dean.util.SyncCourse;
import org.norveria.dean.web.series.GetCourse;
import org.norveria.dean.wheel.widget.OnWheelClickedListener;
import org.norveria.dean.wheel.widget.WheelView;
import org.norveria.dean.wheel.widget.adapters.NumericWheelAdapter;
import org.norveria.frame.R;
import org.norveria.frame.fragment.BaseFragment;
import org.norveria.frame.util.FrameUtils;
import org.norveria.share.Share;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class Course extends BaseFragment {

    // Shared by the settings and add-course activities; onActivityResult does not check it and
    // refreshes on any RESULT_OK.
    public static final int REQUEST_CODE = 0;
    @Bind(R.id.fam)
    FloatingActionsMenu addMenu;
    @Bind(R.id.fab_add_course)
    FloatingActionButton fabAddCourse;
    @Bind(R.id.fab_set_week)
    FloatingActionButton fabSetWeek;
    @Bind(R.id.fab_share)
    FloatingActionButton fabShare;
    @Bind(R.id.progressbar)
    LinearLayout progressBar;
    @Bind(R.id.dean_course_week_days)
    LinearLayout weekDays;
    @Bind(R.id.dean_course_week_scrollview)
    ScrollView weekScrollView;
    CourseModel courseModel;
    SharedPreferences preferences;
    WheelView weekWheel;
    // Public and static, so any code that can see Course can post to it; message 0 refreshes and
    // uploads. It is replaced each time init runs.
    public static Handler handler;
    private View rootView;
    private Dao<CourseDB, String> courseDao;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout_* attributes on the root element of dean_course are
        // not applied against a container.
        rootView = inflater.inflate(R.layout.dean_course, null);
        return rootView;
    }

    @Override
    protected void init() {
        addMenu.setVisibility(View.VISIBLE);
        try {
            // On SQLException only the stack trace is printed and courseDao keeps its previous
            // value.
            courseDao = DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        preferences = getActivity().getSharedPreferences("dean_config", Context.MODE_PRIVATE);

        fabAddCourse.setOnClickListener(new FabClickListener());
        fabSetWeek.setOnClickListener(new FabClickListener());
        fabShare.setOnClickListener(new FabClickListener());

        //handler
        handler = new CourseHandler(new WeakReference<>(this));

        initCourseModel();
        loadCourseIfNeeded();
    }

    /**
     * 初始化课表主界面
     */
    final void initCourseModel() {
        // Defaults to true, so with nothing stored the week timetable is shown; each call builds a
        // new model on rootView rather than reusing the old one.
        if (preferences.getBoolean("show_week_course", true))
            courseModel = new WeekCourse(getActivity(), this, rootView);//周课表
        else
            courseModel = new DayCourse(getActivity(), this, rootView);//日课表
    }

    /**
     * 打开课程设置
     */
    public void openCourseSetting() {
        startActivityForResult(new Intent(getActivity(), CourseSetting.class), REQUEST_CODE);
    }

    /**
     * 切换周课表、日课表
     */
    public void toggleWeekMode() {
        // The preference flips at once, while the model is rebuilt 500 ms later on the handler
        // with the progress bar showing; e.g. stored true becomes false and a DayCourse is built
        // after the delay.
        progressBar.setVisibility(View.VISIBLE);
        boolean state = preferences.getBoolean("show_week_course", true);
        preferences.edit().putBoolean("show_week_course", !state).apply();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initCourseModel();
                progressBar.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * 加载课表
     */
    private void loadCourseIfNeeded() {
        // geted_course is set only in onSuccess, so after a failed fetch the next init tries
        // again.
        if (!preferences.getBoolean("geted_course", false))
            fetchCourse();
    }

    /**
     * 获取课表
     */
    private void fetchCourse() {
        // The menu stays hidden until onSuccess or onFailure makes it visible again.
        progressBar.setVisibility(View.VISIBLE);
        addMenu.setVisibility(View.GONE);
        // onSuccess and onFinish both refresh and upload local changes. onSuccess and onFailure
        // hide the progress bar and show the menu; only onSuccess marks the fetch as done.
        new GetCourse(HttpManager.getInstance().getSecureClient(), false) {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                addMenu.setVisibility(View.VISIBLE);
                courseModel.refresh();
                //上传本地修改课程
                syncUnsubmittedCourses();
                // Written after the upload, so the flag is set only if syncUnsubmittedCourses
                // returns without throwing.
                preferences.edit().putBoolean("geted_course", true).apply();
            }

            @Override
            public void onFinish() {
                courseModel.refresh();
                //上传本地修改课程
                syncUnsubmittedCourses();
            }

            @Override
            public void onFailure(String message) {
                progressBar.setVisibility(View.GONE);
                addMenu.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }.run();
    }

    /**
     * 显示设置周次对话框
     */
    private void showSetWeekDialog() {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dean_course_set_curweek, null);
        weekWheel = (WheelView) view.findViewById(R.id.week);
        // The wheel covers weeks 1 to 25 and its index is the week minus one, so a computed week
        // of 3 selects index 2.
        weekWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 25));
        weekWheel.setCurrentItem(FrameUtils.computeCurrentTeachWeek(getActivity()) - 1);
        weekWheel.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int index) {
                wheel.setCurrentItem(index, true);
            }
        });

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("设置周数");
        dialog.setView(view);
        dialog.setPositiveButton(getResources()
                .getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int value = 1;
                try {
                    // Turns the zero-based index back into a week number; if reading it throws,
                    // value stays 1.
                    value = weekWheel.getCurrentItem() + 1;
                } catch (Exception e) {
                    Log.e("SetCurWeek", e.getMessage());
                }
                // Stores calendar week-of-year minus the chosen teaching week in frame_config;
                // e.g. calendar week 40 with chosen week 3 stores 37.
                int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                getActivity().getSharedPreferences("frame_config", Context.MODE_PRIVATE)
                        .edit().putInt("teach_week_difference", week - value).apply();
                refreshCourses();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 上传未提交课程
     */
    final void syncUnsubmittedCourses() {
        // dbList and flagList are parallel lists: each pending course is paired with flag 0, while
        // CourseDetail pairs a deleted course with flag 1.
        List<CourseDB> dbList = new ArrayList<>();
        List<Integer> flagList = new ArrayList<>();

        // Walks the whole table through the Dao's iterator and collects every row with isSubmit 0.
        for (CourseDB course : courseDao) {
            if (course.isSubmit == 0) {
                dbList.add(course);
                flagList.add(0);
            }
        }
        if (dbList.size() != 0) {
            SyncCourse syncCourse = new SyncCourse();
            // After uploadCourses returns, each course is reloaded by its detail id and saved with
            // isSubmit 1; a SQLException on one row is printed and the loop goes on to the next.
            syncCourse.uploadCourses(dbList, flagList);
            for (CourseDB course : dbList) {
                try {
                    CourseDB storedCourse = courseDao.queryForId(course.detail);
                    storedCourse.isSubmit = 1; //设置已经上传
                    courseDao.createOrUpdate(storedCourse);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Bitmap captureView(View view) {
        // The bitmap takes the view's current size and is filled cyan before the view draws, so
        // transparent areas come out cyan.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.CYAN);
        view.draw(canvas);
        return bitmap;
    }

    private Bitmap captureScrollView() {
        // Height comes from the ScrollView's first child, the full content and not only the
        // visible part, while width is the ScrollView's own.
        Bitmap bitmap;
        // 获取ScrollView实际高度
        int h = weekScrollView.getChildAt(0).getHeight();
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(weekScrollView.getWidth(), h,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.CYAN);
        weekScrollView.draw(canvas);
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; only the result code decides whether to refresh.
        if (resultCode == Activity.RESULT_OK) {
            refreshCourses();
        }
    }

    /**
     * 刷新课表
     */
    final void refreshCourses() {
        // After 500 ms the model is redrawn and the title is reformatted with the current teaching
        // week, which reflects a difference just stored by the week dialog.
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新课表
                courseModel.refresh();
                //显示当前周
                String title = String.format(getString(R.string.course_current_week),
                        FrameUtils.computeCurrentTeachWeek(getActivity()));
                getActivity().setTitle(title);
                progressBar.setVisibility(View.GONE);
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on init having built courseModel; onShow runs on each resume, while onHide runs
        // only in onDestroy.
        courseModel.onShow();
        if (addMenu.isExpanded()) addMenu.collapse();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        courseModel.onHide();
    }

    class FabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The menu is collapsed before any action, so it is closed when the user comes back.
            addMenu.collapse();
            switch (view.getId()) {
                case R.id.fab_add_course:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AddCourseActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                    break;
                case R.id.fab_set_week:
                    showSetWeekDialog();
                    break;
                case R.id.fab_share:
                    // The header is drawn at y 0 and the table right under it, at y equal to the
                    // header height; e.g. a 100 px header and a 1500 px table give a 1600 px image
                    // as wide as the header.
                    Bitmap headerBitmap = captureView(weekDays);
                    Bitmap tableBitmap = captureScrollView();

                    Bitmap bitmap = Bitmap.createBitmap(headerBitmap.getWidth(),
                            headerBitmap.getHeight() + tableBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    canvas.drawBitmap(headerBitmap, 0f, 0f, paint);
                    canvas.drawBitmap(tableBitmap, 0f, headerBitmap.getHeight(), paint);

                    Share share = new Share(getActivity());
                    share.shareWithImage("我正在使用i西科查询课表，小伙伴们快来试试吧！", bitmap);
                    break;
            }
        }
    }

    // Static, holding only a weak reference, so queued messages do not keep the fragment alive; a
    // message for a collected fragment is dropped.
    private static class CourseHandler extends Handler {

        private WeakReference<Course> courseRef;

        public CourseHandler(WeakReference<Course> courseRef) {
            this.courseRef = courseRef;
        }

        @Override
        public void handleMessage(Message msg) {
            final Course course = courseRef.get();
            if (course == null) return;
            switch (msg.what) {
                // what 0 refreshes the model and uploads pending courses; any other code does
                // nothing.
                case 0:
                    course.courseModel.refresh();
                    //上传未提交课程
                    course.syncUnsubmittedCourses();
                    break;
                default:
                    break;
            }
        }
    }
}
