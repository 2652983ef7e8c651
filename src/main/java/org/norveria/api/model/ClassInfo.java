/*
 * Flat record for one class offering, made of eight String fields that are set all at once through
 * the eight-argument constructor or one by one through setters. Every value, including credit and
 * week, is kept as text, so nothing here parses or checks it.
 */
package org.norveria.api.model;

public class ClassInfo {
	String class_number;// 课程号
	String class_term;// 学期
	String class_week;// 班级周次
	String class_name;// 课程名
	/**
	 * Kept as a String, so a value such as 2.5 stays exactly as written, and any arithmetic on it
	 * needs parsing by the caller.
	 */
	String class_credit;// 学分
	String class_campus;// 校区
	String class_time;// 上课时间
	String class_place;// 上课地点

	/**
	 * Leaves every field null until the setters are called.
	 */
	public ClassInfo() {
	}

	/**
	 * Arguments follow field order: number, term, week, name, credit, campus, time, place. All
	 * eight are Strings, so swapping two of them still compiles, and callers must keep this order.
	 */
	public ClassInfo(String class_number, String class_term, String class_week,
			String class_name, String class_credit, String class_campus,
			String class_time, String class_place) {
		this.class_number = class_number;
		this.class_term = class_term;
		this.class_week = class_week;
		this.class_name = class_name;
		this.class_credit = class_credit;
		this.class_campus = class_campus;
		this.class_time = class_time;
		this.class_place = class_place;
	}

	public String getClass_number() {
		return class_number;
	}

	public void setClass_number(String class_number) {
		this.class_number = class_number;
	}

	public String getClass_term() {
		return class_term;
	}

	public void setClass_term(String class_term) {
		this.class_term = class_term;
	}

	public String getClass_week() {
		return class_week;
	}

	public void setClass_week(String class_week) {
		this.class_week = class_week;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getClass_credit() {
		return class_credit;
	}

	public void setClass_credit(String class_credit) {
		this.class_credit = class_credit;
	}

	public String getClass_campus() {
		return class_campus;
	}

	public void setClass_campus(String class_campus) {
		this.class_campus = class_campus;
	}

	public String getClass_time() {
		return class_time;
	}

	public void setClass_time(String class_time) {
		this.class_time = class_time;
	}

	public String getClass_place() {
		return class_place;
	}

	public void setClass_place(String class_place) {
		this.class_place = class_place;
	}
}
