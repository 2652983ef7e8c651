/*
 * Shows the timetable one day at a time. It hides the week layout and shows seven weekday labels
 * above a ViewPager whose seven pages each hold a ListView. Each ListView is backed by a
 * DayCourseAdapter for days 1 to 7. The constructor's call order matters: init creates the lists
 * that setupViews fills, and selectToday clicks labels whose listeners setupViews attached. A
 * label click moves the pager, and a page change recolors the labels through currentPage. Tapping
 * a list row opens CourseDetail through the fragment, passing that row's detail string.
 */
package org.norveria.dean.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.norveria.dean.CourseDetail;
import org.norveria.frame.R;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.util.FrameUtils;

/**
 * FileName: DayCourse.java
 * <p>
 * 功能描述：日课表，ListView+Adapter样式
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class DayCourse extends CourseModel implements ViewPager.OnPageChangeListener {

    // Index of the label highlighted now, so onPageSelected can grey it before highlighting the
    // new one.
    private int currentPage = 0;
    private List<ListView> listViews;
    private ViewPager viewPager;

    public DayCourse(Context context, Fragment fragment, View rootView) {
        super(context, fragment, rootView);
        init();
        setupViews();
        selectToday();
        loadCourses();
    }

    @Override
    protected void init() {
        weekdayViews = new ArrayList<>();
        listViews = new ArrayList<>();
    }

    @Override
    protected void setupViews() {
        LinearLayout weekLayout = (LinearLayout) rootView.findViewById(R.id.week_course_view);
        LinearLayout dayLayout = (LinearLayout) rootView.findViewById(R.id.day_course_view);
        // 隐藏周课表，显示日课表
        weekLayout.setVisibility(View.GONE);
        dayLayout.setVisibility(View.VISIBLE);
        TextView monday = (TextView) rootView.findViewById(R.id.monday_text_day);
        weekdayViews.add(monday);
        TextView tuesday = (TextView) rootView.findViewById(R.id.tuesday_text_day);
        weekdayViews.add(tuesday);
        TextView wednesday = (TextView) rootView.findViewById(R.id.wednesday_text_day);
        weekdayViews.add(wednesday);
        TextView thursday = (TextView) rootView.findViewById(R.id.thursday_text_day);
        weekdayViews.add(thursday);
        TextView friday = (TextView) rootView.findViewById(R.id.friday_text_day);
        weekdayViews.add(friday);
        TextView saturday = (TextView) rootView.findViewById(R.id.saturday_text_day);
        weekdayViews.add(saturday);
        TextView sunday = (TextView) rootView.findViewById(R.id.sunday_text_day);
        weekdayViews.add(sunday);

        viewPager = (ViewPager) rootView.findViewById(R.id.dean_course_day_viewpager);

        // Label i and pager page i refer to the same day, Monday 0 through Sunday 6.
        for (int i = 0; i < weekdayViews.size(); i++) {
            weekdayViews.get(i).setBackgroundColor(Color.TRANSPARENT);
            weekdayViews.get(i).setOnClickListener(new WeekdayListener(i));
        }

        List<View> contents = new ArrayList<>();
        // The seven pages are inflated in the same Monday-to-Sunday order as weekdayViews. The
        // context must be an Activity, or the cast throws.
        for (int i = 0; i < 7; ++i) {
            View content = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.dean_day_course_listview, null);
            ListView listView = (ListView) content.findViewById(R.id.listview);
            listViews.add(listView);
            contents.add(content);
        }

        // The initial item is set before the listener is registered, so currentPage starting at 0
        // matches the page shown.
        viewPager.setAdapter(new MyPagerAdapter(contents));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void loadCourses() {
        //根据当前时间确定当前周
        int currentWeek = FrameUtils.computeCurrentTeachWeek(context);
        ((ISwustFrame) context).onTabPosition(currentWeek);

        // 为Adapter设置数据源
        for (int i = 0; i < listViews.size(); ++i) {
            // Page i shows day i + 1. Each list gets a new adapter and a listener holding a list
            // snapshot built with the same filter and sort, so tapped positions line up with rows
            // until the next reload.
            DayCourseAdapter adapter = new DayCourseAdapter(context, i + 1);
            listViews.get(i).setAdapter(adapter);
            listViews.get(i).setOnItemClickListener(new ListListener(adapter.getDayCourses(i + 1)));
        }
    }

    @Override
    public void refresh() {
        // Builds fresh adapters, which reread every course from the database.
        loadCourses();
    }

    @Override
    public void selectToday() {
        // 重置颜色
        for (TextView tv : weekdayViews) {
            tv.setTextColor(context.getResources().getColor(R.color.grey));
        }

        // Calendar numbers SUNDAY as 1 and MONDAY as 2 through SATURDAY as 7. So day - 2 maps
        // Monday to 0 and Saturday to 5, and Sunday is mapped to 6 separately.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            // 选择星期天
            weekdayViews.get(6).performClick();
        } else if (day == Calendar.MONDAY) {
            // Page 0 is already current on Monday, so the label is also colored here directly
            // instead of relying only on the page-change callback.
            weekdayViews.get(day - 2).performClick();
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            weekdayViews.get(day - 2).setTextColor(typedValue.data);
        } else {
            weekdayViews.get(day - 2).performClick();
        }
    }

    // Pages are pre-inflated and kept in a list. instantiateItem returns the page view itself as
    // the key, which is why isViewFromObject compares by identity.
    public class MyPagerAdapter extends PagerAdapter {

        public List<View> pages;

        public MyPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }
    }

    // Moves the pager to the page for the clicked weekday label.
    class WeekdayListener implements View.OnClickListener {
        private int dayIndex;

        public WeekdayListener(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(dayIndex);
        }
    }

    // items must be in the same order as the adapter's rows, because the clicked position indexes
    // into it.
    class ListListener implements AdapterView.OnItemClickListener {
        private List<Map<String, Object>> items;

        public ListListener(List<Map<String, Object>> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String detail = (String) items.get(position).get("detail");
            // 跳转到课程细节
            Intent intent = new Intent();
            intent.setClass(context, CourseDetail.class);
            intent.putExtra("course_detail", detail);
            // Started from the fragment, so the result with request code 0 is delivered to the
            // fragment.
            fragment.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // Greys the old label first, then highlights the new one in the theme's colorPrimaryDark.
        weekdayViews.get(currentPage).setTextColor(context.getResources().getColor(R.color.grey));
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        weekdayViews.get(index).setTextColor(typedValue.data);
        currentPage = index;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
