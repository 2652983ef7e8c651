/*
 * Plain holder for one term's year label and description text. SCWebPage fills one per term
 * element of the calendar XML and passes the list to SCDBTools.save.
 */
package org.norveria.schcalendar.model;

/**
 * 校历描述实体
 */
public class Desc{
    //学年与描述
    private String year;
    private String desc;

    /**
     * Leaves both fields null; SCWebPage uses this constructor and fills them through the setters.
     */
    public Desc(){}

    public Desc(String year,String desc){
        this.year=year;
        this.desc=desc;
    }

    @Override
    public String toString() {
        return "Desc{" +
                "year='" + year + '\'' +
                ", Desc='" + desc + '\'' +
                '}';
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
