/*
 * Adapter that binds a list of ListChannel entries to rows of the deantch_namedclass_item layout
 * for a list view. A row's text views are looked up once, kept in a ViewHolder stored as the row's
 * tag, and reused when the row is recycled. The place and time views get a layout weight of their
 * space count plus one, so entries with more space-separated parts take a larger share of the row.
 * The list is held by reference, so later changes to it show once the view redraws.
 */
package org.norveria.deantch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.norveria.frame.R;

public class ListItemAdapter extends BaseAdapter
{

	private List<ListChannel> channels;
	private LayoutInflater inflater;

	public ListItemAdapter(Context context, List<ListChannel> channels)
	{
		super();
		this.inflater = LayoutInflater.from(context);
		this.channels = channels;
	}

	@Override
	public int getCount()
	{
		return channels.size();
	}

	@Override
	public Object getItem(int position)
	{

		return channels.get(position);

	}

	@Override
	public long getItemId(int position)
	{

		// The position serves as the ID; there are no stable IDs per entry.
		return position;

	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent)
	{

		ViewHolder holder;
		// A new row is inflated only when there is no view to recycle; a recycled view already
		// carries its holder as its tag.
		if (convertview == null)
		{
			convertview = inflater.inflate(R.layout.deantch_namedclass_item, null);
			holder = new ViewHolder();
			holder.courseName = (TextView) convertview.findViewById(R.id.coursename);
			holder.coursePlace = (TextView) convertview.findViewById(R.id.courseplace_1);
			holder.courseTime = (TextView) convertview.findViewById(R.id.coursetime_1);
			holder.courseWeek = (TextView) convertview.findViewById(R.id.courseweek);
			holder.stuNum = (TextView) convertview.findViewById(R.id.stunum);

		} else
		{
			holder = (ViewHolder) convertview.getTag();
		}

		View topView = convertview.findViewById(R.id.coursename);
		// Marked selected on every bind, for both new and recycled rows.
		topView.setSelected(true);

		// Set on every pass, but only the first bind of a new row needs it, so that a later
		// recycling can fetch the holder.
		convertview.setTag(holder);

		holder.courseName.setText(channels.get(position).getCourseName());
		holder.coursePlace.setText(channels.get(position).getCoursePlace());
		// The cast relies on the place view's parent in the row layout being a LinearLayout; any
		// other parent throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.coursePlace.getLayoutParams();
		// For example, "Room A 101" has 2 spaces and gets weight 3, while a single word gets
		// weight 1.
		params.weight = countSpaces(channels.get(position).getCoursePlace()) + 1;
		holder.coursePlace.setLayoutParams(params);

		holder.stuNum.setText(channels.get(position).getStudentNumber());

		holder.courseTime.setText(channels.get(position).getCourseTime());
		params = (LinearLayout.LayoutParams) holder.courseTime.getLayoutParams();
		// Same rule as for the place: "Mon 1-2 Wed 3-4" has 3 spaces and gets weight 4.
		params.weight = countSpaces(channels.get(position).getCourseTime()) + 1;
		holder.courseTime.setLayoutParams(params);
		holder.courseWeek.setText(channels.get(position).getCourseWeek());

		return convertview;
	}

	private int countSpaces(String str)
	{
		// A null string throws NullPointerException here. Only the plain space character is
		// counted, not tabs or other whitespace.
		char[] chars = str.toCharArray();
		int count = 0;
		for (int j = 0; j < str.length(); j++)
		{
			if (chars[j] == ' ')
				count++;
		}
		return count;
	}

	/**
	 * Caches the five text views of a row so that rebinding skips findViewById.
	 */
	private class ViewHolder
	{
		private TextView courseName;
		private TextView courseTime;
		private TextView courseWeek;
		private TextView coursePlace;
		private TextView stuNum;
	}

}
