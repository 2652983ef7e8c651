/*
 * Keeps the context it was given so that show() opens the offers wall through the offers manager
 * obtained for that same context.
 */
package org.norveria.youmi;

import android.content.Context;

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
     * 打开应用推荐墙.
     */
    public void show() {
        OffersManager.getInstance(context).showOffersWall(context);
    }
}
