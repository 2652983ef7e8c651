/*
 * Draws a seven-day timetable into a Fragment's root view and opens course details when a cell is
 * tapped. The constructor runs init, setupViews, selectToday and loadBackground in that order:
 * init loads the course DAO, preferences, section time arrays and two 14-entry background tables,
 * and setupViews collects seven weekday headers and seven day columns. Nothing is drawn until the
 * first layout pass reports the header width, which becomes the side of one square cell.
 * loadCourses then groups each day's rows by start section (groupCoursesByDay), picks which course
 * of a group to show (pickDisplayedCourse), and places one TextView per group at pixel offsets in
 * drawDayCourses. Tapping a cell opens the detail activity, or a Gallery dialog when several
 * courses share the slot; onShow and onHide reload and release a custom background bitmap.
 */
package org.norveria.dean.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.norveria.database.dean.CourseDB;
import org.norveria.dean.CourseDetail;
import org.norveria.dean.util.CourseBgManager;
import org.norveria.dean.util.DeanUtils;
import org.norveria.frame.R;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.util.FrameUtils;
import org.norveria.util.DBManager;

/**
 * 教务系统 - 周课表 Adapter
 */
@SuppressLint("InflateParams")
public class WeekCourse extends CourseModel {

	/**
	 * Side length of one square section cell, in pixels, taken from the Monday header width after
	 * layout; it is static, so every instance shares the last measured value, and it is 0 until
	 * that first layout.
	 */
	static int cellWidth;
	/**
	 * Pixel gap between neighbouring cells, used in every height and margin calculation below.
	 */
	static int gridGap = 1;

	private LinearLayout weekCourseView;

	/**
	 * Day columns in order Monday (index 0) to Sunday (index 6); drawDayCourses writes to index
	 * dayOfWeek - 1.
	 */
	private List<RelativeLayout> dayLayouts;
	RelativeLayout weekCourseLayout;
	private Dao<CourseDB, String> courseDao;
	private SharedPreferences preferences;
	private String[] startTimes;
	private String[] endTimes;

	private int screenWidth;

	/**
	 * Parallel to multiBgResIds: the same index gives the single and the stacked variant of one
	 * colour, so one stored course_bg index works for both.
	 */
	private int[] bgResIds;
	private int[] multiBgResIds;

	/**
	 * Kept so onHide can recycle it while the page is hidden.
	 */
	private Bitmap customBackground;

	/**
	 * The order matters: init creates the lists and preferences that setupViews, selectToday and
	 * loadBackground read, and selectToday needs the headers that setupViews adds.
	 */
	public WeekCourse(Context context, Fragment fragment, View view) {
		super(context, fragment, view);

		init();
		setupViews();
		selectToday();
		loadBackground();
	}

	@Override
	protected void init() {
		try {
			// If the DAO cannot be created, courseDao stays null.
			courseDao = DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// 获取配置文件
		preferences = context.getSharedPreferences("dean_config", Context.MODE_PRIVATE);

		// Seven header TextViews, Monday first, filled in setupViews and indexed by selectToday.
		weekdayViews = new ArrayList<TextView>();
		dayLayouts = new ArrayList<RelativeLayout>();

		// Both arrays are indexed by section number minus one in groupCoursesByDay.
		startTimes = context.getResources().getStringArray(R.array.course_start_time);
		endTimes = context.getResources().getStringArray(R.array.course_end_time);

		// Used only for the detail dialog's Gallery width and item spacing.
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

		multiBgResIds = new int[] { R.drawable.ic_course_bg_bohelv_multi,
				R.drawable.ic_course_bg_cheng_multi,
				R.drawable.ic_course_bg_cyan_multi,
				R.drawable.ic_course_bg_fen_multi,
				R.drawable.ic_course_bg_huang_multi,
				R.drawable.ic_course_bg_kafei_multi,
				R.drawable.ic_course_bg_lan_multi,
				R.drawable.ic_course_bg_lv_multi,
				R.drawable.ic_course_bg_molan_multi,
				R.drawable.ic_course_bg_pulan_multi,
				R.drawable.ic_course_bg_qing_multi,
				R.drawable.ic_course_bg_tao_multi,
				R.drawable.ic_course_bg_tuhuang_multi,
				R.drawable.ic_course_bg_zi_multi };
	}

	@Override
	protected void setupViews() {
		weekCourseView = (LinearLayout) rootView.findViewById(R.id.week_course_view);
		LinearLayout dayCourseView = (LinearLayout) rootView
				.findViewById(R.id.day_course_view);

		weekCourseLayout = (RelativeLayout) rootView.findViewById(R.id.week_course_layout);

		// Week and day views share one root; this adapter shows the week view and hides the day
		// view.
		weekCourseView.setVisibility(View.VISIBLE);
		dayCourseView.setVisibility(View.GONE);

		/************************************* 周课表 *************************************/
		TextView mondayText = (TextView) rootView.findViewById(R.id.monday_text_week);
		weekdayViews.add(mondayText);
		TextView tuesdayText = (TextView) rootView.findViewById(R.id.tuesday_text_week);
		weekdayViews.add(tuesdayText);
		TextView wednesdayText = (TextView) rootView.findViewById(R.id.wednesday_text_week);
		weekdayViews.add(wednesdayText);
		TextView thursdayText = (TextView) rootView.findViewById(R.id.thursday_text_week);
		weekdayViews.add(thursdayText);
		TextView fridayText = (TextView) rootView.findViewById(R.id.friday_text_week);
		weekdayViews.add(fridayText);
		TextView saturdayText = (TextView) rootView.findViewById(R.id.saturday_text_week);
		weekdayViews.add(saturdayText);
		TextView sundayText = (TextView) rootView.findViewById(R.id.sunday_text_week);
		weekdayViews.add(sundayText);

		RelativeLayout mondayLayout = (RelativeLayout) rootView
				.findViewById(R.id.week_course_monday_layout);
		dayLayouts.add(mondayLayout);
		RelativeLayout tuesdayLayout = (RelativeLayout) rootView
				.findViewById(R.id.week_course_tuesday_layout);
		dayLayouts.add(tuesdayLayout);
		RelativeLayout wednesdayLayout = (RelativeLayout) rootView
				.findViewById(R.id.week_course_wednesday_layout);
		dayLayouts.add(wednesdayLayout);
		RelativeLayout thursdayLayout = (RelativeLayout) rootView
				.findViewById(R.id.week_course_thursday_layout);
		dayLayouts.add(thursdayLayout);
		RelativeLayout fridayLayout = (RelativeLayout) rootView
				.findViewById(R.id.week_course_friday_layout);
		dayLayouts.add(fridayLayout);
		RelativeLayout saturdayLayout = (RelativeLayout) rootView
				.findViewById(R.id.week_course_saturday_layout);
		dayLayouts.add(saturdayLayout);
		RelativeLayout sundayLayout = (RelativeLayout) rootView
				.findViewById(R.id.week_course_sunday_layout);
		dayLayouts.add(sundayLayout);

		// View widths are 0 before layout, so cell size and course drawing wait for the first
		// global layout of the Monday header.
		weekdayViews.get(0)
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself so later layout passes do not redraw the
						// whole table.
						weekdayViews.get(0).getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						cellWidth = weekdayViews.get(0).getWidth();

						// 设置课表界面控件高度为13节课的总高度
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) weekCourseLayout
								.getLayoutParams();
						// Thirteen cells plus twelve gaps; with cellWidth 80 and gridGap 1 this
						// gives 80 * 13 + 12 = 1052 px.
						layoutParams.height = cellWidth * 13 + gridGap * 12;
						weekCourseLayout.setLayoutParams(layoutParams);

						// First draw happens here rather than in the constructor, so cell
						// positions use the measured width.
						loadCourses();
					}
				});
	}

	@Override
	protected void selectToday() {
		Calendar calendar = Calendar.getInstance();
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		TextView textView = null;
		if (weekDay == Calendar.SUNDAY) {
			textView = weekdayViews.get(6);
		} else {
			/**
			 * 日历类中1-7分别表示星期日、星期一......星期六，
			 * 而列表中0-6分别表示星期一、星期二......星期日，因此要减2
			 */
			textView = weekdayViews.get(weekDay - 2);
		}

		// Resolves the theme colour attribute; typedValue.data then holds the colour used for
		// today's header.
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue,
				true);

		textView.setTextColor(typedValue.data);
	}

	@Override
	protected void loadCourses() {
		// The host context must implement ISwustFrame, otherwise this cast throws
		// ClassCastException.
		int week = FrameUtils.computeCurrentTeachWeek(context);
		((ISwustFrame) context).onTabPosition(week);

		// Columns are emptied first so a refresh does not stack new cells on old ones.
		for (int i = 0; i < 7; i++) {
			dayLayouts.get(i).removeAllViews();
		}
		// Stored weekday value 1 is drawn in the first (Monday) column.
		for (int i = 1; i <= 7; i++) {
			drawDayCourses(i);
		}
	}

	@Override
	public void refresh() {
		loadCourses();
	}

	private void drawDayCourses(int dayOfWeek) {
		// One list per start section that has courses, in ascending section order.
		List<List<Map<String, Object>>> weekCourses = groupCoursesByDay(dayOfWeek);

		for (List<Map<String, Object>> dayCourses : weekCourses) {
			Map<String, Object> itemMap = pickDisplayedCourse(dayCourses);

			// 依次绘制每个时间段的课程
			int startSection = Integer.parseInt((String) itemMap
					.get("start_section"));
			int endSection = Integer.parseInt((String) itemMap
					.get("end_section"));

			TextView textView = new TextView(context);

			textView.setText(itemMap.get("course") + "@"
					+ itemMap.get("place"));
			textView.setTextSize(12);
			textView.setGravity(Gravity.CENTER);
			// Span of cells plus inner gaps, minus the top and bottom margins; for sections 3 to 4
			// with cellWidth 80 and gridGap 1: 2 * 80 + 1 - 2 = 159 px.
			textView.setHeight((endSection - startSection + 1) * cellWidth
					+ (endSection - startSection) * gridGap - gridGap * 2);

			int bgResId;
			// Courses running in the current teaching week get their own colour and white text,
			// others grey; the _multi variants mark a cell that holds several courses.
			if (DeanUtils.isCurrentWeekInList(context,
					(String) itemMap.get("smartWeeks"))) {
				textView.setTextColor(context.getResources().getColor(R.color.white));
				if (dayCourses.size() > 1) {
					bgResId = multiBgResIds[(Integer) itemMap.get("course_bg")];
				} else {
					bgResId = bgResIds[(Integer) itemMap.get("course_bg")];
				}
			} else {
				textView.setTextColor(context.getResources().getColor(R.color.grey));
				if (dayCourses.size() > 1) {
					bgResId = R.drawable.ic_course_bg_hui_multi;
				} else {
					bgResId = R.drawable.ic_course_bg_hui;
				}
			}
			textView.setBackgroundResource(bgResId);

			dayLayouts.get(dayOfWeek - 1).addView(textView);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Top offset skips earlier cells and their gaps; for start section 3 with cellWidth
			// 80: 2 * 80 + 3 * 1 = 163 px.
			layoutParams.setMargins(
					gridGap,
					(startSection - 1) * cellWidth + startSection * gridGap,
					gridGap,
					gridGap);
			textView.setLayoutParams(layoutParams);

			// Always present, because pickDisplayedCourse has just stored it in this map.
			int selection = (Integer) itemMap.get("selection");

			// The listener gets the whole group so a tap can list every course sharing the slot.
			textView.setOnClickListener(new CourseListener(dayCourses, selection));
		}
	}

	private Map<String, Object> pickDisplayedCourse(
			List<Map<String, Object>> dayCourses) {
		Map<String, Object> itemMap;

		// For a shared slot the first course active this week is shown, falling back to the first
		// entry; its index is written into the chosen map as "selection" so the dialog opens on
		// it.
		if (dayCourses.size() != 1) {
			itemMap = null;
			int i = 0;
			for (Map<String, Object> map : dayCourses) {
				if (DeanUtils.isCurrentWeekInList(context,
						(String) map.get("smartWeeks"))) {
					itemMap = map;
					itemMap.put("selection", Integer.valueOf(i));
					break;
				}
				i++;
			}
			if (itemMap == null) {
				itemMap = dayCourses.get(0);
				itemMap.put("selection", Integer.valueOf(0));
			}
		} else {
			itemMap = dayCourses.get(0);
			itemMap.put("selection", Integer.valueOf(0));
		}
		return itemMap;
	}

	/**
	 * Gives each course name a persistent colour index stored under that name, so the same course
	 * keeps its colour across redraws; a missing (-1) or too-large stored value is replaced by a
	 * random index and saved, and two courses may draw the same colour.
	 */
	private int getCourseBgIndex(String name) {
		SharedPreferences preferences = context.getSharedPreferences(
				"dean_week_course_bg",
				Context.MODE_PRIVATE);

		int result = preferences.getInt(name, -1);

		if (result == -1 || result >= bgResIds.length) {
			result = new Random().nextInt(bgResIds.length);
			preferences.edit().putInt(name, result).apply();
		}

		return result;
	}

	/**
	 * 将某天的课程按开始节次分组
	 */
	private List<List<Map<String, Object>>> groupCoursesByDay(int weekDay) {
		List<List<Map<String, Object>>> courses = new ArrayList<List<Map<String, Object>>>();
		String[] starts = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"10", "11", "12", "13" };

		Map<String, Object> itemMap;

		// When enabled, courses outside the current teaching week are left out of the grid
		// entirely.
		boolean showFilterCourse = preferences.getBoolean(
				"show_current_course", false);

		for (String start : starts) {
			List<Map<String, Object>> sameTimeCourses = new ArrayList<Map<String, Object>>();

			// The whole table is scanned once per start section, which is 13 passes per day.
			for (CourseDB course : courseDao) {
				boolean isSameWeek = DeanUtils.isCurrentWeekInList(context,
						course.smartWeeks);

				// && binds tighter than ||, so a row is skipped if it is filtered out, on another
				// day, or starts in another section.
				if (showFilterCourse && !isSameWeek
						|| Integer.parseInt(course.weekday) != weekDay
						|| !start.equals(course.start_section)) {
					continue;
				}

				itemMap = new HashMap<String, Object>();
				int startSection = Integer.parseInt(course.start_section);
				int endSection = Integer.parseInt(course.end_section);
				// Example: sections 1 to 2 give startTimes[0] + "~" + endTimes[1].
				String time = startTimes[startSection - 1] + "~"
						+ endTimes[endSection - 1];
				itemMap.put("weeks", course.weeks);
				itemMap.put("smartWeeks", course.smartWeeks);
				itemMap.put("time", time);
				itemMap.put("start_section", course.start_section);
				itemMap.put("end_section", course.end_section);
				itemMap.put("course", course.course_name);
				itemMap.put("place", course.place);
				itemMap.put("teacher", course.teacher);
				itemMap.put("detail", course.detail);
				// Index into bgResIds and multiBgResIds, also read by WeekCourseGalleryAdapter.
				itemMap.put("course_bg", getCourseBgIndex(course.course_name));
				sameTimeCourses.add(itemMap);
			}

			// Empty sections are dropped, so pickDisplayedCourse can rely on dayCourses.get(0)
			// existing.
			if (sameTimeCourses.size() > 0) {
				courses.add(sameTimeCourses);
			}
		}

		return courses;
	}

	@Override
	public void onShow() {
		// Reloads the background because onHide recycles the custom bitmap.
		loadBackground();
	}

	@Override
	public void onHide() {
		if (customBackground != null) {
			// Recycles the bitmap and drops the reference, then asks for a collection to free its
			// memory.
			customBackground.recycle();
			customBackground = null;
			System.gc();
		}
	}

	private void loadBackground() {
		// 设置背景
		if (preferences.getBoolean("custom_course_bg", false)) {
			customBackground = new CourseBgManager(context).getCourseBg();
			if (customBackground != null) {
				weekCourseView.setBackgroundDrawable(new BitmapDrawable(
						customBackground));
			}
		} else {
			String resName = preferences.getString(
					"course_bg_name", "ic_week_course_bg_1");
			// getIdentifier returns 0 for an unknown name, and setBackgroundResource(0) removes
			// the background.
			int resId = context.getResources().getIdentifier(
					resName,
					"drawable",
					context.getPackageName());
			weekCourseView.setBackgroundResource(resId);
		}
	}

	class CourseListener implements View.OnClickListener {
		private List<Map<String, Object>> courses;
		private int selection;

		public CourseListener(List<Map<String, Object>> courses, int selection) {
			this.courses = courses;
			this.selection = selection;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// A single course opens CourseDetail with its detail string; the result goes back to
			// the fragment under request code 0.
			if (courses.size() == 1) {
				String detailString = (String) courses.get(0).get("detail");

				Intent intent = new Intent();
				intent.setClass(context, CourseDetail.class);
				intent.putExtra("course_detail", detailString);
				fragment.startActivityForResult(intent, 0);
			} else {
				// 显示相同时间不同周的课程列表
				LayoutInflater inflater = LayoutInflater.from(context);
				View dialogView = inflater.inflate(
						R.layout.dean_week_course_detail_dialog,
						null);
				Gallery gallery = (Gallery) dialogView.findViewById(R.id.gallery);

				// Gallery spans the full screen width, while each card is half that width (set in
				// the adapter).
				ViewGroup.LayoutParams layoutParams = gallery.getLayoutParams();
				layoutParams.width = screenWidth;
				gallery.setLayoutParams(layoutParams);

				WeekCourseGalleryAdapter adapter = new WeekCourseGalleryAdapter(
						context,
						courses);
				gallery.setAdapter(adapter);

				gallery.setSpacing(screenWidth / 8);// 设置Gallery中每项之间的间隔

				// Centres the Gallery on the course the cell is showing.
				gallery.setSelection(selection);
				gallery.setOnItemClickListener(new GalleryListener(courses));

				// Stored in the field so GalleryListener can close it; the content view is set
				// after show().
				dialog = new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
						.create();
				dialog.show();
				dialog.setContentView(dialogView);
			}
		}
	}

	class GalleryListener implements AdapterView.OnItemClickListener {
		private List<Map<String, Object>> courses;

		public GalleryListener(List<Map<String, Object>> courses) {
			this.courses = courses;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes the same list the adapter draws from, so the detail matches the
			// tapped card.
			String detailString = (String) courses.get(position).get("detail");

			Intent intent = new Intent();
			intent.setClass(context, CourseDetail.class);
			intent.putExtra("course_detail", detailString);
			fragment.startActivityForResult(intent, 0);
			// Closes the dialog once the detail activity is launched.
			dialog.cancel();
		}
	}

	/**
	 * Shared by both listeners and replaced each time a multi-course cell is tapped.
	 */
	private AlertDialog dialog;
}
