// Stand-in for the ad SDK's pop-up ads: no ad service here, so no ad is ever shown or closed.
package net.evrorio.android.st;

import android.content.Context;

public class SpotManager {
	private static final SpotManager instance = new SpotManager();

	public static SpotManager getInstance(Context context) {
		return instance;
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/** False: no ad was showing, so none was closed. */
	public boolean disMiss() {
		return false;
	}
}
