/*
 * Maps a zero-based place index to one of 14 fixed drawable ids.
 */
package org.norveria.map;

import org.norveria.frame.R;

public class ImageResource {
	private int[] drawableIds = new int[] {R.drawable.ic_map_place_yifulibrary,
			R.drawable.ic_map_place_laoqutushuguan,
			R.drawable.ic_map_place_xingzhenglou,
			R.drawable.ic_map_place_01guangchang,
			R.drawable.ic_map_place_zhongxinghu,
			R.drawable.ic_map_place_longshan,
			R.drawable.ic_map_place_liuchi,
			R.drawable.ic_map_place_qinghualou,
			R.drawable.ic_map_place_dong8wuchi,
			R.drawable.ic_map_place_1shitang,
			R.drawable.ic_map_place_movie,
			R.drawable.ic_map_place_7caizhu,
			R.drawable.ic_map_place_dong8yanboting,
			R.drawable.ic_map_place_dongmeng};
	/**
	 * Valid indexes are 0 to 13; any other index throws ArrayIndexOutOfBoundsException, which
	 * showMarkerInfo catches.
	 */
	public int getDrawableId(int index){
		return drawableIds[index];
	}
}
