// Stand-in for the Umeng community SDK's resource finder: a string resource of the app by name.
package com.umeng.comm.core.utils;

import android.content.Context;

public class ResFinder {
	private static Context context;

	public static void initContext(Context appContext) {
		context = appContext;
	}

	/** The name itself when the SDK was not set up or the app has no such string. */
	public static String getString(String name) {
		return context == null ? name : getString(context, name);
	}

	static String getString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? name : context.getString(id);
	}
}
