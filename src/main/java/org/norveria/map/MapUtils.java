/*
 * Keeps a lazily created shared instance for trimming search keywords, and has a static routine
 * that draws a place label into a new bitmap. The bitmap is sized from the measured text plus
 * padding on every side. It is filled with a rounded rectangle in the background color, and the
 * name is drawn on top in the font color.
 */
package org.norveria.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Helpers of the campus map: the search keyword and the label bitmaps of the place markers.
 */
public class MapUtils {
	private static MapUtils instance;

	public static MapUtils getInstance() {
		if (instance == null) {
			instance = new MapUtils();
		}
		return instance;
	}

	// 去掉搜索词首尾的空白
	public String formatKeyword(String key) {
		return key.trim();
	}

	// 地名标注：背景色上的地名文字
	public static Bitmap createMarkerBitmap(Context c, MarkerMsg msg) {
		// scaledDensity makes both the text size and the padding follow the user's font scale; for
		// example, font size 14 at scaledDensity 2 gives 28 px text and 8 px padding.
		float density = c.getResources().getDisplayMetrics().scaledDensity;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(msg.getFontSize() * density);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int padding = (int) (4 * density);
		int width = (int) Math.ceil(paint.measureText(msg.getName())) + padding * 2;
		int height = (int) Math.ceil(metrics.descent - metrics.ascent) + padding * 2;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(msg.getBgColor());
		canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, paint);
		paint.setColor(msg.getFontColor());
		// Ascent is negative, so a baseline of padding minus ascent puts the top of the tallest
		// glyph exactly at the top padding.
		canvas.drawText(msg.getName(), padding, padding - metrics.ascent, paint);
		return bitmap;
	}
}
