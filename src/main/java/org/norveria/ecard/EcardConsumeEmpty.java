/*
 * Shows the empty-result layout under the consume title; EcardConsumeMain opens it when the
 * query's empty param is "true".
 */
package org.norveria.ecard;

import android.os.Bundle;

import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;

public class EcardConsumeEmpty extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecard_consume_empty);
        setTitle(getResources().getString(R.string.ecard_consume));
    }
}
