/*
 * Holds the group list decoded from a 融云 response and returns it through its getter. The list
 * reference is kept exactly as set, so callers share it.
 */
package org.norveria.api.model;

import java.util.List;

/**
 * 由融云返回封装的参数
 * 
 *
 */
public class RongGroupChatInfoList {

	private List<RongGroupChatInfo> group_list;

	@Override
	public String toString() {
		return "RongGroupChatInfoList{" + "group_list=" + group_list + '}';
	}

	public List<RongGroupChatInfo> getGroup_list() {
		return group_list;
	}

	public void setGroup_list(List<RongGroupChatInfo> group_list) {
		this.group_list = group_list;
	}
}
