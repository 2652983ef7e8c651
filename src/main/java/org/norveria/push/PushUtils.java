/*
 * Reads a string meta-data value from the app's own manifest entry, and stores or fetches a push
 * user ID in the private "frame_config" preferences file. The save and get methods use the same
 * file and key, so getUserId returns what saveUserId last committed, or an empty string if nothing
 * was saved.
 */
package org.norveria.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PushUtils {
    /**
     * 读取AndroidManifest中指定meta-data的字符串值
     * @param context Context
     * @param metaKey meta-data的名称
     * @return 对应的值，读取不到时为null
     */
    public static String readMetaData(Context context, String metaKey) {
        ApplicationInfo applicationInfo = null;
        try {
            if (context == null) {
                return null;
            }
            if (metaKey == null) {
                return null;
            }
            // Looks up this package's own ApplicationInfo, and the GET_META_DATA flag is needed
            // for metaData to be filled in. A NameNotFoundException falls through to the final
            // return null.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null == applicationInfo) {
                return null;
            }
            Bundle metaData = applicationInfo.metaData;
            if (null == metaData) {
                return null;
            }
            // Bundle.getString yields null when the key is absent, so a missing key ends in null
            // like the other failure paths.
            return metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return null;
    }
    
    /**
     * 
     * 保存百度帐户ID
     * @param context Context
     * @param baiduId String
     */
    public static void saveUserId(Context context, String baiduId) {
		SharedPreferences sp = context.getSharedPreferences("frame_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("baidu_push_user_id", baiduId);
		// commit writes synchronously, so a getUserId right after this call sees the new value.
		edit.commit();
	}

	/**
	 * 
	 * 获取百度帐户ID
	 * @param context Context
	 * @return String
	 */
	public static String getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("frame_config", Context.MODE_PRIVATE);
		return sp.getString("baidu_push_user_id", "");
	}
}
