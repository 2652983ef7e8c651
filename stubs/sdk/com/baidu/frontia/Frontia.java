// Stand-in for Baidu Frontia's entry point: init takes the key; the social share is the stand-in one.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
	private static final FrontiaSocialShare socialShare = new FrontiaSocialShare();

	public static void init(Context context, String apiKey) {
	}

	public static FrontiaSocialShare getSocialShare() {
		return socialShare;
	}
}
