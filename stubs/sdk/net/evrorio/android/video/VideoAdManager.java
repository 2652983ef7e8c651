// Stand-in for the ad SDK's video ads: no ad service here, no video ad is shown.
package net.evrorio.android.video;

import android.app.Activity;
import android.content.Context;

public class VideoAdManager {
	private static final VideoAdManager instance = new VideoAdManager();

	public static VideoAdManager getInstance(Context context) {
		return instance;
	}

	/** False: the control bar of a video ad is shown. */
	public boolean isHideControlBar() {
		return false;
	}

	public void onDestroy() {
	}

	/** False: no ad service here, so no video ad was shown. */
	public boolean showVideo(Activity activity) {
		return false;
	}
}
