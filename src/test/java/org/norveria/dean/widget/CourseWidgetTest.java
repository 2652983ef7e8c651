/*
 * Drives the course widget end to end. Creating a widget starts CourseWidgetService. Each button
 * tap starts the service again, and the test replays that intent into one service controller.
 * Running GetCourse imports the timetable and refreshes the rows. The teaching week is pinned to 3
 * through the frame_config week offset. The widget's title and course rows are read back as text.
 */
package org.norveria.dean.widget;

import static org.junit.Assert.assertEquals;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.dean.web.series.GetCourse;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.norveria.util.HttpManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class CourseWidgetTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Collects the text of each child of the widget's course container, in display order, treating
     * every child as a TextView.
     */
    static List<String> rows(View widget) {
        ViewGroup courses = widget.findViewById(R.id.widget_courses);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < courses.getChildCount(); i++)
            rows.add(((TextView) courses.getChildAt(i)).getText().toString());
        return rows;
    }

    /** Taps the widget's button and hands the service the intent that the tap starts. */
    static void tap(ShadowAppWidgetManager widgets, int id, int button, ServiceController<CourseWidgetService> service) {
        widgets.getViewFor(id).findViewById(button).performClick();
        // The click only queues a service start on the application, so the queued intent is taken
        // and passed to the one controller, and every tap reaches the same service instance.
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        service.withIntent(started).startCommand(0, 1);
    }

    @Test
    public void showsADaysCoursesOfItsTeachingWeekPagesThroughTheServiceAndFollowsTheTimetable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerRule.logIn("5120140001", "zs123456");
        // Drops the services started while logging in, so the next started service is the one the
        // new widget starts.
        shadowOf(app).clearStartedServices();
        app.getSharedPreferences("frame_config", 0).edit()
                .putInt("teach_week_difference", Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - 3).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CourseWidget1.class, R.layout.dean_widget_course);
        assertEquals(CourseWidgetService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<CourseWidgetService> service = Robolectric.buildService(CourseWidgetService.class).create();
        // Before any timetable is imported, the widget shows a single "没有课" row.
        assertEquals("[没有课]", rows(widgets.getViewFor(id)).toString());

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (d + 5) % 7 gives 0 for Monday
        // up to 6 for Sunday. For example, Wednesday is 4, (4 + 5) % 7 = 2, and two previous taps
        // reach Monday.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int day = today; day > 0; day--)
            tap(widgets, id, R.id.widget_previous, service);
        assertEquals("周一 第3周", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText().toString());
        // importing the timetable updates the widget
        new GetCourse(HttpManager.getInstance().getSecureClient(), false) {
        }.run();
        waitFor(() -> rows(widgets.getViewFor(id)).toString().equals("[1-2节 高等数学A@东1-101]"));

        // From Monday of week 3, next shows Tuesday with its two courses in section order.
        tap(widgets, id, R.id.widget_next, service);
        assertEquals("[1-2节 大学英语@西4-203, 6-7节 数据结构@东2-305]", rows(widgets.getViewFor(id)).toString());
        // Two steps back from Tuesday pass Monday and reach Sunday of week 2, so stepping back
        // over Monday also lowers the week.
        tap(widgets, id, R.id.widget_previous, service);
        tap(widgets, id, R.id.widget_previous, service);
        assertEquals("周日 第2周", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText().toString());
        service.destroy();
    }
}
