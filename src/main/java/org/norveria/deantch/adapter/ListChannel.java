/*
 * Row holder for the teaching-class list. Six strings are set once in the constructor and read
 * back through getters, with no setters.
 */
package org.norveria.deantch.adapter;

/**
 * 教学班列表的一行: 课程名、地点、时间、周次、选课人数、已点名次数
 */
public class ListChannel {

	private String courseName;
	private String coursePlace;
	private String courseTime;
	private String courseWeek;
	private String studentNumber;
	private String namedCount;

	/**
	 * Arguments are stored in field order exactly as given, null included.
	 */
	public ListChannel(String courseName, String coursePlace, String courseTime, String courseWeek,
			String studentNumber, String namedCount) {
		this.courseName = courseName;
		this.coursePlace = coursePlace;
		this.courseTime = courseTime;
		this.courseWeek = courseWeek;
		this.studentNumber = studentNumber;
		this.namedCount = namedCount;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getCoursePlace() {
		return coursePlace;
	}

	public String getCourseTime() {
		return courseTime;
	}

	public String getCourseWeek() {
		return courseWeek;
	}

	public String getStudentNumber() {
		return studentNumber;
	}
}
