/*
 * Shows a list of CourseInfo search results, one row each with name, teacher, place and
 * weekday/section text plus an add button. Rows are recycled through a ViewHolder kept in the view
 * tag. Pressing a row's button runs addCourse for that position, which turns the CourseInfo into a
 * CourseDB record and inserts it through the DBManager helper. After the insert it sends message 0
 * to the owning AddCourseActivity's handler. setCourses only swaps the backing list, so the list
 * view shows the new data only after notifyDataSetChanged is called on the adapter.
 */
package org.norveria.dean.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.List;

import org.norveria.api.model.CourseInfo;
import org.norveria.database.dean.CourseDB;
import org.norveria.dean.AddCourseActivity;
import org.norveria.dean.util.CourseUtils;
import org.norveria.frame.R;
import org.norveria.util.DBManager;

/**
 * <p>
 * 功能描述：在线查询显示列表
 * </p>
 */
public class AddCourseListAdapter extends BaseAdapter {

    /**
     * Caches the row's five child views, so a recycled row does not need findViewById again.
     */
    public static class ViewHolder {
        TextView courseView;
        TextView teacherView;
        TextView siteView;
        TextView timeView;
        Button addButton;
    }

    private List<CourseInfo> courses;
    private AddCourseActivity activity;
    private CourseUtils courseUtils;

    public AddCourseListAdapter(AddCourseActivity activity, List<CourseInfo> courses) {
        this.courses = courses;
        this.activity = activity;
        courseUtils = new CourseUtils();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.add_course_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.courseView = (TextView) view.findViewById(R.id.add_course_list_item_course);
            holder.teacherView = (TextView) view.findViewById(R.id.add_course_list_item_teacher);
            holder.siteView = (TextView) view.findViewById(R.id.add_course_list_item_site);
            holder.timeView = (TextView) view.findViewById(R.id.add_course_list_item_time);
            holder.addButton = (Button) view.findViewById(R.id.add_course_list_item_add);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CourseInfo info = courses.get(position);
        holder.courseView.setText(info.getCourse_name());
        holder.teacherView.setText(info.getCourse_teacher());
        holder.siteView.setText(info.getCourse_place());
        // The weekday goes through CourseUtils.toChineseNumeral, while the section string is shown
        // as stored, followed by the section suffix.
        holder.timeView
                .setText("周" + courseUtils.toChineseNumeral(info.getCourse_weekday()) + " " + info.getCourse_section() + "节");
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCourse(position);
            }
        });
        return view;
    }

    /**
     * Replaces only the reference and does not notify any observers.
     */
    public void setCourses(List<CourseInfo> courses) {
        this.courses = courses;
    }

    /**
     * 添加课程
     *
     * @param position 列表对应位置
     */
    public void addCourse(int position) {
        CourseDB course = new CourseDB();
        CourseInfo courseInfo = courses.get(position);
        course.course_name = courseInfo.getCourse_name();
        course.place = courseInfo.getCourse_place();
        course.sections = courseInfo.getCourse_section();
        // The section string must contain "-". For example, "3-4" gives start "3" and end "4".
        // Without a dash, indexOf returns -1 and substring(0, -1) throws.
        int sectionIndex = courseInfo.getCourse_section().indexOf("-");
        course.start_section = courseInfo.getCourse_section().substring(0, sectionIndex);
        course.end_section = courseInfo.getCourse_section().substring(sectionIndex + 1);
        course.teacher = courseInfo.getCourse_teacher();
        course.weeks = courseInfo.getCourse_week();
        int weekIndex = courseInfo.getCourse_week().indexOf("-");
        // Passing the start week through Integer.valueOf drops leading zeros, so "01-16" gives
        // start "1". The end week is kept as text, here "16".
        course.start_week = Integer.valueOf(courseInfo.getCourse_week().substring(0, weekIndex)).toString();
        course.end_week = courseInfo.getCourse_week().substring(weekIndex + 1);
        course.weekday = courseInfo.getCourse_weekday();
        course.type = courseInfo.getCourse_type();
        course.term = courseInfo.getCourse_academic_semester();
        course.smartWeeks = "";
        // The name and place are joined with "@", and the teacher is appended directly after the
        // place.
        course.detail = course.course_name + "@" + course.place + course.teacher;
        // Builds a comma-separated list of every week from start to end inclusive. For example,
        // "1-4" gives "1,2,3,4". If the start week is after the end week, the list stays empty.
        for (int j = Integer.valueOf(course.start_week); j <= Integer
                .valueOf(course.end_week); j++) {
            if (j == Integer.valueOf(course.start_week)) {
                course.smartWeeks += j;
            } else {
                course.smartWeeks += "," + j;
            }
        }
        try {
            // ORMLite's createIfNotExists inserts only when no row with the same id exists. On
            // SQLException the method returns early.
            DBManager.getInstance().getDeanHelper().getDao(CourseDB.class).createIfNotExists(course);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        // The activity's handler gets message 0 only when the insert did not throw.
        activity.handler.sendEmptyMessage(0);
    }
}
