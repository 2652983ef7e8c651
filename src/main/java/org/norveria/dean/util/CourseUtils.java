/*
 * Converts weekdays and class sections between text and the numeric and map forms used for
 * selection. A section string such as "1-3,5" goes through parseSectionList and expandSectionRange
 * into a 26-slot int array. toSectionMap turns that array into a map of sections 1..25 to true or
 * false, and joinSelectedSections turns such a map back into a comma list. The weekday helpers map
 * 1..7 to a Chinese character and turn Chinese weekday labels back into 1..7.
 */
package org.norveria.dean.util;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseUtils {

    /**
     * Non-numeric input throws NumberFormatException, and values outside 1..7 return null; 7 maps
     * to 日 rather than to a numeral.
     */
    public String toChineseNumeral(String s) {
        String chinese = null;
        switch (Integer.parseInt(s)) {
            case 1:
                chinese = "一";
                break;
            case 2:
                chinese = "二";
                break;
            case 3:
                chinese = "三";
                break;
            case 4:
                chinese = "四";
                break;
            case 5:
                chinese = "五";
                break;
            case 6:
                chinese = "六";
                break;
            case 7:
                chinese = "日";
                break;
            default:
                break;
        }
        return chinese;
    }

    /**
     * Only the exact labels 周一 to 周日 are recognised; any other text, including surrounding spaces,
     * returns 0.
     */
    public int chineseWeekdayToInt(String chineseWeekday) {
        int intWeekday = 0;
        if (chineseWeekday.equals("周一")) {
            intWeekday = 1;
        } else if (chineseWeekday.equals("周二")) {
            intWeekday = 2;
        } else if (chineseWeekday.equals("周三")) {
            intWeekday = 3;
        } else if (chineseWeekday.equals("周四")) {
            intWeekday = 4;
        } else if (chineseWeekday.equals("周五")) {
            intWeekday = 5;
        } else if (chineseWeekday.equals("周六")) {
            intWeekday = 6;
        } else if (chineseWeekday.equals("周日")) {
            intWeekday = 7;
        }
        return intWeekday;
    }

    /**
     * Trace for "1-3,5": the parts are "1-3" and "5", the first expands to "1,2,3" and fills slots
     * 0..2, and the second fills slot 3, giving {1,2,3,5,0,...}. Unused slots stay 0, which
     * toSectionMap skips.
     */
    public int[] parseSectionList(String sections) {
        int sectionList[] = new int[26];
        List<String> parts = new ArrayList<String>();
        if (sections.contains(",")) {
            parts = Arrays.asList(sections.split(","));
        } else {
            parts.add(sections);
        }
        int i = 0;
        for (String part : parts) {
            String expanded = expandSectionRange(part);
            if (expanded.contains(",")) {
                sectionList[i] = Integer.parseInt(expanded.substring(0, expanded
                        .indexOf(",")));
                i++;
                String rest = expanded.substring(expanded.indexOf(",") + 1);
                while (rest.contains(",")) {
                    sectionList[i] = Integer.parseInt(rest.substring(0, rest
                            .indexOf(",")));
                    i++;
                    rest = rest.substring(rest.indexOf(",") + 1);
                }
                sectionList[i] = Integer.parseInt(rest);
                i++;
            } else {
                sectionList[i] = Integer.parseInt(expanded);
                i++;
            }
        }
        return sectionList;
    }

    /**
     * "2-4" becomes "2,3,4": the loop appends each value with a comma until start reaches end,
     * then appends end alone. A reversed range such as "5-3" yields just "5". A plain number is
     * reparsed, so "05" becomes "5".
     */
    public String expandSectionRange(String sectionRange) {
        String sections = "";
        if (sectionRange.contains("-")) {
            int start = Integer.parseInt(sectionRange.substring(0,
                    sectionRange.indexOf("-")));
            int end = Integer.parseInt(sectionRange.substring(sectionRange
                    .indexOf("-") + 1));
            for (; start < end; start++) {
                sections += (start + ",");
            }
            sections += start;
        } else {
            sections = sections + Integer.parseInt(sectionRange);
        }
        return sections;
    }

    /**
     * Expects every key 1..25 to be present, as toSectionMap builds them; a missing key unboxes
     * null and throws NullPointerException. With true at 2 and 4, the result is "2,4".
     */
    public String joinSelectedSections(Map<Integer, Object> selected) {
        String sections = "";
        boolean first = true;
        for (int i = 1; i <= 25; i++) {
            if ((Boolean) selected.get(i)) {
                if (first) {
                    sections = sections + i;
                    first = false;
                } else {
                    sections = sections + "," + i;
                }
            }
        }
        return sections;
    }

    /**
     * Every section from 1 to 25 starts as false, so joinSelectedSections finds all keys. Zeros in
     * the array are padding and are ignored.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, Object> toSectionMap(int[] sectionList) {
        Map<Integer, Object> sectionMap = new HashMap<Integer, Object>();
        for (int i = 1; i <= 25; i++) {
            sectionMap.put(i, false);
        }
        for (int i = 0; i < sectionList.length; i++) {
            if (sectionList[i] != 0) {
                sectionMap.put(sectionList[i], true);
            }
        }
        return sectionMap;

    }
}
