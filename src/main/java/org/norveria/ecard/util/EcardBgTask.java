/*
 * Provides two maintenance actions for stored card data. clearAllData cancels requests on the
 * shared plain client, replaces the client, empties the EcardData and EcardConsumeAllData tables,
 * and clears the CONFIG_NAME preferences. verifyAccount calls clearAllData when a saved row exists
 * but the system account store returns nothing or a different account.
 */
package org.norveria.ecard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.norveria.database.ecard.EcardConsumeAllData;
import org.norveria.database.ecard.EcardData;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * 一卡通相关的后台工作类
 */
public class EcardBgTask {

	private Context context;

	public EcardBgTask(Context context) {
		this.context = context;
	}

	/**
	 * 清除一卡通相关所有数据
	 */
	public void clearAllData() {
		/**
		 * 取消所有请求
		 */
		HttpManager.getInstance().getPlainClientAlt().cancelAllRequests(true);
		/**
		 * 重新设置客户端
		 */
		HttpManager.getInstance().resetPlainClientAlt();
		/**
		 * 清空数据库
		 */
		clearTables();
		/**
		 * 清空SharedPreferences
		 */
		SharedPreferences prefs = context.getSharedPreferences(
				EcardUtils.CONFIG_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.clear().commit();
	}

	/**
	 * 清空数据库表
	 */
	private void clearTables() {
		try {
			// A SQLException on the first table skips clearing the second; the preferences are
			// still cleared afterwards.
			TableUtils.clearTable(DBManager.getInstance().getEcardHelper().getConnectionSource(),EcardData.class);
			TableUtils.clearTable(DBManager.getInstance().getEcardHelper().getConnectionSource(),EcardConsumeAllData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 验证账户
	 */
	public void verifyAccount(){
		try {
			/**
			 * 建立Dao进行轻量操作
			 */
			Dao<EcardData, String> ecardDao=DBManager.getInstance().getEcardHelper().getDao(EcardData.class);
			/**
			 * 判断当前数据库中已存在账号，切换到其他账号登陆,如果数据库中有数据
			 */
			if(ecardDao.countOf()!=0){
				/**
				 * 读取系统账号数据
				 */
				SystemAccountManager accountManager=new SystemAccountManager();
				Map<String, String> accountMap=accountManager.getAccountInfo(6);
				/**
				 * 如果系统账号数据读取失败，清除数据库
				 */
				if(accountMap==null){
					clearAllData();
				}else{
					/**
					 * 判断系统账号是否与数据库中的一致，如果不一致，清除数据库
					 */
					String userId=accountMap.get("system_account");
					List<EcardData> list=ecardDao.queryForAll();
					// Compares only the first row's userId. If system_account is missing, userId
					// is null, equals returns false, and all data is cleared.
					String account=list.get(0).userId;
					if(!account.equals(userId)){
						clearAllData();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
