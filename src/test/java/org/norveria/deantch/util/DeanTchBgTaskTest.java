/*
 * Checks that a logout sent to the frame service wipes the teacher module's stored data. The test
 * opens the class screen and waits until the dean_tch_config preferences mark courses as fetched.
 * It then starts ISwustFrameService with the logout action. Finally it expects the account,
 * course, class and name-list tables to be empty and that flag to be back at 0.
 */
package org.norveria.deantch.util;

import static org.junit.Assert.assertEquals;
import static org.norveria.deantch.NamedMainActivityTest.openClasses;
import static org.norveria.deantch.NamedMainActivityTest.rows;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.deantch.AccountDB;
import org.norveria.database.deantch.CourseDB;
import org.norveria.database.deantch.NameListDB;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.deantch.NamedMainActivity;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DeanTchBgTaskTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void logoutClearsTheTeachersDataAndSettings() throws Exception {
        NamedMainActivity main = openClasses();
        // Waiting for the flag first means the logout runs after the background fetch has
        // finished, so the fetch cannot refill the tables afterwards.
        ServerRule.waitFor(() -> main.getSharedPreferences("dean_tch_config", 0).getInt("geted_course", 0) == 1);
        Robolectric.buildService(ISwustFrameService.class, new Intent(ISwustFrameService.USER_LOGOUT_ACTION))
                .create().startCommand(0, 1);
        for (Class<?> table : new Class<?>[]{AccountDB.class, CourseDB.class, TeacherClassDB.class, NameListDB.class})
            assertEquals(table.getSimpleName(), 0, rows(table).size());
        assertEquals(0, main.getSharedPreferences("dean_tch_config", 0).getInt("geted_course", 0));
    }
}
