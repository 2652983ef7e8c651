/*
 * Binds a list of maps to recycled task rows, filling an icon and three texts from the keys "img",
 * "title", "value" and "isDone". Rows whose "taskStatue" is 1 are collapsed to zero size instead
 * of removed, so getCount still counts them. setItems swaps in a new list and has the list view
 * rebind.
 */
package org.norveria.taskbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.norveria.frame.R;

/**
 * 
 * 任务适配器
 */
public class FreshManListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> items;

	public FreshManListAdapter(Context context,
			List<Map<String, Object>> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the index itself, not the row's map.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views are looked up once. The holder then rides on the
		// row's tag, so recycled rows skip findViewById.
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
		holder.image
				.setBackgroundResource((Integer) items.get(position).get("img"));
		holder.title.setText((String) items.get(position).get("title"));
		holder.value.setText((String) items.get(position).get("value"));
		holder.isDone.setText((String) items.get(position).get("isDone"));
		// taskStatue 为 1 时隐藏该项
		if ((Integer) items.get(position).get("taskStatue") == 1) {
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.tasklist_item_layout);
			layout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		} else {
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.tasklist_item_layout);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

		}
		return convertView;
	}

	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	/**
	 * 
	 * 显示任务
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView value;
		public TextView isDone;
		public ImageView complete;
	}

}
