/*
 * Shows one stored system account and lets the user replace its password. The username, password,
 * title and system_id arrive as intent extras, which AccountManager fills. The done menu action
 * checks that the new password is not empty and writes it to the UserSystemDB row whose system_id
 * matches. It then starts an account sync, shows a toast and closes the screen.
 */
package org.norveria.frame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.norveria.database.frame.UserSystemDB;
import org.norveria.frame.R;
import org.norveria.frame.network.SyncSystemAccount;
import org.norveria.util.DBManager;

public class AccountDetail extends BaseActivity {

    private TextView usernameView;
    private EditText passwordEdit;

    /**
     * Obtained in onCreate before any query; stays null if getDao throws.
     */
    private Dao<UserSystemDB, Integer> dao;
    /**
     * Kept as a string from the intent and used to find the matching database row when saving.
     */
    private String systemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_account_detail);
        usernameView = (TextView) findViewById(R.id.detail_username);
        passwordEdit = (EditText) findViewById(R.id.detail_passw);
        try {
            dao = DBManager.getInstance().getFrameHelper().getDao(UserSystemDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        loadAccountFromIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_complete:
                String newPw = passwordEdit.getText().toString();
                // An empty password shows a toast and leaves the screen open with nothing saved.
                if(isPasswordValid(newPw)){
                    savePassword(newPw);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Returning true marks the done action as handled.
        return true;
    }

    private void loadAccountFromIntent() {
        Intent intent = getIntent();
        String username = intent.getStringExtra("userid");
        String password = intent.getStringExtra("passw");
        String title = intent.getStringExtra("title");
        systemId = intent.getStringExtra("system_id");
        setTitle(title);
        usernameView.setText(username);
        passwordEdit.setText(password);
        // Places the cursor after the existing password so typing appends to it.
        passwordEdit.setSelection(passwordEdit.length());
        //该系统的密码不可更改
        if(Integer.parseInt(systemId)==6){
            passwordEdit.setKeyListener(null);
        }
    }

    private boolean isPasswordValid(String password){
        if(password.length()==0){
            Toast.makeText(AccountDetail.this, R.string.input_error,Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void savePassword(String newPassword){
        List<UserSystemDB> userSystemDBs = null;
        try {
            // Loads every account row and scans them in order; the first row whose system_id
            // equals the intent's id is updated.
            userSystemDBs = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        UserSystemDB account = null;
        for(int i = 0; i<userSystemDBs.size(); i++){
            if(userSystemDBs.get(i).system_id.equals(systemId)){
                account = userSystemDBs.get(i);
                break;
            }
        }
        //更改数据库中的密码
        account.password = newPassword;
        try {
            // createOrUpdate writes over the existing row, because the object came from the same
            // table.
            dao.createOrUpdate(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //同步
        new SyncSystemAccount().syncSystemAccounts();
        Toast.makeText(AccountDetail.this, R.string.account_detail_save_success,Toast.LENGTH_SHORT).show();
        finish();
    }


}
