/*
 * Bundles the courses of one academic semester: a semester label and a list of CourseInfo entries,
 * each of which also carries its own semester field.
 */
package org.norveria.api.model;

import java.util.List;

public class CourseList {
	String course_academic_semester;
	List<CourseInfo> course_list;

	public CourseList(String course_academic_semester,
			List<CourseInfo> course_list) {
		super();
		this.course_academic_semester = course_academic_semester;
		// Keeps the given list reference, so changes the caller makes to that list afterwards show
		// through getCourse_list.
		this.course_list = course_list;
	}

	public CourseList() {
	}

	public String getCourse_academic_semester() {
		return course_academic_semester;
	}

	public void setCourse_academic_semester(String course_academic_semester) {
		this.course_academic_semester = course_academic_semester;
	}

	public List<CourseInfo> getCourse_list() {
		return course_list;
	}

	public void setCourse_list(List<CourseInfo> course_list) {
		this.course_list = course_list;
	}
}
