package org.norveria.frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.math.BigInteger;
import java.util.Calendar;

/**
 * 框架常用静态变量类
 */
public class FrameUtils {

    public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

    // 首选项存储
    public static final String FRAME_CONFIG_PREFS = "frame_config";

    // 登录历史存储标识键
    public static final String LOGIN_HISTORY_KEY = "frame_login_history";

    // 第一次使用软件标识键
    public static final String FIRST_USE_KEY = "frame_first_use";

    // 版本号标识键
    public static final String VERSION_KEY = "version";

    // 百度推送消息用户 id 标识键
    public static final String BAIDU_PUSH_USER_ID_KEY = "baidu_push_user_id";

    // 新闻设置历史
    public static final String HISTORY_KEY = "history";

    // 天气PREF
    public static final String WEATHER_KEY = "weather";

    // State PREF KEY
    public static final String STATE_KEY = "state";

    // Tempreature PREF KEY
    public static final String TEMPERATURE_KEY = "tempreature";

    // City PREF KEY
    public static final String CITY_KEY = "city";

    // Wind_Dir PREF KEY
    public static final String WIND_DIR_KEY = "wind_dir";

    // Wind_Power PREF KEY
    public static final String WIND_POWER_KEY = "wind_power";

    // Humidity PREF KEY
    public static final String HUMIDITY_KEY = "humidity";

    // Current teaching week - week difference PREF KEY
    public static final String TEACH_WEEK_DIFFERENCE_KEY = "teach_week_difference";

    /***
     * Judge the external storage if can use or not
     * @return true or false
     */
    public static boolean isExternalStorageMounted() {
        // True only for the MEDIA_MOUNTED state. A read-only mount counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取应用程序内部存储文件路径
     * @param context 上下文对象
     * @return 内部存储路径
     */
    public static String getImageDir(Context context) {
        return context.getFilesDir() + "/image/";
    }

    /**
     * 获取应用程序外部存储文件路径
     * @param context 上下文对象
     * @return 外部存储路径
     */
    public static String getExternalImageDir(Context context) {
        return context.getExternalFilesDir(null) + "/image/";
    }

    /**
     * 获取下载目录路径
     * @return 下载目录路径，外部存储不可用时为空字符串
     */
    public static String getDownloadDir() {
        // Gives an empty string when external storage is not mounted, so callers must check the
        // result before appending file names.
        return isExternalStorageMounted() ?
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/norveria/download/" : "";
    }

    public static String getDocumentDir() {
        return isExternalStorageMounted() ?
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/norveria/document/" :"";
    }

    /**
     * 比较两个版本号的版本高低
     * @param currentVersion 当前版本号
     * @param serverVersion 服务器版本号
     * @return 比较结果，如果服务器版本号比当前版本号高，则为true，否则为false
     */
    public static boolean isNewerVersion(String currentVersion, String serverVersion) {
        // Dot-separated components compared in order, numerically where both are digits:
        // "1.10.0" is newer than "1.9.0". Null on either side gives false.
        return currentVersion != null && serverVersion != null &&
                compareVersion(serverVersion, currentVersion) > 0;
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }

    /***
     * 计算当前时间处于第几教学周
     * @param ctx 上下文对象
     * @return 第几教学周
     */
    public static int computeCurrentTeachWeek(Context ctx) {
        int weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        SharedPreferences prefs = ctx.getSharedPreferences(FRAME_CONFIG_PREFS, Context.MODE_PRIVATE);
        // -1 marks the key as not set. A value found only in the "dean_config" preferences is
        // copied over once, after which this check no longer fires.
        if(prefs.getInt(TEACH_WEEK_DIFFERENCE_KEY, -1) == -1) {
            int diff = ctx.getSharedPreferences("dean_config", Context.MODE_PRIVATE)
                    .getInt(TEACH_WEEK_DIFFERENCE_KEY, -1);
            if(diff != -1) {
                prefs.edit().putInt(TEACH_WEEK_DIFFERENCE_KEY, diff).apply();
            }
        }
        // Week of year minus the stored difference: week 10 with a difference of 7 gives teaching
        // week 3. With no difference stored, the default is weekOfYear - 1, so the result is 1.
        return weekOfYear - prefs.getInt(TEACH_WEEK_DIFFERENCE_KEY, weekOfYear - 1);
    }
}
