/*
 * Checks that logging in connects the chat user. The lesson-chat database gains both groups with
 * membership and the square room, and ChatUtil receives a token. groups reads every
 * GroupChatInfoDB row as "name isMember". After ChatUtil's static userId and token are cleared,
 * starting Welcome again must restore the same user and the same token.
 */
package org.norveria.chat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.lessonchat.GroupChatInfoDB;
import org.norveria.database.lessonchat.RoomChatInfoDB;
import org.norveria.frame.activity.Welcome;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatUtilTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static List<String> groups() {
        List<String> names = new ArrayList<>();
        try {
            for (GroupChatInfoDB group : DBManager.getInstance().getLessonChatHelper().getDao(GroupChatInfoDB.class).queryForAll())
                names.add(group.groupName + " " + group.isMember);
        } catch (Exception e) {
            // Any DAO failure is rethrown unchecked, so callers such as the waitFor lambda need no
            // throws clause.
            throw new IllegalStateException(e);
        }
        return names;
    }

    @Test
    public void loginConnectsTheChatUserWithItsGroupsAndTheNextStartRestoresIt() throws Exception {
        ServerRule.logIn("5120140001", "zs123456");
        waitFor(() -> groups().size() == 2);
        assertEquals(Arrays.asList("计科1401 true", "数据结构讨论组 true"), groups());
        List<RoomChatInfoDB> rooms = DBManager.getInstance().getLessonChatHelper().getDao(RoomChatInfoDB.class).queryForAll();
        assertEquals("西科大广场", rooms.get(0).roomName);
        waitFor(() -> ChatUtil.token != null);

        // The token is kept aside so the restored token can be compared with it.
        String token = ChatUtil.token;
        // Clearing both statics leaves Welcome's start as the only thing that can fill them again.
        ChatUtil.userId = null;
        ChatUtil.token = null;
        Robolectric.buildActivity(Welcome.class).setup();
        // 500 ms of main-looper time lets Welcome's posted work run before the statics are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("5120140001", ChatUtil.userId);
        assertNotNull(token);
        assertEquals(token, ChatUtil.token);
    }
}
