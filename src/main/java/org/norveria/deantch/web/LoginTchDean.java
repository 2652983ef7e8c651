/*
 * Logs into the teacher portal through LoginDean's flow. It overrides the portal name and stores
 * the account in the teacher database with the 老师 label.
 */
package org.norveria.deantch.web;

import java.sql.SQLException;

import org.norveria.database.deantch.AccountDB;
import org.norveria.dean.web.series.LoginDean;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.util.DBManager;

/**
 * 登录教务处的教师门户: 与学生登录相同, 账户保存为点名系统的教师账户
 */
public abstract class LoginTchDean extends LoginDean {

    public LoginTchDean(AsyncWaeHttpClient client, boolean secure) {
        super(client, secure);
    }

    @Override
    protected String portal() {
        return "teacherPortal";
    }

    @Override
    protected void saveAccount(String user, String password, String name) {
        try {
            // createIfNotExists keeps any row with the same id unchanged, so logging in again with
            // a new password does not update the stored account.
            DBManager.getInstance().getDeanTchHelper().getDao(AccountDB.class)
                    .createIfNotExists(new AccountDB(user, password, "老师", name, 0));
        } catch (SQLException e) {
            // A save failure is only printed and does not stop the login.
            e.printStackTrace();
        }
    }
}
