/*
 * Carries a list of welcome picture strings together with begin and end times kept as unparsed
 * text; nothing here compares the times or checks the list.
 */
package org.norveria.api.model;

import java.util.List;

public class WelcomePic {
    private List<String> pic_list;
    private String pic_begintime;
    private String pic_endtime;

    public List<String> getPic_list() {
        return pic_list;
    }

    public void setPic_list(List<String> pic_list) {
        this.pic_list = pic_list;
    }

    public String getPic_begintime() {
        return pic_begintime;
    }

    public void setPic_begintime(String pic_begintime) {
        this.pic_begintime = pic_begintime;
    }

    public String getPic_endtime() {
        return pic_endtime;
    }

    public void setPic_endtime(String pic_endtime) {
        this.pic_endtime = pic_endtime;
    }

    public WelcomePic() {
    }

    /**
     * Stores the given list reference and both time strings directly, whereas the no-arg
     * constructor leaves all three null.
     */
    public WelcomePic(int i,List<String> pic_list, String pic_begintime,
                                           String pic_endtime) {
        super();
        this.pic_list = pic_list;
        this.pic_begintime = pic_begintime;
        this.pic_endtime = pic_endtime;
    }


}
