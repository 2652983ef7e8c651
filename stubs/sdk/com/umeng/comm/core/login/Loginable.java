// Stand-in for the Umeng community SDK's pluggable login (the app gives its own).
package com.umeng.comm.core.login;

import android.content.Context;

public interface Loginable {
	void login(Context context, LoginListener listener);

	void logout(Context context, LoginListener listener);

	boolean isLogined(Context context);
}
