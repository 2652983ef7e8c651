/*
 * Feeds a list of term names to a wheel picker. The item count and each item's text come straight
 * from the given list by index. The base text adapter builds the item view from the layout and
 * text view ids passed to the constructor.
 */
package org.norveria.dean.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.norveria.dean.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 成绩学期选择的wheel的adapter
 */
public class ScoreTermWheelAdapter extends AbstractWheelTextAdapter {

	private List<String> terms;

	public ScoreTermWheelAdapter(Context context, List<String> terms,
			int itemResource, int itemTextResource) {
		super(context, itemResource, itemTextResource);
		this.terms = terms;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// This only delegates, so each item view is built by the base class from getItemText.
		return super.getItem(index, cachedView, parent);
	}

	@Override
	public int getItemsCount() {
		return terms.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return terms.get(index);
	}
}
