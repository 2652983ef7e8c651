/*
 * ORMLite entity for one played open-class video, keyed by its URL, holding its thumbnail, title
 * and played seconds, with a getter and setter for each.
 */
package org.norveria.database.open;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 公开课播放记录
 */
@DatabaseTable(tableName = "OpenHistory")
public class OpenHistory {
    /**
     * The URL is the primary key, so each video has at most one history row.
     */
    @DatabaseField(id = true)
    private String video_url;
    @DatabaseField
    private String video_thumb_url;
    @DatabaseField
    private String video_title_detail;
    // 已播放的秒数
    @DatabaseField
    private int video_played_time;

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_thumb_url() {
        return video_thumb_url;
    }

    public void setVideo_thumb_url(String video_thumb_url) {
        this.video_thumb_url = video_thumb_url;
    }

    public String getVideo_title_detail() {
        return video_title_detail;
    }

    public void setVideo_title_detail(String video_title_detail) {
        this.video_title_detail = video_title_detail;
    }

    public int getVideo_played_time() {
        return video_played_time;
    }

    public void setVideo_played_time(int video_played_time) {
        this.video_played_time = video_played_time;
    }
}
