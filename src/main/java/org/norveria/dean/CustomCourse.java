/*
 * Lets the user add a new custom course or edit an existing one, then stores it locally and passes
 * it to the upload helper. The presence of the "course_detail" extra picks the mode: with it, the
 * fields are prefilled from intent extras and the stored record with that id is replaced. Two
 * dialogs edit the day and section range and the weeks, and write their results as text into
 * sectionText and weekText. saveCourse later parses those texts back into CourseDB fields. The
 * weeks dialog and its quick-select buttons share selectedWeeks and the three toggle counters.
 */
package org.norveria.dean;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.norveria.database.dean.CourseDB;
import org.norveria.dean.adapter.CourseSectionWheelAdapter;
import org.norveria.dean.adapter.CustomCourseWeeksAdapter;
import org.norveria.dean.util.CourseUtils;
import org.norveria.dean.util.SyncCourse;
import org.norveria.dean.wheel.widget.OnWheelChangedListener;
import org.norveria.dean.wheel.widget.OnWheelClickedListener;
import org.norveria.dean.wheel.widget.WheelView;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.util.DBManager;

/**
 * 自定义课程的Activity,是 Activity 子类
 * 作用:添加，修改课程，点击修改或添加课程后，跳转到该页面实现编辑功能。
 */
@SuppressLint("InflateParams")
public class CustomCourse extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Holds either "周X 第N节" for one section or "周X a-b节" for a range; initSectionWheels and
	 * saveCourse parse it back by fixed character positions.
	 */
	TextView sectionText;
	TextView weekText;

	/**
	 * Kept so that fillFromIntent can read the remaining extras after onCreate has chosen the
	 * mode.
	 */
	private Intent intent;

	/**
	 * Null when adding; when editing, it is the id passed to courseDao.queryForId, and it makes
	 * initWeekGrid always parse the existing week text.
	 */
	private String courseDetail;
	private Dao<CourseDB, String> courseDao;

	WheelView weekdayWheel;
	WheelView firstSectionWheel;
	WheelView secondSectionWheel;
	/**
	 * Every name is exactly two characters, which the parsers rely on when they read the weekday
	 * with substring(0, 2) and the section from offset 3 or 4.
	 */
	String[] weekdayNames = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/**
	 * Also used to display a single section, so that text contains "第", which is the marker the
	 * parsers use to tell it from a range.
	 */
	String[] startSectionNames = { "第1节", "第2节", "第3节", "第4节", "第5节", "第6节",
			"第7节", "第8节", "第9节", "第10节", "第11节", "第12节", "第13节" };
	private String[] endSectionNames = { "到1节", "到2节", "到3节", "到4节", "到5节",
			"到6节", "到7节", "到8节", "到9节", "到10节", "到11节", "到12节", "到13节" };

	private GridView weekGrid;
	private CustomCourseWeeksAdapter weeksAdapter;
	/**
	 * Each counter is 0 or 1: 0 means the next press of its button selects its week set, and 1
	 * means the next press clears the grid.
	 */
	private int evenWeekToggle;
	private int oddWeekToggle;
	private int allWeekToggle;
	private Button singleWeekButton;
	private Button doubleWeekButton;
	private Button allWeekButton;
	/**
	 * These cover weeks 1 to 25, the same span as allWeeks, so every quick selection stays within
	 * the grid's weeks.
	 */
	private int[] oddWeeks = { 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25 };
	private int[] evenWeeks = { 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24 };
	private int[] allWeeks = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 };
	/**
	 * Passed to toSectionMap to build the empty selection used when clearing the grid or when no
	 * weeks are set yet.
	 */
	private int[] noWeeks = { 0 };

	/**
	 * Keyed by week number starting at 1, with Boolean values; grid clicks, the quick buttons and
	 * the confirm button all read or replace this one map.
	 */
	Map<Integer, Object> selectedWeeks;
	private EditText nameInput;
	private EditText placeInput;
	private EditText teacherInput;
	CourseUtils courseUtils;

	MyAlertDialog dialog;

	// 创建界面获得控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dean_custom_course);

		// 获取意图
		intent = getIntent();
		// 获得详细信息
		courseDetail = intent.getStringExtra("course_detail");
		nameInput = (EditText) findViewById(R.id.course_name);
		placeInput = (EditText) findViewById(R.id.course_place);
		teacherInput = (EditText) findViewById(R.id.course_teacher);
		sectionText = (TextView) findViewById(R.id.course_section);
		weekText = (TextView) findViewById(R.id.course_week);
		// 创建CourseUtil对象来获得传入的周数和星期几
		courseUtils = new CourseUtils();
		// 如果是传入课程号，则是修改课程信息activity
		if (courseDetail == null) {
			setTitle(R.string.course_add_course);
		} else {
			fillFromIntent();
			System.out.println(courseDetail); 
		}

		// 给星期及时间LinearLayout和周LinearLayout设置监听事件
		LinearLayout sectionBar = (LinearLayout) findViewById(R.id.section);
		LinearLayout weekBar = (LinearLayout) findViewById(R.id.week);
		// 点击时间的时候调用onclick
		sectionBar.setOnClickListener(this);

		// 点击周选择的时候调用onclick
		weekBar.setOnClickListener(this);

	}

	/**
	 * Copies the name, place, teacher, section text and week text extras into the views, so both
	 * dialogs open on the current values.
	 */
	private void fillFromIntent() {

		nameInput.setText(intent.getStringExtra("name"));
		placeInput.setText(intent.getStringExtra("place"));
		teacherInput.setText(intent.getStringExtra("teacher"));
		sectionText.setText(intent.getStringExtra("sections"));
		weekText.setText(intent.getStringExtra("weeks"));
	}

	/**
	 * Must run after showSectionDialog has found the three wheels in a freshly inflated view; it
	 * fills them and sets their starting positions.
	 */
	private void initSectionWheels() {
		// 控制曜天时间选择器每次数目的可见
		weekdayWheel.setVisibleItems(5);
		firstSectionWheel.setVisibleItems(5);
		secondSectionWheel.setVisibleItems(5);
		// 填入时间数据
		weekdayWheel.setViewAdapter(new CourseSectionWheelAdapter(this,
				weekdayNames, R.layout.dean_custom_course_textview,
				R.id.item_name));

		firstSectionWheel.setViewAdapter(new CourseSectionWheelAdapter(this,
				startSectionNames, R.layout.dean_custom_course_textview,
				R.id.item_name));
		secondSectionWheel.setViewAdapter(new CourseSectionWheelAdapter(this,
				endSectionNames, R.layout.dean_custom_course_textview,
				R.id.item_name));
		// 获得时间的string
		String current = sectionText.getText().toString();
		// 判断课程号是否为空或者是否有课程
		if (!(courseDetail == null && current.equals(""))) {
			// 根据前两个字符获得星期几
			weekdayWheel.setCurrentItem(courseUtils
					.chineseWeekdayToInt(current.substring(0, 2)) - 1);
			// 单节课的格式包含“第”
			if (current.contains("第")) {
				// Single form, e.g. "周一 第3节": characters 4 up to "节" give "3", index 2, and both
				// wheels are set to it.
				firstSectionWheel.setCurrentItem(Integer.parseInt(current.substring(4,
						current.indexOf("节"))) - 1);
				secondSectionWheel.setCurrentItem(Integer.parseInt(current.substring(4,
						current.indexOf("节"))) - 1);
			} else {
				// Range form, e.g. "周一 3-5节": offset 3 to "-" gives "3" and after "-" to "节" gives
				// "5", so the wheels go to indexes 2 and 4.
				firstSectionWheel.setCurrentItem(Integer.parseInt(current.substring(3,
						current.indexOf("-"))) - 1);
				secondSectionWheel.setCurrentItem(Integer.parseInt(current.substring(
						current.indexOf("-") + 1, current.indexOf("节"))) - 1);
			}
		}

		OnWheelClickedListener wheelClikedListener = new OnWheelClickedListener() {

			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// A click scrolls the wheel to the clicked item with animation, the same as
				// dragging to it.
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		// 设置前三个滑轮的监听器
		weekdayWheel.addClickingListener(wheelClikedListener);
		firstSectionWheel.addClickingListener(wheelClikedListener);
		secondSectionWheel.addClickingListener(wheelClikedListener);

		// 监听后两个滑轮与前面关联事件
		OnWheelChangedListener listener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Keeps the end section from coming before the start: with start at index 4 and
				// end at index 2, the end is moved to index 4.
				if (secondSectionWheel.getCurrentItem() < firstSectionWheel
						.getCurrentItem())
					secondSectionWheel.setCurrentItem(firstSectionWheel
							.getCurrentItem());
			}
		};
		firstSectionWheel.addChangedListener(listener);
		secondSectionWheel.addChangedListener(listener);
	}

	// 显示时间选择器dialog
	private void showSectionDialog() {

		// A new view and new wheels are created on each opening, so the wheel listeners never pile
		// up on old instances.
		View view = getLayoutInflater().inflate(R.layout.dean_custom_course_select_section,
				null);
		weekdayWheel = (WheelView) view.findViewById(R.id.weekday);
		firstSectionWheel = (WheelView) view.findViewById(R.id.first_section);
		secondSectionWheel = (WheelView) view.findViewById(R.id.second_section);
		initSectionWheels();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择上课节数");
		builder.setView(view);
		builder.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int button) {

						// Different wheels give the range text, e.g. indexes 2 and 4 write "周一
						// 3-5节"; equal wheels give the single form "周一 第3节" from
						// startSectionNames.
						if (firstSectionWheel.getCurrentItem() != secondSectionWheel
								.getCurrentItem())
							sectionText
									.setText(weekdayNames[weekdayWheel
											.getCurrentItem()]
											+ " "
											+ (firstSectionWheel.getCurrentItem() + 1)
											+ "-"
											+ (secondSectionWheel
													.getCurrentItem() + 1) + "节");
						else
							sectionText
									.setText(weekdayNames[weekdayWheel
											.getCurrentItem()]
											+ " "
											+ startSectionNames[firstSectionWheel
													.getCurrentItem()]);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		// Not cancelable, so only the two buttons can close the dialog.
		builder.setCancelable(false);
		builder.show();
	}

	private void initWeekGrid() {
		// Each opening of the weeks dialog starts all quick buttons in the select state.
		evenWeekToggle = 0;
		oddWeekToggle = 0;
		allWeekToggle = 0;
		String current = weekText.getText().toString();
		// When editing, the week text was filled from the extras, so it is parsed up to its first
		// "周" into the selection map.
		if (courseDetail != null) {

			selectedWeeks = courseUtils.toSectionMap(courseUtils
					.parseSectionList(current.substring(0,
							current.indexOf("周"))));
			weeksAdapter = new CustomCourseWeeksAdapter(CustomCourse.this,
					selectedWeeks);
		} else {
			if (!current.equals("")) {
		
				selectedWeeks = courseUtils.toSectionMap(courseUtils
						.parseSectionList(current.substring(0,
								current.indexOf("周"))));
				weeksAdapter = new CustomCourseWeeksAdapter(CustomCourse.this,
						selectedWeeks);
			} else {
				// No weeks chosen yet, so the grid starts with the empty selection.
				selectedWeeks = courseUtils.toSectionMap(noWeeks);
				weeksAdapter = new CustomCourseWeeksAdapter(CustomCourse.this,
						selectedWeeks);
			}
		}
		// The grid and buttons come from the view just inflated by showWeekDialog, so this must
		// run after those lookups.
		weekGrid.setAdapter(weeksAdapter);
		weekGrid.setOnItemClickListener(this);
		singleWeekButton.setOnClickListener(this);
		doubleWeekButton.setOnClickListener(this);
		allWeekButton.setOnClickListener(this);

	}

	 //显示周选择器dialog
	private void showWeekDialog() {

		// The views are new on each opening, and initWeekGrid rebuilds selectedWeeks from
		// weekText, so changes in a cancelled dialog are dropped.
		View view = getLayoutInflater().inflate(R.layout.dean_custom_course_select_week,
				null);
		weekGrid = (GridView) view.findViewById(R.id.weekGridView);
		singleWeekButton = (Button) view.findViewById(R.id.single_week);
		doubleWeekButton = (Button) view.findViewById(R.id.double_week);
		allWeekButton = (Button) view.findViewById(R.id.all_week);
		initWeekGrid();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择上课周数");
		builder.setView(view);
		builder.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int button) {
						// An empty result means no week is selected.
						String sum = courseUtils.joinSelectedSections(selectedWeeks);

						if (!sum.equals("")) {
							weekText.setText(sum + getResources().getString(R.string.course_weekday));
							try {
								// Looks up the private "mShowing" field on the dialog's superclass
								// and sets it to true, so the normal dismiss after the click
								// closes the dialog; failures are only printed.
								Field field = dialogInterface.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialogInterface, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(CustomCourse.this, "上课周数不能为空！",
									Toast.LENGTH_SHORT).show();

							// 周数为空时阻止对话框关闭
							try {
								// Setting mShowing to false makes the following dismiss act as if
								// the dialog were already hidden, so it stays open for another
								// choice.
								Field field = dialogInterface.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialogInterface, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sets mShowing back to true, so cancel still closes the dialog after an
						// earlier empty confirm set it to false.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	// 实现监听事件：单双周，全部周,周，时间按钮
	@Override
	public void onClick(View v) {
		// One listener serves the two bars on the activity and the three quick buttons inside the
		// weeks dialog.
		switch (v.getId()) {
		case R.id.week:
			showWeekDialog();
			break;
		case R.id.section:
			showSectionDialog();
			break;
		case R.id.single_week:
			evenWeekToggle = 0;
			allWeekToggle = 0;
			// Each quick button alternates between selecting its week set and clearing the grid.
			// The single_week button uses oddWeekToggle with odd weeks, and double_week uses
			// evenWeekToggle with even weeks. Pressing one button resets the other two counters,
			// so their next press always selects.
			if (oddWeekToggle == 0) {
				// Replacing the map means a new adapter must be set so the grid shows the new
				// selection.
				selectedWeeks = courseUtils.toSectionMap(oddWeeks);
				weeksAdapter = new CustomCourseWeeksAdapter(CustomCourse.this,
						selectedWeeks);
				weekGrid.setAdapter(weeksAdapter);
				oddWeekToggle++;
			} else {
				selectedWeeks = courseUtils.toSectionMap(noWeeks);
				weeksAdapter = new CustomCourseWeeksAdapter(CustomCourse.this,
						selectedWeeks);
				weekGrid.setAdapter(weeksAdapter);
				oddWeekToggle--;
			}
			break;
		case R.id.double_week:
			oddWeekToggle = 0;
			allWeekToggle = 0;
			if (evenWeekToggle == 0) {
				selectedWeeks = courseUtils.toSectionMap(evenWeeks);
				weeksAdapter = new CustomCourseWeeksAdapter(CustomCourse.this,
						selectedWeeks);
				weekGrid.setAdapter(weeksAdapter);
				evenWeekToggle++;
			} else {
				selectedWeeks = courseUtils.toSectionMap(noWeeks);
				weeksAdapter = new CustomCourseWeeksAdapter(CustomCourse.this,
						selectedWeeks);
				weekGrid.setAdapter(weeksAdapter);
				evenWeekToggle--;
			}
			break;
		case R.id.all_week:
			oddWeekToggle = 0;
			evenWeekToggle = 0;
			if (allWeekToggle == 0) {
				selectedWeeks = courseUtils.toSectionMap(allWeeks);
				weeksAdapter = new CustomCourseWeeksAdapter(CustomCourse.this,
						selectedWeeks);
				weekGrid.setAdapter(weeksAdapter);
				allWeekToggle++;
			} else {
				selectedWeeks = courseUtils.toSectionMap(noWeeks);
				weeksAdapter = new CustomCourseWeeksAdapter(CustomCourse.this,
						selectedWeeks);
				weekGrid.setAdapter(weeksAdapter);
				allWeekToggle--;
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Grid position 0 is week 1, so the map key is position + 1; the map must already hold a
		// Boolean for that week.
		TextView clickedText = (TextView) view.findViewById(R.id.item_week);
		if ((Boolean) selectedWeeks.get(position + 1)) {
			selectedWeeks.put(position + 1, false);
			clickedText.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			selectedWeeks.put(position + 1, true);

			// Selected weeks use the theme's colorAccent, resolved at click time, and deselected
			// weeks go back to white.
			TypedValue typedValue = new TypedValue();
			getTheme()
					.resolveAttribute(R.attr.colorAccent, typedValue, true);

			clickedText.setBackgroundColor(typedValue.data);
		}
	}

	/**
	 * Used only in edit mode; the dialog closes and the activity finishes only when saveCourse
	 * succeeds, and otherwise it stays open.
	 */
	private void showSaveConfirmDialog() {

		dialog = new MyAlertDialog(this);
		dialog.show();
		dialog.setTitle("提示");
		dialog.setMessage("确定修改课程？");

		dialog.setLeftButton(getResources().getString(R.string.sure), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (saveCourse()) {
					dialog.cancel();
					Toast.makeText(CustomCourse.this, getResources().getString(R.string.save_success),
							Toast.LENGTH_SHORT).show();
					CustomCourse.this.finish();
				}

			}
		});

		dialog.setRightButton(getResources().getString(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.cancel();

					}
				});
	}

	/**
	 * Returns false when a new course duplicates an existing one or when a database error occurs.
	 * Database errors are printed.
	 */
	final boolean saveCourse() {
		try {
			// Fetches the DAO on each save; if that fails, nothing is changed and false is
			// returned.
			courseDao = DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		CourseDB course = new CourseDB();
		course.course_name = nameInput.getText().toString();
		course.place = placeInput.getText().toString();
		course.teacher = teacherInput.getText().toString();
		String section = sectionText.getText().toString();
		// Stores the weekday as a number string taken from the first two characters, e.g. "周一"
		// becomes whatever chineseWeekdayToInt returns, turned into text.
		course.weekday = "" + courseUtils.chineseWeekdayToInt(section.substring(0, 2));
		if (section.contains("第")) { 
			// Single form "周一 第3节" gives sections, start and end all "3"; the range "周一 3-5节"
			// gives sections "3-5", start "3" and end "5".
			course.sections = section.substring(4, section.indexOf("节"));
			course.start_section = course.sections;
			course.end_section = course.sections;
		} else {
			course.sections = section.substring(3, section.indexOf("节"));
			course.start_section = section.substring(3, section.indexOf("-"));
			course.end_section = section.substring(section.indexOf("-") + 1,
					section.indexOf("节"));
		}
		String weeks = weekText.getText().toString();
		// Keeps the week text before its first "周", then reparses it so smartWeeks is rebuilt from
		// the same map format the weeks dialog uses.
		course.weeks = weeks.substring(0, weeks.indexOf("周"));
		selectedWeeks = courseUtils.toSectionMap(courseUtils.parseSectionList(weeks
				.substring(0, weeks.indexOf("周"))));
		course.smartWeeks = courseUtils.joinSelectedSections(selectedWeeks);
		// If smartWeeks is a comma list such as "1,3,5", start_week is "1" and end_week is "5";
		// with no comma, both are the whole string.
		if (course.smartWeeks.contains(",")) {
			course.start_week = course.smartWeeks.substring(0,
					course.smartWeeks.indexOf(","));
			course.end_week = course.smartWeeks.substring(course.smartWeeks.lastIndexOf(",") + 1);

		} else {
			course.start_week = course.smartWeeks;
			course.end_week = course.smartWeeks;
		}
		// The detail string is the DAO id, e.g. weekday "1", sections 3-5, weeks W, name A and
		// teacher B give "周1-3-5节-W周-A-B", so any change to a field gives a new id.
		course.detail = "周" + course.weekday + "-" + course.start_section + "-"
				+ course.end_section + "节-" + course.weeks + "周" + "-"
				+ course.course_name + "-" + course.teacher;
		course.course_number = "";
		course.type = 2;

		// The courses list and the operations list are index-aligned: code 1 goes with the old
		// course and code 0 with the new one.
		List<CourseDB> coursesToUpload = new ArrayList<CourseDB>();
		List<Integer> operations = new ArrayList<Integer>();
		SyncCourse sync = new SyncCourse();
		if (courseDetail != null) {
			try {
				// The old record is found by the id from the intent, and its term is kept for the
				// replacement.
				CourseDB delete = courseDao.queryForId(courseDetail);
				course.term = delete.term;
				coursesToUpload.add(delete);
				operations.add(1);
				coursesToUpload.add(course);
				operations.add(0);
				// The upload is started before the local change; after it, the old row is deleted
				// and the new one is written with isSubmit set to 1.
				sync.uploadCourses(coursesToUpload, operations);
				courseDao.delete(delete);
				course.isSubmit = 1;
				courseDao.createOrUpdate(course);
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			course.term = "";
			try {

				// A new course whose detail id already exists is rejected with a toast, and
				// nothing is uploaded or stored.
				if (courseDao.idExists(course.detail)) {
					Toast.makeText(CustomCourse.this, getResources().getString(R.string.course_save_exist),
							Toast.LENGTH_SHORT).show();
					return false;
				} else {
					coursesToUpload.add(course);
					operations.add(0);
					sync.uploadCourses(coursesToUpload, operations);
					course.isSubmit = 1;
					courseDao.createOrUpdate(course);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}

		Intent intent = new Intent();
		// Returns the new detail id to the caller, since editing can change it.
		intent.putExtra("course_detail", course.detail);
		setResult(RESULT_OK, intent);

		return true;
	}

	/**
	 * Checks the fields in screen order and shows a toast for only the first empty one.
	 */
	private boolean validateInput() {
		if (nameInput.getText().toString().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.course_name_error), Toast.LENGTH_SHORT).show();
		} else if (placeInput.getText().toString().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.course_place_error), Toast.LENGTH_SHORT)
					.show();
		} else if (teacherInput.getText().toString().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.course_teacher_error), Toast.LENGTH_SHORT)
					.show();
		} else if (sectionText.getText().toString().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.course_section_error), Toast.LENGTH_SHORT)
					.show();
		} else if (weekText.getText().toString().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.course_week_error), Toast.LENGTH_SHORT)
					.show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;

		// The done item is always reported as handled; edit mode asks for confirmation first,
		// while add mode saves at once and finishes only on success.
		if (item.getItemId() == R.id.action_complete) {
			if (validateInput()) {
				if (courseDetail != null)
					showSaveConfirmDialog();
				else {
					if (saveCourse()) {
						Toast.makeText(this, getResources().getString(R.string.save_success),
								Toast.LENGTH_SHORT).show();
						this.finish();
					}
				}
			}

			flag = true;
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

}
