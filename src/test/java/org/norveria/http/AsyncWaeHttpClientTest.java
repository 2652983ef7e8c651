/*
 * Tests AsyncWaeHttpClient's value map and its page queue. The first test writes through
 * setVariable and putValue and reads through getValue and getDataMap. The second registers a site
 * on the test server that logs in on page 1 and marks any later page that carries a JSESSIONID
 * cookie. It then queues three pages and expects their documents in queue order, with the session
 * on pages 2 and 3.
 */
package org.norveria.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.testing.ServerRule;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncWaeHttpClientTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void valuesWrittenUnderOneNameAreReadUnderAnother() {
        AsyncWaeHttpClient client = new AsyncWaeHttpClient();
        client.setVariable("authCode", "1234");
        // A null value still creates the key, which containsKey confirms below.
        client.putValue("user_id", null);
        assertEquals("1234", client.getValue("authCode"));
        assertTrue(client.getDataMap().containsKey("user_id"));
    }

    /** Page 1 logs in; each queued page must start after the one before it, in the same session. */
    @Test
    public void queuedPagesRunInOrderOnOneSession() throws Exception {
        server.server.site("pages.example", call -> {
            // Only the request for n=1 logs in; that login is what later pages must carry as the
            // JSESSIONID cookie.
            if ("1".equals(call.param("n")))
                call.login("reader");
            call.html("<p>" + call.param("n") + (call.cookie("JSESSIONID") != null ? " session" : "") + "</p>");
        });
        // Synchronized because onDocument can run on a thread other than the test's.
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        AsyncWaeHttpClient client = new AsyncWaeHttpClient();
        for (final String n : new String[]{"1", "2", "3"}) {
            // Nothing besides addPage is called, so queuing a page alone is expected to send it.
            client.addPage(new JsoupHttpRequestResponse() {
                @Override
                public void buildRequest(AsyncWaeHttpRequest request) {
                    request.setUrl("http://pages.example/page?n=" + n);
                }

                @Override
                public void onDocument(int statusCode, Header[] headers, Document document) {
                    seen.add(document.select("p").text());
                }
            });
        }
        waitFor(() -> seen.size() == 3);
        // Page 1 has no session suffix because its request went out before it logged in; pages 2
        // and 3 do, so they reused the same session.
        assertEquals("[1, 2 session, 3 session]", seen.toString());
    }
}
