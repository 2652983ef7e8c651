/*
 * Caps an EditText at a maximum length and keeps a counter TextView showing the current length
 * over the maximum as the user types.
 */
package org.norveria.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 限制输入框的字数, 并在计数框中显示 已输入/最大字数
 */
public class TextLimit {

    public void setLimit(EditText edit, final TextView counter, final int max) {
        // setFilters replaces any input filters already on the field.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        // Shows the count for any text already in the field; 12 characters with max 140 shows
        // "12/140".
        counter.setText(edit.length() + "/" + max);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, including deletions, so the count stays current.
                counter.setText(s.length() + "/" + max);
            }
        });
    }
}
