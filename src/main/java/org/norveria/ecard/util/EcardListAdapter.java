/*
 * Adapts a list of string maps to rows of the consumption-record list, one row per map. Each row
 * shows the map's tradeorder, tradetime, tradeplace, trademoney and tradename values. Views are
 * recycled, and a ViewHolder stored as the view's tag saves repeated findViewById lookups.
 */
package org.norveria.ecard.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.norveria.frame.R;

/**
 * 列表式样信息列表适配器
 * 用于消费记录详细信息
 */
public class EcardListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Map<String, String>> items;
	
	public EcardListAdapter(Context context,List<Map<String, String>> items){
		inflater=LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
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
		// A new row is inflated only when no recycled view is offered. Inflating with a null
		// parent means the row is built without the list's layout parameters.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.ecard_consume_list_item, null);
			holder.orderText=(TextView) convertView.findViewById(R.id.ecard_consume_order);
			holder.timeText=(TextView) convertView.findViewById(R.id.ecard_consume_time);
			holder.placeText=(TextView) convertView.findViewById(R.id.ecard_consume_place);
			holder.moneyText=(TextView) convertView.findViewById(R.id.ecard_consume_money);
			holder.nameText=(TextView) convertView.findViewById(R.id.ecard_consume_name);
			/**
			 * 与ViewHolder关联
			 */
			convertView.setTag(holder);
			/**
			 * 跑马灯效果
			 */
			convertView.findViewById(R.id.ecard_consume_order).setSelected(true);
			convertView.findViewById(R.id.ecard_consume_money).setSelected(true);
			convertView.findViewById(R.id.ecard_consume_name).setSelected(true);
			convertView.findViewById(R.id.ecard_consume_place).setSelected(true);
			convertView.findViewById(R.id.ecard_consume_time).setSelected(true);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		/**
		 * 为每个控件赋值
		 */
		holder.orderText.setText(items.get(position).get("tradeorder"));
		holder.timeText.setText(items.get(position).get("tradetime"));
		holder.placeText.setText(items.get(position).get("tradeplace"));
		holder.moneyText.setText(items.get(position).get("trademoney"));
		holder.nameText.setText(items.get(position).get("tradename"));
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView orderText;
		public TextView timeText;
		public TextView placeText;
		public TextView moneyText;
		public TextView nameText;
	}

}
