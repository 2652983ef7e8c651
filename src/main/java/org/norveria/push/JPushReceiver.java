/*
 * Receives JPush broadcasts. It only logs registration, message and notification-received events.
 * When a notification is opened, it stores the notice and opens a screen chosen by the
 * notification's extra JSON. When a network is connected, it first logs in again with the first
 * stored user and opens the notification from the login callback. Otherwise it opens the
 * notification right away. openNotification and its helpers are static so that the anonymous login
 * handler can call them without this receiver instance.
 */
package org.norveria.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.PushInfoDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.news.NewsDetail;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

public class JPushReceiver extends BroadcastReceiver{
	private static final String TAG="JPushReceiver";
	private static String pendingTitle;
	private static String pendingContent;
	private static String pendingMessage;
	/**
	 * Set from the connectivity check on each opened notification and read by the login callback
	 * when it calls openNotification.
	 */
	boolean networkAvailable=false;
	Intent pendingIntent=new Intent();
	
	@Override
	public void onReceive(Context context,Intent intent) {
		final Bundle bundle = intent.getExtras();
		
		// Each action is compared in turn; the first matching branch runs and any other action is
		// only logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG, "接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			Log.d(TAG, "接收UnRegistration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的消息: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			// The notification id is an int extra, so it is read with getInt rather than
			// getString.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			//判断网络状态
			if(!NetworkHelper.isAnyNetworkConnected(context)){
               networkAvailable = false;
            } else {
               networkAvailable = true;
           }
           
           if(networkAvailable){
        	   try {
          			Dao<UserInfoDB, String> userInfoDao = DBManager.getInstance().getFrameHelper()
          					.getDao(UserInfoDB.class);
          			// Uses the first stored user row; with no stored user the notification opens
          			// at once.
          			List<UserInfoDB> userInfoList = userInfoDao.queryForAll();
          			// With no stored user there is no one to log in as, so the notification opens
          			// directly and onReceive returns.
          			if (userInfoList.isEmpty()) {
          				openNotification(bundle, context, networkAvailable);
          				return;
          			}
          			UserInfoDB userInfoDBBean = userInfoList.get(0);
          			// The login is asynchronous; openNotification runs later, from the callback,
          			// after onReceive has returned.
          			HttpManager.getInstance().getApi().login(userInfoDBBean.user_stu_id, userInfoDBBean.user_password,
          					userInfoDBBean.user_info_version, new AsyncJsonApiResponseHandle(UserInfo.class) {
          						@Override
          						public void onStatusWithData(Status status, Object data) {
          							// Both outcomes open the notification, so the login result
          							// only changes when it opens, not whether it opens.
          							if(status == Status.SUCCESS){
          								openNotification(bundle, context, networkAvailable);
          							}else{
          								openNotification(bundle, context, networkAvailable);
          							}
          						}
          					});
          		} catch (SQLException e) {
          			// If reading the user table fails, the trace is printed and the notification
          			// is not opened.
          			e.printStackTrace();
          		}
           }else{
				openNotification(bundle, context, networkAvailable);
           }
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	/**
	 * The networkAvailable argument is not read here; connectivity is checked again below and that
	 * fresh result goes to NewsDetail.
	 */
	static void openNotification(Bundle bundle, Context context, boolean networkAvailable) {

		boolean isAvailable=NetworkHelper.isAnyNetworkConnected(context);
		// The notice is saved first, using the notification title and alert text, so it appears in
		// the notice list whichever screen opens.
		saveNotice(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE),
				bundle.getString(JPushInterface.EXTRA_ALERT));
		// 解析推送携带的自定义消息，按类型打开对应界面
		String notification_content = bundle.getString(JPushInterface.EXTRA_EXTRA);
		ISwustMessage iSwustMessage = JSON.parseObject(notification_content, ISwustMessage.class);
		String type = iSwustMessage.getType();
		// Switching on a null String throws NullPointerException, so a missing type becomes "" and
		// falls to the default branch.
		if(type == null){
			type = "";
		}
		// Example: extras {"type":"news","newsId":"42","departmentId":3} open NewsDetail with
		// mnews_id "42" and departmentId 3. Any other type opens PushInfoActivity.
		switch (type) {
		case "news":
			Intent newsDetailIntent = new Intent(context, NewsDetail.class);
			newsDetailIntent.putExtra("mnews_id", iSwustMessage.getNewsId());
			newsDetailIntent.putExtra("isAvailable", isAvailable);
			newsDetailIntent.putExtra("departmentId", iSwustMessage.getDepartmentId());
			// The context here is the receiver's, not an activity, so a new task flag is needed to
			// start the activity.
			newsDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newsDetailIntent);
			break;
		default:
			openPushInfo(context);
			break;
		}
		
	}
	
	// 将所有的 intent extra 数据拼接成字符串
	private static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				// The notification id is stored as an int, so getString would return null for it;
				// it is read with getInt instead.
				sb.append("nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else {
				sb.append("nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Failures are printed and swallowed, so the caller goes on to open a screen even when nothing
	 * was saved.
	 */
	private static void saveNotice(String title, String content) {
		try {
			Dao<PushInfoDB, String> dao = DBManager.getInstance()
					.getFrameHelper().getDao(PushInfoDB.class);
			PushInfoDB info = new PushInfoDB();
			info.notice_content = content;
			info.notice_title = title;
			info.notice_time = System.currentTimeMillis();
			// Saved unread until PushInfoActivity marks every row read on open.
			info.is_read = false;
			dao.createOrUpdate(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private static void openPushInfo(Context context) {
		Intent intent = new Intent();
		// The boolean extra keyed "JPushReceiver" marks the launch as coming from a notification.
		intent.putExtra("JPushReceiver", true);
		intent.setClass(context.getApplicationContext(), PushInfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	
}
