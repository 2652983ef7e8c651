/*
 * Reads and writes a user's stored system login through ORMLite DAOs taken from DBManager's frame
 * helper. getAccountInfo looks up the login row by the user id as text, draws one proxy row at
 * random, and flattens both into a map of strings that falls back to empty strings when a row is
 * missing. updateAccount writes the login row only when at least one user info row exists, and
 * calls SyncSystemAccount after a successful write.
 */
package org.norveria.frame.util;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.norveria.database.frame.ProxyInfoDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.frame.UserSystemDB;
import org.norveria.frame.network.SyncSystemAccount;
import org.norveria.util.DBManager;

/**
 * Description:
 * 操作数据库中SystemUser的相关信息
 */
public class SystemAccountManager {
    public static final int TYPE_ACCOUNT_QUERY = 3;
    public static final int TYPE_ACCOUNT_UPDATE = 4;
    public static final int TYPE_PROXY_QUERY = 5;
    public static final int TYPE_PROXY_UPDATE = 6;
    public static final int CODE_1000 = 1000;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_2001 = 2001;
    public static final int CODE_3001 = 3001;
    public static final int CODE_3002 = 3002;
    public static final int CODE_3004 = 3004;
    public static final int CODE_3005 = 3005;
    /**
     * Keys of the map built by getAccountInfo; both branches of each null check put every one of
     * these six keys, so a caller can read all of them without a containsKey check.
     */
    public static final String KEY_SYSTEM_ACCOUNT = "system_account";
    public static final String KEY_SYSTEM_PASSWORD = "system_password";
    public static final String KEY_PROXY_DOMAIN = "proxy_domain";
    public static final String KEY_PROXY_PORT = "proxy_port";
    public static final String KEY_PROXY_USERNAME = "proxy_username";
    public static final String KEY_PROXY_PASSWORD = "proxy_password";
    private static final String TAG = SystemAccountManager.class.getSimpleName();

    public Map<String, String> getAccountInfo(int userId) {
        Log.d(TAG, String.valueOf(userId));
        UserSystemDB userSystemDB = null;
        ProxyInfoDB proxyInfoDB = null;
        try {
            Dao<UserSystemDB, String> userSystemDao = (Dao<UserSystemDB, String>) DBManager
                    .getInstance().getFrameHelper().getDao(UserSystemDB.class);
            Dao<ProxyInfoDB, String> proxyInfoDao = (Dao<ProxyInfoDB, String>) DBManager
                    .getInstance().getFrameHelper().getDao(ProxyInfoDB.class);

            // The primary key is the decimal text of userId, so 42 becomes "42"; queryForId gives
            // null when no row has that key.
            userSystemDB = userSystemDao.queryForId(String.valueOf(userId));

            List<ProxyInfoDB> proxyList = proxyInfoDao.queryForAll();
            if (proxyList != null && proxyList.size() != 0) {
                // Picks a random proxy on every call: with three rows nextInt(3) yields 0, 1 or 2.
                // A null or empty list leaves proxyInfoDB null.
                proxyInfoDB = proxyList.get(new Random().nextInt(proxyList.size()));
            }

        } catch (SQLException e) {
            // A failure is only printed; whatever was read before it stays set, so a failed proxy
            // query still returns the login read just before it.
            e.printStackTrace();
        }

        Map<String, String> accountInfo = new HashMap<String, String>();

        // A missing row maps to empty strings rather than absent keys, but a row whose fields are
        // null puts null values.
        if (userSystemDB == null) {
            accountInfo.put(KEY_SYSTEM_ACCOUNT, "");
            accountInfo.put(KEY_SYSTEM_PASSWORD, "");
        } else {
            accountInfo.put(KEY_SYSTEM_ACCOUNT, userSystemDB.username);
            accountInfo.put(KEY_SYSTEM_PASSWORD, userSystemDB.password);
        }

        if (proxyInfoDB == null) {
            accountInfo.put(KEY_PROXY_DOMAIN, "");
            accountInfo.put(KEY_PROXY_PORT, "");
            accountInfo.put(KEY_PROXY_USERNAME, "");
            accountInfo.put(KEY_PROXY_PASSWORD, "");
        } else {
            accountInfo.put(KEY_PROXY_DOMAIN, proxyInfoDB.proxy_domain);
            // The port becomes text through String.valueOf, so 8080 becomes "8080".
            accountInfo.put(KEY_PROXY_PORT, String.valueOf(proxyInfoDB.proxy_port));
            accountInfo.put(KEY_PROXY_USERNAME, proxyInfoDB.proxy_username);
            accountInfo.put(KEY_PROXY_PASSWORD, proxyInfoDB.proxy_password);
        }
        return accountInfo;
    }

    /**
     * Overwrites the stored system login of the user (or stores it if there is none), then asks
     * SyncSystemAccount to sync it.
     */
    public void updateAccount(int userId, String username, String password, String id) {
        Log.d(TAG, String.valueOf(userId));
        try {
            Dao<UserInfoDB, String> userInfoDao = (Dao<UserInfoDB, String>) DBManager
                    .getInstance().getFrameHelper().getDao(UserInfoDB.class);
            // With no user info rows at all the method returns here, before writing the login and
            // before the sync call below.
            if (userInfoDao.countOf() == 0) {
                return;
            }

            Dao<UserSystemDB, String> userSystemDao = (Dao<UserSystemDB, String>) DBManager
                    .getInstance().getFrameHelper().getDao(UserSystemDB.class);

            UserSystemDB userSystemDB = userSystemDao.queryForId(String.valueOf(userId));
            // A missing login row is built with the user id as its key; the two assignments below
            // then set the credentials on new and existing rows alike, and createOrUpdate inserts
            // or updates by that key.
            if (userSystemDB == null)
                userSystemDB = new UserSystemDB(String.valueOf(userId), null, username, password, null);
            userSystemDB.username = username;
            userSystemDB.password = password;
            userSystemDao.createOrUpdate(userSystemDB);

        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        // Runs only after the write above succeeded; a caught SQLException returns before the sync.
        new SyncSystemAccount().syncSystemAccounts();

    }
}
