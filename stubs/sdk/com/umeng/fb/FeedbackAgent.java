// Working replacement for the Umeng feedback SDK's agent: hands out the user's conversation, keeps
// the user's contact and opens the feedback screen (ConversationActivity).
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	private final Context context;
	private UserInfo userInfo;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Developer replies are not pushed here (no developer side). */
	public void openFeedbackPush() {
	}

	public Conversation getDefaultConversation() {
		return Conversation.getDefault(context);
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/** There is no feedback server: the contact stays with the agent; true once there is one. */
	public boolean updateUserInfo() {
		return userInfo != null;
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, ConversationActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
