/*
 * Shows the stored profile of the signed-in user and lets them refresh it from the dean system.
 * Each resume reads the first UserInfoDB row into userInfoDB and fills the views, which also sets
 * userType and nickName for the sync path to read. A sync tap shows a progress dialog, loads the
 * stored credentials, logs in as a student or a teacher, fetches the info page, then sends the
 * collected values to the API. On success the row is rewritten and redrawn, and the login, fetch
 * and submit failure callbacks cancel the dialog.
 */
package org.norveria.frame.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.j256.ormlite.dao.Dao;
import com.makeramen.roundedimageview.RoundedImageView;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.dean.web.series.LoginDean;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.frame.UserSystemDB;
import org.norveria.deantch.web.LoginTchDean;
import org.norveria.frame.R;
import org.norveria.frame.network.GetStuInfo;
import org.norveria.frame.network.GetTchInfo;
import org.norveria.frame.util.HeadManager;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * Fields tagged with Bind are set by UserInfoActivity$$ViewBinder and cleared by its unbind, so
 * they can only be used between those two calls.
 */
public class UserInfoActivity extends BaseActivity {
    @Bind(R.id.user_qq)
    TextView qqText;
    @Bind(R.id.userFace)
    RoundedImageView faceImage;
    @Bind(R.id.user_sex)
    TextView sexText;
    @Bind(R.id.user_sign)
    TextView signText;
    @Bind(R.id.user_phone)
    TextView phoneText;
    @Bind(R.id.user_major)
    TextView majorText;
    @Bind(R.id.user_class)
    TextView classText;
    @Bind(R.id.user_address)
    TextView addressText;
    @Bind(R.id.user_birthday)
    TextView birthdayText;
    @Bind(R.id.user_hometown)
    TextView hometownText;
    @Bind(R.id.user_real_name)
    TextView realNameText;
    @Bind(R.id.user_department)
    TextView departmentText;
    @Bind(R.id.user_classTitle)
    TextView classTitle;
    @Bind(R.id.user_majorTitle)
    TextView majorTitle;
    @Bind(R.id.sync_user_info)
    Button syncUserInfo;

    private String nickName;
    /**
     * Read from the first UserSystemDB row in loadCredentials and reused when building the
     * UserInfo to submit.
     */
    private String userNumber;
    private String password;
    /**
     * 0 selects the student path and 1 the teacher path; it stays 0 until showUserInfo copies
     * user_type from the stored row.
     */
    private byte userType;
    private Dao<UserInfoDB, Integer> userInfoDao;
    /**
     * Loaded in loadProfile, updated in place by saveUserInfo and used by parseBirthday as a
     * fallback, so those two need loadProfile to have run first.
     */
    private UserInfoDB userInfoDB;

    /**
     * Only created on a sync tap, so it is null before the first tap, which is why each callback
     * checks it.
     */
    MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound views are used just below, so they must already be set when setContentView
        // returns.
        setContentView(R.layout.frame_user_info);

        signText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, EditUserSign.class);
                startActivity(intent);
            }
        });

        syncUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new MyProgressDialog(UserInfoActivity.this);
                progressDialog.show();
                loadCredentials();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // Returning true marks the edit action as handled; any other item goes to the
            // superclass.
            case R.id.action_edit: {
                Intent intent = new Intent();
                intent.setClass(this, EditUserInfo.class);
                startActivity(intent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects the UserSystemDB table to hold at least one row and reads only the first. The
     * username and password go into the secure client under user_name and password before login,
     * then userType chooses the login path.
     */
    final void loadCredentials() {
        UserSystemDB systemDB;
        try {
            DBManager dbManager = DBManager.getInstance();
            Dao<UserSystemDB, Integer> systemDao = dbManager.getFrameHelper().getDao(UserSystemDB.class);
            systemDB = systemDao.queryForAll().get(0);
        } catch (SQLException e) {
            e.printStackTrace();
            systemDB = null;
        }
        userNumber = systemDB.username;
        password = systemDB.password;
        HttpManager.getInstance().getSecureClient().putValue("user_name", userNumber);
        HttpManager.getInstance().getSecureClient().putValue("password", password);
        if (userType == 0) {
            loginStudent();
        } else if(userType == 1){
            loginTeacher();
        }
    }

    /**
     * Runs after the info page has been fetched and reads values from the secure client's store,
     * casting each from Object. Name, sex, birthday and ID card are sent for both user types.
     */
    final void submitUserInfo() {
        final UserInfo info = new UserInfo();
        info.setUser_number(userNumber);
        info.setUser_password(password);
        info.setUser_type(userType);
        info.setNick_name(nickName);
        info.setUser_name((String) HttpManager.getInstance().getSecureClient().getValue("name"));
        info.setUser_sex((Byte) HttpManager.getInstance().getSecureClient().getValue("sex"));
        // Students send college, specialty and class name; teachers send department as the
        // college, plus education and capacity.
        if(userType == 0) {
            info.setUser_college((String) HttpManager.getInstance().getSecureClient().getValue("college"));
            info.setUser_professional((String) HttpManager.getInstance().getSecureClient().getValue("specialty"));
            info.setUser_class((String) HttpManager.getInstance().getSecureClient().getValue("classname"));
        } else if(userType == 1){
            info.setUser_college((String) HttpManager.getInstance().getSecureClient().getValue("department"));
            info.setUser_education((String) HttpManager.getInstance().getSecureClient().getValue("education"));
            info.setUser_capacity((String) HttpManager.getInstance().getSecureClient().getValue("capacity"));
        }

        // A missing or unparsable birthday keeps the stored one.
        info.setUser_birthday(parseBirthday((String) HttpManager.getInstance().getSecureClient().getValue("birthday")));
        info.setUser_id_card((String) HttpManager.getInstance().getSecureClient().getValue("IDcard"));
        // The stored row and the views change only when the API reports SUCCESS.
        HttpManager.getInstance().getApi().syncDeanUserInfo(info, new AsyncJsonApiResponseHandle() {
            @Override
            public void onStatus(Status status) {
                super.onStatus(status);
                if (status == Status.SUCCESS) {
                    saveUserInfo(info);
                    if(progressDialog != null){
                        progressDialog.cancel();
                    }
                    Toast.makeText(UserInfoActivity.this, "信息更正成功",Toast.LENGTH_SHORT).show();
                } else {
                    if(progressDialog != null){
                        progressDialog.cancel();
                    }
                    Toast.makeText(UserInfoActivity.this, "尝试信息更正失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies the submitted values into the cached userInfoDB, leaving columns such as sign, QQ and
     * phone untouched, writes it with createOrUpdate and redraws the fields that sync can change.
     * The branch uses the activity's userType, the same value that was just sent.
     */
    private void saveUserInfo(UserInfo info){
        userInfoDB.user_stu_id = info.getUser_number();
        userInfoDB.user_password = info.getUser_password();
        userInfoDB.user_type = info.getUser_type();
        userInfoDB.user_name = info.getUser_name();
        userInfoDB.user_sex = info.getUser_sex();
        userInfoDB.user_nickname = info.getNick_name();
        if(userType == 0) {
            userInfoDB.user_college = info.getUser_college();
            userInfoDB.user_specialty = info.getUser_professional();
            userInfoDB.user_class = info.getUser_class();
        } else if(userType == 1){
            userInfoDB.user_college = info.getUser_college();
            userInfoDB.user_education = info.getUser_education();
            userInfoDB.user_capacity = info.getUser_capacity();
        }
        // Stored as epoch milliseconds taken from the Timestamp.
        userInfoDB.user_birthday = info.getUser_birthday().getTime();
        userInfoDB.user_idcard = info.getUser_id_card();

        try {
            DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).createOrUpdate(userInfoDB);
            showUserInfo(userInfoDB);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in as a student through the secure client. On success it runs GetStuInfo on the same
     * client and then submitUserInfo. A login failure cancels the dialog and shows the returned
     * message; a fetch failure only cancels the dialog.
     */
    private void loginStudent(){
        new LoginDean(HttpManager.getInstance().getSecureClient(), true) {
            @Override
            public void onLoginSuccess() {
                HttpManager.getInstance().getSecureClient().execute(new GetStuInfo() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, Document document) {
                        submitUserInfo();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Document document, Throwable e) {
                        if(progressDialog != null){
                            progressDialog.cancel();
                        }
                    }
                });

            }

            @Override
            public void onLoginFailure(String message) {
                if(progressDialog != null){
                    progressDialog.cancel();
                }
                Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }.run();
    }

    /**
     * Teacher counterpart of loginStudent, using LoginTchDean and GetTchInfo with the same
     * callbacks.
     */
    private void loginTeacher() {
        new LoginTchDean(HttpManager.getInstance().getSecureClient(), true) {
            @Override
            public void onLoginSuccess() {
                HttpManager.getInstance().getSecureClient().execute(new GetTchInfo() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, Document document) {
                        submitUserInfo();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Document document, Throwable e) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                    }
                });
            }

            @Override
            public void onLoginFailure(String message) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }.run();
    }

    /**
     * Parses time with the yyyyMMdd pattern in the default time zone. A null input or a
     * ParseException leaves date null, and the stored userInfoDB.user_birthday milliseconds are
     * used instead, so userInfoDB must already be loaded.
     */
    @SuppressLint("SimpleDateFormat")
    private Timestamp parseBirthday(String time){
        Date date = null;
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            if (time != null) {
                date = format.parse(time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Timestamp(date != null ? date.getTime() : userInfoDB.user_birthday);
    }

    /**
     * Fills the fields that sync can change, and also copies nickName and userType back into the
     * activity for later syncs to read.
     */
    private void showUserInfo(UserInfoDB userInfoDB){
        nickName = userInfoDB.user_nickname;
        userType = userInfoDB.user_type;
        realNameText.setText(userInfoDB.user_name);
        // Sex code 1 shows 男, and any other value, 0 included, shows 女.
        if(userInfoDB.user_sex==1){
            sexText.setText("男");
        } else {
            sexText.setText("女");
        }

        //用户所在院系
        departmentText.setText(userInfoDB.user_college);

        //类型为1时显示职称和学历,否则显示专业和班级
        if(userInfoDB.user_type==1){
            // Teachers reuse the major and class rows for capacity and education by relabelling
            // their titles; students keep the layout's titles.
            majorTitle.setText("职称");
            majorText.setText(userInfoDB.user_capacity);
            classTitle.setText("学历");
            classText.setText(userInfoDB.user_education);

        } else {
            majorText.setText(userInfoDB.user_specialty);
            classText.setText(userInfoDB.user_class);
        }

        Date date = new Date(userInfoDB.user_birthday);
        // getYear counts from 1900 and getMonth from 0, hence the offsets. The int sum runs before
        // the first string join, so the year prints as one number, and no part is zero-padded.
        birthdayText.setText(date.getYear()+1900+"-"+(date.getMonth()+1)+"-"+date.getDate());

    }

    /**
     * Reads the first UserInfoDB row into userInfoDao and userInfoDB, then fills the action bar
     * title, the sign, the optional contact fields, the shared fields and the avatar. The table
     * must hold at least one row.
     */
    private void loadProfile(){
        try{

            userInfoDao = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class);
            userInfoDB = userInfoDao.queryForAll().get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(userInfoDB.user_nickname);
        }
        signText.setText(userInfoDB.user_sign);

        // An empty string leaves the view's layout text in place; the same holds for the three
        // checks below.
        if (!userInfoDB.user_qqnumber.equals(""))
            qqText.setText(userInfoDB.user_qqnumber);

        if (!userInfoDB.user_tel.equals(""))
            phoneText.setText(userInfoDB.user_tel);

        if (!userInfoDB.user_hometown.equals(""))
            hometownText.setText(userInfoDB.user_hometown);

        if (!userInfoDB.user_address.equals(""))
            addressText.setText(userInfoDB.user_address);

        showUserInfo(userInfoDB);

        // The avatar is set only when HeadManager returns a bitmap; otherwise the image view keeps
        // what it had.
        Bitmap bitmap=new HeadManager(this).getUserHeadBitmap();
        if (bitmap!=null)
            faceImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means changes made in EditUserSign or EditUserInfo show up
        // when the user comes back here.
        loadProfile();
    }
}
