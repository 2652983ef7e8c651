/*
 * Groups call-name entries under one class number and term. The list can be supplied whole through
 * the constructor or setter, or built one entry at a time with addCallNameInfo.
 */
package org.norveria.api.model;

import java.util.ArrayList;
import java.util.List;

public class CallNameList {
	String class_number;
	String class_term;
	/**
	 * May be null after the no-argument constructor; addCallNameInfo creates it on first use.
	 */
	List<CallNameInfo> call_name_list;

	public CallNameList(String class_number, String class_term,
			List<CallNameInfo> call_name_list) {
		this.class_number = class_number;
		this.class_term = class_term;
		// The caller's list is kept as is, so later calls to addCallNameInfo also change that same
		// list.
		this.call_name_list = call_name_list;
	}

	public CallNameList() {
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

	public List<CallNameInfo> getCall_name_list() {
		return call_name_list;
	}

	public void setCall_name_list(List<CallNameInfo> call_name_list) {
		this.call_name_list = call_name_list;
	}

	/**
	 * Creates an ArrayList when the list is null, then appends the entry. A null entry is skipped,
	 * but the empty list is still created; duplicate entries are kept.
	 */
	public void addCallNameInfo(CallNameInfo callNameInfo) {
		if (this.call_name_list == null)
			call_name_list = new ArrayList<CallNameInfo>();
		if (callNameInfo != null)
			call_name_list.add(callNameInfo);
	}
}
