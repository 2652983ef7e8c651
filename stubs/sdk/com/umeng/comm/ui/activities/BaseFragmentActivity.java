// Stand-in for the Umeng community SDK's base screen (the app uses only its class name).
package com.umeng.comm.ui.activities;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
