/*
 * Binds news items already fetched into a NewsDetailInfoList to list rows, one row per entry of
 * getNewsdetail_list. Rows are recycled through a ViewHolder kept as the view's tag. Each bind
 * sets the title and date text, then either hides the icon or loads its URL into a
 * SimpleDraweeView.
 */
package org.norveria.news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.norveria.api.model.NewsDetailInfoList;
import org.norveria.frame.R;

@SuppressLint("InflateParams")
public class NewsListForWebAdapter extends BaseAdapter {
	private Context context;
	private NewsDetailInfoList newsInfoList;

	public NewsListForWebAdapter(Context context, NewsDetailInfoList newsInfoList) {
		this.context = context;
		this.newsInfoList=newsInfoList;
	}

	@Override
	public int getCount() {
		// The count and every getView lookup read the same list, so a change to that list must be
		// followed by notifyDataSetChanged.
		return newsInfoList.getNewsdetail_list().size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.news_fragment_list_item, null);
			holderView = new ViewHolder();
			holderView.image = (SimpleDraweeView) convertView.findViewById(R.id.inews_listview_item_image);
			holderView.title = (TextView) convertView.findViewById(R.id.inews_listview_item_title);
			holderView.time = (TextView) convertView.findViewById(R.id.inews_listview_item_time);
			convertView.setTag(holderView);
		} else {
			holderView = (ViewHolder) convertView.getTag();
		}
		
		holderView.title.setText(newsInfoList.getNewsdetail_list().get(position).getNews_title());
		holderView.time.setText(newsInfoList.getNewsdetail_list().get(position).getNews_datetime());

		String image_url = newsInfoList.getNewsdetail_list().get(position).getNews_icon_url();
		// There is no usable icon when the URL is null, empty, or exactly this fixed site-root
		// string; the image view is then removed from the layout so the text takes its space.
		if(image_url==null||image_url.equals("")||image_url.equals("http://www.cs.swust.edu.cn/")){
			holderView.image.setVisibility(View.GONE);
		} else{
			//复用的条目可能之前被隐藏
			holderView.image.setVisibility(View.VISIBLE);
			Uri uri = Uri.parse(image_url);
			//导入网络图片
			holderView.image.setImageURI(uri);
		}

		return convertView;
	}

	class ViewHolder {
		SimpleDraweeView image;
		TextView title;
		TextView time;
	}

}
