/*
 * Logs a student into the main frame, switches to the second tab and waits until its plugin grid
 * lists as many entries as the server's plugins array. The grid's names must equal the server's
 * plugin_name values in the same order. A click on the entry whose entry class is PushInfoActivity
 * must start that activity.
 */
package org.norveria.frame.fragment;

import static org.junit.Assert.assertEquals;
import static org.norveria.testing.ServerRule.waitFor;

import android.widget.GridView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.util.Plugin;
import org.norveria.push.PushInfoActivity;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ApplicationTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void gridListsTheServersPluginsAndATapOpensThePlugin() throws Exception {
        ISwustFrame frame = Robolectric.buildActivity(ISwustFrame.class,
                ServerRule.logIn("5120140001", "zs123456")).setup().get();
        ((TabHost) frame.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        JSONArray plugins = server.server.data().getJSONArray("plugins");
        // A one-slot array lets the lambda keep the grid it found, since a lambda can't assign a
        // local variable.
        GridView[] shown = new GridView[1];
        // The wait ends only when the grid exists and its adapter count equals the number of
        // served plugins.
        waitFor(() -> (shown[0] = (GridView) frame.findViewById(R.id.plugin_grid)) != null
                && shown[0].getAdapter().getCount() == plugins.size());
        GridView grid = shown[0];
        List<String> names = new ArrayList<>();
        // Stays -1 when no entry's class is PushInfoActivity; if several match, the last one is
        // kept.
        int notices = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Plugin) grid.getAdapter().getItem(i)).getName());
            if (PushInfoActivity.class.getName().equals(((Plugin) grid.getAdapter().getItem(i)).getEntryClass()))
                notices = i;
        }
        List<String> served = new ArrayList<>();
        for (int i = 0; i < plugins.size(); i++)
            served.add(plugins.getJSONObject(i).getString("plugin_name"));
        // Comparing the lists checks both the names and their order.
        assertEquals(served, names);

        // The position is passed as both the position and the id of the click.
        grid.performItemClick(grid.getAdapter().getView(notices, null, grid), notices, notices);
        assertEquals(PushInfoActivity.class.getName(), ServerRule.nextActivity().getComponent().getClassName());
    }
}
