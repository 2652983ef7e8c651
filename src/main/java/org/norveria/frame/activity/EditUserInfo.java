/*
 * Screen for editing the stored user profile (nickname, QQ number, phone, hometown and address)
 * plus the head photo. loadUserInfo reads the single local UserInfoDB row into the text views and
 * remembers the loaded values, which confirmDiscard later compares against to decide whether
 * leaving needs a confirmation. Saving text goes through validateInput, then a login call, then
 * syncUserInfo; only on server success does it write the same view text back to the local row and
 * close the screen. A new head photo goes through onActivityResult, then a login, then
 * uploadHeadPhoto, which sends the cached image file and stores the returned link.
 */
package org.norveria.frame.activity;

import Decoder.BASE64Encoder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;

import org.norveria.api.Api;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.frame.R;
import org.norveria.frame.util.HeadManager;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

/**
 * Activity of edit user information
 */

public class EditUserInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult switches on; a result with any other code is ignored
     * even when it is RESULT_OK.
     */
    private static final int
            PICK_REQUEST_CODE     = 0,
            CAMERA_REQUEST_CODE   = 1,
            CROP_REQUEST_CODE     = 2;

    MyProgressDialog progressDialog;
    HeadManager headManager;

    /**
     * The one local user row; it supplies the student id, password and info version for every
     * login here and receives the edited values after a successful sync.
     */
    private UserInfoDB userInfoDB;
    private Dao<UserInfoDB, Integer> userInfoDao;
    private Bitmap headBitmap;
    private Api api;

    @Bind(R.id.user_head) RoundedImageView headImageView;
    @Bind(R.id.user_nickname) TextView nicknameText;
    @Bind(R.id.user_qq) TextView qqText;
    @Bind(R.id.user_phone) TextView phoneText;
    @Bind(R.id.user_hometown) TextView hometownText;
    @Bind(R.id.user_address) TextView addressText;

    /**
     * Values as loaded from the database; they stay empty strings when the stored field is null,
     * so an untouched empty view still compares equal in confirmDiscard.
     */
    private String originalNickname = "";
    private String originalQQ = "";
    private String originalPhone = "";
    private String originalHometown = "";
    private String originalAddress = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_edit_user_info);
        progressDialog = new MyProgressDialog(this);
        headManager = new HeadManager(this);
        api = HttpManager.getInstance().getApi();
        // headImageView is a @Bind field filled from this layout, so it is used only after
        // setContentView; loadUserInfo then needs headManager, created just above.
        headImageView.setOnClickListener(this);
        // 加载数据
        loadUserInfo();
    }

    // 创建menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // 返回按钮和“完成编辑”按钮的处理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the done action are consumed by returning true; any other item is passed to the
        // superclass.
        boolean isSelected;
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.confirmDiscard();
                isSelected = true;
                break;
            }
            case R.id.action_complete: {
                this.submitChanges();
                isSelected = true;
                break;
            }
            default: {
                isSelected = super.onOptionsItemSelected(item);
                break;
            }
        }
        return isSelected;
    }

    // 从数据库中读取用户信息
    private void loadUserInfo() {
        try {
            // Takes the first row of the table, so at least one row must exist; with an empty
            // table get(0) throws IndexOutOfBoundsException, which this catch does not handle.
            userInfoDao = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class);
            userInfoDB = userInfoDao.queryForAll().get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = headManager.getUserHeadBitmap();
        if (bitmap != null){
            headImageView.setImageBitmap(bitmap);
        }
        // 装配数据
        if (userInfoDB.user_nickname != null){
            nicknameText.setText(userInfoDB.user_nickname);
            originalNickname = userInfoDB.user_nickname;
        }
        if (userInfoDB.user_qqnumber != null){
            qqText.setText(userInfoDB.user_qqnumber);
            originalQQ = userInfoDB.user_qqnumber;
        }
        if (userInfoDB.user_tel != null){
            phoneText.setText(userInfoDB.user_tel);
            originalPhone = userInfoDB.user_tel;
        }
        if (userInfoDB.user_hometown != null){
            hometownText.setText(userInfoDB.user_hometown);
            originalHometown = userInfoDB.user_hometown;
        }
        if (userInfoDB.user_address != null){
            addressText.setText(userInfoDB.user_address);
            originalAddress = userInfoDB.user_address;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the head image has this activity as its click listener; tapping it opens
        // HeadManager's photo choice dialog.
        switch (v.getId()){
            case R.id.user_head:
                headManager.showPhotoChoiceDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before the request code is looked at, so no
        // login or crop is started for them.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // PICK_REQUEST_CODE and CROP_REQUEST_CODE both go straight to login and then upload.
            // CAMERA_REQUEST_CODE only starts cropping.
            case PICK_REQUEST_CODE: {
                verifyUserForHead();
                break;
            }
            case CAMERA_REQUEST_CODE: {
                this.headManager.startCropImage();
                break;
            }
            case CROP_REQUEST_CODE:{
                verifyUserForHead();
                break;
            }
        }
    }

    // 验证输入
    private boolean validateInput(){
        // Checks run in order and stop at the first failure, showing a single toast. QQ may be
        // empty or 6 to 11 characters: a length of 5 or 12 fails, while 0, 6 or 11 passes. Phone
        // may be empty or exactly 11 characters, so a length of 10 fails. The network check runs
        // only after both lengths pass, and true is returned only when all three succeed.
        boolean isValid = false;
        int length = qqText.getText().toString().length();
        if ((length > 0 && length < 6) || length > 11){
            Toast.makeText(this, R.string.check_user_qq, Toast.LENGTH_SHORT).show();
        }
        else {
            length = phoneText.getText().toString().length();
            if (length > 0 && length != 11){
                Toast.makeText(this, R.string.check_user_phone, Toast.LENGTH_SHORT).show();
            }
            else {
                if (!NetworkHelper.isAnyNetworkConnected(this)){
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
                else {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    // 提交修改
    private void submitChanges(){
        // 检查输入
        if (this.validateInput()){
            // The dialog stays up across both server calls; it is cancelled on login failure
            // below, or in pushUserInfo's callback whatever the sync result.
            progressDialog.show();
            // 先登录，成功后上传用户信息
            api.login(userInfoDB.user_stu_id, userInfoDB.user_password, userInfoDB.user_info_version, new AsyncJsonApiResponseHandle(UserInfo.class) {
                @Override
                public void onStatusWithData(Status status, Object data) {
                    Log.i("loginISwust", status.toString());
                    if (status == Status.SUCCESS) {
                        pushUserInfo();
                    } else {
                        progressDialog.cancel();
                        Toast.makeText(EditUserInfo.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    // 上传用户信息到服务器
    final void pushUserInfo() {
        // Values are read from the views at the moment login succeeds; the address view is sent as
        // the bedroom field of UserInfo.
        UserInfo userInfo = new UserInfo();
        userInfo.setNick_name(nicknameText.getText().toString());
        userInfo.setUser_qq(qqText.getText().toString());
        userInfo.setUser_tel(phoneText.getText().toString());
        userInfo.setUser_hometown(hometownText.getText().toString());
        userInfo.setUser_bedroom(addressText.getText().toString());

        api.syncUserInfo(userInfo, new AsyncJsonApiResponseHandle(UserInfo.class) {
            @Override
            public void onStatusWithData(Status status, final Object data) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                Log.i("EditUserInfo", status.toString());
                if (status == Status.SUCCESS) {
                    // The local row is written only after the server accepts the change, so a
                    // failed sync leaves the stored values as they were and keeps the screen open
                    // for another try.
                    saveUserInfoLocally();
                    Toast.makeText(EditUserInfo.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    EditUserInfo.this.finish();
                } else {
                    Toast.makeText(EditUserInfo.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 先登录，成功后上传头像
     */
    private void verifyUserForHead() {
        // Unlike submitChanges there is no input or network check before the dialog and login; a
        // login failure is reported as a failed head upload.
        progressDialog.show();
        api.login(userInfoDB.user_stu_id, userInfoDB.user_password, userInfoDB.user_info_version, new AsyncJsonApiResponseHandle(UserInfo.class) {
            @Override
            public void onStatusWithData(Status status, Object data) {
                Log.i("loginISwust", status.toString());
                if (status == Status.SUCCESS) {
                    uploadHeadPhoto();
                } else {
                    progressDialog.cancel();
                    Toast.makeText(EditUserInfo.this, R.string.regist_head_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    final void uploadHeadPhoto(){
        try{
            // Reads the whole cached head file into an array sized by available() and
            // Base64-encodes it; the size argument sent is the raw byte count, not the length of
            // the encoded string.
            FileInputStream fis = new FileInputStream(headManager.getHeadCachePath());
            byte[] data = new byte[fis.available()];
            fis.read(data);
            fis.close();
            String encodeStr = new BASE64Encoder().encodeBuffer(data);
            api.uploadUserPhoto(encodeStr, "png", String.valueOf(data.length), new AsyncJsonApiResponseHandle() {
                @Override
                public void onStatusWithJson(Status status, JSONObject object) {
                    Log.i("uploadUserPhoto", status.toString());
                    progressDialog.cancel();
                    if (status == Status.SUCCESS) {
                        // On success the server's JSON carries the new image link under
                        // user_photo_link; the link and bitmap are stored through HeadManager
                        // before the image view is refreshed from it.
                        String photoLink = object.getString("user_photo_link");
                        headManager.saveHeadLink(photoLink);
                        headManager.saveHeadBitmap();
                        headImageView.setImageBitmap(headManager.getUserHeadBitmap());
                        Toast.makeText(EditUserInfo.this, R.string.regist_head_ok, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EditUserInfo.this, R.string.regist_head_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }catch (IOException e){
            // A missing or unreadable cache file ends here, so the dialog opened by
            // verifyUserForHead is still closed and the failure is shown.
            e.printStackTrace();
            progressDialog.cancel();
            Toast.makeText(EditUserInfo.this, R.string.regist_head_fail, Toast.LENGTH_SHORT).show();
        }
    }

    // 保存用户信息到本地
    final void saveUserInfoLocally(){
        // Copies the current view text, including empty strings, over the loaded row and writes it
        // with createOrUpdate; a SQLException is only logged, and pushUserInfo goes on to show
        // success and finish.
        userInfoDB.user_nickname = nicknameText.getText().toString();
        userInfoDB.user_qqnumber = qqText.getText().toString();
        userInfoDB.user_tel = phoneText.getText().toString();
        userInfoDB.user_hometown = hometownText.getText().toString();
        userInfoDB.user_address = addressText.getText().toString();
        try {
            userInfoDao.createOrUpdate(userInfoDB);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // 如果有编辑数据，则提示是否放弃修改
    private void confirmDiscard() {
        // The else-if chain stops at the first field that differs from its loaded value. For
        // example, an unchanged nickname and an edited QQ number mark the form dirty without
        // checking phone, hometown or address. A field edited back to its original text counts as
        // unchanged.
        boolean isDirty = false;
        if (!nicknameText.getText().toString().equals(originalNickname)){
            isDirty = true;
        }
        else if (!qqText.getText().toString().equals(originalQQ)){
            isDirty = true;
        }
        else if (!phoneText.getText().toString().equals(originalPhone)){
            isDirty = true;
        }
        else if (!hometownText.getText().toString().equals(originalHometown)){
            isDirty = true;
        }
        else if (!addressText.getText().toString().equals(originalAddress)){
            isDirty = true;
        }
        // 如果有编辑数据，则弹窗确认是否放弃修改
        if (!isDirty){
            this.finish();
        }
        else {
            // The dialog is shown before its title, message and buttons are set; the left button
            // closes the screen without saving, and the right one only closes the dialog.
            final MyAlertDialog dialog = new MyAlertDialog(this);
            dialog.show();
            dialog.setTitle(R.string.tips);
            dialog.setMessage("是否放弃对资料的修改？");
            // 放弃保存
            dialog.setLeftButton("放弃", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    EditUserInfo.this.finish();
                }
            });
            // 继续编辑
            dialog.setRightButton("继续编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (headBitmap != null){
            headBitmap.recycle();
            headBitmap = null;
            System.gc();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same dirty check as the home button instead of closing the
        // screen directly.
        this.confirmDiscard();
    }
}
