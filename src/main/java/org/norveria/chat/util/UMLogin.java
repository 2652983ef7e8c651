/*
 * Lets the community SDK log a user in from the local user-info table, without asking for
 * credentials. login reads every UserInfoDB row through the DBManager singleton's frame helper and
 * takes the first one. It fills a CommUser marked as a self account, then calls the listener with
 * 200 and that user, or with -1 and null if the query throws SQLException. logout only reports
 * 200, and isLogined always answers true.
 */
package org.norveria.chat.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Source;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.login.Loginable;

import java.sql.SQLException;
import java.util.List;

import org.norveria.database.frame.UserInfoDB;
import org.norveria.util.DBManager;

/**
 * 友盟社交登录需要
 */
public class UMLogin implements Loginable {
    @Override
    public void login(Context context, LoginListener loginListener) {
        String user_id = null;
        String user_nick = null;
        String user_img = null;
        byte user_sex = 0;
        DBManager db = DBManager.getInstance();
        List<UserInfoDB> account_list = null;
        try {
            Dao<UserInfoDB, ?> userdao = db.getFrameHelper().getDao(UserInfoDB.class);
            account_list = userdao.queryForAll();
            // If the table is empty, get(0) throws IndexOutOfBoundsException, and the SQLException
            // handler does not catch it.
            UserInfoDB acc = account_list.get(0); //保留唯一一个登录用户信息
            user_id = acc.user_stu_id;
            user_img = acc.user_head_link;
            // A null or empty nickname falls back to the student id as the display name.
            if (acc.user_nickname != null && !acc.user_nickname.equals("")) user_nick = acc.user_nickname;
            else user_nick = acc.user_stu_id;
            user_sex = acc.user_sex;
            System.out.println(user_sex);
        } catch (SQLException e) {
            e.printStackTrace();
            // Returning here keeps the failure path from going on to build a user and report 200.
            loginListener.onComplete(-1, null);
            return;
        }
        // 构造CommUser
        CommUser commUser = new CommUser(user_id);
        commUser.source = Source.SELF_ACCOUNT;
        commUser.name = user_nick;
        commUser.iconUrl = user_img;
        // Only 0 maps to female and any other value maps to male.
        if (user_sex == 0) commUser.gender = CommUser.Gender.FEMALE; //女
        else commUser.gender = CommUser.Gender.MALE; //男
        // Reports code 200 only after the query has succeeded.
        loginListener.onComplete(200, commUser);
    }

    @Override
    public void logout(Context context, LoginListener loginListener) {
        loginListener.onComplete(200, null);
    }

    @Override
    public boolean isLogined(Context context) {
        return true; //自登陆
    }
}
