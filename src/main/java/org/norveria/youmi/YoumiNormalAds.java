package org.norveria.youmi;

import android.app.Activity;
import android.widget.Toast;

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
     * 播放一条视频广告, 没有广告可播时提示用户.
     */
    public void show() {
        if (!VideoAdManager.getInstance(activity).showVideo(activity)) {
            Toast.makeText(activity, "暂时没有视频广告", Toast.LENGTH_SHORT).show();
        }
    }
}
