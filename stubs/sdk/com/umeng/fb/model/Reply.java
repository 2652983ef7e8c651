// Stand-in for the Umeng feedback SDK's reply: one message of the conversation.
package com.umeng.fb.model;

public class Reply {
	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String TYPE_DEV_REPLY = "dev_reply";
	public static final String STATUS_NOT_SENT = "not_sent";
	public static final String STATUS_SENDING = "sending";
	public static final String STATUS_SENT = "sent";

	public String type;
	public String content;
	/** Milliseconds since the epoch. */
	public long created_at;
	public String status;
	/** The service's id of one of its replies (null for the user's). */
	public String reply_id;

	public Reply(String type, String content, long createdAt, String status, String replyId) {
		this.type = type;
		this.content = content;
		this.created_at = createdAt;
		this.status = status;
		this.reply_id = replyId;
	}
}
