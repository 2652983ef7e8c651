/*
 * Carries one video's metadata as a Serializable bean that the web parsers fill step by step. The
 * home and search parsers set url, title and cover, and search also sets description; ParseVideo
 * adds sourceUrl and subtitleUrl; VideoDetailWebpage adds course name, thumbnail, school, teacher,
 * category and description. Fields are public and also exposed through getters and setters, so
 * both routes read the same value.
 */
package org.norveria.open.util;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    /**
     * Page address of the video; HomeWebpage and SearchVideo keep only values containing
     * "/movie/", and ParseVideo and VideoDetailWebpage send it as their request input.
     */
    public String url;
    public String sourceUrl;
    public String subtitleUrl;
    public String subtitlePath;
    public String title;
    public String courseName;
    public String coverUrl;
    public String thumbnailUrl;
    /**
     * As VideoDetailWebpage sets them, category, school and teacher hold the whole matching
     * paragraph text, label included, not only the value after it.
     */
    public String category;
    public String school;
    public String teacher;
    public String description;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
