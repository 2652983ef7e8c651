// Stand-in for the Umeng community SDK's helpers: activity state and local logout.
package com.umeng.comm.core.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;

public class CommonUtils {
	public static boolean isActivityAlive(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	public static void logout(Context context) {
		CommConfig.getConfig().loginedUser = new CommUser();
	}
}
