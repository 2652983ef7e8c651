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

	/** Nothing is pushed here: the service's replies arrive with each sync of the conversation. */
	public void openFeedbackPush() {
	}

	public Conversation getDefaultConversation() {
		return Conversation.getDefault(context);
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/** The contact stays with the agent (the feedback service here keeps conversations only); true once given. */
	public boolean updateUserInfo() {
		return userInfo != null;
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, ConversationActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
