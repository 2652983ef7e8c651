/*
 * Exercises the API object that HttpManager holds by calling login and register against the server
 * that ServerRule provides. Each call gets a fresh response handle from handle(). That handle
 * clears the shared status, and its callback stores the parsed data and then the status. waitFor
 * polls until the status is set. The tests then read status and data, so calls must run one after
 * another, never overlapping.
 */
package org.norveria.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;

import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.testing.ServerRule;
import org.norveria.util.HttpManager;
import org.robolectric.RobolectricTestRunner;
import org.apache.http.Header;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Written by the response callback and read by the test thread; AtomicReference makes the
     * callback's writes visible to the thread that polls.
     */
    private final AtomicReference<Status> status = new AtomicReference<>();
    private final AtomicReference<Object> data = new AtomicReference<>();

    /**
     * status is reset before the request starts, so waitFor cannot pick up the previous call's
     * answer. data is set before status, so it is already in place once status appears.
     */
    private AsyncJsonApiResponseHandle handle(Class<?> model) {
        status.set(null);
        return new AsyncJsonApiResponseHandle(model) {
            @Override
            public void onStatusWithData(Status s, Object d) {
                data.set(d);
                status.set(s);
            }
        };
    }

    private Status login(String number, String password) throws InterruptedException {
        HttpManager.getInstance().getApi().login(number, password, 1, handle(UserInfo.class));
        waitFor(() -> status.get() != null);
        return status.get();
    }

    @Test
    public void loginAnswersTheUsersProfile() throws Exception {
        assertEquals(Status.SUCCESS, login("5120140001", "zs123456"));
        UserInfo user = (UserInfo) data.get();
        assertEquals("张三", user.getUser_name());
        assertEquals("zs123456", user.getUser_password());
        assertEquals(Timestamp.valueOf("1996-03-12 00:00:00"), user.getUser_birthday());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
        assertEquals(Status.USER_PASSWD_WRONG, login("5120140001", "wrong"));
        assertEquals(Status.USER_NAME_NOT_EXIST, login("5120149999", "zs123456"));
    }

    @Test
    public void newUserRegistersOnceThenLogsIn() throws Exception {
        UserInfo user = new UserInfo();
        user.setUser_number("5120149999");
        user.setUser_password("new-pass");
        user.setUser_name("赵六");
        user.setUser_birthday(Timestamp.valueOf("1997-01-02 00:00:00"));
        Api api = HttpManager.getInstance().getApi();
        // handle(null) passes no model class, since only the status of a register call is checked.
        api.register(user, handle(null));
        waitFor(() -> status.get() != null);
        assertEquals(Status.SUCCESS, status.get());
        // This second register with the same number is the duplicate case, because the first call
        // already left the user on the server.
        api.register(user, handle(null));
        waitFor(() -> status.get() != null);
        assertEquals(Status.USER_NAME_EXIST, status.get());

        assertEquals(Status.SUCCESS, login("5120149999", "new-pass"));
        assertEquals(user.getUser_birthday(), ((UserInfo) data.get()).getUser_birthday());
        // The registration must also be written to the rule's data file, not only held in memory.
        assertTrue(new String(Files.readAllBytes(server.dataFile.toPath()), "UTF-8").contains("赵六"));
    }

    @Test
    public void anAnswerWithoutBodyReportsTheServerUnavailable() {
        AsyncJsonApiResponseHandle handle = handle(null);
        // Gives the handle the API's AES key and then calls onSuccess directly with HTTP 200, no
        // headers and a null body, so no request is sent.
        handle.setEncryptionKey(HttpManager.getInstance().getApi().aesKey);
        handle.onSuccess(200, new Header[0], null);
        assertEquals(Status.SERVER_UNAVAILABLE, status.get());
    }
}
