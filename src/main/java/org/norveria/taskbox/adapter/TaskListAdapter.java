/*
 * Binds a list of maps to recycled task rows, setting the icon background from the "img" resource
 * id and three texts from "title", "value" and "isDone". No row is collapsed; every item is shown
 * at its laid-out size.
 */
package org.norveria.taskbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.norveria.frame.R;

/**
 * 
 * 任务列表适配器
 */
public class TaskListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<Map<String, Object>> items;

	public TaskListAdapter(Context context, List<Map<String, Object>> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 显示具体每项任务单条目
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once per inflated row and cached on its tag, so later binds of a
		// recycled row reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.taskbox_tasklist, null);
			holder.image = (ImageView) convertView.findViewById(R.id.task_img);
			holder.title = (TextView) convertView.findViewById(R.id.task_title);
			holder.value = (TextView) convertView.findViewById(R.id.task_value);
			holder.isDone = (TextView) convertView
					.findViewById(R.id.task_is_done);
			holder.complete = (ImageView) convertView
					.findViewById(R.id.task_comple);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The casts throw ClassCastException if a value has another type. A missing "img" throws
		// NullPointerException when it is unboxed for setBackgroundResource.
		holder.image
				.setBackgroundResource((Integer) items.get(position).get("img"));
		holder.title.setText((String) items.get(position).get("title"));
		holder.value.setText((String) items.get(position).get("value"));
		holder.isDone.setText((String) items.get(position).get("isDone"));
		return convertView;
	}

	/**
	 * Replaces the list and notifies observers so the attached list view rebinds with the new
	 * rows.
	 */
	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	/**
	 * 
	 * 列表项的控件缓存
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView value;
		public TextView isDone;
		public ImageView complete;
	}

}
