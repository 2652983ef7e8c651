/*
 * Shows a launch screen, with a cached picture from the external "welcome" folder when that file's
 * name holds a date range covering today, and after a 500 ms delay runs startup on the main
 * thread. startup requests a fresh welcome picture, starts the frame service and third-party SDKs,
 * syncs proxies and accounts, runs the once-per-day refresh tasks, creates storage folders, and
 * then opens either the guide or the main frame depending on the stored version. Network results
 * arrive through asynchronous callbacks that write ORMLite rows or post notifications, so they may
 * complete after this activity has finished.
 */
package org.norveria.frame.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.j256.ormlite.dao.Dao;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.push.FeedbackPush;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.norveria.api.Api;
import org.norveria.api.model.ProxyList;
import org.norveria.api.model.Status;
import org.norveria.api.model.WelcomePic;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.chat.ui.ChatActivity;
import org.norveria.chat.util.ChatUtil;
import org.norveria.chat.util.UMLogin;
import org.norveria.database.dean.ExamDB;
import org.norveria.database.frame.ProxyInfoDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.dean.ExamActivity;
import org.norveria.dean.util.DeanBgTask;
import org.norveria.dean.util.DeanUtils;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.frame.network.AdImgDownload;
import org.norveria.frame.network.SyncSystemAccount;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.frame.util.FrameUtils;
import org.norveria.library.util.LibraryBgTask;
import org.norveria.push.ISwustPushMessageReceiver;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * 应用的欢迎界面
 */
public class Welcome extends Activity {
    /**
     * Set in initNetwork and read by syncProxyList, so initNetwork must assign it before the proxy
     * sync is started.
     */
    private Api api;
    private ImageView welcomeImage;

    /**
     * setBackground on a View needs API 16, which this annotation declares for the lint check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frame_welcome);
        welcomeImage = (ImageView) findViewById(R.id.welcome);
        // isWelcomePicValid has already confirmed that the folder has at least one file, so
        // list[0] below cannot be out of range; only the first entry returned by listFiles is ever
        // used.
        if (isWelcomePicValid()) {
            String welcomePath = Environment.getExternalStorageDirectory().getPath() + "/welcome";
            File welcomeDir = new File(welcomePath);
            File[] list = welcomeDir.listFiles();
            Drawable drawable = Drawable.createFromPath(new File(welcomePath, list[0].getName()).getAbsolutePath());
            welcomeImage.setBackground(drawable);
        }
        // Deferring startup by 500 ms on the main thread lets the layout and any welcome picture
        // show before the heavier work begins and before routeByVersion finishes this activity.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startup();
            }
        }, 500);

    }

    /**
     * The order matters: initNetwork assigns api before syncProxyList uses it, and routeByVersion
     * comes last because it starts the next screen and calls finish.
     */
    final void startup() {
        //加载欢迎页图片
        loadWelcomePic();

        //初始化第三方SDK
        initThirdPartySdks();
        //初始化网络相关
        initNetwork();

        //日常工作
        runDailyUpdateTasks();

        //建立目录
        createDirectories();

        //版本分流
        routeByVersion();
    }

    /**
     * 初始化第三方SDK
     */
    private void initThirdPartySdks() {
        //启动服务
        Intent intent = new Intent(getApplicationContext(), ISwustFrameService.class);
        // Starts the frame service through the application context so it is not tied to this
        // short-lived activity.
        startService(intent);
        //启动极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());
        //Frontia服务
        FrontiaApplication.initFrontiaApplication(getApplicationContext());
        Frontia.init(getApplicationContext(), "YOUR_FRONTIA_API_KEY");
        //Fresco
        Fresco.initialize(this.getApplicationContext());
        // 初始化友盟反馈
        initFeedback();
        // 初始化聊天模块
        initChatUser();
        //添加登录方式---用户在聊天界面下简单的使用
        LoginSDKManager.getInstance().addAndUse(new UMLogin());
        // Registers UMLogin as the login method before the community SDK is initialised, so the
        // chat screens have a login provider available.
        CommunityFactory.getCommSDK(getApplicationContext()).initSDK(getApplicationContext());
    }

    /**
     * 初始化网络相关
     */
    private void initNetwork() {
        // Both the proxy sync here and loadWelcomePic go through the same HttpManager singleton's
        // Api.
        api = HttpManager.getInstance().getApi();
        //同步代理列表
        syncProxyList();
        //同步系统账户
        new SyncSystemAccount().syncSystemAccounts();
    }

    //版本分流
    private void routeByVersion() {
        // The saved "version" string is only read in this class. It defaults to "1.0.0", so a
        // device with nothing stored goes to the main frame only if the installed versionName is
        // exactly "1.0.0".
        SharedPreferences preferences = getSharedPreferences("frame_config", Context.MODE_PRIVATE);
        String currentVersion = null;
        try {
            currentVersion = getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String savedVersion = preferences.getString("version", "1.0.0");
        // If versionName could not be read, currentVersion stays null, equals returns false, and
        // the user is sent to the guide.
        if (savedVersion.equals(currentVersion)) {
            //进入主页面
            enterMainFrame();
        } else {
            //进入引导页
            Intent intent = new Intent();
            intent.setClass(Welcome.this, Guide.class);
            startActivity(intent);
            Welcome.this.finish();
        }
    }

    //进入首页
    private void enterMainFrame() {
        // Forwards the flag the push receiver may have set on the launching intent, defaulting to
        // false, so the main frame can tell a push-triggered launch apart.
        boolean isFromPush = getIntent().getBooleanExtra(ISwustPushMessageReceiver.TAG, false);
        Intent intent = new Intent();
        intent.putExtra(ISwustPushMessageReceiver.TAG, isFromPush);
        intent.setClass(Welcome.this, ISwustFrame.class);
        startActivity(intent);
        finish();
    }

    /**
     * 建立某些目录
     */
    private void createDirectories() {
        //图片缓存
        //私有目录
        File imgFolder = new File(FrameUtils.getImageDir(this));
        // mkdirs creates any missing parent folders too; its boolean result is ignored, so a
        // failure here is silent.
        if (!imgFolder.exists())
            imgFolder.mkdirs();
        //外部存储目录
        if (FrameUtils.isExternalStorageMounted()) {
            //公共存储目录-图片
            File externalImgFolder = new File(FrameUtils.getExternalImageDir(this));
            if (!externalImgFolder.exists())
                externalImgFolder.mkdirs();
            //公有文件夹--下载
            File downloadDir = new File(FrameUtils.getDownloadDir());
            if (!downloadDir.exists())
                downloadDir.mkdirs();
            //公有文件夹--文档
            File documentDir = new File(FrameUtils.getDocumentDir());
            if (!documentDir.exists())
                documentDir.mkdirs();
        }
    }

    /**
     * 同步代理列表
     */
    private void syncProxyList() {
        try {
            // The DAO is final because the anonymous callback below captures it and writes rows
            // after the request completes.
            final Dao<ProxyInfoDB, Integer> dao = DBManager.getInstance().getFrameHelper().getDao(ProxyInfoDB.class);
            ProxyList proxyListData = new ProxyList();
            // Asynchronous: the handler parses the JSON into a ProxyList and calls
            // onStatusWithData later, so this method returns before any proxy row is saved.
            api.syncProxy(proxyListData, new AsyncJsonApiResponseHandle(ProxyList.class) {
                @Override
                public void onStatusWithData(Status status, Object data) {
                    if (status == Status.SUCCESS) {
                        ProxyList proxyList = (ProxyList) data;
                        Log.i("syncProxy", proxyList.toString());
                        // Each returned proxy is copied field by field into a new row; an empty
                        // list writes nothing.
                        for (int i = 0; i < proxyList.getProxy_list().size(); i++) {
                            ProxyInfoDB proxyInfoDB = new ProxyInfoDB();
                            proxyInfoDB.proxy_domain = proxyList.getProxy_list().get(i).getProxy_domain();
                            proxyInfoDB.proxy_username = proxyList.getProxy_list().get(i).getProxy_user_name();
                            proxyInfoDB.proxy_password = proxyList.getProxy_list().get(i).getProxy_user_password();
                            proxyInfoDB.proxy_id = proxyList.getProxy_list().get(i).getProxy_id();
                            proxyInfoDB.proxy_port = proxyList.getProxy_list().get(i).getProxy_port();
                            try {
                                // createOrUpdate updates the row whose id matches and inserts
                                // otherwise, so repeated syncs do not add duplicates. A failure on
                                // one row is logged and the loop continues with the next.
                                dao.createOrUpdate(proxyInfoDB);
                            } catch (java.sql.SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prepare to user feedback. register the SyncListener. when the feedback
     * has response, it will run sync onReceiveDevReply function.
     */
    private void initFeedback() {
        //启动消息推送
        FeedbackPush.getInstance(this).init(true);
        FeedbackAgent agent = new FeedbackAgent(this);
        //开启反馈推送
        agent.openFeedbackPush();
        Conversation conversation = agent.getDefaultConversation();
        // Only onReceiveDevReply acts; replies the user sends are ignored here.
        conversation.sync(new SyncListener() {

            @Override
            public void onSendUserReply(List<Reply> replyList) {
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                //notify user there is new replies.
                if (replyList.size() == 0) {
                    return;
                }
                // The text reports how many developer replies arrived, e.g. 3 replies gives "有
                // 3条反馈".
                String text = "有 " + replyList.size() + "条反馈";
                try {
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent = new Intent(Welcome.this, ChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Uptime in milliseconds, cast to int, serves as the request code so each
                    // PendingIntent is distinct rather than overwriting an earlier one with the
                    // same code.
                    int requestCode = (int) SystemClock.uptimeMillis();
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            Welcome.this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    int icon = Welcome.this.getPackageManager().getPackageInfo(
                            Welcome.this.getPackageName(), 0).applicationInfo.icon;
                    // 使用兼容版本
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(
                            Welcome.this);
                    //设置状态栏的通知图标
                    builder.setSmallIcon(icon);
                    //设置通知栏的标题内容
                    builder.setContentTitle("有新的回复");
                    //通知内容
                    builder.setContentText(text);
                    //点击后自动取消
                    builder.setAutoCancel(true);
                    builder.setContentIntent(pendingIntent);
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.setTicker("有新的回复");
                    Notification notification = builder.build();
                    // A fixed id of 0 makes a newer reply notification replace the previous one
                    // instead of stacking.
                    nm.notify(0, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 使用已保存的账号初始化聊天用户
     */
    private void initChatUser() {
        try {
            Dao<UserInfoDB, Integer> dao = DBManager.getInstance().getFrameHelper()
                    .getDao(UserInfoDB.class);
            // Only runs when at least one saved user exists; the first row returned is taken as
            // the logged-in user.
            if (dao.countOf() != 0L) {
                UserInfoDB loginUser = dao.queryForAll().get(0);
                ChatUtil.initUser(loginUser.user_stu_id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 每天执行一次的更新
     */
    private void runDailyUpdateTasks() {
        // Stores the last run as "month/day" with no year; the tasks run whenever today's string
        // differs from the stored one, e.g. March 5 gives "3/5".
        SharedPreferences config = AideApplication.getInstance().getSharedPreferences("update_last_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added; the June–August check below uses these
        // 1–12 values.
        int month = calendar.get(Calendar.MONTH) + 1;
        String currentDate = month + "/" + calendar.get(Calendar.DATE);
        if (!currentDate.equals(config.getString("update_last_date", ""))) {
            //登录图书馆
            new LibraryBgTask().loginWithSavedAccount();
            //刷新教务处服务
            if (month >= 6 && month <= 8) {
                // From June through August the dean data is refreshed, and the final-exam table is
                // checked for an upcoming exam.
                new DeanBgTask(AideApplication.getInstance().getApplicationContext()).refreshWebData(true, true);

                List<ExamDB> examDBList = null;
                try {
                    examDBList = DBManager.getInstance().getDeanHelper().getDao(ExamDB.class).queryBuilder().where()
                            .eq("exam_type", "期末考试").query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if(examDBList != null) {
                    if (examDBList.size() != 0) {
                        // Only the first final-exam row returned by the query is checked; its
                        // exam_date is read with the pattern "yyyy/MM/dd".
                        int days = (int) DeanUtils.daysBetween("yyyy/MM/dd", examDBList.get(0).exam_date);
                        // Notifies when the exam is today through three days away; negative values
                        // (past exams) and anything over 3 are skipped.
                        if (days <= 3 && days >= 0) {
                            DeanUtils.showExamNotification("考试提醒", examDBList.get(0).exam_date + "的" + examDBList.get(0).course_name +
                                    "考试,还有" + days + "天", 1, ExamActivity.class);
                        }
                    }
                }
            }

            //更新日期
            editor.putString("update_last_date", currentDate).apply();
        }
    }

    /**
     * 获取欢迎图片信息
     */
    private void loadWelcomePic() {
        // Fire-and-forget: a successful response starts a download of the first picture in the
        // list; the picture shown on this launch is whatever was already cached.
        HttpManager.getInstance().getApi().getWelcomePic(new AsyncJsonApiResponseHandle(WelcomePic.class) {
            @Override
            public void onStatusWithData(Status status, Object data) {
                super.onStatusWithData(status, data);
                if (status == Status.SUCCESS) {
                    WelcomePic welcomePic = (WelcomePic) data;
                    // The second argument joins the begin and end times with "_", the same
                    // separator isWelcomePicValid splits file names on.
                    HttpManager.getInstance().getDefaultClient().execute(new AdImgDownload(welcomePic.getPic_list().get(0),
                            welcomePic.getPic_begintime() + "_" + welcomePic.getPic_endtime()) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            super.onSuccess(statusCode, headers, binaryData);
                        }
                    });
                }
            }
        });
    }

    /**
     * Valid only when the first file in the external "welcome" folder is named like "begin_end..."
     * with both parts as yyyy-MM-dd and today falls between them, inclusive. A missing or empty
     * folder, a malformed name or an unparsable date all give false.
     */
    public boolean isWelcomePicValid() {
        boolean isValid = true;
        String welcomePath = Environment.getExternalStorageDirectory().getPath() + "/welcome";
        File welcomeDir = new File(welcomePath);
        File[] list = welcomeDir.listFiles();
        if (list == null || list.length == 0) {
            isValid = false;
        } else {
            String[] fileProps = list[0].getName().split("_");
            // Rejects names without an underscore or whose second part is shorter than 10
            // characters, so the substring below cannot throw.
            if (fileProps.length < 2 || fileProps[1].length() < 10) {
                return false;
            }
            String begindate = fileProps[0];
            // Keeps the first 10 characters of the second part, dropping whatever follows the end
            // date, such as a file extension.
            String enddate = fileProps[1].substring(0, 10);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = format.format(new Date());
            try {
                // Formatting then reparsing today strips the time of day, so today is midnight;
                // with the strict comparisons below, a picture stays valid on both its begin and
                // its end date.
                Date currentpoint = format.parse(currentDate);
                Date begin = format.parse(begindate);
                Date end = format.parse(enddate);

                if (currentpoint.getTime() < begin.getTime() ||
                        currentpoint.getTime() > end.getTime()) {
                    isValid = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK's pause/resume hooks are paired with this activity's lifecycle so it can
        // track the screen.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Back is ignored so the user cannot leave during the delay before startup routes to the next
     * screen.
     */
    @Override
    public void onBackPressed() {
        //欢迎页不响应返回键
    }
}
