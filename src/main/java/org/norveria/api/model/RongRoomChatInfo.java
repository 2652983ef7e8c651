/*
 * A data holder for one chat room: a string id and a display name, each with a getter and setter.
 */
package org.norveria.api.model;

/**
 * 聊天室
 */
public class RongRoomChatInfo {
	String room_id;
	String room_name;

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}
}
