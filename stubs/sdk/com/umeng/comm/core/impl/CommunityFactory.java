// Stand-in for the Umeng community SDK's factory: no community service here; initSDK keeps the
// application context for the resource look-ups (ResFinder).
package com.umeng.comm.core.impl;

import android.content.Context;

import com.umeng.comm.core.utils.ResFinder;

public class CommunityFactory {
	private static final CommunityFactory sdk = new CommunityFactory();

	public static CommunityFactory getCommSDK(Context context) {
		return sdk;
	}

	public void initSDK(Context context) {
		ResFinder.initContext(context.getApplicationContext());
	}
}
