/*
 * Shows four grids of team member names, each filled from its own string-array resource through a
 * separate MyAdapter instance, with each grid's count and text taken from its array in order.
 */
package org.norveria.frame.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.norveria.frame.R;
import org.norveria.frame.widget.MyGridView;

public class TeamInfo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_team_info);
		MyGridView gv1, gv2, gv3, gv4;
		gv1 = (MyGridView) findViewById(R.id.android_engineer_list);
		gv2 = (MyGridView) findViewById(R.id.web_engineer_list);
		gv3 = (MyGridView) findViewById(R.id.ui_engineer_list);
		gv4 = (MyGridView) findViewById(R.id.test_engineer_list);
		String[] android_engineer = getResources().getStringArray(R.array.android_engineer);
		String[] web_engineer = getResources().getStringArray(R.array.web_engineer);
		String[] ui_engineer = getResources().getStringArray(R.array.ui_engineer);
		String[] test_engineer = getResources().getStringArray(R.array.test_engineer);
		gv1.setAdapter(new MyAdapter(this, android_engineer));
		gv2.setAdapter(new MyAdapter(this, web_engineer));
		gv3.setAdapter(new MyAdapter(this, ui_engineer));
		gv4.setAdapter(new MyAdapter(this, test_engineer));
	}

	/**
	 * Caches the name TextView on a recycled item view so getView skips findViewById when reusing
	 * it.
	 */
	class ViewHolder {
		TextView nameView;
	}

	/**
	 * The adapter holds whatever array it is given. Its count equals the
	 * array length, so an empty array gives an empty grid.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private String[] names;

		/**
		 * The array is stored as given, so its order is the order shown.
		 */
		private MyAdapter(Context context, String[] names) {
			this.context = context;
			this.names = names;
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh item view is inflated and tagged with its holder only when no recycled view
			// is offered; otherwise the holder comes back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.frame_team_info_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.team_info_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The text is set on every call, so a recycled view never keeps the name of its
			// earlier position.
			holder.nameView.setText(names[position]);
			return convertView;
		}
	}
}
