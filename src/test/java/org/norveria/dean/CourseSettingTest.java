/*
 * Covers the timetable settings screen reached from the main frame's more action. The tests import
 * lab courses, including the case where the lab login is refused and a dialog asks for the
 * password, and reimport the dean timetable while keeping the lab rows. They also limit the week
 * grid to the current teaching week and choose a built-in or photo background. State is shared
 * through the local course table, the dean_config and frame_config preferences and the ServerRule
 * server data. Results go back to the calling screen through receiveResult, as the framework would
 * deliver them.
 */
package org.norveria.dean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.nextActivity;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.dean.CourseDB;
import org.norveria.dean.util.CourseBgManager;
import org.norveria.dean.web.series.LabCourse;
import org.norveria.frame.R;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.HttpManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class CourseSettingTest {

    // Key of a lab row: weekday 3, sections 6-7 and the bracketed lab label before the name.
    static final String PHYSICS_LAB = "周3-6-7节-[实验]大学物理实验-王芳";

    @Rule
    public ServerRule server = new ServerRule();

    /** The timetable tab's "more" opens the settings. */
    static CourseSetting openSetting(ISwustFrame frame) throws Exception {
        // nextActivity gives the intent the frame started, from which the settings screen is
        // built.
        frame.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        return Robolectric.buildActivity(CourseSetting.class, nextActivity()).setup().get();
    }

    static SharedPreferences config(Activity activity) {
        // Mode 0 is Context.MODE_PRIVATE.
        return activity.getSharedPreferences("dean_config", 0);
    }

    @Test
    public void importsTheLabCoursesAndAsksForTheLabPasswordWhenRefused() throws Exception {
        CourseSetting setting = openSetting(CourseTest.openTimetable());
        // With the lab password changed on the server, the first import attempt fails with the
        // refusal toast.
        server.server.data().getJSONObject("lab").getJSONObject("accounts").getJSONObject("5120140001").put("password", "lab2026");
        setting.findViewById(R.id.dean_course_setting_import_labcourse).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal brings up a dialog whose text field takes the new password.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.edit_text)).setText("lab2026");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "导入成功".equals(ShadowToast.getTextOfLatestToast()));

        CourseDB lab = CourseTest.courses().queryForId(PHYSICS_LAB);
        // Lab weeks are stored as the exact list of weeks, here two separate ones.
        assertEquals("5,7", lab.smartWeeks);
        assertEquals("2026-2027-1", lab.term);
        // Type 1 marks a lab row, against 2 for one added by hand.
        assertEquals(1, lab.type);
        assertTrue(CourseTest.courses().idExists("周5-3-4节-[实验]电路实验-赵刚"));
        // Ten rows: the eight timetable courses plus two lab courses.
        assertEquals(10, CourseTest.courses().countOf());
        // A successful import sets the update flag and keeps the password entered in the dialog.
        assertTrue(config(setting).getBoolean("update_lab_course", false));
        assertEquals("lab2026", config(setting).getString("lab_password", null));
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        waitFor(() -> server.server.data().getJSONObject("deanSync").getJSONObject("courses")
                .getJSONArray("5120140001").size() == 10);
    }

    @Test
    public void theLabPageWithoutALabSessionFailsWithItsState() throws Exception {
        // A one-element array lets the anonymous subclass hand the message out of onFailure, since
        // captured locals must be effectively final.
        String[] failure = new String[1];
        // LabCourse runs straight on the proxy client with no lab login first, so it has to end in
        // onFailure.
        new LabCourse(HttpManager.getInstance().getProxyClient()) {
            @Override
            public void onFailure(String message) {
                failure[0] = message;
            }
        }.run();
        waitFor(() -> failure[0] != null);
        assertEquals("服务器返回异常", failure[0]);
    }

    @Test
    public void reimportFetchesTheTimetableAgainAndThenTheLabCourses() throws Exception {
        ISwustFrame frame = CourseTest.openTimetable();
        CourseSetting setting = openSetting(frame);
        setting.findViewById(R.id.dean_course_setting_import_labcourse).performClick();
        // Importing the lab courses first gives ten rows, so the reimport can be seen to keep
        // them.
        waitFor(() -> CourseTest.courseCount() == 10);
        // the dean system drops 形势与政策 from the timetable
        server.server.data().getJSONObject("dean").getJSONObject("timetables").getJSONArray("5120140001").remove("policy");

        // Reimport asks for confirmation, and the left dialog button goes ahead.
        setting.findViewById(R.id.dean_course_setting_reimport_course).performClick();
        ((MyAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.alert_dialog_btn_left).performClick();
        // Nine rows: ten less the course the dean timetable dropped, with the lab row kept.
        waitFor(() -> CourseTest.courseCount() == 9 && CourseTest.stored(PHYSICS_LAB));
        assertFalse(CourseTest.courses().idExists("周5-10-11节-5-5周-形势与政策-吴敏"));
        // the timetable tab redraws: 形势与政策 was the only Friday course
        waitFor(() -> CourseTest.day(frame, 5).getChildCount() == 1);
        JSONArray synced = server.server.data().getJSONObject("deanSync").getJSONObject("courses").getJSONArray("5120140001");
        // The uploaded list follows the local table down to nine.
        waitFor(() -> synced.size() == 9);
    }

    @Test
    public void onlyThisWeeksCoursesAreDrawnWhenChecked() throws Exception {
        ISwustFrame frame = CourseTest.openTimetable();
        // The difference is the current week of the year minus 3, which makes the teaching week 3.
        // For example, in week 20 of the year it is 17.
        frame.getSharedPreferences("frame_config", 0).edit().putInt("teach_week_difference",
                java.util.Calendar.getInstance().get(java.util.Calendar.WEEK_OF_YEAR) - 3).commit();
        frame.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        Intent open = nextActivity();
        CourseSetting setting = Robolectric.buildActivity(CourseSetting.class, open).setup().get();
        // Runs the main-thread work queued during setup before the checkbox changes.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) setting.findViewById(R.id.dean_course_setting_show_current_week)).setChecked(true);
        assertTrue(config(setting).getBoolean("show_current_course", false));
        // Passes the settings screen's result code to the frame as a return would, so the frame
        // redraws its grid.
        shadowOf(frame).receiveResult(open, shadowOf(setting).getResultCode(), null);
        // Advances the main looper by 600 ms so delayed redraw work runs.
        CourseTest.idle(600);
        // week 3: 计算机网络 (9-16) and 形势与政策 (5) are left out
        assertEquals(2, CourseTest.day(frame, 2).getChildCount());
        assertEquals(0, CourseTest.day(frame, 5).getChildCount());
    }

    /** Under the start's graphics mode, as the settings screen shows the photo on return. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBackgroundIsABuiltInOneOrAPickedPhoto() throws Exception {
        // Only a login here: the settings screen is built without the timetable frame.
        ServerRule.logIn("5120140001", "zs123456");
        ActivityController<CourseSetting> settingScreen = Robolectric.buildActivity(CourseSetting.class).setup();
        CourseSetting setting = settingScreen.get();
        setting.findViewById(R.id.dean_course_setting_course_bg).performClick();
        CourseBg bg = Robolectric.buildActivity(CourseBg.class, nextActivity()).setup().get();
        GridView grid = bg.findViewById(R.id.bg_list_GridView);
        // Position 2 is the third background, saved under the name ending in 3.
        grid.performItemClick(null, 2, 2);
        assertEquals("ic_week_course_bg_3", config(bg).getString("course_bg_name", null));

        bg.findViewById(R.id.select_photo).performClick();
        Intent pick = nextActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the picker crops into the background file
        String path = new CourseBgManager(bg).getCourseBgPath();
        // An 18 by 25 JPEG is written to that path before the pick result arrives, so the file
        // exists when CourseBg handles RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            Bitmap.createBitmap(18, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(bg).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // A good pick result sets the custom background flag and shows the saved toast.
        assertTrue(config(bg).getBoolean("custom_course_bg", false));
        assertEquals("背景已保存", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the settings screen has it read the background again once the file
        // exists.
        settingScreen.pause().resume();
        ImageView thumb = setting.findViewById(R.id.dean_course_setting_bg_thumb);
        // A width of 18 shows the thumbnail was decoded from the written file and not from a
        // built-in background.
        assertEquals(18, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
    }
}
