/*
 * Main screen of the app, hosting a navigation drawer, a toolbar and three tabs whose content
 * comes from fragments swapped inside one container. On creation it checks the local user table:
 * with no stored user it opens login and finishes, otherwise it builds the tabs, handles a launch
 * from a push message and asks the server whether a newer client exists. Tab changes look up each
 * tab's fragment by the tab's tag, hide all of them, then show the selected one or create it once.
 * The title and the course options menu follow the selected tab. Back presses first close the
 * drawer, otherwise they need a second press within two seconds to exit.
 */
package org.norveria.frame.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.j256.ormlite.dao.Dao;
import com.umeng.comm.ui.activities.BaseFragmentActivity;
import com.umeng.comm.ui.fragments.CommunityMainFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.norveria.api.model.PluginInfo;
import org.norveria.api.model.PluginList;
import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.dean.Course;
import org.norveria.dean.web.WeekWebPage;
import org.norveria.deantch.CourseTch;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.frame.fragment.Application;
import org.norveria.frame.network.UpdateFrame;
import org.norveria.frame.util.FrameUtils;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.push.ISwustPushMessageReceiver;
import org.norveria.push.PushInfoActivity;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * Application main frame
 */
@SuppressLint("InflateParams")
public class ISwustFrame extends AppCompatActivity implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {
    /** Log tag*/
    final static String TAG = ISwustFrame.class.getSimpleName();
    /** Tab host*/
    @Bind(android.R.id.tabhost) TabHost tabHost;
    /** Drawer layout*/
    @Bind(R.id.frame_drawer_layout) DrawerLayout drawerLayout;
    /** Toolbar*/
    @Bind(R.id.frame_toolbar) Toolbar toolbar;
    /** Options menu state*/
    private boolean optionsMenuEnabled;
    /** Course fragment*/
    private Course course;
    /** Update dialog*/
    MyAlertDialog updateDialog;
    /** Fragment list*/
    private List<Fragment> fragments = new ArrayList<>();
    /** Tab tag list*/
    private List<String> tabTags = new ArrayList<>();
    /** Tab title list*/
    private List<String> tabTitles = new ArrayList<>();
    /** Tab indicator list*/
    private List<ImageView> tabIndicators = new ArrayList<>();
    /** For press back 2 exit*/
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* set up GUI*/
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_iswust_frame);
        // Runs after setContentView, because the binder looks the three views up in the layout
        // just inflated.
        ButterKnife.bind(this);
        /* toolbar*/
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(mDrawerToggle);
        // Syncs the toggle's toolbar icon with whether the drawer is currently open or closed.
        mDrawerToggle.syncState();
        /* tab host*/
        tabHost.setOnTabChangedListener(this);
        // setup() is needed before tabs are added to a TabHost that is not inside a TabActivity.
        // The listener is registered just above, so the first tab's automatic selection when it is
        // added already reaches onTabChanged.
        tabHost.setup();
        checkLoginAndInit();
        // Runs whatever the login check decided, even when the activity has just started login and
        // called finish().
        HttpManager.getInstance().getProxyClientAlt().execute(new WeekWebPage());
    }

    /**
     * Check if logged in, and initialize if so
     */
    private void checkLoginAndInit() {
    /* check login*/
        Intent intent = new Intent();
        try {
            // An empty user table means nobody has logged in. If the query throws, the error is
            // only printed, neither branch runs and the tab host stays empty.
            if (DBManager.getInstance().getFrameHelper()
                    .getDao(UserInfoDB.class).countOf() == 0L) {
            /* not login, request to*/
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            /* finish*/
                finish();
            } else {
                setupTabs();
                handlePushIntent();
                checkUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set up tabs
     */
    private void setupTabs() {
    /* tab icons*/
        List<Integer> tabIcons = new ArrayList<>();
        /* tabs*/
        tabTags.add(Course.class.getSimpleName());
        // All tags are added before the loop creates any tab, because adding the first tab selects
        // it and onTabChanged walks the whole tag list.
        tabTags.add(Application.class.getSimpleName());
        tabTags.add(BaseFragmentActivity.class.getSimpleName());
        tabIcons.add(R.drawable.ic_tab_icon_course_selected_effect);
        tabIcons.add(R.drawable.ic_tab_icon_app_selected_effect);
        tabIcons.add(R.drawable.ic_tab_icon_community_selected_effect);
        tabTitles.add("课程表");
        tabTitles.add("发现");
        tabTitles.add("西科社区");
        // Tags, icons and titles are parallel lists, so index i describes one tab. Each tab gets
        // its own inflated indicator, and its indicator image is kept in tabIndicators at the same
        // index.
        for (int i = 0; i < tabTags.size(); i++) {
        /* custom tab*/
            View customTabView = LayoutInflater.from(this).inflate(R.layout.frame_tab_indicator, null);
        /* set icon, title and indicator*/
            ((ImageView) customTabView.findViewById(R.id.tab_icon)).setImageResource(tabIcons.get(i));
            ((TextView) customTabView.findViewById(R.id.tab_text)).setText(tabTitles.get(i));
            ImageView tabIndicator = (ImageView) customTabView.findViewById(R.id.tab_indicator);
            tabIndicators.add(tabIndicator);
        /* initialize the tab*/
            TabHost.TabSpec tab = tabHost.newTabSpec(tabTags.get(i));
            tab.setIndicator(customTabView);
            // Tab content is only an empty placeholder view; the visible content is the fragment
            // placed in R.id.realtabcontent by onTabChanged.
            tab.setContent(this);
            tabHost.addTab(tab);
        }
    }

    @Override
    public View createTabContent(String tag) {
    /* empty view*/
        return new View(this);
    }

    @Override
    public void onTabChanged(String tabId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        /* hide the old*/
        fragments.clear();
        for (String tag : tabTags) {
            fragments.add(fragmentManager.findFragmentByTag(tag));
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragmentTransaction.hide(fragment);
            }
        }
        /* show or create*/
        for (int i = 0; i < fragments.size(); i++) {
            String tag = tabTags.get(i);
            if (tabId.equals(tag)) {
            /* currently selected*/
                CommunityMainFragment youmengFrag = new CommunityMainFragment();
                boolean isYoumengFrag = false;
                Fragment currentFragment = fragments.get(i);
                // Null means this tab is opened for the first time. The new fragment is added
                // under the tab's tag, so later changes find it and only show it. For example, the
                // first visit to the Application tag adds a new Application, and the next visit
                // shows that same instance.
                if (currentFragment == null) {
                /* not added yet*/
                    if (Course.class.getSimpleName().equals(tag)) {
                        // The Course tag holds either a student or a teacher timetable; the choice
                        // is made once, when the tab is first opened.
                        if (isStudent()) {
                            currentFragment = new Course();
                        } else {
                            currentFragment = new CourseTch();
                        }
                    } else if (Application.class.getSimpleName().equals(tag)) {
                        currentFragment = new Application();
                    } else if (BaseFragmentActivity.class.getSimpleName().equals(tag)) {
                        isYoumengFrag = true;
                        youmengFrag.setBackButtonVisibility(View.INVISIBLE);
                    }
                    if (!isYoumengFrag) {
                        fragmentTransaction.add(R.id.realtabcontent, currentFragment, tag);
                    } else {
                        fragmentTransaction.add(R.id.realtabcontent, youmengFrag, tag);
                    }
                } else {
                    fragmentTransaction.show(currentFragment);
                    // Hiding and showing a fragment does not run its lifecycle, so onResume is
                    // called directly when it is shown again.
                    currentFragment.onResume();
                }
                break;
            }
        }
        // One commit applies all the hides together with the show or add of the selected fragment.
        fragmentTransaction.commit();
    /* set title*/
        if (Course.class.getSimpleName().equals(tabId)) {
            // The course tab's title shows the current teaching week computed by FrameUtils. It is
            // also the only tab that enables the options menu.
            setTitle(String.format(getString(R.string.course_current_week),
                    FrameUtils.computeCurrentTeachWeek(this)));
            setOptionsMenuEnabled(true);
        } else {
            // Other tabs take the title at their tag's index; for example the Application tag at
            // index 1 gets the second title.
            setTitle(tabTitles.get(tabTags.indexOf(tabId)));
            setOptionsMenuEnabled(false);
        }
    }

    public void onTabPosition(int position) {
    }

    /**
     * Check if exists new version
     */
    private void checkUpdate() {
        try {
            // The installed version name is the base for the comparison when the server replies.
            final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            PluginList pluginList = new PluginList();
            PluginInfo clientPlugin = new PluginInfo();
            clientPlugin.setPlugin_id(1000);
            clientPlugin.setPlugin_version(versionName);
            // The request sends a one-entry list holding the client's plugin id and its current
            // version.
            pluginList.addPlugin(clientPlugin);
            HttpManager.getInstance().getApi().updatePlug(pluginList, new AsyncJsonApiResponseHandle(PluginList.class) {
                @Override
                public void onStatusWithData(Status status, Object data) {
                    if (status == Status.SUCCESS) {
                        PluginList latestList = (PluginList) data;
                        Log.i(TAG, latestList.toString());
                        // Only the first entry of a successful, non-empty reply is checked. The
                        // dialog opens only if FrameUtils reports that entry's version as newer
                        // than the installed one.
                        if (latestList.getPlugin_list() != null && latestList.getPlugin_list().size() != 0) {
                            PluginInfo latestPlugin = latestList.getPlugin_list().get(0);
                            if (FrameUtils.isNewerVersion(versionName, latestPlugin.getPlugin_version())) {
                                showUpdateDialog(latestPlugin);
                            }
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info is only printed, and no update check is sent.
            e.printStackTrace();
        }
    }

    /**
     * Show update dialog
     * @param info PlugInfo instance
     */
    private void showUpdateDialog(final PluginInfo info) {
        String updateContent = info.getPlugin_update_message();
        String newVersion = info.getPlugin_version();
        String message = getResources().getString(R.string.app_name);
        // The message is the app name, the new version with a suffix, a blank line and then the
        // server's update notes.
        message += newVersion + "版\n\n" + updateContent;
        updateDialog = new MyAlertDialog(ISwustFrame.this);
        updateDialog.show();
        updateDialog.setTitle("更新提示");
        updateDialog.setMessage(message);
        updateDialog.setLeftButton("后台更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.cancel();
                // The dialog closes first. Without mounted external storage a toast is shown and
                // no download starts; otherwise UpdateFrame starts downloading the given plugin.
                if (!FrameUtils.isExternalStorageMounted()) {
                    Toast.makeText(ISwustFrame.this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
                    return;
                }
                UpdateFrame.getInstance()
                        .withContext(ISwustFrame.this).startDownload(info);
            }
        });
        updateDialog.setRightButton("下次再说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog; nothing is stored, so the next launch asks
                // again.
                updateDialog.cancel();
            }
        });
    }

    /**
     * Check if current was launched through ISwust Push messages, if so, show the push info
     */
    private void handlePushIntent() {
        // The push receiver's TAG serves as the extra's key; a normal launch lacks it and defaults
        // to false.
        boolean pushExtra = getIntent().getBooleanExtra(ISwustPushMessageReceiver.TAG, false);
        if (pushExtra) {
            Intent intent = new Intent();
            intent.setClass(this, PushInfoActivity.class);
            startActivity(intent);
        }
    }

    private void refresh() {
    }

    /**
     * Enable or disable options menu
     * @param enabled Whether to enable
     */
    private void setOptionsMenuEnabled(boolean enabled) {
        optionsMenuEnabled = enabled;
        // Invalidating makes the framework build the menu again through onCreateOptionsMenu, which
        // reads the flag set just above.
        invalidateOptionsMenu();
    }

    /**
     * Whether current user is student
     * @return True if is student
     */
    private boolean isStudent() {
        // Starts true and is ANDed over every stored user, so any row with user_type 1 gives
        // false. An empty table gives true. For example, rows of type 0 and 1 give true & true &
        // false, which is false. If the query throws, the value built so far is returned.
        boolean isStudent = true;
        try {
        /* get information*/
            Dao<UserInfoDB, String> userDao = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class);
            for (UserInfoDB userInfo : userDao) {
                isStudent &= (userInfo.user_type != 1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isStudent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu, which is the case on every tab but the course tab.
        if (!optionsMenuEnabled) return false;
        if (isStudent()) {
            getMenuInflater().inflate(R.menu.menu_dean_course, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_dean_coursetch, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    /* menu listener*/
        if (isStudent()) {
            // The cast holds because the menu exists only on the course tab, and the same
            // isStudent check chose Course or CourseTch when that tab's fragment was created.
            course = (Course) getSupportFragmentManager().
                    findFragmentByTag(tabHost.getCurrentTabTag());
            switch (item.getItemId()) {
                case R.id.action_switch_course:
                    course.toggleWeekMode();
                    return true;
                case R.id.action_more:
                    course.openCourseSetting();
                    return true;
                default:
                    break;
            }
        } else {
            CourseTch courseTch = (CourseTch) getSupportFragmentManager().
                    findFragmentByTag(tabHost.getCurrentTabTag());
            switch (item.getItemId()) {
                case R.id.action_more:
                    courseTch.openSetting();
                    return true;
                default:
                    break;
            }
        }
        // Items this screen does not handle, including the unhandled items of either role, go to
        // the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh() runs on every resume of this activity.
        refresh();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and is only closed.
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
        /* close drawer layout*/
            drawerLayout.closeDrawers();
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.click2exit, Toast.LENGTH_SHORT).show();
        } else {
            exitApp();
        }
    }

    /**
     * Exit application
     */
    private void exitApp() {
        // Clears every notification of the app and cancels an update download still in progress,
        // then finishes this activity.
        AideApplication.getInstance().getNotificationManager().cancelAll();
        if (UpdateFrame.getInstance().getRequestHandle() != null) {
            UpdateFrame.getInstance().getRequestHandle().cancel(true);
        }
        finish();
    }
}
