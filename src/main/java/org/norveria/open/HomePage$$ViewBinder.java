/*
 * Fills the eleven view fields of a `HomePage` fragment from its inflated layout: the scroll
 * container, the empty and loading views, and a section layout plus a grid for each of the four
 * sections. Unbinding sets every one of those fields back to null.
 */
package org.norveria.open;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import org.norveria.frame.R;
import org.norveria.frame.widget.MyGridView;

public class HomePage$$ViewBinder<T extends HomePage> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up as a required view and cast to the target field's type. The quoted text
   * names the field in the Finder's messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_page, "field 'homePage'");
    target.homePageView = finder.castView(view, R.id.home_page, "field 'homePage'");
    view = finder.findRequiredView(source, R.id.empty, "field 'nothing'");
    target.emptyView = finder.castView(view, R.id.empty, "field 'nothing'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loadingView = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.ll_recommend, "field 'llRecommend'");
    target.recommendLayout = finder.castView(view, R.id.ll_recommend, "field 'llRecommend'");
    view = finder.findRequiredView(source, R.id.ll_ted, "field 'llTed'");
    target.tedLayout = finder.castView(view, R.id.ll_ted, "field 'llTed'");
    view = finder.findRequiredView(source, R.id.ll_speech, "field 'llSpeech'");
    target.speechLayout = finder.castView(view, R.id.ll_speech, "field 'llSpeech'");
    view = finder.findRequiredView(source, R.id.ll_appreciate, "field 'llAppreciate'");
    target.appreciateLayout = finder.castView(view, R.id.ll_appreciate, "field 'llAppreciate'");
    view = finder.findRequiredView(source, R.id.recommend_gridview, "field 'gvRecommend'");
    target.recommendGrid = finder.castView(view, R.id.recommend_gridview, "field 'gvRecommend'");
    view = finder.findRequiredView(source, R.id.ted_gridview, "field 'gvTed'");
    target.tedGrid = finder.castView(view, R.id.ted_gridview, "field 'gvTed'");
    view = finder.findRequiredView(source, R.id.speech_gridview, "field 'gvSpeech'");
    target.speechGrid = finder.castView(view, R.id.speech_gridview, "field 'gvSpeech'");
    view = finder.findRequiredView(source, R.id.appreciate_gridview, "field 'gvAppreciate'");
    target.appreciateGrid = finder.castView(view, R.id.appreciate_gridview, "field 'gvAppreciate'");
  }

  /**
   * After this runs, the fragment's view fields are null, so any code that touches them later must
   * check for null first.
   */
  @Override public void unbind(T target) {
    target.homePageView = null;
    target.emptyView = null;
    target.loadingView = null;
    target.recommendLayout = null;
    target.tedLayout = null;
    target.speechLayout = null;
    target.appreciateLayout = null;
    target.recommendGrid = null;
    target.tedGrid = null;
    target.speechGrid = null;
    target.appreciateGrid = null;
  }
}
