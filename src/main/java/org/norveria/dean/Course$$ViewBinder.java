/*
 * Looks up each view the Course fragment needs in the inflated layout by id, casts it to the
 * field's type and stores it on the target. unbind clears the same seven fields so the fragment no
 * longer holds the views. findRequiredView fails with the quoted field description when an id is
 * absent, so every id bound here must exist in the layout.
 */
package org.norveria.dean;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.norveria.frame.R;

public class Course$$ViewBinder<T extends Course> implements ButterKnife.ViewBinder<T> {
  @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
      View view;
      // The view with id fam goes into addMenu even though the description string says 'fam'; that
      // string only appears in error messages.
      view = finder.findRequiredView(source, R.id.fam, "field 'fam'");
      target.addMenu = finder.castView(view, R.id.fam, "field 'fam'");
      view = finder.findRequiredView(source, R.id.fab_add_course, "field 'fabAddCourse'");
      target.fabAddCourse = finder.castView(view, R.id.fab_add_course, "field 'fabAddCourse'");
      view = finder.findRequiredView(source, R.id.fab_set_week, "field 'fabSetWeek'");
      target.fabSetWeek = finder.castView(view, R.id.fab_set_week, "field 'fabSetWeek'");
      view = finder.findRequiredView(source, R.id.fab_share, "field 'fabShare'");
      target.fabShare = finder.castView(view, R.id.fab_share, "field 'fabShare'");
      view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
      target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressbar'");
      view = finder.findRequiredView(source, R.id.dean_course_week_days, "field 'week_days'");
      target.weekDays = finder.castView(view, R.id.dean_course_week_days, "field 'week_days'");
      view = finder.findRequiredView(source, R.id.dean_course_week_scrollview, "field 'scrollView'");
      target.weekScrollView = finder.castView(view, R.id.dean_course_week_scrollview, "field 'scrollView'"
      );
    }

  /**
   * Nulls every field that bind set, so the two field lists must be kept in step.
   */
  @Override public void unbind(T target) {
    target.addMenu = null;
    target.fabAddCourse = null;
    target.fabSetWeek = null;
    target.fabShare = null;
    target.progressBar = null;
    target.weekDays = null;
    target.weekScrollView = null;
  }
}
