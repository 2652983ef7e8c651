/*
 * Abstract base for timetable display styles. It holds the context, the hosting fragment and the
 * inflated root view. Subclasses such as DayCourse run init, setupViews, selectToday and
 * loadCourses from their constructors in that order. The host drives them afterwards through
 * refresh, onShow and onHide.
 */
package org.norveria.dean.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 文件名：CourseModel.java
 * 功能描述：课表不同主题的基类
 */
public abstract class CourseModel {

    // 布局对应的View
    protected View rootView;
    protected Context context;
    protected Fragment fragment;

    // 星期一至星期日的标签
    public List<TextView> weekdayViews;

    /**
     * 初始化CourseModel，记录页面根布局
     */
    public CourseModel(Context context, Fragment fragment, View rootView) {
        this.context = context;
        this.fragment = fragment;
        this.rootView = rootView;
    }

    /**
     * Must create the collections, such as weekdayViews, that setupViews fills.
     */
    protected abstract void init();

    protected abstract void setupViews();

    /**
     * 加载课程数据
     */
    protected abstract void loadCourses();

    protected abstract void selectToday();

    public abstract void refresh();

    public abstract void onShow();

    public abstract void onHide();
}
