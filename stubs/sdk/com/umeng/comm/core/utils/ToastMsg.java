// Stand-in for the Umeng community SDK's toast helper.
package com.umeng.comm.core.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg {
	public static void showShortMsg(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showShortMsgByResName(Context context, String name) {
		showShortMsg(context, ResFinder.getString(context, name));
	}
}
