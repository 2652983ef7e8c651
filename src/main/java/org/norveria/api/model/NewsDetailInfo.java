/*
 * Holds summary data for one news item as seven strings: id, title, date-time, base and icon URLs,
 * remark and timestamp. Values come from the eight-argument constructor or from the setters, and
 * the getters return them unchanged.
 */
package org.norveria.api.model;

public class NewsDetailInfo {
	String news_id;
	String news_title;
	String news_datetime;
	String news_base_url;
	String news_icon_url;
	String news_remark;
	/**
	 * The timestamp is kept as a String next to news_datetime, so the two are neither converted
	 * nor compared with each other here.
	 */
	String news_timestamp;

	/**
	 * Has the same parameter list as NewsDetails. news_info, between news_icon_url and
	 * news_remark, is not assigned to any field, so no getter returns it.
	 */
	public NewsDetailInfo(String news_id, String news_title,
			String news_datetime, String news_base_url, String news_icon_url,
			String news_info, String news_remark, String news_timestamp) {
		this.news_id = news_id;
		this.news_title = news_title;
		this.news_datetime = news_datetime;
		this.news_base_url = news_base_url;
		this.news_icon_url = news_icon_url;
		this.news_remark = news_remark;
		this.news_timestamp = news_timestamp;
	}

	/**
	 * Leaves every field null.
	 */
	public NewsDetailInfo() {
	}

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public String getNews_datetime() {
		return news_datetime;
	}

	public void setNews_datetime(String news_datetime) {
		this.news_datetime = news_datetime;
	}

	public String getNews_base_url() {
		return news_base_url;
	}

	public void setNews_base_url(String news_base_url) {
		this.news_base_url = news_base_url;
	}

	public String getNews_icon_url() {
		return news_icon_url;
	}

	public void setNews_icon_url(String news_icon_url) {
		this.news_icon_url = news_icon_url;
	}

	public String getNews_remark() {
		return news_remark;
	}

	public void setNews_remark(String news_remark) {
		this.news_remark = news_remark;
	}

	public String getNews_timestamp() {
		return news_timestamp;
	}

	public void setNews_timestamp(String news_timestamp) {
		this.news_timestamp = news_timestamp;
	}
}
