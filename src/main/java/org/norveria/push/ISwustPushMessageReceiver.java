/*
 * Handles Baidu Frontia push callbacks. A successful bind stores the user id through PushUtils. A
 * clicked notification is stored as an unread PushInfoDB row, and then the Welcome activity is
 * started with a flag extra. onNotificationClicked first copies the title and description into
 * instance fields, and then calls saveNoticeAndOpen, which reads those fields back. That order is
 * what carries the notice text into the database row. The tag, unbind and list callbacks do
 * nothing.
 */
package org.norveria.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.norveria.database.frame.PushInfoDB;
import org.norveria.frame.activity.Welcome;
import org.norveria.util.DBManager;

/**接收广播消息，处理各种事件
 * 
 */
public class ISwustPushMessageReceiver extends FrontiaPushMessageReceiver {
    /** TAG用于Log输出的标记 */
    public static final String TAG = ISwustPushMessageReceiver.class
            .getSimpleName();
    /**
     * Filled by onNotificationClicked just before saveNoticeAndOpen reads them, so they only hold
     * meaning during that call.
     */
    private String noticeTitle;
    private String noticeContent;

    /** 绑定请求的结果通过onBind返回，绑定成功时保存user id
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id */

    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        // Only error code 0 (success) saves the user id; a failed bind leaves any previously saved
        // id in place.
        if (errorCode == 0) {
            PushUtils.saveUserId(context, userId);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.frontia.api.FrontiaPushMessageReceiver#onMessage(android.
     * content.Context , java.lang.String, java.lang.String)
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        // TextUtils.isEmpty is true for both null and "", so only non-empty custom content is
        // parsed.
        if (customContentString != null & !TextUtils.isEmpty(customContentString)) {
            try {
                // 解析自定义内容
                JSONObject customJson = new JSONObject(customContentString);
                // isNull is true both when "mykey" is absent and when it maps to JSON null, so
                // getString is only reached for a present value.
                if (!customJson.isNull("mykey")) {
                    // The value is only printed to standard output; no state changes on a message.
                    String myKey = customJson.getString("mykey");
                    System.out.println(myKey);
                }
            } catch (JSONException e) {
                // Malformed custom JSON is printed and dropped, and the callback returns normally.
                e.printStackTrace();
            }

        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.frontia.api.FrontiaPushMessageReceiver#onNotificationClicked
     * (android.content.Context , java.lang.String, java.lang.String,
     * java.lang.String)
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        // Kept in fields because saveNoticeAndOpen takes no text arguments and builds its row from
        // these.
        noticeTitle = title;
        noticeContent = description;

        if (customContentString != null
                & !TextUtils.isEmpty(customContentString)) {
            try {
                // 如果是通知中携带的自定义数据，可以在这里获取
                JSONObject customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    // The value is read and discarded, so the custom content has no effect on what
                    // is saved or opened.
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Runs whether or not the custom content was present or parsed, so every click is stored
        // and opens the app.
        saveNoticeAndOpen(context);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.frontia.api.FrontiaPushMessageReceiver#onSetTags(android.
     * content .Context, int, java.util.List, java.util.List, java.lang.String)
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.frontia.api.FrontiaPushMessageReceiver#onDelTags(android.
     * content .Context, int, java.util.List, java.util.List, java.lang.String)
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {

    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.frontia.api.FrontiaPushMessageReceiver#onListTags(android.
     * content. Context, int, java.util.List, java.lang.String)
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {

    }

    /*
     * (non-Javadoc)
     * @see com.baidu.frontia.api.FrontiaPushMessageReceiver#onUnbind(android.
     * content .Context, int, java.lang.String)
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {

    }

    /**保存通知并打开欢迎界面
     * @param context
    */
    @SuppressLint("SimpleDateFormat")
    private void saveNoticeAndOpen(Context context) {
        // The row is written before the activity starts; if the DAO or the write throws
        // SQLException, the trace is printed and the activity still opens.
        try {
            Dao<PushInfoDB, String> dao = DBManager.getInstance().getFrameHelper()
                    .getDao(PushInfoDB.class);
            PushInfoDB info = new PushInfoDB();
            info.notice_title = noticeTitle;
            info.notice_content = noticeContent;
            // Wall-clock milliseconds; PushInfoActivity.formatTime later turns this into a display
            // string.
            info.notice_time = System.currentTimeMillis();
            // Saved unread; PushInfoActivity marks every row read when it opens.
            info.is_read = false;
            dao.createOrUpdate(info);
        } catch (SQLException se) {
            se.printStackTrace();
        }

        Intent intent = new Intent();
        // The boolean extra is keyed by this class's simple name, which lets the started screen
        // tell a push launch from a normal one.
        intent.putExtra(TAG, true);
        intent.setClass(context.getApplicationContext(), Welcome.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

}
