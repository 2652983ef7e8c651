/*
 * Adapts a list of string-keyed maps to rows showing the "username" and "location" values beside a
 * colored badge numbered from 1. As in CurrentListAdapter, an inflated row's TextViews are cached
 * in a ViewHolder kept as the view's tag, so recycled rows reuse them without new lookups.
 */
package org.norveria.library.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.norveria.frame.R;

public class HSListAdapter extends BaseAdapter {

	private List<Map<String, Object>> items;
	private LayoutInflater inflater;

	/**
	 * Ten badge colors, cycled by row position.
	 */
	private int[] colors = new int[] { R.color.pale_violet_red,
			R.color.slate_blue, R.color.slate_grey, R.color.dark_cyan,
			R.color.dark_sea_green, R.color.dark_khaki,
			R.color.dark_goldenrod, R.color.tan,
			R.color.dark_orange, R.color.dark_grey };

	class ViewHolder {
		public TextView bookName;
		public TextView author;
		public TextView picture;
	}

	// 设置适配器
	public HSListAdapter(Context context, List<Map<String, Object>> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			//缓冲区为null,则加载layout,并缓存到布局中
			convertView = inflater.inflate(R.layout.library_hsborrow_list_item, null);

			holder.picture = (TextView) convertView
					.findViewById(R.id.titlePicture);
			holder.bookName = (TextView) convertView
					.findViewById(R.id.list_item_bookname);
			holder.author = (TextView) convertView
					.findViewById(R.id.list_item_auther);
			// The tag links holder to view for the else branch. The selection flags are set once
			// here and persist when the view is reused.
			convertView.setTag(holder);
			convertView.findViewById(R.id.titlePicture).setSelected(true);
			convertView.findViewById(R.id.list_item_bookname).setSelected(true);
			convertView.findViewById(R.id.list_item_auther).setSelected(true);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Equivalent to position % 10 for non-negative positions. Row 23 takes index 3 (dark_cyan)
		// and shows badge "24".
		int colorPos = position;
		if (colorPos >= colors.length) {
			colorPos = position % colors.length;
		}
		holder.picture.setBackgroundResource(colors[colorPos]);
		holder.picture.setText("" + (position + 1));
		// Casting to String throws ClassCastException for non-String values, and a missing key
		// leaves the text empty.
		holder.bookName.setText((String) items.get(position).get(
				"username"));
		holder.author.setText((String) items.get(position).get(
				"location"));
		return convertView;
	}
}
