/*
 * Starts the welcome screen and follows the screen it opens after its delay. With no stored
 * version it opens Guide and does its first-run work: an image folder in the app files, the
 * welcome picture on external storage, and one proxy row. With a version stored and a picture
 * already in place, it shows that picture as background and opens the main frame. startWelcome
 * builds the screen, idles the main looper and returns the next started intent.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.frame.ProxyInfoDB;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The 500 ms idle lets the delayed start of the next screen happen before the started intent
     * is read.
     */
    private Intent startWelcome() {
        Robolectric.buildActivity(Welcome.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Where the welcome picture of the data (shown 2024-09-01 to 2030-07-31) is kept for the next start. */
    private final File picture = new File(Environment.getExternalStorageDirectory(), "welcome/2024-09-01_2030-07-31.jpg");

    @Test
    public void firstRunOfAVersionOpensTheGuideAfterTheStartupWork() throws Exception {
        Intent next = startWelcome();
        assertEquals(Guide.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "image").isDirectory());
        // The picture and the proxy row come from background requests, so both are waited for
        // rather than checked right away.
        waitFor(picture::exists);
        waitFor(() -> {
            try {
                // The condition lambda can't throw the checked SQLException of countOf, so the
                // exception is wrapped.
                return DBManager.getInstance().getFrameHelper().getDao(ProxyInfoDB.class).countOf() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void laterRunShowsTheDownloadedPictureAndOpensTheMainFrame() throws Exception {
        // With a version stored under frame_config, the test expects the main frame rather than
        // Guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("frame_config", 0).edit()
                .putString("version", "3.5.0.0920").commit();
        picture.getParentFile().mkdirs();
        // Any readable image will do; the default head drawable is copied to the path the welcome
        // picture uses.
        Files.copy(Paths.get("src/main/res/drawable/ic_default_head.png"), picture.toPath());
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // This is checked before idling, so the background has to be set during setup itself.
        assertNotNull(welcome.findViewById(R.id.welcome).getBackground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(welcome).getNextStartedActivity().getComponent().getClassName().endsWith("ISwustFrame"));
    }
}
