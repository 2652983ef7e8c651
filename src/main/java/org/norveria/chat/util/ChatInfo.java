package org.norveria.chat.util;

/**
 * Mutable holder of one chat's summary fields. pinned starts at 0 and draft at null.
 */
public class ChatInfo {
	public int messageType; // 消息类型
	public int unreadCount; // 未读消息数
	public String name;
	public String avatarUrl; // 头像链接
	public String lastMessage; // 最后一条消息
	public String lastTime; // 最后消息时间
	public int status;
	public int pinned = 0; // 是否置顶
	public String draft = null; // 草稿内容
	public int type; // 0 为客服的回复, 1 为自己的回复
	public String content; // 消息内容
	public String time; // 消息时间
	public int sendState; // -1 未发送, 0 发送中, 1 已发送
}
