/*
 * Fills the six view fields of an `AllCourses` fragment from its inflated layout, and clears the
 * same six fields again when the fragment is unbound.
 */
package org.norveria.open;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.norveria.frame.R;
import org.norveria.frame.widget.MyGridView;
import org.norveria.frame.widget.MyListView;

public class AllCourses$$ViewBinder<T extends AllCourses> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by its layout id as a required view and then cast to the type of the
   * field it is assigned to. The quoted text names the field in the Finder's messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'nothing'");
    target.emptyView = finder.castView(view, R.id.empty, "field 'nothing'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loadingView = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.search_type, "field 'typeGridView'");
    target.typeGridView = finder.castView(view, R.id.search_type, "field 'typeGridView'");
    view = finder.findRequiredView(source, R.id.pull_to_fresh, "field 'mPullRefreshScrollView'");
    target.pullRefreshView = finder.castView(view, R.id.pull_to_fresh, "field 'mPullRefreshScrollView'");
    view = finder.findRequiredView(source, R.id.btn_to_top, "field 'btnToTop'");
    target.btnToTop = finder.castView(view, R.id.btn_to_top, "field 'btnToTop'");
  }

  /**
   * Nulling these fields is what lets the `listView == null` check in `scrollDownOneItem` and the
   * `btnToTop == null` check in `MyHandler` detect that the views are gone.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.emptyView = null;
    target.loadingView = null;
    target.typeGridView = null;
    target.pullRefreshView = null;
    target.btnToTop = null;
  }
}
