/*
 * Checks that the welcome screen, for a logged-in user with a feedback conversation id in
 * preferences, fetches that conversation and posts a notification for the service's reply. The
 * server's feedback data is keyed by the same id that is written to the umeng_fb preferences. The
 * notification's content intent is then opened as a ChatActivity, and its message list must show
 * the reply text.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.chat.ui.ChatActivity;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFeedbackTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void newReplyOfTheServiceRaisesTheNotificationThatOpensTheChat() throws Exception {
        ServerRule.logIn("5120140001", "zs123456");
        // The id "c1" must match the key under which the server's feedback conversation is put
        // below; the notification depends on that match.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_fb", 0).edit().putString("id", "c1").commit();
        JSONArray conversation = new JSONArray();
        // The conversation holds one dev_reply entry, so the notification text is expected to
        // count one reply.
        conversation.add(new JSONObject().fluentPut("type", "dev_reply").fluentPut("content", "欢迎反馈")
                .fluentPut("created_at", 1700000000000L));
        server.server.data().getJSONObject("feedback").put("c1", conversation);

        Robolectric.buildActivity(Welcome.class).setup();
        // Advances the main looper by 500 ms so that the welcome screen's delayed work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is posted only after the fetch returns, so the test waits for id 0 to
        // appear.
        waitFor(() -> notifications.getNotification(0) != null);
        Notification notification = notifications.getNotification(0);
        assertEquals("有新的回复", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("有 1条反馈", notification.extras.getString(Notification.EXTRA_TEXT));

        // The saved intent of the content PendingIntent is what a tap on the notification would
        // start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The reply is read at adapter position 1, not 0, so the chat list is expected to hold
        // another row ahead of it.
        TextView content = (TextView) chat.getMessageList().getAdapter().getView(1, null, chat.getMessageList())
                .findViewById(R.id.chat_item_content);
        assertEquals("欢迎反馈", content.getText().toString());
    }
}
