package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.frame.ProxyInfoDB;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Intent startWelcome() {
        Robolectric.buildActivity(Welcome.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstRunOfAVersionOpensTheGuideAndSyncsProxies() throws Exception {
        Intent next = startWelcome();
        assertEquals(Guide.class.getName(), next.getComponent().getClassName());
        waitFor(() -> {
            try {
                return DBManager.getInstance().getFrameHelper().getDao(ProxyInfoDB.class).countOf() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void laterRunOpensTheMainFrame() {
        RuntimeEnvironment.getApplication().getSharedPreferences("frame_config", 0).edit()
                .putString("version", "3.5.0.0920").commit();
        assertTrue(startWelcome().getComponent().getClassName().endsWith("ISwustFrame"));
    }
}
