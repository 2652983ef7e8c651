/*
 * Home-screen widget that lists one day's courses from the local course table, titled with the
 * weekday and the teaching week. The day shown is today shifted by the static dayOffset.
 * handleAction moves it by one day for the next or previous button, and a date change resets it.
 * updateWidgets computes that day's weekday and week, queries dayCourses, and pushes one
 * RemoteViews to the widgets. The buttons send intents to CourseWidgetService, which onUpdate
 * starts.
 */
package org.norveria.dean.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.norveria.database.dean.CourseDB;
import org.norveria.dean.util.CourseUtils;
import org.norveria.frame.R;
import org.norveria.frame.util.FrameUtils;
import org.norveria.util.DBManager;

/**
 * 课程表小部件: 显示某一天 (默认今天) 在该天的教学周上的课程, 上一天/下一天经 CourseWidgetService 切换;
 * 课表改变时 (CourseWidgetService.UPDATE_ACTION) 重新显示, 日期改变时回到今天
 */
public class CourseWidget1 extends AppWidgetProvider {

    /**
     * getInstance returns this shared object. The system makes its own instances to deliver
     * broadcasts, so dayOffset is static for all of them to see the same day.
     */
    private static CourseWidget1 instance;
    /** 显示的一天与今天相差的天数 */
    private static int dayOffset = 0;

    public static synchronized CourseWidget1 getInstance() {
        if (instance == null)
            instance = new CourseWidget1();
        return instance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, CourseWidgetService.class));
        // Renders the given ids with the current dayOffset, so a periodic update keeps the day the
        // user moved to.
        updateWidgets(context, appWidgetIds, CourseWidgetService.UPDATE_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass runs first, so standard widget broadcasts still reach onUpdate.
        super.onReceive(context, intent);
        if (CourseWidgetService.DATE_CHANGED_ACTION.equals(intent.getAction())) {
            dayOffset = 0;
            updateWidgets(context, null, CourseWidgetService.DATE_CHANGED_ACTION);
        }
    }

    void handleAction(Context context, String action) {
        // Any action other than NEXT_ACTION counts as previous and moves back one day.
        dayOffset += CourseWidgetService.NEXT_ACTION.equals(action) ? 1 : -1;
        updateWidgets(context, null, action);
    }

    /** appWidgetIds 为 null 时更新全部课程表小部件 */
    void updateWidgets(Context context, int[] appWidgetIds, String action) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (appWidgetIds == null)
            appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, CourseWidget1.class));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        // 星期一为 1, 星期日为 7; 教学周从今天所在的周数起, 按所跨的周一增减
        int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // A zero-based weekday for today: Monday 0, Sunday 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Counts the Mondays crossed from today. On a Friday (4), offset 3 gives floorDiv(7, 7) =
        // 1, the next week; offset -5 gives floorDiv(-1, 7) = -1, where plain division would give
        // 0.
        int week = FrameUtils.computeCurrentTeachWeek(context) + Math.floorDiv(today + dayOffset, 7);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.dean_widget_course);
        views.setTextViewText(R.id.widget_title, context.getString(R.string.dean_widget_title,
                new CourseUtils().toChineseNumeral(String.valueOf(weekday)), week));
        views.removeAllViews(R.id.widget_courses);
        List<CourseDB> courses = dayCourses(weekday, week);
        for (CourseDB course : courses) {
            RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.dean_widget_course_item);
            // Each row shows the sections, the course name and the place, joined into one line.
            item.setTextViewText(R.id.widget_course, course.sections + "节 " + course.course_name + "@" + course.place);
            views.addView(R.id.widget_courses, item);
        }
        // An empty day shows a single placeholder row instead of an empty list.
        if (courses.isEmpty()) {
            RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.dean_widget_course_item);
            item.setTextViewText(R.id.widget_course, context.getString(R.string.dean_widget_no_course));
            views.addView(R.id.widget_courses, item);
        }
        views.setOnClickPendingIntent(R.id.widget_previous, serviceIntent(context, CourseWidgetService.PREVIOUS_ACTION));
        views.setOnClickPendingIntent(R.id.widget_next, serviceIntent(context, CourseWidgetService.NEXT_ACTION));
        manager.updateAppWidget(appWidgetIds, views);
    }

    private static PendingIntent serviceIntent(Context context, String action) {
        Intent intent = new Intent(context, CourseWidgetService.class).setAction(action);
        // Using the action's hash as the request code gives the previous and next buttons separate
        // PendingIntents.
        return PendingIntent.getService(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** 星期 weekday 在第 week 周上的课程, 按开始节次排列 */
    static List<CourseDB> dayCourses(int weekday, int week) {
        List<CourseDB> courses = new ArrayList<>();
        try {
            // The whole course table is read and filtered in memory. weekday is compared as text,
            // and smartWeeks is split on commas and matched element by element, so week 1 does not
            // match 11. Courses with null smartWeeks are skipped.
            for (CourseDB course : DBManager.getInstance().getDeanHelper().getDao(CourseDB.class))
                if (String.valueOf(weekday).equals(course.weekday) && course.smartWeeks != null
                        && Arrays.asList(course.smartWeeks.split(",")).contains(String.valueOf(week)))
                    courses.add(course);
        } catch (SQLException e) {
            // A database error returns whatever courses were collected before it, possibly none.
            e.printStackTrace();
        }
        // start_section is compared as an integer, so "10" sorts after "9". A non-numeric value
        // throws NumberFormatException.
        Collections.sort(courses, new Comparator<CourseDB>() {
            @Override
            public int compare(CourseDB a, CourseDB b) {
                return Integer.parseInt(a.start_section) - Integer.parseInt(b.start_section);
            }
        });
        return courses;
    }
}
