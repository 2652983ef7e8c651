/*
 * Launches the first-run guide and checks what it stores: the app version, eight news channels and
 * one push record. It then moves its popup's pager to index 3 and checks that exactly one laid-out
 * page shows the start button, and that clicking it opens the main frame.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.frame.PushInfoDB;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void guideStoresTheVersionAndItsLastPageOpensTheMainFrame() throws Exception {
        Guide guide = Robolectric.buildActivity(Guide.class).setup().visible().windowFocusChanged(true).get();
        assertEquals("3.5.0.0920", guide.getSharedPreferences("frame_config", 0).getString("version", null));
        assertEquals(8, DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class).countOf());
        assertEquals(1, DBManager.getInstance().getFrameHelper().getDao(PushInfoDB.class).countOf());

        // The popup appears some time after launch, so it is polled.
        ServerRule.waitFor(() -> guide.popupWindow.isShowing());
        ViewPager pager = (ViewPager) guide.popupWindow.getContentView().findViewById(R.id.viewpager);
        // The pager jumps to index 3 without animation, then the looper runs for 100 ms so the
        // pager lays out that page and its neighbour.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the pager holds the last page and its neighbour: only the last page shows the start button
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.start).getVisibility() == View.VISIBLE) {
                // A second visible start button would fail here, so exactly one page shows it.
                assertEquals(null, start);
                start = pager.getChildAt(i).findViewById(R.id.start);
            }
        start.performClick();
        assertEquals(ISwustFrame.class.getName(), ServerRule.nextActivity().getComponent().getClassName());
    }
}
