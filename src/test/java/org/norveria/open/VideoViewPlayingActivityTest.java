/*
 * Drives the video player activity under Robolectric against the test server. Each test builds a
 * VideoInfo through play, which starts the activity with the VideoInfo as an intent extra and
 * points its subtitle at a per-id file in the app's subtitle directory. The first test checks cue
 * lookup and a failed subtitle download. The second resumes from the history table and checks that
 * the table holds one row.
 */
package org.norveria.open;

import static org.junit.Assert.assertEquals;
import static org.norveria.testing.ServerRule.waitFor;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.j256.ormlite.dao.Dao;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.open.OpenHistory;
import org.norveria.frame.R;
import org.norveria.open.util.OpenUtils;
import org.norveria.open.util.VideoInfo;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The player's rules: the subtitle of a position, a failed download, one history row per video. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewPlayingActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Fills every field the player reads, so the id alone picks the page, source video and
     * subtitle file; setup() runs the activity through create, start and resume, so its views
     * exist on return.
     */
    private static ActivityController<VideoViewPlayingActivity> play(String id, String subtitleUrl) {
        VideoInfo info = new VideoInfo();
        info.setUrl(OpenCoursesTest.PAGE + id + ".html");
        info.setCourseName(id);
        info.setThumbnailUrl("");
        info.setSourceUrl("http://media.open-course.example/video/" + id + ".mp4");
        info.setSubtitleUrl(subtitleUrl);
        info.setSubtitlePath(srt(id).getPath());
        return Robolectric.buildActivity(VideoViewPlayingActivity.class,
                new Intent().putExtra(VideoDetail.VIDEO_INFO_KEY, info)).setup();
    }

    /**
     * The id plus .srt is appended straight to the directory string, with no separator added here.
     */
    private static File srt(String id) {
        return new File(OpenUtils.getSubtitleDirectory(RuntimeEnvironment.getApplication()) + id + ".srt");
    }

    private static VideoView video(ActivityController<VideoViewPlayingActivity> player) {
        return (VideoView) player.get().findViewById(R.id.video_view);
    }

    @Test
    public void noSubtitleShowsPastTheLastCueOrWhenTheDownloadFails() throws Exception {
        final ActivityController<VideoViewPlayingActivity> player = play("c05", "http://open.163.com/subtitle/c05_en.srt");
        waitFor(() -> player.get().subtitleAt(4000).equals("Curiosity is where learning starts"));
        // 10000 ms lies past the last cue, so after a short idle the subtitle view must be blank.
        video(player).seekTo(10000);
        OpenCoursesTest.idle(200);
        assertEquals("", ((TextView) player.get().findViewById(R.id.subtitle_text)).getText().toString());

        // a failed download keeps no file, which a later play would read instead of downloading
        final boolean[] served = {false};
        // A one-element array lets the handler lambda flip the flag that the wait reads; the 404
        // makes the subtitle download fail.
        server.server.site("subtitles.example", call -> {
            call.send(404, "text/plain", "not found".getBytes());
            served[0] = true;
        });
        ActivityController<VideoViewPlayingActivity> missing = play("c03", "http://subtitles.example/c03.srt");
        waitFor(() -> served[0] && !srt("c03").exists());
        assertEquals("", missing.get().subtitleAt(0));
    }

    @Test
    public void playingAgainResumesWhereTheHistoryLeftOffInOneRow() throws Exception {
        ActivityController<VideoViewPlayingActivity> first = play("c02", "");
        video(first).seekTo(3000);
        // Taking the first player through pause, stop and destroy at 3000 ms must leave the
        // position that the second play of the same id reads back.
        first.pause().stop().destroy();

        ActivityController<VideoViewPlayingActivity> again = play("c02", "");
        assertEquals(3000, video(again).getCurrentPosition());
        video(again).seekTo(8000);
        again.pause();
        Dao<OpenHistory, String> dao = DBManager.getInstance().getOpenHelper().getDao(OpenHistory.class);
        assertEquals(1, dao.countOf());
        // The row keeps whole seconds, so seeking to 8000 ms and pausing stores 8; replaying the
        // same id updates the row rather than adding one.
        assertEquals(8, dao.queryForAll().get(0).getVideo_played_time());
    }
}
