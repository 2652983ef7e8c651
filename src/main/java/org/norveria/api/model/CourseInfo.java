/*
 * Describes one timetable course entry within an academic semester: name, section, week, place,
 * teacher and weekday as text, plus an int type code and a byte action code. Values come in
 * through the nine-argument constructor or through setters after the empty constructor, and the
 * getters return them unchanged.
 */
package org.norveria.api.model;

public class CourseInfo {
	String course_academic_semester;
	String course_name;
	String course_section;
	String course_week;
	String course_place;
	String course_teacher;
	String course_weekday;
	/**
	 * Int code whose meanings are not defined in this class; it defaults to 0 after the empty
	 * constructor.
	 */
	int course_type;
	/**
	 * A byte, so it holds values from -128 to 127, and passing an int literal to the constructor
	 * or setter needs a cast, for example (byte) 1.
	 */
	byte course_action;

	/**
	 * Parameters follow field order. The first seven are all Strings, so a swapped pair such as
	 * place and teacher compiles without error.
	 */
	public CourseInfo(String course_academic_semester, String course_name,
			String course_section, String course_week, String course_place,
			String course_teacher, String course_weekday, int course_type,
			byte course_action) {
		this.course_academic_semester = course_academic_semester;
		this.course_name = course_name;
		this.course_section = course_section;
		this.course_week = course_week;
		this.course_place = course_place;
		this.course_teacher = course_teacher;
		this.course_weekday = course_weekday;
		this.course_type = course_type;
		this.course_action = course_action;
	}

	/**
	 * Leaves the strings null and both course_type and course_action at 0.
	 */
	public CourseInfo() {
	}

	public String getCourse_academic_semester() {
		return course_academic_semester;
	}

	public void setCourse_academic_semester(String course_academic_semester) {
		this.course_academic_semester = course_academic_semester;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getCourse_section() {
		return course_section;
	}

	public void setCourse_section(String course_section) {
		this.course_section = course_section;
	}

	public String getCourse_week() {
		return course_week;
	}

	public void setCourse_week(String course_week) {
		this.course_week = course_week;
	}

	public String getCourse_place() {
		return course_place;
	}

	public void setCourse_place(String course_place) {
		this.course_place = course_place;
	}

	public String getCourse_teacher() {
		return course_teacher;
	}

	public void setCourse_teacher(String course_teacher) {
		this.course_teacher = course_teacher;
	}

	public String getCourse_weekday() {
		return course_weekday;
	}

	public void setCourse_weekday(String course_weekday) {
		this.course_weekday = course_weekday;
	}

	public int getCourse_type() {
		return course_type;
	}

	public void setCourse_type(int course_type) {
		this.course_type = course_type;
	}

	public byte getCourse_action() {
		return course_action;
	}

	public void setCourse_action(byte course_action) {
		this.course_action = course_action;
	}
}
