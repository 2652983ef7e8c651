// Stand-in for the Umeng community SDK's push manager: there is no community push here.
package com.umeng.comm.core.sdkmanager;

public class PushSDKManager {
	private static final PushSDKManager instance = new PushSDKManager();
	private final PushSDK current = new PushSDK();

	public static PushSDKManager getInstance() {
		return instance;
	}

	public PushSDK getCurrentSDK() {
		return current;
	}

	public static class PushSDK {
		public void disable() {
		}
	}
}
