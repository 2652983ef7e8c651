// Stand-in for the Umeng feedback SDK's push of developer replies: nothing is pushed; the service's
// replies arrive with each sync of the conversation.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {
	private static final FeedbackPush instance = new FeedbackPush();

	public static FeedbackPush getInstance(Context context) {
		return instance;
	}

	public void init(boolean enable) {
	}
}
