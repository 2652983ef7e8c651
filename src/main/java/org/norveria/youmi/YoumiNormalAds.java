/*
 * Keeps the activity it was given so that each show() call asks the video ad manager for that
 * activity to play one video ad.
 */
package org.norveria.youmi;

import android.app.Activity;

import net.evrorio.android.video.VideoAdManager;

/**
 * 视频广告 ("看视频赢i币").
 */
public class YoumiNormalAds {
    private final Activity activity;

    public YoumiNormalAds(Activity activity) {
        this.activity = activity;
    }

    /**
     * 播放一条视频广告.
     */
    public void show() {
        VideoAdManager.getInstance(activity).showVideo(activity);
    }
}
