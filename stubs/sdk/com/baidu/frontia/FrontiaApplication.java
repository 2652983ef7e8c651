// Stand-in for Baidu Frontia's application set-up: there is no Frontia service here.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
	public static void initFrontiaApplication(Context context) {
	}
}
