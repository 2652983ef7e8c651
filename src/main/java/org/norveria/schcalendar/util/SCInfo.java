/*
 * Builds a fixed week calendar for one semester in memory, without touching the database. init
 * creates each week and the semester description as model objects and collects them in local
 * lists. It then converts them into maps stored in the static scList and descList, replacing
 * whatever a previous call left there. Both static lists are null until init runs.
 */
package org.norveria.schcalendar.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norveria.schcalendar.model.Desc;
import org.norveria.schcalendar.model.SC;

public class SCInfo {

    /**
     * init declares local lists with these same names, which is why it refers to the static fields
     * as SCInfo.scList and SCInfo.descList.
     */
    public static ArrayList<Map<String, Object>> descList = null;
    public static ArrayList<Map<String, Object>> scList = null;

    public static void init() {
        // The values are, in order, year label, month label, school week label and dayArray.
        // dayArray holds seven comma-separated day numbers for one week, where 0 marks a day of
        // the neighbouring month.
        SC sc_1509_1 = new SC("2015年", "9月", "1", "7,8,9,10,11,12,13");
        SC sc_1509_2 = new SC("2015年", "9月", "2", "14,15,16,17,18,19,20");
        SC sc_1509_3 = new SC("2015年", "9月", "3", "21,22,23,24,25,26,27");
        // A week that crosses a month boundary appears once under each month with the same school
        // week label. Week 4 is 28, 29 and 30 here and 1 to 4 under October, with zeros filling
        // the other month's days.
        SC sc_1509_4 = new SC("2015年", "9月", "4", "28,29,30,0,0,0,0");
        SC sc_1510_0 = new SC("2015年", "10月", "4", "0,0,0,1,2,3,4");
        SC sc_1510_1 = new SC("2015年", "10月", "5", "5,6,7,8,9,10,11");
        SC sc_1510_2 = new SC("2015年", "10月", "6", "12,13,14,15,16,17,18");
        SC sc_1510_3 = new SC("2015年", "10月", "7", "19,20,21,22,23,24,25");
        SC sc_1510_4 = new SC("2015年", "10月", "8", "26,27,28,29,30,31,0");
        SC sc_1511_0 = new SC("2015年", "11月", "8", "0,0,0,0,0,0,1");
        SC sc_1511_1 = new SC("2015年", "11月", "9", "2,3,4,5,6,7,8");
        SC sc_1511_2 = new SC("2015年", "11月", "10", "9,10,11,12,13,14,15");
        SC sc_1511_3 = new SC("2015年", "11月", "11", "16,17,18,19,20,21,22");
        SC sc_1511_4 = new SC("2015年", "11月", "12", "23,24,25,26,27,28,29");
        SC sc_1511_5 = new SC("2015年", "11月", "13", "30,0,0,0,0,0,0");
        SC sc_1511_6 = new SC("2015年", "12月", "13", "0,1,2,3,4,5,6");
        SC sc_1511_7 = new SC("2015年", "12月", "14", "7,8,9,10,11,12,13");
        SC sc_1511_8 = new SC("2015年", "12月", "15", "14,15,16,17,18,19,20");
        SC sc_1511_9 = new SC("2015年", "12月", "16", "21,22,23,24,25,26,27");
        SC sc_1511_10 = new SC("2015年", "12月", "17", "28,29,30,31,0,0,0");
        SC sc_1512_0 = new SC("2016年", "1月", "17", "0,0,0,0,1,2,3");
        SC sc_1512_1 = new SC("2016年", "1月", "18", "4,5,6,7,8,9,10");
        SC sc_1512_2 = new SC("2016年", "1月", "19", "11,12,13,14,15,16,17");
        SC sc_1512_3 = new SC("2016年", "1月", "20", "18,19,20,21,22,23,24");
        // From here the school week label is 寒假 rather than a number, so schoolWeek values cannot
        // be treated as numeric.
        SC sc_1512_4 = new SC("2016年", "1月", "寒假", "25,26,27,28,29,30,31");
        SC sc_1601_0 = new SC("2016年", "2月", "寒假", "1,2,3,4,5,6,7");
        SC sc_1601_1 = new SC("2016年", "2月", "寒假", "8,9,10,11,12,13,14");
        SC sc_1601_2 = new SC("2016年", "2月", "寒假", "15,16,17,18,19,20,21");
        SC sc_1601_3 = new SC("2016年", "2月", "寒假", "22,23,24,25,26,27,28");

        Desc desc_15_16 = new Desc("2015—2016学年第一学期", "计划共安排20周，即从2015年9月1日起至2016年1月24日结束，9月1日正式行课，其中1-18周为教学周，第19,20周为考试周。");

        List<SC> scList = new ArrayList<SC>();
        List<Desc> descList = new ArrayList<Desc>();
        //将描述与周表信息分别保存为列表
        SCInfo.scList = new ArrayList<Map<String, Object>>();
        SCInfo.descList = new ArrayList<Map<String, Object>>();

        // 周信息
        scList.add(sc_1509_1);
        scList.add(sc_1509_2);
        scList.add(sc_1509_3);
        scList.add(sc_1509_4);
        scList.add(sc_1510_0);
        scList.add(sc_1510_1);
        scList.add(sc_1510_2);
        scList.add(sc_1510_3);
        scList.add(sc_1510_4);
        scList.add(sc_1511_0);
        scList.add(sc_1511_1);
        scList.add(sc_1511_2);
        scList.add(sc_1511_3);
        scList.add(sc_1511_4);
        scList.add(sc_1511_5);
        scList.add(sc_1511_6);
        scList.add(sc_1511_7);
        scList.add(sc_1511_8);
        scList.add(sc_1511_9);
        scList.add(sc_1511_10);
        scList.add(sc_1512_0);
        scList.add(sc_1512_1);
        scList.add(sc_1512_2);
        scList.add(sc_1512_3);
        scList.add(sc_1512_4);
        scList.add(sc_1601_0);
        scList.add(sc_1601_1);
        scList.add(sc_1601_2);
        scList.add(sc_1601_3);

        // 描述信息
        descList.add(desc_15_16);

        // These maps use the same keys as SCDBTools.load but have no SC_id, so each of the 29
        // entries is identified only by its list position.
        for (int i=0; i<scList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("year", scList.get(i).getYear());
            map.put("month", scList.get(i).getMonth());
            map.put("dayArray", scList.get(i).getDayArray());
            map.put("schoolWeek", scList.get(i).getSchoolWeek());
            SCInfo.scList.add(map);
        }

        // Description maps likewise carry only year and desc, without the id key that
        // SCDBTools.load adds.
        for (int i=0; i<descList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("year", descList.get(i).getYear());
            map.put("desc", descList.get(i).getDesc());
            SCInfo.descList.add(map);
        }
    }
}
