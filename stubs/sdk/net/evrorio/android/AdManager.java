// Stand-in for the ad SDK's set-up: no ad service here; init takes the app's keys and shows no ad.
package net.evrorio.android;

import android.content.Context;

public class AdManager {
	private static final AdManager instance = new AdManager();

	public static AdManager getInstance(Context context) {
		return instance;
	}

	public void init(String appId, String appSecret) {
	}
}
