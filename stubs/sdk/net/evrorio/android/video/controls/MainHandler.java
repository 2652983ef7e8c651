// Stand-in for the ad SDK's main-thread handler of the video ad controls.
package net.evrorio.android.video.controls;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
	public MainHandler(Looper looper) {
		super(looper);
	}
}
