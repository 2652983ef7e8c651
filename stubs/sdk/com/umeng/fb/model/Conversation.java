// Working replacement for the Umeng feedback SDK's conversation: the replies are kept in the app's
// shared preferences "umeng_fb" under a conversation id made on first use. sync sends the user's
// unsent replies to the feedback service (through the app's own HTTP client: conversation id and
// the replies as JSON, form-encoded) and receives the service's replies that are new here.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.HttpRequestResoponse;
import org.norveria.util.HttpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {
	/** Where the feedback service takes a conversation's new user replies and answers with its own. */
	public static final String SYNC_URL = "http://fb.umeng.com/feedback/sync";

	private static Conversation instance;
	private final SharedPreferences prefs;
	private final String id;
	private final List<Reply> replies = new ArrayList<Reply>();

	private Conversation(Context context) {
		prefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
		if (!prefs.contains("id")) {
			prefs.edit().putString("id", UUID.randomUUID().toString()).apply();
		}
		id = prefs.getString("id", null);
		try {
			JSONArray saved = new JSONArray(prefs.getString("replies", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				JSONObject o = saved.getJSONObject(i);
				// a sync that never answered left its replies unsent
				String status = o.getString("status");
				replies.add(new Reply(o.getString("type"), o.getString("content"), o.getLong("created_at"),
						Reply.STATUS_SENDING.equals(status) ? Reply.STATUS_NOT_SENT : status, o.optString("reply_id", null)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** One conversation a user, shared by every agent of the app. */
	public static synchronized Conversation getDefault(Context context) {
		if (instance == null) {
			instance = new Conversation(context.getApplicationContext());
		}
		return instance;
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(Reply.TYPE_USER_REPLY, content, System.currentTimeMillis(), Reply.STATUS_NOT_SENT, null));
		save();
	}

	/** Syncs queue up in the client, one after another, so that the service gets the replies in order. */
	public void sync(final SyncListener listener) {
		final List<Reply> sending = new ArrayList<Reply>();
		final JSONArray out = new JSONArray();
		try {
			for (Reply reply : replies) {
				if (Reply.TYPE_USER_REPLY.equals(reply.type) && Reply.STATUS_NOT_SENT.equals(reply.status)) {
					reply.status = Reply.STATUS_SENDING;
					sending.add(reply);
					out.put(new JSONObject().put("content", reply.content).put("created_at", reply.created_at));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		save();
		HttpManager.getInstance().getDefaultClient().addRequest(new HttpRequestResoponse() {
			@Override
			public void execute(AsyncWaeHttpRequest request) {
				request.setUrl(SYNC_URL);
				request.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
				request.getParams().put("conversation", id);
				request.getParams().put("replies", out.toString());
			}

			@Override
			public void handleResponse(int statusCode, Header[] headers, byte[] body) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				List<Reply> received = new ArrayList<Reply>();
				try {
					JSONArray devReplies = new JSONObject(new String(body, "UTF-8")).getJSONArray("replies");
					for (int i = 0; i < devReplies.length(); i++) {
						JSONObject o = devReplies.getJSONObject(i);
						if (!has(o.getString("id"))) {
							received.add(new Reply(Reply.TYPE_DEV_REPLY, o.getString("content"), o.getLong("created_at"),
									Reply.STATUS_SENT, o.getString("id")));
						}
					}
				} catch (Exception e) {
					onFailure(statusCode, headers, body, e);
					return;
				}
				for (Reply reply : sending) {
					reply.status = Reply.STATUS_SENT;
				}
				replies.addAll(received);
				save();
				listener.onSendUserReply(sending);
				listener.onReceiveDevReply(received);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				for (Reply reply : sending) {
					reply.status = Reply.STATUS_NOT_SENT;
				}
				save();
				listener.onSendUserReply(new ArrayList<Reply>());
			}
		});
	}

	private boolean has(String replyId) {
		for (Reply reply : replies) {
			if (replyId.equals(reply.reply_id)) {
				return true;
			}
		}
		return false;
	}

	private void save() {
		JSONArray saved = new JSONArray();
		try {
			for (Reply reply : replies) {
				saved.put(new JSONObject().put("type", reply.type).put("content", reply.content)
						.put("created_at", reply.created_at).put("status", reply.status).put("reply_id", reply.reply_id));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs.edit().putString("replies", saved.toString()).apply();
	}
}
