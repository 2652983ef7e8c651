// Stand-in for the ad SDK's built-in images: plain placeholders, one solid square each.
package net.evrorio.android.ui.view;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapAssets {
	static Bitmap square(int size, int color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	public static Bitmap getDetailArrow() {
		return square(24, Color.WHITE);
	}

	public static Bitmap getCloseIcon() {
		return square(46, Color.LTGRAY);
	}

	public static Bitmap getLoadingBackground() {
		return square(80, Color.DKGRAY);
	}

	public static Bitmap getProgressImage() {
		return square(80, Color.rgb(0, 150, 220));
	}
}
