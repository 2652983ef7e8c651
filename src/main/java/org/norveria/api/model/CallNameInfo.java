/*
 * Plain mutable holder for one call-name entry: a user number, an int type code, a
 * java.sql.Timestamp and a free-text note, filled through the four-argument constructor or through
 * setters.
 */
package org.norveria.api.model;

import java.sql.Timestamp;

public class CallNameInfo {
	String user_number;
	int call_name_type;
	/**
	 * The Timestamp is stored as the same object that was passed in, so the getter returns that
	 * object and later changes to it show here.
	 */
	Timestamp call_name_time;
	String call_name_note;

	public CallNameInfo(String user_number, int call_name_type,
			Timestamp call_name_time, String call_name_note) {
		this.user_number = user_number;
		this.call_name_type = call_name_type;
		this.call_name_time = call_name_time;
		this.call_name_note = call_name_note;
	}

	/**
	 * Leaves both strings and the timestamp null and the type code 0 until the setters run.
	 */
	public CallNameInfo() {
	}

	public String getUser_number() {
		return user_number;
	}

	public void setUser_number(String user_number) {
		this.user_number = user_number;
	}

	public int getCall_name_type() {
		return call_name_type;
	}

	public void setCall_name_type(int call_name_type) {
		this.call_name_type = call_name_type;
	}

	public Timestamp getCall_name_time() {
		return call_name_time;
	}

	public void setCall_name_time(Timestamp call_name_time) {
		this.call_name_time = call_name_time;
	}

	public String getCall_name_note() {
		return call_name_note;
	}

	public void setCall_name_note(String call_name_note) {
		this.call_name_note = call_name_note;
	}

}
