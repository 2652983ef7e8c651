/*
 * Wires the views of ScoreActivity's score layout into that activity's fields. bind looks up each
 * required view by id in the given source and casts it to the field's type. unbind clears the same
 * seven fields, so the activity stops holding those views. bind has to run after the layout
 * exists.
 */
package org.norveria.dean;

import android.view.View;

import butterknife.ButterKnife;

import org.norveria.frame.R;

public class ScoreActivity$$ViewBinder<T extends ScoreActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
      // findRequiredView fails with an error that names the field in the description string when
      // the id is absent, so a layout missing any of these ids stops binding rather than leaving a
      // null field.
      target.schoolTermLayout = finder.castView((View) finder.findRequiredView(source, R.id.school_term, "field 'schoolTermLayout'"), R.id.school_term, "field 'schoolTermLayout'");
      target.scoreListView = finder.castView((View) finder.findRequiredView(source, R.id.score_listview, "field 'scoreListView'"), R.id.score_listview, "field 'scoreListView'");
      target.nothing = finder.castView((View) finder.findRequiredView(source, R.id.empty, "field 'nothing'"), R.id.empty, "field 'nothing'");
      target.bottomLayout = finder.castView((View) finder.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'"), R.id.bottom_layout, "field 'bottomLayout'");
      target.averagePointText = finder.castView((View) finder.findRequiredView(source, R.id.average_point, "field 'averagePointText'"), R.id.average_point, "field 'averagePointText'");
      target.obligatoryPointText = finder.castView((View) finder.findRequiredView(source, R.id.obligatory_point, "field 'obligatoryPointText'"), R.id.obligatory_point, "field 'obligatoryPointText'");
      target.tvTerm = finder.castView((View) finder.findRequiredView(source, R.id.term, "field 'tvTerm'"), R.id.term, "field 'tvTerm'");
    }

    @Override public void unbind(T target) {
      target.schoolTermLayout = null;
      target.scoreListView = null;
      target.nothing = null;
      target.bottomLayout = null;
      target.averagePointText = null;
      target.obligatoryPointText = null;
      target.tvTerm = null;
    }
  }
