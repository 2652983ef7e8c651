/*
 * Moves the week calendar and its semester descriptions between two ORMLite tables and in-memory
 * lists. load copies every row into a plain map and publishes the maps in the static scList and
 * descList. save upserts one row per model entry, numbered by list position, then prunes week rows
 * numbered past the new list's end. save does not refresh the static lists, so load must run again
 * to see what was written.
 */
package org.norveria.schcalendar.util;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.norveria.database.schcalendar.SCDB;
import org.norveria.database.schcalendar.SCDescDB;
import org.norveria.schcalendar.model.Desc;
import org.norveria.schcalendar.model.SC;
import org.norveria.util.DBManager;

public class SCDBTools {

    /**
     * Both DAOs are looked up again at the start of load and of save, so these fields hold
     * whatever the last lookup returned.
     */
    private static Dao<SCDB, String> scDao;
    private static Dao<SCDescDB, String> descDao;

    /**
     * Null until load succeeds; a failed DAO lookup returns early and leaves both lists as they
     * were.
     */
    public static ArrayList<Map<String, Object>> descList = null;
    public static ArrayList<Map<String, Object>> scList = null;


    /**
     * 读取数据库里的周学历信息
     */
    public static void load() {
        // 获取数据库
        try {
            scDao = DBManager.getInstance().getHelper().getDao(SCDB.class);
            descDao = DBManager.getInstance().getHelper().getDao(SCDescDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        // 加载周学历信息
        scList = new ArrayList<Map<String, Object>>();
        // Each week row becomes a map with keys SC_id, year, month, dayArray and schoolWeek, in
        // the DAO's iteration order.
        Iterator<SCDB> scdbIterator = scDao.iterator();
        while (scdbIterator.hasNext()) {
            SCDB scdb = scdbIterator.next();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("SC_id", scdb.SC_id);
            map.put("year", scdb.year);
            map.put("month", scdb.month);
            map.put("dayArray", scdb.dayArray);
            map.put("schoolWeek", scdb.schoolWeek);
            scList.add(map);
        }

        // 加载描述信息
        descList = new ArrayList<Map<String, Object>>();
        Iterator<SCDescDB> descDBIterator = descDao.iterator();
        while (descDBIterator.hasNext()) {
            SCDescDB scDescDB = descDBIterator.next();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", scDescDB.id);
            map.put("year", scDescDB.year);
            map.put("desc", scDescDB.Desc);
            descList.add(map);
        }
    }

    public static void save(List<SC> ScList, List<Desc> DescList) {
        // 保存周学历信息
        SCDB scdb = new SCDB();

        // 获取数据库
        try {
            scDao = DBManager.getInstance().getHelper().getDao(SCDB.class);
            descDao = DBManager.getInstance().getHelper().getDao(SCDescDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        // 插入周学历信息
        for (int i=0; i<ScList.size(); i++) {
            // One SCDB instance is reused: its fields are overwritten for entry i after entry i-1
            // has been written. Numbers run from 0 to size-1.
            scdb.SC_id = i;
            scdb.year = ScList.get(i).getYear();
            scdb.month = ScList.get(i).getMonth();
            scdb.dayArray = ScList.get(i).getDayArray();
            scdb.schoolWeek = ScList.get(i).getSchoolWeek();
            try {
                scDao.createOrUpdate(scdb);
            } catch (SQLException e) {
                // A failed row is only logged, and the loop goes on with the next entry.
                e.printStackTrace();
            }
        }

        // 删除编号超出本次列表的旧周学历信息
        List<SCDB> staleRows = new ArrayList<SCDB>();
        for (SCDB row : scDao) {
            // Example: a save of 29 weeks followed by a save of 20 leaves rows 20 to 28, which are
            // deleted in one call. An empty ScList removes every week row.
            if (row.SC_id >= ScList.size()) {
                staleRows.add(row);
            }
        }
        if (!staleRows.isEmpty()) {
            try {
                scDao.delete(staleRows);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // 保存描述信息
        SCDescDB descDB = new SCDescDB();
        // 插入描述信息
        for (int i=0; i<DescList.size(); i++) {
            // Descriptions are numbered by position in the same way, reusing one SCDescDB
            // instance.
            descDB.id = i;
            descDB.year = DescList.get(i).getYear();
            descDB.Desc = DescList.get(i).getDesc();
            try {
                descDao.createOrUpdate(descDB);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
