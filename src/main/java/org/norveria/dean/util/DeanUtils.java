/*
 * Static helpers for the dean module: preference file and key names, cancelling and resetting the
 * HTTP clients, and clearing the four ORMLite tables. Small number, date, screen and notification
 * utilities sit alongside them. DeanBgTask.clearAllData calls cancelAllHttpRequests and then the
 * table clearers in turn, and it takes both preference file names from here.
 */
package org.norveria.dean.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.norveria.database.dean.AccountDB;
import org.norveria.database.dean.CourseDB;
import org.norveria.database.dean.ExamDB;
import org.norveria.database.dean.ScoreDB;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.util.FrameUtils;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

public class DeanUtils {

    // Dean config SharedPreferences
    //****************************************************************************************

    public static final String prefDeanConfig = "dean_config";
    /**
     * A separate preference file that is cleared together with prefDeanConfig when all data is
     * reset.
     */
    public static final String prefWeekCourseBg = "dean_week_course_bg";

    public static final String keyShowWeekCourse = "show_week_course";
    public static final String keyShowCurrentCourse = "show_current_course";

    public static final String keyUpdateLabCourse = "update_lab_course";
    public static final String keyLabPassword = "lab_password";

    public static final String keyCustomCourseBg = "custom_course_bg";
    public static final String keyCourseBgName = "course_bg_name";

    public static final String keyGetedCourse = "geted_course";
    public static final String keyUpdateScore = "update_score";
    public static final String keyUpdateOldScore = "update_old_score";
    public static final String keyUpdateLastDate = "update_last_date";

    /**
     * Cancels requests on all three clients, then replaces the secure and proxy clients; the
     * alternate proxy client is cancelled but not reset.
     */
    public static void cancelAllHttpRequests() {
        HttpManager.getInstance().getSecureClient().cancelAllRequests(true);
        HttpManager.getInstance().getProxyClient().cancelAllRequests(true);
        HttpManager.getInstance().getProxyClientAlt()
                .cancelAllRequests(true);
        HttpManager.getInstance().resetSecureClient();
        HttpManager.getInstance().resetProxyClient();
    }

    /**
     * Deletes all rows but keeps the table itself; a SQLException is only printed, so the caller
     * carries on.
     */
    public static void clearUserTable() {
        try {
            TableUtils.clearTable(DBManager.getInstance().getDeanHelper()
                            .getConnectionSource(),
                    AccountDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void clearCourseTable() {
        try {
            TableUtils.clearTable(DBManager.getInstance().getDeanHelper()
                            .getConnectionSource(),
                    CourseDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void clearScoreTable() {
        try {
            TableUtils.clearTable(DBManager.getInstance().getDeanHelper()
                            .getConnectionSource(),
                    ScoreDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void clearExamTable() {
        try {
            TableUtils.clearTable(DBManager.getInstance().getDeanHelper()
                            .getConnectionSource(),
                    ExamDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only digits and dots, so "3.5" and "1.2.3" pass while "-1" fails; an empty string
     * returns true because the loop never runs.
     */
    public static boolean isNumeric(String str) {
        boolean numeric = true;
        for (int i = 0; i < str.length(); i++) {
            Boolean isDigit = Character.isDigit(str.charAt(i))
                    || str.charAt(i) == '.';
            if (isDigit) {
                numeric = true;
            } else {
                numeric = false;
                break;
            }
        }
        return numeric;
    }

    /**
     * Matches whole comma-separated entries, so week 1 is not found in "10,11"; entries with
     * spaces around them never match.
     */
    public static boolean isCurrentWeekInList(Context context, String
            weekList) {
        int current = FrameUtils.computeCurrentTeachWeek(context);
        return Arrays.asList(weekList.split(","))
                .contains(String.valueOf
                        (current));
    }

    public static void saveLabSettings(Context context, boolean
            updateLabCourse, String labPassword) {
        SharedPreferences.Editor editor = context.getSharedPreferences
                (DeanUtils.prefDeanConfig, Context.MODE_PRIVATE).edit();
        editor.putBoolean(DeanUtils.keyUpdateLabCourse, updateLabCourse);
        editor.putString(DeanUtils.keyLabPassword, labPassword);
        editor.commit();
    }

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Width in pixels of the default display.
     */
    public static int getScreenWidth(Context context) {
        return ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    // 计算时间距离多少天
    public static double daysBetween(String pattern, String time) {
        // Today is formatted and then reparsed with the caller's pattern, so its time of day is
        // dropped the same way as the target's. With "yyyy-MM-dd", tomorrow gives 1, today 0 and
        // yesterday -1.
        Date today = new Date(System.currentTimeMillis());
        SimpleDateFormat
                format = new SimpleDateFormat(pattern);
        String dateString = format.format(today);
        Date date1 = null;
        try {
            date1 = format.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GregorianCalendar calendar1 = new GregorianCalendar();
        calendar1.setTime(date1);
        Date date2 = null;
        try {
            date2 = format.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable date counts as past, so the callers show no reminder.
            return -1;
        }
        GregorianCalendar calendar2 = new GregorianCalendar();
        calendar2.setTime(date2);
        long betweenMillis = calendar2.getTimeInMillis() - calendar1
                .getTimeInMillis();
        // Both values are local midnights; rounding absorbs a daylight-saving hour between them.
        return Math.round(betweenMillis / 86400000.0);
    }

	/**
	 * Posts a notification that plays the default sound, shows lights and is dismissed when
	 * tapped, which opens cls. notifyId serves as both the PendingIntent request code and the
	 * notification id. Each id therefore keeps its own intent, and posting an id again replaces
	 * the earlier notification.
	 */
	public static void showExamNotification(CharSequence title, CharSequence text,
			int notifyId, Class<? extends BaseActivity> cls) {
		NotificationManager notificationManager = AideApplication.getInstance().getNotificationManager();
		// Ticker text shown in the status bar when the notification is posted.
		Notification notification = new Notification(R.drawable.icon, "有新考试",
				System.currentTimeMillis());
		Context context = AideApplication.getInstance().getApplicationContext();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId,
				new Intent(context, cls), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, text,
				pendingIntent);
		notification.flags = Notification.FLAG_SHOW_LIGHTS
				| Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notificationManager.notify(notifyId, notification);
	}

}
