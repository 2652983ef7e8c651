/*
 * Runs the sign-in screen: it takes a student number and password, checks them, and sends them to
 * the login API. On success it saves the user record and syncs the user's system accounts, avatar,
 * chat connection, news channels and push tags. It then starts the frame service and the main
 * screen. saveUserInfo must run first because it sets userNumber and idCard, which downloadHead
 * and createDefaultSystems read later. A login can also start from launch extras or from the
 * result of the password recovery screen. Each field must be non-empty, and the device needs a
 * network connection.
 */
package org.norveria.frame.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.j256.ormlite.dao.Dao;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.norveria.api.Api;
import org.norveria.api.model.ManageChannelRequestList;
import org.norveria.api.model.NewsChannelInfoList;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.model.UserSystemInfo;
import org.norveria.api.model.UserSystemList;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.chat.util.ChatUtil;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.frame.UserSystemDB;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.frame.R;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.frame.util.HeadManager;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.FileHttpRequestResponse;
import org.norveria.news.util.NewsUtils;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

/**
 * Serves as the click listener for the login, register, forgot-password and help views, and as the
 * editor-action listener for the password field.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * The two extra keys are read from the launching intent, passed to RegistStep1, and read back
     * from the GetPW result, so every screen involved must use these same constants.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_PASSWORD = "user_password";

    /**
     * Points at the most recently created instance; it is set in onCreate and not cleared anywhere
     * in this class.
     */
    public static LoginActivity instance;

    /**
     * 声明登录按钮
     */
    private Button loginButton;
    /**
     * 声明用户名编辑栏
     */
    AutoCompleteTextView usernameEdit;
    /**
     * 声明用户密码编辑栏
     */
    EditText passwordEdit;
    /**
     * 声明用户头像
     */
    RoundedImageView headImage;
    /**
     * 声明登录进度提示框
     */
    MyProgressDialog progressDialog;
    /**
     * 声明登录提示框
     */
    MyAlertDialog alertDialog;
    /**
     * 声明登录get请求参数类
     */
    private Api api;
    /**
     * 声明用户身份系统的操作实例
     */
    Dao<UserSystemDB, Integer> userSystemDao;
    /**
     * 声明头像管理类
     */
    HeadManager headManager;
    /**
     * 记录用户的学号
     */
    private String userNumber;
    /**
     * 记录用户的身份证号码
     */
    private String idCard;

    /**
     * 引入极光推送
     */
    private static final String JPUSH_TAG = "JPush";
    /**
     * Holds channel ids as strings. saveChannelSubscriptions fills it, and setJPushTags clears and
     * rebuilds it from the database before passing it to JPush as the tag set.
     */
    private Set<String> subscribedChannelIds = new HashSet<String>();
    /**
     * Built from the user's college only when the channel info response has no data;
     * requestChannelList reads it, including on its retry.
     */
    ManageChannelRequestList channelRequestList;
    /**
     * One-shot retry flags; initNewsData resets them, so each login gets at most one retry for
     * each of the two news requests.
     */
    private boolean channelInfoRetried;
    private boolean channelListRetried;

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.frame_login);

        loginButton = (Button) findViewById(R.id.login_button);
        headImage = (RoundedImageView) findViewById(R.id.login_head);

        passwordEdit = (EditText) findViewById(R.id.login_passw);
        TextView registText = (TextView) findViewById(R.id.login_regist);

        ImageView helpIcon = (ImageView) findViewById(R.id.password_help);
        TextView forgetText = (TextView) findViewById(R.id.login_forget_passw);
        usernameEdit = (AutoCompleteTextView) findViewById(R.id.login_username);

        progressDialog = new MyProgressDialog(this);
        headManager = new HeadManager(this);

        // This Api is cached for the login and account-sync calls, while the news methods fetch a
        // fresh one from HttpManager each time.
        api = HttpManager.getInstance().getApi();

        instance = this;

        loginButton.setOnClickListener(this);
        registText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        passwordEdit.setOnEditorActionListener(this);
        // Each edit of the username swaps the avatar shown above the form.
        usernameEdit.addTextChangedListener(usernameWatcher);

        // Runs before the history adapter is set, so a launch with both extras can start a login
        // at once; the setText calls inside it also fire usernameWatcher.
        autoLoginFromIntent();
        initUsernameHistory();

    }

    private TextWatcher usernameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        // Builds the cached avatar path from the typed username with the same HeadManager scheme
        // that downloadHead writes to. If the file exists it is decoded, and a null decode leaves
        // the current image in place. If no file exists, the default head is shown.
        @Override
        public void afterTextChanged(Editable s) {

            File headFile = new File(
                    headManager.getFacePhotoPath(usernameEdit.getText()
                            .toString()));
            if (headFile.exists()) {
                Bitmap headBitmap = BitmapFactory.decodeFile(headManager
                        .getFacePhotoPath(usernameEdit.getText().toString()));
                if (headBitmap != null) {
                    headImage.setImageBitmap(headBitmap);
                }
            } else {
                headImage.setImageResource(R.drawable.ic_default_head);
            }

        }

    };

    /**
     * 若启动时带有账号和密码，则自动登录
     */
    private void autoLoginFromIntent() {
        // A login starts only when both extras are present and non-empty; otherwise the form stays
        // as laid out.
        Intent intent = getIntent();
        String username = intent.getStringExtra(USER_ID);
        String password = intent.getStringExtra(USER_PASSWORD);
        if (username != null && password != null && username.length() != 0
                && password.length() != 0) {
            usernameEdit.setText(username);
            passwordEdit.setText(password);
            attemptLogin();
        }
    }

    private void initUsernameHistory() {

        SharedPreferences preferences = getSharedPreferences(
                "frame_login_history", Context.MODE_PRIVATE);
        String history = preferences.getString("history",
                "");
        // History is a comma-separated string with a trailing comma, e.g. "2020001,2020002,";
        // split drops the trailing empty piece, giving two suggestions.
        String[] logs = history.split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.frame_login_item, R.id.text, logs);
        usernameEdit.setAdapter(adapter);
        usernameEdit.setDropDownHeight(LayoutParams.WRAP_CONTENT);
        usernameEdit.setMaxLines(5);
    }

    private void saveLoginHistory() {
        String currentUsername = usernameEdit.getText().toString();
        SharedPreferences preferences = getSharedPreferences(
                "frame_login_history", Context.MODE_PRIVATE);
        String history = preferences.getString("history",
                "");
        // Wrapping both sides in commas matches whole entries only. With history "12345,67890,"
        // and username "2345", the text ",12345,67890," does not contain ",2345,", so it is added;
        // "67890" is found and skipped.
        if (!("," + history).contains("," + currentUsername + ",")) {
            StringBuilder sb = new StringBuilder(history);
            // New names go to the front, each followed by a comma, so the most recent appears
            // first in the suggestions.
            sb.insert(0, currentUsername + ",");
            preferences.edit()
                    .putString("history", sb.toString())
                    .apply();
        }
    }

    @Override
    public void onClick(View view) {

        // One Intent serves every branch; it is used only by the register and forgot-password
        // cases.
        Intent intent = new Intent();

        switch (view.getId()) {
        case R.id.login_button:
            attemptLogin();
            break;
        case R.id.login_regist:
            intent.setClass(this, RegistStep1.class);
            startActivity(intent);
            break;
        case R.id.login_forget_passw:
            intent.setClass(this, GetPW.class);
            // Started for a result with request code 0; onActivityResult checks only RESULT_OK,
            // not the request code.
            startActivityForResult(intent, 0);
            break;
        case R.id.password_help:
            // The dialog is shown before its title, message and button are set.
            alertDialog = new MyAlertDialog(this, true);
            alertDialog.show();
            alertDialog.setTitle(R.string.tips);
            alertDialog.setMessage("i 西科密码为注册i 西科时填写的密码，默认为教务系统密码。");
            alertDialog.setLeftButtonRes(R.string.sure, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // The GO key on the password keyboard goes through the login button's click path; both
        // branches return false, so the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            loginButton.performClick();
            return false;
        }
        return false;
    }

    private void attemptLogin() {

        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // Empty input is rejected first, then a missing network; only when both checks pass does
        // the progress dialog appear.
        if (username.length() != 0 && password.length() != 0) {

            if (!NetworkHelper
                    .isAnyNetworkConnected(this)) {
                Toast.makeText(this, R.string.network_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                progressDialog.show();
                // History is saved before the server answers, so a name is remembered even if the
                // login later fails.
                saveLoginHistory();
                requestLogin(username, password);
            }
        } else {
            Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

    }

    private void requestLogin(String name, String password) {
        // HttpManager resets its Api before each login attempt; the value 1 is passed through to
        // the login call unchanged.
        HttpManager.getInstance().resetApi();
        api.login(name, password, 1,
                new AsyncJsonApiResponseHandle(UserInfo.class) {

                    @Override
                    public void onStatusWithData(Status st, Object data) {
                        Log.i(TAG, st.toString());
                        // On success saveUserInfo runs first because the later steps read
                        // userNumber, idCard or the stored user row. The remaining calls start
                        // independent requests. loadUserSystems's callback opens the main frame
                        // and finishes this activity whatever the news and avatar requests do.
                        if (st == Status.SUCCESS) {
                            UserInfo user = (UserInfo) data;
                            saveUserInfo(user);
                            loadUserSystems();
                            downloadHead(user.getUser_photo_link());
                            connectChat();
                            initNewsData(); // 初始化新闻数据
                        } else {
                            // On any failure the progress dialog is closed. A wrong password
                            // clears only the password field, an unknown user offers registration,
                            // and every other status shows the busy message.
                            if (progressDialog != null)
                                progressDialog.cancel();
                            if (st == Status.USER_PASSWD_WRONG) {
                                passwordEdit.setText("");
                                Toast.makeText(LoginActivity.this,
                                        R.string.login_passw_error,
                                        Toast.LENGTH_SHORT).show();
                            } else if (st == Status.USER_NAME_NOT_EXIST) {
                                showRegistDialog();
                            } else {
                                Toast.makeText(LoginActivity.this,
                                        R.string.system_busy,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
    }

    /**
     * Offers registration with the current username and password carried over under the same extra
     * keys, so RegistStep1 can prefill them.
     */
    void showRegistDialog() {
        alertDialog = new MyAlertDialog(this);
        alertDialog.show();
        alertDialog.setTitle(R.string.tips);
        alertDialog.setMessageRes(R.string.regist_tips);
        alertDialog.setLeftButton("注册", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();

                Intent intent = new Intent(LoginActivity.this,
                        RegistStep1.class);
                intent.putExtra(USER_ID, usernameEdit.getText().toString());
                intent.putExtra(USER_PASSWORD, passwordEdit.getText().toString());
                startActivity(intent);
            }
        });
        alertDialog.setRightButton(getResources().getString(R.string.cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        alertDialog.cancel();
                    }
                });
    }

    /**
     * Clears the customized state through NewsUtils and resets both retry flags before the first
     * channel request of this login.
     */
    void initNewsData() {
        NewsUtils.resetCustomized();
        channelInfoRetried = false;
        channelListRetried = false;
        loadNewsChannelInfo();
    }

    /**
     * Reads the first stored user row, which saveUserInfo has just written, for the student number
     * and college. A success with data saves subscriptions and sets push tags. A success without
     * data sends a default channel request built from the college. A failed status retries once.
     */
    void loadNewsChannelInfo() {
        final Api api = HttpManager.getInstance().getApi();
        try {
            Dao<UserInfoDB, ?> userInfoDao = DBManager
                    .getInstance().getFrameHelper().getDao(UserInfoDB.class);
            // get(0) needs at least one stored user row; queryForAll on an empty table would make
            // it throw.
            final UserInfoDB userInfoDb = userInfoDao.queryForAll().get(0);
            api.getChannelList(userInfoDb.user_stu_id,
                    new AsyncJsonApiResponseHandle(
                            NewsChannelInfoList.class) {

                        @Override
                        public void onStatusWithData(Status st, Object data) {
                            if (st == Status.SUCCESS) {
                                if (data != null) {
                                    NewsChannelInfoList result = (NewsChannelInfoList) data;
                                    Log.i("Log", result.toString());

                                    int count = result.getChannel_list()
                                            .size();

                                    saveChannelSubscriptions(result, count);

                                    setJPushTags();
                                } else {
                                    // 请求新闻频道列表
                                    channelRequestList = NewsUtils
                                            .buildManageRequest(userInfoDb.user_college);
                                    requestChannelList();
                                }
                            } else if (!channelInfoRetried) {
                                channelInfoRetried = true;
                                loadNewsChannelInfo();
                            }
                        }

                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the prepared channelRequestList and retries once on a non-success status; the response
     * data is not used here.
     */
    void requestChannelList() {
        HttpManager.getInstance().getApi()
                .manageNews(
                        channelRequestList,
                        new AsyncJsonApiResponseHandle(
                                NewsChannelInfoList.class) {

                            @Override
                            public void onStatusWithData(Status st, Object data) {
                                if (st != Status.SUCCESS && !channelListRetried) {
                                    channelListRetried = true;
                                    requestChannelList();
                                }

                            }
                        });

    }

    /**
     * Takes each server channel in order and scans the local department rows for the first
     * matching channel that is not yet customized. It marks that row customized and saves it. For
     * example, server channels [2, 5] set isCustomized on rows 2 and 5 if they were not set
     * already. A row that is already customized does not stop the scan.
     */
    void saveChannelSubscriptions(NewsChannelInfoList result, int count) {
        try {
            Dao<NewsDepartmentTable, ?> departmentTabledao = DBManager
                    .getInstance().getNewsHelper()
                    .getDao(NewsDepartmentTable.class);

            int channelId;
            for (int i = 0; i < count; i++) {
                for (NewsDepartmentTable dbt : departmentTabledao) {
                    channelId = result.getChannel_list().get(i)
                            .getChannel_id();
                    // Runs on every inner iteration, but the set keeps one copy of each id.
                    subscribedChannelIds.add(channelId + "");

                    if (dbt.channel_id == channelId) {
                        if (!dbt.isCustomized) {
                            dbt.isCustomized = true;

                            // Channels 1 and 4 are additionally flagged as default subscriptions.
                            if (dbt.channel_id == 1 || dbt.channel_id == 4) {
                                dbt.isDefaultCustomized = true;
                            }

                            departmentTabledao.createOrUpdate(dbt);
                            try {
                                // Breaking out of a for-each over an ORMLite Dao leaves its
                                // iterator open, so it is closed here; a loop that runs to its end
                                // closes its own iterator.
                                departmentTabledao.closeLastIterator();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects chat with the first stored user's student number, and skips the connection when the
     * user table is empty.
     */
    void connectChat() {
        try {
            Dao<UserInfoDB, ?> userInfoDao = DBManager.getInstance()
                    .getFrameHelper().getDao(UserInfoDB.class);

            if (userInfoDao.countOf() != 0) {
                UserInfoDB infoDB = userInfoDao.queryForAll().get(0);
                ChatUtil.connect(infoDB.user_stu_id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips a null link and the sentinel "NULL_USER_PHOTO". Otherwise it downloads the photo to
     * the HeadManager path for userNumber, the same path usernameWatcher checks, so the avatar
     * appears the next time that number is typed.
     */
    void downloadHead(final String user_head_link) {
        if (user_head_link != null
                && !user_head_link.equals("NULL_USER_PHOTO")) {
            AsyncWaeHttpClient client = new AsyncWaeHttpClient();

            File headFile = new File(headManager.getFacePhotoPath(userNumber));
            client.send(new FileHttpRequestResponse(headFile) {// 请求文件

                        @Override
                        public void execute(AsyncWaeHttpRequest request) {
                            request.setUrl(user_head_link);
                        }
                    });
        }
    }

    /**
     * 保存用户信息
     * 
     * @param user
     */
    void saveUserInfo(UserInfo user) {

        // These two fields outlive this call: downloadHead reads userNumber, and
        // createDefaultSystems reads both.
        userNumber = user.getUser_number();
        idCard = user.getUser_id_card();

        UserInfoDB userInfo = new UserInfoDB();

        // 进行服务器记录 --> 本地数据库记录相匹配的映射
        userInfo.user_stu_id = user.getUser_number();
        userInfo.user_password = user.getUser_password();

        userInfo.user_type = user.getUser_type();
        userInfo.user_name = user.getUser_name();
        userInfo.user_sex = user.getUser_sex();
        userInfo.user_idcard = user.getUser_id_card();
        userInfo.user_nickname = user.getNick_name();
        userInfo.user_head_link = user.getUser_photo_link();
        userInfo.user_college = user.getUser_college();
        userInfo.user_specialty = user.getUser_professional();
        userInfo.user_class = user.getUser_class();
        userInfo.user_address = user.getUser_bedroom();
        userInfo.user_tel = user.getUser_tel();
        userInfo.user_qqnumber = user.getUser_qq();
        // The birthday is stored as epoch milliseconds, so the response must carry a non-null
        // birthday for this mapping to complete.
        userInfo.user_birthday = user.getUser_birthday()
                .getTime();
        userInfo.user_hometown = user.getUser_hometown();
        // The registration time is the device clock at this login, not a server value.
        userInfo.user_registtime = System.currentTimeMillis();
        userInfo.user_sign = user.getUser_signature();

        userInfo.user_capacity = user.getUser_capacity();
        userInfo.user_education = user.getUser_education();
        userInfo.user_info_version = user.getUser_info_version();

        // The mark is reset to an empty string on each login.
        userInfo.user_mark = "";

        try {
            Dao<UserInfoDB, ?> userInfoDao = DBManager.getInstance()
                    .getFrameHelper().getDao(UserInfoDB.class);
            // createOrUpdate inserts the row or updates the one with the same id, so repeated
            // logins refresh the stored record.
            userInfoDao.createOrUpdate(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result whose data carries a non-empty username and password refills the form
        // and logs in again.
        if (resultCode == RESULT_OK) {
            String username = data.getStringExtra(USER_ID);
            String password = data.getStringExtra(USER_PASSWORD);
            if (username != null && password != null && username.length() != 0
                    && password.length() != 0) {
                usernameEdit.setText(username);
                passwordEdit.setText(password);
                attemptLogin();
            }
        }
    }

    /**
     * Sends an empty UserSystemList to fetch the user's saved system accounts. When the response
     * list is null or empty, createDefaultSystems writes defaults. Otherwise each entry is copied
     * into a UserSystemDB row and upserted, and openMainFrame follows in both cases. A failed
     * status closes the progress dialog and keeps the user on this screen.
     */
    void loadUserSystems() {
        try {
            // If getting the Dao fails, the error is only printed and userSystemDao keeps its
            // earlier value.
            userSystemDao = DBManager.getInstance().getFrameHelper()
                    .getDao(UserSystemDB.class);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        UserSystemList requestList = new UserSystemList();

        api.syncSystemAccount(requestList,
                new AsyncJsonApiResponseHandle(
                        UserSystemList.class) {

                    @Override
                    public void onStatusWithData(Status st, Object data) {

                        if (st == Status.SUCCESS) {
                            UserSystemList result = (UserSystemList) data;
                            Log.i(TAG, result.toString());
                            if (result.getUser_system_list() == null
                                    || result.getUser_system_list().size() == 0) {
                                createDefaultSystems();
                            } else {
                                UserSystemDB usysdb;
                                UserSystemInfo systemInfo;
                                for (int i = 0; i < result
                                        .getUser_system_list().size(); i++) {
                                    systemInfo = result.getUser_system_list()
                                            .get(i);
                                    usysdb = new UserSystemDB();
                                    usysdb.system_id = systemInfo
                                            .getSystem_id();
                                    usysdb.system_name = systemInfo
                                            .getSystem_name();
                                    usysdb.username = systemInfo
                                            .getUser_system_account();
                                    usysdb.password = systemInfo
                                            .getUser_system_password();
                                    try {
                                        userSystemDao.createOrUpdate(usysdb);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            openMainFrame();
                        } else {
                            if (progressDialog != null)
                                progressDialog.cancel();
                            Toast.makeText(LoginActivity.this,
                                    R.string.system_busy,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    void createDefaultSystems() {
        try {
            // Takes six characters, dropping the last: for an 18-character card, substring(11, 17)
            // yields characters 11 through 16. Cards shorter than 7 characters, or a null card,
            // give an empty password.
            String ecardPassword = idCard == null || idCard.length() < 7 ? ""
                    : idCard.substring(idCard.length() - 7, idCard.length() - 1);

            // Creates four default accounts with ids "3" to "6". The first uses the password typed
            // on this screen, the next two use the student number as their password, and the last
            // uses the derived card password.
            UserSystemDB sysdb = new UserSystemDB(
                    "3", "教务处", userNumber,
                    passwordEdit.getText().toString(), null);
            userSystemDao.createOrUpdate(sysdb);

            sysdb = new UserSystemDB("4", "图书馆",
                    userNumber, userNumber, null);
            userSystemDao.createOrUpdate(sysdb);

            sysdb = new UserSystemDB("5", "实验中心",
                    userNumber, userNumber, null);
            userSystemDao.createOrUpdate(sysdb);

            sysdb = new UserSystemDB("6", "一卡通",
                    userNumber, ecardPassword, null);
            userSystemDao.createOrUpdate(sysdb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the progress dialog, then starts the frame service with the USER_LOGIN action and
     * opens the main screen. finish removes the login screen from the back stack, so Back from the
     * main screen does not return here.
     */
    void openMainFrame() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        Intent intent = new Intent("org.norveria.action.USER_LOGIN");
        intent.setClass(this, ISwustFrameService.class);
        startService(intent);

        Intent intent2 = new Intent();
        intent2.setClass(this, ISwustFrame.class);
        startActivity(intent2);

        finish();
    }

    void setJPushTags() {
        // The set is rebuilt from the database rather than from the server response, so tags
        // reflect every row marked customized, including those set by saveChannelSubscriptions.
        this.subscribedChannelIds.clear();

        try {
            Dao<NewsDepartmentTable, ?> departmentdao = DBManager
                    .getInstance().getNewsHelper()
                    .getDao(NewsDepartmentTable.class);

            // 初始化推送标签
            for (NewsDepartmentTable item : departmentdao) {
                if (item.isCustomized) {
                    Log.v("已订阅的学院", item.channel_id + "");
                    subscribedChannelIds.add(String.valueOf(item.channel_id));
                }
            }

            // Registers the channel-id set as this device's push tags. The callback only logs the
            // result: code 0 means success, and any other code is logged as an error.
            JPushInterface.setTags(getApplicationContext(),
                    subscribedChannelIds, new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String alias,
                                Set<String> tags) {
                            switch (responseCode) {
                            case 0:
                                Log.i(JPUSH_TAG, "设置成功");
                                break;
                            default:
                                Log.e(JPUSH_TAG,
                                        "设置失败 Failed with errorCode = "
                                                + responseCode);
                            }
                        }
                    });

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
