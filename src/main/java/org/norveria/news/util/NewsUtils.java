/*
 * Static helpers over the local news department and news tables. The counting and flag checks read
 * the tables and fall back to 0 or false when a SQLException occurs. The customize methods set
 * flags on department rows and write each changed row back with createOrUpdate. buildManageRequest
 * chains them: it marks the department picked by letter plus departments 1 and 4, then wraps those
 * ids in a ManageChannelRequestList.
 */
package org.norveria.news.util;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.norveria.api.model.ManageChannelRequestInfo;
import org.norveria.api.model.ManageChannelRequestList;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.database.news.NewsTable;
import org.norveria.util.DBManager;

public class NewsUtils {
	public static final String CONFIG_NAME = "inews_config";
	
	public static int countDepartments(){
		int count = 0;
		try {
			Dao<NewsDepartmentTable, Integer> departmentDao = DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class);
			// countOf returns a long; the cast fits it to this method's int return type.
			count = (int) departmentDao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public static boolean hasNews(){
		boolean flag = false;
		try {
			Dao<NewsTable, String> newsDao = DBManager.getInstance().getNewsHelper().getDao(NewsTable.class);
			if(newsDao.countOf() > 0){
				flag = true;	
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public static ArrayList<String> getDefaultChannelNames(){
		ArrayList<String> defaultCustomized = new ArrayList<String>();
		try {
			Dao<NewsDepartmentTable, Integer> departmentDao = DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class);
			for(NewsDepartmentTable item : departmentDao){
				// Only rows flagged isDefaultCustomized are kept, in the order the table yields
				// them.
				if(item.isDefaultCustomized){
					defaultCustomized.add(item.channel_name);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return defaultCustomized;
	}
	
	public static boolean hasCustomized(){
		boolean flag = false;
		try {
			Dao<NewsDepartmentTable, Integer> departmentDao = DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class);
			CloseableIterator<NewsDepartmentTable> iterator = departmentDao.iterator();
			while(iterator.hasNext()){
				NewsDepartmentTable item = iterator.next();
				if(item.isCustomized){
					flag = true;
					// Breaking out early leaves the query iterator open, so it is closed here
					// before the loop exits.
					iterator.closeQuietly();
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 将用户之前定制过的部门置为未定制状态
	 * */
	public static void resetCustomized(){
		try {
			Dao<NewsDepartmentTable, Integer> departmentDao = DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class);
			if(departmentDao.countOf() == 0){
				return;
			}
			for(NewsDepartmentTable item : departmentDao){
				// Only rows that are currently flagged are written back, so unflagged rows cause
				// no database writes.
				if(item.isCustomized){
					item.isCustomized = false;
					departmentDao.createOrUpdate(item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 通过用户点击的字母在本地数据库查询首个匹配的部门，并将它置为定制状态
	 * */
	public static int customizeByInitial(String initialChar){
		
		//部门的id
		int channelId = 0;
		
		// 0 is also the result for no matching name or a SQLException, so callers treat 0 as "no
		// match".
		if(initialChar == null || initialChar.length() == 0){
			return channelId;
		}
		//获得第一个字符
		String firstChar = initialChar.substring(0, 1);
		
		try {
			Dao<NewsDepartmentTable, Integer> departmentDao = DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class);
			CloseableIterator<NewsDepartmentTable> iterator = departmentDao.iterator();
			while(iterator.hasNext()){
				NewsDepartmentTable item = iterator.next();
				if(item.channel_name == null || item.channel_name.length() == 0){
					continue;
				}
				// Only the first character of each name is compared with the first character of
				// the input, so "Math" matches any name starting with M; the first such row in
				// iteration order wins.
				if(item.channel_name.substring(0, 1).equals(firstChar)){
					item.isCustomized = true;
					departmentDao.createOrUpdate(item);
					channelId = item.channel_id;
					iterator.closeQuietly();
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return channelId;
	}
	
	/**
	 * 通过部门id将数据库中对应的记录置为定制状态
	 * */
	public static void customizeById(int id){
		try {
			Dao<NewsDepartmentTable, Integer> departmentDao = DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class);
			CloseableIterator<NewsDepartmentTable> iterator = departmentDao.iterator();
			while(iterator.hasNext()){
				NewsDepartmentTable item = iterator.next();
				if(item.channel_id == id){
					item.isCustomized = true;
					// Unlike customizeByInitial, this also sets isDefaultCustomized, so the row
					// then appears in getDefaultChannelNames.
					item.isDefaultCustomized = true;
					departmentDao.createOrUpdate(item);
					iterator.closeQuietly();
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**用户点击后，根据点击的字母构造相关的请求列表*/
	public static ManageChannelRequestList buildManageRequest(String initialChar){
		
		//获得根据用户点击的字母，查询到的部门id
		int submitId = customizeByInitial(initialChar);
		//默认定制id为1与4的部门
		customizeById(1);
		customizeById(4);
		
		//将部门id加入到列表中
		ArrayList<Integer> customizedChannel = new ArrayList<Integer>();
		// Ids 1 and 4 come first and the letter's match last, giving [1, 4, id]; if the letter
		// matched department 1 or 4, that id appears twice.
		customizedChannel.add(1);
		customizedChannel.add(4);
		
		//如果字母对应的部门不存在，则不会加入列表中
		if(submitId != 0)
			customizedChannel.add(submitId);
		
		//构造请求列表
		return buildRequestList(customizedChannel);
	}
	
	/**根据部门id列表构造管理频道请求列表*/
	private static ManageChannelRequestList buildRequestList(ArrayList<Integer> customizedChannel){
		//管理请求列表
		ManageChannelRequestList channelList = new ManageChannelRequestList();
		//构造请求列表
		List<ManageChannelRequestInfo> requestInfoList = new ArrayList<ManageChannelRequestInfo>();
		
		//根据已经定制的数据构造网络请求列表
		for(int i = 0; i < customizedChannel.size(); i++){
			//管理频道请求实体
			ManageChannelRequestInfo info = new ManageChannelRequestInfo();
			//返送对应的部门id
			info.setChannel_id(customizedChannel.get(i));
			//设置操作类型
			info.setChannel_action("1");
			//添加到请求列表中
			requestInfoList.add(info);
			//设置完成
			channelList.setChannel_list(requestInfoList);
		}
		
		// setChannel_list receives the same list object on each pass, so the result holds every
		// entry, each with channel action "1"; with an empty id list it is never called.
		return channelList;
	}
}
