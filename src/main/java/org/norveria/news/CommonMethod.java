/*
 * Helpers for news screens: showing and hiding one loading dialog, blanking parallel article
 * arrays, and sorting those arrays newest first before filling their date strings. Index i
 * describes one article across all the arrays passed in.
 */
package org.norveria.news;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.norveria.frame.widget.MyProgressDialog;

public class CommonMethod {
	private MyProgressDialog progressDialog;

	/**
	 * Each call creates a new dialog and replaces the held one, so hideLoading cancels only the
	 * most recent.
	 */
	public void showLoading(Context context) {
		progressDialog = new MyProgressDialog(context);
		progressDialog.show();
		progressDialog.setMessage("加载中…");
	}

	public void hideLoading() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	public void resetArrays(String[] titles, String[] contents,
			long[] timestamps, boolean[] issticky, String[] dates) {
		// Always clears indexes 0 to 149, so every array must hold at least 150 elements.
		for (int idx = 0; idx < 150; idx++) {
			contents[idx] = "";
			titles[idx] = "";
			timestamps[idx] = 0;
			issticky[idx] = false;
			dates[idx] = "";
		}
	}
	
	/**
	 * 对文章按时间排序并格式化
	 */
	@SuppressLint("SimpleDateFormat") 
	void sortByTimeAndFormat(String[] titles, String[] types,
			long[] timestamps, boolean[] flags, boolean[] isnew,int articleSum ,String dates[]) {
		long t;
		String string;
		boolean b;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Exchange sort, newest first: when a later timestamp is larger, the whole row is swapped
		// in all five arrays. Timestamps [1, 3, 2] become [3, 1, 2], then [3, 2, 1].
		for (int j = 0; j < articleSum; j++) {
			for (int k = j + 1; k < articleSum; k++) {
				if (timestamps[j] < timestamps[k]) {
					t = timestamps[j];
					timestamps[j] = timestamps[k];
					timestamps[k] = t;
					
					string = titles[j];
					titles[j] = titles[k];
					titles[k] = string;
					
					string = types[j];
					types[j] = types[k];
					types[k] = string;
					
					b = flags[j];
					flags[j] = flags[k];
					flags[k] = b;
					
					b = isnew[j];
					isnew[j] = isnew[k];
					isnew[k] = b;
				}
			}
		}
		// Dates are not swapped above; they are rebuilt here from the sorted timestamps, read as
		// milliseconds.
		for (int l = 0; l < articleSum; l++) {
			dates[l] = dateFormat.format(new Date(timestamps[l]));
		}
	}
}
