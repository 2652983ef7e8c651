/*
 * Login screen for the dean system that sends the user on to the course, score or exam screen. On
 * create it wires the listeners and reads from the intent which screen asked for the login. If a
 * stored account has both an ID and a password, it fills the fields and, when online, clicks the
 * login button itself. The button, the keyboard Go action and that autofill all reach onClick and
 * then attemptLogin, which checks the input and the network before sendLoginRequest puts the
 * credentials on the shared secure client and runs a LoginDean request. On success it starts the
 * target screen with the login flag set and finishes.
 */
package org.norveria.dean;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import java.util.Map;

import org.norveria.dean.util.DeanUtils;
import org.norveria.dean.web.series.LoginDean;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

public class DeanLogin extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {
    /**
     * Extra key whose value picks the screen opened after login; onLoginSuccess matches it against
     * COURSE, SCORE and EXAM, and ExamActivity passes EXAM.
     */
    public static final String ACTIVITY_MARK_EXTRA = "activity_mark";
    public static final String COURSE = "course";
    public static final String SCORE = "score";
    public static final String EXAM = "exam";
    /**
     * Boolean extra set to true on the screen started after a successful login; ExamActivity reads
     * it to fetch fresh data at once.
     */
    public static final String LOGIN = "login";
    @Bind(R.id.login_user_id)
    EditText userIdEditText;
    @Bind(R.id.login_password)
    EditText passwordEditText;
    @Bind(R.id.password_help)
    ImageView passwordHelp;
    @Bind(R.id.login_sure)
    Button loginButton;
    MyProgressDialog progressDialog;
    MyAlertDialog alertDialog;
    String activityMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_login);
        DeanUtils.cancelAllHttpRequests();
        // 初始化控件
        initView();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 密码框输入完成后软键盘回车事件监听
        passwordEditText.setOnEditorActionListener(this);
        passwordHelp.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        progressDialog = new MyProgressDialog(this);
        activityMark = getIntent().getStringExtra(ACTIVITY_MARK_EXTRA);
        // Runs last so that the listeners and progressDialog set above already exist when
        // autoFillAccount triggers a click that reaches attemptLogin.
        autoFillAccount();
    }

    private void autoFillAccount() {
        SystemAccountManager systemAccountManager = new SystemAccountManager();
        // A null map means no stored account, and both fields stay empty.
        Map<String, String> map = systemAccountManager
                .getAccountInfo(3);
        if (map != null) {
            String userId = map.get("system_account");
            String password = map.get("system_password");
            // Autofill needs both values non-empty; a stored ID without a password fills nothing
            // and starts no login.
            if (userId != null && userId.length() != 0 && password != null && password.length() != 0) {
                userIdEditText.setText(userId);
                passwordEditText.setText(password);
                // When offline it only shows a toast and leaves the filled fields for the user to
                // submit later.
                if (!NetworkHelper.isAnyNetworkConnected(this)) {
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // performClick goes through onClick, so an automatic login passes the same
                    // checks as a tap.
                    loginButton.performClick();
                }
            }
            }
    }

    /**
     * 密码文本框完成事件（键盘点击事件）
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId,
                                  KeyEvent keyEvent) {
        // 判断用户是否点击了"前往"按钮
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // 登录
            loginButton.performClick();
        }
        // Returning false leaves the action unconsumed, so the editor still runs its default
        // handling after the click.
        return false;
    }

    private void attemptLogin() {
        // 获取界面上的用户名和密码文本框的值
        final String userId = userIdEditText.getText().toString();
        final String pwd = passwordEditText.getText().toString();
        // The checks run in order: ID, then password, then network. Only the first failure is
        // toasted, and no request is sent.
        if (userId.length() == 0) {
            Toast.makeText(this, R.string.course_input_id,
                    Toast.LENGTH_SHORT).show();
        } else if (pwd.length() == 0) {
            Toast.makeText(this, R.string.course_input_password,
                    Toast.LENGTH_SHORT).show();
        } else if (!NetworkHelper.isAnyNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before the request starts, and both login callbacks cancel it.
            progressDialog.show();
            progressDialog.setMessage(getResources().getString(R.string.course_logining));
            sendLoginRequest();
        }
    }

    private void sendLoginRequest() {
        // 获取界面上的用户名和密码文本框的值
        final String userId = userIdEditText.getText().toString();
        // The fields are read again here, so the request uses whatever they hold at the moment it
        // is sent.
        final String pwd = passwordEditText.getText().toString();
        // 把用户名和密码放入安全客户端中
        HttpManager.getInstance().getSecureClient().setAttribute("user_name", userId);
        // ExamActivity sets these same two attributes before its own LoginDean run.
        HttpManager.getInstance().getSecureClient().setAttribute("password", pwd);
        // 发送登录请求
        new LoginDean(HttpManager.getInstance().getSecureClient(), false) {
            @Override
            public void onLoginSuccess() {
                progressDialog.cancel();
                Intent intent = new Intent();
                if (COURSE.equals(activityMark)) {
                    intent.setClass(DeanLogin.this, Course.class);
                } else if (SCORE.equals(activityMark)) {
                    intent.setClass(DeanLogin.this, ScoreActivity.class);
                } else if (EXAM.equals(activityMark)) {
                    intent.setClass(DeanLogin.this, ExamActivity.class);
                }
                // Tells the target screen that it was opened right after a successful login.
                intent.putExtra(LOGIN, true);
                startActivity(intent);
                // Finishing takes the login screen off the back stack, so pressing back on the
                // target screen does not return here.
                DeanLogin.this.finish();
            }

            @Override
            public void onLoginFailure(String message) {
                // Only this exact message clears the password field; any other failure keeps both
                // fields and just shows the message.
                if (message.equals("用户名或密码错误")) {
                    passwordEditText.setText("");
                }
                progressDialog.cancel();
                Toast.makeText(DeanLogin.this, message, Toast.LENGTH_SHORT).show();
            }

        }
                .run();

    }

    // 按钮点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_help:
                // A new dialog is made on each tap and kept in the field so that the button
                // listener below can cancel it.
                alertDialog = new MyAlertDialog(this, true);
                alertDialog.show();
                alertDialog.setTitle(getResources().getString(R.string.tips));
                alertDialog.setMessage(getResources().getString(R.string.course_password_help));
                alertDialog.setLeftButton(getResources().getString(R.string.sure), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
                break;
            case R.id.login_sure:
                attemptLogin();
                break;
        }
    }

    // 后退键事件处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press finishes the screen; held-down repeats and all other keys go to the
        // default handling.
        boolean result = true;
        // 若点击后退按钮
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
