/*
 * Looks up the exam list view and the empty-state layout in the source view by ID and sets them on
 * the ExamActivity target; unbind sets both back to null.
 */
package org.norveria.dean;

import android.view.View;

import butterknife.ButterKnife;

import org.norveria.frame.R;

// Generated code from Butter Knife. Do not modify!
public class ExamActivity$$ViewBinder<T extends org.norveria.dean.ExamActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exam_listview, "field 'examListView'");
    target.examListView = finder.castView(view, R.id.exam_listview, "field 'examListView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'nothing'");
    target.emptyView = finder.castView(view, R.id.empty, "field 'nothing'");
  }

  @Override public void unbind(T target) {
    target.examListView = null;
    target.emptyView = null;
  }
}
