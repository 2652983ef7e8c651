/*
 * Shows a fixed information screen: after the base activity's own creation it only sets the
 * learn-more layout.
 */
package org.norveria.frame.activity;

import android.os.Bundle;

import org.norveria.frame.R;

public class LearnMore extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    /* set up GUI*/
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_learn_more);
    }
}
