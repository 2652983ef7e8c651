/*
 * Feeds the Gallery in WeekCourse's shared-slot dialog with one square card per course map from a
 * single start-section group. Each card uses the colour at the map's course_bg index when the
 * current teaching week is in smartWeeks, and grey otherwise, with a matching text colour. Values
 * come from the map keys course, teacher, place, weeks and time, and inflated views are reused
 * through a ViewHolder kept in the view tag.
 */
package org.norveria.dean.adapter;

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

import org.norveria.dean.util.DeanUtils;
import org.norveria.frame.R;

/**
 * 教务系统 - 整周课表同一时间不同课程适配器
 */
@SuppressLint("InflateParams")
public class WeekCourseGalleryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The group list WeekCourse built; it is read by position and never changed here.
	 */
	private List<Map<String, Object>> courses;

	/**
	 * Same order as WeekCourse.bgResIds, so a stored course_bg index picks the same colour in the
	 * cell and in the card.
	 */
	private int[] bgResIds;

	private int screenWidth;

	public WeekCourseGalleryAdapter(Context context, List<Map<String, Object>> courses) {
		this.context = context;
		this.courses = courses;

		screenWidth = DeanUtils.getScreenWidth(context);

		bgResIds = new int[] { R.drawable.ic_course_bg_bohelv,// 薄荷绿
				R.drawable.ic_course_bg_cheng,// 橙色
				R.drawable.ic_course_bg_cyan,// 青绿
				R.drawable.ic_course_bg_fen,// 粉色
				R.drawable.ic_course_bg_huang,// 黄色
				R.drawable.ic_course_bg_kafei,// 咖啡
				R.drawable.ic_course_bg_lan,// 蓝色
				R.drawable.ic_course_bg_lv,// 绿色
				R.drawable.ic_course_bg_molan,// 墨兰
				R.drawable.ic_course_bg_pulan,// 普蓝
				R.drawable.ic_course_bg_qing,// 青色
				R.drawable.ic_course_bg_tao,// 桃色
				R.drawable.ic_course_bg_tuhuang,// 土黄色
				R.drawable.ic_course_bg_zi// 紫色
		};
	}

	@Override
	public int getCount() {
		return courses.size();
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
		ViewHolder viewHolder;
		int resId;
		int textColor;
		// Inflates only when no view is recycled and caches all lookups in the tag, so reused
		// cards skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dean_week_course_detail_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.courseLayout = (RelativeLayout) convertView
					.findViewById(R.id.course_detail_layout);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_name);
			viewHolder.teacherText = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_teacher);
			viewHolder.placeText = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_place);
			viewHolder.weekText = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_week);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_time);
			viewHolder.teacherLabel = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_teacher_text);
			viewHolder.placeLabel = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_place_text);
			viewHolder.weekLabel = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_week_text);
			viewHolder.timeLabel = (TextView) convertView
					.findViewById(R.id.week_course_detail_item_time_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Same active-week test as the grid cells, so a card matches the colour of its cell.
		if (DeanUtils.isCurrentWeekInList(context, (String) courses.get(
				position)
				.get("smartWeeks"))) {
			resId = bgResIds[(Integer) courses.get(position).get("course_bg")];
			textColor = context.getResources().getColor(R.color.white);
		} else {
			resId = R.drawable.ic_course_bg_hui;
			textColor = context.getResources().getColor(R.color.grey);
		}
		viewHolder.courseLayout.setBackgroundResource(resId);
		viewHolder.nameText.setTextColor(textColor);
		viewHolder.teacherText.setTextColor(textColor);
		viewHolder.placeText.setTextColor(textColor);
		viewHolder.weekText.setTextColor(textColor);
		viewHolder.timeText.setTextColor(textColor);
		// Labels take the same colour as the values so grey cards stay uniform.
		viewHolder.teacherLabel.setTextColor(textColor);
		viewHolder.placeLabel.setTextColor(textColor);
		viewHolder.weekLabel.setTextColor(textColor);
		viewHolder.timeLabel.setTextColor(textColor);

		// The cast requires course_detail_layout's parent in the item layout to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.courseLayout
				.getLayoutParams();
		// Square card of half the screen width; a 1080 px screen gives 540 by 540 px.
		layoutParams.width = screenWidth / 2;
		layoutParams.height = screenWidth / 2;
		viewHolder.courseLayout.setLayoutParams(layoutParams);

		viewHolder.nameText
				.setText((String) courses.get(position).get("course"));
		viewHolder.teacherText.setText((String) courses.get(position).get(
				"teacher"));
		viewHolder.placeText.setText((String) courses.get(position).get("place"));
		viewHolder.weekText.setText((String) courses.get(position).get("weeks"));
		// The time string was built as start~end in WeekCourse.groupCoursesByDay.
		viewHolder.timeText.setText((String) courses.get(position).get("time"));

		return convertView;
	}

	/**
	 * Caches the card's background layout, five value fields and four label fields for reuse.
	 */
	class ViewHolder {
		RelativeLayout courseLayout;
		TextView nameText;
		TextView teacherText;
		TextView placeText;
		TextView weekText;
		TextView timeText;
		TextView teacherLabel;
		TextView placeLabel;
		TextView weekLabel;
		TextView timeLabel;
	}
}
