/*
 * Binds a list of course maps to tiles in a week course gallery; each map supplies course,
 * teacher, place, week, time, start_week, end_week and course_bg. The current teaching week is
 * computed once in the constructor. getView gives a tile its course_bg colour and white text when
 * that week falls inside start_week..end_week, otherwise a grey background and grey text. Views
 * are recycled through a ViewHolder kept as the view's tag.
 */
package org.norveria.deantch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.norveria.frame.R;
import org.norveria.frame.util.FrameUtils;

public class WeekCourseGalleryAdapterTch extends BaseAdapter {

	private Context context;
	/**
	 * Tiles are sized to half of this value in both width and height.
	 */
	private int itemSize;
	private int currentWeek;
	private int[] backgrounds;
	private List<Map<String, Object>> items;

	public WeekCourseGalleryAdapterTch(Context context,
			List<Map<String, Object>> items, int itemSize) {
		this.context = context;
		this.items = items;
		this.itemSize = itemSize;
		// Computed once, so an adapter kept across a week change still compares against the old
		// week.
		this.currentWeek = FrameUtils.computeCurrentTeachWeek(context);
		
		//初始化每一天课程的具体信息背景
		this.backgrounds = new int[] { R.drawable.ic_course_bg_bohelv,
				R.drawable.ic_course_bg_cheng, R.drawable.ic_course_bg_cyan,
				R.drawable.ic_course_bg_fen, R.drawable.ic_course_bg_huang,
				R.drawable.ic_course_bg_kafei, R.drawable.ic_course_bg_lan,
				R.drawable.ic_course_bg_lv, R.drawable.ic_course_bg_molan,
				R.drawable.ic_course_bg_pulan, R.drawable.ic_course_bg_qing,
				R.drawable.ic_course_bg_tao, R.drawable.ic_course_bg_tuhuang,
				R.drawable.ic_course_bg_zi };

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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated and its children looked up only when there is no recycled view;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dean_week_course_detail_item, null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.course_detail_layout);
			holder.name = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_name);
			holder.teacher = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_teacher);
			holder.place = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_place);
			holder.week = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_week);
			holder.time = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_time);
			holder.teacherText = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_teacher_text);
			holder.placeText = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_place_text);
			holder.weekText = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_week_text);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int background;
		// start_week and end_week are parsed from their string form, so a missing or non-numeric
		// value throws.
		int sweek = Integer.parseInt(items.get(position).get("start_week")
				.toString());
		int eweek = Integer.parseInt(items.get(position).get("end_week")
				.toString());
		// Bounds are inclusive: with start 3, end 10 and current week 5 the tile is coloured; at
		// week 11 it falls to the grey background.
		if (sweek <= currentWeek && eweek >= currentWeek) {
			// The course_bg value is cast to Integer, so it must be stored as an Integer, not a
			// String.
			background = backgrounds[(Integer) items.get(position).get(
					"course_bg")];
			holder.name.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.teacher.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.place.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.week.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.time.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.teacherText.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.placeText.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.weekText.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.timeText.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			background = R.drawable.ic_course_bg_hui;
			holder.name.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.teacher.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.place.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.week.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.time.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.teacherText.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.placeText.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.weekText.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.timeText.setTextColor(context.getResources().getColor(
					R.color.grey));
		}
		holder.layout.setBackgroundResource(background);
		// Casting to LinearLayout.LayoutParams requires the tile layout's parent in the item
		// layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layout.getLayoutParams();
		// Integer division: an itemSize of 301 gives a 150 by 150 tile.
		params.width = itemSize / 2;
		params.height = itemSize / 2;
		holder.layout.setLayoutParams(params);
		// All five text keys must be present and non-null, since toString is called on each.
		holder.name.setText(items.get(position).get("course").toString());
		holder.teacher.setText(items.get(position).get("teacher").toString());
		holder.place.setText(items.get(position).get("place").toString());
		holder.week.setText(items.get(position).get("week").toString());
		holder.time.setText(items.get(position).get("time").toString());
		return convertView;
	}

	/**
	 * Holds the ten views found once per inflated item, so recycled views skip findViewById.
	 */
	class ViewHolder {
		RelativeLayout layout;
		TextView name;
		TextView teacher;
		TextView place;
		TextView week;
		TextView time;
		TextView teacherText;
		TextView placeText;
		TextView weekText;
		TextView timeText;
	}

}
