/*
 * Converts between a comma-separated list of day numbers and an int array, so that
 * intArrayToString undoes stringToIntArray.
 */
package org.norveria.schcalendar.util;

/**
 * 日期数组与逗号分隔字符串的互相转换, 如 "28,29,30,0,0,0,0"
 */
public class Tools {

    public static int[] stringToIntArray(String text) {
        // Spaces around entries are trimmed, but any non-numeric entry, including the one part of
        // an empty string, makes parseInt throw NumberFormatException.
        String[] parts=text.split(",");
        int[] nums=new int[parts.length];
        for (int i=0;i<parts.length;i++){
            nums[i]=Integer.parseInt(parts[i].trim());
        }
        return nums;
    }

    public static String intArrayToString(int[] nums) {
        StringBuilder text=new StringBuilder();
        for (int i=0;i<nums.length;i++){
            // A comma goes before every element but the first, with no spaces, so {28,0} becomes
            // "28,0".
            if (i>0) text.append(',');
            text.append(nums[i]);
        }
        return text.toString();
    }
}
