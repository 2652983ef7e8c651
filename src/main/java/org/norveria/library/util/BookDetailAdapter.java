/*
 * Adapts a list of string-keyed maps to list rows, inflating one item layout that holds three
 * alternative sections and showing just one of them per row. Each map's "title" value picks the
 * section. "馆藏地" shows the table of index number, barcode, info and state. "内容简介" shows the
 * production section. Any other title shows a plain type/content pair. The adapter reads the list
 * it was given directly, so changes callers make to that list appear once the adapter is asked to
 * redraw.
 */
package org.norveria.library.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.norveria.frame.R;

public class BookDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map needs a "title" entry. The chosen branch also reads "info", and for the table
	 * section "indexnum", "barcode" and "bookstate", all as CharSequence.
	 */
	private List<Map<String, Object>> details;

	public BookDetailAdapter(Context context, List<Map<String, Object>> details) {
		this.details = details;
		this.context = context;
	}
	public int getCount() {
		return details.size();
	}

	public Object getItem(int position) {
		return details.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the item id, so an id only identifies an entry while the
		// list is not reordered.
		return position;
	}

	/**
	 * A recycled view may have been laid out by a different branch, so each branch sets the
	 * visibility of all three sections, not just the one it shows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse the recycled view when available
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.library_book_detail_list_item, null);
		}
		LinearLayout linearlayout =(LinearLayout)convertView.findViewById(R.id.linear_layout);
		TextView itemType = (TextView) convertView.findViewById(R.id.item_type);
		TextView itemContent = (TextView) convertView.findViewById(R.id.item_content);		
		TextView picture = (TextView) convertView.findViewById(R.id.production_type);
		TextView production = (TextView) convertView.findViewById(R.id.production);
		TableLayout tl=(TableLayout) convertView.findViewById(R.id.table_layout);
		LinearLayout ll=(LinearLayout) convertView.findViewById(R.id.production_layout);

		TextView indexnum = (TextView) convertView.findViewById(R.id.indexnum);
		TextView barcode= (TextView) convertView.findViewById(R.id.barcode);
	    TextView bookaddress= (TextView) convertView.findViewById(R.id.bookaddress);
	    TextView state= (TextView) convertView.findViewById(R.id.state);
	    
	    // A map without "title" throws a NullPointerException here, and titles are matched by
	    // exact string equality.
	    if (details.get(position).get("title").equals("馆藏地")) {
	    	linearlayout.setVisibility(View.GONE);
	    	ll.setVisibility(View.GONE);
	    	tl.setVisibility(View.VISIBLE);
			// A value of another type fails the CharSequence cast with ClassCastException, while a
			// missing key leaves the text empty.
			indexnum.setText((CharSequence) details.get(position).get("indexnum"));
			barcode.setText((CharSequence) details.get(position).get("barcode"));
			bookaddress.setText((CharSequence) details.get(position).get("info"));
			state.setText((CharSequence) details.get(position).get("bookstate"));
	    }
	    else if (details.get(position).get("title").equals("内容简介")){
	    	picture.setText((CharSequence) details.get(position).get("title"));
			production.setText((CharSequence) details.get(position).get("info"));
			tl.setVisibility(View.GONE);
			linearlayout.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
	    }
	    else {
	    	tl.setVisibility(View.GONE);
	    	linearlayout.setVisibility(View.VISIBLE);
	    	ll.setVisibility(View.GONE);
			itemType.setText((CharSequence) details.get(position).get("title"));
			itemContent.setText((CharSequence) details.get(position).get("info"));
	    }
		return convertView;
	}

}
