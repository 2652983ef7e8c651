/*
 * Carries one course result row: year, term, course identity, credit, grade point and scores, all
 * as strings, plus a byte action code. An object is built either in one step through the
 * ten-argument constructor or empty through the no-argument constructor and then filled by
 * setters. The fields have package access, so other classes in org.norveria.api.model can read and
 * write them without going through the accessors.
 */
package org.norveria.api.model;

/**
 * 成绩信息
 * 
 * school_year 学年 course_term 学期 course_name 科目名称
 * course_number 课程编号 course_nature 科目属性 course_credit 学分 course_point 绩点
 * course_score 成绩 makeup_score 补考成绩 ScoreAction
 *
 */
public class ScoreInfo {

	String school_year;
	String course_term;
	String course_name;
	String course_number;
	String course_nature;
	String course_credit;
	String course_point;
	String course_score;
	String makeup_score;
	/**
	 * A primitive byte, so an object made with the no-argument constructor holds 0 here until
	 * setScore_action is called.
	 */
	byte score_action;

	/**
	 * All arguments are positional and nine of them are Strings, so swapping two of them, for
	 * example course_credit and course_point, still compiles and silently stores each value in the
	 * other field.
	 */
	public ScoreInfo(String school_year, String course_term, String course_name, String course_number,
			String course_nature, String course_credit, String course_point, String course_score, String makeup_score,
			byte score_action) {
		super();
		this.school_year = school_year;
		this.course_term = course_term;
		this.course_name = course_name;
		this.course_number = course_number;
		this.course_nature = course_nature;
		this.course_credit = course_credit;
		this.course_point = course_point;
		this.course_score = course_score;
		this.makeup_score = makeup_score;
		this.score_action = score_action;
	}

	public ScoreInfo() {
		super();
	}

	public String getSchool_year() {
		return school_year;
	}

	public void setSchool_year(String school_year) {
		this.school_year = school_year;
	}

	public String getCourse_term() {
		return course_term;
	}

	public void setCourse_term(String course_term) {
		this.course_term = course_term;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getCourse_number() {
		return course_number;
	}

	public void setCourse_number(String course_number) {
		this.course_number = course_number;
	}

	public String getCourse_nature() {
		return course_nature;
	}

	public void setCourse_nature(String course_nature) {
		this.course_nature = course_nature;
	}

	public String getCourse_credit() {
		return course_credit;
	}

	public void setCourse_credit(String course_credit) {
		this.course_credit = course_credit;
	}

	public String getCourse_point() {
		return course_point;
	}

	public void setCourse_point(String course_point) {
		this.course_point = course_point;
	}

	public String getCourse_score() {
		return course_score;
	}

	public void setCourse_score(String course_score) {
		this.course_score = course_score;
	}

	public String getMakeup_score() {
		return makeup_score;
	}

	public void setMakeup_score(String makeup_score) {
		this.makeup_score = makeup_score;
	}

	public byte getScore_action() {
		return score_action;
	}

	public void setScore_action(byte score_action) {
		this.score_action = score_action;
	}
}
