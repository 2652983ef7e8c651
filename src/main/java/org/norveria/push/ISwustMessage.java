/*
 * A plain bean that fastjson fills from the extra JSON of a JPush notification in
 * JPushReceiver.openNotification. There its type picks the screen to open: "news" opens a news
 * detail for newsId and departmentId, and any other value, or none, opens the notice list. remark
 * is never read in this document.
 */
package org.norveria.push;

/**
 * 推送通知携带的自定义消息
 */
public class ISwustMessage {

    private String type;
    private String newsId;
    private int departmentId;
    private String remark;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
