/*
 * Static helpers that answer connectivity questions, plus one that acquires a Wi-Fi lock. Most
 * helpers query the system ConnectivityManager; the Intent-based ones read the NetworkInfo extra
 * from a connectivity-change broadcast. Each query method fetches the manager itself, so any
 * component with a Context can call it. The Intent methods look only at the extra.
 * isNetworkAvailable delegates to isAnyNetworkConnected, while isNetworkConnected uses a separate
 * check that looks only at the mobile and Wi-Fi types.
 */
package org.norveria.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态辅助类.
 * <p>
 * 提供一些静态方法获取网络状态, 用于为其他程序提供相应的判断.
 */
public class NetworkHelper {
    /**
     * The lock is already held when it is returned; the caller owns it and must call release on it
     * to let Wi-Fi sleep again.
     */
    public static WifiManager.WifiLock acquireWifiLock(Context context, String lockName) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(lockName);
        wifiLock.acquire();
        return wifiLock;
    }

    /**
     * Returns null when the intent carries no network-info extra.
     */
    private static NetworkInfo getNetworkInfoFromIntent(Intent intent) {
        return intent.getParcelableExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO);
    }

    /**
     * 检测 WIFI 是否已连接.
     *
     * @param context 上下文
     * @return 是否已连接 WIFI
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (manager != null) {
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();

            // True only when there is an active network of type Wi-Fi. For example, an active
            // mobile network gives TYPE_MOBILE, which is not TYPE_WIFI, so the result is false. No
            // active network also gives false.
            return !(activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI);
        }

        return true;
    }

    /**
     * 检测 Mobile 网络是否已连接.
     *
     * @param context 上下文
     * @return 是否已连接 Mobile 网络
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (manager != null) {
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();

            // Same check as for Wi-Fi, but against TYPE_MOBILE.
            return !(activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE);
        }

        return true;
    }

    /**
     * 是否有可用网络.
     *
     * @param context 上下文
     * @return 是否有可用网络
     */
    public static boolean isAnyNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (manager != null) {
            // Checks every known network, not just the active one, so a CONNECTED interface of any
            // type makes the result true.
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();

            if (networkInfos != null) {
                for (NetworkInfo info : networkInfos) {
                    if (info.getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }

        // Also reached when the system service or the network list is unavailable.
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isAnyNetworkConnected(context);
    }

    /**
     * 传入的 Intent 是否为 Mobile 网络变化.
     *
     * @param intent Mobile 网络变化的 Intent
     * @return 是否为 Mobile 网络变化
     */
    public static boolean isMobileIntent(Intent intent) {
        NetworkInfo info = getNetworkInfoFromIntent(intent);

        // An intent without the extra gives false instead of throwing.
        return (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 传入的 Intent 是否为 WIFI 变化.
     *
     * @param intent WIFI 变化的 Intent
     * @return 是否为 WIFI 变化
     */
    public static boolean isWifiIntent(Intent intent) {
        NetworkInfo info = getNetworkInfoFromIntent(intent);

        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 检测网络是否可用
     *
     * @param context 上下文
     * @return 手机网络和 WIFI 不全是断开状态时为 true
     */
    public static Boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo can return null for a type the device lacks; the next two lines treat
        // that case as DISCONNECTED.
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.DISCONNECTED;   // 检查手机网络
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.DISCONNECTED;  // 检查wifi网络

        // Compares the state names as strings. The result is false only when both are
        // DISCONNECTED, so CONNECTING or SUSPENDED count as connected: mobile CONNECTING with
        // Wi-Fi DISCONNECTED gives true.
        if (mobile.toString().equals("DISCONNECTED") && wifi.toString().equals("DISCONNECTED"))
            return false;
        else
            return true;
    }
}
