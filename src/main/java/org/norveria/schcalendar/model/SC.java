/*
 * Holds one school-calendar week as plain strings: year, month, week number and the dates of its
 * seven days. It does no parsing itself; Tools converts dayArray to and from an int array.
 */
package org.norveria.schcalendar.model;

/**
 * 校历的一周: 年, 月, 周次与周一至周日的日期
 */
public class SC {
    private String year;
    private String month;
    private String schoolWeek;
    //逗号分隔的七个日期, 0 为无日期
    private String dayArray;

    /**
     * Leaves every field null until the setters fill it.
     */
    public SC(){}

    /**
     * All four values are stored as given, with no check of the dayArray format.
     */
    public SC(String year,String month,String schoolWeek,String dayArray){
        this.year=year;
        this.month=month;
        this.schoolWeek=schoolWeek;
        this.dayArray=dayArray;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getSchoolWeek() {
        return schoolWeek;
    }

    public void setSchoolWeek(String schoolWeek) {
        this.schoolWeek = schoolWeek;
    }

    public String getDayArray() {
        return dayArray;
    }

    public void setDayArray(String dayArray) {
        this.dayArray = dayArray;
    }
}
