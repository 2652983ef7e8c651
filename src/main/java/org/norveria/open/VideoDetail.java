/*
 * Shows one video's details and starts playback when the play button is tapped. onCreate shows the
 * loading layout, reads the VideoInfo from the intent and requests the detail page. On success the
 * VideoInfo read back from the client's results replaces the field, and showVideo fills in the
 * text and the cover. A tap on play goes through prepareVideo. If the source URL is not yet known,
 * it first sends a ParseVideo request that fills in the source and subtitle URLs.
 * checkNetworkAndPlay then asks for confirmation on a mobile connection before startPlayer hands
 * the VideoInfo to the player activity.
 */
package org.norveria.open;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.open.util.OpenUtils;
import org.norveria.open.util.VideoInfo;
import org.norveria.open.web.ParseVideo;
import org.norveria.open.web.VideoDetailWebpage;
import org.norveria.share.Share;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

public class VideoDetail extends BaseActivity implements View.OnClickListener {
    public static final String VIDEO_INFO_KEY = "video_info";
    /**
     * The two layouts are toggled as a pair. Every place in this class that shows one also hides
     * the other, except a failed detail request, which leaves the loading layout up.
     */
    private LinearLayout waitLayout, loadingLayout;
    private SimpleDraweeView coverImage;// video cover image
    private TextView playerTitle, videoTitle, videoType, videoSchool, videoLecturer, videoIntroduction;

    /**
     * Starts as the intent extra and is replaced by the result of each successful request, so
     * later steps see the newest data.
     */
    VideoInfo videoInfo;

    AsyncWaeHttpClient httpClient;

    MyAlertDialog networkDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.open_video_detail);

        waitLayout = (LinearLayout) findViewById(R.id.player_wait);
        loadingLayout = (LinearLayout) findViewById(R.id.player_loading);
        coverImage = (SimpleDraweeView) findViewById(R.id.video_image);
        ImageView playButton = (ImageView) findViewById(R.id.player_play);// player play button
        playerTitle = (TextView) findViewById(R.id.player_title);
        videoTitle = (TextView) findViewById(R.id.video_title);
        videoType = (TextView) findViewById(R.id.video_type);
        videoSchool = (TextView) findViewById(R.id.video_school);
        videoLecturer = (TextView) findViewById(R.id.video_lecturer);
        videoIntroduction = (TextView) findViewById(R.id.video_introduction);

        waitLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        playButton.setOnClickListener(this);

        httpClient = HttpManager.getInstance().getDefaultClient();
        networkDialog = new MyAlertDialog(this, false);

        // This order is required: requestDetail builds its request from videoInfo, so
        // loadVideoInfo must fill it first.
        loadVideoInfo();
        requestDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_open_video_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.action_share:
                // Sharing handles the item and marks it consumed; any other item goes to the base
                // class.
                new Share(this).shareScreen(getResources().getString(R.string.open_share));
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    private void loadVideoInfo() {
        // Null when the extra is absent.
        videoInfo = (VideoInfo) getIntent().getSerializableExtra(VIDEO_INFO_KEY);
    }

    private void requestDetail() {
        httpClient.execute(new VideoDetailWebpage(videoInfo) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, Document response) {
                super.onSuccess(statusCode, headers, response);
                // The returned VideoInfo replaces the field before showVideo reads it.
                videoInfo = (VideoInfo) httpClient.getResult("video_info");
                showVideo();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Document response, Throwable error) {
                super.onFailure(statusCode, headers, response, error);
                Toast.makeText(VideoDetail.this, R.string.open_load_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Switches to the wait layout with the play button, then copies the detail fields into their
     * views.
     */
    final void showVideo() {
        waitLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        playerTitle.setText("即将播放 " + videoInfo.getCourseName());
        videoTitle.setText(videoInfo.getCourseName());
        videoType.setText(videoInfo.getCategory());
        videoSchool.setText(videoInfo.getSchool());
        videoLecturer.setText(videoInfo.getTeacher());
        videoIntroduction.setText(videoInfo.getDescription());
        //Load image
        Uri uri = Uri.parse(videoInfo.getThumbnailUrl());
        coverImage.setImageURI(uri);
    }

    private void prepareVideo() {
        // A known source URL skips the parse request, e.g. on a second tap after a successful
        // parse.
        if (videoInfo.sourceUrl != null) {
            checkNetworkAndPlay();
        } else {
            httpClient.execute(new ParseVideo(videoInfo) {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      Document response) {
                    super.onSuccess(statusCode, headers, response);
                    // The parsed VideoInfo replaces the field, so the source URL found here is
                    // kept for later taps.
                    videoInfo = (VideoInfo) httpClient
                            .getResult("video_info");
                    String sourceUrl = videoInfo.getSourceUrl();
                    String subtitleUrl = videoInfo.getSubtitleUrl();
                    // A missing or empty source URL stops here with a toast, and the player is not
                    // started.
                    if (sourceUrl == null || sourceUrl.length() == 0) {
                        Toast.makeText(VideoDetail.this, "抱歉,无法播放该视频",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The subtitlePath field carries the local subtitle file path when a subtitle URL
                    // exists, and an empty string otherwise.
                    if (subtitleUrl == null || subtitleUrl.length() == 0) {
                        videoInfo.setSubtitlePath("");
                    } else {
                        // The local path is named after the video file in the source URL, not
                        // after the subtitle URL.
                        videoInfo.setSubtitlePath(toSubtitlePath(sourceUrl));
                    }
                    checkNetworkAndPlay();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Document response, Throwable error) {
                    super.onFailure(statusCode, headers, response, error);
                    // Restores the wait layout so the play button can be tapped again after a
                    // failed parse.
                    waitLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(VideoDetail.this, R.string.open_load_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Restores the wait layout first, so cancelling the mobile-data dialog leaves the screen ready
     * for another tap.
     */
    final void checkNetworkAndPlay() {
        waitLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (NetworkHelper.isMobileConnected(this)) {
            networkDialog.show();
            networkDialog.setTitle(R.string.tips);
            networkDialog.setMessageRes(R.string.open_network_tips);
            // Confirming closes the dialog and starts the player; cancelling only closes it.
            networkDialog.setLeftButton(getResources().getString(R.string.sure), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    networkDialog.cancel();
                    startPlayer();
                }
            });
            networkDialog.setRightButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    networkDialog.cancel();
                }
            });
        } else {
            startPlayer();
        }
    }

    final void startPlayer() {
        Intent intent = new Intent();
        // The player receives the whole VideoInfo, including the source URL and subtitle path set
        // above.
        intent.putExtra(VIDEO_INFO_KEY, videoInfo);
        intent.setClass(this, VideoViewPlayingActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the local subtitle path from the file name in the source URL, without its extension.
     * For example, ".../video/lec01.mp4" yields the subtitle directory plus "lec01.srt". Without
     * a '.' after the last '/', the whole last segment is used.
     */
    final String toSubtitlePath(final String fullUrl) {
        // lastIndexOf returns -1 when there is no '/', so substring(0) keeps the whole string. A
        // name like "a.b.mp4" loses only its last extension and becomes "a.b".
        String fileName = fullUrl.substring(fullUrl.lastIndexOf("/") + 1);
        if (fileName.lastIndexOf(".") >= 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return OpenUtils.getSubtitleDirectory(VideoDetail.this)
                + fileName + ".srt";
    }

    @Override
    public void onClick(View v) {
        // Only the play button is handled; it shows the loading layout while prepareVideo works.
        switch (v.getId()) {
            case R.id.player_play:
                waitLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                prepareVideo();
                break;

            default:
                break;
        }
    }

}
