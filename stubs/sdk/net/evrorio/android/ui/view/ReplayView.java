// Stand-in for the ad SDK's replay button: a plain image view showing a placeholder.
package net.evrorio.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

public class ReplayView extends ImageView {
	public ReplayView(Context context) {
		super(context);
		setImageBitmap(BitmapAssets.square(26, Color.WHITE));
	}

	public void release() {
		setImageBitmap(null);
	}
}
