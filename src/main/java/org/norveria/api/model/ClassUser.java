/*
 * Holds a class number, a term and a list of user strings, all of which stay null until they are
 * set.
 */
package org.norveria.api.model;

import java.util.List;

public class ClassUser {
	String class_number;
	String class_term;
	List<String> user_list;
	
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
}
