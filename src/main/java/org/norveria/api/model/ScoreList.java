/*
 * Groups a list of ScoreInfo rows under one course_term string. The list is stored and returned by
 * reference, so later changes made by the caller to that list show up here.
 */
package org.norveria.api.model;

import java.util.List;

/**
 * 成绩信息列表的封装
 * 
 *
 */
public class ScoreList {

	List<ScoreInfo> score_list;
	String course_term;

	public ScoreList(List<ScoreInfo> score_list, String course_term) {
		super();
		this.score_list = score_list;
		this.course_term = course_term;
	}

	public ScoreList() {
		super();
	}

	public List<ScoreInfo> getScore_list() {
		return score_list;
	}

	public void setScore_list(List<ScoreInfo> score_list) {
		this.score_list = score_list;
	}

	public String getCourse_term() {
		return course_term;
	}

	public void setCourse_term(String course_term) {
		this.course_term = course_term;
	}
}
