/*
 * Holds two independent chat lists, one of RongGroupChatInfo and one of RongRoomChatInfo, each
 * with its own getter and setter. Both are private and stay null until a setter supplies a list.
 */
package org.norveria.api.model;

import java.util.List;

public class RongChatInfoList {
	/**
	 * 讨论组列表
	 */
	private List<RongGroupChatInfo> group_list;
	/**
	 * 聊天室列表
	 */
	private List<RongRoomChatInfo> room_list;
	
	public List<RongRoomChatInfo> getRoom_list() {
		return room_list;
	}

	public void setRoom_list(List<RongRoomChatInfo> room_list) {
		this.room_list = room_list;
	}

	@Override
	public String toString() {
		return "RongChatInfoList{" +
				"group_list=" + group_list +
				'}';
	}

	public List<RongGroupChatInfo> getGroup_list() {
		return group_list;
	}

	public void setGroup_list(List<RongGroupChatInfo> group_list) {
		this.group_list = group_list;
	}
}
