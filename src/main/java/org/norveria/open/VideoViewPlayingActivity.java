/*
 * Plays a course video from its source URL, resuming at the position saved in the play history,
 * and overlays SRT subtitles read from a local file. onCreate starts playback and loads the
 * subtitles, downloading the file first when it is not on disk. readSubtitles parses that file
 * into the subtitles list. While the activity is resumed, a handler runnable polls the play
 * position every 200 ms and shows the matching cue. onPause stops the polling and writes the
 * current position, in seconds, to the history under the same url used to look it up.
 */
package org.norveria.open;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.norveria.database.open.OpenHistory;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.FileHttpRequestResponse;
import org.norveria.open.util.VideoInfo;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * 播放解析出的视频: 字幕(srt)下载到 subtitlePath 给出的本地路径后随播放进度显示, 离开时把观看到的位置记入播放历史
 */
public class VideoViewPlayingActivity extends BaseActivity {

    /**
     * Matches a time stamp such as 00:01:02,500; either comma or dot may separate the
     * milliseconds, and the fourth group is read directly as milliseconds.
     */
    private static final Pattern SRT_TIME = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    private VideoView videoView;
    private TextView subtitleView;
    private VideoInfo videoInfo;
    private Dao<OpenHistory, String> historyDao;
    /**
     * Filled by readSubtitles, possibly from the download callback, and scanned in file order by
     * subtitleAt.
     */
    private final List<Subtitle> subtitles = new ArrayList<Subtitle>();
    private final Handler handler = new Handler();

    // 每 200 毫秒按播放位置显示字幕
    private final Runnable showSubtitle = new Runnable() {
        @Override
        public void run() {
            subtitleView.setText(subtitleAt(videoView.getCurrentPosition()));
            handler.postDelayed(this, 200);
        }
    };

    /**
     * One cue: start and end are play positions in milliseconds, and text holds the cue's lines
     * joined with newlines.
     */
    static class Subtitle {
        int start, end;
        String text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_video_playing);

        videoView = (VideoView) findViewById(R.id.video_view);
        subtitleView = (TextView) findViewById(R.id.subtitle_text);
        videoInfo = (VideoInfo) getIntent().getSerializableExtra(VideoDetail.VIDEO_INFO_KEY);
        setTitle(videoInfo.getCourseName());

        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(videoInfo.getSourceUrl()));
        try {
            historyDao = DBManager.getInstance().getOpenHelper().getDao(OpenHistory.class);
            // 从上次观看到的位置继续
            OpenHistory history = historyDao.queryForId(videoInfo.getUrl());
            // The history stores seconds and seekTo takes milliseconds, so a saved 95 resumes at
            // 95000 ms.
            if (history != null)
                videoView.seekTo(history.getVideo_played_time() * 1000);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        videoView.start();

        loadSubtitle();
    }

    /**
     * 本地已有字幕文件时直接读取, 否则先从 subtitleUrl 下载到该路径
     */
    private void loadSubtitle() {
        String path = videoInfo.getSubtitlePath();
        if (path == null || path.length() == 0)
            return;
        File file = new File(path);
        if (file.exists()) {
            readSubtitles(file);
            return;
        }
        // The parent folder must exist before the download can write to the path.
        file.getParentFile().mkdirs();
        HttpManager.getInstance().getDefaultClient().execute(new FileHttpRequestResponse(file) {

            @Override
            public void execute(AsyncWaeHttpRequest request) {
                request.setUrl(videoInfo.getSubtitleUrl());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                readSubtitles(file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                // loadSubtitle reads any file that exists at the path, so no file is left there
                // and the next visit downloads again.
                deleteTargetFile();
            }
        });
    }

    final void readSubtitles(File file) {
        String text;
        Scanner scanner = null;
        try {
            scanner = new Scanner(file, "UTF-8");
            // The delimiter \A matches only at the start of the input, so next() returns the whole
            // file as one token; an empty file throws here and leaves no cues.
            text = scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (scanner != null)
                scanner.close();
        }
        // 每条: 序号, "开始 --> 结束", 若干行文字, 空行
        for (String block : text.replace("\r", "").split("\n\\s*\n")) {
            int arrow = block.indexOf("-->");
            int lineEnd = block.indexOf('\n', Math.max(arrow, 0));
            // A block with no arrow, or with nothing after its time line, adds no cue.
            if (arrow < 0 || lineEnd < 0)
                continue;
            Subtitle subtitle = new Subtitle();
            // The slice before the arrow also holds the index line, but find skips it because the
            // index has no colons; for example, "12\n00:01:02,500 " gives 62500.
            subtitle.start = toMillis(block.substring(0, arrow));
            subtitle.end = toMillis(block.substring(arrow, lineEnd));
            // Everything after the time line is the cue text.
            subtitle.text = block.substring(lineEnd + 1).trim();
            subtitles.add(subtitle);
        }
    }

    private static int toMillis(String time) {
        Matcher m = SRT_TIME.matcher(time);
        // A slice with no time stamp yields 0.
        if (!m.find())
            return 0;
        // For example, 01:02:03,456 gives 3600000 + 120000 + 3000 + 456 = 3723456.
        return Integer.parseInt(m.group(1)) * 3600000 + Integer.parseInt(m.group(2)) * 60000
                + Integer.parseInt(m.group(3)) * 1000 + Integer.parseInt(m.group(4));
    }

    /**
     * Scans in order and returns the first cue whose half-open range start to end contains the
     * position; the empty string clears the view between cues.
     */
    final String subtitleAt(int position) {
        for (Subtitle subtitle : subtitles)
            if (subtitle.start <= position && position < subtitle.end)
                return subtitle.text;
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(showSubtitle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(showSubtitle);

        // createOrUpdate replaces the row with the same id, so each video keeps one history entry.
        OpenHistory history = new OpenHistory();
        history.setVideo_url(videoInfo.getUrl());
        history.setVideo_thumb_url(videoInfo.getThumbnailUrl());
        history.setVideo_title_detail(videoInfo.getCourseName());
        // Integer division truncates: 95800 ms is saved as 95 s.
        history.setVideo_played_time(videoView.getCurrentPosition() / 1000);
        try {
            historyDao.createOrUpdate(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
