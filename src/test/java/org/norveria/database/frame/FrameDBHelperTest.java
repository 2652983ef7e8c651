/*
 * Checks FrameDBHelper. UserSystemDB rows are keyed by their first field, so createOrUpdate called
 * twice with key "3" replaces the password rather than adding a second row. Calling onUpgrade from
 * 6 to 7 empties the table and clears the frame_first_use preferences.
 */
package org.norveria.database.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.AideApplication;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameDBHelperTest {

    @Test
    public void keepsOneRowPerSystemAndUpgradeStartsAfresh() throws Exception {
        FrameDBHelper helper = new FrameDBHelper(AideApplication.getInstance());
        Dao<UserSystemDB, String> systems = helper.getDao(UserSystemDB.class);
        systems.createOrUpdate(new UserSystemDB("3", "dean", "5120140001", "old", ""));
        systems.createOrUpdate(new UserSystemDB("3", "dean", "5120140001", "new", ""));
        assertEquals(1, systems.countOf());
        assertEquals("new", systems.queryForId("3").password);

        SharedPreferences firstUse = AideApplication.getInstance()
                .getSharedPreferences("frame_first_use", Context.MODE_PRIVATE);
        firstUse.edit().putBoolean("used", true).commit();
        // onUpgrade is called directly with the helper's own database and connection source, so
        // the upgrade runs without any change in version.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 6, 7);

        assertEquals(0, systems.countOf());
        assertTrue(firstUse.getAll().isEmpty());
    }
}
