/*
 * Holds library-module state in public static fields, plus helpers over the local library
 * database. Each clear method empties one ORMLite table through the connection source of
 * DBManager's library helper, and clearAllTables runs all five. notifyDueBooks reads every saved
 * Library row and compares each return date with today in whole days. When any book is due within
 * five days or is overdue, it posts a notification that opens LibraryFrame. CurrentBorrowWebPage
 * calls it after saving each row it parses, so the notification reflects the rows saved so far.
 */
package org.norveria.library.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norveria.database.library.Library;
import org.norveria.database.library.LibraryAccount;
import org.norveria.database.library.LibraryHistory;
import org.norveria.database.library.LibrarySearch;
import org.norveria.database.library.LibraryStore;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.library.LibraryFrame;
import org.norveria.util.DBManager;

/**
 * notifyDueBooks builds its SimpleDateFormat from a pattern alone, which uses the default locale;
 * this silences the lint warning about that.
 */
@SuppressLint("SimpleDateFormat")
public class LibraryUtils {

	public static final String hmacSha1Name = "HMAC-SHA1";
	public static final String hmacAlgorithm = "HmacSHA1";

	public static String resultMessage = null;
	public static String cachedLibraryId = null;

	public static int sortMode = 1;

	public static String cachedToken = null;


	public static boolean enabled = true;

	public static int dueSoonCount;

	/**
	 * Starts at -1, a value no list position can have.
	 */
	public static int selectedIndex = -1;

	public static List<String> searchHistory = null;


	/**
	 * 清空学号密码帐号的缓存
	 */
	public static void clearAccountTable(){
		try {
			// clearTable deletes every row but keeps the table. A SQLException is only printed, so
			// callers cannot tell whether the clear happened.
			TableUtils.clearTable(DBManager.getInstance().getLibraryHelper().getConnectionSource(), LibraryAccount.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空现在借书列表
	 */
	public static void clearLibraryTable(){
		try {
			TableUtils.clearTable(DBManager.getInstance().getLibraryHelper().getConnectionSource(), Library.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空历史借书历史表
	 */
	public static void clearHistoryTable(){
		try {
			TableUtils.clearTable(DBManager.getInstance().getLibraryHelper().getConnectionSource(), LibraryHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空收藏列表的缓存
	 */
	public static void clearStoreTable(){
		try {
			TableUtils.clearTable(DBManager.getInstance().getLibraryHelper().getConnectionSource(), LibraryStore.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空搜索结果的缓存
	 */
	public static void clearSearchTable(){
		try {
			TableUtils.clearTable(DBManager.getInstance().getLibraryHelper().getConnectionSource(), LibrarySearch.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空所有图书馆缓存
	 */
	public static void clearAllTables()
	{
		// Each clear catches its own SQLException, so a failure on one table does not stop the
		// others from being cleared.
		clearAccountTable();
		clearLibraryTable();
		clearHistoryTable();
		clearSearchTable();
		clearStoreTable();
	}

	/**
	 * 提示用户当前借阅图书状态
	 */
	public static void notifyDueBooks() {

		// Each row is copied into a map whose keys differ from the field names: "username" holds
		// the book name and "location" holds the author.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Library listLibrary=null;
		Dao<Library, ?> libraryDao=null;
		try {
			libraryDao = DBManager.getInstance().getLibraryHelper().getDao(Library.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		Map<String, Object> listMap=new HashMap<String, Object>();
		for (Library book : libraryDao) {
			listLibrary=book;
			listMap = new HashMap<String, Object>();
			listMap.put("username", listLibrary.name);
			listMap.put("location", listLibrary.author);

			listMap.put("barcode", listLibrary.barcode);//条形码
			listMap.put("mbrrowtime", listLibrary.borrowDate);
			listMap.put("mreturntime", listLibrary.returnDate);
			listMap.put("mcheck", listLibrary.check);
			list.add(listMap);
		}

		//name of the last overdue book, or else of the last book found due soon
		String duebook = null;
		//overdued book number
		int overdue = 0;
		//duesoon book number
		int duesoon = 0;

		boolean shouldNotify = false;

		// Formatting today as yyyy-MM-dd and parsing it back gives local midnight of today, which
		// lines up with return dates that are also parsed to midnight.
		Date currentdate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = sdf.format(currentdate);

		Date date = null;
		try {
			date = sdf.parse(currentDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GregorianCalendar current = new GregorianCalendar();
		current.setTime(date);

		for (int i = 0; i < list.size(); i++) {
			String dataReturn = (String) list.get(i).get("mreturntime");

			// A return date that is null or not in yyyy-MM-dd form throws and is skipped, so that
			// book counts as neither due soon nor overdue.
			try {
				date = sdf.parse(dataReturn);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			GregorianCalendar dueCalendar = new GregorianCalendar();
			dueCalendar.setTime(date);

			// Both are local midnights, so rounding gives whole days even across a daylight-saving
			// change. Due on the 12th and checked on the 10th gives 2.
			double difference = Math.round((dueCalendar.getTimeInMillis() - current.getTimeInMillis())
					/ (3600 * 24 * 1000.0));

			//a book is going to be due within the next 5 days
			if (difference >= 0 && difference < 5) {
				// Differences 0 through 4 count as due soon, so a book due in 5 or more days is
				// ignored, and -1 (due yesterday) counts as overdue. The name is taken here only
				// while no overdue book has been seen, so a later due-soon book never replaces an
				// overdue one.
				if (overdue == 0) duebook = (String) (list.get(i).get("username"));
				shouldNotify = true;
				duesoon++;
			}
			//a book is overdued!
			else if (difference < 0) {
				overdue++;
				duebook = (String) (list.get(i).get("username"));
				shouldNotify = true;
			}

		}

		if (shouldNotify) {
			Context context = AideApplication.getInstance()
					.getApplicationContext();
			String notifyString = null;
			String notifySubString = null;

			// Any overdue book takes precedence: with 2 due soon and 1 overdue, the overdue == 1
			// branch runs and names the overdue book. shouldNotify is set only when a count is
			// positive, so one of the four branches always picks a message.
			if (duesoon == 1 && overdue == 0) {
				notifyString = "您的" + duebook + "快到期了";
				notifySubString = "请您尽快续借或者归还图书哦！^_^";
			} else if (duesoon > 1 && overdue == 0) {
				notifyString = "您有" + duesoon + "本图书快到期了";
				notifySubString = "请您尽快续借或者归还图书哦！^_^";

			} else if (overdue == 1) {
				notifyString = "您的" + duebook + "过期了";
				notifySubString = "请您赶紧去图书馆还书！=_=";
			} else if (overdue > 1) {
				notifyString = "您已经有" + overdue + "本书过期了";
				notifySubString = "请您乘坐火箭去图书馆还书！=_=";
			}

			NotificationManager notificationManager = AideApplication.getInstance().getNotificationManager();
			Notification notification = new Notification(
					R.drawable.icon, "您收到了新的图书借还信息^_^ ",
					System.currentTimeMillis());
			Intent libraryIntent = new Intent(context, LibraryFrame.class);
			// Request code 3 with flags 0 returns any existing matching PendingIntent for
			// LibraryFrame rather than a new one.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 3,
					libraryIntent, 0);

			notification.setLatestEventInfo(context, notifyString,
					notifySubString, contentIntent);
			// FLAG_AUTO_CANCEL removes the notification when the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = Notification.DEFAULT_SOUND;
			// Posting with the fixed id 3 replaces the earlier notification from this method
			// instead of adding another one.
			notificationManager.notify(3, notification);
		}

	}


}
