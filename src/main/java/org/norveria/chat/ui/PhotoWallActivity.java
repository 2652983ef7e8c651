/*
 * Shows a grid of image file paths, starting with the 100 most recently modified JPEG/PNG images
 * from MediaStore, and lets the user pick some. The album button and the back key open
 * PhotoAlbumActivity; a later intent delivered to onNewIntent switches the grid to one folder
 * (code 100) or back to the latest images (code 200). The imagePaths list is the same instance
 * held by the adapter, so reloads change it in place and then notify the adapter. Confirm sends
 * the selected paths to ChatActivity.
 */
package org.norveria.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.norveria.chat.adapter.PhotoWallAdapter;
import org.norveria.chat.util.Utility;
import org.norveria.frame.R;

public class PhotoWallActivity extends Activity {

	private GridView photoGrid;
	private TextView titleView;
	private PhotoWallAdapter adapter;

	// 当前图片路径
	private ArrayList<String> imagePaths;
	// 当前打开的相册目录
	private String currentFolderPath = null;
	/**
	 * True while the grid shows the latest images; onNewIntent reads it together with
	 * currentFolderPath so it does not reload the view that is already shown.
	 */
	private boolean latestMode = true;

	/**
	 * Only the first openAlbum call attaches the latest-images summary; later calls send no
	 * extras.
	 */
	private boolean firstOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_photo_wall);

		titleView = (TextView) findViewById(R.id.topbar_title_tv);
		titleView.setText(R.string.latest_image);
		Button leftButton = (Button) findViewById(R.id.topbar_left_btn);
		Button rightButton = (Button) findViewById(R.id.topbar_right_btn);

		leftButton.setText(R.string.photo_album);
		leftButton.setVisibility(TextView.VISIBLE);

		rightButton.setText(R.string.main_confirm);
		rightButton.setVisibility(TextView.VISIBLE);

		photoGrid = (GridView) findViewById(R.id.photo_wall_grid);

		// The list is handed to the adapter below, so later updates must mutate this instance (as
		// showImages does) rather than replace it.
		imagePaths = queryLatestImages(100);
		adapter = new PhotoWallAdapter(this, imagePaths);
		photoGrid.setAdapter(adapter);

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> selectPaths = getSelectedPaths();
				// getSelectedPaths returns null when the selection array is empty, and it can also
				// return an empty list, so both cases make confirm a no-op.
				if (selectPaths == null || selectPaths.size() == 0) {
					return;
				}

				// 清除ChatActivity之上的所有activity,返回ChatActivity并带上选中的图片
				Intent intent = new Intent(PhotoWallActivity.this, ChatActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("code", 100);
				intent.putStringArrayListExtra("paths", selectPaths);
				startActivity(intent);
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAlbum();
			}
		});
	}

	final void openAlbum() {
		Intent intent = new Intent(PhotoWallActivity.this,
				PhotoAlbumActivity.class);
		// REORDER_TO_FRONT brings an existing PhotoAlbumActivity instance forward instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		if (firstOpen) {
			if (imagePaths != null && imagePaths.size() > 0) {
				intent.putExtra("latest_count", imagePaths.size());
				intent.putExtra("latest_first_img", imagePaths.get(0));
			}
			firstOpen = false;
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * Back opens the album picker instead of finishing this screen.
	 */
	@Override
	public void onBackPressed() {
		openAlbum();
	}

	/**
	 * code 100: 显示指定目录的图片, 200: 显示最近图片
	 */
	private void showImages(int code, String path) {
		imagePaths.clear();
		// Selections are positions in the old list, so they must be dropped before the list is
		// refilled.
		adapter.clearSelection();
		if (code == 100) {
			// The title is the text after the last separator, e.g. "/sdcard/DCIM/Camera" gives
			// "Camera".
			String folderName = path.substring(path.lastIndexOf(File.separator) + 1);
			titleView.setText(folderName);
			imagePaths.addAll(listImagesInFolder(path));
		} else if (code == 200) {
			titleView.setText(R.string.latest_image);
			imagePaths.addAll(queryLatestImages(100));
		}
		adapter.notifyDataSetChanged();
		if (imagePaths.size() > 0) {
			photoGrid.smoothScrollToPosition(0);
		}
	}

	/**
	 * 倒序列出指定目录下所有图片
	 */
	private ArrayList<String> listImagesInFolder(String folderPath) {
		// Walks the names in the reverse of the order File.list returns and keeps only those
		// accepted by Utility.isImageFile; an unreadable path or a non-directory gives an empty
		// list.
		File folder = new File(folderPath);
		ArrayList<String> imgPaths = new ArrayList<String>();
		String[] list = folder.list();
		if (list != null && list.length != 0) {
			imgPaths = new ArrayList<String>();
			for (int i = list.length - 1; i >= 0; i--) {
				if (Utility.isImageFile(list[i])) {
					imgPaths.add(folderPath + File.separator + list[i]);
				}
			}
		}
		return imgPaths;
	}

	/**
	 * 查询相册最近图片
	 */
	private ArrayList<String> queryLatestImages(int limit) {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=?";
		String[] selectionArgs = new String[] { "image/jpg", "image/jpeg", "image/png"};
		// Ascending by modification time, so the loop below starts at the last row to collect
		// newest first.
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED;

		ArrayList<String> imgPaths = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(uri, projection, selection,selectionArgs, sortOrder);
		if (cursor != null) {
			// Stops at the limit or the first row, e.g. 250 matching rows and limit 100 yield rows
			// 249 down to 150; no cursor or no rows gives an empty list.
			if (cursor.moveToLast()) {
				imgPaths = new ArrayList<String>();
				do {
					imgPaths.add(cursor.getString(0));
				} while (imgPaths.size() < limit && cursor.moveToPrevious());
			}
			cursor.close();
		}
		return imgPaths;
	}

	final ArrayList<String> getSelectedPaths() {
		// Keys in the sparse array are grid positions, which match indices into imagePaths because
		// the adapter shares that list.
		SparseBooleanArray selectedItems = adapter.getSelectedItems();
		ArrayList<String> paths = null;
		if (selectedItems.size() != 0) {
			paths = new ArrayList<String>();
			for (int i = 0; i < imagePaths.size(); i++) {
				if (selectedItems.get(i)) {
					paths.add(imagePaths.get(i));
				}
			}
		}
		return paths;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// -1 when the intent carries no code, which matches neither branch and leaves the grid
		// unchanged.
		int code = intent.getIntExtra("code", -1);
		if (code == 100) {
			String folderPath = intent.getStringExtra("folderPath");
			// Loads the folder when leaving latest mode, or when a non-null folder differs from
			// the one shown.
			if (latestMode || (folderPath != null && !folderPath.equals(currentFolderPath))) {
				currentFolderPath = folderPath;
				showImages(100, currentFolderPath);
				latestMode = false;
			}
		} else if (code == 200) {
			// Reloads the latest images only when a folder is currently shown.
			if (!latestMode) {
				showImages(200, null);
				latestMode = true;
			}
		}
	}
}
