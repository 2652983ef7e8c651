/*
 * Adapts a list of string-keyed maps to current-borrow rows, each showing the "username",
 * "location" and "mreturntime" values beside a colored badge numbered from 1. A row is inflated
 * only when no recycled view is offered. Its TextViews are then cached in a ViewHolder stored as
 * the view's tag, so recycled rows skip the lookups and only get new text and color.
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

public class CurrentListAdapter extends BaseAdapter {

	private List<Map<String, Object>> items;
	private LayoutInflater inflater;

	/**
	 * Badge backgrounds, reused in this order every ten rows.
	 */
	private int[] colors = new int[] { R.color.pale_violet_red,
			R.color.slate_blue, R.color.slate_grey, R.color.dark_cyan,
			R.color.dark_sea_green, R.color.dark_khaki,
			R.color.dark_goldenrod, R.color.tan,
			R.color.dark_orange, R.color.dark_grey };

	class ViewHolder {
		public TextView bookName;
		public TextView author;
		public TextView returnTime;
		public TextView picture;
	}

	// 设置适配器
	public CurrentListAdapter(Context context,
			List<Map<String, Object>> items) {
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
			convertView = inflater.inflate(
					R.layout.library_current_borrow_list_item, null);
			holder.bookName = (TextView) convertView
					.findViewById(R.id.list_item_bookname);
			holder.author = (TextView) convertView
					.findViewById(R.id.list_item_auther);
			holder.returnTime = (TextView) convertView
					.findViewById(R.id.list_item_returntime);
			holder.picture = (TextView) convertView
					.findViewById(R.id.titlePicture);
			// The holder is stored on the view so the else branch can recover it, which means
			// convertView must be a view created by this method.
			convertView.setTag(holder);
			// Selection is set only when the view is created, and recycled views keep it.
			convertView.findViewById(R.id.list_item_bookname).setSelected(true);
			convertView.findViewById(R.id.list_item_auther).setSelected(true);
			convertView.findViewById(R.id.list_item_returntime).setSelected(true);
			convertView.findViewById(R.id.titlePicture).setSelected(true);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are cast to String, so non-String entries throw ClassCastException.
		holder.bookName.setText((String) items.get(position).get(
				"username"));
		holder.author.setText((String) items.get(position).get(
				"location"));
		holder.returnTime.setText((String) items.get(position).get(
				"mreturntime"));

		// For non-negative positions this equals position % 10. For example, position 12 gives
		// index 2 (slate_grey) and badge text "13".
		int colorPos = position;
		if (colorPos >= colors.length) {
			colorPos = position % colors.length;
		}
		holder.picture.setBackgroundResource(colors[colorPos]);
		holder.picture.setText("" + (position + 1));
		return convertView;
	}
}
