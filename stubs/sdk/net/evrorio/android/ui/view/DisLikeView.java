// Stand-in for the ad SDK's "dislike" button: a plain image view showing a placeholder.
package net.evrorio.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

public class DisLikeView extends ImageView {
	public DisLikeView(Context context) {
		super(context);
		setImageBitmap(BitmapAssets.square(54, Color.GRAY));
	}
}
