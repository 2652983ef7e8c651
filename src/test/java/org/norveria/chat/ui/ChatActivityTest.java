/*
 * Drives the feedback chat screen end to end. openChat logs a user in through ServerRule, clicks
 * the drawer's feedback entry and builds ChatActivity from the intent that click started. Before
 * each test, the id c1 is saved in the umeng_fb preferences and the shared conversation array is
 * put under c1 in the server's feedback data. Messages the screen sends then land in conversation,
 * and entries added to it come back on refresh. row and showsImage render a single adapter row, to
 * read its texts or to check it for an image.
 */
package org.norveria.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ChatActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** This device's conversation as the feedback service keeps it. */
    private final JSONArray conversation = new JSONArray();

    @Before
    public void feedbackGiven() {
        // The stored id c1 matches the key the conversation is put under on the server, which ties
        // this device to that conversation.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_fb", 0).edit().putString("id", "c1").commit();
        server.server.data().getJSONObject("feedback").put("c1", conversation);
    }

    // Builds one conversation entry with type, content and created_at; the tests append such
    // entries to fake a reply from the service.
    static JSONObject reply(String type, String content, long time) {
        return new JSONObject().fluentPut("type", type).fluentPut("content", content).fluentPut("created_at", time);
    }

    /** Logs 5120140001 in and opens the feedback chat as the drawer's 意见反馈 does. */
    static ActivityController<ChatActivity> openChat() throws Exception {
        // setup() runs the full create, start and resume cycle, so the drawer's feedback view
        // exists before it is clicked.
        ISwustFrame frame = Robolectric.buildActivity(ISwustFrame.class, ServerRule.logIn("5120140001", "zs123456")).setup().get();
        frame.findViewById(R.id.feedback).performClick();
        // The frame only records the intent it started; the chat activity is built from that
        // intent below.
        Intent intent = shadowOf(frame).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** Name, time, content and send state of a row as the list shows it. */
    static String row(ChatActivity chat, int position) {
        // Passing null as the convert view keeps a recycled view from being reused, so each call
        // renders the row from the current chatItems.
        View view = chat.chatAdapter.getView(position, null, chat.messageListView);
        StringBuilder texts = new StringBuilder();
        // Each of the four texts ends with '|', so a row with an empty send state ends in '||', as
        // a service row does, for example "客服|time|d||".
        for (int id : new int[]{R.id.chat_item_name, R.id.chat_item_time, R.id.chat_item_content, R.id.chat_item_state})
            texts.append(((TextView) view.findViewById(id)).getText()).append('|');
        return texts.toString();
    }

    static boolean showsImage(ChatActivity chat, int position) {
        View view = chat.chatAdapter.getView(position, null, chat.messageListView);
        CharSequence content = ((TextView) view.findViewById(R.id.chat_item_content)).getText();
        // True only when the content holds exactly one ImageSpan, that is, one face or picture tag
        // drawn as an image.
        return content instanceof Spanned && ((Spanned) content).getSpans(0, content.length(), ImageSpan.class).length == 1;
    }

    static String time(long millis) {
        // Uses the same month-day and 24-hour pattern the rows show, in the default time zone, so
        // expected rows can be built from raw millis.
        return new SimpleDateFormat("MM-dd HH:mm:ss").format(millis);
    }

    @Test
    public void drawerFeedbackSendsTextAndPullingDownFetchesTheServicesReply() throws Exception {
        ChatActivity chat = openChat().get();
        assertEquals("意见反馈", chat.getTitle().toString());
        // Clicking send with empty input sends nothing, so the list stays empty.
        chat.sendButton.performClick();
        assertEquals(0, chat.chatItems.size());
        chat.chatInput.setText("课表不显示");
        chat.sendButton.performClick();
        assertEquals("", chat.chatInput.getText().toString());
        // The row appears at once as 未发送, before the network call returns; the waitFor below waits
        // for it to turn into 已发送.
        assertTrue(row(chat, 0).startsWith("三石|") && row(chat, 0).endsWith("|课表不显示|未发送|"));
        waitFor(() -> row(chat, 0).endsWith("|课表不显示|已发送|"));
        // The sent text has reached the server-side conversation c1.
        assertEquals("课表不显示", conversation.getJSONObject(0).getString("content"));

        // This reply exists only on the server, so the screen shows it only after the pull gesture
        // below.
        conversation.add(reply("dev_reply", "请下拉刷新试试", 1700000060000L));
        long now = SystemClock.uptimeMillis();
        // A press near the top of the list, a 180-pixel drag downward and a release 100 pixels
        // lower together make the pull-down gesture that triggers a fetch.
        chat.messageListView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        chat.messageListView.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, 100, 200, 0));
        chat.messageListView.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 100, 300, 0));
        waitFor(() -> chat.chatItems.size() == 2);
        // A service row shows the service name, the formatted created_at, the content and an empty
        // send state.
        assertEquals("客服|" + time(1700000060000L) + "|请下拉刷新试试||", row(chat, 1));
    }

    @Test
    public void facePanelInsertsAndDeletesFaceTagsAndTheSentFaceShows() throws Exception {
        ChatActivity chat = openChat().get();
        chat.faceImageView.performClick();
        assertEquals(View.VISIBLE, chat.faceContainer.getVisibility());
        // Idling the main looper for 100 ms lets the panel build its pager pages and dots before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, chat.faceViewPager.getAdapter().getCount());
        assertEquals(2, chat.faceDotsContainer.getChildCount());
        GridView page = (GridView) chat.faceViewPager.getChildAt(0);
        // Each page has 24 cells, and the last one, index 23, is the delete key used below.
        assertEquals(24, page.getAdapter().getCount());

        // Each face click inserts its #[path]# tag at the cursor and draws it as an image span,
        // while text typed between faces stays plain.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        chat.chatInput.getText().append("好");
        page.performItemClick(page.getAdapter().getView(5, null, page), 5, 5);
        Spanned input = chat.chatInput.getText();
        assertEquals("#[face/png/f_static_000.png]#好#[face/png/f_static_005.png]#", input.toString());
        assertEquals(2, input.getSpans(0, input.length(), ImageSpan.class).length);

        View delete = page.getAdapter().getView(23, null, page);
        assertEquals(View.VISIBLE, delete.findViewById(R.id.face_word).getVisibility());
        // A single delete removes the whole last tag, not one character of it.
        page.performItemClick(delete, 23, 23);
        assertEquals("#[face/png/f_static_000.png]#好", chat.chatInput.getText().toString());
        // Two more deletes remove '好' and then the remaining tag, which leaves the input empty.
        page.performItemClick(delete, 23, 23);
        page.performItemClick(delete, 23, 23);
        assertEquals("", chat.chatInput.getText().toString());

        // A face on its own is sent, and its row must render as a single image.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        chat.sendButton.performClick();
        waitFor(() -> chat.chatItems.size() == 1 && row(chat, 0).endsWith("已发送|"));
        assertTrue(showsImage(chat, 0));
    }

    @Test
    public void addPanelOpensThePhotoWallAndTheCamera() throws Exception {
        ChatActivity chat = openChat().get();
        // Opening the add panel while the face panel is open hides the face panel; a second click
        // on add hides the add panel again.
        chat.faceImageView.performClick();
        chat.addImageView.performClick();
        assertEquals(View.VISIBLE, chat.addContainer.getVisibility());
        assertEquals(View.GONE, chat.faceContainer.getVisibility());

        chat.photoImageView.performClick();
        // The photo button starts the camera capture for a result, while choosing a picture starts
        // the picture wall without waiting for a result.
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        chat.choosePictureView.performClick();
        assertEquals(PhotoWallActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        chat.addImageView.performClick();
        assertEquals(View.GONE, chat.addContainer.getVisibility());
    }

    @Test
    public void repliesMapToRowsWithTheirSendState() throws Exception {
        ChatActivity chat = openChat().get();
        // Replaces the default conversation's replies with one of each case (not_sent, sending,
        // sent and a service reply), and refreshMessages then rebuilds chatItems from them.
        List<Reply> replies = new FeedbackAgent(chat).getDefaultConversation().getReplyList();
        replies.clear();
        replies.addAll(Arrays.asList(
                new Reply("user_reply", "a", 1L, "not_sent", null), new Reply("user_reply", "b", 2L, "sending", null),
                new Reply("user_reply", "c", 3L, "sent", null), new Reply("dev_reply", "d", 4L, "sent", "1")));
        chat.refreshMessages();
        // User replies map to type 1 and the service reply to type 0. The send states not_sent,
        // sending and sent map to -1, 0 and 1.
        assertEquals(Arrays.asList(1, 1, 1, 0), Arrays.asList(chat.chatItems.get(0).type, chat.chatItems.get(1).type,
                chat.chatItems.get(2).type, chat.chatItems.get(3).type));
        assertEquals(Arrays.asList(-1, 0, 1), Arrays.asList(chat.chatItems.get(0).sendState,
                chat.chatItems.get(1).sendState, chat.chatItems.get(2).sendState));
        assertTrue(row(chat, 1).endsWith("|b|发送中|"));
        // Service rows show no send state.
        assertEquals("客服|" + time(4L) + "|d||", row(chat, 3));
    }

    @Test
    public void returnedPicturesAreSentOnceEachAndAtMostNine() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();
        ArrayList<String> paths = new ArrayList<>();
        // Eleven distinct paths, p0 to p10, and then a second p0 inserted at index 1, which makes
        // twelve entries.
        for (int i = 0; i < 11; i++)
            paths.add("/sdcard/DCIM/p" + i + ".jpg");
        paths.add(1, "/sdcard/DCIM/p0.jpg");
        // Delivers the picture list as a new intent carrying code 100 to the chat that is already
        // open.
        controller.newIntent(new Intent(chat, ChatActivity.class).putExtra("code", 100).putStringArrayListExtra("paths", paths));
        // Too many pictures raise the toast. The duplicate p0 is dropped, and only the first nine
        // distinct paths, p0 to p8, are sent, in order.
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        waitFor(() -> conversation.size() == 9);
        for (int i = 0; i < 9; i++)
            assertEquals("#[/sdcard/DCIM/p" + i + ".jpg]#", conversation.getJSONObject(i).getString("content"));
        // Row 8 reaching 已发送 confirms that the ninth picture's row has also settled.
        waitFor(() -> row(chat, 8).endsWith("已发送|"));
    }
}
