/*
 * Builds a teacher's weekly timetable grid: it reads every course row through an ORMLite DAO,
 * groups the rows by weekday and start section, and places one colored TextView per group in that
 * day's column. The constructor runs init, setupViews, selectToday and applyBackground in that
 * order. Drawing waits until the first layout pass has measured the Monday header, because that
 * width becomes the square cell size behind every height and offset. Tapping a block opens a
 * dialog whose Gallery pages through all courses sharing that slot. The background is either a
 * named drawable or a custom bitmap, reapplied on show and recycled on hide.
 */
package org.norveria.deantch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.norveria.database.deantch.CourseDB;
import org.norveria.dean.adapter.CourseModel;
import org.norveria.dean.util.CourseBgManager;
import org.norveria.dean.util.DeanUtils;
import org.norveria.frame.R;
import org.norveria.frame.util.FrameUtils;
import org.norveria.util.DBManager;

/**
 * context, rootView and weekdayViews are not declared here, so they come from CourseModel.
 */
public class WeekCourseTch extends CourseModel {

    /**
     * Only the week container is made visible; the day container is hidden in setupViews.
     */
    private LinearLayout weekCourseView;
    private LinearLayout dayCourseView;

    /**
     * Set once in init and then iterated in full for every weekday and start section while
     * drawing.
     */
    private Dao<CourseDB, String> courseDao;// 课程数据

    private SharedPreferences teacherConfig;// 个人配置中心
    private SharedPreferences deanConfig;// 教务处配置中心

    /**
     * Seven day columns, Monday at index 0, so weekday n is drawn into index n - 1.
     */
    private List<RelativeLayout> dayLayouts;// 天课程
    RelativeLayout weekCourseLayout;

    // private Gallery for AlertDialog
    private Gallery courseGallery;

    /**
     * Time labels indexed by section minus one, so section 1 reads index 0.
     */
    private String[] courseStartTimes;
    private String[] courseEndTimes;

    /**
     * Parallel to multiCourseBgResIds: both hold 14 drawables in the same color order, so one
     * stored index picks matching single or multi backgrounds.
     */
    private int[] courseBgResIds;// 单门课颜色
    private int[] multiCourseBgResIds;// 多门课颜色

    /**
     * Kept in a field so onHide can recycle the bitmap this view is showing.
     */
    private Bitmap customBackground;
    private int dialogWidth;

    /**
     * Static, so it is shared by every instance; it stays 0 until the first layout pass measures
     * the Monday header in pixels. gridSpacing is the one-pixel gap between cells.
     */
    static int cellWidth;
    static int gridSpacing = 1;

    private AlertDialog courseDialog;

    /**
     * Order matters: init creates the lists and arrays that setupViews fills, selectToday needs
     * the populated weekdayViews, and applyBackground needs weekCourseView found.
     */
    public WeekCourseTch(Context context, Fragment fragment, View rootView) {
        super(context, fragment, rootView);
        init();
        setupViews();
        selectToday();
        applyBackground();
    }

    @Override
    protected void init() {
        try {
            courseDao = DBManager.getInstance().getDeanTchHelper().getDao(CourseDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        teacherConfig = context.getSharedPreferences("dean_tch_config", Context.MODE_PRIVATE);
        deanConfig = context.getSharedPreferences("dean_config", Context.MODE_PRIVATE);
        // Created before setupViews, which adds views assuming these lists are empty.
        weekdayViews = new ArrayList<>();
        dayLayouts = new ArrayList<>();
        courseStartTimes = context.getResources().getStringArray(R.array.course_start_time);
        courseEndTimes = context.getResources().getStringArray(R.array.course_end_time);
        // Screen width, used for the detail gallery's width and its page spacing.
        dialogWidth = DeanUtils.getScreenWidth(context);
        courseBgResIds = new int[] { R.drawable.ic_course_bg_bohelv, R.drawable.ic_course_bg_cheng,
                R.drawable.ic_course_bg_cyan, R.drawable.ic_course_bg_fen, R.drawable.ic_course_bg_huang,
                R.drawable.ic_course_bg_kafei, R.drawable.ic_course_bg_lan, R.drawable.ic_course_bg_lv,
                R.drawable.ic_course_bg_molan, R.drawable.ic_course_bg_pulan, R.drawable.ic_course_bg_qing,
                R.drawable.ic_course_bg_tao, R.drawable.ic_course_bg_tuhuang, R.drawable.ic_course_bg_zi };
        multiCourseBgResIds = new int[] { R.drawable.ic_course_bg_bohelv_multi, R.drawable.ic_course_bg_cheng_multi,
                R.drawable.ic_course_bg_cyan_multi, R.drawable.ic_course_bg_fen_multi,
                R.drawable.ic_course_bg_huang_multi, R.drawable.ic_course_bg_kafei_multi,
                R.drawable.ic_course_bg_lan_multi, R.drawable.ic_course_bg_lv_multi, R.drawable.ic_course_bg_molan_multi,
                R.drawable.ic_course_bg_pulan_multi, R.drawable.ic_course_bg_qing_multi,
                R.drawable.ic_course_bg_tao_multi, R.drawable.ic_course_bg_tuhuang_multi,
                R.drawable.ic_course_bg_zi_multi };
    }

    @Override
    protected void setupViews() {
        weekCourseView = (LinearLayout) rootView.findViewById(R.id.week_course_view);
        dayCourseView = (LinearLayout) rootView.findViewById(R.id.day_course_view);
        weekCourseLayout = (RelativeLayout) rootView.findViewById(R.id.week_course_layout);
        weekCourseView.setVisibility(View.VISIBLE);
        dayCourseView.setVisibility(View.GONE);

        // Headers are added Monday through Sunday; selectToday relies on Sunday being index 6.
        TextView mondayTextView = (TextView) rootView.findViewById(R.id.monday_text_week);
        weekdayViews.add(mondayTextView);
        TextView tuesdayTextView = (TextView) rootView.findViewById(R.id.tuesday_text_week);
        weekdayViews.add(tuesdayTextView);
        TextView wednesdayTextView = (TextView) rootView.findViewById(R.id.wednesday_text_week);
        weekdayViews.add(wednesdayTextView);
        TextView thursdayTextView = (TextView) rootView.findViewById(R.id.thursday_text_week);
        weekdayViews.add(thursdayTextView);
        TextView fridayTextView = (TextView) rootView.findViewById(R.id.friday_text_week);
        weekdayViews.add(fridayTextView);
        TextView saturdayTextView = (TextView) rootView.findViewById(R.id.saturday_text_week);
        weekdayViews.add(saturdayTextView);
        TextView sundayTextView = (TextView) rootView.findViewById(R.id.sunday_text_week);
        weekdayViews.add(sundayTextView);

        RelativeLayout mondayLayout = (RelativeLayout) rootView.findViewById(R.id.week_course_monday_layout);
        dayLayouts.add(mondayLayout);
        RelativeLayout tuesdayLayout = (RelativeLayout) rootView.findViewById(R.id.week_course_tuesday_layout);
        dayLayouts.add(tuesdayLayout);
        RelativeLayout wednesdayLayout = (RelativeLayout) rootView.findViewById(R.id.week_course_wednesday_layout);
        dayLayouts.add(wednesdayLayout);
        RelativeLayout thursdayLayout = (RelativeLayout) rootView.findViewById(R.id.week_course_thursday_layout);
        dayLayouts.add(thursdayLayout);
        RelativeLayout fridayLayout = (RelativeLayout) rootView.findViewById(R.id.week_course_friday_layout);
        dayLayouts.add(fridayLayout);
        RelativeLayout saturdayLayout = (RelativeLayout) rootView.findViewById(R.id.week_course_saturday_layout);
        dayLayouts.add(saturdayLayout);
        RelativeLayout sundayLayout = (RelativeLayout) rootView.findViewById(R.id.week_course_sunday_layout);
        dayLayouts.add(sundayLayout);

        // Widths are 0 before layout, so sizing and the first loadCourses run from a global layout
        // callback. The grid height is 13 cells plus 12 gaps: with cellWidth 80 it is 80 * 13 + 12
        // = 1052.
        weekdayViews.get(0).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so later layout passes do not repeat the resize and
                        // redraw.
                        weekdayViews.get(0).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        cellWidth = weekdayViews.get(0).getWidth();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) weekCourseLayout
                                .getLayoutParams();
                        params.height = cellWidth * 13 + gridSpacing * 12;
                        weekCourseLayout.setLayoutParams(params);
                        loadCourses();
                    }
                });
    }

    @Override
    protected void selectToday() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7, so weekday - 2 maps Monday (2) to index 0
        // and Saturday (7) to 5, and Sunday is handled separately as 6.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        TextView todayTextView;
        if (weekday == Calendar.SUNDAY) {
            todayTextView = weekdayViews.get(6);
        } else {
            todayTextView = weekdayViews.get(weekday - 2);
        }
        todayTextView.setBackgroundColor(context.getResources().getColor(R.color.grey));
    }

    @Override
    protected void loadCourses() {
        // The title shows the current teaching week number.
        int curWeek = FrameUtils.computeCurrentTeachWeek(context);
        ((Activity) context).setTitle("第" + curWeek + "周");
        // Old blocks are cleared first; without this every refresh would stack duplicate views.
        for (int i = 0; i < 7; i++) {
            dayLayouts.get(i).removeAllViews();
        }
        // Days are numbered 1 to 7 from Monday, matching the stored weekday values and dayLayouts
        // index plus one.
        for (int i = 1; i <= 7; i++) {
            drawDayCourses(i);
        }
    }

    @Override
    public void refresh() {
        loadCourses();
    }

    /**
     * 绘画星期i的课程
     *
     * @param dayOfWeek
     *            星期i
     */
    private void drawDayCourses(int dayOfWeek) {
        List<List<Map<String, Object>>> dayCoursesList = getDayCourseGroups(dayOfWeek);
        for (List<Map<String, Object>> dayCourses : dayCoursesList) {
            Map<String, Object> course = pickDisplayCourse(dayCourses);
            // Sections come from the displayed course; all courses in a group share the start
            // section, but the end section is whatever that course has.
            int startSection = Integer.parseInt(course.get("start_section").toString());
            int endSection = Integer.parseInt(course.get("end_section").toString());
            TextView courseView = new TextView(context);
            courseView.setText(course.get("course").toString() + "@" + course.get("place").toString());
            courseView.setTextSize(12);
            courseView.setGravity(Gravity.CENTER);
            // Height covers the spanned cells and inner gaps, minus two gaps for the margins:
            // sections 3 to 4 with cellWidth 80 give 2 * 80 + 1 - 2 = 159.
            int height = (endSection - startSection + 1) * cellWidth;
            height += (endSection - startSection) * gridSpacing;
            height -= 2 * gridSpacing;
            courseView.setHeight(height);
            courseView.setTextColor(context.getResources().getColor(R.color.white));
            // A slot holding more than one course uses the multi variant of the same color index.
            int bg = (dayCourses.size() > 1) ? multiCourseBgResIds[(Integer) course.get("course_bg")]
                    : courseBgResIds[(Integer) course.get("course_bg")];
            courseView.setBackgroundResource(bg);
            dayLayouts.get(dayOfWeek - 1).addView(courseView);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Top margin skips the earlier sections: start section 3 with cellWidth 80 gives 1 + 2
            // * 81 = 163.
            params.setMargins(gridSpacing, gridSpacing + (startSection - 1) * (gridSpacing + cellWidth), gridSpacing,
                    gridSpacing);
            courseView.setLayoutParams(params);
            // Written into the map by pickDisplayCourse; the listener opens the gallery on this
            // page.
            int selection = (Integer) course.get("selection");
            courseView.setOnClickListener(new CourseListener(dayCourses, selection));
        }
    }

    /**
     * 多门课显示本周正在进行的，若无则显示第一门。selection 为该课在列表中的位置，作为详情页的初始页。单门课则直接返回该课
     */
    private Map<String, Object> pickDisplayCourse(List<Map<String, Object>> dayCourses) {
        Map<String, Object> course = null;
        if (dayCourses.size() == 1) {
            course = dayCourses.get(0);
            course.put("selection", 0);
        } else {
            int selection = 0;
            for (Map<String, Object> dayCourse : dayCourses) {
                int week = FrameUtils.computeCurrentTeachWeek(context);
                if (Integer.parseInt(dayCourse.get("start_week").toString()) <= week
                        && week <= Integer.parseInt(dayCourse.get("end_week").toString())) {
                    course = dayCourse;
                    course.put("selection", selection);
                    break;
                }
                selection++;
            }
            if (course == null) {
                course = dayCourses.get(0);
                course.put("selection", 0);
            }
        }
        return course;
    }

    /**
     * 获得该课程的颜色
     */
    private int getCourseBgIndex(String curCourseName) {
        // Colors are stored per course name, so a name keeps its color across redraws and
        // restarts; -1 marks a name not yet stored.
        SharedPreferences bgColor = context.getSharedPreferences("dean_week_course_bg", Context.MODE_PRIVATE);
        int bgIndex = bgColor.getInt(curCourseName, -1);
        // A missing index, or one at or past the array length, is replaced by a new random index
        // and committed at once. Different names may end up with the same color.
        if (bgIndex == -1 || bgIndex >= courseBgResIds.length) {
            Random random = new Random();
            bgIndex = random.nextInt(courseBgResIds.length);
            SharedPreferences.Editor editor = bgColor.edit();
            editor.putInt(curCourseName, bgIndex);
            editor.commit();
        }
        return bgIndex;
    }

    /**
     * Makes one scan over every DAO row for each start section 1 to 13 and keeps the rows whose
     * weekday matches. Groups come back in start-section order, and empty ones are dropped.
     * weekday and start_section are stored as strings, so matching compares the text and weekday
     * is parsed as an integer.
     */
    private List<List<Map<String, Object>>> getDayCourseGroups(int dayOfWeek) {

        List<List<Map<String, Object>>> dayCoursesList = new ArrayList<>();

        String[] startSections = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13" };

        for (String startSection : startSections) {
            List<Map<String, Object>> dayCourses = new ArrayList<Map<String, Object>>();
            for (CourseDB dbCourse : courseDao) {
                if (Integer.parseInt(dbCourse.weekday) == dayOfWeek && startSection.equals(dbCourse.start_section)) {
                    Map<String, Object> course = new HashMap<>();
                    int startSec = Integer.parseInt(dbCourse.start_section);
                    int endSec = Integer.parseInt(dbCourse.end_section);
                    // Example: sections 1 to 2 give courseStartTimes[0] + "~" + courseEndTimes[1];
                    // sections must fall within the array lengths.
                    String classTime = courseStartTimes[startSec - 1] + "~" + courseEndTimes[endSec - 1];
                    String courseWeek = dbCourse.start_week + "-" + dbCourse.end_week;
                    course.put("week", courseWeek);
                    course.put("time", classTime);
                    course.put("start_section", dbCourse.start_section);
                    course.put("end_section", dbCourse.end_section);
                    course.put("start_week", dbCourse.start_week);
                    course.put("end_week", dbCourse.end_week);
                    course.put("course", dbCourse.course_name);
                    course.put("place", dbCourse.place);
                    course.put("teacher", dbCourse.teacher);
                    course.put("detail", dbCourse.detail);

                    // Looked up or assigned here, so a new course name gets its color on its first
                    // draw.
                    course.put("course_bg", getCourseBgIndex(dbCourse.course_name));
                    dayCourses.add(course);
                }
            }
            // Only non-empty groups are returned, so every list given to drawDayCourses has at
            // least one course.
            if (dayCourses.size() > 0) {
                dayCoursesList.add(dayCourses);
            }
        }
        return dayCoursesList;
    }

    private void applyBackground() {
        // In custom mode a null bitmap from CourseBgManager leaves the current background
        // unchanged.
        boolean customBg = deanConfig.getBoolean("custom_course_bg", false);
        if (customBg) {
            CourseBgManager manager = new CourseBgManager(context);
            customBackground = manager.getCourseBg();
            if (customBackground != null) {
                weekCourseView.setBackgroundDrawable(new BitmapDrawable(customBackground));
            }
        } else {
            // Falls back to "ic_week_course_bg_1" when no name is stored, and resolves the name to
            // a drawable id at runtime.
            String courseBgName = deanConfig.getString("course_bg_name", "ic_week_course_bg_1");
            int resId = context.getResources().getIdentifier(courseBgName, "drawable", context.getPackageName());
            weekCourseView.setBackgroundResource(resId);
        }
    }

    @Override
    public void onShow() {
        // Reapplied on every show, because onHide may have recycled the custom bitmap.
        applyBackground();
    }

    @Override
    public void onHide() {
        // Recycling frees the bitmap's pixels, and the field is cleared so a recycled bitmap is
        // not kept; applyBackground loads a new one next time.
        if (customBackground != null) {
            customBackground.recycle();
            customBackground = null;
            System.gc();
        }
    }

    /**
     * 课程点击监听
     *
     */
    class CourseListener implements View.OnClickListener {

        /**
         * The same group list that was used to draw the block, in slot order, so selectedIndex
         * lines up with the gallery pages.
         */
        private List<Map<String, Object>> courseList;
        private int selectedIndex;

        public CourseListener(List<Map<String, Object>> courseList, int selectedIndex) {
            this.courseList = courseList;
            this.selectedIndex = selectedIndex;
        }

        @SuppressLint("InflateParams")
        @Override
        public void onClick(View v) {
            // Every tap inflates a new dialog layout and overwrites the shared courseGallery and
            // courseDialog fields.
            View view = LayoutInflater.from(context).inflate(R.layout.dean_week_course_detail_dialog, null);
            courseGallery = (Gallery) view.findViewById(R.id.gallery);
            ViewGroup.LayoutParams params = courseGallery.getLayoutParams();
            params.width = dialogWidth;
            courseGallery.setLayoutParams(params);
            // The adapter gets the whole group, so one gallery page shows each course in the slot.
            courseGallery.setAdapter(new WeekCourseGalleryAdapterTch(context, courseList, dialogWidth));
            // Page spacing is one eighth of the screen width: 90 pixels on a 720-pixel screen.
            courseGallery.setSpacing(dialogWidth / 8);
            // Opens on the course that was chosen for display, not always on the first.
            courseGallery.setSelection(selectedIndex);
            // The dialog is created empty with the app dialog theme, and the inflated gallery
            // layout becomes its whole content once shown.
            courseDialog = new AlertDialog.Builder(context, R.style.AppTheme_Dialog).create();
            courseDialog.show();
            courseDialog.setContentView(view);
        }
    }

}
