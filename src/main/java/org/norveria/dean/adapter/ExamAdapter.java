/*
 * Builds the exam list rows from exams stored through ORMLite, and shows the days left until each
 * one. getCount and getView each call loadExams, which reads every ExamDB row into a map and sorts
 * the maps by exam number, so each row always reflects the current database. getView fills a
 * recycled row from the map at its position. It colours the number badge from a fixed cycle of ten
 * colours and puts the days count, or a tick for a past exam, in that badge. daysUntil parses the
 * stored "yyyy/MM/dd" date against today.
 */
package org.norveria.dean.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norveria.database.dean.ExamDB;
import org.norveria.frame.R;
import org.norveria.util.DBManager;

/**
 * 考试的adapter
 * 
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class ExamAdapter extends BaseAdapter {

	private Context context;
	// Set again on every loadExams call from the dean database helper, not in the constructor.
	private Dao<ExamDB, String> examDao;
	// Colour resource ids for the badge behind the days count, picked by row position.
	private int[] colors;

	public ExamAdapter(Context context) {
		this.context = context;
		colors = new int[] { R.color.pale_violet_red, R.color.slate_blue,
				R.color.slate_grey, R.color.dark_cyan, R.color.dark_sea_green,
				R.color.dark_khaki, R.color.dark_goldenrod, R.color.tan,
				R.color.dark_orange, R.color.dark_grey };
	}

	@Override
	public int getCount() {
		// The count comes from a fresh database read, so rows added or removed in the database
		// show after the list is redrawn.
		return loadExams().size();
	}

	@Override
	public Object getItem(int position) {
		// The rows are not exposed through getItem or getItemId; getView reads its data by
		// position from loadExams instead.
		return null;
	}

	@Override
	public long getItemId(int positon) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// A new row is inflated only when the list has none to recycle; its child views are looked
		// up once here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dean_exam_list_item, null);
			viewholder = new ViewHolder();

			viewholder.examNumBg = (RelativeLayout) convertView
					.findViewById(R.id.exam_num_bg);
			viewholder.examNum = (TextView) convertView
					.findViewById(R.id.exam_num);
			viewholder.examName = (TextView) convertView
					.findViewById(R.id.exam_name);
			viewholder.examDate = (TextView) convertView
					.findViewById(R.id.exam_date);
			viewholder.examTime = (TextView) convertView
					.findViewById(R.id.exam_time);
			viewholder.examPlace = (TextView) convertView
					.findViewById(R.id.exam_place);
			viewholder.seatNumber = (TextView) convertView
					.findViewById(R.id.seat_number);

			// Keeping the holder on the row lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// With ten colours this is position modulo 10, so position 13 uses index 3 (dark_cyan) and
		// the cycle repeats every ten rows.
		int index = position >= colors.length ? position % colors.length
				: position;
		String examDate = (String) loadExams().get(position).get("exam_date");
		viewholder.examNumBg.setBackgroundResource(colors[index]);
		// The badge gets the whole-day count from daysUntil, for example "3", or "✓" once the exam
		// date has passed.
		viewholder.examNum.setText(daysUntil(examDate));
		viewholder.examName.setText((String) loadExams().get(position).get(
				"course_name"));
		viewholder.examDate.setText(examDate);
		viewholder.examTime.setText((String) loadExams().get(position).get(
				"exam_time"));
		viewholder.examPlace.setText((String) loadExams().get(position)
				.get("exam_place"));
		viewholder.seatNumber.setText((String) loadExams().get(position).get(
				"seat_number"));

		return convertView;
	}

	/**
	 * <p>
	 * 加载考试
	 * <p>
	 * 
	 * @return 按考试编号排序的考试列表
	 */
	private List<Map<String, Object>> loadExams() {
		// 从数据库中读取考试信息
		try {
			// A SQLException here is only printed, and examDao keeps whatever value it had before.
			examDao = DBManager.getInstance().getDeanHelper()
					.getDao(ExamDB.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Iterating the Dao walks every stored exam row; each becomes a map keyed by the same
		// column names that getView reads back.
		for (ExamDB exam : examDao) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("exam_number", exam.exam_number);
			map.put("course_name", exam.course_name);
			map.put("exam_date", exam.exam_date);
			map.put("exam_time", exam.exam_time);
			map.put("exam_place", exam.exam_place);
			map.put("seat_number", exam.seat_number);
			map.put("exam_type", exam.exam_type);
			list.add(map);
		}

		/**
		 * 将考试按照考试编号（也就是升序）排序
		 */
		for (int i = 0; i < list.size() - 1; ++i) {
			// An exchange sort: slot i is compared with each later slot j and swapped when j is
			// smaller, so after pass i slot i holds the smallest remaining number. The exam_number
			// values are cast to String and parsed as ints, so they must be digit strings.
			for (int j = i + 1; j < list.size(); ++j) {
				int firstNumber = Integer.parseInt((String) list.get(i).get(
						"exam_number"));
				int secondNumber = Integer.parseInt((String) list.get(j).get(
						"exam_number"));
				if (secondNumber < firstNumber) {
					Map<String, Object> map = list.get(i);
					list.set(i, list.get(j));
					list.set(j, map);
				}
			}
		}

		return list;
	}

	/**
	 * 获取距考试的天数
	 * 
	 * @param date
	 *            考试日期
	 * @return 距考试的天数，考试已过时返回"✓"
	 */
	private String daysUntil(String date) {
		// If either date fails to parse, days stays 0 and the badge shows "0".
		long days = 0;
		try {
			// Today is formatted and re-parsed with the same pattern, so both values fall at
			// local midnight and their difference is rounded to whole days.
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			String today = format.format(new Date(System.currentTimeMillis()));
			long todayMillis = format.parse(today).getTime();
			long examMillis = format.parse(date).getTime();
			// Rounding absorbs days that are not exactly 24 hours long. For example, a 71-hour gap
			// across a daylight-saving change gives 2.96 days, which rounds to 3.
			days = Math.round((examMillis - todayMillis) / (1000.0 * 60 * 60 * 24));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Today's exam gives 0 and shows "0"; only a date before today gives a negative count and
		// the tick.
		return days < 0 ? "✓" : days + "";
	}

	class ViewHolder {
		RelativeLayout examNumBg;
		TextView examNum;
		TextView examName;
		TextView examDate;
		TextView examTime;
		TextView examPlace;
		TextView seatNumber;
	}

}
