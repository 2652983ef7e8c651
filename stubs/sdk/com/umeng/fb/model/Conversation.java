// Working replacement for the Umeng feedback SDK's conversation: the user's replies are kept in the
// app's shared preferences "umeng_fb". There is no developer side here, so sync sends the user's
// unsent replies (marking them sent) and receives none.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static Conversation defaultConversation;
	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();

	private Conversation(Context context) {
		prefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
		try {
			JSONArray saved = new JSONArray(prefs.getString("replies", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				JSONObject o = saved.getJSONObject(i);
				replies.add(new Reply(o.getString("type"), o.getString("content"), o.getLong("created_at"),
						o.getString("status")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** One conversation a user, shared by every agent of the app. */
	public static synchronized Conversation getDefault(Context context) {
		if (defaultConversation == null) {
			defaultConversation = new Conversation(context.getApplicationContext());
		}
		return defaultConversation;
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(Reply.TYPE_USER_REPLY, content, System.currentTimeMillis(), Reply.STATUS_NOT_SENT));
		save();
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replies) {
			if (!Reply.TYPE_DEV_REPLY.equals(reply.type) && !Reply.STATUS_SENT.equals(reply.status)) {
				reply.status = Reply.STATUS_SENT;
				sent.add(reply);
			}
		}
		save();
		listener.onSendUserReply(sent);
		listener.onReceiveDevReply(new ArrayList<Reply>());
	}

	private void save() {
		JSONArray saved = new JSONArray();
		try {
			for (Reply reply : replies) {
				saved.put(new JSONObject().put("type", reply.type).put("content", reply.content)
						.put("created_at", reply.created_at).put("status", reply.status));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs.edit().putString("replies", saved.toString()).apply();
	}
}
