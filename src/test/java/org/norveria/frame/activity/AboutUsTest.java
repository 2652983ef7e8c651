/*
 * Tests the about screen, reached from the settings page through SettingTest.tap, against the
 * replacement server. One test reads the version text, the up-to-date dialog, the share failure
 * toast, the two link intents and the team list. downloadNewerRelease raises the server's plugin
 * version and can seed a partial apk file first. It then checks the installer intent, the final
 * file content and the idle downloader. The two download tests give it no file, or 100 bytes
 * already kept on the device.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.frame.fragment.SettingTest;
import org.norveria.frame.network.UpdateFrame;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AboutUsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private AboutUs open() throws Exception {
        return Robolectric.buildActivity(AboutUs.class,
                SettingTest.tap("5120140001", "zs123456", R.id.about_us_item)).setup().get();
    }

    private static Intent tap(AboutUs about, int id) {
        about.findViewById(id).performClick();
        // Links and sub-screens are started through the application, so the next started activity
        // is read from the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionTheTeamAndTheLinks() throws Exception {
        AboutUs about = open();
        assertEquals("V 3.5.0.0920", ((TextView) about.findViewById(R.id.vision_text)).getText().toString());
        about.findViewById(R.id.update).performClick();
        // The dialog field is set only once the version check answers, so it is awaited before its
        // message is read.
        waitFor(() -> about.dialog != null);
        assertEquals("已经是最新版本！", ((TextView) about.dialog.findViewById(R.id.alert_dialog_message)).getText().toString());

        about.findViewById(R.id.share).performClick(); // no medium can be reached through the stand-in
        assertEquals("抱歉,分享失败", ShadowToast.getTextOfLatestToast());

        assertEquals(about.getString(R.string.iswust_official_website), tap(about, R.id.official_website).getDataString());
        assertEquals(about.getString(R.string.sina_weibo), tap(about, R.id.sina_weibo).getDataString());
        Robolectric.buildActivity(LearnMore.class, tap(about, R.id.learn_more)).setup();
        TeamInfo team = Robolectric.buildActivity(TeamInfo.class, tap(about, R.id.developers)).setup().get();
        GridView android = team.findViewById(R.id.android_engineer_list);
        // The grid has one entry per android_engineer string, and its first cell shows the first
        // of them.
        assertEquals(about.getResources().getStringArray(R.array.android_engineer).length, android.getCount());
        assertEquals(about.getResources().getStringArray(R.array.android_engineer)[0],
                ((TextView) android.getChildAt(0).findViewById(R.id.team_info_name)).getText().toString());
    }

    /** Offers the newer release, downloads it after "后台更新" onto what was already downloaded, and opens the installer. */
    private void downloadNewerRelease(byte[] partial, byte[] expected) throws Exception {
        // Raising the first entry's plugin_version makes the server offer a release newer than the
        // installed one.
        server.server.data().getJSONArray("versions").getJSONObject(0).put("plugin_version", "3.5.1.0101");
        // The download is expected under the download folder on external storage, named after the
        // offered version.
        File apk = new File(Environment.getExternalStorageDirectory(), "norveria/download/norveria_3.5.1.0101.apk");
        apk.getParentFile().mkdirs();
        if (partial != null)
            Files.write(apk.toPath(), partial);
        AboutUs about = open();
        TextView newVersion = about.findViewById(R.id.new_version);
        waitFor(() -> newVersion.getVisibility() == View.VISIBLE);
        assertEquals("V3.5.1.0101", newVersion.getText().toString());
        about.findViewById(R.id.update).performClick();
        about.dialog.findViewById(R.id.alert_dialog_btn_left).performClick();

        Intent install = ServerRule.nextActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is opened on the downloaded file's own path with the package archive type.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        assertEquals(false, UpdateFrame.getInstance().isDownloading());
    }

    private byte[] release() {
        // The release is held as base64 text under files; decoding it gives the bytes the
        // downloaded file must end up with.
        return Base64.getDecoder().decode(server.server.data().getJSONObject("files").getString("norveria_3.5.0.0920.apk"));
    }

    @Test
    public void newerReleaseIsDownloaded() throws Exception {
        downloadNewerRelease(null, release());
    }

    @Test
    public void interruptedDownloadAsksForTheRestOnly() throws Exception {
        byte[] kept = new byte[100]; // the part already on the device stays as it is
        // The expected file is the 100 zero bytes kept on the device followed by the release from
        // byte 100 on, so fetching the whole file again would overwrite the zeros and fail the
        // check.
        byte[] expected = Arrays.copyOf(kept, release().length);
        System.arraycopy(release(), 100, expected, 100, release().length - 100);
        downloadNewerRelease(kept, expected);
    }
}
