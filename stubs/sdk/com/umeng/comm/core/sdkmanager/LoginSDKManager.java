// Stand-in for the Umeng community SDK's login manager: keeps the Loginable the app gives it.
package com.umeng.comm.core.sdkmanager;

import com.umeng.comm.core.login.Loginable;

public class LoginSDKManager {
	private static final LoginSDKManager instance = new LoginSDKManager();
	private Loginable current;

	public static LoginSDKManager getInstance() {
		return instance;
	}

	public void addAndUse(Loginable loginable) {
		current = loginable;
	}

	public Loginable getCurrentSDK() {
		return current;
	}
}
