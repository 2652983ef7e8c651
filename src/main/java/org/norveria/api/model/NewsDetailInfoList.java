/*
 * Carries a batch of news summaries together with a total count. The count is set separately from
 * the list, so it can differ from newsdetail_list.size(), for example a total of 120 alongside a
 * list of 10 items.
 */
package org.norveria.api.model;

import java.util.List;

public class NewsDetailInfoList {
	int news_total_number;
	List<NewsDetailInfo> newsdetail_list;

	public NewsDetailInfoList(int news_total_number,
			List<NewsDetailInfo> newsdetail_list) {
		this.news_total_number = news_total_number;
		this.newsdetail_list = newsdetail_list;
	}

	public NewsDetailInfoList() {
	}

	public int getNews_total_number() {
		return news_total_number;
	}

	public void setNews_total_number(int news_total_number) {
		this.news_total_number = news_total_number;
	}

	public List<NewsDetailInfo> getNewsdetail_list() {
		return newsdetail_list;
	}

	public void setNewsdetail_list(List<NewsDetailInfo> newsdetail_list) {
		this.newsdetail_list = newsdetail_list;
	}

}
