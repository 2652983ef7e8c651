/*
 * Copies the five views that CourseSetting's layout declares into the matching fields of a
 * CourseSetting instance, and clears them again. bind looks each view up by its resource id in the
 * given source and casts it to the field's type; unbind sets all five fields back to null. The
 * quoted field labels are only passed along as descriptions for lookup or cast errors, so they
 * need not match the real field names.
 */
package org.norveria.dean;

import android.view.View;

import butterknife.ButterKnife;

import org.norveria.frame.R;

public class CourseSetting$$ViewBinder<T extends org.norveria.dean.CourseSetting> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is absent, so a missing
        // view in the layout stops binding here rather than leaving a null field.
        view = finder.findRequiredView(source, R.id.dean_course_setting_import_labcourse, "field 'mLabCourse'");
        target.labCourseLayout = finder.castView(view, R.id.dean_course_setting_import_labcourse, "field 'mLabCourse'");
        view = finder.findRequiredView(source, R.id.dean_course_setting_reimport_course, "field 'mReimport'");
        target.reimportLayout = finder.castView(view, R.id.dean_course_setting_reimport_course, "field 'mReimport'");
        view = finder.findRequiredView(source, R.id.dean_course_setting_course_bg, "field 'mCourseBg'");
        target.courseBgLayout = finder.castView(view, R.id.dean_course_setting_course_bg, "field 'mCourseBg'");
        view = finder.findRequiredView(source, R.id.dean_course_setting_bg_thumb, "field 'mBgImage'");
        target.bgThumb = finder.castView(view, R.id.dean_course_setting_bg_thumb, "field 'mBgImage'");
        view = finder.findRequiredView(source, R.id.dean_course_setting_show_current_week, "field 'mHideCourse'");
        target.showCurrentWeekCheck = finder.castView(view, R.id.dean_course_setting_show_current_week, "field 'mHideCourse'");
    }

    @Override
    public void unbind(T target) {
        // Dropping the references lets the views be released once the activity no longer needs
        // them.
        target.labCourseLayout = null;
        target.reimportLayout = null;
        target.courseBgLayout = null;
        target.bgThumb = null;
        target.showCurrentWeekCheck = null;
    }
}
