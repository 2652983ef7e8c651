/*
 * A data holder for one discussion group: a string id and a display name, each with a getter and
 * setter.
 */
package org.norveria.api.model;

/**
 * 讨论组
 */
public class RongGroupChatInfo {
	String group_id;
	String group_name;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
}
