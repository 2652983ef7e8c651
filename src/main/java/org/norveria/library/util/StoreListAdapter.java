/*
 * Adapter that turns a list of book maps into list rows. Each row shows the title, the author and
 * the "booknumber" value, plus a coloured square numbered with the row's 1-based position. getView
 * inflates the row layout only when no recycled view is given and keeps the four TextViews in a
 * ViewHolder stored as the view's tag. It rebinds the text and colour on every call.
 */
package org.norveria.library.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.norveria.frame.R;

public class StoreListAdapter extends BaseAdapter {

	/**
	 * Each map supplies "bookname", "bookauthor" and "booknumber" as Strings; getView reads no
	 * other keys.
	 */
	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;

	/**
	 * Ten colour resource ids, cycled by row position for the number badge.
	 */
	private int[] mBackColors;

	public StoreListAdapter(Context context, List<Map<String, Object>> data) {
		mInflater = LayoutInflater.from(context);//LayoutInflater.from是用于将你的布局（.xml文件）转换为视图View对象。布局（.xml文件）是作为getView()的返回来使用的。
		mData = data;

		mBackColors = new int[10];
		mBackColors[0] = R.color.pale_violet_red;
		mBackColors[1] = R.color.slate_blue;
		mBackColors[2] = R.color.slate_grey;
		mBackColors[3] = R.color.dark_cyan;
		mBackColors[4] = R.color.dark_sea_green;
		mBackColors[5] = R.color.dark_khaki;
		mBackColors[6] = R.color.dark_goldenrod;
		mBackColors[7] = R.color.tan;
		mBackColors[8] = R.color.dark_orange;
		mBackColors[9] = R.color.dark_grey;



	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// No row object is exposed, so click handlers have to look up rows in the data list by
		// position.
		return null;//数据信息可以传null
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;//不使用id，返回0
	}




	@Override
	@SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the row root gets no layout params from the list;
			// the lint warning for this is suppressed on the method.
			convertView = mInflater.inflate(R.layout.library_store_list_item,null);

			// get the item widget
			holder.bookNameView = (TextView) convertView.findViewById(R.id.bookname);
			holder.authorView = (TextView) convertView.findViewById(R.id.author);
			holder.publishingView = (TextView) convertView.findViewById(R.id.publishing);
			holder.titlePictureView = (TextView) convertView.findViewById(R.id.titlePicture);


			convertView.setTag(holder);

			//要加上这一句才可以使marquee生效
			convertView.findViewById(R.id.bookname).setSelected(true);
			convertView.findViewById(R.id.author).setSelected(true);
			convertView.findViewById(R.id.publishing).setSelected(true);
			convertView.findViewById(R.id.titlePicture).setSelected(true);

		} else {
			// A recycled row already carries its ViewHolder, so the findViewById lookups are
			// skipped.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bookNameView.setText((String) mData.get(position).get("bookname"));
		holder.authorView.setText((String) mData.get(position).get("bookauthor"));
		holder.publishingView.setText((String) mData.get(position).get("booknumber"));


		// Positions past 9 wrap around: position 13 gives 13 % 10 = 3, dark_cyan, and the badge
		// shows 14.
		int colorIndex = 0;
		if (position >= mBackColors.length)
			colorIndex = position % mBackColors.length;
		else colorIndex = position;
		holder.titlePictureView.setBackgroundResource(mBackColors[colorIndex]);
		holder.titlePictureView.setText("" + (position + 1));


		return  convertView;
	}

	class ViewHolder {
		public TextView bookNameView;
		public TextView authorView;
		public TextView publishingView;
		public TextView titlePictureView;
	}

}
