/*
 * Restores a library session from stored credentials, or clears one. loginWithSavedAccount reads
 * the stored name and password and puts them as "id" and "password" params on the shared plain
 * HTTP client. It then runs a LoginLibrary whose login and onResult hooks do nothing. If the name
 * is not an id in the local LibraryAccount table, logout runs first and resets requests, client,
 * tables and the logged-in flag before that same login.
 */
package org.norveria.library.util;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Map;

import org.norveria.database.library.LibraryAccount;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.library.LibraryLogin;
import org.norveria.library.web.LoginLibrary;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

public class LibraryBgTask {

	public void loginWithSavedAccount() {
		SystemAccountManager manager = new SystemAccountManager();
		Map<String, String> accounts = manager.getAccountInfo(4);
		// Nothing happens unless an account map exists with a non-empty name and a non-empty
		// password.
		if (accounts != null) {
			String userName = accounts.get("system_account");
			String password = accounts.get("system_password");
			if (userName != null && userName.length() != 0 && password != null
					&& password.length() != 0) {
				try {
					Dao<LibraryAccount, String> libraryAccountDao = DBManager
							.getInstance().getLibraryHelper()
							.getDao(LibraryAccount.class);
					// A known id takes this login path and returns early, skipping logout.
					if (libraryAccountDao != null
							&& libraryAccountDao.idExists(userName)) {
						HttpManager.getInstance().getPlainClient().putParam("id", userName);
						HttpManager.getInstance().getPlainClient().putParam("password", password);
						new LoginLibrary(HttpManager.getInstance().getPlainClient()) {

							@Override
							public void login() {
								// Do nothing.
							}

							@Override
							public void onResult(String info) {
								// Do nothing.
							}
						}.run();
						return;
					}
					this.logout();
				} catch (SQLException e) {
					// A database error skips logout but still falls through to the login below.
					e.printStackTrace();
				}
				// Unknown account or failed lookup: log in again from scratch
				HttpManager.getInstance().getPlainClient().putParam("id", userName);
				HttpManager.getInstance().getPlainClient().putParam("password", password);
				new LoginLibrary(HttpManager.getInstance().getPlainClient()) {

					@Override
					public void login() {
						// Do nothing.
					}

					@Override
					public void onResult(String info) {
						// Do nothing.
					}
				}.run();
			}
		}
	}

	public void logout() {
		// Pending requests are cancelled before the client is reset, then the cached library
		// tables are cleared and the logged-in flag lowered.
		HttpManager.getInstance().getPlainClient().cancelAllRequests(true);
		HttpManager.getInstance().resetPlainClient();
		LibraryUtils.clearAllTables();
		LibraryLogin.loggedIn = false;
	}

}
