// Stand-in for Baidu Frontia's push receiver base: no push service here. It hands each push
// broadcast the manifest routes to it on to the app's overrides, reading the extras named below.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	/** For ACTION_RECEIVE: which request answered, one of the METHOD_ values. */
	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "bind", METHOD_UNBIND = "unbind", METHOD_SET_TAGS = "set_tags",
			METHOD_DEL_TAGS = "del_tags", METHOD_LIST_TAGS = "list_tags";
	public static final String EXTRA_ERROR_CODE = "error_code", EXTRA_APP_ID = "app_id", EXTRA_USER_ID = "user_id",
			EXTRA_CHANNEL_ID = "channel_id", EXTRA_REQUEST_ID = "request_id", EXTRA_TAGS = "tags",
			EXTRA_FAIL_TAGS = "fail_tags", EXTRA_MESSAGE = "message", EXTRA_TITLE = "title",
			EXTRA_DESCRIPTION = "description", EXTRA_CUSTOM_CONTENT = "custom_content";

	@Override
	public void onReceive(Context context, Intent intent) {
		String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
		int error = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		List<String> tags = intent.getStringArrayListExtra(EXTRA_TAGS);
		List<String> failTags = intent.getStringArrayListExtra(EXTRA_FAIL_TAGS);
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), custom);
		} else if (ACTION_CLICK.equals(intent.getAction())) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_DESCRIPTION), custom);
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			if (METHOD_BIND.equals(method)) {
				onBind(context, error, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
						intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
			} else if (METHOD_UNBIND.equals(method)) {
				onUnbind(context, error, requestId);
			} else if (METHOD_SET_TAGS.equals(method)) {
				onSetTags(context, error, tags, failTags, requestId);
			} else if (METHOD_DEL_TAGS.equals(method)) {
				onDelTags(context, error, tags, failTags, requestId);
			} else if (METHOD_LIST_TAGS.equals(method)) {
				onListTags(context, error, tags, requestId);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
