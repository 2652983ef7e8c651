/*
 * Screen for editing the user's personal signature. loadUserSign reads the single local UserInfoDB
 * row, shows its signature in an edit box capped at 150 characters with a counter, and places the
 * cursor at the end. The done action checks for a network and logs in with the stored credentials.
 * It then sends a UserInfo carrying only the signature through syncUserInfo, and after server
 * success saves the text to the local row and closes the screen.
 */
package org.norveria.frame.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.norveria.api.Api;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.frame.R;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;
import org.norveria.util.TextLimit;

/**
 * 个性签名编辑界面
 */

public class EditUserSign extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * Character cap handed to TextLimit together with the counter view.
     */
    private static final int MAX_SIGN_LENGTH = 150;

    MyProgressDialog progressDialog;

    private EditText userSignEdit;
    private TextView numberText;
    private UserInfoDB userInfoDB;
    private Dao<UserInfoDB, Integer> userInfoDao;
    private Api api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_edit_user_sign);
        numberText = (TextView) this.findViewById(R.id.edittext_num);
        userSignEdit = (EditText) this.findViewById(R.id.edittext_usersign);
        progressDialog = new MyProgressDialog(this);
        api = HttpManager.getInstance().getApi();

        // Must run after the view lookups above, since it configures userSignEdit and numberText.
        this.loadUserSign();
    }
    // 创建menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }
    // “完成编辑”按钮的处理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the done action is handled here; home and every other item fall through to the
        // superclass.
        boolean isSelected;
        switch (item.getItemId()){
            case R.id.action_complete: {
                this.submitSign();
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

    // 加载用户签名
    private void loadUserSign(){
        try {
            userInfoDao = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class);
            // Uses the first row, so the table must hold at least one; the catch covers only
            // SQLException, not an empty result.
            userInfoDB = userInfoDao.queryForAll().get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 设置用户签名输入框的输入最大长度限制
        TextLimit textLimit = new TextLimit();
        textLimit.setLimit(userSignEdit, this.numberText, MAX_SIGN_LENGTH);
        userSignEdit.setText(userInfoDB.user_sign);
        // 设置光标
        userSignEdit.setSelection(userSignEdit.length());
        // 按下enter时不会换行
        userSignEdit.setOnEditorActionListener(this);
    }

    // 提交签名
    private void submitSign(){
        if (!NetworkHelper.isAnyNetworkConnected(this)){
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
        else {
            progressDialog.show();
            // The signature is captured before login, so the value sent is the text at the moment
            // done was pressed, while saveSignLocally reads the box again after the sync succeeds.
            final UserInfo userInfo = new UserInfo();
            userInfo.setUser_signature(userSignEdit.getText().toString());
            // 重新登录
            api.login(userInfoDB.user_stu_id, userInfoDB.user_password, userInfoDB.user_info_version, new AsyncJsonApiResponseHandle(UserInfo.class) {
                @Override
                public void onStatusWithData(Status status, Object data) {
                    Log.i("loginISwust", status.toString());
                    if (status == Status.SUCCESS){
                        sendSign(userInfo);
                    }
                    else {
                        if (progressDialog != null){
                            progressDialog.cancel();
                        }
                        Toast.makeText(EditUserSign.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    // 上传签名
    final void sendSign(UserInfo userInfo){
        // The progress dialog opened in submitSign is closed here whatever the result; only
        // success saves locally and finishes, and failure keeps the screen open for another try.
        api.syncUserInfo(userInfo, new AsyncJsonApiResponseHandle(UserInfo.class) {
            @Override
            public void onStatusWithData(Status status, Object data) {
                if (progressDialog != null){
                    progressDialog.cancel();
                }
                Log.e("EditUserSign", status.toString());
                if (status == Status.SUCCESS){
                    Log.e("EditUserSign", status.toString());
                    Toast.makeText(EditUserSign.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    saveSignLocally();
                    EditUserSign.this.finish();
                }
                else {
                    Toast.makeText(EditUserSign.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 保存到本地
    final void saveSignLocally(){
        // Overwrites only the signature on the loaded row and writes the whole row with
        // createOrUpdate; a SQLException is only logged.
        userInfoDB.user_sign = userSignEdit.getText().toString();
        try {
            userInfoDao.createOrUpdate(userInfoDB);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
        // Returning true consumes the action, so Enter never inserts a line break; when the event
        // is null, as for an IME action without a key event, false lets default handling run.
        return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }
}
