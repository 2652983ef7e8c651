/*
 * Downloads a plugin APK into the app's download directory, shows progress in a single status-bar
 * notification and opens the package installer when the download ends. It is a lazily created
 * singleton holding one client and one request handle, so only one download is tracked at a time.
 * Callers use getInstance, then withContext to supply the Context used for toasts and
 * notifications, then startDownload. The download callbacks call showNotification with a
 * percentage, with 100 for done or -1 for failure, and the success path also calls openApk.
 */
package org.norveria.frame.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;

import java.io.File;

import org.apache.http.Header;
import org.norveria.api.model.PluginInfo;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.util.FrameUtils;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.RangeFileHttpRequestResponse;

public class UpdateFrame {

    private static UpdateFrame instance;
    private AsyncWaeHttpClient client = new AsyncWaeHttpClient();
    private NotificationManager notificationManager;
    /**
     * Handle of the latest download; isDownloading is true while it exists and has not finished,
     * and each startDownload replaces it.
     */
    private RequestHandle requestHandle;
    /**
     * Must be set through withContext before startDownload, because the callbacks and
     * showNotification all use it.
     */
    Context context;
    String apkPath;
    private String pluginName;
    /**
     * Last percentage shown; reset to 0 when each request is prepared, and reused to draw the bar
     * after a failure.
     */
    int lastProgress;
    //暂不支持多线程下载，单任务下载

    private UpdateFrame() {
        notificationManager = AideApplication.getInstance().getNotificationManager();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call;
     * the check is not synchronized.
     */
    public static UpdateFrame getInstance() {
        if (UpdateFrame.instance == null) {
            UpdateFrame.instance = new UpdateFrame();
        }
        return UpdateFrame.instance;
    }

    public UpdateFrame withContext(Context context) {
        this.context = context;
        // Returns the shared instance so calls can be chained, e.g.
        // getInstance().withContext(ctx).startDownload(info).
        return UpdateFrame.instance;
    }

    public RequestHandle getRequestHandle() {
        return requestHandle;
    }

    public boolean isDownloading() {
        return (requestHandle != null && !requestHandle.isFinished());
    }

    public void startDownload(PluginInfo pluginInfo) {
        final String url = pluginInfo.getPlugin_link();
        String version = pluginInfo.getPlugin_version();
        pluginName = pluginInfo.getPlugin_name();
        apkPath = FrameUtils.getDownloadDir();
        File file = new File(apkPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Joins plugin name and version, e.g. plugin "news" with version "1.2" gives news_1.2.apk;
        // the directory path is concatenated directly, so it must end with a separator.
        apkPath += pluginName + "_" + version + ".apk";
        file = new File(apkPath);
        // The progress, success and failure callbacks below call super first and then update the
        // toast and notification.
        requestHandle = client.sendRequest(new RangeFileHttpRequestResponse(file) {

            @Override
            public void prepareRequest(AsyncWaeHttpRequest request) {
                request.setUrl(url);
                lastProgress = 0;
                showNotification(0);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Updates are limited to multiples of 5 that differ from the last shown value: for
                // a 200,000-byte file, 75,000 bytes gives 37 and is skipped, while 80,000 gives 40
                // and is shown once.
                int percent = (int) (bytesWritten * 100 / totalSize);
                if (percent % 5 == 0) {
                    if (lastProgress != percent) {
                        lastProgress = percent;
                        showNotification(percent);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                super.onSuccess(statusCode, headers, file);
                Toast.makeText(context, R.string.download_finish, Toast.LENGTH_SHORT).show();
                //下载完，直接安装这个插件
                openApk(context, apkPath);
                showNotification(100);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                super.onFailure(statusCode, headers, throwable, file);
                Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
                // -1 tells showNotification to draw the failure title over the last shown
                // percentage.
                showNotification(-1);
            }
        });
    }


    /**
     * Builds and posts the notification under the fixed id 0, so each call replaces the previous
     * one. A value of 100 makes a tap open the installer for apkPath; -1 shows the failure title;
     * any other value shows the downloading title with the plugin name. In the last two cases a
     * tap reopens ISwustFrame.
     */
    private void showNotification(int progress) {
        final int notifyId = 0;
        Intent clickIntent = new Intent();
        String title;
        if (progress == 100) {
            title = context.getResources().getString(R.string.click2install);
            File updateFile = new File(apkPath);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clickIntent.setAction(Intent.ACTION_VIEW);
            clickIntent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
        } else if (progress == -1) {
            progress = lastProgress; //显示失败状态
            title = context.getResources().getString(R.string.download_fail);
            clickIntent.setClass(context, ISwustFrame.class);
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            title = context.getResources().getString(R.string.downloading) + "：" + pluginName;
            clickIntent.setClass(context, ISwustFrame.class);
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                clickIntent, 0);

        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.tickerText = title;
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.frame_notification_download);
        contentView.setImageViewResource(R.id.image,
                R.drawable.icon);
        contentView.setProgressBar(R.id.download_progress,
                100, progress, false);
        contentView.setTextViewText(R.id.download_title, title);
        contentView.setTextViewText(R.id.download_percent, progress + "%");
        notification.contentIntent = pendingIntent;  //设定点击intent
        notification.contentView = contentView;

        notificationManager.notify(notifyId, notification);
    }

    /**
     * 打开APK程序代码
     */
    final void openApk(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
