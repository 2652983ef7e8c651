/*
 * Deletes every row of the news table through the news database helper; a SQL error is printed and
 * not rethrown.
 */
package org.norveria.news.util;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.norveria.database.news.NewsTable;
import org.norveria.util.DBManager;

public class NewsBgTask {
	public void clearNewsTable(){
		try {
			TableUtils.clearTable(DBManager.getInstance().getNewsHelper().getConnectionSource(), NewsTable.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
