/*
 * Sends locally stored system accounts to the server and saves the list the server returns into
 * the local database. syncSystemAccounts logs in with a stored user, and only a SUCCESS status
 * triggers uploadSystemAccounts. That method sends every UserSystemDB row and, on SUCCESS, passes
 * the response to saveSystemAccounts. The steps run in that order through asynchronous callbacks,
 * and the userSystemDao field is reloaded in each step that uses it. An SQLException is printed
 * and ends the chain without telling the caller.
 */
package org.norveria.frame.network;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.norveria.api.Api;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserSystemInfo;
import org.norveria.api.model.UserSystemList;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.frame.UserSystemDB;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

@SuppressWarnings("unchecked")
public class SyncSystemAccount {

	private Api api = HttpManager.getInstance().getApi();
	private Dao<UserSystemDB, Integer> userSystemDao;

	public void syncSystemAccounts() {    //同步系统账号的过程
		Dao<UserInfoDB, Integer> userInfoDao;
		UserInfoDB user;
		try {
			userInfoDao = (Dao<UserInfoDB, Integer>) DBManager.getInstance()
					.getFrameHelper().getDao(UserInfoDB.class);
			// With no stored user nothing is sent, and the chain stops here.
			if (userInfoDao.countOf() != 0) {
				// Only the first row from queryForAll is used for login, in whatever order the DAO
				// returns them.
				user = userInfoDao.queryForAll().get(0);
				String username = user.user_stu_id;
				String password = user.user_password;
				api.login(username, password, user.user_info_version, new AsyncJsonApiResponseHandle(UserInfoDB.class) {
					@Override
					public void onStatusWithData(Status status, Object data) {
						if (status == Status.SUCCESS) {
							uploadSystemAccounts();
						}
					}
				});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	final void uploadSystemAccounts() {   //上传系统账号的过程
		try {
			UserSystemList accountsList = new UserSystemList();
			List<UserSystemInfo> accParamList = new ArrayList<UserSystemInfo>();
			userSystemDao = (Dao<UserSystemDB, Integer>) DBManager
					.getInstance().getFrameHelper()
					.getDao(UserSystemDB.class);
			// Iterating the DAO walks every stored account, and each one is sent with
			// user_system_version fixed at 1.
			for (UserSystemDB account : userSystemDao) {
				UserSystemInfo accParam = new UserSystemInfo();
				accParam.setUser_system_version(1);
				accParam.setSystem_id(account.system_id);
				accParam.setSystem_name(account.system_name);
				accParam.setUser_system_account(account.username);
				accParam.setUser_system_password(account.password);
				accParam.setUser_system_mark(account.mark);
				accParamList.add(accParam);
			}
			accountsList.setUser_system_list(accParamList);
			api.syncSystemAccount(accountsList, new AsyncJsonApiResponseHandle(
					UserSystemList.class) {
				@Override
				public void onStatusWithData(Status status, Object data) {
					if (status == Status.SUCCESS) {
						UserSystemList sysList = (UserSystemList) data;
						Log.i("syncSystemAcount", sysList.toString());
						saveSystemAccounts(sysList);
					}
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	final void saveSystemAccounts(UserSystemList sysList) {  
		//保存本地同步的账号信息
		try {
			// A null or empty server list leaves the local table untouched; this method only
			// creates or updates rows and never deletes them.
			if (sysList.getUser_system_list() != null
					&& sysList.getUser_system_list().size() != 0) {
				userSystemDao = (Dao<UserSystemDB, Integer>) DBManager
						.getInstance().getFrameHelper()
						.getDao(UserSystemDB.class);
				for (int i = 0; i < sysList.getUser_system_list().size(); i++) {
					UserSystemInfo mUserSystem = sysList.getUser_system_list()
							.get(i);
					// Each server entry becomes a fresh row holding only id, name, account and
					// password before createOrUpdate writes it.
					UserSystemDB systemDB = new UserSystemDB();
					systemDB.system_id = mUserSystem.getSystem_id();
					systemDB.system_name = mUserSystem.getSystem_name();
					systemDB.username = mUserSystem.getUser_system_account();
					systemDB.password = mUserSystem.getUser_system_password();
					userSystemDao.createOrUpdate(systemDB);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
