/*
 * Binds ISwustFrame's three view fields and releases them again. Bind asks the ButterKnife finder
 * for the tab host, drawer layout and toolbar in the given source, failing if any is missing, and
 * casts each into the target's field.
 */
package org.norveria.frame.activity;

import android.view.View;

import butterknife.ButterKnife;

import org.norveria.frame.R;

public class ISwustFrame$$ViewBinder<T extends ISwustFrame> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, android.R.id.tabhost, "field 'tabHost'");
		target.tabHost = finder.castView(view, android.R.id.tabhost, "field 'tabHost'");
		view = (View) finder.findRequiredView(source, R.id.frame_drawer_layout, "field 'drawerLayout'");
		target.drawerLayout = finder.castView(view, R.id.frame_drawer_layout, "field 'drawerLayout'");
		view = (View) finder.findRequiredView(source, R.id.frame_toolbar, "field 'toolbar'");
		target.toolbar = finder.castView(view, R.id.frame_toolbar, "field 'toolbar'");
	}

	@Override
	public void unbind(final T target) {
		// Nulls the same three fields so the target no longer holds references to its views after
		// unbinding.
		target.tabHost = null;
		target.drawerLayout = null;
		target.toolbar = null;
	}
}
