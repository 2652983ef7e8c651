/*
 * Settings screen for the timetable: importing lab courses, re-importing the main timetable,
 * choosing a background and toggling the current-week display. onCreate reads the teacher flag,
 * then init wires the click and check listeners, opens the "dean_config" preferences and the
 * course DAO, and shows the background. Lab import chains a lab login, a lab course fetch, saving
 * the lab settings and uploading unsent courses. A confirmed re-import first uploads every stored
 * course and then fetches a fresh timetable, by a teacher or a student path. Each change that
 * should reach the caller is reported through setResult(RESULT_OK).
 */
package org.norveria.dean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.j256.ormlite.dao.Dao;

import org.apache.http.Header;
import org.jsoup.nodes.Document;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.norveria.database.dean.CourseDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.dean.util.CourseBgManager;
import org.norveria.dean.util.DeanUtils;
import org.norveria.dean.util.SyncCourse;
import org.norveria.dean.web.series.GetCourse;
import org.norveria.dean.web.series.LabCourse;
import org.norveria.dean.web.series.LoginLab;
import org.norveria.deantch.web.CourseWebPage;
import org.norveria.deantch.web.LoginTchDean;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

/**
 * 课程相关设置
 *
 */
@SuppressLint("InflateParams")
public class CourseSetting extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Intent extra for a boolean; when it is true, the screen runs in teacher mode.
     */
    public static final String TCH_EXTRA_KEY = "isTch";
    MyProgressDialog progressDialog;
    @Bind(R.id.dean_course_setting_import_labcourse) RelativeLayout labCourseLayout;
    @Bind(R.id.dean_course_setting_reimport_course) RelativeLayout reimportLayout;
    @Bind(R.id.dean_course_setting_course_bg) RelativeLayout courseBgLayout;
    @Bind(R.id.dean_course_setting_bg_thumb) ImageView bgThumb;
    @Bind(R.id.dean_course_setting_show_current_week) CheckBox showCurrentWeekCheck;
    /**
     * Course table DAO keyed by String; stays null if init cannot open it.
     */
    Dao<CourseDB, String> courseDao;
    MyAlertDialog alertDialog;
    SharedPreferences preferences;
    private SystemAccountManager accountManager;
    /**
     * Teachers cannot use the current-week option or lab import, and they re-import through their
     * saved account.
     */
    private boolean isTeacher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dean_course_setting);
        // The bound views must already be set at this point, since the teacher branch uses them
        // before init runs.
        isTeacher = getIntent().getBooleanExtra(TCH_EXTRA_KEY, false);
        if (isTeacher) {
            showCurrentWeekCheck.setEnabled(false);
            labCourseLayout.setVisibility(View.GONE);
        }
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        labCourseLayout.setOnClickListener(this);
        reimportLayout.setOnClickListener(this);
        courseBgLayout.setOnClickListener(this);
        showCurrentWeekCheck.setOnCheckedChangeListener(this);
        progressDialog = new MyProgressDialog(this);
        accountManager = new SystemAccountManager();
        preferences = getSharedPreferences("dean_config", Context.MODE_PRIVATE);
        // The check is posted after the listener is attached. So if the stored value differs from
        // the box's state, onCheckedChanged also runs: it writes the same value back and sets
        // RESULT_OK.
        showCurrentWeekCheck.post(new Runnable() {
            @Override
            public void run() {
                showCurrentWeekCheck.setChecked(preferences.getBoolean("show_current_course",
                        false));
            }
        });
        try {
            courseDao = DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        loadBackground();
    }

    /**
     * 加载背景
     */
    private void loadBackground() {
        // A custom image, when enabled, comes from CourseBgManager. If it returns null, the
        // thumbnail keeps whatever it showed before.
        if (preferences.getBoolean("custom_course_bg", false)) {
            CourseBgManager courseBg = new CourseBgManager(this);
            Bitmap bmp = courseBg.getCourseBg();
            if (bmp != null) {
                this.bgThumb.setImageBitmap(bmp);
            }
        } else {
            // The built-in background is stored as a drawable name and turned into a resource id
            // at run time.
            String bgName = preferences.getString("course_bg_name", "ic_week_course_bg_1");
            int id = getResources().getIdentifier(bgName, "drawable", getPackageName());
            this.bgThumb.setImageResource(id);
        }
    }

    /**
     * 自动导入实验课
     */
    private void autoImportLabCourse() {
        // Account type 5 holds the lab credentials. The import starts only when both values are
        // present and non-empty; otherwise the click does nothing.
        Map<String, String> accountInfo = this.accountManager.getAccountInfo(5);
        if (accountInfo != null) {
            String user = accountInfo.get("system_account");
            String pwd = accountInfo.get("system_password");
            if (user != null && pwd != null && user.length() != 0 && pwd.length() != 0) {
                importLabCourse(user, pwd);
            }
        }
    }

    /**
     * 显示输入密码对话框
     */
    final void showPasswordDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_view_edittext, null);
        final EditText text = (EditText) view.findViewById(R.id.edit_text);
        // Combining the text class with the password variation masks the typed characters.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        text.setHint(getResources().getString(R.string.course_lab_password));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.course_import_lab_course));
        builder.setView(view);
        builder.setPositiveButton(getResources().getString(R.string.course_imports), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String password = text.getText().toString();
                // An empty entry closes this dialog, shows a hint and opens a fresh dialog, so the
                // user is asked again until they type something or cancel.
                if (password.length() == 0) {
                    Toast.makeText(CourseSetting.this, R.string.course_input_password, Toast
                            .LENGTH_SHORT).show();
                    showPasswordDialog();
                } else {
                    // The user name is the student id of the first stored user row. If the query
                    // throws, the empty string is sent as the user name.
                    String userId = "";
                    try {
                        List<UserInfoDB> users = DBManager.getInstance().getFrameHelper()
                                .getDao(UserInfoDB.class).queryForAll();
                        UserInfoDB user = users.get(0);
                        userId = user.user_stu_id;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    importLabCourse(userId, password);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 导入实验课
     *
     * @param username 用户名
     * @param password 密码
     */
    final void importLabCourse(String username, String password) {
        if (NetworkHelper.isAnyNetworkConnected(this)) {
            progressDialog.show();
            progressDialog.setMessage(getResources().getString(R.string.course_importing));
            // 身份绑定
            HttpManager.getInstance().getProxyClient().setAttribute("user_name", username);
            HttpManager.getInstance().getProxyClient().setAttribute("password", password);
            new LoginLab(HttpManager.getInstance().getProxyClient()) {
                @Override
                public void onSuccess() {
                    // LabCourse runs only after the lab login succeeds, inside the same client
                    // session.
                    new LabCourse(HttpManager.getInstance().getProxyClient()) {
                        @Override
                        public void onSuccess() {
                            progressDialog.cancel();
                            Toast.makeText(CourseSetting.this, R.string.course_import_success,
                                    Toast.LENGTH_SHORT).show();
                            setResult(Activity.RESULT_OK);
                            // The password is read back from the client attribute, not from the
                            // method parameter. It is saved with the lab flag set to true.
                            String password = (String) HttpManager.getInstance()
                                    .getProxyClient().getAttribute("password");
                            DeanUtils.saveLabSettings(CourseSetting.this, true, password);
                            // After a successful import, any locally added courses that were not
                            // yet uploaded are sent.
                            syncPendingCourses();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            progressDialog.cancel();
                            Toast.makeText(CourseSetting.this, errorMessage, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }.run();
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressDialog.cancel();
                    Toast.makeText(CourseSetting.this, errorMessage, Toast.LENGTH_SHORT).show();
                    // A failed login reopens the password dialog so the user can try other
                    // credentials.
                    showPasswordDialog();
                }
            }.run();
        } else {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示重新导入主修课程确认对话框
     */
    private void showReimportConfirm() {
        alertDialog = new MyAlertDialog(this);
        alertDialog.show();
        alertDialog.setTitle(getResources().getString(R.string.tips));
        alertDialog.setMessage("该操作将清除当前所有课表信息！\n确定要重新导入课表？");
        alertDialog.setLeftButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                if (NetworkHelper.isAnyNetworkConnected(CourseSetting.this)) {
                    setResult(Activity.RESULT_OK);
                    // 上传课程
                    List<CourseDB> list = new ArrayList<>();
                    List<Integer> state = new ArrayList<>();
                    try {
                        courseDao = DBManager.getInstance().getDeanHelper().getDao
                                (CourseDB.class);
                        list = courseDao.queryForAll();
                        for (int i = 0; i < list.size(); i++) {
                            state.add(i, 1);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    new SyncCourse().uploadCourses(list, state);
                    // The fresh fetch starts right after uploadCourses returns.
                    reimportCourse();
                } else {
                    Toast.makeText(CourseSetting.this, R.string.network_error, Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.setRightButton(getResources().getString(R.string.cancel), new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * 重新导入课程表
     */
    final void reimportCourse() {
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.course_getting_course));
        // Teachers fetch through their saved teacher account. Students use GetCourse on the secure
        // client, and the Course screen's handler receives message 0 on success and again on
        // finish.
        if (isTeacher) {
            reimportWithSavedAccount();
        } else {
            new GetCourse(HttpManager.getInstance().getSecureClient(), true) {
                @Override
                public void onSuccess() {
                    progressDialog.cancel();
                    Toast.makeText(CourseSetting.this, R.string.course_import_success,
                            Toast.LENGTH_SHORT).show();
                    Course.handler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {
                    Course.handler.sendEmptyMessage(0);
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressDialog.cancel();
                    Toast.makeText(CourseSetting.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }.run();
        }
    }

    /**
     * 使用已保存的教师账号登录并获取课程
     */
    private void reimportWithSavedAccount() {
        SystemAccountManager manager = new SystemAccountManager();
        // Account type 3 holds the teacher's saved credentials. As with the lab import, they are
        // set as attributes on the client before the login runs.
        Map<String, String> accountInfo = manager.getAccountInfo(3);
        String username = accountInfo.get("system_account");
        String password = accountInfo.get("system_password");
        HttpManager.getInstance().getSecureClient().setAttribute("user_name", username);
        HttpManager.getInstance().getSecureClient().setAttribute("password", password);
        new LoginTchDean(HttpManager.getInstance().getSecureClient(), false) {
            @Override
            public void onSuccess() {
                // The course page is requested only after a successful teacher login, so it uses
                // the logged-in session.
                HttpManager.getInstance().getSecureClient().sendRequest(new CourseWebPage() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, Document document) {
                        super.onSuccess(statusCode, headers, document);
                        SharedPreferences.Editor edit = preferences.edit();
                        // Records that a timetable has been fetched. The flag is set before the
                        // result and the toast.
                        edit.putInt("geted_course", 1);
                        edit.apply();
                        setResult(Activity.RESULT_OK);
                        Toast.makeText(CourseSetting.this, R.string.course_import_success, Toast
                                .LENGTH_SHORT).show();
                        progressDialog.cancel();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Document document, Throwable
                            throwable) {
                        super.onFailure(statusCode, headers, document, throwable);
                        progressDialog.cancel();
                        Toast.makeText(CourseSetting.this, R.string.system_busy, Toast
                                .LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                progressDialog.cancel();
                // Only this exact server message counts as a credential error; any other failure
                // is shown as the system being busy.
                if ("用户名或密码错误".equals(errorMessage)) {
                    Toast.makeText(CourseSetting.this, R.string.course_password_error, Toast
                            .LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CourseSetting.this, R.string.system_busy, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }.run();
    }

    /**
     * 上传未上传课程
     */
    final void syncPendingCourses() {
        List<CourseDB> pendingCourse = new ArrayList<>();
        List<Integer> state = new ArrayList<>();
        // Iterating the DAO walks every stored row. A row with isSubmit 0 has not been uploaded
        // yet. For example, rows with flags 0, 1, 0 give two pending courses with state [0, 0].
        for (CourseDB course : courseDao) {
            if (course.isSubmit == 0) {
                pendingCourse.add(course);
                state.add(0);
            }
        }
        if (pendingCourse.size() != 0) {
            new SyncCourse().uploadCourses(pendingCourse, state);
            // Each sent course is reloaded by its detail id and stored again with isSubmit 1. This
            // happens right after uploadCourses returns, and an SQL error skips only that row.
            for (CourseDB course : pendingCourse) {
                try {
                    CourseDB storedCourse = courseDao.queryForId(course.detail);
                    storedCourse.isSubmit = 1;
                    courseDao.createOrUpdate(storedCourse);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The branches are told apart by view id because this activity is the one listener for all
        // three layouts.
        switch (view.getId()) {
            case R.id.dean_course_setting_import_labcourse:
                // 导入实验课
                autoImportLabCourse();
                break;
            case R.id.dean_course_setting_reimport_course:
                // 重新导入主修课程
                showReimportConfirm();
                break;
            case R.id.dean_course_setting_course_bg:
                // 课表背景
                Intent intent = new Intent();
                // The background picker is opened with startActivity. onResume reloads the
                // thumbnail when the user comes back, so any choice made there shows up.
                intent.setClass(this, CourseBg.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The choice is saved at once and the caller is told that settings changed.
        preferences.edit().putBoolean("show_current_course", isChecked).apply();
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any child activity is passed up, so the caller also sees changes made
        // one screen deeper.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background can change while this screen is hidden, so it is read again each time the
        // screen becomes visible.
        loadBackground();
    }
}
