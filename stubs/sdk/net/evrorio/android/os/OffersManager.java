// Stand-in for the ad SDK's offers wall: no ad service here, no wall is shown.
package net.evrorio.android.os;

import android.content.Context;

public class OffersManager {
	private static final OffersManager instance = new OffersManager();

	public static OffersManager getInstance(Context context) {
		return instance;
	}

	public void onAppExit() {
	}

	/** False: no ad service here, so there is no wall to show. */
	public boolean showOffersWall(Context context) {
		return false;
	}
}
