/*
 * Binds ranking rows from a list of maps, filling rank, nickname, rank value and signature by
 * calling toString on "userrank", "username", "userrankkey" and "usersign". Every head image loads
 * from one fixed URI. The rank badge color depends only on the row's position in the list.
 */
package org.norveria.taskbox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import org.norveria.frame.R;

/**
 * 
 * 排行列表适配器
 */
@SuppressLint("InflateParams")
public class RankListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> items;

	public RankListAdapter(Context context, List<Map<String, Object>> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The tag is set after the branch, so it is reassigned on every bind. Recycled rows
			// still take their holder from the tag.
			convertView = inflater.inflate(R.layout.taskbox_ranklist_item, null);
			holder = new ViewHolder();
			holder.rank = (TextView) convertView.findViewById(R.id.user_rank);
			holder.headImage = (SimpleDraweeView)convertView.findViewById(R.id.user_head_img);
			holder.nickname = (TextView) convertView.findViewById(R.id.user_nikename);
			holder.rankKey = (TextView) convertView.findViewById(R.id.user_rank_key);
			holder.sign = (TextView) convertView.findViewById(R.id.user_sign);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(holder);
		// 让签名一直都能在textview滚动
		convertView.findViewById(R.id.user_sign).setSelected(true);
		// 添加用户类容
		holder.nickname.setText(items.get(position).get("username").toString());
		Uri uri = Uri.parse("http://img.qqbody.com/uploads/allimg/201409/10-160540_880.jpg");
		holder.headImage.setImageURI(uri);
		// The first three positions each get their own color, and the last row gets another. The
		// checks run in order, so in a three-item list position 2 takes the third-place color, not
		// the last-row one. Every other row shares the final color.
		if (position == 0) {
			holder.rank.setBackgroundColor(0XffFFC107);
		} else if (position == 1) {
			holder.rank.setBackgroundColor(0XffB0BEC5);
		} else if (position == 2) {
			holder.rank.setBackgroundColor(0XffFF5722);
		} else if (position == items.size() - 1) {
			holder.rank.setBackgroundColor(0Xff9F8ADA);
		} else {
			holder.rank.setBackgroundColor(0Xff72D572);
		}

		holder.rank.setText(items.get(position).get("userrank").toString());
		holder.rankKey.setText(items.get(position).get("userrankkey").toString());
		holder.sign.setText(items.get(position).get("usersign").toString());
		return convertView;
	}

	/**
	 * 
	 * 列表项的控件缓存
	 */
	private class ViewHolder {
		private TextView rank;
		private SimpleDraweeView headImage;
		private TextView nickname;
		private TextView rankKey;
		private TextView sign;
	}

}
