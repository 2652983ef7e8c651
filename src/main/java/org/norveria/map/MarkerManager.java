/*
 * Loads place records from parallel string-array resources and builds map markers for them through
 * MarkerFactory. markers holds the all-places layer rebuilt by reload and filtered by
 * updateVisibilityByZoom, while selectedMarkers holds search results created by searchAndShow and
 * removed by clearSelected. search builds suggestion rows over the same records with the same
 * title-or-note matching rule.
 */
package org.norveria.map;

import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

import org.norveria.frame.R;

public class MarkerManager {
	// 所有标注点数据集合
	public ArrayList<MarkerMsg> markers = new ArrayList<MarkerMsg>();
	public ArrayList<MarkerMsg> selectedMarkers = new ArrayList<MarkerMsg>();
	private ArrayList<LoactionMessage> messages = new ArrayList<MarkerManager.LoactionMessage>();
	private MatrixCursor searchCursor;
	private Context context;
	private MarkerFactory factory;
	private BaiduMap map;

	public MarkerManager(Context context, BaiduMap map) {
		this.context = context;
		this.map = map;
		String[] countArray = context.getResources().getStringArray(
				R.array.markerManager_count);
		String[] nameArray = context.getResources().getStringArray(
				R.array.markerManager_markname);
		String[] latitudeArray = context.getResources().getStringArray(
				R.array.markerManager_lantitude);
		String[] longitudeArray = context.getResources().getStringArray(
				R.array.markerManager_longitude);
		String[] gradeArray = context.getResources().getStringArray(
				R.array.markerManager_grade);
		String[] isShowArray = context.getResources().getStringArray(
				R.array.markerManager_isshow);
		String[] noteArray = context.getResources().getStringArray(
				R.array.markerManager_note);
		// The count comes from the first entry of its array, and every other array needs at least
		// that many entries or indexing throws.
		int count = Integer.parseInt(countArray[0]);
		for (int i = 0; i < count; i++) {
			LoactionMessage temp = new LoactionMessage();
			temp.grade = gradeArray[i];
			temp.isShow = isShowArray[i];
			temp.latitude = latitudeArray[i];
			temp.longitude = longitudeArray[i];
			temp.title = nameArray[i];
			temp.note = noteArray[i];
			messages.add(temp);
		}
		// 构造工厂
		factory = new MarkerFactory(context, map);
		// Starts in icon mode and applies zoom level 1, so only markers with a minimum zoom of 1
		// or less are visible at first.
		reload(false);
		updateVisibilityByZoom(1);
	}

	public MatrixCursor search(String key) {
		key = MapUtils.getInstance().formatKeyword(key);
		String[] columns = { BaseColumns._ID,
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2 };
		searchCursor = new MatrixCursor(columns);
		int i = 0;
		for (LoactionMessage temp : messages) {
			if (temp.title.contains(key) || temp.note.contains(key)) {
				// The id is the record's index in messages, counted over all records, so a match
				// at the third record gets id 2 even when it is the only row.
				searchCursor.addRow(new String[] { i + "", temp.title, temp.note });
			}
			i++;
		}
		return searchCursor;
	}

	public void setSearchCursor(MatrixCursor cursor) {
		searchCursor = cursor;
	}

	public void clearSelected() {
		for (MarkerMsg temp : selectedMarkers) {
			temp.marker.remove();
			temp.marker = null;
		}
		selectedMarkers.clear();
	}

	public LatLng searchAndShow(String key, LatLng LastLocation, BaiduMap map) {
		// Earlier search markers are removed from the map first, so only the latest results stay
		// shown.
		clearSelected();
		key = MapUtils.getInstance().formatKeyword(key);
		for (LoactionMessage temp : messages) {
			if (temp.title.contains(key) || temp.note.contains(key)) {
				selectedMarkers.add(factory.createMarker(temp,
						MarkerFactory.TYPE_NEAREST));
			}
		}
		// Returns the position of the last matching record, or null when nothing matches.
		return (selectedMarkers.size() > 0) ? selectedMarkers.get(
				selectedMarkers.size() - 1).getPosition() : null;
	}

	public void updateVisibilityByZoom(int level) {
		for (MarkerMsg temp : markers) {
			if (temp.marker != null) {
				// With minimum zoom 3, level 2 hides the marker and level 3 shows it; entries
				// without a marker (grade 4 or more) are skipped.
				if (temp.getMinZoom() <= level) {
					temp.marker.setVisible(true);
				} else {
					temp.marker.setVisible(false);
				}
			}
		}

	}

	public void reload(boolean textMode) {
		markers.clear();
		selectedMarkers.clear();
		if (textMode) {
			for (LoactionMessage temp : messages) {
				markers.add(factory.createMarker(temp, MarkerFactory.TYPE_TEXT));
			}
		} else {
			markers.clear();
			for (LoactionMessage temp : messages) {
				markers.add(factory.createMarker(temp, MarkerFactory.TYPE_ICON));
			}
		}

	}

	// 基础信息类
	static class LoactionMessage {
		String grade;
		String isShow;
		String latitude;
		String longitude;
		String title;
		String note;
	}

}
