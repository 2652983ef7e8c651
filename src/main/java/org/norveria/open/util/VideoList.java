/*
 * Collects one page of search results together with the paging counters the server reports;
 * SearchVideo fills the counters and appends parsed videos through addVideo.
 */
package org.norveria.open.util;

import java.util.ArrayList;
import java.util.List;

public class VideoList {
    /**
     * Starts as an empty list, so addVideo works without setVideos; reusing one instance for
     * another search appends to the earlier results.
     */
    List<VideoInfo> videos = new ArrayList<VideoInfo>();
    int pageIndex;
    int totalCount;
    int totalPageCount;

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    public void addVideo(VideoInfo video){
        // After setVideos(null), added videos are dropped silently instead of throwing.
        if(videos != null){
            videos.add(video);
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }
}
