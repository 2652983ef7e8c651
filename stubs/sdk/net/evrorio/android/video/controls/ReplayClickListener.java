// Stand-in for the ad SDK's replay button listener: there is no video ad to replay here.
package net.evrorio.android.video.controls;

import android.view.View;

public class ReplayClickListener implements View.OnClickListener {
	public ReplayClickListener(VideoControlLayout layout) {
	}

	@Override
	public void onClick(View view) {
	}
}
