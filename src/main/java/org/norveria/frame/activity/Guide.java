/*
 * Shows the first-run guide and seeds local data. On creation it stores the app version name,
 * clears the first-use preferences, adds a welcome notice, and fills the news department table
 * when it is empty. Four swipeable guide pages with dot indicators are built inside a full-screen
 * PopupWindow. A background thread waits for the activity window to gain focus and then, through
 * the handler, shows the popup on the main thread. The start button on the last page dismisses the
 * popup and opens the main frame. The destroyed flag, shared by the two threads, stops this
 * sequence once the activity is torn down.
 */
package org.norveria.frame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.norveria.database.frame.PushInfoDB;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.frame.R;
import org.norveria.util.DBManager;

/**
 * 引导页面
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams", "HandlerLeak" })
public class Guide extends Activity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<ImageView> indicators;

    // Created in a field initializer on the main thread, so it handles messages on the main
    // looper; the destroyed check drops a message that arrives after teardown.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed)
                return;
            popupWindow.setAnimationStyle(R.style.GuideAnim);
            popupWindow.showAtLocation((View) findViewById(R.id.welcome),
                    Gravity.CENTER, 0, 0);
        }
    };
    PopupWindow popupWindow;
    // Volatile because onDestroy writes it on the main thread while the polling thread reads it in
    // its loop.
    private volatile boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frame_welcome);

		/*
		 * Initialize needed data
		 */
        View view = getLayoutInflater().inflate(
                R.layout.frame_guide_popupwindow, null);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        indicatorLayout = (LinearLayout) view
                .findViewById(R.id.indicator_layout);
        // 创建铺满屏幕的popupWindow
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        indicators = new ArrayList<>();

        // 记录当前版本号
        saveAppVersion();
        // 清除App第一次使用的标志
        clearFirstUseFlag();
        // 增加一条友情提示信息
        addWelcomeNotice();
        // 初始化新闻栏目信息
        initNewsDepartments();
        // 初始化引导页面
        initGuidePages();

    }

    /**
     * 记录当前版本号
     */
    private void saveAppVersion() {
        PackageManager packageManager = getApplication().getPackageManager();
        PackageInfo packageInfo = null;
        String version = null;
        try {
            // If the lookup throws, version stays null and null is written under "version".
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sPreferences = getSharedPreferences("frame_config", MODE_PRIVATE);
        sPreferences.edit().putString("version", version).apply();
    }

    /**
     * 清除App第一次使用的标志
     */
    private void clearFirstUseFlag() {
        SharedPreferences first_use = getSharedPreferences("frame_first_use", MODE_PRIVATE);
        // Removes every key in the "frame_first_use" preferences file, not a single flag.
        first_use.edit().clear().apply();
    }

    /**
     * 增加一条友情提示信息
     */
    private void addWelcomeNotice() {
        Dao<PushInfoDB, String> dao = null;
        DBManager dbManager = DBManager.getInstance();
        try {
            dao = dbManager.getFrameHelper().getDao(PushInfoDB.class);
            PushInfoDB info = new PushInfoDB();
            info.notice_title = getResources().getString(R.string.tips);
            info.notice_content = getResources().getString(R.string.first_use_tips);
            info.notice_time = System.currentTimeMillis();
            info.is_read = false;
            // A SQLException is only printed, so a database failure skips the notice without
            // stopping onCreate.
            dao.createOrUpdate(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化新闻栏目信息
     */
    private void initNewsDepartments() {
        Dao<NewsDepartmentTable, String> dao = null;
        String[] names = getResources().getStringArray(R.array.department_name);
        DBManager dbManager = DBManager.getInstance();
        try {
            dao = dbManager.getNewsHelper().getDao(NewsDepartmentTable.class);
            // Seeds only an empty table, so rows already present are kept. Channel ids are
            // 1-based: names[0] becomes channel 1 and names[3] becomes channel 4.
            if (dao.countOf() < 1) {
                for (int i = 0; i < names.length; i++) {
                    NewsDepartmentTable department = new NewsDepartmentTable();
                    department.channel_id = i+1;
                    department.channel_name = names[i];
                    department.isCustomized = false;
                    department.isDefaultCustomized = false;
                    dao.createOrUpdate(department);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * 初始化引导页面
     */
    private void initGuidePages() {
        List<View> pages = new ArrayList<>();
        List<Integer> resIDs = new ArrayList<>();

        resIDs.add(R.drawable.ic_frame_guide_1);
        resIDs.add(R.drawable.ic_frame_guide_2);
        resIDs.add(R.drawable.ic_frame_guide_3);
        resIDs.add(R.drawable.ic_frame_guide_4);

        for (int i = 0; i < resIDs.size(); i++) {
            View pageItem = getLayoutInflater().inflate(R.layout.frame_guide_item, null);
            ImageView imageView = (ImageView) pageItem.findViewById(R.id.imageview);
            imageView.setImageResource(resIDs.get(i));
            // Only the last page, index 3 of four, shows the start button, and that button's
            // clicks go to this activity's onClick.
            if (i == resIDs.size() - 1) {
                Button button = (Button) pageItem.findViewById(R.id.start);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(this);
            }
            pages.add(pageItem);
        }
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(pages);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // 初始化引导页导航点
        for (int i = 0; i < pages.size(); i++) {
            ImageView imageView = new ImageView(this);
            if (i == 0) {
                imageView
                        .setImageResource(R.drawable.ic_frame_page_indicator_focused);
            } else {
                imageView.setImageResource(R.drawable.ic_frame_page_indicator);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            indicatorLayout.addView(imageView);
            indicators.add(imageView);
        }
        // 等窗口获得焦点后再显示popupWindow
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!destroyed && !hasWindowFocus()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Sends a message rather than showing the popup here, since the popup has to be
                // shown on the main thread.
                if (!destroyed)
                    handler.sendEmptyMessage(0);
            }
        }).start();
    }


    // The only view with this listener is the start button, so any click here leaves the guide.
    @Override
    public void onClick(View v) {
        if (popupWindow != null)
            popupWindow.dismiss();
        gotoMain();
    }

    /**
     * 跳转到主页面
     */
    private void gotoMain() {
        Intent i = new Intent();
        i.setClass(Guide.this, ISwustFrame.class);
        startActivity(i);
        finish();
    }

    // Wraps the prebuilt page list. Each view is its own key, so instantiateItem adds and returns
    // the view and isViewFromObject compares by identity.
    private class MyPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public MyPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Resets every dot, then highlights the one at the selected position; indexes match
        // because one dot was made per page.
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageResource(R.drawable.ic_frame_page_indicator);
        }
        indicators.get(position).setImageResource(R.drawable.ic_frame_page_indicator_focused);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // The empty body swallows the back key, so the start button is the only way out.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Set before clearing the handler so the polling thread sends nothing new, while
        // removeCallbacksAndMessages drops any message already queued.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Dismissed on teardown so the popup's window is not left attached to a destroyed
        // activity.
        if (popupWindow != null)
            popupWindow.dismiss();
    }

}
