/*
 * Binds the e-card activity's view pager: bind finds the required view by its id, casts it and
 * stores it in the target's field, and unbind clears that field again.
 */
package org.norveria.ecard;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import org.norveria.frame.R;

public class EcardFrame$$ViewBinder<T extends org.norveria.ecard.EcardFrame> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    }

    @Override public void unbind(T target) {
        target.viewPager = null;
    }
}
