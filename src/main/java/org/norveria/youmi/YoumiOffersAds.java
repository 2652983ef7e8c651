package org.norveria.youmi;

import android.content.Context;
import android.widget.Toast;

import net.evrorio.android.os.OffersManager;

/**
 * 应用推荐墙 ("玩应用赢i币").
 */
public class YoumiOffersAds {
    private final Context context;

    public YoumiOffersAds(Context context) {
        this.context = context;
    }

    /**
     * 打开应用推荐墙, 没有推荐时提示用户.
     */
    public void show() {
        if (!OffersManager.getInstance(context).showOffersWall(context)) {
            Toast.makeText(context, "暂时没有推荐的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
