/*
 * Changes the account password in a chain of asynchronous steps. validateInput checks the three
 * fields and shows a progress dialog. verifyOldPassword then logs in with the stored student id
 * and the old password. On success, changePassword asks the server to change it, and
 * onPasswordChanged clears the local session and tables, tells the service to log out, closes the
 * Setting screen's activity and this one, and opens LoginActivity. oldPassword and newPassword are
 * captured in validateInput and read by the later steps. Every failure path cancels the progress
 * dialog.
 */
package org.norveria.frame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.norveria.api.Api;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncApiResponseHandle;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.FrameDBHelper;
import org.norveria.database.frame.PushInfoDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.frame.UserSystemDB;
import org.norveria.frame.R;
import org.norveria.frame.fragment.Setting;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

public class ChangePW extends BaseActivity implements OnClickListener, OnEditorActionListener {

    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    private Button sureButton;
    /**
     * Set by validateInput and read by the later network steps, so they must be captured before
     * verifyOldPassword runs.
     */
    private String oldPassword, newPassword;
    MyProgressDialog progressDialog;
    private Api api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_change_pw);

        setTitle("修改i西科密码");
        oldPasswordEdit = (EditText) findViewById(R.id.old_passw);
        newPasswordEdit = (EditText) findViewById(R.id.new_passw1);
        confirmPasswordEdit = (EditText) findViewById(R.id.new_passw2);
        sureButton = (Button) findViewById(R.id.sure);

        //监听最后一个输入框的回车
        confirmPasswordEdit.setOnEditorActionListener(this);
        sureButton.setOnClickListener(this);

        progressDialog = new MyProgressDialog(ChangePW.this);
        api = HttpManager.getInstance().getApi();

    }

    private void validateInput(){
        oldPassword = oldPasswordEdit.getText().toString();
        newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        // The first failing check wins, in this order: empty old password, a space in the new one,
        // a length outside 6–16 inclusive, a mismatched confirmation, no network. For example,
        // "abc 12" fails the space check before length, and "abc12" (5 chars) fails on length.
        if(oldPassword.length()==0){
            //未输入原密码
            Toast.makeText(this,R.string.change_pw_input_old_pw, Toast.LENGTH_SHORT).show();;
        }else if(newPassword.contains(" ")){
            //不允许输入空格
            Toast.makeText(this,R.string.change_pw_no_space, Toast.LENGTH_SHORT).show();
        }else if(newPassword.length()<6 || newPassword.length() >16){
            //密码长度
            Toast.makeText(this,R.string.change_pw_length_error, Toast.LENGTH_SHORT).show();
        }else if(!newPassword.equals(confirmPassword)){
            //两次密码要一样
            Toast.makeText(this,R.string.change_pw_not_same, Toast.LENGTH_SHORT).show();
        }else if(!NetworkHelper.isAnyNetworkConnected(this)){
            //检查网络
            Toast.makeText(this, R.string.network_error,Toast.LENGTH_SHORT).show();
        }else{
            progressDialog.show();
            //信息都填写符合要求，调用验证方法
            progressDialog.setMessage(getResources().getString(R.string.change_pw_changing));
            verifyOldPassword();
        }
    }

    /**
     * 校验原密码的正确性
     */
    private void verifyOldPassword(){
        String userId = null;
        // Defaults stay in place (null id, version 1) if the database read throws.
        int user_info_version = 1;
        try {
            Dao<UserInfoDB, Integer> userInfoDao = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class);
            // Reads the first UserInfoDB row for the student id and its info version.
            userId = userInfoDao.queryForAll().get(0).user_stu_id;
            user_info_version = userInfoDao.queryForAll().get(0).user_info_version;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A login attempt with the old password serves as the check that it is correct.
        api.login(userId, oldPassword,user_info_version,
                new AsyncJsonApiResponseHandle(UserInfo.class) {
                    @Override
                    public void onStatusWithData(Status status, Object data) {
                        if (status == Status.SUCCESS) {
                            //登录成功，开始修改密码
                            changePassword();
                        }else if(status == Status.USER_PASSWD_WRONG){
                            // A wrong old password gets its own message; every other non-success
                            // status gets the generic busy message.
                            if (progressDialog != null) progressDialog.cancel();
                            Toast.makeText(ChangePW.this, R.string.change_pw_wrong,Toast.LENGTH_SHORT).show();
                        }else{
                            if (progressDialog != null) progressDialog.cancel();
                            Toast.makeText(ChangePW.this, R.string.system_busy,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 调用接口修改密码
     */
    final void changePassword(){
        // Sends the old and new passwords captured by validateInput.
        api.changePassword(oldPassword, newPassword,
                new AsyncJsonApiResponseHandle(UserInfo.class) {
                    @Override
                    public void onStatusWithData(Status status, Object data) {

                        //关闭进度条
                        if (progressDialog != null) progressDialog.cancel();
                        if (status == Status.SUCCESS) {
                            //修改成功则登出当前账号
                            onPasswordChanged();
                            Toast.makeText(ChangePW.this, R.string.change_pw_success,Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ChangePW.this, R.string.system_busy,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 修改密码后的方法
     */
    final void onPasswordChanged(){
        //通知前端清除所有与用户相关的数据
        clearLocalData();
        //通知service登出
        notifyServiceLogout();
        // Setting.instance is a static reference; its activity is finished as well, so
        // LoginActivity is left as the screen shown.
        Setting.instance.getActivity().finish();
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 通知前端清除所有与用户相关的数据
     * 重置api
     * 清除的表有： UserInfoDB; UserSystemDB; PushInfoDB
     */
    private void clearLocalData(){

        // logout is sent on the current Api with its result ignored, and resetApi is called right
        // after without waiting for it.
        HttpManager.getInstance().getApi().logout(new AsyncApiResponseHandle() {
            @Override
            public void handleResult(String s) {}
        });
        HttpManager.getInstance().resetApi();

        try {
            DBManager dbManager = DBManager.getInstance();
            FrameDBHelper dbHelper = dbManager.getFrameHelper();
            // clearTable empties the rows but keeps the tables, so the next login can write into
            // them again.
            TableUtils.clearTable(dbHelper.getConnectionSource(), UserInfoDB.class);
            TableUtils.clearTable(dbHelper.getConnectionSource(), UserSystemDB.class);
            TableUtils.clearTable(dbHelper.getConnectionSource(), PushInfoDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 通知service登出刷新用户数据
     */
    private void notifyServiceLogout(){
        // The explicit class makes sure the logout action reaches ISwustFrameService.
        Intent intent = new Intent("org.norveria.action.USER_LOGOUT");
        intent.setClass(ChangePW.this, ISwustFrameService.class);
		startService(intent);
    }
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.sure:
                validateInput();
                break;
        }
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // GO from the last field follows the same path as tapping the button; returning false lets
        // the editor's default handling continue.
        if (actionId == EditorInfo.IME_ACTION_GO ) {
            sureButton.performClick();
        }
        return false;
    }
}
