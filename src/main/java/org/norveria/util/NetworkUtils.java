/*
 * Reports the active network's type name, with NONE when there is no connectivity service or no
 * active network.
 */
package org.norveria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 当前网络类型: WIFI, MOBILE..., 无网络时为 NONE
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // The name comes from NetworkInfo.getTypeName, for example "WIFI" or "MOBILE".
        return info == null ? "NONE" : info.getTypeName();
    }
}
