/*
 * Lists the courses of one weekday. loadData reads every stored CourseDB row into memory once,
 * along with the section start and end time arrays. getDayCourses filters those rows by weekday,
 * and optionally by the current teaching week, into display maps sorted by start section. getCount
 * and getView rebuild that list on every call, so a change to the preference shows on redraw,
 * while database changes need a new adapter. Rows of courses outside the current week are drawn in
 * grey.
 */
package org.norveria.dean.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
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

import org.norveria.database.dean.CourseDB;
import org.norveria.dean.util.DeanUtils;
import org.norveria.frame.R;
import org.norveria.util.DBManager;

/**
 * FileName: DayCourseAdapter.java
 * <p>
 * 功能描述：日课表列表适配器
 */
@SuppressLint("InflateParams")
public class DayCourseAdapter extends BaseAdapter {

    private Context context;
    private List<CourseDB> courses;
    private String[] startTimes;
    private String[] endTimes;
    private Dao<CourseDB, String> courseDao;
    private SharedPreferences prefs;
    /**
     * Weekday number from 1 to 7, compared with each course's parsed weekday field.
     */
    private int day;

    public DayCourseAdapter(Context context, int day) {
        this.context = context;
        this.day = day;
        loadData();
    }

    @Override
    public int getCount() {
        // Re-filters and re-sorts the whole in-memory course list on every call.
        return getDayCourses(day).size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A null observer is skipped, because Android's Observable.unregisterObserver throws on null.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dean_day_course_list_item, null);
            holder = new ViewHolder();
            holder.sectionView = (TextView) convertView.findViewById(R.id.course_section);
            holder.nameView = (TextView) convertView.findViewById(R.id.course_name);
            holder.placeView = (TextView) convertView.findViewById(R.id.course_place);
            holder.weekView = (TextView) convertView.findViewById(R.id.course_week);
            holder.timeView = (TextView) convertView.findViewById(R.id.course_time);
            holder.placeIconView = (ImageView) convertView.findViewById(R.id.course_place_icon);
            holder.weekIconView = (ImageView) convertView.findViewById(R.id.course_week_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each lookup below rebuilds the day list, and position must be below its current size.
        String course = (String) getDayCourses(day).get(position).get("course");
        String smartWeeks = (String) getDayCourses(day).get(position).get("smartWeeks");
        holder.sectionView.setText((String) getDayCourses(day).get(position).get("sections"));
        holder.nameView.setText(course);
        holder.placeView.setText((String) getDayCourses(day).get(position).get("place"));
        holder.weekView.setText((String) getDayCourses(day).get(position).get("weeks"));
        holder.timeView.setText((String) getDayCourses(day).get(position).get("time"));

        int textColor;
        int placeIcon;
        int weekIcon;
        // Name, place and week text turn black with normal icons only when the current week
        // appears in smartWeeks. Section and time keep their layout color.
        if (DeanUtils.isCurrentWeekInList(context, smartWeeks)) {
            textColor = context.getResources().getColor(R.color.black);
            placeIcon = R.drawable.ic_course_classroom;
            weekIcon = R.drawable.ic_course_week;
        } else {
            textColor = context.getResources().getColor(R.color.grey);
            placeIcon = R.drawable.ic_course_classroom_grey;
            weekIcon = R.drawable.ic_course_week_grey;
        }
        holder.nameView.setTextColor(textColor);
        holder.placeView.setTextColor(textColor);
        holder.weekView.setTextColor(textColor);
        holder.placeIconView.setImageResource(placeIcon);
        holder.weekIconView.setImageResource(weekIcon);

        return convertView;
    }

    public class ViewHolder {
        TextView sectionView;
        TextView nameView;
        TextView placeView;
        TextView weekView;
        TextView timeView;
        ImageView placeIconView;
        ImageView weekIconView;
    }

    private void loadData() {
        try {
            // ORMLite Dao for CourseDB. The loop below iterates it to walk every stored row.
            courseDao = DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        // This preferences file supplies show_current_course for getDayCourses.
        prefs = context.getSharedPreferences("dean_config", Context.MODE_PRIVATE);
        courses = new ArrayList<>();
        for (CourseDB course : courseDao) {
            courses.add(course);
        }
        // Both arrays are indexed by section number minus one.
        startTimes = context.getResources().getStringArray(R.array.course_start_time);
        endTimes = context.getResources().getStringArray(R.array.course_end_time);
    }

    /**
     * 考虑是否要显示当前周课程
     *
     * @param day 星期几（固定值）
     * @return 当天课程列表
     */
    public List<Map<String, Object>> getDayCourses(int day) {
        List<Map<String, Object>> items = new ArrayList<>();
        // Defaults to false, which lists courses from every week.
        boolean currentOnly = prefs.getBoolean("show_current_course", false);
        for (CourseDB course : courses) {
            // 是否是当前周
            boolean isCurrentWeek = DeanUtils.isCurrentWeekInList(context, course.smartWeeks);
            // When currentOnly is false every course passes. When it is true, only courses whose
            // smartWeeks include the current week pass.
            if (!currentOnly || isCurrentWeek) {
                // 该星期几
                if (Integer.parseInt(course.weekday) == day) {
                    Map<String, Object> map = new HashMap<>();
                    int startSection = Integer.parseInt(course.start_section);
                    int endSection = Integer.parseInt(course.end_section);
                    String weeks = course.weeks
                            + context.getResources().getString(R.string.course_weekday);
                    // For example, sections 3 to 4 give startTimes[2] + "~" + endTimes[3]. A
                    // section of 0, or one beyond the array length, throws
                    // ArrayIndexOutOfBoundsException.
                    String time = startTimes[startSection - 1] + "~"
                            + endTimes[endSection - 1];
                    // Stored as an Integer so the sort below can compare it numerically.
                    map.put("start_section", Integer.parseInt(course.start_section));
                    map.put("sections", course.sections);
                    map.put("weeks", weeks);
                    map.put("smartWeeks", course.smartWeeks);
                    map.put("time", time);
                    map.put("course", course.course_name);
                    map.put("place", course.place);
                    // These map keys are read back by getView, and "detail" is read by DayCourse's
                    // list listener.
                    map.put("detail", course.detail);
                    items.add(map);
                }
            }
        }
        // 按开始节次排序，调整List显示顺序
        for (int j = 0; j < items.size() - 1; j++) {
            for (int k = j + 1; k < items.size(); k++) {
                if ((int) items.get(j).get("start_section") > (int) items.get(k).get("start_section")) {
                    Map<String, Object> temp = items.get(j);
                    items.set(j, items.get(k));
                    items.set(k, temp);
                }
            }
        }
        return items;
    }
}
