/*
 * Shows search suggestion rows as two-line list items with black text on white, reading the name
 * and note columns that MarkerManager.search puts into its MatrixCursor.
 */
package org.norveria.map;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class QuerySuggestionsAdapter extends CursorAdapter {

	public QuerySuggestionsAdapter(Context context, Cursor c) {
		// Flags 0 register no content observer and no auto-requery, so the shown rows change only
		// when another cursor is swapped in.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(
				android.R.layout.simple_list_item_2, parent, false);
		view.setBackgroundColor(context.getResources().getColor(
				android.R.color.white));
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView name = (TextView) view.findViewById(android.R.id.text1);
		TextView address = (TextView) view.findViewById(android.R.id.text2);
		name.setTextColor(context.getResources().getColor(
				android.R.color.black));
		address.setTextColor(context.getResources().getColor(
				android.R.color.black));

		// 获取查询结果中的名称列
		int nameCol = cursor.getColumnIndex("suggest_text_1");
		// 获取查询结果中的备注列
		int addressCol = cursor.getColumnIndex("suggest_text_2");
		// The note is limited to one line; the column names read below are the values of
		// SearchManager.SUGGEST_COLUMN_TEXT_1 and SUGGEST_COLUMN_TEXT_2.
		address.setMaxLines(1);
		String nameString = cursor.getString(nameCol);
		String addressString = cursor.getString(addressCol);
		// 将名称显示在layout上对应TextView上
		name.setText(nameString);
		// 将备注显示在layout上对应TextView上
		address.setText(addressString);
	}
}
