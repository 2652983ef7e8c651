/*
 * Shows the news rows of one department in a list, reading them from the local ORMLite database.
 * getCount and getView each call loadNews, which reads the whole news table again. loadNews keeps
 * rows whose department_id equals this adapter's departmentId and turns each into a map keyed
 * news_date, news_title and news_icon_url. Rows are bound from those maps by position, with a
 * ViewHolder kept as the view's tag so recycled rows skip the findViewById lookups.
 */
package org.norveria.news.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norveria.database.news.NewsTable;
import org.norveria.frame.R;
import org.norveria.util.DBManager;

public class NewsListAdapter extends BaseAdapter{
	/**
	 * Replaced by a new list on every loadNews call, so it only holds the result of the most
	 * recent read.
	 */
	public List<Map<String, Object>> newsList;
	private Context context;
	private Dao<NewsTable, String> newsDao;
	private int departmentId;

	public NewsListAdapter(Context context, int departmentId) {
		this.context = context;
		this.departmentId = departmentId;
	}

	@Override
	public int getCount() {
		return loadNews().size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holderView = null;
		if (convertView == null) {
			// First use of this row view: inflate it and cache its three child views in a holder
			// stored as the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.news_fragment_list_item, null);
			holderView = new ViewHolder();
			holderView.image = (ImageView) convertView.findViewById(R.id.inews_listview_item_image);
			holderView.title = (TextView) convertView.findViewById(R.id.inews_listview_item_title);
			holderView.time = (TextView) convertView.findViewById(R.id.inews_listview_item_time);
			convertView.setTag(holderView);
		} else {
			holderView = (ViewHolder) convertView.getTag();
		}

		// Each of the three fields comes from its own loadNews call, and each call reads the table
		// again; position must stay below the count that getCount returned.
		String time = loadNews().get(position).get("news_date").toString();

		Uri uri = Uri.parse(loadNews().get(position).get("news_icon_url").toString());
		//导入网络图片
		holderView.image.setImageURI(uri);
		holderView.title.setText(loadNews().get(position).get("news_title")
				.toString());
		holderView.time.setText(time);
		
		return convertView;
	}

	/**
	 * 从本地数据库读取当前部门的新闻列表
	 */
	private List<Map<String, Object>> loadNews() {
		newsList = new ArrayList<Map<String, Object>>();

		try {
			newsDao = DBManager.getInstance().getNewsHelper().getDao(NewsTable.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		//根据部门id来获取对应的新闻列表
		for(NewsTable item : newsDao){
			//如果查询到的条件与条目相同
			if(departmentId == item.department_id){
				Map<String, Object> map = new HashMap<String, Object>();
				
				//填入数据
				map.put("news_date", item.news_time);//date
				map.put("news_title", item.news_title);//title
				map.put("news_icon_url", item.news_icon_url);//image
				
				//添加
				newsList.add(map);
			}
		}
		return newsList;
	}

	class ViewHolder {
		ImageView image;
		TextView title;
		TextView time;
	}

}
